/*
 * Intro slideshow that uses the default layout and black indicators. It has seven pages, and each
 * pairs a raw resource with a title and a description string. WalkthroughPagerAdapter matches the
 * three static collections by index, so adding a slide means adding an entry at the same position
 * in each. A title or description is hidden when its array is too short or holds zero at that
 * index.
 */
package com.ixbetix.slideshows;

import androidx.viewpager.widget.PagerAdapter;

import com.ixbetix.R;
import com.ixbetix.helper_classes.SlideshowDrawable;

import java.util.ArrayList;

public class IntroSlideShowFragment extends SlideShowFragment
{
    /**
     * Index i supplies the title for page i.
     */
    static private int[] mTitlesList =
            {
                    R.string.introSlideShowTitle1,
                    R.string.introSlideShowTitle2,
                    R.string.introSlideShowTitle3,
                    R.string.introSlideShowTitle4,
                    R.string.introSlideShowTitle5,
                    R.string.introSlideShowTitle6,
                    R.string.introSlideShowTitle7
            };

    /**
     * Index i supplies the description for page i.
     */
    static private int[] mDescriptionsList =
            {
                    R.string.introSlideShowDesc1,
                    R.string.introSlideShowDesc2,
                    R.string.introSlideShowDesc3,
                    R.string.introSlideShowDesc4,
                    R.string.introSlideShowDesc5,
                    R.string.introSlideShowDesc6,
                    R.string.introSlideShowDesc7
            };

    /**
     * Page count comes from this list, so it should stay at least as long as the two arrays above.
     */
    static private ArrayList<SlideshowDrawable> mImages = new ArrayList<>();
    static
    {
        mImages.add(new SlideshowDrawable(R.raw.generate_diet, true));
        mImages.add(new SlideshowDrawable(R.raw.enter_parameters_smooth, true));
        mImages.add(new SlideshowDrawable(R.raw.unplanned_eating, true));
        mImages.add(new SlideshowDrawable(R.raw.move_foods, true));
        mImages.add(new SlideshowDrawable(R.raw.calendar_meals, true));
        mImages.add(new SlideshowDrawable(R.raw.grocery_shopping, true));
        mImages.add(new SlideshowDrawable(R.raw.do_the_robot, true, 0));
    }

    @Override
    protected PagerAdapter getPagerAdapter()
    { return new WalkthroughPagerAdapter(getActivity(), mImages, mTitlesList, mDescriptionsList); }
}
