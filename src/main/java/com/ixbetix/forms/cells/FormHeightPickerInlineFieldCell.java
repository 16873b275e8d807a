/*
 * An inline cell for a height value held in inches inside UnitsBasedValue. Depending on the
 * value's units, the height is shown and picked either in centimetres or in feet and inches.
 * Selecting the cell opens an AlertDialog with wheel pickers, preset from the current value. On
 * Done, the wheel positions are converted back to inches, a new value object carrying the same
 * units is reported through onValueChanged, and the detail text is refreshed. mDialogShowing
 * prevents two dialogs from being open at once.
 */
package com.ixbetix.forms.cells;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.ixbetix.R;
import com.ixbetix.forms.value_objects.UnitsBasedValue;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.view.FormDetailTextInlineFieldCell;

public class FormHeightPickerInlineFieldCell extends FormDetailTextInlineFieldCell<UnitsBasedValue> {

    /**
     * Set after the dialog is shown and cleared in its dismiss listener.
     */
    private boolean mDialogShowing = false;

    /**
     * Metric wheel range; wheel index 0 is 90 cm and index 150 is 240 cm.
     */
    private static final int METRIC_HEIGHT_MIN = 90;
    private static final int METRIC_HEIGHT_MAX = 240;

    /**
     * Feet wheel range; index 0 is 3 feet.
     */
    private static final int IMPERIAL_FEET_MIN = 3;
    private static final int IMPERIAL_FEET_MAX = 7;

    /**
     * Inches wheel range; each index equals the inch count, because the minimum is 0.
     */
    private static final int IMPERIAL_INCHES_MIN = 0;
    private static final int IMPERIAL_INCHES_MAX = 11;

    public FormHeightPickerInlineFieldCell(Context context, RowDescriptor<UnitsBasedValue> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.selector_picker_dialog_inline_field_cell;
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }

    /**
     * The row value must be non-null. The display is derived from the stored inches on every call,
     * never from the wheels.
     */
    private void updateDisplayText() {

        UnitsBasedValue heightValue = getRowDescriptor().getValueData();

        if (heightValue.isMetric()) {
            int heightCM = UnitsBasedValue.inches_to_cm(heightValue.value);
            // A non-positive centimetre result shows only the unit "cm" as a placeholder.
            getDetailTextView().setText(heightCM > 0?String.valueOf(heightCM) + " cm":"cm");
        }
        else {
            int feet = UnitsBasedValue.inches_to_feet(heightValue.value);
            int remainingInches = UnitsBasedValue.inches_to_remaining_inches(heightValue.value);
            // The imperial placeholder is chosen by testing the raw inches, not the computed feet.
            getDetailTextView().setText(heightValue.value > 0?String.valueOf(feet) + "' " + String.valueOf(remainingInches) + "\"":" ' \"");
        }
    }

    @Override
    public void onCellSelected() {
        if (mDialogShowing) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.height_picker_dialog_title);

        UnitsBasedValue defaultValue = getRowDescriptor().getValueData();

        // inflate the view
        View v = LayoutInflater.from(getContext()).inflate(defaultValue.isMetric() ? R.layout.height_picker_dialog_metric : R.layout.dialog_height_picker_imperial,
                getSuperViewForLayoutInflation(), false);

        // The layout was picked by units above, and both layouts provide this primary wheel, which
        // shows five rows.
        final AbstractWheel heightPrimary = (AbstractWheel) v.findViewById(R.id.heightPrimary);
        heightPrimary.setVisibleItems(5);

        final AbstractWheel heightSecondary = (AbstractWheel) v.findViewById(R.id.heightSecondary);

        final TextView heightPrimaryLabel = (TextView) v.findViewById(R.id.heightPrimaryLabel);

