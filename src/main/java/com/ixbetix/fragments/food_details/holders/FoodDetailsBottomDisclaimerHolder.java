/*
 * Wraps a fixed row view for a RecyclerView; it binds no data, so nothing changes per item.
 */
package com.ixbetix.fragments.food_details.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FoodDetailsBottomDisclaimerHolder extends RecyclerView.ViewHolder {

  public FoodDetailsBottomDisclaimerHolder(final View itemView) {
    super(itemView);
  }
}
