/*
 * Opens the grocery food details screen. createIntent stores a GroceriesFoodDetailsHandler under
 * "foodDetailsEventHandler", and getContentFragment passes all the extras to
 * GroceryFoodDetailsFragment.
 */
package com.ixbetix.activities.food_details;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixbetix.event_handlers.food_details.GroceriesFoodDetailsHandler;
import com.ixbetix.fragments.food_details.GroceryFoodDetailsFragment;

public class GroceryFoodDetailsActivity extends BasicFoodDetailsActivity {

    /**
     * The handler is built from the food id, its position and the editable flag, and it reaches
     * the fragment through the extras.
     */
    public static Intent createIntent(Context context, int position, int foodId, boolean editable) {
        Intent intent = new Intent(context, GroceryFoodDetailsActivity.class);
        GroceriesFoodDetailsHandler foodDetailsHandler = new GroceriesFoodDetailsHandler(foodId, position, editable);
        intent.putExtra("foodDetailsEventHandler", foodDetailsHandler);
        return intent;
    }

    @Override
    protected Fragment getContentFragment() {
        return GroceryFoodDetailsFragment.newInstance(getIntent().getExtras());
    }
}
