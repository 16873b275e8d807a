/*
 * Binds one food of an alternative meal into a list row: it loads the food thumbnail with Picasso,
 * fills in the name and an amount-and-calories line, and shows or hides a leftovers label and a
 * section divider. renderModel takes an AlternativeMealDetailsHandler, which supplies the food
 * object, the food's index and its parent meal. The divider appears only under the last food of
 * that meal. Tapping the row background opens food details through an intent built from a new
 * BaseFoodDetailsHandler for the same food.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.alternative_meals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.event_handlers.food_details.AlternativeMealDetailsHandler;
import com.ixbetix.event_handlers.food_details.BaseFoodDetailsHandler;
import com.ixbetix.fragments.food_details.AbstractFoodDetailsFragment;
import com.ixbetix.models.ETMFoodObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class AlternativeFoodHolder extends RecyclerView.ViewHolder {
    private ImageView mFoodImage;
    private TextView mFoodName;
    private TextView mFoodDetail;
    private TextView mHasLeftoversText;
    private View mBackground;
    private View mSectionDivider;

    public AlternativeFoodHolder(View itemView) {
        super(itemView);
        mFoodImage = (ImageView) itemView.findViewById(R.id.alternativeFoodImage);
        mFoodName = (TextView) itemView.findViewById(R.id.alternativeFoodName);
        mFoodDetail = (TextView) itemView.findViewById(R.id.alternativeFoodDetails);
        mHasLeftoversText = (TextView) itemView.findViewById(R.id.alternativeFoodHasLeftovers);
        mBackground = itemView.findViewById(R.id.alternativeFoodBackground);
        mSectionDivider = itemView.findViewById(R.id.alternativeFoodSectionDivider);
    }

    private void updateLeftovers(ETMFoodObject foodObject) {
        // Both branches set visibility so that a recycled row does not keep the leftovers label of
        // the food it showed before.
        if (foodObject.hasLeftovers) {
            mHasLeftoversText.setVisibility(View.VISIBLE);
        } else {
            mHasLeftoversText.setVisibility(View.GONE);
        }
    }

    private void updateSectionDivider(AlternativeMealDetailsHandler handler) {
        // The divider shows only when the food index equals the meal's food count minus one. For
        // example, with 3 foods, index 2 shows it and indices 0 and 1 hide it, so each meal block
        // ends with one divider.
        if (handler.getFoodIndex().intValue() == handler.getParentMealObject().getNumFoods() - 1) {
            mSectionDivider.setVisibility(View.VISIBLE);
        } else {
            mSectionDivider.setVisibility(View.GONE);
        }
    }


    public void renderModel(final AlternativeMealDetailsHandler handler) {
        final Context context = mFoodImage.getContext();
        RequestCreator requestCreator = Picasso.with(context).load(handler.getFoodObject().food.getThumbnail());
        // Tagging the request with the context groups this load with the other Picasso requests
        // made under that same context.
        requestCreator.tag(context);
        requestCreator.into(mFoodImage);

        mFoodName.setText(handler.getFoodObject().getFoodName());
        // The string resource takes two arguments, the formatted amount with units and then the
        // formatted calorie number, in that order.
        String calorieString = context.getString(R.string.foodRowDetailText,
                handler.getFoodObject().formatAmountAndUnits(),
                AppHelpers.formatStringFromNumber(handler.getFoodObject().calculateCalories()));
        mFoodDetail.setText(calorieString);

        // The listener is set again on each bind, so a recycled holder opens the food of the
        // handler it last rendered and not an earlier one.
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = AbstractFoodDetailsFragment.createIntent(context, new BaseFoodDetailsHandler(handler.getFoodObject(), false));
                itemView.getContext().startActivity(intent);
            }
        });
        // Both helpers run on every bind and set the view state in either case, which resets state
        // left over from the row's previous food.
        updateLeftovers(handler.getFoodObject());
        updateSectionDivider(handler);
    }
}
