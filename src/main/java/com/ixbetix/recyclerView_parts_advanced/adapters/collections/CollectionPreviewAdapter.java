/*
 * Shows one preview row per collection list from the browser handler, optionally followed by a
 * single trailing add-collection row. The list is fetched from the handler once, in the
 * constructor, and sets the row count and where the add row sits. Binding instead asks the handler
 * for each row's collection handler by position. The three-argument constructor is the only way to
 * enable the add row and supply its callback.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.collections;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.helper_classes.collections.AbstractCollectionBrowserHandler;
import com.ixbetix.models.ETMCollectionList;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.collections.CollectionAddHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.collections.CollectionPreviewHolder;

import java.util.List;

public class CollectionPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private AbstractCollectionBrowserHandler mCollectionBrowserHandler;
    /**
     * Captured once at construction; its size decides the item count and the add row's index.
     */
    private List<ETMCollectionList> mCollectionsList;
    private CollectionPreviewHolder.CollectionPreviewHolderInterface mCollectionPreviewHolderInterface;

    /**
     * Stays false unless the three-argument constructor runs, which also sets the add callback.
     */
    private boolean mShowAddCollection = false;
    private CollectionAddHolder.CollectionAddHolderInterface mCollectionAddHolderInterface;

    public CollectionPreviewAdapter(AbstractCollectionBrowserHandler collectionsHandler, CollectionPreviewHolder.CollectionPreviewHolderInterface collectionPreviewHolderInterface) {
        mCollectionBrowserHandler = collectionsHandler;
        mCollectionsList = mCollectionBrowserHandler.getCollectionLists();
        mCollectionPreviewHolderInterface = collectionPreviewHolderInterface;
    }

    /**
     * Chains first so the list and preview callback are set, then turns the add row on.
     */
    public CollectionPreviewAdapter(AbstractCollectionBrowserHandler collectionsHandler, CollectionPreviewHolder.CollectionPreviewHolderInterface collectionPreviewHolderInterface, CollectionAddHolder.CollectionAddHolderInterface collectionAddHolderInterface) {
        this(collectionsHandler, collectionPreviewHolderInterface);
        mShowAddCollection = true;
        mCollectionAddHolderInterface = collectionAddHolderInterface;
    }

    @Override
    public int getItemViewType(int position) {
        // The add row takes the index just past the last collection, e.g. position 3 with three
        // collections.
        if (mShowAddCollection && position == mCollectionsList.size()) {
            return R.id.collectionsAddType;
        }
        return R.id.collectionsPreviewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        switch (viewType) {
            case R.id.collectionsPreviewType:
                View previewRow = inflater.inflate(R.layout.row_collection_preview, parent, false);
                holder = new CollectionPreviewHolder(previewRow, mCollectionPreviewHolderInterface);
                break;

            // Every non-preview type becomes the add row. getItemViewType returns the add type
            // only when mShowAddCollection is true, so the add callback has been supplied whenever
            // this branch runs.
            default:
                View addRow = inflater.inflate(R.layout.row_collection_add, parent, false);
                holder = new CollectionAddHolder(addRow, mCollectionAddHolderInterface);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Positions 0 to size-1 go straight to the handler's getCollectionHandler; the add row
        // renders without a model.
        if (holder instanceof CollectionPreviewHolder) {
            ((CollectionPreviewHolder) holder).renderModel(mCollectionBrowserHandler.getCollectionHandler(position));

        } else if (holder instanceof CollectionAddHolder) {
            ((CollectionAddHolder) holder).renderModel();
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the trailing add entry when it is enabled.
        return mShowAddCollection ? mCollectionsList.size() + 1 : mCollectionsList.size();
    }
}
