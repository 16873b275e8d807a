/*
 * Form row that shows a RangeSeekBarValue on a two-thumb range seek bar and writes thumb moves
 * back to the row. update() pushes the absolute range and the selected bounds into the bar. The
 * change listener builds a new value from the dragged thumbs and keeps the absolute limits from
 * the current row value.
 */
package com.ixbetix.forms.cells;

import android.content.Context;

import com.ixbetix.R;
import com.ixbetix.forms.value_objects.RangeSeekBarValue;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.view.FormBaseCell;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class FormRangeSeekBarFieldCell extends FormBaseCell<RangeSeekBarValue> {

    public static final String FormRowDescriptorTypeRangeSeekBar = "rangeSeekBar";

    private RangeSeekBar<Integer> mRangeSeekBar;

    public FormRangeSeekBarFieldCell(Context context, RowDescriptor<RangeSeekBarValue> rowDescriptor) {
        super(context, rowDescriptor);
    }

    public RangeSeekBar getRangeSeekBar() { return mRangeSeekBar; }

    @Override
    protected void init() {
        super.init();

        mRangeSeekBar = (RangeSeekBar<Integer>)findViewById(R.id.rangeSeekBar);
        // Clears the will-not-draw flag so the bar's own drawing code runs.
        mRangeSeekBar.setWillNotDraw(false);

        mRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {

                // Only the selected min and max come from the bar; the absolute limits are copied
                // from the current row value.
                RangeSeekBarValue value = getRowDescriptor().getValueData();
                RangeSeekBarValue newValue =
                        new RangeSeekBarValue(value.absoluteMinValue, value.absoluteMaxValue, minValue, maxValue);
                onValueChanged(new Value<>(newValue));
            }

        });

        mRangeSeekBar.setTextAboveThumbsColorResource(android.R.color.secondary_text_light);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_range_seek_bar;
    }

    @Override
    public void update() {
        // The row value is used without a null check, so a RangeSeekBarValue must be set before
        // update() runs.
        RangeSeekBarValue value = getRowDescriptor().getValueData();
        // The absolute limits are applied first, then the selected maximum, then the selected
        // minimum.
        mRangeSeekBar.setRangeValues(value.absoluteMinValue, value.absoluteMaxValue);
        mRangeSeekBar.setSelectedMaxValue(value.selectedMaxValue);
        mRangeSeekBar.setSelectedMinValue(value.selectedMinValue);
    }

    @Override
    public boolean isCellSelectable() {
        // Returns false, so the row itself is not a selectable cell and input comes only through
        // the seek bar.
        return false;
    }
}
