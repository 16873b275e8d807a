/*
 * A non-selectable row with two text views: the descriptor's title and a TextAndColorValue's text,
 * which can tint both views one color. update reads the descriptor each time and hides any view
 * that has nothing to show.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixbetix.R;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormBaseCell;

public class FormDoubleTitleFieldCell extends FormBaseCell<FormDoubleTitleFieldCell.TextAndColorValue>
{
	public static final String FormRowDescriptorTypeDoubleTitleFieldCell = "doubleTitle";

	private TextView mLabelTextView, mValueTextView;

	public FormDoubleTitleFieldCell(Context context, RowDescriptor<TextAndColorValue> rowDescriptor)
	{
		super(context, rowDescriptor);
	}

	@Override
	protected void init()
	{
		super.init();

		mLabelTextView = (TextView) findViewById(R.id.doubleTitleLabelTextView);
		mValueTextView = (TextView) findViewById(R.id.doubleTitleValueTextView);
	}

	@Override
	public void update()
	{
		RowDescriptor descriptor = getRowDescriptor();

		String text = descriptor.getTitle();
		mLabelTextView.setText(text);
		// A null title hides the label completely.
		mLabelTextView.setVisibility(text == null ? View.GONE : View.VISIBLE);

		TextAndColorValue wrapper = (TextAndColorValue) descriptor.getValueData();
		if (wrapper != null)
		{
			mValueTextView.setText(wrapper.mValueText);
			mValueTextView.setVisibility(View.VISIBLE);
			// A null color leaves both views as they were, so a color set by an earlier update
			// stays.
			if (wrapper.mTextColor != null)
			{
				mLabelTextView.setTextColor(wrapper.mTextColor);
				mValueTextView.setTextColor(wrapper.mTextColor);
			}
		}
		else
		{
			mValueTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean isCellSelectable() {
		return false;
	}

	@Override
	protected int getResource() {
		return R.layout.cell_double_title;
	}

	/**
	 * Row value holding the display text and an optional color int; the outer class reads its
	 * private fields directly.
	 */
	public static class TextAndColorValue
	{
		private String mValueText;
		private Integer mTextColor;

		public TextAndColorValue(String valueText, Integer textColor)
		{
			mValueText = valueText;
			mTextColor = textColor;
		}
	}
}
