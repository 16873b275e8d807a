package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.InputType;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

/**
 * Integer version of the positive-only inline field. Text is parsed with Integer.parseInt and
 * checked with valueIsValid; a valid number is sent to onValueChanged, and otherwise the field is
 * reset to the stored value and displayError runs. Subclasses widen the range and change the
 * message through those two methods.
 */
public class FormEditPositiveIntegerInlineFieldCell extends FormEditTextAdjustCursorInlineFieldCell<Integer> {

    public final static String FormRowDescriptorTypeEditPositiveIntegerInline = "editPositiveIntegerInline";

    public FormEditPositiveIntegerInlineFieldCell(Context context, RowDescriptor<Integer> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        // Selecting all on focus makes a new number replace the old one.
        getEditView().setSelectAllOnFocus(true);
    }

    @Override
    protected void setInputType() {
        getEditView().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void updateEditView() {
        // Show the current value if it is valid
        Integer value = getRowDescriptor().getValueData();
        // A null or invalid stored value leaves the field's text as it is.
        if (value != null && valueIsValid(value)) {
            String valueString = AppHelpers.formatStringFromNumber(value.intValue());
            getEditView().setText(valueString);
        }
    }

    @Override
    protected void onEditTextChanged(String value) {
        try {
            // parseInt throws for "1.5", for empty text and for numbers beyond int range; all of
            // these reset the field and show the error.
            Integer number = Integer.parseInt(value);
            if (number == null || !valueIsValid(number)) {
                // Reset the edit view to the stored value
                updateEditView();
                displayError();
            }
            else {
                onValueChanged(new Value(number));
            }
        }
        catch (NumberFormatException exception) {
            // Reset the edit view to the stored value
            updateEditView();
            displayError();
        }
    }

    protected boolean valueIsValid(int value) {
        return value > 0;
    }

    protected void displayError() {
        Toast.makeText(getContext(), getRowDescriptor().getTitle() + getContext().getString(R.string.greaterThanZeroError), Toast.LENGTH_LONG).show();
    }
}
