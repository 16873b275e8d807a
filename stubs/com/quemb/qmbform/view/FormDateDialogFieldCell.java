// Stand-in for QMBForm's FormDateDialogFieldCell: a Date row set through a DatePickerDialog.
package com.quemb.qmbform.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.quemb.qmbform.DateDialogContextWrapper;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class FormDateDialogFieldCell extends FormDetailTextInlineFieldCell<Date> implements DatePickerDialog.OnDateSetListener {

    protected boolean mDialogShowing;

    public FormDateDialogFieldCell(Context context, RowDescriptor<Date> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }

    /**
     * The row's date, or now when the row has none.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (getRowDescriptor().getValueData() != null) {
            calendar.setTime(getRowDescriptor().getValueData());
        }
        return calendar;
    }

    @Override
    public void onCellSelected() {
        if (mDialogShowing) {
            return;
        }
        Calendar calendar = getCalendar();
        DatePickerDialog dialog = new DatePickerDialog(DateDialogContextWrapper.wrapContext(getContext()), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mDialogShowing = false;
            }
        });
        dialog.show();
        mDialogShowing = true;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar calendar = getCalendar();
        calendar.set(year, month, dayOfMonth);
        onValueChanged(new Value<>(calendar.getTime()));
        update();
    }

    @Override
    public void update() {
        updateTitle();
        Date date = getRowDescriptor().getValueData();
        getDetailTextView().setText(date == null ? "" : DateFormat.getDateInstance().format(date));
    }
}
