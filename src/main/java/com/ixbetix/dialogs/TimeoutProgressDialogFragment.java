/*
 * Replaces the spinner with a titled horizontal ProgressDialog while keeping the parent's
 * non-cancellable setup and one-minute timeout, since show and onDismiss are inherited. Callers
 * push progress and title changes through updateProgress and updateTitle, which do nothing while
 * no dialog exists.
 */
package com.ixbetix.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.ixbetix.R;

public class TimeoutProgressDialogFragment extends TimeoutLoadingDialogFragment {

    public static TimeoutProgressDialogFragment newInstance(@StringRes int titleId, boolean isIndeterminate) {
        TimeoutProgressDialogFragment frag = new TimeoutProgressDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putBoolean("indeterminate", isIndeterminate);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setCanceledOnTouchOutside(false);
        // Defaults to indeterminate when the argument is missing; progress values set through
        // updateProgress show on the bar only in determinate mode.
        dialog.setIndeterminate(getArguments().getBoolean("indeterminate", true));
        // Falls back to the loading-ellipsis string when no title id was stored, as with the
        // parent's no-argument newInstance.
        dialog.setTitle(getArguments().getInt("title", R.string.loadingEllipsis));
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // A null format hides the count text beside the bar, leaving the percentage.
        dialog.setProgressNumberFormat(null);
        return dialog;
    }

    public void updateProgress(int progress) {
        ProgressDialog dialog = (ProgressDialog) getDialog();
        if(dialog != null) {
            dialog.setProgress(progress);
        }
    }

    public void updateTitle(String newTitle) {
        Dialog dialog = getDialog();
        if(dialog != null) {
            dialog.setTitle(newTitle);
        }
    }
}
