// Stand-in for QMBForm's CellViewFactory: the cell class of each row type, built-in and registered.
package com.quemb.qmbform;

import android.content.Context;

import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormBaseCell;
import com.quemb.qmbform.view.FormBooleanFieldCell;
import com.quemb.qmbform.view.FormButtonInlineFieldCell;
import com.quemb.qmbform.view.FormDateDialogFieldCell;
import com.quemb.qmbform.view.FormDetailTextInlineFieldCell;
import com.quemb.qmbform.view.FormEditTextFieldCell;
import com.quemb.qmbform.view.FormSelectorPickerDialogInlineFieldCell;
import com.quemb.qmbform.view.FormTitleFieldCell;

import java.util.HashMap;
import java.util.Map;

public class CellViewFactory {

    private static final Map<String, Class<? extends FormBaseCell>> sCellClasses = new HashMap<>();

    static {
        addFormRowDescriptor("title", FormTitleFieldCell.class);
        addFormRowDescriptor("detail", FormDetailTextInlineFieldCell.class);
        addFormRowDescriptor("text", FormEditTextFieldCell.class);
        addFormRowDescriptor("textInline", FormEditTextFieldCell.class);
        addFormRowDescriptor("button", FormButtonInlineFieldCell.class);
        addFormRowDescriptor("buttonInline", FormButtonInlineFieldCell.class);
        addFormRowDescriptor("booleanSwitch", FormBooleanFieldCell.class);
        addFormRowDescriptor("textBooleanSwitch", FormBooleanFieldCell.class);
        addFormRowDescriptor("booleanCheck", FormBooleanFieldCell.class);
        addFormRowDescriptor("datePicker", FormDateDialogFieldCell.class);
        addFormRowDescriptor("selectorPickerDialog", FormSelectorPickerDialogInlineFieldCell.class);
        addFormRowDescriptor("selectorPickerDialogVertical", FormSelectorPickerDialogInlineFieldCell.class);
        addFormRowDescriptor("selectorSpinner", FormSelectorPickerDialogInlineFieldCell.class);
        addFormRowDescriptor("selectorSpinnerInline", FormSelectorPickerDialogInlineFieldCell.class);
    }

    public static void addFormRowDescriptor(String rowType, Class<? extends FormBaseCell> cellClass) {
        sCellClasses.put(rowType, cellClass);
    }

    /**
     * A new cell for the row, built by its type's (Context, RowDescriptor) constructor.
     */
    static FormBaseCell createCell(Context context, RowDescriptor row) {
        Class<? extends FormBaseCell> cellClass = sCellClasses.get(row.getRowType());
        if (cellClass == null) {
            throw new IllegalArgumentException("No cell for row type " + row.getRowType());
        }
        try {
            return cellClass.getConstructor(Context.class, RowDescriptor.class).newInstance(context, row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(cellClass.getName(), e);
        }
    }
}
