/*
 * Binds one ingredient into a RecyclerView row: a thumbnail loaded by Picasso, the food's name and
 * description, its amount and units, and optional preparation notes. Tapping the row builds a
 * food-details intent for that ingredient through AbstractFoodDetailsFragment.createIntent,
 * wrapped in a BaseFoodDetailsHandler, and starts it from the row's own context.
 */
package com.ixbetix.fragments.food_details.holders;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.event_handlers.food_details.BaseFoodDetailsHandler;
import com.ixbetix.fragments.food_details.AbstractFoodDetailsFragment;
import com.ixbetix.models.ETMFoodIngredient;
import com.squareup.picasso.Picasso;

public class FoodDetailsIngredientHolder extends RecyclerView.ViewHolder {

  /**
   * Taken from the item view once in the constructor and used both for Picasso image loading and
   * to start the details screen.
   */
  private final Context mContext;
  private final View mIngredientView;
  private final ImageView mImageView;
  private final TextView mName;
  private final TextView mSubheader;
  private final TextView mAmount;
  private final View mPreparationNotesContainer;
  private final TextView mPreparationNotesText;

  public FoodDetailsIngredientHolder(final View itemView) {
    super(itemView);

    mContext = itemView.getContext();
    mIngredientView = itemView.findViewById(R.id.ingredientView);
    mImageView = itemView.findViewById(R.id.ingredientImage);
    mName = itemView.findViewById(R.id.foodDetailsIngredientName);
    mSubheader = itemView.findViewById(R.id.foodDetailsIngredientSubheader);
    mAmount = itemView.findViewById(R.id.foodDetailIngredientAmountText);
    mPreparationNotesContainer = itemView.findViewById(R.id.ingredientPreparationNotesContainer);
    mPreparationNotesText = itemView.findViewById(R.id.ingredientPreparationNotesText);
  }

  /**
   * Every view this holder owns is reset on each call, including the click listener and the notes
   * container visibility, so a recycled row shows nothing left over from the ingredient it showed
   * before.
   */
  public void renderModel(final ETMFoodIngredient foodIngredient) {
    Picasso.with(mContext)
     .load(foodIngredient.food.getThumbnail())
     .into(mImageView);

    mName.setText(foodIngredient.getFoodName());
    mSubheader.setText(foodIngredient.food.foodDescription);
    mAmount.setText(foodIngredient.formatAmountAndUnitsNewline());

    mIngredientView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The listener captures this call's foodIngredient, which is why it is reassigned on every
        // bind rather than once in the constructor.
        Intent intent = AbstractFoodDetailsFragment.createIntent(mContext,
            new BaseFoodDetailsHandler(foodIngredient, false));
        mContext.startActivity(intent);
      }
    });

    // Only null hides the notes container, using GONE; an empty preparation string still shows the
    // container with blank text.
    if (foodIngredient.preparation != null) {
      mPreparationNotesContainer.setVisibility(View.VISIBLE);
      mPreparationNotesText.setText(foodIngredient.preparation);
    } else {
      mPreparationNotesContainer.setVisibility(View.GONE);
    }
  }
}
