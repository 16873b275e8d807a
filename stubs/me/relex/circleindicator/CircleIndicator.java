// Stands in for CircleIndicator (me.relex.circleindicator): one dot per ViewPager page, the current page's dot drawn selected.
package me.relex.circleindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private int mWidth, mHeight, mMargin;
    private int mSelectedBackground, mUnselectedBackground;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        configureIndicator(-1, -1, -1, 0, 0, 0, 0);
    }

    /**
     * Sizes and margin in pixels, -1 for 5dp; the dots' backgrounds as drawable resources. The stand-in doesn't
     * animate, so the two animator resources are not used.
     */
    public void configureIndicator(int indicatorWidth, int indicatorHeight, int indicatorMargin, int animatorResId,
            int animatorReverseResId, int indicatorBackgroundResId, int indicatorUnselectedBackgroundResId) {
        int fiveDp = (int) (5 * getResources().getDisplayMetrics().density + 0.5f);
        mWidth = indicatorWidth < 0 ? fiveDp : indicatorWidth;
        mHeight = indicatorHeight < 0 ? fiveDp : indicatorHeight;
        mMargin = indicatorMargin < 0 ? fiveDp : indicatorMargin;
        // The stub keeps a zero id as it is, so a dot with id zero gets no background. The library
        // falls back to its own round white drawable, and uses the selected drawable for an
        // unselected id of zero.
        mSelectedBackground = indicatorBackgroundResId;
        mUnselectedBackground = indicatorUnselectedBackgroundResId;
    }

    /** Call after the pager has its adapter. */
    public void setViewPager(ViewPager viewPager) {
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            LayoutParams params = new LayoutParams(mWidth, mHeight);
            params.leftMargin = mMargin;
            params.rightMargin = mMargin;
            addView(new View(getContext()), params);
        }
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setBackgroundResource(i == position ? mSelectedBackground : mUnselectedBackground);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}
}
