/*
 * An edit-text form cell whose layout depends on the row's cell config. If the config holds the
 * trailing-label accessor key, a layout with a trailing label is used, and the large variant is
 * chosen when the large-label key is also present. Otherwise a plain inline layout is used. init
 * keeps a reference to the trailing label view for callers of getTrailingLabelTextView. Input is
 * forced to the plain text class.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.text.InputType;
import android.widget.TextView;

import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormEditTextFieldCell;

public class FormEditTextAdjustCursorInlineFieldCell<T> extends FormEditTextFieldCell<T> {

    private TextView mTrailingLabelTextView;

    public static final String LARGE_TRAILING_LABEL_KEY = "largeTrailingLabel";
    public static final String TRAILING_LABEL_ACCESSOR ="getTrailingLabelTextView";


    public FormEditTextAdjustCursorInlineFieldCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {

        // Only the presence of each key matters; their values are never read. The large-label key
        // has no effect unless the accessor key is also present.
        if (getRowDescriptor().getCellConfig() != null && getRowDescriptor().getCellConfig().containsKey(TRAILING_LABEL_ACCESSOR)) {
            return getRowDescriptor().getCellConfig().containsKey(LARGE_TRAILING_LABEL_KEY)?R.layout.cell_edit_text_adjust_cursor_large_trailing_label_inline:R.layout.cell_edit_text_adjust_cursor_trailing_label_inline;
        }
        else {
            return R.layout.cell_edit_text_adjust_cursor_inline;
        }
    }

    public TextView getTrailingLabelTextView() {
        return mTrailingLabelTextView;
    }

    @Override
    protected void init() {
        super.init();
        // getTrailingLabelTextView returns exactly what this lookup found in the inflated layout.
        mTrailingLabelTextView = (TextView) findViewById(R.id.trailingLabelTextView);
    }


    @Override
    protected void setInputType() {
        // The same plain-text class is applied both as the input type and as the raw input type.
        getEditView().setInputType(InputType.TYPE_CLASS_TEXT);
        getEditView().setRawInputType(InputType.TYPE_CLASS_TEXT);
    }

    public static final String FormRowDescriptorTypeEditTextAdjustCursorInline = "editTextAdjustCursorInline";
}
