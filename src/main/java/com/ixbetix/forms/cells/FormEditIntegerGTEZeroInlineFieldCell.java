/*
 * An integer inline field that also accepts zero. It overrides only valueIsValid and the error
 * toast of the positive-only parent, so typing 0 reaches onValueChanged instead of being reset to
 * the stored value with an error.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.widget.Toast;

import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;

public class FormEditIntegerGTEZeroInlineFieldCell extends FormEditPositiveIntegerInlineFieldCell {

    public final static String FormRowDescriptorTypeEditIntegerGTEZeroInline = "editIntegerGTEZeroInline";

    public FormEditIntegerGTEZeroInlineFieldCell(Context context, RowDescriptor<Integer> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void displayError() {
        Toast.makeText(getContext(), getRowDescriptor().getTitle() + getContext().getString(R.string.greaterThanOrEqualToZeroError), Toast.LENGTH_LONG).show();
    }

    @Override
    protected boolean valueIsValid(int value) {
        return value >= 0;
    }
}