        if (defaultValue.isMetric()) {

            // Set wheel adapters
            heightPrimary.setViewAdapter(new NumericWheelAdapter(getContext(), METRIC_HEIGHT_MIN, METRIC_HEIGHT_MAX));

            // Set default values
            int heightCM = UnitsBasedValue.inches_to_cm(defaultValue.value);

            // In range, for example 175 cm, the wheel is set to index 175 - 90 = 85. Outside
            // 90–240 cm the wheel position is not set at all.
            if (heightCM >= METRIC_HEIGHT_MIN && heightCM <= METRIC_HEIGHT_MAX) {
                heightPrimary.setCurrentItem(heightCM - METRIC_HEIGHT_MIN);
            }

            heightPrimaryLabel.setText(R.string.cm_label);
        }
        else {

            heightSecondary.setVisibleItems(5);

            // Set wheel adapters
            heightPrimary.setViewAdapter(new NumericWheelAdapter(getContext(), IMPERIAL_FEET_MIN, IMPERIAL_FEET_MAX));
            heightSecondary.setViewAdapter(new NumericWheelAdapter(getContext(), IMPERIAL_INCHES_MIN, IMPERIAL_INCHES_MAX));

            // Set default values
            int feet = UnitsBasedValue.inches_to_feet(defaultValue.value);
            int remainingInches = UnitsBasedValue.inches_to_remaining_inches(defaultValue.value);

            // For example, 5 feet selects index 2 and 10 inches selects index 10. Values outside
            // either range leave that wheel unset.
            if (feet >= IMPERIAL_FEET_MIN && feet <= IMPERIAL_FEET_MAX) {
                heightPrimary.setCurrentItem(feet - IMPERIAL_FEET_MIN);
            }

            if(remainingInches >= IMPERIAL_INCHES_MIN && remainingInches <= IMPERIAL_INCHES_MAX) {
                heightSecondary.setCurrentItem(remainingInches - IMPERIAL_INCHES_MIN);
            }

            heightPrimaryLabel.setText(R.string.feet_label);
            TextView heightSecondaryLabel = (TextView) v.findViewById(R.id.heightSecondaryLabel);
            heightSecondaryLabel.setText(R.string.inches_label);
        }

        builder.setView(v);

        builder.setPositiveButton(R.string.done_button_text, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                UnitsBasedValue origValue = getRowDescriptor().getValueData();

                // A new object is built from the current value and units and then edited, so the
                // row's stored object is not changed in place.
                UnitsBasedValue enteredValue = new UnitsBasedValue(origValue.value, origValue.units);

                if (enteredValue.isMetric()) {

                    // Reverses the preset mapping: index 85 gives 85 + 90 = 175 cm, which is then
                    // converted to inches.
                    int heightCM = heightPrimary.getCurrentItem() + METRIC_HEIGHT_MIN;

                    enteredValue.value = UnitsBasedValue.cm_to_inches(heightCM);
                }
                else {

                    int feet = heightPrimary.getCurrentItem() + IMPERIAL_FEET_MIN;
                    int remainingInches = heightSecondary.getCurrentItem() + IMPERIAL_INCHES_MIN;

                    // For example, feet index 2 and inches index 10 give feet_to_inches(5) + 10.
                    enteredValue.value = UnitsBasedValue.feet_to_inches(feet) + remainingInches;
                }

                onValueChanged(new Value<>(enteredValue));

                // The text is refreshed after the value is reported, so it reflects the new row
                // value.
                updateDisplayText();
            }
        });

        Dialog dialog = builder.create();
        // The flag is cleared on any dismissal, whether by Done or by closing the dialog.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) { mDialogShowing = false; }});
        dialog.show();
        mDialogShowing = true;
    }

    public final static String FormRowDescriptorTypeHeightPickerInline = "heightPickerInline";

    /**
     * The title label is hidden when the title is null. For a disabled row, the click listener is
     * removed and the label takes the disabled colour; nothing here restores either of them.
     */
    @Override
    public void update() {
        String rowDescriptorTitle = getRowDescriptor().getTitle();
        getLabelTextView().setText(rowDescriptorTitle);
        getLabelTextView().setVisibility(rowDescriptorTitle == null ? View.GONE : View.VISIBLE);
        if (getRowDescriptor().isDisabled()) {
            getRowDescriptor().setOnFormRowClickListener(null);
            getLabelTextView().setTextColor(ContextCompat.getColor(getContext(),R.color.form_cell_disabled));
        }

        updateDisplayText();
    }
}
