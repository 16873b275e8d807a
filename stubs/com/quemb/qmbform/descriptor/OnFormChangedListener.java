// Stand-in for QMBForm's OnFormChangedListener: told of every value a cell changes.
package com.quemb.qmbform.descriptor;

public interface OnFormChangedListener {
    void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue);
}
