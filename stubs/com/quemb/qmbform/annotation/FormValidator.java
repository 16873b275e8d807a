// Stand-in for QMBForm's FormValidator: checks one row, null when it passes.
package com.quemb.qmbform.annotation;

import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.RowValidationError;

public interface FormValidator {
    RowValidationError validate(RowDescriptor rowDescriptor);
}
