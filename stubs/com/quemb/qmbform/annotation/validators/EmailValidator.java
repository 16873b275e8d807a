// Stand-in for QMBForm's EmailValidator: a non-empty row value must be an email address.
package com.quemb.qmbform.annotation.validators;

import android.util.Patterns;

import com.quemb.qmbform.R;
import com.quemb.qmbform.annotation.FormValidator;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.RowValidationError;

public class EmailValidator implements FormValidator {

    @Override
    public RowValidationError validate(RowDescriptor rowDescriptor) {
        Object value = rowDescriptor.getValueData();
        if (value != null && !value.toString().isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(value.toString()).matches()) {
            return new RowValidationError(rowDescriptor, R.string.form_validation_email);
        }
        return null;
    }
}
