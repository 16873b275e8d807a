/*
 * Pantry side of the pair: it shows the current list's pantry items with pantry row holders,
 * removes from the pantry when the button is pressed, and moves items back to the groceries on a
 * transfer swipe. Here swipe result 4 reveals the delete button and 2 transfers, the reverse of
 * GroceriesAdapter. The delete reveal and the move to the groceries each mark a tooltip as done.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.groceries;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixbetix.R;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.models.ETMGroceriesAndPantryList;
import com.ixbetix.models.ETMGroceryObjectList;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractETMSwipeableViewHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.groceries.AbstractGroceryPantryHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.groceries.PantryHolder;

public class PantryAdapter extends AbstractGroceryPantryAdapter
{
    public PantryAdapter(ETMGroceriesAndPantryList groceriesAndPantryList, GroceryAdapterInteractions adapterInteractions) {
        super(groceriesAndPantryList, adapterInteractions);
    }

    @Override
    protected AbstractGroceryPantryHolder createGroceryOrPantryHolder(LayoutInflater inflater, ViewGroup parent, AbstractETMSwipeableViewHolder.RefreshableRowClickHelper helper) {
        View v = inflater.inflate(R.layout.row_pantry_item, parent, false);
        // Each pantry row inflates the pantry layout and gets this adapter for its click
        // callbacks.
        return new PantryHolder(v, this);
    }

    @Override
    protected ETMGroceryObjectList getGroceryObjectList() {
        // Each position lookup in the base class reads the pantry items from the current shared
        // list at that moment.
        return ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().pantryList;
    }

    @Override
    protected void clickedRemoveGroceryItem(int categoryIndex, int groceryIndex) {
        // The indexes are the category number and the index inside it, computed before the
        // removal.
        mGroceriesAndPantryList.removeGroceryObjectFromPantry(categoryIndex, groceryIndex);
    }

    @Override
    protected boolean isShowButtonDirection(Context context, int result) {
        // Swipe result code of the swipe library
        boolean isShowButtonDirection = result == 4;
        // onSwipeItem calls this on every swipe release, so the tooltip is marked each time a
        // swipe ends with result 4.
        if (isShowButtonDirection) {
            TooltipHelper.markTooltipAsComplete(context, "pantryDelete");
        }

        return isShowButtonDirection;
    }

    /**
     * Type 1 gets the swipe background and hides the remove button in onSetSwipeBackground.
     */
    @Override
    protected boolean isTransferBackgroundType(int type)
    {
        // Swipe background type code of the swipe library
        return type == 1;
    }

    @Override
    protected boolean isTransferDirection(int result)
    {
        // Only result 2 can create the move action, and only when the row is not pinned open.
        return result == 2;
    }

    @Override
    protected void movedGroceryItemToOtherList(Context context, int categoryIndex, int groceryIndex)
    {
        // The model changes here, and the base action then reports the removed positions.
        mGroceriesAndPantryList.moveGroceryObjectFromPantryToGrocery(categoryIndex, groceryIndex);
        TooltipHelper.markTooltipAsComplete(context, "pantryToGrocery");
    }
}
