/*
 * Dialog that asks for a collection title and description, used both to create a collection and to
 * edit one. The arguments decide the mode: newInstance supplies them, which gives the edit title
 * and pre-filled fields, while a fragment made without arguments shows the create title with empty
 * fields. On Save the title must be non-empty. The text is then handed to the host activity, or
 * else to the target fragment, through CollectionInfoDialogInterface, and the dialog closes.
 */
package com.ixbetix.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ixbetix.R;

public class CollectionInfoDialogFragment extends DialogFragment {

    /**
     * Callback the host implements to receive the entered text; the activity is checked before the
     * target fragment.
     */
    public interface CollectionInfoDialogInterface {
        void setTitleAndDescription(String title, String description);
    }

    public static CollectionInfoDialogFragment newInstance(String title, String description) {

        CollectionInfoDialogFragment frag = new CollectionInfoDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("description", description);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_collection_info, null);

        EditText titleEditText = layout.findViewById(R.id.collectionInfoTitle);
        EditText descriptionEditText = layout.findViewById(R.id.collectionInfoDescription);
        Bundle args = getArguments();
        int titleRes;
        if(args != null) {
            titleRes = R.string.editCollectionDetails;
            // Pre-fills only on first creation, so text the user typed before a recreation is not
            // replaced by the original arguments.
            if(savedInstanceState == null) {
                titleEditText.setText(args.getString("title"));
                descriptionEditText.setText(args.getString("description"));
            }
        }
        else {
            titleRes = R.string.createACollection;
        }


        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle(titleRes);

        // The positive button gets no listener here; its real click listener is set in onShow.
        // Setting the button's OnClickListener directly bypasses AlertDialog's automatic dismiss,
        // so a blank title can keep the dialog open.
        builder.setPositiveButton(R.string.save, null);
        builder.setNegativeButton(R.string.cancel_button_text, null);

        builder.setView(layout);

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String title = titleEditText.getText().toString();
                        // Only a zero-length title is rejected: a toast is shown and the dialog
                        // stays open for correction.
                        if(title.isEmpty()) {
                            Toast.makeText(getContext(), R.string.titleCantBeBlank, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // If neither the activity nor the target fragment implements the
                            // interface, the text is not delivered, but the dialog still closes.
                            if (getActivity() instanceof CollectionInfoDialogInterface) {
                                ((CollectionInfoDialogInterface) getActivity()).setTitleAndDescription(title, descriptionEditText.getText().toString());
                            }
                            else if (getTargetFragment() != null && getTargetFragment() instanceof CollectionInfoDialogInterface) {
                                ((CollectionInfoDialogInterface) getTargetFragment()).setTitleAndDescription(title, descriptionEditText.getText().toString());
                            }
                            dialog.dismiss();
                        }
                    }
                });
            }

        });

        return alertDialog;
    }
}
