/*
 * Base for the app's fragments that forwards loading-spinner calls to the hosting BaseActivity and
 * records a screen view when the fragment starts. Spinner calls do nothing while the fragment is
 * detached and getActivity returns null. Subclasses override shouldTrackScreen to opt out of
 * tracking.
 */
package com.ixbetix.fragments;

import androidx.fragment.app.Fragment;

import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.BaseActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class BaseFragment extends Fragment {
    private BaseActivity getBaseActivity() {
        // The cast throws if the host activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public void dismissSpinner() {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissSpinner();
        }
    }

    public void dismissSpinnerWithoutUnlocking() {
        if (getBaseActivity() != null) {
            getBaseActivity().dismissSpinnerWithoutUnlocking();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracking is skipped when the visible hint has been set false, so a fragment that starts
        // without being shown records no screen view.
        if (getUserVisibleHint() && shouldTrackScreen()) {
            trackScreen();
        }
    }

    public void showSpinner(TimeoutLoadingDialogFragment loadingDialogFragment) {
        if (getBaseActivity() != null) {
            getBaseActivity().showSpinner(loadingDialogFragment);
        }
    }

    public void trackScreen() {
        Tracker tracker = SharedWebViewApplication.getDefaultTracker();
        // The runtime subclass's simple name is used both as the analytics screen name and as the
        // crash-log breadcrumb.
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
        FirebaseCrashlytics.getInstance().log(getClass().getSimpleName());
    }

    protected boolean shouldTrackScreen() {
        return true;
    }
}
