// Stand-in for QMBForm's OnFormRowLongClickListener.
package com.quemb.qmbform.descriptor;

public interface OnFormRowLongClickListener {
    void onFormRowLongClick(FormItemDescriptor itemDescriptor);
}
