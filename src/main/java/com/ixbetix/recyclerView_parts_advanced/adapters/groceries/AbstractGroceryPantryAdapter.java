/*
 * Shows grocery objects grouped into categories as one flat RecyclerView, with a header row before
 * each category's rows, and handles clicks and horizontal swipes on those rows. Every position
 * lookup walks the categories in order through getGroceryObjectList, so positions follow the live
 * model at the moment of the call. Subclasses choose the list, the row holder, which swipe codes
 * reveal the button or move an item to the other list, and how removal and moves change the model.
 * Removals and moves change the model first and then notify the adapter of the removed positions.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.groceries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionRemoveItem;

import com.ixbetix.R;
import com.ixbetix.models.ETMGroceriesAndPantryList;
import com.ixbetix.models.ETMGroceryObject;
import com.ixbetix.models.ETMGroceryObjectList;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractETMSwipeableViewHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.groceries.AbstractGroceryPantryHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.groceries.CategoryHolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Acts as the swipe library's adapter and as the click helper that row holders call back into.
 */
public abstract class AbstractGroceryPantryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeableItemAdapter<RecyclerView.ViewHolder>, AbstractETMSwipeableViewHolder.RefreshableRowClickHelper
{
    /**
     * Receives row clicks already translated to a category number and an index inside that
     * category.
     */
    private GroceryAdapterInteractions mAdapterInteractions;
    /**
     * Model that subclasses edit on removal or move; display lookups go through
     * getGroceryObjectList instead.
     */
    protected ETMGroceriesAndPantryList mGroceriesAndPantryList;

    public AbstractGroceryPantryAdapter(ETMGroceriesAndPantryList groceriesAndPantryList,
                                        GroceryAdapterInteractions adapterInteractions) {
        this.mGroceriesAndPantryList = groceriesAndPantryList;
        this.mAdapterInteractions = adapterInteractions;

        // Ids come from getItemId, which must stay unique across both header rows and grocery
        // rows.
        setHasStableIds(true);
    }

    /**
     * Only swaps the reference and sends no change notification, so the caller must notify the
     * adapter if the visible rows change.
     */
    public void setGroceriesAndPantryList(ETMGroceriesAndPantryList groceriesAndPantryList) {
        mGroceriesAndPantryList = groceriesAndPantryList;
    }

