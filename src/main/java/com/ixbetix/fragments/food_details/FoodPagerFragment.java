/*
 * Shows the foods of one meal in a swipeable pager, one child details page per food, with a row of
 * dots and a "page X of N" caption. A serialized handler read from the arguments supplies the meal
 * and the current food index. Each page gets its own cloned copy of that handler, pointed at its
 * own position. Swiping writes the new index back into the shared handler and updates the dots,
 * caption and action bar. Child pages call back through onFoodRefresh to rebuild all pages after
 * their food changes.
 */
package com.ixbetix.fragments.food_details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixbetix.R;
import com.ixbetix.event_handlers.food_details.FoodDetailsInterface;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.fragments.BlankFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FoodPagerFragment extends BaseFragment implements AbstractFoodDetailsFragment.RefreshFoodFromDetails {
    /**
     * Read from the arguments in onCreateView. It holds the parent meal, and its food index tracks
     * the page currently selected.
     */
    private FoodDetailsInterface mFoodDetailsHandler;
    /**
     * Stays null if onCreateView exits early because the meal is missing or the index is invalid.
     */
    private FoodDetailsAdapter mAdapter;

    /**
     * Returns an initialized instance of this fragment, given the arguments
     * bundle provided.
     */
    public static FoodPagerFragment newInstance(Bundle arguments) {
        FoodPagerFragment fragment = new FoodPagerFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    private class FoodDetailsAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds -1 until getCount first runs, then keeps the meal's food count. Nothing resets it,
         * so notifyDataSetChanged does not recount the foods.
         */
        private int mStoredCount = -1;

        public FoodDetailsAdapter() {
            super(getChildFragmentManager());
        }

        @Override
        public int getCount() {
            if (mStoredCount < 0) {
                ETMMealObject mealObject = mFoodDetailsHandler.getParentMealObject();
                // Throws instead of caching, so the count is never taken from a missing meal.
                if (mealObject == null) {
                    throw new NullPointerException("Meal details null");
                }
                mStoredCount = mealObject.getNumFoods();
            }

            return mStoredCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // Always return POSITION_NONE (-2). This causes the view to update on a call to notifyDataSetChanged.
            return -2;
        }

        /**
         * When the meal is gone, this records the error, shows a message, finishes the activity,
         * and returns a placeholder so the pager still gets a fragment.
         */
        @Override
        public Fragment getItem(int position) {
            if (mFoodDetailsHandler.getParentMealObject() == null) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Meal object null - creating blank fragment"));
                Toast.makeText(getContext(), R.string.foodDetailsError, Toast.LENGTH_LONG).show();
                getActivity().finish();
                return new BlankFragment();
            }

            ETMFoodObject foodObject = mFoodDetailsHandler
                    .getParentMealObject()
                    .getFoodAtIndex(position);
            Fragment fragment;
            // Recipes get the recipe details page and every other food gets the basic page. Each
            // page receives its arguments here rather than through its newInstance method.
            if (foodObject.food.isRecipe()) {
                fragment = new RecipeDetailsFragment();
            } else {
                fragment = new BasicFoodDetailsFragment();
            }

            // Make a new food details handler set to display the item at this position
            FoodDetailsInterface foodDetailsHandler = mFoodDetailsHandler.clone();
            // Because the handler is cloned, each page keeps its own index. Later swipes change
            // only the pager's handler.
            foodDetailsHandler.setFoodIndex(position);

            Bundle arguments = new Bundle();
            // This is the same key that onCreateView reads the pager's own handler from.
            arguments.putSerializable("foodDetailsEventHandler", foodDetailsHandler);
            fragment.setArguments(arguments);

            return fragment;
        }
    }

    /**
     * For example, with position 0 in a meal of 3 foods, the string resource receives 1, 3 and the
     * meal type title.
     */
    private String pageNumberFormat(ETMMealObject mealObject, int currentItem) {
        return getString(R.string.pageNumberText,
                currentItem + 1, // Pages start at 0, but at 1 in text
                mealObject.getNumFoods(),
                mealObject.mealType.title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Get the food details handler
        Bundle foodDetailsInfo = this.getArguments();
        // The arguments must contain a handler under this key, normally supplied through
        // newInstance.
        mFoodDetailsHandler = (FoodDetailsInterface)
                foodDetailsInfo.getSerializable("foodDetailsEventHandler");

        ETMMealObject mealObject = mFoodDetailsHandler.getParentMealObject();
        final int currentItem = mFoodDetailsHandler.getFoodIndex();

        View v = inflater.inflate(R.layout.fragment_food_details_pager, container, false);

        // The index must be below the food count. With 3 foods, index 3 fails this check, so the
        // activity is finished and an empty layout is returned.
        if (mealObject == null || mealObject.getNumFoods() <= currentItem) {
            Toast.makeText(getContext(), R.string.foodDetailsError, Toast.LENGTH_LONG).show();
            String json = GsonHelper.getGson().toJson(mFoodDetailsHandler);
            FirebaseCrashlytics.getInstance().log("FoodPagerFragment given null or empty meal: Handler: " + json);
            FirebaseCrashlytics.getInstance().recordException(new Exception("Null meal object reference passed in mFoodDetailsHandler"));
            getActivity().finish();
            return v;
        }
        ViewPager mViewPager = v.findViewById(R.id.foodPager);

        // Create and store the PagerAdapter
        mAdapter = new FoodDetailsAdapter();
        // Calling getCount here also fills the cached count before the pager first queries it.
        FirebaseCrashlytics.getInstance().log("Foods in adapter: " + mAdapter.getCount());
        mViewPager.setAdapter(mAdapter);
        // The adapter must be set before the current item, so that the pager has pages to move to.
        mViewPager.setCurrentItem(currentItem);

        // Add dots to the dots layout
        final LinearLayout dotsLayout = v.findViewById(R.id.foodPagerDots);
        // One dot is added per food. Their order matches page positions, and the dot at
        // currentItem starts highlighted.
        for (int i = 0; i < mealObject.getNumFoods(); i++) {
            ImageView dotView = new ImageView(getActivity());
            setDotImage(dotView, i == currentItem);
            dotsLayout.addView(dotView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        // Configure the page count and meal title text
        final TextView pageTextView = v.findViewById(R.id.foodPagerText);
        pageTextView.setText(pageNumberFormat(mealObject, currentItem));

        // Set the action bar title to the food name
        FoodDetailsActionBarHandler.configureActionBar(
                (AppCompatActivity) getActivity(), mealObject.getFoodAtIndex(currentItem));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Runs after each swipe. It updates the shared handler index first, because the action
            // bar call below reads the food through that index.
            public void onPageSelected(int position) {
                // Store the selected food index
                mFoodDetailsHandler.setFoodIndex(position);

                // Change the selected dot
                for (int i = 0; i < mFoodDetailsHandler.getParentMealObject().getNumFoods(); i++) {
                    // This assumes the dot count still equals the meal's food count, one child
                    // view per position.
                    ImageView dot = (ImageView) dotsLayout.getChildAt(i);
                    setDotImage(dot, i == position);
                }

                pageTextView.setText(pageNumberFormat(mFoodDetailsHandler.getParentMealObject(), position));

                FoodDetailsActionBarHandler.configureActionBar((AppCompatActivity) getActivity(), mFoodDetailsHandler.getFoodObject());
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageScrollStateChanged(int state) {
            }
        });

        return v;
    }

    /**
     * The selected dot is orange and fully opaque. The others are grey at half alpha.
     */
    private static void setDotImage(ImageView dot, boolean selected) {
        // Pick the correct drawable
        int drawableId = selected ? R.drawable.orange_dot_12 : R.drawable.grey_dot_12;
        // Set the drawable to the ImageView
        dot.setImageDrawable(ContextCompat.getDrawable(dot.getContext(), drawableId));
        // Use alpha to fade inactive dots
        dot.setAlpha(selected ? 1f : 0.5f);
    }

    /**
     * Called by child details pages. Since getItemPosition always returns POSITION_NONE,
     * notifyDataSetChanged rebuilds every page from the current meal data. The action bar uses the
     * index that is passed in rather than the handler's stored index.
     */
    @Override
    public void onFoodRefresh(int currentFoodIndex) {
        mAdapter.notifyDataSetChanged();

        FoodDetailsActionBarHandler.configureActionBar((AppCompatActivity) getActivity(),
                mFoodDetailsHandler.getParentMealObject().getFoodAtIndex(currentFoodIndex));
    }
}
