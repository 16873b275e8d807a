/*
 * Base for a handler tied to one collection only by its position; subclasses resolve that stored
 * index against their own shared list and report ownership.
 */
package com.ixbetix.helper_classes.collections;

import com.ixbetix.models.ETMCollectionList;

import java.io.Serializable;

public abstract class AbstractCollectionHandler implements Serializable {

    protected int mCollectionIndex;

    public AbstractCollectionHandler(int collectionIndex) {
        mCollectionIndex = collectionIndex;
    }

    public abstract ETMCollectionList getCollectionList();
    public abstract boolean collectionIsOwned();

}
