/*
 * Provides slideshow pages, each with an image, a title and a description taken from parallel
 * collections at the same index. Slides flagged gif are loaded through AppHelpers.setGifDrawable,
 * and the others through Picasso. mLastPosition makes sure the gif on a newly primary page is
 * restarted or reset once per change of page. destroyItem recycles a gif when its page leaves the
 * pager, and a description that wraps is left-aligned after its first layout.
 */
package com.ixbetix.slideshows;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.SlideshowDrawable;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class WalkthroughPagerAdapter extends PagerAdapter
{
    private Context mContext;
    /**
     * Starts at -1 so that the first setPrimaryItem call, usually for page 0, already counts as a
     * change.
     */
    private int mLastPosition = -1;
    private List<SlideshowDrawable> mDrawableList;
    private int[] mTitlesList;
    private int[] mDescriptionsList;

    public WalkthroughPagerAdapter(Context mContext,
                                   List<SlideshowDrawable> drawableList,
                                   int[] titlesList,
                                   int[] descriptionsList)
    {
        super();
        this.mContext = mContext;
        this.mDrawableList = drawableList;
        this.mTitlesList = titlesList;
        this.mDescriptionsList = descriptionsList;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Before the page is removed, a GifDrawable is detached from its ImageView and then recycle()
        // is called on it. Detaching first means the view no longer references the drawable.
        View view = (View) object;
        ImageView image = (ImageView) view.findViewById(R.id.slideImageView);
        // The image view may be missing or may hold no gif, for example while a Picasso load is
        // still running, so only a GifDrawable is recycled.
        if (image != null)
        {
            Drawable drawable = image.getDrawable();
            if (drawable instanceof GifDrawable)
            {
                image.setImageDrawable(null);
                ((GifDrawable) drawable).recycle();
            }
        }
        // The page view was returned as its own key by instantiateItem, so the object is removed
        // from the container directly.
        container.removeView(view);
    }

    @Override
    public int getCount()
    { return mDrawableList.size(); }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Inflated without a parent and added to the container just before it is returned.
        View view = LayoutInflater.from(mContext).inflate(R.layout.fragment_slideshow_slide, null);

        ImageView image = (ImageView) view.findViewById(R.id.slideImageView);
        SlideshowDrawable slide = mDrawableList.get(position);
        // The gif flag picks the loader. Gif slides skip Picasso, and the drawable they get is the
        // one setPrimaryItem and destroyItem look for later.
        if (slide.gif)
        {
            AppHelpers.setGifDrawable(image, slide.id, slide.loops, true);
        }
        else
        {
            Picasso picasso = Picasso.with(mContext);
            // Non-gif slides load the same entry's id, resized and cropped to fill the image view.
            RequestCreator creator = picasso.load(mDrawableList.get(position).id);
            creator.fit();
            creator.centerCrop();
            creator.into(image);
        }

        TextView title = (TextView) view.findViewById(R.id.slideTitleTextView);
        // Hidden when the titles array is shorter than the page list or holds zero at this index.
        // With seven titles, positions 0 to 6 show text and any later position is hidden.
        if (position >= mTitlesList.length || mTitlesList[position] == 0)
        { title.setVisibility(View.GONE); }
        else
        { title.setText(mTitlesList[position]); }

        final TextView description = (TextView) view.findViewById(R.id.slideDescriptionTextView);
        // Uses the same rule as the title: a missing or zero description id removes the view from
        // the layout.
        if (position >= mDescriptionsList.length || mDescriptionsList[position] == 0)
        { description.setVisibility(View.GONE); }
        else
        {
            description.setText(mDescriptionsList[position]);
            // getLineCount is only reliable once the text has been laid out, so the check waits
            // for the first layout pass. A description that wraps onto two or more lines becomes
            // left-aligned, and a single-line one keeps the layout's own gravity.
            description.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
            {
                @Override
                public void onLayoutChange(View v,
                                           int left,
                                           int top,
                                           int right,
                                           int bottom,
                                           int oldLeft,
                                           int oldTop,
                                           int oldRight,
                                           int oldBottom)
                {
                    if (description.getLineCount() > 1)
                    {
                        description.setGravity(Gravity.LEFT);
                    }
                    // The listener removes itself after its first call, so later relayouts never
                    // run the check again.
                    description.removeOnLayoutChangeListener(this);
                }
            });
        }

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    { return view == object; }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        // ViewPager can call this many times for the same page during scrolling and layout. The
        // position guard below makes sure the gif handling runs only once per newly primary page.
        super.setPrimaryItem(container, position, object);

        if (mLastPosition != position)
        {
            mLastPosition = position;

            // Only gif slides are checked, and the instanceof test skips a page whose image view
            // does not yet hold a GifDrawable.
            if (mDrawableList.get(position).gif)
            {
                ImageView image = (ImageView) ((View) object).findViewById(R.id.slideImageView);
                if (image != null)
                {
                    Drawable drawable = image.getDrawable();
                    if (drawable instanceof GifDrawable)
                    {
                        GifDrawable gifDrawable = (GifDrawable) drawable;
                        // isAnimationCompleted() decides whether reset() or start() is called on the drawable.
                        if (gifDrawable.isAnimationCompleted())
                        { gifDrawable.reset(); }
                        else
                        { gifDrawable.start(); }
                    }
                }
            }
        }
    }
}
