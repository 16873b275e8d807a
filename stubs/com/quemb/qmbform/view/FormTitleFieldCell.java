// Stand-in for QMBForm's FormTitleFieldCell: a cell showing the row title in labelTextView.
package com.quemb.qmbform.view;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quemb.qmbform.R;
import com.quemb.qmbform.descriptor.RowDescriptor;

public class FormTitleFieldCell<T> extends FormBaseCell<T> {

    private TextView mLabelTextView;

    public FormTitleFieldCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        mLabelTextView = (TextView) findViewById(R.id.labelTextView);
    }

    @Override
    protected int getResource() {
        return R.layout.title_field_cell;
    }

    @Override
    public void update() {
        updateTitle();
    }

    protected void updateTitle() {
        mLabelTextView.setText(getRowDescriptor().getTitle());
        if (getRowDescriptor().isDisabled()) {
            mLabelTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.form_cell_disabled));
        }
    }

    public TextView getLabelTextView() {
        return mLabelTextView;
    }
}
