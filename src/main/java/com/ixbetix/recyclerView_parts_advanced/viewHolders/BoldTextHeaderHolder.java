/*
 * Shows a header whose root view is itself a TextView, set from a string resource id.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BoldTextHeaderHolder extends RecyclerView.ViewHolder {

    public BoldTextHeaderHolder(View itemView) {
        super(itemView);
    }

    /**
     * The Integer is unboxed as a string resource id, so it must be non-null.
     */
    public void renderModel(Integer headerTitleId) {
        ((TextView)itemView).setText(headerTitleId);
    }
}
