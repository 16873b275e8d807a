/*
 * Fades a top shadow view in or out as a RecyclerView scrolls. It is hidden while the first item
 * is visible and shown once the first item has scrolled off. The layout manager is protected so
 * subclasses can query visible positions.
 */
package com.ixbetix.recyclerView_parts_advanced.scrollListeners;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.helper_classes.FadeAnimationHelper;

public class ShadowTopScrollListener extends RecyclerView.OnScrollListener {

    protected final LinearLayoutManager mLayoutManager;
    private final View mShadowOnTop;

    public ShadowTopScrollListener(LinearLayoutManager layoutManager, View shadowOnTop) {
        mLayoutManager = layoutManager;
        mShadowOnTop = shadowOnTop;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        int firstVisibleItemPos = mLayoutManager.findFirstVisibleItemPosition();

        // findFirstVisibleItemPosition returns -1 when there are no items, and that case matches
        // neither branch, so the shadow is left unchanged.
        if (firstVisibleItemPos == 0) {
            if (mShadowOnTop.getVisibility() == View.VISIBLE) {
                FadeAnimationHelper.fadeView(mShadowOnTop, false);
            }
        } else if (firstVisibleItemPos > 0) {
            // Only INVISIBLE triggers the fade-in, so a shadow set to GONE stays hidden.
            if (mShadowOnTop.getVisibility() == View.INVISIBLE) {
                FadeAnimationHelper.fadeView(mShadowOnTop, true);
            }
        }
    }
}
