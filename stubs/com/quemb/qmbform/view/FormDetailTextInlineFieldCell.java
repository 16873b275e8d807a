// Stand-in for QMBForm's FormDetailTextInlineFieldCell: the title with the row value as text beside it.
package com.quemb.qmbform.view;

import android.content.Context;
import android.widget.TextView;

import com.quemb.qmbform.R;
import com.quemb.qmbform.descriptor.RowDescriptor;

public class FormDetailTextInlineFieldCell<T> extends FormTitleFieldCell<T> {

    private TextView mDetailTextView;

    public FormDetailTextInlineFieldCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        mDetailTextView = (TextView) findViewById(R.id.detailTextView);
    }

    @Override
    protected int getResource() {
        return R.layout.selector_picker_dialog_inline_field_cell;
    }

    @Override
    public void update() {
        super.update();
        T value = getRowDescriptor().getValueData();
        mDetailTextView.setText(value == null ? "" : value.toString());
    }

    public TextView getDetailTextView() {
        return mDetailTextView;
    }
}
