/*
 * Shows a non-cancellable, untitled progress spinner on a transparent, dimmed window and closes it
 * by itself if it stays up too long. Both show overloads start a one-minute Timer before showing.
 * When the timer fires, it logs to Crashlytics, posts DialogTimeoutEvent on EventBus and dismisses
 * the fragment. onDismiss cancels and clears the timer, so a dismiss before the minute is up stops
 * the timeout event.
 */
package com.ixbetix.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ixbetix.R;
import com.ixbetix.events.DialogTimeoutEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TimeoutLoadingDialogFragment extends DialogFragment {
    /**
     * Set from show until dismissal; each show creates a new Timer.
     */
    private Timer mMaxShowTimer;

    public static TimeoutLoadingDialogFragment newInstance() {
        TimeoutLoadingDialogFragment frag = new TimeoutLoadingDialogFragment();

        Bundle args = new Bundle();
        frag.setArguments(args);

        return frag;
    }

    private void startTimer() {
        mMaxShowTimer = new Timer();
        // The task runs once, on the Timer's own background thread, after 60 * 1000 ms, that is 60
        // seconds.
        mMaxShowTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                FirebaseCrashlytics.getInstance().log("Timed out progress dialog fragment");
                EventBus.getDefault().post(new DialogTimeoutEvent());
                dismiss();
            }
        }, 60 * 1000);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both the fragment and the dialog are made non-cancellable, so back presses and outside
        // touches cannot close it; only dismiss or the timeout can.
        setCancelable(false);
        Dialog dialog = new Dialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ProgressBar progressBar = (ProgressBar) LayoutInflater.from(getContext()).inflate(R.layout.dialog_loading, null);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.loadingColor), PorterDuff.Mode.SRC_IN);
        dialog.setContentView(progressBar);

        // The transparent background leaves only the progress bar visible over a 0.4 dim.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setDimAmount(0.4f);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The check covers a dismiss with no timer running, for example when the timer has already
        // been cleared.
        if(mMaxShowTimer != null) {
            mMaxShowTimer.cancel();
            mMaxShowTimer = null;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        startTimer();
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        startTimer();
        return super.show(transaction, tag);
    }

    /**
     * Stores a title id under "title", the same key TimeoutProgressDialogFragment reads in its
     * onCreateDialog.
     */
    public static TimeoutLoadingDialogFragment newInstance(@StringRes int titleId) {
        TimeoutLoadingDialogFragment frag = new TimeoutLoadingDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", titleId);
        frag.setArguments(args);

        return frag;
    }
}
