/*
 * Checks the reminders and the badge inbox. A past reminder moves forward to its next occurrence
 * at the same clock time. Alarm codes come from weekday and time, so daily reminders at the same
 * time coincide. Badge click and seen state outlast a reset of in-memory state.
 */
package com.ixbetix.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixbetix.messages.BadgeMessage;
import com.ixbetix.messages.BadgeMessagesList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import standin.Page;

@RunWith(RobolectricTestRunner.class)
public class ReminderRulesTest {
    /**
     * One day in milliseconds, the gap of a daily alarm and a seventh of a weekly one.
     */
    private static final long DAY = 24 * 3600_000L;

    private static Calendar at(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Test
    public void aPastReminderMovesToItsNextTimeKeepingItsHourMinuteAndWeekday() {
        long now = System.currentTimeMillis();
        Calendar past = at(now - 10 * DAY);
        past.set(Calendar.HOUR_OF_DAY, 8);
        past.set(Calendar.MINUTE, 30);
        for (boolean weekly : new boolean[]{false, true}) {
            PushNotification reminder = new PushNotification("", past.getTimeInMillis(), weekly);
            reminder.updateToUpcomingDate();
            long ahead = reminder.getDate().getTime() - now;
            // A daily reminder must land after now and within a day, and a weekly one within seven
            // days.
            assertTrue(ahead > 0 && ahead <= (weekly ? 7 : 1) * DAY);
            Calendar next = at(reminder.getDate().getTime());
            assertEquals(8, next.get(Calendar.HOUR_OF_DAY));
            assertEquals(30, next.get(Calendar.MINUTE));
            // Ten days back shares its weekday with three days back, while a daily reminder lands
            // today or tomorrow, so only a weekly one keeps the old weekday.
            assertEquals(weekly, next.get(Calendar.DAY_OF_WEEK) == past.get(Calendar.DAY_OF_WEEK));
            assertEquals((weekly ? 7 : 1) * DAY, reminder.getRepeatingAlarmInterval());
        }
        // A reminder an hour ahead is already upcoming, so it keeps its time, with seconds and
        // milliseconds cut to zero.
        Calendar later = at(now + 3600_000L);
        PushNotification upcoming = new PushNotification("", later.getTimeInMillis(), false);
        upcoming.updateToUpcomingDate();
        later.set(Calendar.SECOND, 0);
        later.set(Calendar.MILLISECOND, 0);
        assertEquals(later.getTimeInMillis(), upcoming.getDate().getTime());
    }

    @Test
    public void remindersAtTheSameTimeShareOneAlarmAndWeeklyOnesAreTheirDaysOwn() {
        Calendar tuesday = Calendar.getInstance();
        tuesday.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        tuesday.set(Calendar.HOUR_OF_DAY, 8);
        tuesday.set(Calendar.MINUTE, 30);
        Calendar wednesday = (Calendar) tuesday.clone();
        wednesday.add(Calendar.DAY_OF_YEAR, 1);
        // The codes read as weekday × 10000 + hour × 100 + minute. Tuesday is 3, giving 30830, and
        // Wednesday is 4, giving 40830; daily reminders use 8 in place of a weekday, so both share
        // 80830.
        assertEquals(30830, new PushNotification("a", tuesday.getTimeInMillis(), true).getAlarmCode());
        assertEquals(40830, new PushNotification("b", wednesday.getTimeInMillis(), true).getAlarmCode());
        assertEquals(80830, new PushNotification("c", tuesday.getTimeInMillis(), false).getAlarmCode());
        assertEquals(80830, new PushNotification("d", wednesday.getTimeInMillis(), false).getAlarmCode());
    }

    @Test
    public void theBadgeCountsMessagesNotClickedOnAndTheInboxOutlivesTheProcess() {
        Context context = RuntimeEnvironment.getApplication();
        BadgeMessagesList messages = BadgeMessagesList.getMessagesList(context);
        BadgeMessage read = new BadgeMessage("read", 3000);
        // This message is clicked before it is added, so only two of the three count as not
        // clicked.
        read.markAsClickedOn();
        messages.add(new BadgeMessage("first", 1000));
        messages.add(new BadgeMessage("second", 2000));
        messages.add(read);
        BadgeMessagesList.saveList(context);
        assertEquals(2, BadgeMessagesList.getNotClickedMessagesCount(context));
        assertTrue(BadgeMessagesList.hasUnseenMessages(context));

        // No saveList follows these two calls, so the counts read after Page.reset show what the
        // calls kept by themselves.
        BadgeMessagesList.markMessageClickedOnForCreationTime(context, 2000);
        BadgeMessagesList.markAllAsSeen(context);
        Page.reset();
        assertEquals(3, BadgeMessagesList.getMessagesList(context).size());
        assertEquals(1, BadgeMessagesList.getNotClickedMessagesCount(context));
        assertFalse(BadgeMessagesList.hasUnseenMessages(context));
    }
}
