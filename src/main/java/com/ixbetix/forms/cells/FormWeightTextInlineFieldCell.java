/*
 * Weight entry cell whose row value is a UnitsBasedValue kept in pounds. Typed text is parsed,
 * converted from kilograms when the row is metric, and reported as a new UnitsBasedValue.
 * updateEditView does the reverse: it converts to kilograms for display, rounds to a few
 * significant digits and sets the kg or lbs trailing label.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.InputType;
import android.widget.Toast;

import com.ixbetix.R;
import com.ixbetix.forms.value_objects.UnitsBasedValue;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.math.BigDecimal;
import java.math.MathContext;

public class FormWeightTextInlineFieldCell extends FormEditTextAdjustCursorInlineFieldCell<UnitsBasedValue> {
    public final static String FormRowDescriptorTypeWeightInline ="weightInline";

    public FormWeightTextInlineFieldCell(Context context, RowDescriptor<UnitsBasedValue> rowDescriptor) {
        super(context, rowDescriptor);
    }

    /**
     * Precision grows with size: under 10 keeps 2 significant digits, under 100 keeps 3, and
     * anything else keeps 4. For example, 7.46 gives "7.5", 45.67 gives "45.7", 182.34 gives
     * "182.3", and 150.0 gives "150", because stripTrailingZeros with toPlainString drops the
     * zeros without switching to exponent form.
     */
    private String formatStringFromWeightNumber(double weight) {
        BigDecimal bd = new BigDecimal(weight);
        if (weight < 10) {
            bd = bd.round(new MathContext(2));
        } else if (weight < 100) {
            bd = bd.round(new MathContext(3));
        } else {
            bd = bd.round(new MathContext(4));
        }
        return bd.stripTrailingZeros().toPlainString();
    }

    @Override
    protected void init() {
        super.init();
        // Selecting all on focus means new typing replaces the shown number instead of appending
        // to it.
        getEditView().setSelectAllOnFocus(true);
    }

    @Override
    protected void onEditTextChanged(String value) {
        UnitsBasedValue unitsBasedValue = getRowDescriptor().getValueData();
        // Works on a copy, so the descriptor's current object is left as it was and onValueChanged
        // receives a separate new one.
        UnitsBasedValue valueToSet = new UnitsBasedValue(unitsBasedValue.value, unitsBasedValue.units);

        try {
            if (valueToSet.isMetric()) {
                valueToSet.value = UnitsBasedValue.kg_to_lbs(Double.parseDouble(value));
            } else {
                valueToSet.value = Double.parseDouble(value);
            }

            onValueChanged(new Value<>(valueToSet));
        }
        catch(NumberFormatException e) {
            // Text that does not parse, such as "12a" or an empty field, restores the stored
            // weight and shows the row title followed by the must-be-number message.
            updateEditView();
            Toast.makeText(getContext(), getRowDescriptor().getTitle() + getContext().getString(R.string.mustBeNumberError), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void setInputType() {
        getEditView().setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
    }

    @Override
    protected void updateEditView() {
        UnitsBasedValue value = getRowDescriptor().getValueData();
        Double unitsBasedValue = value.value;
        if(value.isMetric())
        {
            // Zero is shown as an empty field rather than "0".
            if (unitsBasedValue != 0.0) {
                Double foodNumber = UnitsBasedValue.lbs_to_kg(unitsBasedValue);
                getEditView().setText(formatStringFromWeightNumber(foodNumber));
            }
            else {
                getEditView().setText("");
            }
            getTrailingLabelTextView().setText(R.string.kgUnits);
        }
        else {
            if (unitsBasedValue != 0.0) {
                getEditView().setText(formatStringFromWeightNumber(unitsBasedValue));
            }
            else {
                getEditView().setText("");
            }
            getTrailingLabelTextView().setText(R.string.lbsUnits);
        }
    }

    @Override
    protected int getResource() {
        return R.layout.cell_edit_text_adjust_cursor_trailing_label_inline;
    }
}
