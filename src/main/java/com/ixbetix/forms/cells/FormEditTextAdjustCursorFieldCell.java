/*
 * Inline adjust-cursor edit cell that only swaps in its own layout resource and row type string;
 * all editing behavior comes from the inline parent.
 */
package com.ixbetix.forms.cells;

import android.content.Context;

import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;

/**
 * Stand-alone variant of the inline cell, using its own layout
 */
public class FormEditTextAdjustCursorFieldCell<T> extends FormEditTextAdjustCursorInlineFieldCell<T>
{
	public final static String FormRowDescriptorTypeEditTextAdjustCursor = "editTextAdjustCursor";

	public FormEditTextAdjustCursorFieldCell(Context context, RowDescriptor<T> rowDescriptor)
	{
		super(context, rowDescriptor);
	}

    @Override
    protected int getResource() {
        return R.layout.cell_edit_text_adjust_cursor;
    }
}
