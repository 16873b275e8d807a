package com.ixbetix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;

import com.ixbetix.R;
import com.ixbetix.notifications.PushNotification;

import java.util.Calendar;

/**
 * Creates a reminder, or edits one when "editMode" is set (from "messageKey", "dateKey" and
 * "frequencyKey"). Save returns RESULT_OK with the enabled reminder in "addedPush", set to its next
 * occurrence, and hands "positionKey" back unchanged.
 */
public class CreatePushNotificationActivity extends HomeBackButtonActivity {
    private EditText mMessage;
    private TimePicker mTime;
    private Switch mWeekly;
    private Spinner mDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_push_notification);

        mMessage = findViewById(R.id.pushNotificationMessage);
        mTime = findViewById(R.id.pushNotificationTime);
        mWeekly = findViewById(R.id.pushNotificationWeekly);
        mDay = findViewById(R.id.pushNotificationDay);

        mTime.setIs24HourView(DateFormat.is24HourFormat(this));
        // Position 0 is Sunday, so position + Calendar.SUNDAY is the day of the week.
        mDay.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new String[]{
                getString(R.string.sunday), getString(R.string.monday), getString(R.string.tuesday),
                getString(R.string.wednesday), getString(R.string.thursday), getString(R.string.friday),
                getString(R.string.saturday)}));
        mWeekly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mDay.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // After recreation the views restore what the user entered.
        if (savedInstanceState == null) {
            Calendar calendar = Calendar.getInstance();
            if (getIntent().getBooleanExtra("editMode", false)) {
                calendar.setTimeInMillis(getIntent().getLongExtra("dateKey", calendar.getTimeInMillis()));
                mMessage.setText(getIntent().getStringExtra("messageKey"));
                mWeekly.setChecked(getIntent().getBooleanExtra("frequencyKey", false));
            }
            mTime.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            mTime.setMinute(calendar.get(Calendar.MINUTE));
            mDay.setSelection(calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, mTime.getHour());
            calendar.set(Calendar.MINUTE, mTime.getMinute());
            if (mWeekly.isChecked()) {
                calendar.set(Calendar.DAY_OF_WEEK, mDay.getSelectedItemPosition() + Calendar.SUNDAY);
            }

            PushNotification notification = new PushNotification(mMessage.getText().toString(), calendar.getTimeInMillis(), mWeekly.isChecked());
            notification.setEnabled(true);
            // The caller schedules it at once; a time already past today would fire immediately.
            notification.updateToUpcomingDate();

            Intent data = new Intent();
            data.putExtra("addedPush", notification);
            data.putExtra("positionKey", getIntent().getIntExtra("positionKey", 0));
            setResult(RESULT_OK, data);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
