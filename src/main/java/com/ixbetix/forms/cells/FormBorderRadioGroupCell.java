/*
 * Renders each selector option as a BorderRadioButton inside a LinearLayout and acts as a
 * single-choice group. update builds the buttons from the descriptor's FormOptionsMap and checks
 * the one that matches the stored value. A tap on an unchecked button unchecks the previous child,
 * records the new index and sends that option's key to onValueChanged. mSelectedIndex is the state
 * shared by the click path and the build path. Subclasses can place the buttons side by side by
 * overriding isHorizontal.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixbetix.R;
import com.ixbetix.helper_classes.BorderRadioButton;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.exceptions.NoSelectorOptionsException;
import com.quemb.qmbform.view.FormTitleFieldCell;

public class FormBorderRadioGroupCell<T> extends FormTitleFieldCell<T>
{
	private static final String TAG = "BorderRadioFieldCell";

	public static final String FormRowDescriptorTypeBorderRadioGroup = "radio";

	protected LinearLayout mLinearLayout;
	/**
	 * Child index of the checked button, which equals its option index because buttons are added
	 * in option order; a negative value means nothing is checked.
	 */
	private int mSelectedIndex;

	public FormBorderRadioGroupCell(Context context, RowDescriptor<T> rowDescriptor)
	{
		super(context, rowDescriptor);
	}

	private void selectedNewOption(BorderRadioButton radioButton, int index)
	{
		// The old button is unchecked first; a negative index, meaning no earlier selection, skips
		// this step.
		if (mSelectedIndex >= 0)
		{
			BorderRadioButton currentSelectedRadioButton = (BorderRadioButton) mLinearLayout.getChildAt(mSelectedIndex);
			currentSelectedRadioButton.setChecked(false);
		}

		mSelectedIndex = index;
		radioButton.setChecked(true);

		// Maps the child index back to the option key, so tapping the third button reports
		// getKey(2).
		T value = getRowDescriptor().getSelectorOptions().getKey(mSelectedIndex);
		onValueChanged(new Value(value));
	}

	private void updateRadioGroup()
	{
		FormOptionsMap<T, String> formOptionsMap = getRowDescriptor().getSelectorOptions();

		// With no options, an enabled cell throws; a disabled cell just shows no buttons.
		if (formOptionsMap != null && formOptionsMap.size() > 0)
		{
			for (int i = 0; i < formOptionsMap.size(); i++)
			{
				String text = formOptionsMap.getDisplayText(i);

				final BorderRadioButton radioButton = new BorderRadioButton(getContext(), text);

				LinearLayout.LayoutParams lp;

				// Horizontal gives each button zero width and weight 1 so the buttons share the
				// row equally; vertical makes each button span the full width.
				if (isHorizontal())
				{
					lp = new LinearLayout.LayoutParams(
							0,
							ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
				}
				else
				{
					lp = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
				}

				int sidePadding = getResources().getDimensionPixelSize(R.dimen.standardPadding);
				int topPadding = getResources().getDimensionPixelSize(R.dimen.smallPadding);
				int bottomPadding = getResources().getDimensionPixelSize(R.dimen.standardPadding);
				lp.setMargins(sidePadding, topPadding, sidePadding, bottomPadding);

				// The index is copied to a final local so the anonymous listener can capture it.
				final int finalI = i;
				radioButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Tapping the already-checked button does nothing, so the same value is
						// not sent again.
						if (!radioButton.isChecked()) {
							selectedNewOption(radioButton, finalI);
						}
					}
				});
				mLinearLayout.addView(radioButton, lp);
			}

			T value = getRowDescriptor().getValueData();
			if (value != null)
			{
				Log.i(TAG, "updateRadioGroup: value = " + value);

				// indexOfKey gives a negative number when the stored value is not among the
				// options; then no button is checked and later taps skip the uncheck step.
				mSelectedIndex = formOptionsMap.indexOfKey(value);

				if (mSelectedIndex < 0) {
					Log.i(TAG, "updateRadioGroup: value didn't match anything in selectorOptions");
				}
				else
				{
					BorderRadioButton currentSelectedRadioButton = (BorderRadioButton) mLinearLayout.getChildAt(mSelectedIndex);
					currentSelectedRadioButton.setChecked(true);
				}
			}
			else
			{
				Log.i(TAG, "updateRadioGroup: null value");
				mSelectedIndex = -1;
			}
		}
		else if (isEnabled())
		{
			throw new NoSelectorOptionsException();
		}
	}

	/**
	 * Vertical by default; return true for equal-width buttons in one row.
	 */
	protected boolean isHorizontal()
	{
		return false;
	}

	@Override
	public boolean isCellSelectable() {
		return false;
	}

	@Override
	protected void init()
	{
		super.init();

		mLinearLayout = (LinearLayout) findViewById(R.id.borderRadioGroup);

		// Android does not disable children with their parent, so each button still gets taps
		// through its own click listener.
		mLinearLayout.setEnabled(false);
		setEnabled(false);
	}

	@Override
	public void update()
	{
		super.update();
		updateRadioGroup();
	}

	@Override
	protected int getResource() {
		return R.layout.cell_radio_group;
	}
}
