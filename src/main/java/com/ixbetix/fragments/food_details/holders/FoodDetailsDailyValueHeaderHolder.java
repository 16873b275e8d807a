/*
 * Reuses the section header binding unchanged for a daily value header row and adds nothing of its
 * own.
 */
package com.ixbetix.fragments.food_details.holders;

import android.view.View;

public class FoodDetailsDailyValueHeaderHolder extends FoodDetailsSectionHeaderHolder {

  public FoodDetailsDailyValueHeaderHolder(final View itemView) {
    super(itemView);
  }
}
