package com.ixbetix.helper_classes;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that puts the cursor after the text when it gains focus, so typing appends.
 */
public class EditTextAdjustCursor extends EditText {

    public EditTextAdjustCursor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            setSelection(getText().length());
        }
    }
}
