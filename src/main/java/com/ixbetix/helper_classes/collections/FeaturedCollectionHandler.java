/*
 * Handler for one featured collection, never owned; it keeps only the index and re-reads the
 * shared featured list on every call.
 */
package com.ixbetix.helper_classes.collections;

import com.ixbetix.models.ETMBrowseCollectionsModels;
import com.ixbetix.models.ETMCollectionList;

public class FeaturedCollectionHandler extends AbstractCollectionHandler {

    public FeaturedCollectionHandler(int collectionIndex) {
        super(collectionIndex);
    }

    @Override
    public ETMCollectionList getCollectionList() {
        // Throws IndexOutOfBoundsException if the shared list no longer reaches the stored index.
        return ETMBrowseCollectionsModels.getSharedFeaturedCollections().get(mCollectionIndex);
    }

    @Override
    public boolean collectionIsOwned() {
        return false;
    }
}
