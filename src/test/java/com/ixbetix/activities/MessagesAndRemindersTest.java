/*
 * Tests reminders and the message inbox through the app's broadcast receivers and Robolectric's
 * alarm, notification and popup shadows. reminderAlarms() keeps only the scheduled alarms whose
 * saved intent has a "code" extra of 1, which leaves out the inactivity alarm. row() lays out a
 * RecyclerView so that its rows exist. rowMenu() taps an item of a row's popup menu.
 * reminderAlarmOfANewReminder() adds a reminder through the create screen and returns its alarm.
 * Tests fire alarms by calling the receivers directly with the saved intents.
 */
package com.ixbetix.activities;

import static com.ixbetix.SignedIn.drawer;
import static com.ixbetix.SignedIn.next;
import static com.ixbetix.SignedIn.openDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.notifications.AlarmReceiver;
import com.ixbetix.notifications.ClickedNotificationReceiver;
import com.ixbetix.notifications.PushNotification;
import com.ixbetix.notifications.PushNotificationsList;
import com.ixbetix.notifications.RebootReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagesAndRemindersTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final AlarmManager mAlarms = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

    private List<ScheduledAlarm> reminderAlarms() {
        List<ScheduledAlarm> alarms = shadowOf(mAlarms).getScheduledAlarms();
        // A missing "code" extra reads as 0, so such alarms are dropped too.
        alarms.removeIf(a -> shadowOf(a.operation).getSavedIntent().getIntExtra("code", 0) != 1);
        return alarms;
    }

    private static View row(Activity screen, int listId, int position) {
        RecyclerView list = screen.findViewById(listId);
        // Without a measure and a layout no view holders are bound, and
        // findViewHolderForAdapterPosition returns null. A 2000-pixel height leaves room for the
        // first rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aFiredReminderPostsANotificationAndAnInboxMessageThatATapOpens() {
        Activity main = SignedIn.freeUser();
        ScheduledAlarm inactivity = shadowOf(mAlarms).peekNextScheduledAlarm();
        // Sign-in schedules the inactivity alarm 4 days ahead, that is 345,600,000 ms, checked
        // within one minute.
        assertEquals(4 * 24 * 3600_000L, inactivity.triggerAtTime - System.currentTimeMillis(), 60_000);
        // the inactivity message four days on, then a reminder
        new AlarmReceiver().onReceive(mContext, shadowOf(inactivity.operation).getSavedIntent());
        ConcreteDrawerActivity reminders = drawer(main, R.id.drawerPushNotifications, ConcreteDrawerActivity.class);
        // Adds a daily reminder at 7:00 and fires its alarm at once.
        new AlarmReceiver().onReceive(mContext, shadowOf(reminderAlarmOfANewReminder(reminders, "Weigh in", 7).operation).getSavedIntent());

        // The test expects the reminder's notification to be the first one posted.
        Notification posted = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Weigh in", shadowOf(posted).getContentText());
        DrawerLayout drawerLayout = openDrawer(main);
        TextView badge = (TextView) ((NavigationView) main.findViewById(R.id.drawerList)).getMenu().findItem(R.id.drawerMessages).getActionView();
        // The messages badge counts the two unread messages, from the inactivity alarm and from
        // the reminder.
        assertEquals("2", badge.getText().toString());

        // tapping the notification marks its message and opens the planner
        new ClickedNotificationReceiver().onReceive(mContext, shadowOf(posted.contentIntent).getSavedIntent());
        // The receiver starts the planner from the application context, so the intent is read from
        // the application's shadow.
        assertEquals(MainTabActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        ConcreteDrawerActivity inbox = drawer(main, R.id.drawerMessages, ConcreteDrawerActivity.class);
        RecyclerView messages = inbox.findViewById(R.id.shadowRecyclerView);
        // The inbox holds three messages, with the newest reminder in row 0 and the inactivity
        // message in row 1.
        assertEquals(3, messages.getAdapter().getItemCount());
        assertEquals("Weigh in", ((TextView) row(inbox, R.id.shadowRecyclerView, 0).findViewById(R.id.messageText)).getText().toString());
        assertEquals(mContext.getString(R.string.inactivityMessageProfileCompleteness),
                ((TextView) row(inbox, R.id.shadowRecyclerView, 1).findViewById(R.id.messageText)).getText().toString());
        // Tapping row 1 reads it, and removing row 0 leaves two messages.
        row(inbox, R.id.shadowRecyclerView, 1).performClick();
        row(inbox, R.id.shadowRecyclerView, 0).findViewById(R.id.messageRemoveButton).performClick();
        assertEquals(2, messages.getAdapter().getItemCount());
        openDrawer(main);
        // With no unread messages left, the badge is empty.
        assertEquals("", badge.getText().toString());
    }

    @Test
    public void remindersAreEnabledEditedDeletedAndScheduledAgainAfterBoot() {
        ConcreteDrawerActivity reminders = drawer(SignedIn.freeUser(), R.id.drawerPushNotifications, ConcreteDrawerActivity.class);
        // the first visit gives two daily defaults, off, and says what they are
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, ((RecyclerView) reminders.findViewById(R.id.notificationList)).getAdapter().getItemCount());
        assertEquals(mContext.getString(R.string.markMealsAsEaten), text(reminders, 0, R.id.notificationMessage));
        // The defaults are off, so they have no alarm until one is enabled.
        assertTrue(reminderAlarms().isEmpty());
        // Menu index 0 enables the first reminder and schedules its alarm.
        rowMenu(reminders, 0, 0);
        assertEquals(1, reminderAlarms().size());

        row(reminders, R.id.notificationList, 0).performClick();
        CreatePushNotificationActivity edit = next(reminders, CreatePushNotificationActivity.class);
        assertEquals(mContext.getString(R.string.markMealsAsEaten), ((EditText) edit.findViewById(R.id.pushNotificationMessage)).getText().toString());
        ((EditText) edit.findViewById(R.id.pushNotificationMessage)).setText("Log dinner");
        ((Switch) edit.findViewById(R.id.pushNotificationWeekly)).setChecked(true);
        ((Spinner) edit.findViewById(R.id.pushNotificationDay)).setSelection(Calendar.MONDAY - Calendar.SUNDAY);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // The result of the edit screen is passed back by hand, since the two activities were
        // built separately.
        shadowOf(reminders).receiveResult(shadowOf(reminders).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Log dinner", text(reminders, 0, R.id.notificationMessage));
        assertTrue(text(reminders, 0, R.id.notificationTime).contains("Monday"));
        ScheduledAlarm weekly = reminderAlarms().get(0);
        assertEquals(1, reminderAlarms().size());
        // A weekly reminder repeats every 604,800,000 ms.
        assertEquals(7 * 24 * 3600_000L, weekly.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(weekly.triggerAtTime);
        assertEquals(Calendar.MONDAY, at.get(Calendar.DAY_OF_WEEK));
        // Only the message and the day were edited, so the reminder keeps the first default's hour
        // of 20.
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));

        // Deleting the weekly reminder leaves the second default, which is off, so no reminder
        // alarm remains.
        rowMenu(reminders, 0, 1);
        assertEquals(1, ((RecyclerView) reminders.findViewById(R.id.notificationList)).getAdapter().getItemCount());
        assertTrue(reminderAlarms().isEmpty());
        rowMenu(reminders, 0, 0);
        // Enabling it and then clearing every alarm mimics a reboot, and the boot receiver
        // schedules again from the stored reminders.
        ShadowAlarmManager.reset();
        new RebootReceiver().onReceive(mContext, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1, reminderAlarms().size());
        PushNotification rescheduled = shadowOf(reminderAlarms().get(0).operation).getSavedIntent().getBundleExtra("wrapper").getParcelable("pushNotification");
        // The alarm set again carries the remaining default reminder.
        assertEquals(mContext.getString(R.string.defaultNotificationNewDay), rescheduled.getMessage());
    }

    @Test
    public void aReminderFromTheOlderAlarmSchemeIsSetAgainForItsNextTimeNotForNow() {
        // an alarm the older version set straight on the RebootReceiver, for yesterday at 8:00
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 8);
        // Yesterday at 8:00 is already past when the receiver handles it.
        yesterday.set(Calendar.MINUTE, 0);
        android.os.Bundle wrapper = new android.os.Bundle();
        wrapper.putParcelable("pushNotification", new PushNotification("Weigh in", yesterday.getTimeInMillis(), false));
        // An intent with no action, carrying only the wrapper bundle, is handled as a fired
        // reminder, not as a boot.
        new RebootReceiver().onReceive(mContext, new Intent().putExtra("wrapper", wrapper));
        ScheduledAlarm next = reminderAlarms().get(0);
        assertTrue(next.triggerAtTime > System.currentTimeMillis());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next.triggerAtTime);
        // The receiver schedules the reminder in the future at its own hour of 8, not for the
        // current time.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void noMoreThanAHundredReminders() {
        Activity main = SignedIn.freeUser();
        for (int i = 0; i < 98; i++) {
            // Reminders are added straight to the stored list, at times of i minutes, without
            // going through the screen.
            PushNotificationsList.getNotificationsList(mContext).add(new PushNotification("Reminder " + i, i * 60_000L, false));
        }
        ConcreteDrawerActivity reminders = drawer(main, R.id.drawerPushNotifications, ConcreteDrawerActivity.class);
        // The screen shows all 98 stored reminders.
        assertEquals(98, ((RecyclerView) reminders.findViewById(R.id.notificationList)).getAdapter().getItemCount());
        reminderAlarmOfANewReminder(reminders, "Reminder 99", 7);
        // Two reminders added through the screen bring the total to 100.
        reminderAlarmOfANewReminder(reminders, "Reminder 100", 8);
        shadowOf(reminders).clickMenuItem(R.id.action_add);
        // A 101st add is refused, so nothing is started and a toast explains why.
        assertNull(shadowOf(reminders).getNextStartedActivity());
        assertEquals(mContext.getString(R.string.tooManyAlarmsMessage), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity screen, int position, int viewId) {
        return ((TextView) row(screen, R.id.notificationList, position).findViewById(viewId)).getText().toString();
    }

    /** Opens a reminder's menu and taps its item at index (0 enable or disable, 1 delete). */
    private static void rowMenu(Activity screen, int position, int index) {
        row(screen, R.id.notificationList, position).findViewById(R.id.notificationMenuButton).performClick();
        // Idling lets the popup window show before its list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        // The index is passed as both position and id. The second idle runs the chosen action
        // before the caller checks alarms.
        items.performItemClick(null, index, index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Searches depth first and returns the first ListView under view, or null if there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Adds a daily reminder at the hour through the add screen and returns its alarm. */
    private ScheduledAlarm reminderAlarmOfANewReminder(ConcreteDrawerActivity reminders, String message, int hour) {
        // The new alarm is expected at the index equal to the earlier count, that is, at the end
        // of the list.
        int before = reminderAlarms().size();
        shadowOf(reminders).clickMenuItem(R.id.action_add);
        CreatePushNotificationActivity create = next(reminders, CreatePushNotificationActivity.class);
        ((EditText) create.findViewById(R.id.pushNotificationMessage)).setText(message);
        ((TimePicker) create.findViewById(R.id.pushNotificationTime)).setHour(hour);
        shadowOf(create).clickMenuItem(R.id.action_save);
        // The create screen's result is delivered by hand, as in the edit flow.
        shadowOf(reminders).receiveResult(shadowOf(reminders).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertEquals(before + 1, reminderAlarms().size());
        return reminderAlarms().get(before);
    }
}
