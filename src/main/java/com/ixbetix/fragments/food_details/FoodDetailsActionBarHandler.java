/*
 * Builds a custom action bar for the given activity, showing one food's name as the title and its
 * description underneath when the description is non-empty. Tapping the title shows a toast with
 * the name and description. A new custom view is inflated on every call, so calling it again for a
 * different food replaces the old title completely.
 */
package com.ixbetix.fragments.food_details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ixbetix.R;
import com.ixbetix.models.ETMFoodObject;

public class FoodDetailsActionBarHandler {

    public static void configureActionBar(final AppCompatActivity activity,
                                          final ETMFoodObject foodObject) {
        // When the activity has no support action bar, the method does nothing, including
        // attaching the click listener.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // A fresh view is inflated each time, so the description view always starts from the
            // layout's default visibility rather than from the previous food's state.
            View actionBarView = activity.getLayoutInflater().inflate(R.layout.view_food_details_title, null);
            actionBar.setCustomView(actionBarView);

            // Set the action bar title to the food name
            TextView titleView = actionBarView.findViewById(R.id.title);
            titleView.setText(foodObject.getFoodName());

            // Add description to action bar subtitle
            TextView descriptionView = actionBarView.findViewById(R.id.description);
            // The description must be non-null. When it is empty, the description view is left at
            // its layout default.
            if (!foodObject.food.foodDescription.isEmpty()) {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(foodObject.food.foodDescription);
            }

            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toastFoodName(activity, foodObject);
                }
            });
        }
    }

    /**
     * The name and description are separated by a blank line, and the description is left out when
     * it is empty.
     */
    private static void toastFoodName(Context activity, ETMFoodObject food) {
        // Show the food name and, if present, its description in a toast
        String toastText;
        if (food.food.foodDescription.isEmpty()) {
            toastText = food.getFoodName();
        } else {
            toastText = food.getFoodName() + "\n\n" + food.food.foodDescription;
        }
        Toast.makeText(activity, toastText, Toast.LENGTH_SHORT).show();
    }
}
