/*
 * Browses the user's own shared collections, fetched once at construction, and hands out handlers
 * that look their entry up by index.
 */
package com.ixbetix.helper_classes.collections;

import com.ixbetix.models.ETMBrowseCollectionsModels;

public class MyCollectionBrowserHandler extends AbstractCollectionBrowserHandler {

    public MyCollectionBrowserHandler() {
        super(ETMBrowseCollectionsModels.getSharedMyCollections());
    }

    @Override
    public AbstractCollectionHandler getCollectionHandler(int collectionIndex) {
        return new MyCollectionHandler(collectionIndex);
    }

}
