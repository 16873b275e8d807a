/*
 * Binds one food search result row: the name, an optional description, a Picasso thumbnail, and an
 * add button whose label, colour and icon show whether the food is selected. Selection state is
 * kept outside the holder. FoodSearchResultInterface answers isFoodSelected, and taps on the row
 * container or the button are forwarded to it. After an add tap the button is redrawn at once by
 * asking the interface again, so the row updates without waiting for the adapter to rebind.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.food_search;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.models.ETMFoodObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FoodSearchFoodViewHolder extends RecyclerView.ViewHolder {

    private final View mContainer;
    private final TextView mFoodName;
    private final TextView mFoodDescription;
    private final ImageView mThumbnail;
    private final Button mAddFoodButton;
    /**
     * This may be null; then the row shows content but ignores taps, and the add button keeps
     * whatever look it had.
     */
    private FoodSearchResultInterface mFoodSearchResultInterface;

    public FoodSearchFoodViewHolder(View itemView, FoodSearchResultInterface foodSearchResultInterface) {
        super(itemView);
        mFoodSearchResultInterface = foodSearchResultInterface;
        mContainer = itemView.findViewById(R.id.foodResultContainer);
        mFoodName = (TextView) itemView.findViewById(R.id.foodResultName);
        mFoodDescription = (TextView) itemView.findViewById(R.id.foodResultDescription);
        mThumbnail = (ImageView) itemView.findViewById(R.id.foodResultThumbnail);
        mAddFoodButton = (Button) itemView.findViewById(R.id.addFoodButton);
    }

    private void toggleAddButton(ETMFoodObject foodObject) {
        // Without an interface there is no source for the selected state, so the button is left
        // unchanged.
        if (mFoodSearchResultInterface != null) {
            boolean isFoodSelected = mFoodSearchResultInterface.isFoodSelected(foodObject);
            // Selected shows the "selected" text in the eaten-meal colour with a green check, and
            // otherwise "add" in orange with a plus. The icon goes in the third argument, the
            // right-hand drawable slot.
            if (isFoodSelected) {
                mAddFoodButton.setText(R.string.selected);
                int color = ContextCompat
                        .getColor(itemView.getContext(), R.color.eatenMeal);
                mAddFoodButton.setTextColor(color);

                mAddFoodButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.green_checkmark_24, 0);
            } else {
                mAddFoodButton.setText(R.string.add);
                int color = ContextCompat
                        .getColor(itemView.getContext(), R.color.orangeHeaderColor);
                mAddFoodButton.setTextColor(color);
                mAddFoodButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.orange_plus_24, 0);
            }
        }
    }

    public void renderModel(final ETMFoodObject foodObject) {
        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFoodSearchResultInterface != null) {
                    mFoodSearchResultInterface.clickedFoodDetails(foodObject);
                }
            }
        });
        mFoodName.setText(foodObject.food.foodName);
        // TextUtils.isEmpty treats both null and "" as empty and hides the view. The VISIBLE call
        // is needed because a recycled row may have been hidden by an earlier food.
        if (TextUtils.isEmpty(foodObject.food.foodDescription)) {
            mFoodDescription.setVisibility(View.GONE);
        } else {
            mFoodDescription.setVisibility(View.VISIBLE);
            mFoodDescription.setText(foodObject.food.foodDescription);
        }
        RequestCreator requestCreator = Picasso.with(itemView.getContext()).load(foodObject.food.getThumbnail());
        // Tagging the request with the context groups this load with the other Picasso requests
        // made under that same context.
        requestCreator.tag(itemView.getContext());
        requestCreator.into(mThumbnail);

        mAddFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFoodSearchResultInterface != null) {
                    // Order matters: the add call runs first, so the toggleAddButton that follows
                    // reads the selection state after the interface has handled the tap.
                    mFoodSearchResultInterface.addFoodClickedForFoodObject(foodObject);
                    toggleAddButton(foodObject);
                }
            }
        });

        // Sets the button for this food on every bind, overwriting the look left from the row's
        // previous food.
        toggleAddButton(foodObject);
    }

    /**
     * Implemented by the list's owner, which answers whether a food is selected and handles taps
     * on details and on add.
     */
    public interface FoodSearchResultInterface {
        void clickedFoodDetails(ETMFoodObject foodObjectAtPosition);

        boolean isFoodSelected(ETMFoodObject foodObjectAtPosition);

        void addFoodClickedForFoodObject(ETMFoodObject foodObjectAtPosition);
    }
}
