/*
 * Framed text label that works as one radio option. setChecked switches the frame's background and
 * the text color between the checked and unchecked styles, and the inner TextView takes clicks and
 * shows the theme's selectable background. Only this one option's checked state is held here;
 * callers keep the other options of a group unchecked.
 */
package com.ixbetix.helper_classes;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixbetix.R;

public class BorderRadioButton extends FrameLayout {
    private static final String TAG = "BorderRadioButton";

    private TextView mRadioText;

    private boolean mIsChecked;

    public BorderRadioButton(Context context, String text) {
        super(context);

        initializeRadioButton(context, text);
    }

    private void initializeRadioButton(Context context, String text) {
        // Starts in the unchecked style to match mIsChecked's default of false.
        setBackgroundResource(R.drawable.generator_focus_background_unchecked);

        mRadioText = new TextView(context);
        // Resolves the theme attribute to a drawable resource id so the text view gets the
        // standard pressed feedback.
        TypedValue outValue = new TypedValue();
        context.getTheme()
                .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mRadioText.setBackgroundResource(outValue.resourceId);
        mRadioText.setText(text);
        mRadioText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
        mRadioText.setGravity(Gravity.CENTER);

        // Full width, so the clickable text view covers the frame horizontally.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        int padding = getResources().getDimensionPixelSize(R.dimen.standardPadding);
        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.borderVerticalPadding);

        mRadioText.setPadding(padding, verticalPadding, padding, verticalPadding);
        this.addView(mRadioText, layoutParams);
    }

    public boolean isChecked() {
        return mIsChecked;
    }

    public void setChecked(boolean checked) {
        mIsChecked = checked;

        if (checked) {
            this.setBackgroundResource(R.drawable.generator_focus_background_checked);
            mRadioText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
        } else {
            this.setBackgroundResource(R.drawable.generator_focus_background_unchecked);
            mRadioText.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorSecondary));
        }
    }

    /**
     * The listener goes to the inner text view, which carries the pressed feedback; the frame
     * itself never gets the listener.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        mRadioText.setOnClickListener(listener);
    }
}
