package com.taltetor.ems_grocery_shopping.gui.controls;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.taltetor.ems_grocery_shopping.R;
import com.taltetor.ems_grocery_shopping.constants.ErrorConstants;
import com.taltetor.ems_grocery_shopping.public_api.EMSMessage;

public class EMSAlertDialog extends AlertDialog.Builder
        implements DialogInterface.OnClickListener {
    private static final String ALERT_CANCEL = "Cancel";
    private static final String ALERT_OK = "OK";
    private final Callback listener;
    private String alertId;
    private Object extra = null;
    private int errorConstant;

    public EMSAlertDialog(Context context) {
        super(context);
        this.listener = null;
        this.alertId = "";
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void show(String title, String message, boolean positive) {
        if (positive) {
            this.show(title, message, ALERT_OK, ALERT_CANCEL, true);
        } else {
            this.show(title, message, ALERT_OK, null, false);
        }
    }

    /***
     * Show a dialog with the specified Title, Message and Button Labels
     *
     * @param title             The Dialog Title.
     * @param message           The Dialog Message.
     * @param positiveButton    The text to use for the positive Button.
     * @param negativeButton    The text to use for the negative Button.
     * @param defaultButtonSave Whether the dialog can be cancelled.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void show(String title, String message, String positiveButton, String negativeButton, boolean defaultButtonSave) {
        if(title != null && !title.isEmpty())
            this.setTitle(title);
        this.setMessage(message);
        this.setCancelable(defaultButtonSave);
        this.setPositiveButton(positiveButton, this);
        if (negativeButton != null) {
            this.setNegativeButton(negativeButton, this);
        }

        try {
            AlertDialog dialog = this.show();
            if (dialog != null) {
                Button btn_ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn_ok.setTextColor(dialog.getContext().getResources().getColor(R.color.colorAccent, null));
                if (negativeButton != null) {
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(dialog.getContext().getResources().getColor(R.color.colorAccent, null));
                }
                if(title != null && !title.isEmpty()) {
                    int alertTitleId = androidx.appcompat.R.id.alertTitle;
                    TextView alertTitle = (TextView) dialog.findViewById(alertTitleId);
                    alertTitle.setTextColor(dialog.getContext().getResources().getColor(R.color.black, null));
                }
                int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                View divider = dialog.findViewById(dividerId);
                if(divider != null)
                {
                    divider.setBackgroundColor(Color.parseColor("#F6F6F6"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /***
     * Create a dialog whose button clicks are reported to the listener with the given alert id.
     */
    public EMSAlertDialog(Context context, Callback listener, String alertId) {
        super(context);
        this.listener = listener;
        this.alertId = alertId;
    }

    /***
     * Create a dialog for the given error constant, shown through showError().
     */
    public EMSAlertDialog(Context context, Callback listener, int errorCode) {
        super(context);
        this.listener = listener;
        this.errorConstant = errorCode;
    }

    /***
     * @brief   Get the extra state passed into the alert dialog before it was presented to the user.
     *
     * @return  Object associated with the caller.     */
    public Object getExtra() {
        return extra;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (this.listener != null) {
            this.listener.onAlertClickListener(this.alertId, (i == DialogInterface.BUTTON_POSITIVE), (i == DialogInterface.BUTTON_NEUTRAL), this.extra);
        }
    }

    /***
     *
     * @param extra   Extra data to send to callback.
     */
    public void setExtra(Object extra){
        this.extra = extra;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void showError(){
        ErrorConstants errors = new ErrorConstants();
        EMSMessage messageObject = errors.getMessage(this.errorConstant);
        this.show(messageObject.getTitle(), messageObject.getResponse(), ALERT_OK,null, false);
    }

    /***
     * @brief   Receives the button clicks of the alert dialog.
     */
    public interface Callback {
        void onAlertClickListener(String alertId, boolean positive, boolean neutral, Object extra);
    }
}
