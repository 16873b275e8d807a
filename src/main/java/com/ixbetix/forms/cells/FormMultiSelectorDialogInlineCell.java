/*
 * Form row that lets the user pick any number of options from the row's selector options in a
 * multi-choice dialog, and shows the chosen options as a comma-separated summary. Selecting the
 * cell builds the dialog from the options map and pre-checks each option whose key is already in
 * the row's list value. Toggles are kept in a local array and are only committed when OK is
 * pressed, which stores the checked keys as a new list value and refreshes the display.
 * mDialogShowing is set after show() and cleared by the dismiss listener, so extra taps while the
 * dialog is open do nothing.
 */
package com.ixbetix.forms.cells;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.R;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.exceptions.NoSelectorOptionsException;
import com.quemb.qmbform.view.FormSelectorPickerDialogInlineFieldCell;

import java.util.ArrayList;
import java.util.List;

public class FormMultiSelectorDialogInlineCell extends FormSelectorPickerDialogInlineFieldCell {

    public static final String FormRowDescriptorTypeMultiSelector = "multiSelector";

    /**
     * True from dialog.show() until the dialog is dismissed by any route, whether OK, back or a
     * tap outside, because all of them end in the dismiss listener.
     */
    private boolean mDialogShowing = false;

    public FormMultiSelectorDialogInlineCell(Context context, RowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    public void onCellSelected() {
        if (mDialogShowing) {
            // don't open a second dialog while one is showing
            return;
        }

        FormOptionsMap formOptionsMap = getRowDescriptor().getSelectorOptions();
        if (formOptionsMap != null && formOptionsMap.size() > 0) {

            final String[] titles = new String[formOptionsMap.size()];
            // These arrays are indexed like the options map, so position i in titles, checked and
            // the map refers to the same option.
            final boolean[] checked = new boolean[formOptionsMap.size()];

            // restore saved state
            List<String> values = (List<String>) getRowDescriptor().getValueData();
            for (int i = 0; i < formOptionsMap.size(); i++) {

                // title
                titles[i] = formOptionsMap.getDisplayText(i);

                // checked
                if (values != null && values.contains(formOptionsMap.getKey(i))) {
                    checked[i] = true;
                } else {
                    checked[i] = false;
                }
            }

            // create the dialog with the options and their checked state
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMultiChoiceItems(titles, checked, new DialogInterface.OnMultiChoiceClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                    // Only the local array changes here; the row value stays untouched until OK is
                    // pressed, so dismissing the dialog any other way discards the toggles.
                    checked[which] = isChecked;
                }
            });

            builder.setPositiveButton(R.string.okButtonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // value
                    List<Object> newValue = new ArrayList<>();
                    // Keys are collected in options-map order, not in the order they were ticked;
                    // for example, ticking option 2 and then option 0 stores [key0, key2].
                    for (int i = 0; i < formOptionsMap.size(); i++) {
                        if (checked[i]) {
                            newValue.add(formOptionsMap.getKey(i));
                        }
                    }

                    // store the keys of the checked options
                    onValueChanged(new Value<List<Object>>(newValue));
                    // Refreshes the summary text right away from the value that was just stored.
                    update();

                    dialog.dismiss();
                }
            });

            builder.setTitle(getRowDescriptor().getTitle());

            Dialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialogShowing = false;
                }
            });
            dialog.show();
            // The flag is set after show(), and the dismiss listener clears it, so the guard at
            // the top of onCellSelected only blocks while this dialog is on screen.
            mDialogShowing = true;

        } else if (isEnabled()) {
            throw new NoSelectorOptionsException();
        }
    }

    @Override
    public void update() {
        // Rebuilds the detail text from the current value on every call: the hint is applied
        // first, then the display texts of the selected keys.
        this.updateTitle();

        // Hint
        if (getRowDescriptor().getHint(getContext()) != null) {
            getDetailTextView().setHint(getRowDescriptor().getHint(getContext()));
        }

        // Value
        Value<List<String>> value = getRowDescriptor().getValue();
        if (value != null && value.getValue() != null) {

            StringBuilder builder = new StringBuilder();
            List<String> selectedValues = value.getValue();
            FormOptionsMap formOptionsMap = getRowDescriptor().getSelectorOptions();
            if (formOptionsMap != null) {
                for (int i = 0; i < formOptionsMap.size(); i++) {
                    // Output follows the options-map order, and keys in the value that are not in
                    // the map are ignored; if there is no options map, the text ends up empty.
                    if (selectedValues.contains(formOptionsMap.getKey(i))) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(formOptionsMap.getDisplayText(i));
                    }
                }
            }

            getDetailTextView().setText(builder.toString());
        } else {
            // A null value, or a value wrapping null, clears the summary, so the TextView shows
            // its hint instead.
            getDetailTextView().setText("");
        }
    }
}
