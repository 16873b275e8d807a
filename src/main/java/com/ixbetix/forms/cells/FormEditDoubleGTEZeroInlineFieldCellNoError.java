/*
 * Same zero-or-positive decimal field, but displayError is empty: invalid input such as -1 or text
 * that is not a number is quietly replaced by the stored value, with no toast.
 */
package com.ixbetix.forms.cells;

import android.content.Context;

import com.quemb.qmbform.descriptor.RowDescriptor;

public class FormEditDoubleGTEZeroInlineFieldCellNoError extends FormEditDoubleGTEZeroInlineFieldCell {

    public final static String FormRowDescriptorTypeEditDoubleGTEZeroInlineNoError = "editGTEZeroNoError";

    public FormEditDoubleGTEZeroInlineFieldCellNoError(Context context, RowDescriptor<Double> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected void displayError() {

    }
}
