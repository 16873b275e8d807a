// Stand-in for QMBForm's CellConfigObject: one setting applied to a view a cell returns from a named getter.
package com.quemb.qmbform.descriptor;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class CellConfigObject {

    public enum CONFIG_TYPE {
        TYPEFACE, TEXT, VISIBILITY
    }

    private final CONFIG_TYPE mConfigType;
    private final Object mValue;

    public CellConfigObject(CONFIG_TYPE configType, Object value) {
        mConfigType = configType;
        mValue = value;
    }

    /**
     * A TYPEFACE value is a Typeface or an int style (Typeface.ITALIC ...) kept on the current family.
     */
    public void applyTo(View view) {
        switch (mConfigType) {
            case TYPEFACE:
                TextView textView = (TextView) view;
                if (mValue instanceof Typeface) {
                    textView.setTypeface((Typeface) mValue);
                } else {
                    textView.setTypeface(textView.getTypeface(), (Integer) mValue);
                }
                break;
            case TEXT:
                ((TextView) view).setText((String) mValue);
                break;
            case VISIBILITY:
                view.setVisibility((Integer) mValue);
                break;
        }
    }
}
