/*
 * A list row for adding a collection. Tapping anywhere on the item view reports to
 * CollectionAddHolderInterface. The click listener is attached only when renderModel is called, so
 * a holder that is never rendered does nothing on tap.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.collections;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CollectionAddHolder extends RecyclerView.ViewHolder {

    private CollectionAddHolderInterface mCollectionAddHolderInterface;

    public interface CollectionAddHolderInterface {
        void addCollectionPressed();
    }

    public CollectionAddHolder(View itemView, CollectionAddHolderInterface collectionAddHolderInterface) {
        super(itemView);
        mCollectionAddHolderInterface = collectionAddHolderInterface;
    }

    public void renderModel() {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interface may be null, and then taps are ignored.
                if (mCollectionAddHolderInterface != null) {
                    mCollectionAddHolderInterface.addCollectionPressed();
                }
            }
        });
    }
}
