/*
 * Form row that edits the selected minimum and maximum of a RangeSeekBarValue through two numeric
 * text fields. init() binds and styles the fields and installs focus listeners. When a field loses
 * focus, its text is parsed into a new value that replaces only that bound and keeps the absolute
 * limits and the other bound from the row's current value. update() writes the current selected
 * bounds into the fields, then enables or greys them according to the row's disabled flag.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixbetix.R;
import com.ixbetix.forms.value_objects.RangeSeekBarValue;
import com.ixbetix.helper_classes.EditTextAdjustCursor;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.view.FormTitleFieldCell;

public class FormRangeEditTextFieldCell extends FormTitleFieldCell<RangeSeekBarValue> {

    public static final String FormRowDescriptorTypeRangeEditText = "rangeEditText";


    /**
     * Both fields are bound in init() and must exist in the inflated layout before update() runs.
     */
    private EditTextAdjustCursor minEditText, maxEditText;

    public FormRangeEditTextFieldCell(Context context, RowDescriptor<RangeSeekBarValue> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_range_edit_text;
    }

    @Override
    protected void init() {
        super.init();

        minEditText = (EditTextAdjustCursor)findViewById(R.id.minEditText);
        maxEditText = (EditTextAdjustCursor)findViewById(R.id.maxEditText);

        // mutate() gives each field its own background drawable, so tinting the underline does not
        // change a drawable shared with other views.
        minEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.editTextLine),
                PorterDuff.Mode.SRC_ATOP);
        maxEditText.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.editTextLine),
                PorterDuff.Mode.SRC_ATOP);

        minEditText.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Body1);
        maxEditText.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Body1);

        minEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The value is committed only when focus is lost, so typing does not touch the row
                // value until the user moves away from the field.
                if (!hasFocus) {
                    RangeSeekBarValue value = getRowDescriptor().getValueData();
                    // Text that is not a whole number, including an empty field, throws
                    // NumberFormatException and is ignored, which leaves the row value unchanged
                    // while the field still shows the typed text; for example, "12" sets a new
                    // minimum of 12, while "" changes nothing.
                    try {
                        RangeSeekBarValue newValue =
                                new RangeSeekBarValue(value.absoluteMinValue, value.absoluteMaxValue,
                                        Integer.valueOf(minEditText.getText().toString()),value.selectedMaxValue);
                        onValueChanged(new Value<RangeSeekBarValue>(newValue));
                    } catch (NumberFormatException e) {}
                }
            }
        });

        maxEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Mirrors the min listener, but only selectedMaxValue is replaced.
                if (!hasFocus) {
                    RangeSeekBarValue value = getRowDescriptor().getValueData();
                    try {
                        RangeSeekBarValue newValue =
                                new RangeSeekBarValue(value.absoluteMinValue, value.absoluteMaxValue,
                                        value.selectedMinValue, Integer.valueOf(maxEditText.getText().toString()));
                        onValueChanged(new Value<RangeSeekBarValue>(newValue));
                    } catch (NumberFormatException e) {}
                }
            }
        });
    }

    @Override
    public void update() {
        super.update();

        RangeSeekBarValue value = getRowDescriptor().getValueData();
        // A null value leaves the fields' text as it is, but the enabled state and colours below
        // are still applied.
        if (value != null) {
            minEditText.setText(String.valueOf(value.selectedMinValue));
            maxEditText.setText(String.valueOf(value.selectedMaxValue));
        }

        // Disabled rows get non-editable fields in the tertiary text colour, and enabled rows
        // switch back to the primary colour, so a row can change either way across updates.
        minEditText.setEnabled(!getRowDescriptor().isDisabled());
        maxEditText.setEnabled(!getRowDescriptor().isDisabled());
        if (getRowDescriptor().isDisabled()) {
            minEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary));
            maxEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorTertiary));
        } else {
            minEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            maxEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        }
    }
}
