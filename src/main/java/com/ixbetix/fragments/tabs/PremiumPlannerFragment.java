/*
 * Extends the free planner screen with plan regeneration, which the shared user profile's
 * permission flags switch on or off. Tapping regenerate opens a dialog that offers this day, the
 * whole week, or both, depending on which regenerates are allowed. The week path launches
 * RegenerateWeekActivity with request code 110 unless a regeneration is already running. While a
 * week is generated, event-bus progress events feed a progress panel with an animated GIF, and the
 * finished event reloads the day's diet. displayAppropriateDietView picks the generating, content
 * or empty panel and relies on the views bound in onCreateView, while the regenerated date-range
 * string id survives recreation through saved state.
 */
package com.ixbetix.fragments.tabs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.AppConstants;
import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.DownloadEmailActivity;
import com.ixbetix.activities.RegenerateWeekActivity;
import com.ixbetix.activities.diet_sets.SelectDatesSavePlansActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.events.FinishedWeeklyGeneratorEvent;
import com.ixbetix.events.WeeklyGeneratorProgressEvent;
import com.ixbetix.models.ETMCalendarDiet;
import com.ixbetix.models.ETMCalendarDietList;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Calendar;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Adds week regeneration, a generating-progress panel and permission-based hiding of planner
 * controls on top of the parent planner; the parent's mDateOfDiet, mDietObject, empty view and
 * content view are read throughout.
 */
public class PremiumPlannerFragment extends FreePlannerFragment {

    private GifImageView mDancingGifImageView;
    private Button mRegenerateWeek;

    // Regenerating
    private View mGeneratingView;
    /**
     * Progress label and rotating tip text, set by progress events and cleared when generation
     * finishes.
     */
    private TextView mGeneratorPercent, mGeneratorMessage;

    // Display
    private int mDatesRegenerated;

    // ======================================================================================
    // ------------------------------    Regenerating Week   --------------------------------
    //region

    private boolean selectedDateIsThisWeekOrNextWeek() {
        // The window begins at the start of today, not the current instant; at 15:30 the start
        // becomes 00:00 of the same day, so a diet dated earlier today still matches.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // "This week" starts now
        long startWeekTimestamp = calendar.getTime().getTime();

        // "Next week" ends seven days after the next grocery shopping day
        calendar.setTime(AppHelpers.getNextGroceryShoppingDay());
        // Adds seven days to the next shopping day and keeps whatever time of day that date
        // carries; if the next shopping day is three days away, the window runs from today's
        // midnight to ten days ahead.
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        long endWeekTimestamp = calendar.getTime().getTime();

        long selectedDateTimestamp = mDateOfDiet.getTime();

        // Both bounds are inclusive, so a diet dated exactly at either end counts as inside the
        // window.
        return startWeekTimestamp <= selectedDateTimestamp && selectedDateTimestamp <= endWeekTimestamp;
    }

    private void regenerateWeek() {
        // The static in-progress flag is checked first, so a second tap during a running
        // regeneration shows a toast instead of starting another activity.
        if (RegenerateWeekActivity.isRegeneratingWeek()) {
            Toast.makeText(getContext(), R.string.currentlyRegeneratingToast, Toast.LENGTH_LONG).show();
        } else {
            launchRegenerateWeek();
        }
    }

    private void launchRegenerateWeek() {
        Intent i = new Intent(getContext(), RegenerateWeekActivity.class);
        // Request code 110 is the value onActivityResult matches to recognise this activity's
        // result.
        startActivityForResult(i, 110);
    }

    // Regenerates both daily and weekly
    @Override
    protected void clickedRegenerateButton() {
        // Let the user choose
        if (ETMUserProfile.getSharedProfile().getAllowWeekRegenerates() && ETMUserProfile.getSharedProfile().getAllowDayRegenerates()) {
            // Checked in order: both flags give the three-option dialog, then week only, then day
            // only; with neither allowed the tap does nothing.
            showCombinedRegenDialog();

        // We allow week regenerates, but not daily
        } else if (ETMUserProfile.getSharedProfile().getAllowWeekRegenerates()) {
            showRegenWeekDialog();

        // We allow daily regenerates, but not weekly
        } else if (ETMUserProfile.getSharedProfile().getAllowDayRegenerates()) {
            showRegenDayDialog();
        }
    }

