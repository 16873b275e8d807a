/*
 * Pauses Picasso requests while a RecyclerView scrolls and resumes them when it stops. Only
 * requests tagged with the same context object passed to the constructor are affected.
 */
package com.ixbetix.helper_classes;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

public class RecyclerViewLazyLoadScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Used both to get the Picasso instance and as the tag to pause and resume.
     */
    private final Context context;

    public RecyclerViewLazyLoadScrollListener(Context context) {
        this.context = context;
    }

    // Pauses image loading while scrolling and resumes it once idle
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        final Picasso picasso = Picasso.with(context);
        // Any other state, dragging or settling, pauses.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            picasso.resumeTag(context);
        } else {
            picasso.pauseTag(context);
        }
    }
}
