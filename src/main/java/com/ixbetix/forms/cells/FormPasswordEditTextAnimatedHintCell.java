/*
 * Password variant of the animated-hint text cell. It overrides the parent's keyboard-action and
 * input-type hooks to give a Done action, masked password input and a visibility toggle in the
 * surrounding text input layout.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;

import com.quemb.qmbform.descriptor.RowDescriptor;

public class FormPasswordEditTextAnimatedHintCell<T> extends FormEditTextAnimatedHintCell<T> {

    public static final String  FormRowDescriptorTypePasswordTextInputWrapped = "passwordTextInputWrapped";

    public FormPasswordEditTextAnimatedHintCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void setImeOptions() {
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    @Override
    protected void setInputType() {
        // The input type combines the text class with the password variation, and the
        // transformation method is also set so characters are masked; the toggle lets the user
        // reveal them.
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mTextInputLayout.setPasswordVisibilityToggleEnabled(true);
    }
}
