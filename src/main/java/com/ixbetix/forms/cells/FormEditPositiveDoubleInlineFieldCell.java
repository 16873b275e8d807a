/*
 * Numeric inline field for a Double that must be greater than zero. Typed text goes to
 * onEditTextChanged, is parsed and checked with valueIsValid; a valid number goes to
 * onValueChanged, and anything else puts the stored value back in the field and calls
 * displayError. Subclasses change the allowed range and message by overriding valueIsValid and
 * displayError; updateEditView uses the same check.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.InputType;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class FormEditPositiveDoubleInlineFieldCell extends FormEditTextAdjustCursorInlineFieldCell<Double> {

    public final static String FormRowDescriptorTypeEditPositiveDoubleInline = "editPositiveDoubleInline";

    public FormEditPositiveDoubleInlineFieldCell(Context context, RowDescriptor<Double> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        // Selecting all on focus lets a new number replace the old one instead of being added to
        // it.
        getEditView().setSelectAllOnFocus(true);

    }

    @Override
    protected void setInputType() {
        final int inputType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        getEditView().setInputType(inputType);
    }

    @Override
    protected void updateEditView() {
        // Show the current value if it is valid
        Double value = getRowDescriptor().getValueData();
        // A null or invalid stored value leaves the field's text as it is.
        if (value != null && valueIsValid(value)) {
            String valueString = AppHelpers.formatStringFromNumber(value);
            getEditView().setText(valueString);
        }
    }

    @Override
    protected void onEditTextChanged(String value) {
        try {
            // "abc" or empty text throws and goes to the catch; "-2" parses but fails the check;
            // both end with a reset and an error.
            Double number = Double.parseDouble(value);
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

    protected boolean valueIsValid(double value) {
        return value > 0;
    }

    protected void displayError() {
        Toast.makeText(getContext(), getRowDescriptor().getTitle() + getContext().getString(R.string.greaterThanZeroError), Toast.LENGTH_LONG).show();
    }
}
