/*
 * Renders the header row of one alternative meal: its total calories, a swap button that hands the
 * meal to an AlternativeMealSwapInterface, and, when pantry sorting is on, how many ingredients
 * are on hand out of those needed. The sort-by-pantry flag is fixed at construction, so the
 * ingredient count view is shown or hidden once there, and renderModel only fills it in when the
 * flag is set.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.alternative_meals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;

public class AlternativeMealHeaderHolder extends RecyclerView.ViewHolder {

    private final Button mSwapButton;
    private final TextView mCalories;
    private final TextView mIngredientsCount;
    /**
     * This is set per holder in the constructor and never changes, so one adapter cannot mix
     * pantry and non-pantry headers within a single holder.
     */
    private final boolean mSortByPantry;
    private final AlternativeMealSwapInterface mSwapInterface;

    public AlternativeMealHeaderHolder(View itemView, boolean sortByPantry, AlternativeMealSwapInterface swapInterface) {
        super(itemView);
        mSortByPantry = sortByPantry;
        mSwapButton = (Button) itemView.findViewById(R.id.alternativeMealSwapButton);
        mSwapButton.setBackgroundColor(ContextCompat
                .getColor(itemView.getContext(), R.color.swapButtonColor));
        mCalories = (TextView) itemView.findViewById(R.id.alternativeMealCalories);
        mIngredientsCount = (TextView) itemView.findViewById(R.id.alternativeMealIngredients);
        if (mSortByPantry) {
            mIngredientsCount.setVisibility(View.VISIBLE);
        } else {
            mIngredientsCount.setVisibility(View.GONE);
        }
        mSwapInterface = swapInterface;
    }


    public void renderModel(final ETMMealObject mealObject) {
        // The listener captures this render's meal, so a recycled header swaps in the meal it
        // currently shows.
        mSwapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwapInterface.replaceWithAlternativeMeal(mealObject);
            }
        });

        String calorieString = AppHelpers.formatStringFromNumber(mealObject.calculateCalories());
        mCalories.setText(mCalories.getContext().getString(R.string.numberCalories, calorieString));

        if (mSortByPantry) {
            // Sums each food's ingredient count and that count minus its missing ingredients. For
            // example, a food with 4 ingredients (1 missing) and one with 3 (none missing) give "6
            // of 7".
            int ingredientCount = 0;
            int numFoodIngredients = 0;
            for (int i = 0; i < mealObject.getNumFoods(); i++) {
                ETMFoodObject foodObject = mealObject.getFoodAtIndex(i);
                int numIngredients = foodObject.food.numberOfIngredients;
                numFoodIngredients += numIngredients;
                ingredientCount += numIngredients - foodObject.missingIngredients;
            }
            mIngredientsCount.setText(itemView.getContext().getString(R.string.ingredientsCount, ingredientCount, numFoodIngredients));

            // The primary text colour is used only when nothing is missing, and any shortfall
            // switches to the dark primary colour. Both branches set a colour so that recycled
            // rows do not keep an old one.
            if (ingredientCount == numFoodIngredients) {
                mIngredientsCount.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColorPrimary));
            } else {
                mIngredientsCount.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.primaryDark));
            }
        }
    }

    /**
     * Implemented by the list's owner, which receives the meal whose swap button was tapped.
     */
    public interface AlternativeMealSwapInterface {
        void replaceWithAlternativeMeal(ETMMealObject alternativeMeal);
    }
}
