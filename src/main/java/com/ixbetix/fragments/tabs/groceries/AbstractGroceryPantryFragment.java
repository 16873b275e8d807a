package com.ixbetix.fragments.tabs.groceries;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.m;

import c.c.a.a.a.b.e_2;
import c.c.a.a.a.d.c_2;
import c.c.a.a.a.e.a_2;
import c.c.a.a.a.f.f_2;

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
	 * Filled in onCreate from the shared current list, before the adapter is created;
	 * createAdapter in each subclass passes this field on.
	 */
	protected ETMGroceriesAndPantryList mGroceriesAndPantryList;

	protected AbstractGroceryPantryAdapter mAdapter;
	private RecyclerView.g_2 mWrappedAdapter;
	private a_2 mRecyclerViewTouchActionGuardManager;
	private c_2 mRecyclerViewSwipeManager;

	/**
	 * Teardown order: the two managers go first, then the recycler view drops its adapter,
	 * animator and layout manager, and only then is the wrapper passed to f_2.a. Every field ends
	 * null, so a second call does nothing.
	 */
	@Override
	protected void destroyRecyclerViewComponents() {
		if (mRecyclerViewSwipeManager != null) {
			mRecyclerViewSwipeManager.e();
			mRecyclerViewSwipeManager = null;
		}
		if (mRecyclerViewTouchActionGuardManager != null) {
			mRecyclerViewTouchActionGuardManager.b();
			mRecyclerViewTouchActionGuardManager = null;
		}
		if (mRecyclerView != null) {
			mRecyclerView.setItemAnimator(null);
			mRecyclerView.setAdapter(null);
			mRecyclerView.setLayoutManager(null);
			mRecyclerView = null;
		}
		if (mWrappedAdapter != null) {
			f_2.a(mWrappedAdapter);
			mWrappedAdapter = null;
		}
		// Cleared last. Methods that check mAdapter != null skip their work from here until
		// initializeRecyclerViewComponents runs again.
		mAdapter = null;
	}

	/**
	 * Final, so both lists are set up the same way. mRecyclerView must already be set.
	 * createAdapter reads mGroceriesAndPantryList, so onCreate must have run first.
	 */
	@Override
	protected final void initializeRecyclerViewComponents() {
		// touch guard manager
		mRecyclerViewTouchActionGuardManager = new a_2();
		mRecyclerViewTouchActionGuardManager.b(true);
		mRecyclerViewTouchActionGuardManager.a(true);

		// swipe manager
		mRecyclerViewSwipeManager = new c_2();

		//adapter
		mAdapter = createAdapter();
		// The wrapper is created before it is attached to the recycler view on the next line.
		mWrappedAdapter = mRecyclerViewSwipeManager.a(mAdapter);      // wrap for swiping

		mRecyclerView.setAdapter(mWrappedAdapter);  // requires *wrapped* adapter
		m itemAnimator = new e_2();
		itemAnimator.a(false);
		mRecyclerView.setItemAnimator(itemAnimator);

		// Both managers are bound to the view only after the adapter and animator are in place.
		mRecyclerViewTouchActionGuardManager.a(mRecyclerView);

		mRecyclerViewSwipeManager.a(mRecyclerView);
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
	 * Reloads the shared current list. If the view is torn down, only the field changes, and the
	 * next createAdapter picks it up.
	 */
	public void updateGroceriesAndPantryList() {
		mGroceriesAndPantryList = ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList();

		if (mAdapter != null) {
			mAdapter.setGroceriesAndPantryList(mGroceriesAndPantryList);
		}
	}


	public abstract void updateSyncText();
	public abstract void showTooltipIfNecessary();
	public abstract void addGroceryObjectListToFragmentList(List<ETMGroceryObject> groceryObjectList);


	/**
	 * Returns null after destroyRecyclerViewComponents.
	 */
	@Override
	protected AbstractGroceryPantryAdapter getAdapter() {
		return mAdapter;
	}
}
