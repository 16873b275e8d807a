/*
 * Pantry row, mirroring the grocery row: the remove button shows at +0.33, and the row slides
 * between -1 on the left and 0.33 on the right.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.groceries;

import android.view.View;

public class PantryHolder extends AbstractGroceryPantryHolder {

	public PantryHolder(View itemView, RefreshableRowClickHelper rowClickHelper) {
		super(itemView, rowClickHelper);
	}

	@Override
	public float getShowButtonSwipeAmount() {
		return .33f;
	}

	@Override
	protected float getLeftSwipeAmount() {
		return -1f;
	}

	@Override
	protected float getRightSwipeAmount() {
		return .33f;
	}
}
