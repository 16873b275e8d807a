// Stand-in for QMBForm's FormButtonInlineFieldCell: a row that reads as a button; its click goes to the click listeners.
package com.quemb.qmbform.view;

import android.content.Context;

import com.quemb.qmbform.R;
import com.quemb.qmbform.descriptor.RowDescriptor;

public class FormButtonInlineFieldCell extends FormTitleFieldCell {

    public FormButtonInlineFieldCell(Context context, RowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.button_inline_field_cell;
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }
}
