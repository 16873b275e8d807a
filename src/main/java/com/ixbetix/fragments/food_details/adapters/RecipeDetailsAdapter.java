package com.ixbetix.fragments.food_details.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.fragments.food_details.holders.FoodDetailsDirectionHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsIngredientHolder;
import com.ixbetix.fragments.food_details.holders.FoodDetailsSectionHeaderHolder;
import com.ixbetix.models.ETMDirectionObject;
import com.ixbetix.models.ETMFoodIngredient;
import com.ixbetix.models.ETMFoodObject;

/**
 * Lists a recipe's ingredients, then one directions header, then its directions, read straight
 * from the food's lists, with a null list counted as empty. With 3 ingredients and 2 directions,
 * positions 0 to 2 are ingredients, 3 is the header and 4 to 5 are directions, 6 rows in all.
 */
public class RecipeDetailsAdapter extends AbstractDetailsAdapter {

	public RecipeDetailsAdapter(ETMFoodObject foodObject) {
		super(foodObject);
	}

    private int getNumberOfDirections() {
    	return mFoodObject.food.directions == null ? 0 : mFoodObject.food.directions.size();
    }
    
    private int getNumberOfIngredients() {
    	return mFoodObject.food.ingredients == null ? 0 : mFoodObject.food.ingredients.size();
    }
    
    /**
     * Directions start after the ingredients and the header row, e.g. position 4 with 3
     * ingredients.
     */
    private int getFirstDirectionPosition() {
    	return 0+getNumberOfIngredients()+1;
    }
    
	@Override
	public int getItemCount() {
		// The 1 is the directions header, present even when there are no directions.
		return getTopHeaderCount() + 1 + getNumberOfIngredients() + getNumberOfDirections();
	}

	@Override
	public int getItemViewType(int position) {
		// Shifts by the base count, 0 here; positions outside the ingredient, header and direction
		// ranges throw.
		position -= getTopHeaderCount();
		if (position >= 0 && position < 0+getNumberOfIngredients()) { //Ingredients
			return R.id.foodDetailsIngredientType;
		} else if (position == 0+getNumberOfIngredients()) {
			return R.id.foodDetailsSectionHeaderType;
		} else if (position >= getFirstDirectionPosition() && position < getFirstDirectionPosition()+getNumberOfDirections()) {
			return R.id.foodDetailsDirectionType;
		} else {
			throw new IllegalArgumentException("No item view type for position");
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof FoodDetailsSectionHeaderHolder) {
			// The header subtitle is a formatted string built from the food's original amount with
			// units.
			String originalAmount = holder.itemView.getContext().getString(R.string.directionsBasedOnOriginalRecipe, mFoodObject.getOriginalAmountWithUnitsString());
			((FoodDetailsSectionHeaderHolder)holder).renderModel(R.string.directionsCaps, originalAmount);
		} else if (holder instanceof FoodDetailsIngredientHolder) {
			// Uses the raw position as the ingredient index, which lines up because ingredients
			// begin at position 0.
			ETMFoodIngredient ingredient = mFoodObject.food.ingredients.get(position);
			((FoodDetailsIngredientHolder)holder).renderModel(ingredient);
		} else if (holder instanceof FoodDetailsDirectionHolder) {
			// Skips the ingredient rows and header: with 3 ingredients, position 4 is direction 0.
			ETMDirectionObject direction = mFoodObject.food.directions.get(position-getFirstDirectionPosition());
			((FoodDetailsDirectionHolder)holder).renderModel(direction);
		} else {
			throw new IllegalArgumentException("Invalid view type in onBindViewHolder");
		}
	}
	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        switch (viewType) {
            case R.id.foodDetailsDirectionType:
                return new FoodDetailsDirectionHolder(layoutInflater.inflate(R.layout.row_food_details_direction, parent, false));
            case R.id.foodDetailsIngredientType:
                return new FoodDetailsIngredientHolder(layoutInflater.inflate(R.layout.row_food_details_ingredient, parent, false));
            default: 
            	return super.onCreateViewHolder(parent, viewType);
        }
	}
	
	public void updateIngredients() {
		// Rebinds every row and re-reads the counts, so changes to the food's ingredient or
		// direction lists appear after this call.
		this.notifyDataSetChanged();
	}
	
}
