/*
 * A border radio-group cell whose options are laid out in a row. init turns the inherited linear
 * layout horizontal after the base init has run, and isHorizontal reports true to the base class.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.widget.LinearLayout;

import com.quemb.qmbform.descriptor.RowDescriptor;

public class FormHorizontalBorderRadioGroupCell<T> extends FormBorderRadioGroupCell<T> {


    @Override
    protected void init() {
        super.init();
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
    }

    public FormHorizontalBorderRadioGroupCell(Context context, RowDescriptor<T> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected boolean isHorizontal() {
        return true;
    }

    public static final String FormRowDescriptorTypeHorizontalBorderRadioGroup = "horizontalRadio";
}
