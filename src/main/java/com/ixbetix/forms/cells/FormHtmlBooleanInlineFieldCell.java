/*
 * A switch row whose label is built from the row title parsed as HTML, with clickable links. Every
 * checked-state change of the switch is reported at once as the row value. update sets the label,
 * the enabled state and, when the value is non-null, the checked state.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.view.FormBaseCell;

public class FormHtmlBooleanInlineFieldCell extends FormBaseCell<Boolean> {

    private TextView mTextView;
    private Switch mSwitch;

    public FormHtmlBooleanInlineFieldCell(Context context, RowDescriptor<Boolean> rowDescriptor) {
        super(context, rowDescriptor);
    }

    public Switch getSwitch() {
        return mSwitch;
    }
    public TextView getTextView() {
        return mTextView;
    }

    @Override
    protected void init() {
        super.init();
        mTextView =  (TextView)findViewById(R.id.labelTextView);

        // Without this movement method, links in the HTML label would not respond to taps.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mSwitch =  (Switch)findViewById(R.id.switchControl);

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This also fires when update calls setChecked with a different state, so loading
                // a value reports it back through onValueChanged.
                onValueChanged(new Value<>(isChecked));
            }
        });


    }
    @Override
    protected int getResource() {
        return R.layout.cell_terms_of_service;
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }

    @Override
    public void update() {

        String rowDescriptorTitle = getRowDescriptor().getTitle();
        mTextView.setText(Html.fromHtml(rowDescriptorTitle));
        mSwitch.setEnabled(!getRowDescriptor().isDisabled());
        Boolean value = getRowDescriptor().getValueData();
        // A null value leaves the switch in its current state.
        if (value != null) {
            mSwitch.setChecked(value);
        }
    }

    public final static String FormRowDescriptorTypeHtmlBooleanInline = "htmlBooleanInline";
}
