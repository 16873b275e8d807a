/*
 * Grocery-list row: the remove button shows at an offset of -0.33, and the row slides between
 * -0.33 on the left and 1 on the right.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.groceries;

import android.view.View;

public class GroceryHolder extends AbstractGroceryPantryHolder {

	public GroceryHolder(View itemView, RefreshableRowClickHelper rowClickHelper) {
		super(itemView, rowClickHelper);
	}

	@Override
	public float getShowButtonSwipeAmount() {
		return -.33f;
	}

	@Override
	protected float getLeftSwipeAmount() {
		return -.33f;
	}

	@Override
	protected float getRightSwipeAmount() {
		return 1f;
	}
}
