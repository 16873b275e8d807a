package com.ixbetix.fragments.recyclerView_advanced;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.helper_classes.RecyclerViewLazyLoadScrollListener;
import com.ixbetix.recyclerView_parts_advanced.scrollListeners.ShadowTopAndBottomScrollListener;

/**
 * THIS CLASS ONLY SUPPLIES RECYCLERVIEWS WITH SHADOW SUPPORT
 */
public abstract class AbstractRecyclerFragmentWithShadows extends BaseFragment {
	/**
	 * mInitialized makes the full setup run once per created view. mJustInitialized lets the
	 * next onStart skip a redundant redraw.
	 */
	private boolean mInitialized = false;
	private boolean mJustInitialized;
	
	private LinearLayoutManager mLayoutManager;
	protected RecyclerView mRecyclerView;
	private View mShadowOnBottom;
	private View mShadowOnTop;
	
	/**
	 * The first call builds the adapter and managers. Later calls only restore the layout manager
	 * and adapter if either was cleared.
	 */
	private void initialize() {
		if (!mInitialized) {
			initializeRecyclerViewComponents();
			
			//Add the scroll listeners for the shadows and lazy loading
			mRecyclerView.addOnScrollListener(new ShadowTopAndBottomScrollListener(mLayoutManager, mShadowOnTop, mShadowOnBottom, getAdapter()));
			mRecyclerView.addOnScrollListener(new RecyclerViewLazyLoadScrollListener(getContext()));
			
			//Mark this as just initialized, so we don't do a pointless redraw
			mJustInitialized = true;
			mInitialized = true;
		} else {
			//Just re-initialize without creating a new adapter
			if (mRecyclerView.getAdapter() == null || mRecyclerView.getLayoutManager() == null) {
				mRecyclerView.setLayoutManager(mLayoutManager);
				mRecyclerView.setAdapter(getAdapter());
				// Old listeners are cleared first so the shadow and lazy-load listeners never
				// stack up.
				mRecyclerView.clearOnScrollListeners();
				
				//Add the scroll listeners for the shadows and lazy loading
				mRecyclerView.addOnScrollListener(new ShadowTopAndBottomScrollListener(mLayoutManager, mShadowOnTop, mShadowOnBottom, getAdapter()));
				mRecyclerView.addOnScrollListener(new RecyclerViewLazyLoadScrollListener(getContext()));
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(getLayoutId(), container, false);
		
		//Get the recycler view
		mRecyclerView = rootView.findViewById(getRecyclerViewId());
		
		//Setup the layout manager
		mLayoutManager = new LinearLayoutManager(getContext());
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		//Get the shadow holders
		mShadowOnTop = rootView.findViewById(R.id.recyclerShadowTop);
		mShadowOnBottom = rootView.findViewById(R.id.recyclerShadowBottom);
		
		return rootView;
	}
	
	/**
	 * Recycler components are torn down while the view still exists, before the base class
	 * destroys it.
	 */
	@Override
	public void onDestroyView() {
		//Destroy the recyclerview
		destroyRecyclerViewComponents();
		mInitialized = false;
		
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		if (getUserVisibleHint()) {
			if (!mJustInitialized) {
				redrawRecyclerView();
			} else {
				mJustInitialized = false;
			}
		}
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		// Pages that are not visible wait for setUserVisibleHint(true) to build their list.
		if (getUserVisibleHint()) {
			initialize();
		}
	}
	
	public void redrawRecyclerView() {
		if (mRecyclerView != null && mRecyclerView.getAdapter() != null) {
			mRecyclerView.getAdapter().notifyDataSetChanged();
		}
	}
	
	@Override
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		// Only initializes once resumed, since onViewCreated covers earlier cases. Clearing
		// mJustInitialized makes the next onStart redraw.
		if (isVisibleToUser && isResumed()) {
			initialize();
			mJustInitialized = false;
		}
	}
	
	protected abstract void destroyRecyclerViewComponents();
	
	protected abstract RecyclerView.Adapter getAdapter();
	
	protected abstract int getLayoutId();
	
	protected abstract int getRecyclerViewId();
	
	protected abstract void initializeRecyclerViewComponents();
}
