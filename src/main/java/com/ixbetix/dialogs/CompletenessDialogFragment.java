/*
 * Shows an untitled dialog with a screenshot and an instruction text, both passed as resource ids,
 * plus two buttons. OK just closes it; Take me there closes it and starts the intent given to
 * newInstance. Tapping the screenshot makes the completenessThisIsAScreenshot label visible.
 */
package com.ixbetix.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import com.ixbetix.R;

public class CompletenessDialogFragment extends DialogFragment {

    /**
     * Creates a completeness dialog box
     *
     * @param completenessIntent the intent to launch if "Take me there" is pressed
     * @param imageId the screenshot of the process to guide the user
     * @param textId the text to instruct the user
     * @return a completeness dialog fragment
     */
    public static CompletenessDialogFragment newInstance(Intent completenessIntent, @DrawableRes int imageId, @StringRes int textId) {

        CompletenessDialogFragment frag = new CompletenessDialogFragment();

        Bundle args = new Bundle();
        args.putInt("text", textId);
        args.putInt("image", imageId);
        args.putParcelable("intent", completenessIntent);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // All three values come from the arguments written by newInstance, so the fragment must be
        // created through it.
        final int textRes = getArguments().getInt("text");
        final int imageRes = getArguments().getInt("image");
        final Intent completenessIntent = getArguments().getParcelable("intent");

        final Dialog dialog = new Dialog(getContext());
        // The title feature has to be requested before setContentView; Android rejects window
        // feature requests once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_completeness);

        final TextView thisIsAScreenshot = dialog.findViewById(R.id.completenessThisIsAScreenshot);
        ImageView completenessImage = dialog.findViewById(R.id.completenessImage);
        completenessImage.setImageResource(imageRes);
        completenessImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is only ever made visible here; nothing hides it again while the
                // dialog is open.
                thisIsAScreenshot.setVisibility(View.VISIBLE);
            }
        });

        TextView completenessText = dialog.findViewById(R.id.completenessText);
        completenessText.setText(textRes);

        dialog.findViewById(R.id.completenessButtonOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.completenessButtonTakeMeThere).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed first, then the stored intent is started from the fragment.
                dialog.dismiss();
                startActivity(completenessIntent);
            }
        });

        return dialog;
    }
}
