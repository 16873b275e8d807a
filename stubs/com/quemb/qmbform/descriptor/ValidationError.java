// Stand-in for QMBForm's ValidationError: a message from a string resource and its format arguments.
package com.quemb.qmbform.descriptor;

import android.content.Context;

public class ValidationError {

    final int mResId;
    private final Object[] mFormatArgs;

    public ValidationError(int resId, Object... formatArgs) {
        mResId = resId;
        mFormatArgs = formatArgs;
    }

    String getMessage(Context context) {
        return context.getString(mResId, mFormatArgs);
    }
}
