/*
 * Weight input cell for a rate of weight change, built on FormWeightTextInlineFieldCell. It
 * accepts signed decimals, shows infinite values with their own strings, and warns when a changed
 * value goes above 2.0 or below -2.0. Text edits reach the overridden onValueChanged through the
 * parent's parsing, so the warning sees the value after the parent's kilogram-to-pound conversion.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.InputType;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.forms.value_objects.UnitsBasedValue;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class FormWeightGoalRateTextInlineFieldCell extends FormWeightTextInlineFieldCell {
    public final static String FormRowDescriptorTypeWeightGoalRateInline ="weightGoalRateInline";

    public FormWeightGoalRateTextInlineFieldCell(Context context, RowDescriptor<UnitsBasedValue> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    public void onValueChanged(Value<?> value) {
        super.onValueChanged(value);

        UnitsBasedValue unitsBasedValue = (UnitsBasedValue)value.getValue();
        // The check uses the stored value: 2.5 or -3 warn, while 2.0 and -2.0 do not. The message
        // is picked by the row's unit system.
        if (unitsBasedValue != null && (unitsBasedValue.value > 2.0 || unitsBasedValue.value < -2.0)) {
            int weightChangeMessage = unitsBasedValue.isMetric() ? R.string.weightChangeWarningKgs : R.string.weightChangeWarningLbs;
            Toast toast = Toast.makeText(getContext(), weightChangeMessage, Toast.LENGTH_LONG);
            // From Android 11 (R) on, a text toast's view is not available for restyling, so the
            // yellow background and text colour are set only on older versions.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                toast.getView().setBackgroundColor(Color.YELLOW);
                ((TextView)toast.getView().findViewById(android.R.id.message)).setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            }
            toast.show();
        }
    }

    @Override
    protected void setInputType() {
        // Adds the signed flag that the parent's input type lacks, so a negative rate can be
        // typed.
        getEditView().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED |InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    /**
     * Stored values are in pounds, so metric rows convert with lbs_to_kg before display.
     * Infinities show fixed strings and zero leaves the field empty. Other numbers go through
     * AppHelpers.formatStringFromNumber instead of the parent's private significant-digit
     * formatter.
     */
    @Override
    protected void updateEditView() {
        UnitsBasedValue value = getRowDescriptor().getValueData();
        Double unitsBasedValue = value.value;
        if(value.isMetric())
        {
            if(unitsBasedValue == Double.POSITIVE_INFINITY) {
                getEditView().setText(R.string.positiveInfinity);
            }
            else if(unitsBasedValue == Double.NEGATIVE_INFINITY) {
                getEditView().setText(R.string.negativeInfinity);
            }
            else if (unitsBasedValue != 0.0) {
                Double foodNumber = UnitsBasedValue.lbs_to_kg(unitsBasedValue);
                getEditView().setText(AppHelpers.formatStringFromNumber(foodNumber));
            }
            else {
                getEditView().setText("");
            }
            getTrailingLabelTextView().setText(R.string.kgUnits);
        }
        else {
            if(unitsBasedValue == Double.POSITIVE_INFINITY) {
                getEditView().setText(R.string.positiveInfinity);
            }
            else if(unitsBasedValue == Double.NEGATIVE_INFINITY) {
                getEditView().setText(R.string.negativeInfinity);
            }
            else if (unitsBasedValue != 0.0) {
                getEditView().setText(AppHelpers.formatStringFromNumber(unitsBasedValue));
            }
            else {
                getEditView().setText("");
            }
            getTrailingLabelTextView().setText(R.string.lbsUnits);
        }
    }
}
