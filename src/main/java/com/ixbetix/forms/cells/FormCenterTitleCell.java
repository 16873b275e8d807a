/*
 * A title-only row whose label fills the row width, is centered and uses the primary text color;
 * all changes are applied once in init, after the base setup.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormTitleFieldCell;

public class FormCenterTitleCell<T> extends FormTitleFieldCell<T>
{
	public static final String FormRowDescriptorTypeCenterTitle = "centerTitle";

	public FormCenterTitleCell(Context context, RowDescriptor<T> rowDescriptor) {
		super(context, rowDescriptor);
	}

	@Override
	protected void init() {
		super.init();

		ViewGroup.LayoutParams lp = getLabelTextView().getLayoutParams();
		// With a full-width label, CENTER gravity centers the text across the row, not inside a
		// label that only wraps its text.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getLabelTextView().setLayoutParams(lp);
		getLabelTextView().setGravity(Gravity.CENTER);

		getLabelTextView().setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
	}
}
