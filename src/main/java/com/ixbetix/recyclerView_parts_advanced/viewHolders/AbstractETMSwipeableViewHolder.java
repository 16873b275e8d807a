/*
 * Base holder for swipeable rows built on the advanced RecyclerView library. Subclasses name the
 * container that slides and supply the maximum left and right swipe amounts and the amount at
 * which a hidden button shows. renderModel restores each row's swipe offset from its model, so
 * reused holders show the right state. It also routes a tap to a closed-row or open-row callback
 * depending on whether the row is currently slid.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableSwipeableItemViewHolder;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class AbstractETMSwipeableViewHolder<T> extends AbstractDraggableSwipeableItemViewHolder {
    public interface RefreshableRowClickHelper {
        void onClosedRowClick(int position);
        void onOpenRowClick(int position);
        void onHiddenButtonClick(int position, boolean currentlyVisible);
    }

    private ViewGroup mContainerOnTop;
    protected RefreshableRowClickHelper mRowClickHelper;

    protected abstract int getSwipeableContainerId();

    protected abstract float getLeftSwipeAmount();
    protected abstract float getRightSwipeAmount();
    protected abstract float getShowButtonSwipeAmount();

    protected abstract float getCurrentSwipeAmount(T modelObj);

    public boolean isPinnedForButton() {
        // Floats are compared exactly, so this is true only when the slide was set to precisely
        // the button amount.
        return getSwipeItemHorizontalSlideAmount() == getShowButtonSwipeAmount();
    }

    public AbstractETMSwipeableViewHolder(View itemView, RefreshableRowClickHelper rowClickHelper) {
        super(itemView);
        mContainerOnTop = itemView.findViewById(getSwipeableContainerId());
        mRowClickHelper = rowClickHelper;
    }

    @Override
    public View getSwipeableContainerView() {
        return mContainerOnTop;
    }

    public void renderModel(T modelObj) {
        mContainerOnTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is re-read at click time because the holder may have been rebound
                // or detached since renderModel ran.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    FirebaseCrashlytics.getInstance().log("ViewHolder position NO_POSITION for " + getClass().getSimpleName());
                } else if (getSwipeItemHorizontalSlideAmount() == 0) {
                    mRowClickHelper.onClosedRowClick(getAdapterPosition());
                }
                else {
                    mRowClickHelper.onOpenRowClick(getAdapterPosition());
                }
            }
        });

        // The model's stored swipe offset is applied first, then the limits that the library
        // enforces on later swipes.
        setSwipeItemHorizontalSlideAmount(getCurrentSwipeAmount(modelObj));
        setMaxLeftSwipeAmount(getLeftSwipeAmount());
        setMaxRightSwipeAmount(getRightSwipeAmount());
    }
}
