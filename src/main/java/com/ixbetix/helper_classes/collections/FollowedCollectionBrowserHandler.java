/*
 * Browses the shared followed collections, fetched once at construction, and hands out followed
 * handlers that look their entry up again by index.
 */
package com.ixbetix.helper_classes.collections;

import com.ixbetix.models.ETMBrowseCollectionsModels;

public class FollowedCollectionBrowserHandler extends AbstractCollectionBrowserHandler {

    public FollowedCollectionBrowserHandler() {
        super(ETMBrowseCollectionsModels.getSharedFollowedCollections());
    }

    @Override
    public AbstractCollectionHandler getCollectionHandler(int collectionIndex) {
        return new FollowedCollectionHandler(collectionIndex);
    }

}
