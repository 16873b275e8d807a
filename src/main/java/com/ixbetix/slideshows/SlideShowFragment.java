/*
 * Base fragment that inflates a layout holding a ViewPager and a CircleIndicator, fills the pager
 * from the subclass's adapter, and ties the indicator to the pager. Subclasses can override the
 * layout, the indicator drawables and the offscreen page limit, and must supply the adapter. It
 * registers itself as the page change listener, but all three callbacks do nothing here.
 */
package com.ixbetix.slideshows;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.ixbetix.R;
import com.ixbetix.fragments.BaseFragment;

import me.relex.circleindicator.CircleIndicator;

public abstract class SlideShowFragment extends BaseFragment implements
        ViewPager.OnPageChangeListener
{
    private ViewPager mSlideShow;

    private void configureCircleIndicator(CircleIndicator indicator)
    {
        // The pager already has its adapter when this is called, so the indicator can read the
        // page count from it.
        indicator.configureIndicator(-1, -1, -1, 0, 0, selectedCircleDrawable(), unselectedCircleDrawable());
        indicator.setViewPager(mSlideShow);
    }

    protected int unselectedCircleDrawable() { return R.drawable.unselected_black_indicator_circle; }

    protected int selectedCircleDrawable() { return R.drawable.selected_black_indicator_circle; }

    /**
     * ViewPager keeps this many pages alive on each side of the current one. With 2, up to five
     * page views can exist at once.
     */
    protected int getOffscreenPageLimit() { return 2; }

    protected int getLayoutId() { return R.layout.fragment_slideshow; }

    protected abstract PagerAdapter getPagerAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(getLayoutId(), container, false);

        mSlideShow = (ViewPager) view.findViewById(R.id.slideshow);
        mSlideShow.setCurrentItem(0);
        // The subclass builds its adapter at this point, so anything getPagerAdapter uses, such as
        // the activity for shouldFitXY, must already be available.
        mSlideShow.setAdapter(getPagerAdapter());
        mSlideShow.setOffscreenPageLimit(getOffscreenPageLimit());
        // The fragment listens for page changes itself, but its callbacks are empty until a
        // subclass overrides them.
        mSlideShow.addOnPageChangeListener(this);

        CircleIndicator indicator = (CircleIndicator) view.findViewById(R.id.indicator);
        configureCircleIndicator(indicator);

        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    { /* DO NOTHING */ }

    @Override
    public void onPageSelected(int position)
    { /* DO NOTHING */ }

    @Override
    public void onPageScrollStateChanged(int state)
    { /* DO NOTHING */ }

    /**
     * True for tall screens. A 1080x1920 screen gives 1920/1080 ≈ 1.78, which is above 1.5, so
     * true. A 1200x1600 screen gives 1.33, so false. In landscape, the height is smaller than the
     * width, which gives false.
     */
    protected boolean shouldFitXY()
    {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        float heightToWidth = ((float) height) / width;
        Log.i("ETM" + this.getClass().getSimpleName(),
                "height / ((float) width) = " + heightToWidth);
        return heightToWidth > 1.5;
    }
}
