/*
 * Binds a single line of text into a RecyclerView row and lets the caller show or hide the row's
 * divider separately from the text.
 */
package com.ixbetix.fragments.food_details.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;

public class FoodDetailsGroceryUsageHolder extends RecyclerView.ViewHolder {

  private final View mRowDivider;
  private final TextView mText;

  public FoodDetailsGroceryUsageHolder(final View itemView) {
    super(itemView);

    mText = itemView.findViewById(R.id.text);
    mRowDivider = itemView.findViewById(R.id.rowDivider);
  }

  public void renderModel(final String usageText) {
    mText.setText(usageText);
  }

  /**
   * GONE removes the divider from layout so it takes no space; renderModel never touches it, so
   * the caller must call this on every bind of a recycled row.
   */
  public void toggleRowDivider(final boolean shouldDisplayDivider) {
    if (shouldDisplayDivider) {
      mRowDivider.setVisibility(View.VISIBLE);
    } else {
      mRowDivider.setVisibility(View.GONE);
    }
  }
}
