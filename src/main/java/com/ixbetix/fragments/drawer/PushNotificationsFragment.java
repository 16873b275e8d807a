/*
 * Lists the user's scheduled push notifications, lets the user add, edit, delete, enable or
 * disable them, and keeps their alarms in step through RebootReceiver. On a fresh creation,
 * onCreate loads the list, marks the related inactivity message completed and runs a one-time
 * migration that either reschedules existing notifications or adds defaults. Adding and editing go
 * through CreatePushNotificationActivity with request codes 114 and 115, and onActivityResult
 * applies the result through the adapter. mNotifications is the one list that the adapter reads
 * and the holders change, and onStop saves it with PushNotificationsList.
 */
package com.ixbetix.fragments.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.activities.CreatePushNotificationActivity;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.messages.inactivity_messages.InactivityMessagesList;
import com.ixbetix.messages.inactivity_messages.PushNotificationsInactivityMessage;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.notifications.PushNotification;
import com.ixbetix.notifications.PushNotificationsList;
import com.ixbetix.notifications.RebootReceiver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;

public class PushNotificationsFragment extends BaseFragment {
    /**
     * Starts as an empty list so the field is never null, and onCreate replaces it with the loaded
     * list.
     */
    private PushNotificationsList mNotifications = new PushNotificationsList();
    private NotificationAdapter mAdapter;
    private View mNoNotificationsView;

