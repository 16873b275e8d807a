// Stand-in for QMBForm's FormEditTextFieldCell: the title and an editText whose text becomes the row value.
package com.quemb.qmbform.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.quemb.qmbform.R;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

/**
 * The text is reported through onEditTextChanged when the field loses focus and differs from what
 * update() last showed; subclasses may replace that focus listener in afterInit().
 */
public class FormEditTextFieldCell<T> extends FormTitleFieldCell<T> {

    private EditText mEditText;
    private String mShownText;

    public FormEditTextFieldCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void init() {
        super.init();
        mEditText = (EditText) findViewById(R.id.editText);
        setInputType();
        mEditText.setImeOptions(getRowDescriptor().getImeOption());
        mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = mEditText.getText().toString();
                if (!hasFocus && !text.equals(mShownText)) {
                    onEditTextChanged(text);
                    mShownText = mEditText.getText().toString();
                }
            }
        });
    }

    @Override
    protected int getResource() {
        return R.layout.text_field_cell;
    }

    @Override
    public void update() {
        updateTitle();
        mEditText.setHint(getRowDescriptor().getHint(getContext()));
        mEditText.setEnabled(!getRowDescriptor().isDisabled());
        updateEditView();
        mShownText = mEditText.getText().toString();
    }

    public EditText getEditView() {
        return mEditText;
    }

    protected void setInputType() {
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    protected void updateEditView() {
        T value = getRowDescriptor().getValueData();
        mEditText.setText(value == null ? "" : value.toString());
    }

    protected void onEditTextChanged(String text) {
        onValueChanged(new Value<>(text));
    }
}
