// Stand-in for QMBForm's RowValidationError: a row's error; the row title is the message's format argument.
package com.quemb.qmbform.descriptor;

public class RowValidationError extends ValidationError {

    public RowValidationError(RowDescriptor rowDescriptor, int resId) {
        super(resId, rowDescriptor.getTitle());
    }
}
