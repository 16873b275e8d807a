/*
 * Shows eight premium walkthrough images as full-screen pages, using the same full-image layout
 * and white indicators as the basic walkthrough. Creating the fragment hides the support action
 * bar. The end button goes through the activity's back handling, and destroying the view releases
 * any orientation lock so the activity can rotate again.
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

public class PremiumWalkthroughFullImageFragment extends SlideShowFragment
{
    /**
     * Built once, when the class loads. Each entry becomes one page, in list order.
     */
    static private ArrayList<Integer> mImages = new ArrayList<>();
    static
    {
        mImages.add(R.drawable.premium_walkthrough_1_premiumintro);
        mImages.add(R.drawable.premium_walkthrough_2_calendargenerate);
        mImages.add(R.drawable.premium_walkthrough_3_grocerylist);
        mImages.add(R.drawable.premium_walkthrough_4_pantryfoods);
        mImages.add(R.drawable.premium_walkthrough_5_weeklylayout);
        mImages.add(R.drawable.premium_walkthrough_6_applyweeklychanges);
        mImages.add(R.drawable.premium_walkthrough_7_recurringfoods);
        mImages.add(R.drawable.premium_walkthrough_8_wrapup);
    }

    @Override
    protected int getLayoutId() { return R.layout.fragment_slideshow_full_image_walkthrough; }

    @Override
    protected int unselectedCircleDrawable() { return R.drawable.unselected_white_indicator_circle; }

    @Override
    protected int selectedCircleDrawable() { return R.drawable.selected_white_indicator_circle; }

    @Override
    protected PagerAdapter getPagerAdapter()
    { return new ImageWalkthroughPagerAdapter(getActivity(), mImages, shouldFitXY()); }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The action bar is hidden after the base onCreate, and the host must be an
        // AppCompatActivity with a support action bar.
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
                // Pressing close has the same effect as the system back button.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // This runs before the base teardown, so the activity is no longer held in a fixed
        // orientation once the walkthrough view is gone.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        super.onDestroyView();
    }
}
