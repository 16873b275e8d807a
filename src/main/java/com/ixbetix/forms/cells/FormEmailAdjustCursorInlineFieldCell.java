/*
 * The email variant of the adjust-cursor inline cell. It sets the email input variation and trims
 * surrounding whitespace from the text before reporting it as the row value.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.InputType;

import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class FormEmailAdjustCursorInlineFieldCell extends FormEditTextAdjustCursorInlineFieldCell<String> {

    public FormEmailAdjustCursorInlineFieldCell(Context context, RowDescriptor<String> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void onEditTextChanged(String newText) {
        // For example, " text " is reported as "text".
        onValueChanged(new Value<>(newText.trim()));
    }

    @Override
    protected void setInputType() {
        // Only the input type is set here; unlike the parent, no raw input type call is made.
        getEditView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
    }

    public static final String FormRowDescriptorTypeEmailAdjustCursorInline = "emailAdjustCursorInline";
}