    @Override
    public int getItemCount() {
        // One header row per category plus every grocery in it. For example, categories of 2 and 1
        // items give 2 + 3 = 5 positions: 0 header, 1-2 rows, 3 header, 4 row. An empty list gives
        // 0.
        int itemCount = 0;
        itemCount += getNumberOfCategories();
        for (int i=0; i< getNumberOfCategories(); i++) {
            itemCount += getNumberOfGroceriesInCategory(i);
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The two resource ids select the layout in onCreateViewHolder and the holder class in
        // onBindViewHolder.
        if (isGroceryItem(position)) {
            return R.id.groceryRowType;
        } else {
            return R.id.categoryHeaderType;
        }
    }

    @Override
    public long getItemId(int position) {
        if (isGroceryItem(position)) {
            ETMGroceryObject groceryObject = getGroceryItemAtPosition(position);
            // Grocery rows use their pk as the stable id, and headers use their category title id.
            return groceryObject.pk.intValue();
        } else {
            return getCategoryIdAtPosition(position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View v;
        // The subclass builds grocery rows, while headers always use the shared category layout.
        // Any other view type throws.
        if (viewType == R.id.groceryRowType) {
            return createGroceryOrPantryHolder(inflater, parent, this);
        } else if (viewType == R.id.categoryHeaderType) {
            v = inflater.inflate(R.layout.header_grocery_category, parent, false);
            return new CategoryHolder(v);
        } else {
            throw new IllegalArgumentException("Invalid view type in onCreateViewHolder");
        }
    }

    protected abstract AbstractGroceryPantryHolder createGroceryOrPantryHolder(LayoutInflater inflater, ViewGroup parent, AbstractETMSwipeableViewHolder.RefreshableRowClickHelper helper);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position){

        // Bind category/row types to grocery list objects.
        if (viewHolder instanceof AbstractGroceryPantryHolder) {
            AbstractGroceryPantryHolder abstractGroceryPantryHolder = (AbstractGroceryPantryHolder)viewHolder;
            // The holder class decides what is bound: a grocery object for rows and a title id for
            // headers.
            abstractGroceryPantryHolder.renderModel(getGroceryItemAtPosition(position));
        } else if (viewHolder instanceof CategoryHolder) {
            CategoryHolder categoryHolder = (CategoryHolder)viewHolder;
            categoryHolder.renderModel(getCategoryTitleIdAtPosition(position));
        } else {
            throw new IllegalArgumentException("Invalid viewHolder in onBindViewHolder");
        }
    }

    /**
     * This method returns whether the given position is an actual grocery row, or if it's the header for a category.
     */
    private boolean isGroceryItem(int position) {
        // Each category uses one header slot and then its groceries. With categories of 2 and 1
        // items, position 3 runs like this: at i=0 it drops 3 to 2, 2 is not less than 2 so it
        // drops to 0, then at i=1 it sees 0 and returns false (a header). Position 4 ends at 0 < 1
        // in category 1, so it returns true. A position past the end throws.
        int currentPosition = position;

        for (int i=0; i<getNumberOfCategories(); i++) {
            if (currentPosition == 0) {
                return false; // This is a header
            } else {
                currentPosition -= 1;
            }

            int groceriesInCategory = getNumberOfGroceriesInCategory(i);
            if (currentPosition < groceriesInCategory) {
                return true; // This is a grocery item
            } else {
                currentPosition -= groceriesInCategory;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Same walk as isGroceryItem, but it returns the category for both its header and its rows. In
     * the example layout, positions 3 and 4 both give 1.
     */
    private int getCategoryIndex(int position) {
        int currentPosition = position;

        for (int i=0; i<getNumberOfCategories(); i++) {
            if (currentPosition == 0) {
                return i; // This is a header
            } else {
                currentPosition -= 1;
            }

            int groceriesInCategory = getNumberOfGroceriesInCategory(i);
            if (currentPosition < groceriesInCategory) {
                return i; // Within this category
            } else {
                currentPosition -= groceriesInCategory;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Header positions throw because the offset must be positive before stepping past each header.
     * So position 0, or an offset that lands exactly on a later header, fails.
     */
    private ETMGroceryObject getGroceryItemAtPosition(int position)
    {
        int currentPosition = position;

        for (int i=0; i<getNumberOfCategories(); i++) {
            if (currentPosition > 0) {
                currentPosition -= 1;
            } else {
                throw new IllegalArgumentException("Invalid position: " + position);
            }

            int groceriesInCategory = getNumberOfGroceriesInCategory(i);
            if (currentPosition < groceriesInCategory) {
                return getGroceryItemInCategory(i, currentPosition);
            } else {
                currentPosition -= groceriesInCategory;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Returns the index inside the category: in the example layout, position 2 gives 1 and
     * position 4 gives 0. Header positions throw, as in getGroceryItemAtPosition.
     */
    private int getGroceryItemIndex(int position)
    {
        int currentPosition = position;

        for (int i=0; i<getNumberOfCategories(); i++) {
            if (currentPosition > 0) {
                currentPosition -= 1;
            } else {
                throw new IllegalArgumentException("Invalid position: " + position + ", number of categories: " + getNumberOfCategories() + ", category number: " + i + ", offset: " + currentPosition);
            }

            int groceriesInCategory = getNumberOfGroceriesInCategory(i);
            if (currentPosition < groceriesInCategory) {
                return currentPosition;
            } else {
                currentPosition -= groceriesInCategory;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    private int getCategoryIdAtPosition(int position)
    {
        return getCategoryTitleIdAtPosition(position); // We'll use the category title ID so it remains unique
    }

    /**
     * Mirror of isGroceryItem that accepts only header positions; a grocery row position throws.
     */
    private int getCategoryTitleIdAtPosition(int position) {
        int currentPosition = position;

        for (int i=0; i<getNumberOfCategories(); i++) {
            if (currentPosition == 0) {
                return getCategoryTitleId(i); // This is a header
            } else {
                currentPosition -= 1;
            }

            int groceriesInCategory = getNumberOfGroceriesInCategory(i);
            if (currentPosition < groceriesInCategory) {
                throw new IllegalArgumentException("Invalid position: " + position);
            } else {
                currentPosition -= groceriesInCategory;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    // Accessors for grocery objects and their categories

    abstract protected ETMGroceryObjectList getGroceryObjectList();

    private int getNumberOfCategories()
    {
        return getGroceryObjectList().getNumberOfCategories();
    }

    private int getNumberOfGroceriesInCategory(int category)
    {
        return getGroceryObjectList().getNumberOfGroceryObjectsInCategory(category);
    }

    private int getCategoryTitleId(int category)
    {
        return getGroceryObjectList().getCategoryTitleId(category);
    }

    private ETMGroceryObject getGroceryItemInCategory(int category, int indexInCategory)
    {
        return getGroceryObjectList().getGroceryObjectFromCategoryWithIndex(category, indexInCategory);
    }

    /////////////
    // Listeners
    /////////////

    public interface GroceryAdapterInteractions {
        /**
         * Both arguments are model indexes, not adapter positions.
         */
        void clickedGroceryRow(int categoryNumber, int groceryItemIndex);
    }

    // Row clicking
    @Override
    public void onClosedRowClick(int rowIndex)
    {
        // A header position makes getGroceryItemIndex throw, so only grocery row positions may be
        // passed here.
        mAdapterInteractions.clickedGroceryRow(getCategoryIndex(rowIndex), getGroceryItemIndex(rowIndex));
    }

    // Swiping & button interactions
    @Override
    public void onOpenRowClick(int rowIndex)
    {
        // Clicking a row that is slid open closes it by storing an anchor of 0.
        reAnchorSwipeableRow(rowIndex, 0f);
    }

    /**
     * Re-anchors the swipeable row, at the given index in the list.
     * Call this whenever you need to render a row in such a way that it could appear open / closed.
     *
     * @param index position of the row in the list
     * @param anchor slide amount to store on the grocery item
     */
    private void reAnchorSwipeableRow(int index, float anchor) {
        // A header position is logged and ignored, but a position out of range still throws from
        // isGroceryItem.
        boolean isSwipeableRow = isGroceryItem(index);
        FirebaseCrashlytics.getInstance().log("isGroceryItem at position: " + isSwipeableRow);
        if (isSwipeableRow) {
            ETMGroceryObject groceryItem = getGroceryItemAtPosition(index);
            // The anchor is stored on the model, and notifyItemChanged then rebinds the row from
            // that model.
            groceryItem.slideAmount = anchor;
            notifyItemChanged(index);
        } else {
            FirebaseCrashlytics.getInstance().log("reAnchorSwipeableRow called on item that isn't swipeable (not grocery item)");
        }
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position, int x, int y)
    {
        // Rows can be swiped in both horizontal directions
        return 8194;
    }

    // Called before the rv starts scrolling in relation to a swiped item (bringing it back to neutral or to an anchor point)
    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position)
    {
        // Rebinds every row whenever a swipe begins.
        notifyDataSetChanged();
    }

    /**
     * Reports that the delete/add (not always swipe!) button has been clicked.
     */
    @Override
    public final void onHiddenButtonClick(int itemPosition, boolean isUndoOnClick)
    {
        // A NO_POSITION index would make the position walks throw, so it is logged and dropped.
        if (itemPosition == RecyclerView.NO_POSITION) {
            FirebaseCrashlytics.getInstance().log("NO_POSITION. probably double click on remove button in " + this.getClass().getSimpleName());
            return;
        }

        // These are read before the model changes, because every lookup walks the live list.
        final int categoryIndex = getCategoryIndex(itemPosition);
        final int groceryIndex = getGroceryItemIndex(itemPosition);
        final int initialGroceriesInCategory = getNumberOfGroceriesInCategory(categoryIndex);

        // Make change to ETMGroceryList object.
        clickedRemoveGroceryItem(categoryIndex, groceryIndex);

        // When the category held a single item, its header sits directly before that row, so the
        // header and the row are reported as two removed positions. After the model change,
        // getItemCount must therefore be smaller by two.
        if (initialGroceriesInCategory <= 1) {
            FirebaseCrashlytics.getInstance().log("deleted last item in grocery / pantry category");
            notifyItemRangeRemoved(itemPosition - 1, 2); // Remove both grocery item & category header
        } else {
            FirebaseCrashlytics.getInstance().log("deleted item");
            notifyItemRemoved(itemPosition);
        }
    }

    protected abstract void clickedRemoveGroceryItem(int categoryIndex, int groceryIndex);

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int type)
    {
        // Called when dragging left and right.
        int backgroundId;
        // The subclass decides which background type marks the move-to-other-list swipe. That type
        // hides the remove button and uses the swipe background; every other type shows the button
        // on the plain background.
        if (isTransferBackgroundType(type)) {
            backgroundId = R.drawable.swipe_grocery_item_background;
            if (holder instanceof AbstractGroceryPantryHolder) {
                ((AbstractGroceryPantryHolder)holder).hideRemoveButton();
            }
        } else {
            backgroundId = R.drawable.list_item_background;
            if (holder instanceof AbstractGroceryPantryHolder) {
                ((AbstractGroceryPantryHolder)holder).showRemoveButton();
            }
        }

        holder.itemView.setBackgroundResource(backgroundId);
    }

    protected abstract boolean isTransferBackgroundType(int type);

    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int result)
    {
        // Called on up of swipe.
        if (isShowButtonDirection(holder.itemView.getContext(),result)) {
            AbstractGroceryPantryHolder groceryHolder = (AbstractGroceryPantryHolder)holder;
            reAnchorSwipeableRow(position, groceryHolder.getShowButtonSwipeAmount());
        } else if (isTransferDirection(result)) {
            AbstractETMSwipeableViewHolder swipeableHolder = (AbstractETMSwipeableViewHolder)holder;
            if (!swipeableHolder.isPinnedForButton()) {
                // Positions and indexes are captured now, and the move itself runs later in the
                // action's onPerformAction.
                return new SwipeToOtherListAction(holder.itemView.getContext(), this, position, getCategoryIndex(position), getGroceryItemIndex(position));
            } else {
                // Reset it
                reAnchorSwipeableRow(position, 0);
            }
        } else {
            SwipeableItemViewHolder swipeItemViewHolder = (SwipeableItemViewHolder) holder;
            if (swipeItemViewHolder.getSwipeItemHorizontalSlideAmount() != 0) {
                // Cancel the slide if it exists.
                reAnchorSwipeableRow(position, 0);
            }
        }

        // Every path except an unpinned transfer swipe returns null.
        return null;
    }

    protected abstract boolean isShowButtonDirection(Context context, int result);

    protected abstract boolean isTransferDirection(int result);

    protected abstract void movedGroceryItemToOtherList(Context context, int categoryIndex, int groceryIndex);

    /**
     * Result of a transfer swipe: it keeps the position and indexes captured at swipe time and
     * moves the item when the library performs the action.
     */
    private static class SwipeToOtherListAction extends SwipeResultActionRemoveItem {
        private Context mContext;
        private AbstractGroceryPantryAdapter mAdapter;
        private final int mPosition;
        private final int mCategoryIndex;
        private final int mGroceryIndex;

        SwipeToOtherListAction(Context context, AbstractGroceryPantryAdapter adapter, int position, int categoryIndex, int groceryIndex) {
            mContext = context;
            mAdapter = adapter;
            mPosition = position;
            mCategoryIndex = categoryIndex;
            mGroceryIndex = groceryIndex;
        }

        @Override
        protected void onPerformAction() {
            // Read before the move because the move changes the category size. A category that
            // held one item drops its header as well, as in onHiddenButtonClick.
            int initialGroceriesInCategory = mAdapter.getNumberOfGroceriesInCategory(mCategoryIndex);
            mAdapter.movedGroceryItemToOtherList(mContext, mCategoryIndex, mGroceryIndex);

            if (initialGroceriesInCategory <= 1) {
                FirebaseCrashlytics.getInstance().log("Swipe to other list: category now empty");
                mAdapter.notifyItemRangeRemoved(mPosition - 1, 2); // Remove both grocery item & category header
            } else {
                FirebaseCrashlytics.getInstance().log("Swipe to other list");
                mAdapter.notifyItemRemoved(mPosition);
            }
        }

        /**
         * Clears the adapter reference, so onPerformAction must not run after cleanup.
         */
        @Override
        protected void onCleanUp() {
            // clear the references
            mAdapter = null;
        }
    }
}
