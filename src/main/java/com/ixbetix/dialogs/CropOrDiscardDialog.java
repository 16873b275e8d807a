/*
 * Asks whether to crop or discard an image and reports the choice only through events on the
 * default EventBus, so the code that acts on it must be registered there. Crop posts
 * LaunchImageCropperEvent. Discard and cancelling the dialog, by back press or an outside tap,
 * both post DiscardImageEvent, so leaving without choosing counts as discarding.
 */
package com.ixbetix.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixbetix.R;
import com.ixbetix.events.DiscardImageEvent;
import com.ixbetix.events.LaunchImageCropperEvent;

import org.greenrobot.eventbus.EventBus;

public class CropOrDiscardDialog extends DialogFragment {

    @Override
    public void onCancel(DialogInterface dialog) {
        EventBus.getDefault().post(new DiscardImageEvent());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setPositiveButton(getActivity().getString(R.string.crop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new LaunchImageCropperEvent());
            }
        });

        builder.setNegativeButton(getActivity().getString(R.string.discard), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventBus.getDefault().post(new DiscardImageEvent());
            }
        });

        builder.setTitle(R.string.cropOrDiscardTitle);
        builder.setMessage(R.string.cropOrDiscardMessage);

        return builder.create();
    }
}
