/*
 * Owns at most one ProgressDialog for an Activity and lets background work change its text through
 * the MessageUpdater callbacks. show() closes any dialog it already holds and opens a new one that
 * the user cannot cancel. onMessageUpdate posts the change to the UI thread, so it only has an
 * effect once show() has created a dialog. cancel, dismiss and isShowing each do nothing, or
 * return false, when no dialog exists yet.
 */
package com.taltetor.ems_grocery_shopping.gui.controls;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.taltetor.ems_grocery_shopping.R;
import com.taltetor.ems_grocery_shopping.api.EMSAPI;
import com.taltetor.ems_grocery_shopping.utility.StringUtility;

public class EMSProgressDialog implements MessageUpdater {
    private ProgressDialog progressDialog;
    private Activity activity;

    @Override
    public void onMessageUpdate(int resourceId) {
        // Resolves the resource id through EMSAPI.getResources() and hands the text to the String
        // overload, so both paths share the same threading and null checks.
        this.onMessageUpdate(EMSAPI.getResources().getString(resourceId));
    }

    @Override
    public void onMessageUpdate(final String message) {
        if(this.activity != null) {
            try {
                // Dialog views may only be touched on the UI thread, and callers of this method
                // may be on a worker thread, so the update is posted there.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (message != null && !message.isEmpty()) {
                            String formattedMessage = StringUtility.padString(message, 30);
                            // progressDialog is read when the Runnable runs, not when it is
                            // posted, so if show() runs in between, the message goes to the newer
                            // dialog.
                            if (progressDialog != null) {
                                progressDialog.setMessage(formattedMessage);
                            }
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public EMSProgressDialog(Activity activity) {
        this.activity = activity;
    }

    public void cancel() {
        if (this.progressDialog != null) {
            this.progressDialog.cancel();
        }
    }

    public void dismiss() {
        try {
            if(this.progressDialog != null){
                this.progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isShowing() {
        if(this.progressDialog != null) {
            return this.progressDialog.isShowing();
        } else {
            return false;
        }
    }

    public void show(Context context, String title, String message, boolean indeterminate) {
        // Dismisses the old dialog first, so this wrapper never leaves an earlier dialog on screen
        // with no way to close it.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }

        try {
            this.progressDialog = new ProgressDialog(context, R.style.AppCompatAlertDialogStyle);
            this.progressDialog.setTitle(title);
            this.progressDialog.setMessage(message);
            this.progressDialog.setCanceledOnTouchOutside(false);
            this.progressDialog.setIndeterminate(indeterminate);
            this.progressDialog.show();
            // Together with setCanceledOnTouchOutside(false), neither a back press nor a tap
            // outside closes the dialog. Only cancel() or dismiss() does.
            this.progressDialog.setCancelable(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
