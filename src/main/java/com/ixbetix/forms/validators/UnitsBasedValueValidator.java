/*
 * Form validator for rows holding a UnitsBasedValue: passes only when the numeric part is present
 * and above zero, and otherwise returns the same non-positive-number error as
 * GreaterThanZeroValidator.
 */
package com.ixbetix.forms.validators;

import com.ixbetix.R;
import com.ixbetix.forms.value_objects.UnitsBasedValue;
import com.quemb.qmbform.annotation.FormValidator;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.RowValidationError;

public class UnitsBasedValueValidator implements FormValidator {

    @Override
    public RowValidationError validate(RowDescriptor rowDescriptor) {
        // The cast throws ClassCastException if the row holds a non-null value of another type;
        // the units string is never checked.
        UnitsBasedValue unitsBasedValue = (UnitsBasedValue) rowDescriptor.getValueData();
        if (unitsBasedValue != null && unitsBasedValue.value != null && unitsBasedValue.value > 0) {
            return null;
        }
        return new RowValidationError(rowDescriptor, R.string.nonpositive_number_error);
    }
}
