// Stand-in for QMBForm's OnFormRowClickListener: gets the clicked row or section.
package com.quemb.qmbform;

import com.quemb.qmbform.descriptor.FormItemDescriptor;

public interface OnFormRowClickListener {
    void onFormRowClick(FormItemDescriptor itemDescriptor);
}
