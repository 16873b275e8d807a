/*
 * Shows a FoodPagerFragment built from the intent's extras, with createIntent placing the given
 * handler under the "foodDetailsEventHandler" key.
 */
package com.ixbetix.activities.food_details;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.ixbetix.activities.SingleFragmentHomeBackButtonActivity;
import com.ixbetix.event_handlers.food_details.FoodDetailsInterface;
import com.ixbetix.fragments.food_details.FoodPagerFragment;

public class MealFoodsDetailsActivity extends SingleFragmentHomeBackButtonActivity {

    /**
     * The handler travels as an intent extra, so the fragment can read it from the extras it
     * receives.
     */
    public static Intent createIntent(Context context, FoodDetailsInterface foodDetailsHandler) {
        Intent intent = new Intent(context, MealFoodsDetailsActivity.class);
        intent.putExtra("foodDetailsEventHandler", foodDetailsHandler);
        return intent;
    }

    @Override
    protected Fragment getContentFragment() {
        return FoodPagerFragment.newInstance(getIntent().getExtras());
    }
}
