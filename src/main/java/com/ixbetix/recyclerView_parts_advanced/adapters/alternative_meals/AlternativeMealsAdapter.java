/*
 * Lays out a list for a meal and its alternatives: a bold current-meal title, the current meal's
 * header and food rows, then a bold alternatives title and each alternative meal's header followed
 * by its foods. getItemViewType picks the row kind from the position alone.
 * getMealDetailsForPosition walks the same layout to turn a position into a meal and a food index,
 * which the food and meal-header holders render. getItemCount must add up exactly these rows, so
 * the three have to change together. Only alternative meal header holders receive the sort flag
 * and the swap callback.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.alternative_meals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.event_handlers.food_details.AlternativeMealDetailsHandler;
import com.ixbetix.models.ETMAlternativeMealsObject;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.BoldTextHeaderHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.alternative_meals.AlternativeFoodHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.alternative_meals.AlternativeMealHeaderHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.alternative_meals.CurrentMealHolder;

public class AlternativeMealsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only read here; every count and lookup queries this object again on each call, with nothing
     * cached.
     */
    private ETMAlternativeMealsObject mAlternativeMealsObject;
    private boolean mSortByPantry;
    private AlternativeMealHeaderHolder.AlternativeMealSwapInterface mSwapInterface;

    public AlternativeMealsAdapter(ETMAlternativeMealsObject etmAlternativeMealsObject, boolean sortByPantry, AlternativeMealHeaderHolder.AlternativeMealSwapInterface alternativeMealSwapInterface) {
        mAlternativeMealsObject = etmAlternativeMealsObject;
        mSortByPantry = sortByPantry;
        mSwapInterface = alternativeMealSwapInterface;
    }

    /**
     * The order of tests matters. With N current-meal foods, position N+2 is tested before isFood
     * because getMealDetailsForPosition maps it into the current meal range with index N. Position
     * 1 is likewise caught before isFood. With N=2, positions 0 and 4 are bold titles, 1 is the
     * current meal header, and 2 and 3 are foods.
     */
    @Override
    public int getItemViewType(int position) {
        // return header type if this is the first item in either section
        if (position == 0 || isAlternativeHeaderPosition(position)) {
            return R.id.boldTextHeaderType;

        } else if (position == 1) {
            return R.id.alternativeMealsCurrentMealHeaderType;

        } else if (isFood(position)) {
            return R.id.alternativeMealsFoodType;

        } else {
            return R.id.alternativeMealsAlternativeMealHeaderType;
        }
    }

    /**
     * Header rows are built by getMealDetailsForPosition with index -1, so only food rows carry a
     * non-negative index here.
     */
    private boolean isFood(int position) {
        return getMealDetailsForPosition(position).getFoodIndex() >= 0;
    }

    private boolean isAlternativeHeaderPosition(int position) {
        // The alternatives title follows the first title, the current meal header and its N foods,
        // which places it at N+2.
        return position == mAlternativeMealsObject.getCurrentMeal().getNumFoods() + 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder;

        // View types are the R.id values returned by getItemViewType; any other value is rejected
        // below.
        switch (viewType) {

            case R.id.alternativeMealsAlternativeMealHeaderType: {
                View view = inflater.inflate(R.layout.header_alternative_meal, parent, false);
                holder = new AlternativeMealHeaderHolder(view, mSortByPantry, mSwapInterface);
                break;
            }

            case R.id.alternativeMealsCurrentMealHeaderType: {
                View view = inflater.inflate(R.layout.header_current_meal, parent, false);
                holder = new CurrentMealHolder(view);
                break;
            }

            case R.id.alternativeMealsFoodType: {
                View view = inflater.inflate(R.layout.row_alternative_food, parent, false);
                holder = new AlternativeFoodHolder(view);
                break;
            }

            case R.id.boldTextHeaderType: {
                View view = inflater.inflate(R.layout.header_bold_text, parent, false);
                holder = new BoldTextHeaderHolder(view);
                break;
            }

            default:
                throw new IllegalArgumentException("Invalid view type in onCreateViewHolder");
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlternativeFoodHolder) {
            ((AlternativeFoodHolder) holder).renderModel(getMealDetailsForPosition(position));

        } else if (holder instanceof AlternativeMealHeaderHolder) {
            ((AlternativeMealHeaderHolder) holder).renderModel(getMealDetailsForPosition(position).getParentMealObject());

        } else if (holder instanceof BoldTextHeaderHolder) {
            // Both bold titles share one holder: position 0 is the current-meal title and the only
            // other bold row is the alternatives title.
            int headerTitle = position == 0 ? R.string.currentMeal : R.string.alternatives;
            ((BoldTextHeaderHolder) holder).renderModel(headerTitle);

        } else if (holder instanceof CurrentMealHolder) {
            ((CurrentMealHolder) holder).renderModel(getMealDetailsForPosition(position).getParentMealObject());

        } else {
            throw new IllegalArgumentException("Invalid holder class in onBindViewHolder");
        }
    }

    /**
     * Maps a position to a meal plus a food index, where -1 marks that meal's header row. Example
     * with current foods 2 and alternatives of 1 and 3 foods, position 8: 8-2=6 exceeds 2, so
     * subtract 3 to get 3. The first alternative decrements to 2, which is not below 1, leaving 1.
     * The second decrements to 0, its first food.
     */
    private AlternativeMealDetailsHandler getMealDetailsForPosition(int position) {

        int relativePosition = position - 1;

        // Position 0 is the current-meal title and has no meal behind it.
        if (relativePosition < 0)
            throw new IllegalArgumentException("Invalid position: " + position);

        // relativePosition will be 0 here if it's the current meal header
        relativePosition--;

        ETMMealObject currentMeal = mAlternativeMealsObject.getCurrentMeal();

        // current meal section
        if (relativePosition <= currentMeal.getNumFoods()) {
            // Indexes run from -1 for the header through N-1 for the foods; the inclusive bound N
            // also admits the alternatives title position.
            return new AlternativeMealDetailsHandler(currentMeal, relativePosition);
        }

        // remove area preceding alternatives
        relativePosition -= currentMeal.getNumFoods() + 1;

        // After subtracting N+1, a value of 0 is the first alternative's header; each pass removes
        // one header plus that meal's foods.
        int objectNum = 0;

        // alternative meal order
        while (objectNum < mAlternativeMealsObject.getNumAlternativeMeals()) {

            if (relativePosition < 0)
                throw new IllegalArgumentException("Invalid position: " + position);

            // -1 for header position
            relativePosition--;
            ETMMealObject alternativeMeal = mAlternativeMealsObject.getAlternativeMealAtIndex(objectNum);

            // After the header decrement, -1 means this alternative's header and 0 to numFoods-1
            // its foods.
            if (relativePosition < alternativeMeal.getNumFoods()) {
                return new AlternativeMealDetailsHandler(alternativeMeal, relativePosition);

            } else {
                relativePosition -= alternativeMeal.getNumFoods();
                objectNum++;
            }
        }

        // Reached for positions past the last alternative's final food.
        throw new IllegalArgumentException("Invalid position: " + position);
    }

    @Override
    public int getItemCount() {
        // add one for the current meal header row and two for the section headers
        int count = mAlternativeMealsObject.getCurrentMeal().getNumFoods() + 1 + 2;

        // Each alternative adds its header plus its foods. With current foods 2 and alternatives
        // of 1 and 3, the total is 5 + 2 + 4 = 11.
        for (int i = 0; i < mAlternativeMealsObject.getNumAlternativeMeals(); i++) {
            // plus one for the alternative meal header
            count += mAlternativeMealsObject.getAlternativeMealAtIndex(i).getNumFoods() + 1;
        }

        return count;
    }
}
