package com.ixbetix.helper_classes;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.events.DialogTimeoutEvent;
import com.ixbetix.events.JSErrorEvent;
import com.ixbetix.events.NetworkConnectionLostEvent;
import com.ixbetix.events.NetworkConnectionRestoredEvent;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMNutritionProfilesList;
import com.ixbetix.models.ETMUserProfile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Intent extra key whose string value is passed to the two completeness hooks.
     */
    public static final String COMPLETENESS_TODO_KEY = "todo";
    /**
     * Intent extra key: when true, onStart unlocks rotation and removes the extra, so later starts
     * of the same intent do not unlock again.
     */
    public static final String UNLOCK_ON_START_KEY = "unlock";
    private static final String TAG = "BaseActivity";
    /**
     * Throttle for onTrimMemory logging: level 20 at t=1000 ms and again at t=3000 ms is skipped
     * (2000 < 2500), but level 40 at t=3000 ms is logged.
     */
    private static final int MILLISECONDS_BETWEEN_TRIM_MEMORY_LOGGING = 2500;
    private static final String JS_ERROR_SHOWING_KEY = "jsErrorShowing";
    private static final String CONNECTION_LOSS_SHOWING_KEY = "connectionLossShowing";
    private static final String NEED_TO_RELOAD_KEY = "needToReload";
    private static final String DIALOG_SPINNER_STATE_KEY = "dialogSpinnerState";
    /**
     * The only spinner this activity tracks; after recreation it is found again under the fragment
     * tag "dialog".
     */
    private TimeoutLoadingDialogFragment mDialogFragmentSpinner;
    /**
     * Where the spinner is in its lifecycle; the awaiting states hold a request made while
     * fragments were not resumed until onResumeFragments carries it out.
     */
    private DialogState mDialogFragmentSpinnerState;
    private long mLastTrimMemoryTime;
    private long mLastTrimMemoryLevel;
    private NetworkConnectivityListener mNetworkConnectivityListener;
    /**
     * One dialog is shared by the connection-loss and script-error alerts; while it is non-null,
     * displayConnectionAlertDialog opens nothing new.
     */
    private AlertDialog mAlertDialog = null;
    /**
     * True while only a reload can recover, which stops a connection-restored event from
     * dismissing the dialog.
     */
    private boolean mNeedToReload = false;
    private boolean mConnectionLossShowing = false;
    private boolean mJSErrorShowing = false;
    /**
     * Set in onResumeFragments and cleared in onSaveInstanceState; spinner fragment transactions
     * run immediately only while it is set.
     */
    private boolean mResumedFragments;
    /**
     * Records that onCreate saw the completeness key, so onResumeFragments skips its own hook.
     */
    private boolean mLaunchedWithOnCreateAndHadCompletenessKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that, if static state was lost, the app restarts before
        // this activity builds anything on it.
        checkForMemoryReclaim();
        super.onCreate(savedInstanceState);

        mNetworkConnectivityListener = new NetworkConnectivityListener();

        if (savedInstanceState != null) {
            mNeedToReload = savedInstanceState.getBoolean(NEED_TO_RELOAD_KEY);
            mConnectionLossShowing = savedInstanceState.getBoolean(CONNECTION_LOSS_SHOWING_KEY);
            mJSErrorShowing = savedInstanceState.getBoolean(JS_ERROR_SHOWING_KEY);

            // Only one alert is recreated, and the script-error alert wins because both share
            // mAlertDialog.
            if (mJSErrorShowing) {
                displayJSErrorAlertDialog();
            } else if (mConnectionLossShowing) {
                displayConnectionAlertDialog();
            }

            // The fragment manager restores the dialog fragment itself; this lookup recovers the
            // reference using the tag that show() uses.
            mDialogFragmentSpinner =
                    (TimeoutLoadingDialogFragment) this.getSupportFragmentManager().findFragmentByTag("dialog");
            mDialogFragmentSpinnerState =
                    (DialogState) savedInstanceState.getSerializable(DIALOG_SPINNER_STATE_KEY);
        }

        // These checks only leave Crashlytics breadcrumbs; creation carries on even when shared
        // models are missing.
        if (shouldBeLoggedIn()) {
            if (ETMAccount.getSharedAccount() == null
                    || ETMAccount.getSharedAccount().userName == null) {
                FirebaseCrashlytics.getInstance().log("Shared account missing");
            }

            if (ETMUserProfile.getSharedProfile() == null
                    || ETMUserProfile.getSharedProfile().resourceUri == null) {
                FirebaseCrashlytics.getInstance().log("Shared profile missing");
            }

            if (ETMMealTypesList.getSharedMealTypesList() == null
                    || ETMMealTypesList.getSharedMealTypesList().isEmpty()) {
                FirebaseCrashlytics.getInstance().log("Shared meal types missing");
            }

            if (ETMNutritionProfilesList.getSharedNutritionProfilesList() == null
                    || ETMNutritionProfilesList.getSharedNutritionProfilesList().isEmpty()) {
                FirebaseCrashlytics.getInstance().log("Shared nutrition profiles missing");
            }
        }

        // The hook runs only on a fresh launch, but the flag is set in both cases so
        // onResumeFragments does not also run its hook.
        if (hasCompletenessKey()) {
            if (savedInstanceState == null) {
                handleCompletenessOnCreateRequirements(getCompletenessKey());
            }

            mLaunchedWithOnCreateAndHadCompletenessKey = true;
        }
    }

    /**
     * Hook for subclasses, empty by default; it receives the completeness extra on a fresh launch.
     */
    protected void handleCompletenessOnCreateRequirements(String completenessKey) {

    }

    /**
     * Fires after the spinner times out: it drops the spinner reference, unlocks rotation and
     * reports a connection loss through the listener's receiver.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DialogTimeoutEvent event) {
        RotationLocker.unlockRotation(this);

        mDialogFragmentSpinner = null;
        mDialogFragmentSpinnerState = DialogState.NO_DIALOG;

        mNetworkConnectivityListener.getReceiver().connectionLost();

        FirebaseCrashlytics.getInstance().log("Dialog timed out and was dismissed in " + this.getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        it.sephiroth.android.library.tooltip.Tooltip.removeAll(this);

        // Pairs with startListening in onResumeFragments, so connectivity callbacks arrive only
        // while the activity is in the foreground.
        mNetworkConnectivityListener.stopListening();

        // Only a connection dialog is dismissed here, and its showing flag is cleared so
        // onResumeFragments raises the loss again if still offline. A script-error dialog stays.
        if (mConnectionLossShowing && mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
            mConnectionLossShowing = false;
        }

        // A visible spinner is dismissed before pausing and marked as awaiting show, so
        // onResumeFragments shows the same fragment again and relocks rotation.
        if (mDialogFragmentSpinner != null
                && mDialogFragmentSpinnerState == DialogState.DIALOG_VISIBLE) {

            FirebaseCrashlytics.getInstance().log(
                    "Dismissing dialog onPause in " + this.getClass().getSimpleName());

            mDialogFragmentSpinner.dismiss();
            mDialogFragmentSpinnerState = DialogState.DIALOG_AWAITING_SHOW;
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (this.shouldUnlockOnRestart()) {
            RotationLocker.unlockRotation(this);
        }
    }

    /**
     * Subclasses return false to keep rotation locked when the user comes back to this activity.
     */
    protected boolean shouldUnlockOnRestart() {
        return true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        mResumedFragments = true;

        mNetworkConnectivityListener.startListening(this);

        // Brings the alert in line with the current network: offline with no dialog raises a loss,
        // and online with a dialog raises a restore, which still leaves a reload dialog in place.
        boolean isNetworkAvailable = isNetworkAvailable();

        if (!isNetworkAvailable && !mConnectionLossShowing) {
            mNetworkConnectivityListener.getReceiver().connectionLost();
        } else if (isNetworkAvailable && mConnectionLossShowing) {
            mNetworkConnectivityListener.getReceiver().connectionRestored();
        }

        // Carries out a deferred spinner request; NO_DIALOG and DIALOG_VISIBLE need no action
        // here.
        if (mDialogFragmentSpinner != null) {
            switch (mDialogFragmentSpinnerState) {
                case DIALOG_AWAITING_SHOW:
                    RotationLocker.lockRotation(this);

                    mDialogFragmentSpinner
                            .show(BaseActivity.this.getSupportFragmentManager(), "dialog");

                    mDialogFragmentSpinnerState = DialogState.DIALOG_VISIBLE;
                    break;
                // This dismissal comes from dismissSpinnerWithoutUnlocking, so rotation stays as
                // it is.
                case DIALOG_AWAITING_DISMISS_WITHOUT_UNLOCK:
                    mDialogFragmentSpinner.dismiss();
                    mDialogFragmentSpinnerState = DialogState.NO_DIALOG;
                    mDialogFragmentSpinner = null;
                    break;
                case DIALOG_AWAITING_DISMISS:
                    RotationLocker.unlockRotation(this);

                    mDialogFragmentSpinner.dismiss();
                    mDialogFragmentSpinnerState = DialogState.NO_DIALOG;
                    mDialogFragmentSpinner = null;
                    break;
            }
        }

        // The key is present here without the flag only when onCreate did not see it, so the
        // completeness work is not done twice.
        if (hasCompletenessKey() && !mLaunchedWithOnCreateAndHadCompletenessKey) {
            handleCompletenessOnResumeFragmentsRequirements(getCompletenessKey());
        }
    }

    /**
     * Hook for subclasses, empty by default; it gets the completeness extra when onCreate did not
     * handle it.
     */
    protected void handleCompletenessOnResumeFragmentsRequirements(String completenessKey) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cleared first so spinner calls made from now on are deferred, because committing
        // fragment transactions after state is saved can throw IllegalStateException.
        mResumedFragments = false;

        // Removed so that a recreated activity does not repeat the completeness action.
        removeCompletenessKey();

        super.onSaveInstanceState(outState);

        outState.putBoolean(CONNECTION_LOSS_SHOWING_KEY, mConnectionLossShowing);
        outState.putBoolean(JS_ERROR_SHOWING_KEY, mJSErrorShowing);
        outState.putBoolean(NEED_TO_RELOAD_KEY, mNeedToReload);
        outState.putSerializable(DIALOG_SPINNER_STATE_KEY, mDialogFragmentSpinnerState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (getIntent().getExtras()
                != null && getIntent().getExtras().getBoolean(UNLOCK_ON_START_KEY, false)) {

            getIntent().removeExtra(UNLOCK_ON_START_KEY);

            RotationLocker.unlockRotation(this);
        }

        SharedWebViewApplication.relinkCrashlytics();
        SharedWebViewApplication.setIsApplicationActive(true);

        // EventBus delivers the @Subscribe handlers on the main thread only while the activity is
        // registered, from onStart until onStop.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        trackScreen();
    }

    @Override
    protected void onStop() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * Subclasses return false to skip the missing shared-model breadcrumbs in onCreate.
     */
    protected boolean shouldBeLoggedIn() {
        return true;
    }

    /**
     * When the application reports that memory was reclaimed, the user is logged out and the app
     * restarts rather than running on missing static state.
     */
    protected void checkForMemoryReclaim() {
        if (SharedWebViewApplication.memoryWasReclaimed()) {
            FirebaseCrashlytics.getInstance().log(
                    "Memory was reclaimed, triggering restart in " + this.getClass().getSimpleName());

            FirebaseCrashlytics.getInstance().log("App restarted due to missing static context");
            LogoutHelper.logout(false, false);
            restartApplication();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Level and time are recorded only when logging, so a steady run of the same level writes
        // once every 2.5 seconds at most.
        if (shouldLogTrimMemory(level)) {
            mLastTrimMemoryLevel = level;
            mLastTrimMemoryTime = System.currentTimeMillis();

            String message = " called onTrimMemory too";

            // Only the task root maps the level to a message, and TRIM_MEMORY_UI_HIDDEN there also
            // marks the app as inactive; other activities log the generic suffix.
            if (this.isTaskRoot()) {
                if (level == TRIM_MEMORY_RUNNING_MODERATE) {
                    message = "TRIM_MEMORY_RUNNING_MODERATE: app is in use but please free memory";
                } else if (level == TRIM_MEMORY_RUNNING_LOW) {
                    message = "TRIM_MEMORY_RUNNING_LOW: app is in use but memory is low";
                } else if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
                    message = "TRIM_MEMORY_RUNNING_CRITICAL: app is in use but device extremely low on memory";
                } else if (level == TRIM_MEMORY_UI_HIDDEN) {
                    SharedWebViewApplication.setIsApplicationActive(false);
                    message = "TRIM_MEMORY_UI_HIDDEN: ui was hidden, please free memory";
                } else if (level == TRIM_MEMORY_BACKGROUND) {
                    message = "TRIM_MEMORY_BACKGROUND: app in background";
                } else if (level == TRIM_MEMORY_MODERATE) {
                    message = "TRIM_MEMORY_MODERATE: please free memory to help other apps";
                } else if (level == TRIM_MEMORY_COMPLETE) {
                    message =
                            "TRIM_MEMORY_COMPLETE: process will be killed if memory can't be found";
                }
            }

            AppHelpers.logToInternalStorage(this, this.getClass().getSimpleName() + " : " + message);
        }
    }

    /**
     * Restarts through CustomActivityOnCrash with the application's shared config; the reload
     * buttons and the memory reclaim check call this.
     */
    protected void restartApplication() {
        cat.ereza.customactivityoncrash.CustomActivityOnCrash.restartApplication(this, SharedWebViewApplication.getCaocConfigBuilder().get());
    }

    /**
     * Replaces any current spinner. The old one is dismissed only while fragments are resumed and
     * is otherwise just forgotten. A null argument records an exception and leaves no spinner. The
     * new one is shown at once with rotation locked when resumed, otherwise its show is deferred.
     */
    public final void showSpinner(TimeoutLoadingDialogFragment dialogFragment) {
        if (mDialogFragmentSpinner != null) {
            FirebaseCrashlytics.getInstance().log("Multiple dialogFragments: new one called for in "
                    + this.getClass().getSimpleName());

            if (mResumedFragments) {
                try {
                    FirebaseCrashlytics.getInstance().log("Dialog is added: " + mDialogFragmentSpinner.isAdded());

                    mDialogFragmentSpinner.dismiss();
                } catch (NullPointerException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            mDialogFragmentSpinnerState = DialogState.NO_DIALOG;
            mDialogFragmentSpinner = null;
        }

        if (dialogFragment == null) {
            String message = "showSpinner: Null dialog fragment passed in " + this.getClass()
                    .getSimpleName();

            FirebaseCrashlytics.getInstance().recordException(new Exception(message));
            Log.e(TAG, message);

            return;
        }

        mDialogFragmentSpinner = dialogFragment;

        if (mResumedFragments) {
            RotationLocker.lockRotation(this);
            mDialogFragmentSpinner.show(this.getSupportFragmentManager(), "dialog");
            mDialogFragmentSpinnerState = DialogState.DIALOG_VISIBLE;
        } else {
            mDialogFragmentSpinnerState = DialogState.DIALOG_AWAITING_SHOW;
        }
    }

    /**
     * Sends a screen view named after the concrete class on every onStart.
     */
    protected void trackScreen() {
        Tracker defaultTracker = SharedWebViewApplication.getDefaultTracker();

        defaultTracker.setScreenName(this.getClass().getSimpleName());
        defaultTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * For callers that must keep the rotation lock after the spinner closes.
     */
    public final void dismissSpinnerWithoutUnlocking() {
        dismissSpinner(false);
    }

    /**
     * Posts to the UI thread. With no spinner it only resets the state. A spinner that is not yet
     * visible is dropped so it never shows. A visible one is dismissed at once when resumed,
     * otherwise the dismissal is deferred. When unlocking is requested, rotation unlocks
     * immediately even if the dismissal is deferred.
     */
    private void dismissSpinner(final boolean shouldUnlockRotation) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (shouldUnlockRotation) {
                    RotationLocker.unlockRotation(BaseActivity.this);
                }

                if (mDialogFragmentSpinner == null) {
                    FirebaseCrashlytics.getInstance().log(
                            "Tried to dismiss null dialog in " + this.getClass()
                            .getSimpleName());

                    mDialogFragmentSpinnerState = DialogState.NO_DIALOG;
                } else if (mDialogFragmentSpinnerState != DialogState.DIALOG_VISIBLE) {
                    mDialogFragmentSpinnerState = DialogState.NO_DIALOG;
                    mDialogFragmentSpinner = null;
                } else if (mResumedFragments) {
                    if (getSupportFragmentManager() == null) {
                        FirebaseCrashlytics.getInstance().log(
                                "Fragment manager null while trying to dismiss fragment.\nSpinnerState = "
                                        + mDialogFragmentSpinnerState
                                        + ", dialog isAdded = " + mDialogFragmentSpinner
                                        .isAdded());
                    }

                    // A NullPointerException during dismissal is logged with the spinner's status,
                    // and the reference is cleared in any case.
                    try {
                        mDialogFragmentSpinner.dismiss();
                    } catch (NullPointerException e) {
                        FirebaseCrashlytics.getInstance().log("NPE when trying to dismiss spinner");

                        if (mDialogFragmentSpinner != null) {
                            FirebaseCrashlytics.getInstance().log(
                                    "Spinner was not null. Resumed=" + mDialogFragmentSpinner
                                            .isResumed()
                                            + ", Visible=" + mDialogFragmentSpinner.isVisible());
                        }

                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }

                    mDialogFragmentSpinnerState = DialogState.NO_DIALOG;
                    mDialogFragmentSpinner = null;
                } else {
                    // The deferred state records whether onResumeFragments should unlock rotation
                    // again when it dismisses.
                    mDialogFragmentSpinnerState = shouldUnlockRotation ? DialogState
                            .DIALOG_AWAITING_DISMISS : DialogState
                            .DIALOG_AWAITING_DISMISS_WITHOUT_UNLOCK;
                }
            }
        });
    }

    public final void dismissSpinner() {
        dismissSpinner(true);
    }

    /**
     * Posts the toast to the UI thread and uses the application context, so it can be called from
     * any thread.
     */
    public final void displayError(final String errorMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
            }
        });
    }

    public final void displayError(int messageResID) {
        displayError(getString(messageResID));
    }

    /**
     * Closes any spinner and unlocks rotation before the connection alert, which does nothing if
     * an alert is already showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionLostEvent event) {
        if (mDialogFragmentSpinner != null) {
            dismissSpinner();
        }

        displayConnectionAlertDialog();
    }

    /**
     * Only a dialog that needs no reload is closed; while mNeedToReload is set, either the reload
     * variant or the script-error dialog stays up.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetworkConnectionRestoredEvent event) {
        if (mAlertDialog != null && !mNeedToReload) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
            mConnectionLossShowing = false;
        }
    }

    /**
     * The script-error alert replaces any connection alert and forces a reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(JSErrorEvent event) {
        if (mDialogFragmentSpinner != null) {
            dismissSpinner();
        }

        FirebaseCrashlytics.getInstance().log("Js error event received");
        displayJSErrorAlertDialog();
    }

    /**
     * True only when there is an active network that reports being connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private boolean shouldLogTrimMemory(int level) {
        return level != mLastTrimMemoryLevel || ((System.currentTimeMillis() - mLastTrimMemoryTime)
                >= MILLISECONDS_BETWEEN_TRIM_MEMORY_LOGGING);
    }

    /**
     * Opens nothing if any alert is showing. Picks the reload variant when a reload is already
     * pending or the shared JS bridge has pending callbacks, and sets mNeedToReload so a restored
     * connection cannot close it. The plain variant offers only quit and is closed by a restore
     * event.
     */
    private void displayConnectionAlertDialog() {
        if (mAlertDialog == null) {
            mConnectionLossShowing = true;

            // A pending reload or pending JS callbacks require the reload dialog.
            if (mNeedToReload || (AppHelpers.getSharedJSBridge() != null
                    && AppHelpers.getSharedJSBridge().hasPendingCallbacks())) {
                mNeedToReload = true;

                FirebaseCrashlytics.getInstance().log("No connection reload dialog shown");

                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setTitle(R.string.noConnectionAlertTitle);
                builder.setMessage(R.string.connectLostReloadMessage);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.reloadButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FirebaseCrashlytics.getInstance().log("No connection reload pressed");

                        mNeedToReload = false;

                        mConnectionLossShowing = false;
                        mAlertDialog.dismiss();
                        mAlertDialog = null;

                        // Reload logs out and restarts the whole application; quit closes it
                        // through CustomActivityOnCrash.
                        LogoutHelper.logout(false);
                        restartApplication();
                    }
                });

                builder.setNegativeButton(R.string.quitAfterConnectionIssues, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cat.ereza.customactivityoncrash.CustomActivityOnCrash.closeApplication(BaseActivity.this,
                                SharedWebViewApplication.getCaocConfigBuilder().get());
                    }
                });

                mAlertDialog = builder.show();
            } else {
                mNeedToReload = false;

                FirebaseCrashlytics.getInstance().log("No connection dialog shown");

                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
                builder.setTitle(R.string.noConnectionAlertTitle);
                builder.setMessage(R.string.connectionLostMessage);
                builder.setCancelable(false);

                builder.setNegativeButton(R.string.quitAfterConnectionIssues, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cat.ereza.customactivityoncrash.CustomActivityOnCrash.closeApplication(BaseActivity.this,
                                SharedWebViewApplication.getCaocConfigBuilder().get());
                    }
                });

                mAlertDialog = builder.show();
            }
        }
    }

    /**
     * Sets both flags first so they are saved even if the activity is recreated before the user
     * responds; any connection alert is closed and its flag cleared.
     */
    private void displayJSErrorAlertDialog() {
        mNeedToReload = true;
        mJSErrorShowing = true;

        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
            mConnectionLossShowing = false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.jsErrorDialogTitle);
        builder.setMessage(R.string.jsErrorDialogMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.reloadButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                FirebaseCrashlytics.getInstance().log("Js Reload pressed");

                mNeedToReload = false;
                mJSErrorShowing = false;
                mAlertDialog.dismiss();
                mAlertDialog = null;

                LogoutHelper.logout(false);
                restartApplication();
            }
        });

        mAlertDialog = builder.show();
    }

    /**
     * The completeness key is read from, tested on and removed from the activity's current intent.
     */
    private String getCompletenessKey() {
        return getIntent().getStringExtra(COMPLETENESS_TODO_KEY);
    }

    private boolean hasCompletenessKey() {
        return getIntent().hasExtra(COMPLETENESS_TODO_KEY);
    }

    private void removeCompletenessKey() {
        getIntent().removeExtra(COMPLETENESS_TODO_KEY);
    }

    /**
     * NO_DIALOG and DIALOG_VISIBLE describe the actual state; the three awaiting states are
     * requests queued for onResumeFragments.
     */
    private enum DialogState {
        NO_DIALOG, DIALOG_VISIBLE, DIALOG_AWAITING_SHOW, DIALOG_AWAITING_DISMISS,
        DIALOG_AWAITING_DISMISS_WITHOUT_UNLOCK
    }
}
