/*
 * A text form cell wrapped in a TextInputLayout, with a floating hint taken from the row's hint
 * or, failing that, its title. Edits are not pushed on each keystroke. A value reaches the row
 * only when the field loses focus and its text differs from mCurrentEditTextString. update reloads
 * the hint, text and enabled state, then resets that baseline string. init calls setInputType and
 * setImeOptions after the views are found, so subclasses change input behaviour by overriding
 * those hooks.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.ixbetix.R;
import com.google.android.material.textfield.TextInputLayout;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.view.FormBaseCell;

public class FormEditTextAnimatedHintCell<T> extends FormBaseCell<T> {

    protected EditText mEditText;
    protected TextInputLayout mTextInputLayout;
    protected String mCurrentEditTextString = null;

    public FormEditTextAnimatedHintCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void afterInit() {
        super.afterInit();
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {

                String newString = mEditText.getText().toString();

                // Text typed while the field keeps focus is not reported until focus leaves it.
                if (!hasFocus && editTextDidChange(newString)) {
                    // The baseline is updated before reporting, so losing focus again with the
                    // same text sends nothing.
                    mCurrentEditTextString = newString;
                    onEditTextChanged(newString);
                }
            }
        });
    }

    protected void applyHint() {
        String hint = getRowDescriptor().getHint(getContext());
        // If both hint and title are null, the layout's existing hint is left unchanged.
        if (hint == null) {
            hint = getRowDescriptor().getTitle();
        }
        if (hint != null) {
            mTextInputLayout.setHint(hint);
        }
    }

    /**
     * Null is treated as the empty string on both sides, so a null baseline compared with "" is
     * not a change. This method also replaces a null baseline with "" as a side effect.
     */
    protected boolean editTextDidChange(String newString) {
        if (newString == null) {
            newString = "";
        }
        if (mCurrentEditTextString == null) {
            mCurrentEditTextString = "";
        }
        return !newString.equals(mCurrentEditTextString);
    }

    @Override
    protected void init() {
        super.init();
        mEditText = (EditText) findViewById(R.id.editText);
        mTextInputLayout = (TextInputLayout) findViewById(R.id.textInputLayout);
        // Both hooks run after mEditText is assigned, because they configure it.
        setInputType();
        setImeOptions();
    }

    protected void onEditTextChanged(String newText) {
        onValueChanged(new Value<>(newText));
    }

    protected void setImeOptions() {
        mEditText.setImeOptions(getRowDescriptor().getImeOption());
    }

    protected void setInputType() {
        mEditText.setInputType(InputType.TYPE_CLASS_TEXT);

    }

    @Override
    protected int getResource() {
        return R.layout.cell_edit_text_animated_hint_wrapped;
    }

    @Override
    public boolean isCellSelectable() {
        return false;
    }

    @Override
    public void update() {
        applyHint();
        updateEditView();
        // Capturing the text after updateEditView means text loaded from the row is not later
        // reported back as a user edit.
        mCurrentEditTextString = mEditText.getText().toString();
        mEditText.setEnabled(!getRowDescriptor().isDisabled());
    }

    protected void updateEditView() {
        T value = getRowDescriptor().getValueData();
        // A null row value leaves whatever text the field already shows.
        if (value != null) {
            mEditText.setText(value.toString());
        }
    }

    public final static String FormRowDescriptorTypeTextInputWrapped = "textInputWrapped";
}
