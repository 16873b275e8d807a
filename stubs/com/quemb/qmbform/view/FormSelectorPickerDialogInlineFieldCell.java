// Stand-in for QMBForm's FormSelectorPickerDialogInlineFieldCell: picks one selector option in a dialog.
package com.quemb.qmbform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.exceptions.NoSelectorOptionsException;

/**
 * Shows the display text of the option whose key is the row value; choosing an option stores its key.
 */
public class FormSelectorPickerDialogInlineFieldCell extends FormDetailTextInlineFieldCell {

    public FormSelectorPickerDialogInlineFieldCell(Context context, RowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }

    @Override
    public void onCellSelected() {
        final FormOptionsMap options = getRowDescriptor().getSelectorOptions();
        if (options == null || options.isEmpty()) {
            throw new NoSelectorOptionsException();
        }
        String[] titles = new String[options.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = options.getDisplayText(i);
        }
        new AlertDialog.Builder(getContext())
                .setTitle(getRowDescriptor().getTitle())
                .setSingleChoiceItems(titles, options.indexOfKey(getRowDescriptor().getValueData()), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onValueChanged(new Value<>(options.getKey(which)));
                        update();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void update() {
        updateTitle();
        getDetailTextView().setHint(getRowDescriptor().getHint(getContext()));
        FormOptionsMap options = getRowDescriptor().getSelectorOptions();
        int index = options == null ? -1 : options.indexOfKey(getRowDescriptor().getValueData());
        getDetailTextView().setText(index < 0 ? "" : options.getDisplayText(index));
    }
}
