// Stand-in for QMBForm's RowValidationError: a row's error; the row's name, its title or else its hint, is the message's format argument.
package com.quemb.qmbform.descriptor;

import android.content.Context;

public class RowValidationError extends ValidationError {

    private final RowDescriptor mRowDescriptor;

    public RowValidationError(RowDescriptor rowDescriptor, int resId) {
        super(resId);
        mRowDescriptor = rowDescriptor;
    }

    @Override
    String getMessage(Context context) {
        return context.getString(mResId, mRowDescriptor.getTitle() != null ? mRowDescriptor.getTitle() : mRowDescriptor.getHint(context));
    }
}
