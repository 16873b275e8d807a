// Part of the QMBForm stand-in: the cell of the built-in boolean rows (a switch, or a check box for "booleanCheck").
package com.quemb.qmbform.view;

import android.content.Context;
import android.widget.CompoundButton;

import com.quemb.qmbform.R;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class FormBooleanFieldCell extends FormTitleFieldCell<Boolean> {

    private CompoundButton mSwitch;

    public FormBooleanFieldCell(Context context, RowDescriptor<Boolean> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return "booleanCheck".equals(getRowDescriptor().getRowType()) ? R.layout.boolean_check_field_cell : R.layout.boolean_switch_field_cell;
    }

    @Override
    protected void init() {
        super.init();
        mSwitch = (CompoundButton) findViewById(R.id.switchControl);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked != Boolean.TRUE.equals(getRowDescriptor().getValueData())) {
                    onValueChanged(new Value<>(isChecked));
                }
            }
        });
    }

    @Override
    public void update() {
        super.update();
        mSwitch.setChecked(Boolean.TRUE.equals(getRowDescriptor().getValueData()));
        mSwitch.setEnabled(!getRowDescriptor().isDisabled());
    }
}
