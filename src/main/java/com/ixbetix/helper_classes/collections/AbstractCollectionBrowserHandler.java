/*
 * Base for browsers over one list of collections: it keeps the list handed in at construction and
 * leaves subclasses to build a handler for any index.
 */
package com.ixbetix.helper_classes.collections;

import com.ixbetix.models.ETMCollectionList;

import java.util.List;

public abstract class AbstractCollectionBrowserHandler {

    public abstract AbstractCollectionHandler getCollectionHandler(int index);

    private List<ETMCollectionList> mCollectionLists;

    protected AbstractCollectionBrowserHandler(List<ETMCollectionList> collectionLists) {
        mCollectionLists = collectionLists;
    }

    public List<ETMCollectionList> getCollectionLists() {
        return mCollectionLists;
    }

}
