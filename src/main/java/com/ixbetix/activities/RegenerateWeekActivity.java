/*
 * Builds the form that chooses which grocery weeks to regenerate and sends that choice to the
 * JavaScript bridge. Changing the generator focus or the shopping day writes to the shared user
 * profile and saves it at once. Pressing the regenerate button first asks the bridge to validate
 * templates. Only if that reply is null does it send "regenerateWeeks" with the chosen date spans.
 * On the bridge's answer, the activity sets a result naming the finished range, raises a static
 * regenerating flag, starts a five-minute timer that clears it, and finishes. The flag and timer
 * are static, so they outlive the activity and are shared with the public static helpers.
 */
package com.ixbetix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMCalendarDietList;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RegenerateWeekActivity extends AbstractFormActivity {
    /**
     * Set true when the bridge acknowledges a regenerate request or when
     * upgradeToPremiumStartedGenerator runs. It is cleared only by stopGenerating, which the
     * five-minute timer also calls.
     */
    private static boolean sRegeneratingWeek = false;
    /**
     * One timer is shared by every start path; each start cancels the pending one first, so only
     * the latest timeout can fire.
     */
    private static Timer mGeneratorTimer;

    private ETMUserProfile mUserProfile;

    private RowDescriptor<Boolean> mCurrentWeekRow;
    private RowDescriptor<Boolean> mNextWeekRow;
    private RowDescriptor<Boolean> mSendEmailRow;
    private RowDescriptor<Boolean> mResetGroceriesRow;

    private RowDescriptor mRegenerateRow;

    /**
     * The next grocery week begins the day after the next shopping day; if that day is a Saturday,
     * the range starts on Sunday.
     */
    private String getFirstDayOfNextGroceryWeek(){
        Calendar c = Calendar.getInstance();
        c.setTime(AppHelpers.getNextGroceryShoppingDay());
        c.add(Calendar.DAY_OF_WEEK, 1);
        return AppHelpers.getDateStringWithMonthName(c.getTime());
    }

    /**
     * Seven days after the shopping day, so the next week covers shopping day +1 through +7
     * inclusive, seven days in all.
     */
    private String getLastDayOfNextGroceryWeek(){
        Calendar c = Calendar.getInstance();
        c.setTime(AppHelpers.getNextGroceryShoppingDay());
        c.add(Calendar.DAY_OF_WEEK, 7);
        return AppHelpers.getDateStringWithMonthName(c.getTime());
    }

    /**
     * The current week ends on the next shopping day itself.
     */
    private String getLastDayOfCurrentGroceryWeek(){
        return AppHelpers.getDateStringWithMonthName(AppHelpers.getNextGroceryShoppingDay());
    }

    private String getToday(){
        return AppHelpers.getDateStringWithMonthName(new Date());
    }

    /**
     * Both titles depend on the next shopping day, so this runs at the end of initForm and again
     * after the shopping day changes. It only changes the descriptors; the rows must be refreshed
     * separately to show the new text.
     */
    private void setWeeksTitles(){
        if (mCurrentWeekRow != null && mNextWeekRow != null) {
            mCurrentWeekRow.setTitle(getString(R.string.regenerateWeekCurrent, getToday(), getLastDayOfCurrentGroceryWeek()));
            mNextWeekRow.setTitle(getString(R.string.regenerateWeekNext, getFirstDayOfNextGroceryWeek(), getLastDayOfNextGroceryWeek()));
        }
    }

    /**
     * Yields "first,last" with both dates in dash form; each such string is one entry of the
     * regenerate_weeks list.
     */
    private static String formatDates(Date firstDate, Date lastDate){
        return String.format("%s,%s", AppHelpers.getDateStringWithDashes(firstDate), AppHelpers.getDateStringWithDashes(lastDate));
    }

    /**
     * The current span runs from today to the next shopping day. Those dates are marked as
     * generating in the calendar list before any request is sent, and the span is logged.
     */
    public static String markThisWeekAsGeneratingAndReturnDateString(){
        Date firstDay = new Date();
        Date lastDay = AppHelpers.getNextGroceryShoppingDay();
        ETMCalendarDietList.markDatesAsGenerating(firstDay, lastDay);
        String dateString = formatDates(firstDay, lastDay);
        FirebaseCrashlytics.getInstance().log("Regenerating week: " + dateString);
        return dateString;
    }

    /**
     * Adds 1 day and then 6 more, giving shopping day +1 to +7, the same range shown in the
     * next-week row title.
     */
    public static String markNextWeekAsGeneratingAndReturnDateString(){
        Calendar c = Calendar.getInstance();
        c.setTime(AppHelpers.getNextGroceryShoppingDay());
        c.add(Calendar.DAY_OF_WEEK, 1);

        Date firstDay = c.getTime();
        c.add(Calendar.DAY_OF_WEEK, 6);
        Date lastDay = c.getTime();
        ETMCalendarDietList.markDatesAsGenerating(firstDay, lastDay);

        String dateString = formatDates(firstDay, lastDay);
        FirebaseCrashlytics.getInstance().log("Regenerating next week: " + dateString);
        return dateString;
    }

    /**
     * Builds the bridge payload from the four switch values. When both weeks are chosen, the
     * current-week span comes first in the list.
     */
    private void regenerateWeek(final boolean markCurrentWeek, final boolean markNextWeek,
                                final boolean resetGroceries, final boolean sendEmail){
        // At most two spans can be added, one per week.
        final List<String> dateSpans = new ArrayList<>(2);
        if (markCurrentWeek) {
            dateSpans.add(markThisWeekAsGeneratingAndReturnDateString());
        }
        if(markNextWeek) {
            dateSpans.add(markNextWeekAsGeneratingAndReturnDateString());
        }

        LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();
        params.put("regenerate_weeks", dateSpans);
        params.put("reset_groceries", resetGroceries);
        params.put("send_email", sendEmail);

        // The reply text is ignored; any callback is taken as the bridge having accepted the
        // request.
        AppHelpers.getSharedJSBridge().callHandler("regenerateWeeks", params, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                FirebaseCrashlytics.getInstance().log("regenerate weeks started: " + dateSpans);
                Intent returnIntent = new Intent();
                int dateRangeId;
                // The final else also covers neither week being chosen, but the click handler
                // never calls this with both false.
                if (markCurrentWeek && markNextWeek) {
                    dateRangeId = R.string.finishedRegeneratingBothWeeks;
                } else if (markCurrentWeek) {
                    dateRangeId = R.string.finishedRegeneratingThisWeek;
                } else {
                    dateRangeId = R.string.finishedRegeneratingNextWeek;
                }
                // The extra carries a string resource id, not the text, so the receiver must
                // resolve it.
                returnIntent.putExtra("dateRange", dateRangeId);
                setResult(RESULT_OK, returnIntent);

                // The flag is raised only after the bridge replies, although the dates were marked
                // as generating before the call.
                sRegeneratingWeek = true;

                if (mGeneratorTimer != null) {
                    mGeneratorTimer.cancel();
                }
                mGeneratorTimer = new Timer();
                // 1000 * 60 * 5 = 300000 ms, five minutes. The task runs on the timer's own thread
                // and clears the flag through stopGenerating, whether or not generation really
                // ended.
                mGeneratorTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        FirebaseCrashlytics.getInstance().log("Weekly generator timed out. Still regenerating: " + sRegeneratingWeek +
                                                    ", current week: " + markCurrentWeek + ", next week: " + markNextWeek);
                        stopGenerating();
                    }
                }, 1000 * 60 * 5);
                // The result is set before finishing so the caller receives the dateRange extra.
                finish();
            }
        });
    }

    /**
     * Shows a spinner while the bridge validates templates; the callback runs on the UI thread, so
     * it can show a toast and change the form. A null reply means valid and starts regeneration.
     * Any non-null reply, even an empty string, is shown and logged as an error, and the button is
     * enabled again so the user can retry.
     */
    private void validateWeeklyLayout(final boolean markCurrentWeek, final boolean markNextWeek,
                                      final boolean resetGroceries, final boolean sendEmail){
        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.validatingWeeklyTemplates));
        AppHelpers.getSharedJSBridge().callHandler("validateTemplates", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                boolean stopGenerating = data != null;
                if (stopGenerating) {
                    Toast.makeText(RegenerateWeekActivity.this, data, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().log(data);
                    mRegenerateRow.setDisabled(false);
                    dismissSpinner();
                } else {
                    // The spinner is dismissed once the regenerate request is sent, not when the
                    // bridge answers it.
                    regenerateWeek(markCurrentWeek, markNextWeek, resetGroceries, sendEmail);
                    dismissSpinner();
                }
            }
        });
    }

    public static boolean isRegeneratingWeek(){
        return sRegeneratingWeek;
    }

    /**
     * Can be called more than once: later calls find no timer and just clear the flag.
     */
    public static void stopGenerating(){
        if (mGeneratorTimer != null) {
            mGeneratorTimer.cancel();
            mGeneratorTimer = null;
        }
        sRegeneratingWeek = false;
    }

    /**
     * Marks both weeks and raises the flag at once, with no bridge call, then arms the same
     * five-minute timeout as regenerateWeek.
     */
    public static void upgradeToPremiumStartedGenerator(){
        sRegeneratingWeek = true;
        markThisWeekAsGeneratingAndReturnDateString();
        markNextWeekAsGeneratingAndReturnDateString();
        if (mGeneratorTimer != null) {
            mGeneratorTimer.cancel();
        }
        mGeneratorTimer = new Timer();
        mGeneratorTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                FirebaseCrashlytics.getInstance().log("Weekly generator timed out while upgrading to premium. Still regenerating: " + sRegeneratingWeek);
                stopGenerating();
            }
        }, 1000 * 60 * 5);
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        // The profile is fetched once; both change listeners write to this same instance and save
        // on every change.
        mUserProfile = ETMUserProfile.getSharedProfile();

        SectionDescriptor focusSection = SectionDescriptor.newInstance("focusSection");
        // Keys 0 to 3 are the values stored in generatorFocus.
        FormOptionsMap<Integer, String> focusOptions = new FormOptionsMap<>();
        focusOptions.put(0, getString(R.string.generatorFocusBalanced));
        focusOptions.put(1, getString(R.string.generatorFocusVariety));
        focusOptions.put(2, getString(R.string.generatorFocusMacros));
        focusOptions.put(3, getString(R.string.generatorFocusGroceries));
        final RowDescriptor<Integer> focusRow = RowDescriptor.newInstance("focusRow", "selectorPickerDialog",
                                                                        getString(R.string.weeklyGeneratorFocus),
                                                                        focusOptions, new Value<>(mUserProfile.generatorFocus));
        focusRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Integer>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<Integer> rowDescriptor, Value<Integer> valueOld, Value<Integer> valueNew) {
                mUserProfile.generatorFocus = valueNew.getValue();
                mUserProfile.saveImmediately();
            }
        });
        AppHelpers.addFormHelpButtonDialog(this, focusRow, R.string.generatorFocusHelpTitle, R.string.generatorFocusHelpMessage);
        focusSection.addRow(focusRow);
        mFormDescriptor.addSection(focusSection);

        SectionDescriptor daysAndWeeks = SectionDescriptor.newInstance("daysAndWeeks");
        // Keys number Monday 0 through Sunday 6; the chosen key is stored as shoppingDay.
        FormOptionsMap<Integer, String> daysOfWeek = new FormOptionsMap<>();
        daysOfWeek.put(6, getString(R.string.sunday));
        daysOfWeek.put(0, getString(R.string.monday));
        daysOfWeek.put(1, getString(R.string.tuesday));
        daysOfWeek.put(2, getString(R.string.wednesday));
        daysOfWeek.put(3, getString(R.string.thursday));
        daysOfWeek.put(4, getString(R.string.friday));
        daysOfWeek.put(5, getString(R.string.saturday));
        RowDescriptor<Integer> shoppingDayRow = RowDescriptor.newInstance("days", "selectorPickerDialog",
                                                                        getString(R.string.userProfileShoppingDay), daysOfWeek,
                                                                        new Value<>(mUserProfile.shoppingDay));
        shoppingDayRow.setRowDescriptorChangeListener(new RowDescriptor.OnRowDescriptorChangeListener<Integer>() {
            @Override
            public void onRowDescriptorChange(RowDescriptor<Integer> rowDescriptor, Value<Integer> valueOld, Value<Integer> valueNew) {
                mUserProfile.shoppingDay = valueNew.getValue();
                mUserProfile.saveImmediately();

                // The titles are rebuilt after the save and the rows refreshed, so the new date
                // ranges are shown at once.
                setWeeksTitles();
                mFormManager.updateRows();
            }
        });
        AppHelpers.addFormHelpButtonDialog(this, shoppingDayRow, R.string.shoppingDayHelpTitle, R.string.shoppingDayHelpMessageRegular);
        daysAndWeeks.addRow(shoppingDayRow);

        // The current-week row starts with no title, and the call to setWeeksTitles at the end of
        // initForm fills it. It defaults to off; the next-week row defaults to on.
        mCurrentWeekRow = RowDescriptor.newInstance("current", "booleanSwitch", null, new Value<>(false));
        mNextWeekRow = RowDescriptor.newInstance("next", "booleanSwitch", getString(R.string.regenerateWeekNext,
                                                                            getFirstDayOfNextGroceryWeek(),
                                                                            getLastDayOfNextGroceryWeek()),
                                                 new Value<>(true));
        daysAndWeeks.addRow(mCurrentWeekRow);
        daysAndWeeks.addRow(mNextWeekRow);
        mFormDescriptor.addSection(daysAndWeeks);

        SectionDescriptor lastSection = SectionDescriptor.newInstance("last");
        // Reset groceries defaults to on and send email to off.
        mResetGroceriesRow = RowDescriptor.newInstance("reset", "booleanSwitch", getString(R.string.regenerateWeekGroceries), new Value<>(true));
        lastSection.addRow(mResetGroceriesRow);
        mSendEmailRow = RowDescriptor.newInstance("email", "booleanSwitch", getString(R.string.regenerateWeekEmail), new Value<>(false));
        lastSection.addRow(mSendEmailRow);
        mFormDescriptor.addSection(lastSection);

        SectionDescriptor regenerateSection = SectionDescriptor.newInstance("regenerateSection");
        // The button holds no value; on click it reads the current state of the four switches.
        mRegenerateRow = RowDescriptor.newInstance("regenerate", "orangeButtonInline", getString(R.string.regenerate));
        mRegenerateRow.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                boolean currentWeekChecked = mCurrentWeekRow.getValueData();
                boolean nextWeekChecked = mNextWeekRow.getValueData();

                // With no week chosen, only a toast is shown and the button stays enabled.
                if (!currentWeekChecked && !nextWeekChecked) {
                    Toast.makeText(RegenerateWeekActivity.this, R.string.errorSelectTimePeriodRegenerateWeek, Toast.LENGTH_LONG).show();
                } else {
                    // Disabled so repeated taps cannot start a second validation. It is enabled
                    // again only when validation fails; on success the activity finishes.
                    mRegenerateRow.setDisabled(true);
                    validateWeeklyLayout(currentWeekChecked, nextWeekChecked, mResetGroceriesRow.getValueData(), mSendEmailRow.getValueData());
                }
            }
        });
        regenerateSection.addRow(mRegenerateRow);
        mFormDescriptor.addSection(regenerateSection);

        // Fills the current-week title left null above and sets the next-week title again with the
        // same text.
        setWeeksTitles();
    }
}
