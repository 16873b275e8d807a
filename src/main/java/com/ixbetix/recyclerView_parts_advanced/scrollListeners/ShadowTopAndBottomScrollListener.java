/*
 * Adds a bottom shadow to the top-shadow behaviour of ShadowTopScrollListener. The parent class
 * handles the top shadow first on each scroll event. This class then fades the bottom shadow out
 * when the adapter's last item is visible and fades it back in otherwise.
 */
package com.ixbetix.recyclerView_parts_advanced.scrollListeners;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.helper_classes.FadeAnimationHelper;

public class ShadowTopAndBottomScrollListener extends ShadowTopScrollListener {

    private final View mShadowOnBottom;
    /**
     * The adapter is held so the last index can be compared against the current item count on
     * every scroll.
     */
    private final RecyclerView.Adapter mAdapter;

    public ShadowTopAndBottomScrollListener(LinearLayoutManager layoutManager,
                                            View shadowOnTop, View shadowOnBottom,
                                            RecyclerView.Adapter adapter) {
        super(layoutManager, shadowOnTop);
        mShadowOnBottom = shadowOnBottom;
        mAdapter = adapter;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        int lastVisibleItemPos = mLayoutManager.findLastVisibleItemPosition();

        // When the adapter is empty, both sides are -1, because findLastVisibleItemPosition
        // returns NO_POSITION, so the bottom shadow is hidden.
        if (lastVisibleItemPos == mAdapter.getItemCount() - 1) {
            // The visibility checks stop a fade from restarting on each scroll event. A view that
            // is GONE is never faded in.
            if (mShadowOnBottom.getVisibility() == View.VISIBLE) {
                FadeAnimationHelper.fadeView(mShadowOnBottom, false);
            }
        } else {
            if (mShadowOnBottom.getVisibility() == View.INVISIBLE) {
                FadeAnimationHelper.fadeView(mShadowOnBottom, true);
            }
        }
    }
}
