/*
 * Handler for one of the user's own collections, the only handler here that reports ownership; it
 * re-reads the shared list by index each call.
 */
package com.ixbetix.helper_classes.collections;

import com.ixbetix.models.ETMBrowseCollectionsModels;
import com.ixbetix.models.ETMCollectionList;

public class MyCollectionHandler extends AbstractCollectionHandler {

    public MyCollectionHandler(int collectionIndex) {
        super(collectionIndex);
    }

    @Override
    public ETMCollectionList getCollectionList() {
        return ETMBrowseCollectionsModels.getSharedMyCollections().get(mCollectionIndex);
    }

    @Override
    public boolean collectionIsOwned() {
        return true;
    }

}
