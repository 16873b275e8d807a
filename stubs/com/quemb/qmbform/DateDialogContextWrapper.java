// Stand-in for QMBForm's DateDialogContextWrapper: the context to build a DatePickerDialog with.
package com.quemb.qmbform;

import android.content.Context;

public class DateDialogContextWrapper {

    /**
     * The app's minimum SDK (23) has a date picker that needs no wrapped theme, so this is the context itself.
     */
    public static Context wrapContext(Context context) {
        return context;
    }
}