    /**
     * Depends on mNoNotificationsView from onCreateView. It is called after adds and deletes
     * because those can move the count to or from zero.
     */
    private void toggleNoNotificationsMessage() {
        if (mNotifications.isEmpty()) {
            mNoNotificationsView.setVisibility(View.VISIBLE);
        }
        else {
            mNoNotificationsView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the one-time migration has run. The "removed" flag in notificationPrefs is
     * checked first, and the same key is read from accountPreferences only if that flag is false.
     * A true value found there is copied into notificationPrefs, so later calls stop at the first
     * lookup.
     */
    private boolean hasUpdatedOldNotifications() {
        SharedPreferences prefs = getContext().getSharedPreferences("notificationPrefs", Context.MODE_PRIVATE);

        boolean hasRemovedOldNotifications = prefs.getBoolean("removed", false);

        // Fall back to the flag stored in the old account preferences
        if (!hasRemovedOldNotifications) {
            SharedPreferences newAccountPrefs = getContext().getSharedPreferences("accountPreferences", Context.MODE_PRIVATE);
            hasRemovedOldNotifications = newAccountPrefs.getBoolean("removed", false);

            // If they did mark as completed the old way, save it as the new way
            if (hasRemovedOldNotifications) {
                prefs.edit().putBoolean("removed", true).apply();
            }
        }

        return hasRemovedOldNotifications;
    }

    /**
     * Runs the migration. Every existing notification has its old alarm cancelled, is forced to
     * enabled and is scheduled again; an empty list gets the defaults instead. Either way the flag
     * is written afterwards, so hasUpdatedOldNotifications returns true next time.
     */
    private void updateOldNotificationsOrAddDefaults() {
        if (!mNotifications.isEmpty()) {
            FirebaseCrashlytics.getInstance().log("Updating old notifications");
            for (PushNotification notification : mNotifications) {
                RebootReceiver.cancelOldAlarm(getContext(), notification);

                notification.setEnabled(true);

                RebootReceiver.scheduleAlarm(getContext(), notification);
            }
        }
        else {
            addDefaultNotifications();
        }

        // Mark old notifications as removed in the new way
        SharedPreferences newNotificationPrefs = getContext().getSharedPreferences("notificationPrefs", Context.MODE_PRIVATE);
        newNotificationPrefs.edit().putBoolean("removed", true).apply();
    }

    private void addDefaultNotifications() {
        // One Calendar is reused for every default, so each keeps today's date and the current
        // seconds, and only the fields set below change.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 30);
        // The first default fires at 20:30 and is passed false as its third argument, like the
        // new-day one; only the grocery default passes true.
        PushNotification markMealsAsEaten = new PushNotification(getString(R.string.markMealsAsEaten), calendar.getTime().getTime(), false);
        mNotifications.add(markMealsAsEaten);

        if (ETMAccount.getSharedAccount().isPremium) {
            // Grocery notification
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            // Calendar day constants start at SUNDAY = 1, so a shoppingDay of 0 becomes
            // Calendar.SUNDAY and 6 becomes Calendar.SATURDAY (7).
            calendar.set(Calendar.DAY_OF_WEEK, ETMUserProfile.getSharedProfile().shoppingDay + 1);
            PushNotification justBeforeGroceries = new PushNotification(getString(R.string.defaultNotificationGroceries), calendar.getTime().getTime(), true);
            mNotifications.add(justBeforeGroceries);
        }
        else {
            // New day notification
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            PushNotification newDayNotification = new PushNotification(getString(R.string.defaultNotificationNewDay), calendar.getTime().getTime(), false);
            mNotifications.add(newDayNotification);
        }

        // Show push notification dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.pushNotificationsExample);
        builder.setPositiveButton(R.string.okButtonText, null);
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called and the add action appears.
        setHasOptionsMenu(true);

        mNotifications = PushNotificationsList.getNotificationsList(getContext());

        // savedInstanceState is null only on a fresh creation. A fragment recreated from saved
        // state therefore skips both the inactivity completion and the migration check.
        if (savedInstanceState == null) {
            InactivityMessagesList.setInactivityMessageAsCompleted(getContext(), PushNotificationsInactivityMessage.class);

            if (!hasUpdatedOldNotifications()) {
                updateOldNotificationsOrAddDefaults();
            }

            FirebaseCrashlytics.getInstance().log("notifications list: " + mNotifications);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View r = inflater.inflate(R.layout.fragment_push_notifications, container, false);

        mNoNotificationsView = r.findViewById(R.id.noNotificationsTextView);
        toggleNoNotificationsMessage();

        RecyclerView recyclerView = r.findViewById(R.id.notificationList);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter = new NotificationAdapter());

        return r;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // Adding is capped at 100 notifications: at 100 or more, only a toast is shown and the
            // create screen is not opened.
            if (mNotifications.size() >= 100) {
                Toast.makeText(getContext(), R.string.tooManyAlarmsMessage, Toast.LENGTH_LONG).show();
            }
            else {
                // Request code 114 marks an add, and onActivityResult matches it to append the
                // returned notification.
                startActivityForResult(new Intent(getContext(), CreatePushNotificationActivity.class), 114);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 114) {
            if (resultCode == Activity.RESULT_OK) {
                // The new notification is appended through the adapter before its alarm is
                // scheduled.
                final PushNotification addedPush = data.getParcelableExtra("addedPush");
                mAdapter.addPushNotification(addedPush);
                RebootReceiver.scheduleAlarm(getContext(), addedPush);
                FirebaseCrashlytics.getInstance().log("Added a notification: " + addedPush);
            }
        }
        else if (requestCode == 115) {
            if (resultCode == Activity.RESULT_OK) {
                final PushNotification addedPush = data.getParcelableExtra("addedPush");
                // The position is the one the row put into the edit intent, and a result without
                // it falls back to 0.
                final int position = data.getIntExtra("positionKey", 0);

                // Cancel old alarm
                RebootReceiver.cancelAlarm(getContext(), mNotifications.get(position));

                // Update view
                mAdapter.editedPushNotification(addedPush, position);

                // Set the new one
                RebootReceiver.scheduleAlarm(getContext(), addedPush);

                FirebaseCrashlytics.getInstance().log("Edited a notification: " + addedPush);
            }
        }
        else {
            // Any other request code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop() {
        // Saving on stop writes every change made while the screen was visible, including defaults
        // and migration updates.
        PushNotificationsList.saveNotificationsList(getContext(), mNotifications);

        super.onStop();
    }

    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationHolder> {

        /**
         * New notifications always go at the end: with 2 items, the add makes the size 3 and
         * notifies an insertion at position 2.
         */
        public void addPushNotification(PushNotification notification) {
            mNotifications.add(notification);
            notifyItemInserted(mNotifications.size() - 1);

            toggleNoNotificationsMessage();
        }

        /**
         * Only one row's content changes, so the item count and the empty view stay as they are.
         */
        public void editedPushNotification(PushNotification notification, int position) {
            mNotifications.set(position, notification);
            notifyItemChanged(position);
        }

        @Override
        public int getItemCount() {
            return mNotifications.size();
        }

        @Override
        public void onBindViewHolder(NotificationHolder holder, int position) {
            holder.renderModel(mNotifications.get(position));
        }

        @Override
        public NotificationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the fragment's context rather than the parent's.
            LayoutInflater inflater = LayoutInflater.from(getContext());

            return new NotificationHolder(inflater.inflate(R.layout.row_push_notification, parent, false));
        }

        class NotificationHolder extends RecyclerView.ViewHolder {
            private View mRow, mMenu;
            private ImageView mAlarmIcon;
            private TextView mMessage, mTime;

            public NotificationHolder(View itemView) {
                super(itemView);

                mRow = itemView.findViewById(R.id.notificationRow);
                mAlarmIcon = itemView.findViewById(R.id.notificationAlarmIcon);
                mMessage = itemView.findViewById(R.id.notificationMessage);
                mTime = itemView.findViewById(R.id.notificationTime);
                mMenu = itemView.findViewById(R.id.notificationMenuButton);
            }

            /**
             * Uses bit operations on the paint flags, so only the strike-through flag is cleared
             * or set and the other flags stay as they are.
             */
            private void toggleNotificationViews(boolean isEnabled) {
                if (isEnabled) {
                    mAlarmIcon.setImageResource(R.drawable.black_ic_alarm_36dp);
                    mMessage.setPaintFlags(mMessage.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    mTime.setPaintFlags(mTime.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                }
                else {
                    mAlarmIcon.setImageResource(R.drawable.black_ic_alarm_off_36dp);
                    mMessage.setPaintFlags(mMessage.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mTime.setPaintFlags(mTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }

            /**
             * Listeners are rebound on every bind because holders are recycled, so each one must
             * capture the notification shown now.
             */
            public void renderModel(final PushNotification notification) {
                mRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getContext(), CreatePushNotificationActivity.class);
                        intent.putExtra("messageKey", notification.getMessage());
                        intent.putExtra("dateKey", notification.getDate().getTime());
                        intent.putExtra("frequencyKey", notification.isWeekly());
                        // The current adapter position travels to the edit screen.
                        // onActivityResult later reads positionKey from the request-115 result to
                        // choose which entry to replace.
                        intent.putExtra("positionKey", getAdapterPosition());
                        intent.putExtra("editMode", true);

                        startActivityForResult(intent, 115);
                    }
                });
                mMessage.setText(notification.getMessage());
                mTime.setText(notification.getTimeString(getContext()));

                mMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Add the menu dynamically
                        PopupMenu popup = new PopupMenu(getContext(), view);
                        popup.getMenuInflater().inflate(R.menu.menu_notification_holder, popup.getMenu());

                        // Update the enable/disable text
                        MenuItem enableItem = popup.getMenu().findItem(R.id.actionEnableDisable);
                        // The item text shows the opposite of the current state: Disable for an
                        // enabled notification and Enable for a disabled one.
                        enableItem.setTitle(notification.isEnabled() ? R.string.disable : R.string.enable);

                        // React to clicks
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                switch (menuItem.getItemId()) {
                                    case R.id.actionDelete:
                                        // The position is read at click time, not at bind time, so
                                        // earlier removals above this row do not point it at the
                                        // wrong entry.
                                        int position = getAdapterPosition();
                                        mNotifications.remove(position);
                                        mAdapter.notifyItemRemoved(position);

                                        toggleNoNotificationsMessage();

                                        // The alarm is cancelled with the notification captured at
                                        // bind time, which is still usable after it has left the
                                        // list.
                                        RebootReceiver.cancelAlarm(getContext(), notification);
                                        break;
                                    case R.id.actionEnableDisable:
                                        // Flips the state and redraws the row directly, without
                                        // notifying the adapter, since the count and order are
                                        // unchanged.
                                        notification.setEnabled(!notification.isEnabled());

                                        toggleNotificationViews(notification.isEnabled());

                                        if (notification.isEnabled()) {
                                            // Re-enabling calls updateToUpcomingDate before
                                            // scheduling, so the alarm uses the updated date;
                                            // disabling only cancels.
                                            notification.updateToUpcomingDate();
                                            RebootReceiver.scheduleAlarm(getContext(), notification);
                                        }
                                        else {
                                            RebootReceiver.cancelAlarm(getContext(), notification);
                                        }
                                        break;
                                }
                                // Every menu click is reported as handled, including ids that
                                // match neither case.
                                return true;
                            }
                        });

                        // Show time
                        popup.show();
                    }
                });

                // Applies the icon and strike-through for the current state, which also resets
                // views reused from a row in the other state.
                toggleNotificationViews(notification.isEnabled());
            }
        }
    }
}
