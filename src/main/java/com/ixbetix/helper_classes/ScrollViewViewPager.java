/*
 * A ViewPager whose height follows one chosen page view instead of the usual measuring. Callers
 * pass the current page's view to measureCurrentView, which stores it and requests layout.
 * onMeasure then measures that view at the pager's width with unbounded height and forces the
 * pager to exactly that height. Until a view is given, normal ViewPager measuring applies.
 */
package com.ixbetix.helper_classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ScrollViewViewPager extends ViewPager {

    private View mCurrentView;
    public ScrollViewViewPager(Context context) {
        super(context);
    }

    public ScrollViewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void measureCurrentView(View currentView) {
        mCurrentView = currentView;
        requestLayout();
    }

    /**
     * A spec of 0 is UNSPECIFIED with size 0 on both axes, so the view reports its wanted size
     * with no width limit. A null view gives 0.
     */
    public int measureFragment(View view) {
        if (view == null) {
            return 0;
        }

        view.measure(0, 0);

        return view.getMeasuredHeight();
    }

    // Sizes the pager to the height of the current page
    @Override
    public void onMeasure(int widthMeasureSpec, int
            heightMeasureSpec) {

        if (mCurrentView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // An unbounded height lets the page report its full content height.
        mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

        int measuredHeight = mCurrentView.getMeasuredHeight();
        if (measuredHeight <= 0) {
            measuredHeight = 0;
        }

        int height = measuredHeight;
        // EXACTLY pins the pager to the page's height, for example 640 if the page measured 640.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
