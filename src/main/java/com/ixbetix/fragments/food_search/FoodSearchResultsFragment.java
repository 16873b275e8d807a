/*
 * Shows food search results in a vertical RecyclerView and passes row and filter events on to the
 * hosting activity, which owns the selection state. The adapter is built in onCreateView with an
 * empty map, and the host fills it later through updateResults or refreshes it with redrawList, so
 * neither may run before the view exists. The activity becomes the listener only while the
 * fragment is resumed, and only if it implements AddFoodInterface. At any other time, selection
 * queries return false and add and view-more clicks are dropped. Opening a food's details starts a
 * details screen from the activity with request code 125.
 */
package com.ixbetix.fragments.food_search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.event_handlers.food_details.BaseFoodDetailsHandler;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.fragments.food_details.AbstractFoodDetailsFragment;
import com.ixbetix.helper_classes.RecyclerViewLazyLoadScrollListener;
import com.ixbetix.helper_classes.food_search.FoodObjectSearchResult;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.recyclerView_parts_advanced.adapters.food_search.FoodSearchAdapter;
import com.ixbetix.recyclerView_parts_advanced.scrollListeners.ShadowTopScrollListener;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.food_search.FoodSearchFilterViewHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.food_search.FoodSearchFoodViewHolder;

import java.util.LinkedHashMap;

public class FoodSearchResultsFragment extends
        BaseFragment implements FoodSearchFoodViewHolder.FoodSearchResultInterface,
        FoodSearchFilterViewHolder.FoodSearchFilterInterface {

    /**
     * Contract the host activity implements so that selection, ingredient-note display and filter
     * expansion are decided there; the fragment holds no selection state of its own.
     */
    public interface AddFoodInterface {
        void toggleSelectedFoodObject(ETMFoodObject foodObject);
        boolean shouldShowIngredientNotes();
        ETMFoodObject getSelectedFood(ETMFoodObject originalFood);
        boolean isFoodSelected(ETMFoodObject foodObject);
        void clickedViewMoreForFilter(String filterId);
    }

    private FoodSearchAdapter mAdapter;
    private AddFoodInterface mAddFoodListener;

    /**
     * Falls back to false when no host listener is attached, for example between onPause and
     * onResume.
     */
    private boolean shouldShowIngredientNotes() {
        if (mAddFoodListener != null) {
            return mAddFoodListener.shouldShowIngredientNotes();
        }
        return false;
    }


    @Override
    public void addFoodClickedForFoodObject(ETMFoodObject foodObject) {
        if (mAddFoodListener != null) {
            mAddFoodListener.toggleSelectedFoodObject(foodObject);
        }
    }

    @Override
    public void clickedFoodDetails(ETMFoodObject foodObject) {
        // For a food that is already selected, the host's stored selection is sent instead of the
        // search-result object. The details screen then shows what the host holds for that food.
        boolean isSelected = isFoodSelected(foodObject);
        ETMFoodObject foodToSend = foodObject;
        if (isSelected) {
            if (mAddFoodListener != null) {
                foodToSend = mAddFoodListener.getSelectedFood(foodObject);
            }
        }

        Intent intent = AbstractFoodDetailsFragment.createIntent(getContext(),
                new BaseFoodDetailsHandler(foodToSend,true, shouldShowIngredientNotes()));

        // Passed alongside the handler: an add-food action is offered, and whether this food is
        // currently selected.
        intent.putExtra("showAddFood", true);
        intent.putExtra("selected", isSelected);

        // The request is started on the activity, so the result for code 125 reaches the
        // activity's onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 125);
    }

    @Override
    public void foodFilterClickedViewMore(String filterId) {
        if (mAddFoodListener != null) {
            mAddFoodListener.clickedViewMoreForFilter(filterId);
        }
    }

    @Override
    public boolean isFoodSelected(ETMFoodObject foodObject) {
        if (mAddFoodListener != null) {
            return mAddFoodListener.isFoodSelected(foodObject);
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_food_search_results, container, false);

        // The list starts empty; results arrive through updateResults, and LinkedHashMap keeps the
        // keys in insertion order.
        LinkedHashMap<String, FoodObjectSearchResult> data = new LinkedHashMap<>();

        RecyclerView recyclerView = view.findViewById(R.id.foodSearchRecyclerView);
        // The fragment is passed twice, as the listener for food rows and for filter rows.
        mAdapter = new FoodSearchAdapter(data, this, this);
        recyclerView.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(view.getContext(),
                RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addOnScrollListener(new RecyclerViewLazyLoadScrollListener(getContext()));

        View shadowView = view.findViewById(R.id.foodSearchShadowTop);
        // The top shadow view is given to a scroll listener together with the same layout manager
        // the list uses.
        ShadowTopScrollListener shadowTopScrollListener = new ShadowTopScrollListener(
                linearLayoutManager, shadowView);
        recyclerView.addOnScrollListener(shadowTopScrollListener);

        return view;
    }

    @Override
    public void onPause() {
        // Cleared before pausing so that row clicks while the fragment is paused do not reach the
        // activity.
        mAddFoodListener = null;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hosts that do not implement the interface leave the listener null, and every delegate
        // method then does nothing or returns false.
        if (getActivity() instanceof AddFoodInterface) {
            mAddFoodListener = (AddFoodInterface)getActivity();
        }
    }

    public void redrawList() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Requires onCreateView to have run, since mAdapter is null before that. How new results
     * combine with the current ones is left to the adapter through shouldReplace, and the whole
     * list is then redrawn.
     */
    public void updateResults(LinkedHashMap<String, FoodObjectSearchResult> results,
                              boolean shouldReplace) {
        mAdapter.setResults(results, shouldReplace);
        mAdapter.notifyDataSetChanged();
    }
}
