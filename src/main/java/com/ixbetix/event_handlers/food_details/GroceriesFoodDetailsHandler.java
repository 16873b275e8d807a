/*
 * Shows an item in the grocery list or the pantry list, found by category index and item index.
 * The flag chooses which list. The item is looked up again in the current list on each call
 * instead of being stored.
 */
package com.ixbetix.event_handlers.food_details;

import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMGroceriesAndPantryList;
import com.ixbetix.models.ETMGroceryObject;

public class GroceriesFoodDetailsHandler extends BaseFoodDetailsHandler {
	private int mGroceryIndex;
	private int mCategoryIndex;
	private boolean mIsFromGroceryList;

    /**
     * Relies on the protected no-argument super constructor, so the amount is editable and
     * preparation notes are off.
     */
    public GroceriesFoodDetailsHandler(int groceryIndex, int categoryIndex, boolean isFromGroceryList) {
		mIsFromGroceryList = isFromGroceryList;
		mGroceryIndex = groceryIndex;
		mCategoryIndex = categoryIndex;
    }
	
    @Override
	public ETMFoodObject getFoodObject() {
    	ETMGroceriesAndPantryList groceriesAndPantryList = ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList();
		return (mIsFromGroceryList)? groceriesAndPantryList.groceryList.getGroceryObjectFromCategoryWithIndex(mCategoryIndex, mGroceryIndex) :
				groceriesAndPantryList.pantryList.getGroceryObjectFromCategoryWithIndex(mCategoryIndex, mGroceryIndex);
	}

    @Override
	public void foodAmountChanged() {
		// The cast is needed because getFoodObject is typed as ETMFoodObject. The flag tells the
		// update which list the item is in.
		ETMGroceryObject groceryObject = (ETMGroceryObject) getFoodObject();
		groceryObject.updateGroceryItemAmount(mIsFromGroceryList);
	}
}
