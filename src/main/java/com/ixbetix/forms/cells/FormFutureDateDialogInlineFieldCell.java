/*
 * A date-dialog cell that opens a DatePickerDialog preset to the cell's calendar date and blocks
 * dates before today. The inherited mDialogShowing flag stops a second dialog from opening while
 * one is visible. A dismiss listener clears that flag. The cell itself is passed as the dialog's
 * date-set listener.
 */
package com.ixbetix.forms.cells;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quemb.qmbform.DateDialogContextWrapper;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormDateDialogFieldCell;

import java.util.Calendar;
import java.util.Date;

public class FormFutureDateDialogInlineFieldCell extends FormDateDialogFieldCell {

    public FormFutureDateDialogInlineFieldCell(Context context, RowDescriptor<Date> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    public void onCellSelected() {
        if (mDialogShowing) {
            return;
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(DateDialogContextWrapper.wrapContext(getContext()),
                FormFutureDateDialogInlineFieldCell.this, getCalendar().get(Calendar.YEAR), getCalendar().get(
                Calendar.MONTH), getCalendar().get(Calendar.DAY_OF_MONTH));

        // The minimum is set to one second before the current time, so every day earlier than
        // today is disabled.
        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() - 1000);   // Date cannot be in the past

        datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(
            DialogInterface dialog) { mDialogShowing = false; }});
        datePickerDialog.show();
        // The flag is raised after show and cleared by the dismiss listener, however the dialog
        // closes.
        mDialogShowing = true;
    }

    public static final String FormRowDescriptorTypeFutureDateInline = "futureDateInline";
}
