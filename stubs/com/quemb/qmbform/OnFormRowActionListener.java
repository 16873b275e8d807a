// Stand-in for QMBForm's OnFormRowActionListener: a menu action chosen on a row's cell.
package com.quemb.qmbform;

import com.quemb.qmbform.descriptor.RowDescriptor;

public interface OnFormRowActionListener<T> {
    void onFormRowAction(RowDescriptor<T> rowDescriptor, int menuItemId);
}
