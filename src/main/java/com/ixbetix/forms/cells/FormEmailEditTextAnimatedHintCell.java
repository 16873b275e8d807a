package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.InputType;

import com.quemb.qmbform.descriptor.RowDescriptor;

public class FormEmailEditTextAnimatedHintCell<T> extends FormEditTextAnimatedHintCell<T> {

    public FormEmailEditTextAnimatedHintCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void setInputType() {
        // Only the raw type is set, to the text class with the email variation. This replaces
        // the base cell's plain-text input type.
        mEditText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    public final static String FormRowDescriptorTypeEmailTextInputWrapped = "emailTextInputWrapped";
}
