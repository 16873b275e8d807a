/*
 * Provides ViewPager pages, each an inflated layout whose image view Picasso fills from one
 * drawable resource id. Each page view is added to the container and also returned as its own key,
 * so isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.ixbetix.slideshows;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.ixbetix.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class ImageWalkthroughPagerAdapter extends PagerAdapter
{
    private Context context;
    /**
     * The count and each page's image come from this list, and its order is the page order.
     */
    private List<Integer> mImageList;
    private boolean mFitXY = false;

    public ImageWalkthroughPagerAdapter(Context mContext, List<Integer> drawableList, boolean fitXY)
    {
        super();
        this.context = mContext;
        this.mImageList = drawableList;
        this.mFitXY = fitXY;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    { container.removeView((View) object); }

    @Override
    public int getCount()
    { return mImageList.size(); }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        // The page is inflated without a parent, then added to the container explicitly before it
        // is returned.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_slideshow_full_image_slide, null);

        ImageView image = (ImageView) view.findViewById(R.id.slideImageView);
        Picasso picasso = Picasso.with(context);
        // The two branches differ only by the extra centerCrop() call when not fitting XY.
        if (mFitXY)
        {
            // fit() waits until the image view has been measured and then resizes the image to its
            // bounds. Without centerCrop the image is stretched to fill those bounds.
            RequestCreator creator = picasso.load(mImageList.get(position).intValue());
            creator.fit();
            creator.into(image);
        }
        else
        {
            RequestCreator creator = picasso.load(mImageList.get(position).intValue());
            creator.fit();
            // centerCrop keeps the aspect ratio and trims whatever overflows the view's bounds.
            creator.centerCrop();
            creator.into(image);
        }

        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    { return view == object; }
}
