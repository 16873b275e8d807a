/*
 * Form validator that accepts a row only when its value is a positive number, returning null on
 * success and an error tied to that row otherwise.
 */
package com.ixbetix.forms.validators;

import com.ixbetix.R;
import com.quemb.qmbform.annotation.FormValidator;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.RowValidationError;

public class GreaterThanZeroValidator implements FormValidator {
    @Override
    public RowValidationError validate(RowDescriptor rowDescriptor) {
        Object rowValue = rowDescriptor.getValueData();
        // Only Double, Float and Integer values can pass; null, Long and any other type fail, as
        // do zero and negatives.
        if ((rowValue instanceof Double && (Double) rowValue > 0) ||
            (rowValue instanceof Float && (Float) rowValue > 0) ||
            (rowValue instanceof Integer && (Integer) rowValue > 0)) {
            return null;
        }
        return new RowValidationError(rowDescriptor, R.string.nonpositive_number_error);
    }
}
