/*
 * Base holder for a row whose header toggles a details section open and closed. A click on the
 * header swaps the arrow icon, animates the details height between 0 and a measured full height,
 * and runs optional extra animations from subclasses. The open or closed state lives in the
 * holder. Subclasses supply the view ids and must call renderModel to attach the click handler.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;

public abstract class AbstractAnimatedExpandableViewHolder<T> extends RecyclerView.ViewHolder {
    private ViewGroup mHeaderGroup;
    private ImageView mHeaderArrow;
    private ViewGroup mDetailsGroup;

    private boolean isOpen;
    /**
     * Zero means the details have not been measured yet, and the measured value is then cached for
     * later toggles.
     */
    private int expandedDetailsHeight;

    /**
     * These ids are read from the constructor before subclass fields are initialised, so
     * implementations should return constants.
     */
    protected abstract int getHeaderGroupId();
    protected abstract int getHeaderArrowId();
    protected abstract int getDetailsGroupId();

    /*
    Classes which extend this abstract class for the base functionality of animating a
    header view group to be clickable and animate a details section in to view can override
    toggleAdditionalAnimations to optionally execute extra animations when the animation of
    the details section is triggered.
     */
    protected void toggleAdditionalAnimations(boolean shouldUnfade) {
        // Leave empty for default implementation
    }

    public AbstractAnimatedExpandableViewHolder(View itemView) {
        super(itemView);
        mHeaderGroup = itemView.findViewById(getHeaderGroupId());
        mHeaderArrow = itemView.findViewById(getHeaderArrowId());
        mDetailsGroup = itemView.findViewById(getDetailsGroupId());
    }

    private void toggleHeaderArrow(ImageView ivArrow) {
        int imageResource = isOpen ? R.drawable.orange_collapse_arrow_48
                : R.drawable.orange_expand_arrow_48;
        ivArrow.setImageDrawable(ContextCompat.getDrawable(SharedWebViewApplication.getSharedContext(), imageResource));
    }

    private void toggleDetails(final View view) {
        if (expandedDetailsHeight == 0) {
            View parent = (View) view.getParent();
            // The details are measured at the parent's inner width with unconstrained height,
            // which gives their natural full height even while they are collapsed.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(
                    parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                    View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            view.measure(widthSpec, heightSpec);
            expandedDetailsHeight = view.getMeasuredHeight();
        }

        ValueAnimator animator;

        if (isOpen) {
            // Closing starts from the current measured height rather than the cached one.
            animator = ValueAnimator.ofInt(view.getMeasuredHeight(), 0);
        }
        else {
            animator = ValueAnimator.ofInt(0, expandedDetailsHeight);
        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // The height is written to the layout params on every frame, so the view relayouts
                // as the animation runs.
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });

        animator.setDuration(view.getContext().getResources().getInteger(R.integer.animationDuration300));
        animator.start();
    }

    private void toggleExpandableView() {
        // All three steps see the state from before the click, and isOpen is flipped last. For
        // example, toggleAdditionalAnimations receives true when an open section is being closed.
        toggleHeaderArrow(mHeaderArrow);
        toggleDetails(mDetailsGroup);
        toggleAdditionalAnimations(isOpen);
        isOpen = !isOpen;
    }

    public void renderModel(T modelObj) {
        mHeaderGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleExpandableView();
            }
        });
    }
}
