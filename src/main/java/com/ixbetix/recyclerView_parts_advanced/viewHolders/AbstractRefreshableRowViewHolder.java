/*
 * Adds a spinning refresh icon to swipeable rows. The layout must contain plannerRefreshIcon.
 * animateRefreshing starts an endless linear 0 to 360 degree spin, and endAnimation stops it.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.ixbetix.R;

public abstract class AbstractRefreshableRowViewHolder<T> extends AbstractETMSwipeableViewHolder<T> {
    private ImageView mRefreshIcon;
    private ValueAnimator mValueAnimator;

    @Override
    public abstract float getLeftSwipeAmount();
    @Override
    public abstract float getRightSwipeAmount();

    public void animateRefreshing() {
        mValueAnimator = ValueAnimator.ofFloat(0f, 360f);
        mValueAnimator.setDuration(mRefreshIcon.getContext().getResources().getInteger(R.integer.animationDuration1500));

        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setInterpolator(new LinearInterpolator());

        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // The rotation is around the X axis, so the icon flips vertically rather than
                // turning in the plane.
                mRefreshIcon.setRotationX(value);
            }
        });

        mValueAnimator.start();
    }

    public void endAnimation() {
        // Setting the repeat count to zero lets the current turn finish instead of cutting it off.
        // The method needs animateRefreshing to have run first, because the animator field is set
        // only there.
        mValueAnimator.setRepeatCount(0);
    }

    public AbstractRefreshableRowViewHolder(View itemView, RefreshableRowClickHelper helper) {
        super(itemView, helper);
        mRefreshIcon = itemView.findViewById(R.id.plannerRefreshIcon);
    }
}
