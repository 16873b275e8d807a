/*
 * Inline button row that keeps the library button cell's behaviour but inflates its own orange
 * layout and sets the label text to white.
 */
package com.ixbetix.forms.cells;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormButtonInlineFieldCell;

public class FormOrangeButtonInlineFieldCell extends FormButtonInlineFieldCell {

    public static final String FormRowDescriptorTypeOrangeButtonInline = "orangeButtonInline";

    public FormOrangeButtonInlineFieldCell(Context context, RowDescriptor rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_orange_button_inline_field;
    }

    @Override
    public void update() {
        // The colour is applied after super.update(), so it replaces any colour the base update
        // puts on the label.
        super.update();

        getLabelTextView().setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
    }
}
