/*
 * A decimal inline field that also accepts zero. It overrides only the validity check and the
 * error toast of the positive-only parent, so typing 0 is stored, where the parent would reset the
 * field and show an error.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.widget.Toast;

import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;

public class FormEditDoubleGTEZeroInlineFieldCell extends FormEditPositiveDoubleInlineFieldCell
{
	public final static String FormRowDescriptorTypeEditDoubleGTEZeroInline = "editNumberGTEZeroInline";

	public FormEditDoubleGTEZeroInlineFieldCell(Context context, RowDescriptor<Double> rowDescriptor) {
		super(context, rowDescriptor);
	}

	@Override
	protected void displayError() {
		Toast.makeText(getContext(), getRowDescriptor().getTitle() + getContext().getString(R.string.greaterThanOrEqualToZeroError), Toast.LENGTH_LONG).show();
	}

	@Override
	protected boolean valueIsValid(double value) {
		return value >= 0;
	}
}
