// Stand-in for QMBForm's FormValidation: the errors found in a form, as messages.
package com.quemb.qmbform.descriptor;

import android.content.Context;

import java.util.ArrayList;

public class FormValidation {

    private final Context mContext;
    private final ArrayList<ValidationError> mValidationErrors = new ArrayList<>();

    FormValidation(Context context) {
        mContext = context;
    }

    public void addValidationError(ValidationError validationError) {
        mValidationErrors.add(validationError);
    }

    public ArrayList<String> getValidationErrorMessages() {
        ArrayList<String> messages = new ArrayList<>();
        for (ValidationError error : mValidationErrors) {
            messages.add(error.getMessage(mContext));
        }
        return messages;
    }

    public boolean isValid() {
        return mValidationErrors.isEmpty();
    }
}