    private void showCombinedRegenDialog() {
        final String[] settingsStrings = {
                getString(R.string.regenerateJustThisDay),
                getString(R.string.regenerateEntireWeek),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.regenerateActions);
        builder.setItems(settingsStrings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes follow the order of settingsStrings; index 2 is Cancel and has no case,
                // so choosing it only dismisses the dialog.
                switch (which) {
                    case 0:
                        regenerateDiet();
                        break;
                    case 1:
                        // Re-generate the week of menu items
                        regenerateWeek();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showRegenDayDialog() {
        final String[] settingsStrings = {
                getString(R.string.regenerateJustThisDay),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.regenerateActions);
        builder.setItems(settingsStrings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only index 0 acts; index 1 is Cancel.
                if (which == 0) {
                    regenerateDiet();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showRegenWeekDialog() {
        final String[] settingsStrings = {
                getString(R.string.regenerateEntireWeek),
                getString(R.string.cancel)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.regenerateActions);
        builder.setItems(settingsStrings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    regenerateWeek();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean isOnGeneratingDay() {
        ETMCalendarDiet calendarDiet = ETMCalendarDietList.retrieveCalendarDiet(mDateOfDiet);
        // A day with no calendar entry counts as not generating.
        return calendarDiet != null && calendarDiet.currentlyGenerating;
    }

    @Override
    public void redrawRecyclerView() {
        super.redrawRecyclerView();

        // Re-evaluates which panel to show after the parent redraws, so a day that starts or stops
        // generating switches panels along with the list.
        displayAppropriateDietView();
    }

    //endregion

    // ======================================================================================
    // ---------------------------------    Lifecycle    -------------------------------------
    //region

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Populate from savedInstanceState
            mDatesRegenerated = savedInstanceState.getInt("dateRange", 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_planner_premium;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        mDancingGifImageView = root.findViewById(R.id.dancingOrangeGif);

        // This button goes through regenerateWeek, so the in-progress check applies before
        // starting the activity.
        mRegenerateWeek = root.findViewById(R.id.plannerBuildWeek);
        mRegenerateWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                regenerateWeek();
            }
        });
        // Only on dates, this week and next week
        if (!selectedDateIsThisWeekOrNextWeek() || !ETMUserProfile.getSharedProfile().getAllowWeekRegenerates()) {
            mRegenerateWeek.setVisibility(View.GONE);
        }

        // Generator Info
        mGeneratingView = root.findViewById(R.id.plannerGenerator);
        mGeneratorPercent = root.findViewById(R.id.mealGeneratorPercent);
        mGeneratorMessage = root.findViewById(R.id.mealGeneratorMessage);

        // Customize message for clients
        if (ETMUserProfile.getSharedProfile().isClient) {
            TextView dayIsUnplannedText = root.findViewById(R.id.dayIsUnplannedText);
            if (dayIsUnplannedText != null) {
                dayIsUnplannedText.setText(R.string.managerUnplannedText);
            }
        }

        // === Client view modifications ===
        View plannerEmptyViewScrollview = root.findViewById(R.id.buildItNowScrollview);
        // The scrollview and each of its buttons are looked up with null checks, since a layout
        // may lack them.
        if (plannerEmptyViewScrollview != null) {
            // If all options are unavailable, hide the button bar
            if (!ETMUserProfile.getSharedProfile().getAllowCreatePlan()
                    && !ETMUserProfile.getSharedProfile().getAllowSaveLoadPlan()
                    && !ETMUserProfile.getSharedProfile().getAllowWeekRegenerates()) {
                plannerEmptyViewScrollview.setVisibility(View.GONE);

            // Otherwise, hide this button if necessary
            } else {
                // Create from scratch
                if (!ETMUserProfile.getSharedProfile().getAllowCreatePlan()) {
                    View buildNew = plannerEmptyViewScrollview.findViewById(R.id.plannerBuildNew);
                    if (buildNew != null) {
                        buildNew.setVisibility(View.GONE);
                    }
                    View copyPreviousWeek = plannerEmptyViewScrollview.findViewById(R.id.plannerCopyPrevious);
                    if (copyPreviousWeek != null) {
                        copyPreviousWeek.setVisibility(View.GONE);
                    }
                }
                // Save / Load plans
                if (!ETMUserProfile.getSharedProfile().getAllowSaveLoadPlan()) {
                    View buildSaved = plannerEmptyViewScrollview.findViewById(R.id.plannerBuildSaved);
                    if (buildSaved != null) {
                        buildSaved.setVisibility(View.GONE);
                    }
                }
                // Regenerate week
                if (!ETMUserProfile.getSharedProfile().getAllowWeekRegenerates()) {
                    // Uses the same id as mRegenerateWeek, which is already hidden above when week
                    // regenerates are off.
                    View buildWeek = plannerEmptyViewScrollview.findViewById(R.id.plannerBuildWeek);
                    if (buildWeek != null) {
                        buildWeek.setVisibility(View.GONE);
                    }
                }
            }
        }

        return root;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate and lock certain menu items
        inflater.inflate(R.menu.menu_planner_subscriber, menu);

        // Lock edit menu item
        if (!ETMUserProfile.getSharedProfile().getAllowSettingsEdit()) {
            // findItem returns null for an id missing from the inflated menu, so these ids must
            // exist in menu_planner_subscriber.
            menu.findItem(R.id.actionEditWeek).setVisible(false);
        }

        // Lock save load plan
        if (!ETMUserProfile.getSharedProfile().getAllowSaveLoadPlan()) {
            menu.findItem(R.id.actionSavePlan).setVisible(false);
            menu.findItem(R.id.actionLoadPlan).setVisible(false);

            // And hide delete plan
            menu.findItem(R.id.actionDeletePlan).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.actionDownloadEmailPlan) {
            // The download/email screen is refused while the selected day is still being
            // generated; the item is consumed either way.
            if (!isOnGeneratingDay()) {
                Intent intent = new Intent(getContext(), DownloadEmailActivity.class);
                // Passes the selected date as the start of the exported range.
                intent.putExtra("start", mDateOfDiet);
                startActivity(intent);
            } else {
                Toast.makeText(getContext(), R.string.regeneratingWeekMenuWarning, Toast.LENGTH_SHORT).show();
            }
            return true;

        } else if (i == R.id.actionGroceriesAndPantry) {
            Intent intent = new Intent(getContext(), ConcreteDrawerActivity.class);
            // Opens the drawer activity on the groceries and pantry entry by passing that drawer
            // item's id.
            intent.putExtra("DrawerPosition", R.id.drawerGroceriesAndPantry);
            startActivity(intent);
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Regenerate which dates?
        if (requestCode == 110) {
            // Cancelled results leave mDatesRegenerated and the panels as they were.
            if (resultCode == Activity.RESULT_OK) {
                displayAppropriateDietView();

                // The extra is a string resource id describing the range; a missing intent or
                // extra gives 0, which the log line and the finish handler treat as unknown.
                mDatesRegenerated = data != null ? data.getIntExtra("dateRange", 0) : 0;
                FirebaseCrashlytics.getInstance().log("onActivityResult: weekly regenerate " + (mDatesRegenerated != 0 ? getString(mDatesRegenerated) : "unknown"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("dateRange", mDatesRegenerated);
    }

    //endregion

    // ======================================================================================
    // -----------------------------------    Display    ---------------------------------------
    //region

    // Display the appropriate diet view (generating, content or empty)
    @Override
    protected void displayAppropriateDietView() {
        ETMCalendarDiet calendarDiet = ETMCalendarDietList.retrieveCalendarDiet(mDateOfDiet);

        // Generating a new diet on this day
        if (calendarDiet != null && calendarDiet.currentlyGenerating) {
            mGeneratingView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mContentView.setVisibility(View.GONE);
            showDancingOrange();

            FirebaseCrashlytics.getInstance().log("displayAppropriateDietView: generating");

        // A diet exists for this day
        } else if (mDietObject != null && calendarDiet != null) {
            mContentView.setVisibility(View.VISIBLE);
            mGeneratingView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);

            FirebaseCrashlytics.getInstance().log("displayAppropriateDietView: content");
            hideDancingOrange();

            // Show no meals banner
            if (mDietObject.getNumMeals() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mNoMealsTextView.setVisibility(View.VISIBLE);

            // Hide no meals banner
            } else {
                // Animate button if necessary
                animateRegenerateButtonIfNecessary();

                mNoMealsTextView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

        // No diet could be retrieved, display Empty view
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
            mGeneratingView.setVisibility(View.GONE);
            mContentView.setVisibility(View.GONE);

            // Display Regenerate Week
            if (selectedDateIsThisWeekOrNextWeek() && ETMUserProfile.getSharedProfile().getAllowWeekRegenerates()) {
                // Of the three branches, only the empty one re-decides the Regenerate Week
                // button's visibility.
                mRegenerateWeek.setVisibility(View.VISIBLE);
            } else {
                mRegenerateWeek.setVisibility(View.GONE);
            }

            // Dancing orange
            hideDancingOrange();

            FirebaseCrashlytics.getInstance().log("displayAppropriateDietView: empty");
        }
    }
    
    //endregion

    // ======================================================================================
    // ------------------------------    Event listeners    -----------------------------------
    //region

    @Override
    protected Class getSavePlansActivityClass() {
        return SelectDatesSavePlansActivity.class;
    }

    @Override
    protected void onBuildNewClicked() {
        // Build a new diet for the selected date
        ETMCalendarDietList.createNewCalendarDietSubscriber(mDateOfDiet, getFetchCalendarDietCallback());
    }

    protected void hideDancingOrange() {
        // The cast assumes the view holds a GifDrawable or nothing; the drawable is detached
        // before recycle so the view is not left holding a recycled GIF.
        GifDrawable drawable = (GifDrawable) mDancingGifImageView.getDrawable();
        mDancingGifImageView.setImageDrawable(null);
        if (drawable != null) {
            drawable.recycle();
        }
    }
    protected void showDancingOrange() {
        GifDrawable drawable = (GifDrawable) mDancingGifImageView.getDrawable();
        // Loads the GIF only when none is set, so repeated calls while generating don't restart
        // the animation.
        if (drawable == null) {
            AppHelpers.setGifDrawable(mDancingGifImageView, R.raw.slideshow_raise_the_roof, 0, false);
        }
    }

    //endregion

    // ======================================================================================
    // --------------------------------    Weekly Receivers    ---------------------------------
    //region

    // Update the progress percentage and message while the week is being generated
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeeklyGeneratorProgressEvent event) {
        // Rounded only for display; the block choice below uses the raw value, so 24.6 shows "25%"
        // yet, with four blocks of size 25, falls in block 0.
        int progress = (int) Math.round(event.getProgress());

        Log.i("PremiumPlanner", "weekly generator progress: " + progress);

        // Progress below 0.5 rounds to 0 and leaves the previous text in place.
        if (progress > 0) {
            // Set a new random info message in the given weekly block
            int numberOfWeeklyMessagesBlocks = AppConstants.getNumberOfWeeklyMessagesBlocks();
            double blockSize = 100.0 / numberOfWeeklyMessagesBlocks;
            int weeklyMessageBlockNumber = (int) (event.getProgress() / blockSize);
            String[] messages = AppConstants.getWeeklyGeneratorMessagesBlock(weeklyMessageBlockNumber);

            // Randomly set a message
            int randomIndex = new Random().nextInt(messages.length);
            mGeneratorPercent.setText(getString(R.string.xPercentComplete, progress));
            mGeneratorMessage.setText(messages[randomIndex]);
        }
    }

    // Weekly generator finished
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(FinishedWeeklyGeneratorEvent event) {
        FirebaseCrashlytics.getInstance().log("finished weekly generator");

        // Reloads only when the shown day is one being generated; other days keep their current
        // view.
        if (isOnGeneratingDay()) {
            // Re-retrieve the CalendarDiet so it can be displayed
            ETMCalendarDietList.clearCalendarDietForDate(mDateOfDiet);
            retrieveAndSwitchToCalendarDiet();
        }

        // Clear progress text
        mGeneratorPercent.setText(null);
        mGeneratorMessage.setText(null);

        // Show the regenerated dates, if known
        if (mDatesRegenerated != 0) {
            // mDatesRegenerated is a string resource id, so this makeText overload shows that
            // string.
            Toast.makeText(getContext(), mDatesRegenerated, Toast.LENGTH_LONG).show();
        } else {
            FirebaseCrashlytics.getInstance().log("finished weekly generator; dates string isn't available though.");
        }
    }

    //endregion
}
