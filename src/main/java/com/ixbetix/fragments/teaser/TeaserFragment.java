/*
 * Shows a full-size teaser image picked by the caller and a button that sends the user to the
 * premium drawer screen. newInstance stores the drawable id in the arguments bundle, and
 * onCreateView reads it back and loads it into the layout's image view with Picasso.
 */
package com.ixbetix.fragments.teaser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.ixbetix.R;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.helper_interfaces.LaunchDrawerFragmentInterface;
import com.squareup.picasso.Picasso;

public class TeaserFragment extends BaseFragment {

    /**
     * Bundle key shared by newInstance when writing the image id and onCreateView when reading it
     * back.
     */
    private static String TEASER_IMAGE_ID = "teaserImageId";

    /**
     * Passing the id through setArguments rather than a constructor lets the system recreate the
     * fragment with the same image.
     */
    public static TeaserFragment newInstance(@DrawableRes int teaserImageId) {
        TeaserFragment teaserFragment = new TeaserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TEASER_IMAGE_ID, teaserImageId);
        teaserFragment.setArguments(bundle);
        return teaserFragment;
    }

    private void setTeaserImage(@NonNull View containerView, @DrawableRes int teaserImageId) {
        ImageView teaserImage = containerView.findViewById(R.id.teaserImage);
        // fit() waits for the ImageView to be measured and resizes the drawable to its bounds;
        // centerCrop then fills those bounds and crops the overflow.
        Picasso
                .with(getContext())
                .load(teaserImageId)
                .fit()
                .centerCrop()
                .into(teaserImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teaser, container, false);

        Bundle bundle = getArguments();
        // Without the argument the image view is left as the layout inflates it.
        if (null != bundle && bundle.containsKey(TEASER_IMAGE_ID)) {
            @DrawableRes int teaserImageId = bundle.getInt(TEASER_IMAGE_ID);
            setTeaserImage(view, teaserImageId);
        }

        Button learnAboutPremiumButton = view.findViewById(R.id.learnAboutPremiumButton);
        learnAboutPremiumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cast requires the host activity to implement LaunchDrawerFragmentInterface;
                // otherwise the click throws ClassCastException.
                LaunchDrawerFragmentInterface launchDrawerFragmentInterface = (LaunchDrawerFragmentInterface) getActivity();
                launchDrawerFragmentInterface.launchDrawerFragmentWithId(R.id.drawerWhatsPremium, false);
            }

        });

        return view;
    }

}
