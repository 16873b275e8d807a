/*
 * Grocery side of the pair: it shows the current list's groceries with grocery row holders,
 * removes from the groceries when the button is pressed, and moves items to the pantry on a
 * transfer swipe. Here swipe result 2 reveals the delete button and 4 transfers, the reverse of
 * PantryAdapter. The delete reveal and the move to the pantry each mark a tooltip as done.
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
import com.ixbetix.recyclerView_parts_advanced.viewHolders.groceries.GroceryHolder;

public class GroceriesAdapter extends AbstractGroceryPantryAdapter
{
    public GroceriesAdapter(ETMGroceriesAndPantryList groceriesAndPantryList, GroceryAdapterInteractions adapterInteractions) {
        super(groceriesAndPantryList, adapterInteractions);
    }

    @Override
    protected AbstractGroceryPantryHolder createGroceryOrPantryHolder(LayoutInflater inflater, ViewGroup parent, AbstractETMSwipeableViewHolder.RefreshableRowClickHelper helper) {
        View v = inflater.inflate(R.layout.row_grocery_item, parent, false);
        // Each grocery row inflates the grocery layout and gets this adapter for its click
        // callbacks.
        return new GroceryHolder(v, this);
    }

    @Override
    protected ETMGroceryObjectList getGroceryObjectList() {
        // Each position lookup in the base class reads the groceries from the current shared list
        // at that moment.
        return ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().groceryList;
    }

    @Override
    protected void clickedRemoveGroceryItem(int categoryIndex, int groceryIndex) {
        // The indexes are the category number and the index inside it, as computed by the base
        // class before any change.
        mGroceriesAndPantryList.removeGroceryObjectFromGroceries(categoryIndex, groceryIndex);
    }

    @Override
    protected boolean isShowButtonDirection(Context context, int result) {
        // Swipe result code of the swipe library
        boolean isShowButtonDirection = result == 2;
        // onSwipeItem calls this on every swipe release, so the tooltip is marked each time a
        // swipe ends with result 2.
        if (isShowButtonDirection) {
            TooltipHelper.markTooltipAsComplete(context, "groceryDelete");
        }

        return isShowButtonDirection;
    }

    /**
     * Type 3 gets the swipe background and hides the remove button in onSetSwipeBackground.
     */
    @Override
    protected boolean isTransferBackgroundType(int type)
    {
        // Swipe background type code of the swipe library
        return type == 3;
    }

    @Override
    protected boolean isTransferDirection(int result) {
        // Only result 4 can create the move action, and only when the row is not pinned open.
        return result == 4;
    }

    @Override
    protected void movedGroceryItemToOtherList(Context context, int categoryIndex, int groceryIndex)
    {
        // The model changes here, and the base action then reports the removed positions.
        mGroceriesAndPantryList.moveGroceryObjectFromGroceryToPantry(categoryIndex, groceryIndex);
        TooltipHelper.markTooltipAsComplete(context, "groceryToPantry");
    }
}
