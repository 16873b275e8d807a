/*
 * Binds one direction step into a RecyclerView row, showing a step number beside the step text, or
 * a placeholder message when no direction is given.
 */
package com.ixbetix.fragments.food_details.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.models.ETMDirectionObject;

public class FoodDetailsDirectionHolder extends RecyclerView.ViewHolder {

  private final TextView mNumber;
  private final TextView mCurrentDirection;

  public FoodDetailsDirectionHolder(final View itemView) {
    super(itemView);

    mNumber = itemView.findViewById(R.id.foodDetailDirectionPosition);
    mCurrentDirection = itemView.findViewById(R.id.foodDetailDirectionString);
  }

  public void renderModel(final ETMDirectionObject direction) {
    // A null direction hides the number with INVISIBLE, which keeps its layout space, and shows
    // the placeholder string instead.
    if (direction == null) {
      mNumber.setVisibility(View.INVISIBLE);
      mCurrentDirection.setText(R.string.recipeDetailsNoDirections);
    } else {
      // One is added to order, so an order of 0 displays as step 1.
      mNumber.setText(String.valueOf(direction.order + 1));
      mCurrentDirection.setText(direction.text);
    }
  }
}
