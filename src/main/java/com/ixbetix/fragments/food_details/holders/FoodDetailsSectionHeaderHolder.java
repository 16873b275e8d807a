/*
 * Binds a section header row: a title from a string resource id and, through the second overload,
 * a subtitle string as well.
 */
package com.ixbetix.fragments.food_details.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;

public class FoodDetailsSectionHeaderHolder extends RecyclerView.ViewHolder {

  private final TextView mSectionTitle;
  private final TextView mSubtitle;

  public FoodDetailsSectionHeaderHolder(final View itemView) {
    super(itemView);

    mSectionTitle = itemView.findViewById(R.id.foodDetailsSectionTitle);
    mSubtitle = itemView.findViewById(R.id.foodDetailsSectionSubtitle);
  }

  /**
   * Only the title is set; the subtitle keeps whatever text the layout or an earlier bind of this
   * recycled holder left in it.
   */
  public void renderModel(final Integer stringId) {
    mSectionTitle.setText(stringId);
  }

  public void renderModel(final int stringId, final String subtitle) {
    mSectionTitle.setText(stringId);
    mSubtitle.setText(subtitle);
  }
}
