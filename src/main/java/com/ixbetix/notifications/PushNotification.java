/*
 * Models one daily or weekly reminder at minute precision and turns it into alarm request codes, a
 * display string and a posted system notification. Instances travel inside alarm intents as
 * Parcelables, so writeToParcel and the Parcel constructor must keep the same field order.
 * getAlarmCode supplies the request code shared by the alarm PendingIntent, the click
 * PendingIntent and the notification id. updateToUpcomingDate rolls a past time forward.
 */
package com.ixbetix.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import com.ixbetix.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PushNotification implements Parcelable {
    private long mDateTime;     //Epoch milliseconds
    private final boolean mIsWeekly;
    /**
     * The public constructor leaves this false, so a new notification starts disabled until
     * setEnabled(true) is called.
     */
    private boolean mEnabled;
    private final String mMessage;

    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {

        @Override
        public PushNotification createFromParcel(Parcel source) {
            return new PushNotification(source);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    /**
     * Returns the stored time unless it is already past. In that case it builds today at the
     * stored hour and minute and moves weekly ones to the stored weekday within the current week.
     * It then adds 7 days or 1 day if that time is still before now. Example: daily at 08:00 with
     * now Thursday 09:30 gives Thursday 08:00, which is still past, so the result is Friday 08:00.
     */
    private Date getUpcomingDateOfNotification() {
        Date currentDate = new Date();
        Date storedDate = new Date(mDateTime);
        if(storedDate.compareTo(currentDate) < 0) {
            //Stored date is out of date
            Calendar storedDateCalendar = Calendar.getInstance();
            storedDateCalendar.setTime(storedDate);
            Calendar newDateCalendar = Calendar.getInstance();
            newDateCalendar.setTime(currentDate);
            //Add in stored hours and minute and clear the rest
            newDateCalendar.set(Calendar.HOUR_OF_DAY, storedDateCalendar.get(Calendar.HOUR_OF_DAY));
            newDateCalendar.set(Calendar.MINUTE, storedDateCalendar.get(Calendar.MINUTE));
            newDateCalendar.set(Calendar.SECOND, 0);
            newDateCalendar.set(Calendar.MILLISECOND, 0);

            if(mIsWeekly) {
                //Add 7 days if needed
                newDateCalendar.set(Calendar.DAY_OF_WEEK, storedDateCalendar.get(Calendar.DAY_OF_WEEK));
                if(newDateCalendar.getTime().compareTo(currentDate) < 0)
                    newDateCalendar.add(Calendar.DAY_OF_WEEK, 7);
            } else {
                //Add a day if needed
                if (newDateCalendar.getTime().compareTo(currentDate) < 0)
                    newDateCalendar.add(Calendar.DAY_OF_WEEK, 1);
            }
            return newDateCalendar.getTime();
        }
        else
            return storedDate;
    }

    /**
     * Drops seconds and milliseconds so the stored time sits exactly on a minute boundary.
     */
    public PushNotification(String message, long dateTime, boolean isWeekly) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(dateTime));
        //Clear out the secs and milliseconds
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        mDateTime = calendar.getTime().getTime();
        mIsWeekly = isWeekly;
        mMessage = message;
    }

    /**
     * Field order must match writeToParcel exactly: weekly flag, message, time, enabled flag.
     */
    private PushNotification(Parcel source) {
        mIsWeekly = source.readInt() != 0;
        mMessage = source.readString();
        mDateTime = source.readLong();
        mEnabled = source.readInt() != 0;
    }

    /**
     * Mutates the stored time. Both loading the list and rescheduling after an alarm rely on this.
     */
    public void updateToUpcomingDate() {
        mDateTime = getUpcomingDateOfNotification().getTime();
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isWeekly() {
        return mIsWeekly;
    }

    public Date getDate() {
        return new Date(mDateTime);
    }

    /**
     * These are 604,800,000 and 86,400,000 ms; both products fit in an int before widening to
     * long.
     */
    public long getRepeatingAlarmInterval() {
        if(isWeekly())
            return 7 * 24 * 60 * 60 * 1000;
        else
            return 24 * 60 * 60 * 1000;
    }

    /**
     * Packs the weekday (1-7), or 8 for daily, then two hour digits and two minute digits.
     * Example: weekly Tuesday 07:05 gives 3, 300, 307, 30700, 30705; daily 07:05 gives 80705.
     * Notifications with equal codes share one PendingIntent and one notification id.
     */
    public int getAlarmCode() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(mDateTime));
        int code = 0;
        if(mIsWeekly)
            code += calendar.get(Calendar.DAY_OF_WEEK);  //Weekly notifications use the day of week
        else
            code = 8;   //Daily notifications take on this code
        code *= 100;
        code += calendar.get(Calendar.HOUR_OF_DAY);
        code *= 100;
        code += calendar.get(Calendar.MINUTE);
        return code;
    }

    /**
     * Builds the code that cancelOldAlarm looks for: weekday plus 1, times 10, plus hour, times
     * 100, plus minute. Example: Tuesday 14:30 gives 4, 40, 54, 5400, 5430.
     */
    public int getOldAlarmCode() {  //ONLY FOR DELETING OLD ALARMS
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(mDateTime));
        int code = 0;
        code += calendar.get(Calendar.DAY_OF_WEEK) + 1;
        code *= 10;
        code += calendar.get(Calendar.HOUR_OF_DAY);
        code *= 100;
        code += calendar.get(Calendar.MINUTE);
        return code;
    }

    public String getTimeString(Context context) {
        DateFormat timeFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);
        Calendar calendar = Calendar.getInstance();
        Date pushNotificationDate = new Date(mDateTime);
        calendar.setTime(pushNotificationDate);
        if(mIsWeekly) {
            return context.getString(R.string.notificationTimeWeekly, timeFormat.format(calendar.getTime()),
                    calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()));
        }
        else
            return context.getString(R.string.notificationTimeDaily, timeFormat.format(calendar.getTime()));
    }

    public String getMessage() {
        return mMessage;
    }

    public void postNotification(Context context, long utcDate) {
        // A null or empty message falls back to the markMealsAsEaten string.
        String notificationText = (mMessage != null && !mMessage.isEmpty()) ? mMessage : context.getString(R.string.markMealsAsEaten);
        Intent intent = new Intent(context, ClickedNotificationReceiver.class);     //Launch the app whenever the notification is clicked
        intent.putExtra("trigger", utcDate);
        // Reuses the alarm code as the request code. FLAG_UPDATE_CURRENT replaces the trigger
        // extra of an existing matching PendingIntent with this utcDate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, getAlarmCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating one with an id that already exists is
        // allowed, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("etmPushNotifications", context.getString(R.string.ixbeTixNotification), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "etmPushNotifications");
        builder.setSmallIcon(R.drawable.white_carrot_logo_48);
        builder.setContentTitle(context.getString(R.string.appName));
        builder.setContentText(notificationText);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        // Using the alarm code as the id makes a repeat of the same schedule replace its earlier
        // notification rather than stack.
        notificationManager.notify(getAlarmCode(), builder.build());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        String toString = mEnabled ? "Enabled " : "Disabled ";
        toString += mIsWeekly ? "weekly" : "daily";
        toString += " notification for "+new Date(mDateTime).toString();
        return toString;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIsWeekly ? 1 : 0);
        dest.writeString(mMessage);
        dest.writeLong(mDateTime);
        dest.writeInt(mEnabled ? 1 : 0);
    }
}
