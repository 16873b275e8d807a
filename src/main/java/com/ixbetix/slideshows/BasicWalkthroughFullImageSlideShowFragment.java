/*
 * Shows nine full-screen walkthrough images in the base slideshow, with the full-image layout and
 * white indicator circles. On creation it hides the support action bar. An end button hands
 * leaving over to the activity's back handling, and when the view is torn down any fixed screen
 * orientation is released. The adapter crops or stretches the images based on the screen's aspect
 * ratio.
 */
package com.ixbetix.slideshows;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;

import com.ixbetix.R;

import java.util.ArrayList;

public class BasicWalkthroughFullImageSlideShowFragment extends SlideShowFragment
{
    /**
     * Filled once, when the class loads. The order of the list is the order of the pages, and the
     * same list object goes to every adapter this fragment creates.
     */
    static private ArrayList<Integer> mImages = new ArrayList<>();
    static
    {
        mImages.add(R.drawable.free_walkthrough_1_startscreen);
        mImages.add(R.drawable.free_walkthrough_2_generateplan);
        mImages.add(R.drawable.free_walkthrough_3_nutritiontargets);
        mImages.add(R.drawable.free_walkthrough_4_swipefoods);
        mImages.add(R.drawable.free_walkthrough_5_swipemeal);
        mImages.add(R.drawable.free_walkthrough_6_foodinfo);
        mImages.add(R.drawable.free_walkthrough_7_trackstuff);
        mImages.add(R.drawable.free_walkthrough_8_premiuminfo);
        mImages.add(R.drawable.free_walkthrough_9_drawerinfo);
    }

    @Override
    protected int getLayoutId() { return R.layout.fragment_slideshow_full_image_walkthrough; }

    @Override
    protected int unselectedCircleDrawable() { return R.drawable.unselected_white_indicator_circle; }

    @Override
    protected int selectedCircleDrawable() { return R.drawable.selected_white_indicator_circle; }

    /**
     * The base onCreateView calls this, so shouldFitXY can reach the attached activity's display.
     */
    @Override
    protected PagerAdapter getPagerAdapter()
    { return new ImageWalkthroughPagerAdapter(getActivity(), mImages, shouldFitXY()); }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The cast expects the host to be an AppCompatActivity that has a support action bar.
        super.onCreate(savedInstanceState);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().hide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        Button closeButton = (Button) view.findViewById(R.id.endWalkthroughButton);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing goes through the activity's back handling instead of removing the
                // fragment directly.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // The orientation is set back to UNSPECIFIED before the base teardown, so the activity can
        // rotate freely again after the walkthrough.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroyView();
    }
}
