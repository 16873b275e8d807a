package com.ixbetix.fragments.food_details;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.fragments.food_details.adapters.BasicFoodDetailsAdapter;
import com.ixbetix.helper_classes.RotationLocker;

/**
 * Details page for a food that is not a recipe; FoodPagerFragment creates one of these for each
 * such food.
 */
public class BasicFoodDetailsFragment extends AbstractFoodDetailsFragment {
    protected BasicFoodDetailsAdapter mAdapter;

    /**
     * Returns an initialized instance of this fragment, given the arguments
     * bundle provided.
     */
    public static BasicFoodDetailsFragment newInstance(Bundle arguments) {
        BasicFoodDetailsFragment fragment = new BasicFoodDetailsFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected void initializeAndAttachAdapter(RecyclerView recycler) {
        // The adapter is kept in mAdapter so updateDisplay can refresh it; mFoodDetailsHandler
        // decides whether preparation notes are shown.
        mAdapter = new BasicFoodDetailsAdapter(getFoodObject(), mFoodDetailsHandler.showPreparationNotes());
        recycler.setAdapter(mAdapter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_food_detail_basic_food_recyclerview;
    }

    /**
     * When this fragment is visible to the user, unlock the rotation of the parent activity.
     *
     * @param view the created view
     * @param savedInstanceState a bundle with the saved state of this fragment
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only the page the user currently sees unlocks rotation; pages built off screen leave the
        // rotation setting as it is.
        if (getUserVisibleHint()) {
            // Unlock the screen
            RotationLocker.unlockRotation(getActivity());
        }
    }

    /**
     * Updates the views in this fragment.
     */
    @Override
    protected void updateDisplay() {
        super.updateDisplay();
        // Relies on initializeAndAttachAdapter having already set mAdapter; before that it is
        // null.
        mAdapter.notifyDataSetChanged();
    }
}
