/*
 * Shares the recycler setup used by the grocery and pantry list fragments. It builds a touch-guard
 * manager, a swipe manager and an adapter that the subclass supplies, wraps that adapter for
 * swiping, and attaches all of them to the recycler view. Teardown releases them again. In
 * onCreate it reads the current groceries-and-pantry list into mGroceriesAndPantryList, which the
 * subclasses hand to their adapters. updateGroceriesAndPantryList re-reads the list and pushes it
 * into a live adapter. Subclasses fill in the adapter, the sync text, the tooltips and the
 * bulk-add behaviour.
 */
package com.ixbetix.fragments.tabs.groceries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.h6ah4i.android.widget.advrecyclerview.animator.SwipeDismissItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import com.ixbetix.R;
import com.ixbetix.fragments.recyclerView_advanced.AbstractRecyclerFragmentWithShadows;
import com.ixbetix.models.ETMGroceriesAndPantryList;
import com.ixbetix.models.ETMGroceryObject;
import com.ixbetix.recyclerView_parts_advanced.adapters.groceries.AbstractGroceryPantryAdapter;

import java.util.List;

/**
 * Parent for GroceriesListFragment and PantryListFragment. Contains common things like setting up the recycler view
 */

public abstract class AbstractGroceryPantryFragment extends AbstractRecyclerFragmentWithShadows implements AbstractGroceryPantryAdapter.GroceryAdapterInteractions {
	/**
	 * Shared list model, read in onCreate and again in updateGroceriesAndPantryList. Subclasses
	 * mutate it directly and then refresh mAdapter.
	 */
	protected ETMGroceriesAndPantryList mGroceriesAndPantryList;

	/**
	 * Unwrapped adapter returned by createAdapter. Subclasses call notifyDataSetChanged on it. It
	 * is null before setup and after teardown, so callers outside setup check it first.
	 */
	protected AbstractGroceryPantryAdapter mAdapter;
	/**
	 * Swipe-manager wrapper around mAdapter. This wrapper, not mAdapter, is what the recycler view
	 * holds, and teardown frees it through WrapperAdapterUtils.
	 */
	private RecyclerView.Adapter mWrappedAdapter;
	private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
	private RecyclerViewSwipeManager mRecyclerViewSwipeManager;

	/**
	 * Teardown order: the two managers go first, then the recycler view drops its adapter,
	 * animator and layout manager, and only then is the wrapper passed to WrapperAdapterUtils.releaseAll. Every field ends
	 * null, so a second call does nothing.
	 */
	@Override
	protected void destroyRecyclerViewComponents() {
		if (mRecyclerViewSwipeManager != null) {
			mRecyclerViewSwipeManager.release();
			mRecyclerViewSwipeManager = null;
		}
		if (mRecyclerViewTouchActionGuardManager != null) {
			mRecyclerViewTouchActionGuardManager.release();
			mRecyclerViewTouchActionGuardManager = null;
		}
		if (mRecyclerView != null) {
			mRecyclerView.setItemAnimator(null);
			mRecyclerView.setAdapter(null);
			mRecyclerView.setLayoutManager(null);
			mRecyclerView = null;
		}
		if (mWrappedAdapter != null) {
			WrapperAdapterUtils.releaseAll(mWrappedAdapter);
			mWrappedAdapter = null;
		}
		mAdapter = null;
	}

	@Override
	protected final void initializeRecyclerViewComponents() {
		// touch guard manager
		mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
		// Vertical scroll gestures are intercepted while an item animation is still running.
		mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
		mRecyclerViewTouchActionGuardManager.setEnabled(true);

		// swipe manager
		mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

		//adapter
		mAdapter = createAdapter();
		// The adapter must be wrapped by the swipe manager before it goes to the recycler view on
		// the next line.
		mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mAdapter);      // wrap for swiping

		mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
		SimpleItemAnimator itemAnimator = new SwipeDismissItemAnimator();
		// With change animations off, an updated row is rebound in place instead of running a
		// change animation alongside swipe dismissals.
		itemAnimator.setSupportsChangeAnimations(false);
		mRecyclerView.setItemAnimator(itemAnimator);

		// The guard is attached before the swipe manager, and destroyRecyclerViewComponents
		// releases the two in the opposite order.
		mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);

		mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
	}

	protected abstract AbstractGroceryPantryAdapter createAdapter();

	@Override
	protected final int getRecyclerViewId() {
		return R.id.groceriesPantryRecyclerView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mGroceriesAndPantryList = ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList();
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateSyncText();
	}


	/**
	 * Re-reads the shared list. If no adapter exists yet, or it has been torn down, only the field
	 * changes and the next createAdapter call picks the list up from it.
	 */
	public void updateGroceriesAndPantryList() {
		mGroceriesAndPantryList = ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList();

		if (mAdapter != null) {
			mAdapter.setGroceriesAndPantryList(mGroceriesAndPantryList);
		}
	}


	/**
	 * Called from onViewCreated, so implementations can rely on the view being present there.
	 */
	public abstract void updateSyncText();
	public abstract void showTooltipIfNecessary();
	public abstract void addGroceryObjectListToFragmentList(List<ETMGroceryObject> groceryObjectList);


	@Override
	protected AbstractGroceryPantryAdapter getAdapter() {
		return mAdapter;
	}
}
