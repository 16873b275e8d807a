/*
 * Browses the shared featured collections, fetched once at construction, and hands out featured
 * handlers that look their entry up again by index.
 */
package com.ixbetix.helper_classes.collections;

import com.ixbetix.models.ETMBrowseCollectionsModels;

public class FeaturedCollectionBrowserHandler extends AbstractCollectionBrowserHandler {

    public FeaturedCollectionBrowserHandler() {
        super(ETMBrowseCollectionsModels.getSharedFeaturedCollections());
    }

    @Override
    public AbstractCollectionHandler getCollectionHandler(int collectionIndex) {
        return new FeaturedCollectionHandler(collectionIndex);
    }

}
