package com.ixbetix.helper_classes;

import android.content.Context;
import android.widget.AbsListView;

import com.squareup.picasso.Picasso;

/**
 * The ListView version of RecyclerViewLazyLoadScrollListener. Rows tag their image requests with
 * the list's context.
 */
public class ListViewLazyLoadScrollListener implements AbsListView.OnScrollListener {

    // Pauses image loading while scrolling and resumes it once idle
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Context context = view.getContext();
        final Picasso picasso = Picasso.with(context);
        if (scrollState == SCROLL_STATE_IDLE) {
            picasso.resumeTag(context);
        } else {
            picasso.pauseTag(context);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
