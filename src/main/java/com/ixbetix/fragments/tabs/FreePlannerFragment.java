/*
 * Shows and edits the diet planned for one calendar date. A strip of eleven date tabs is centred
 * on mDateOfDiet, and the screen shows one of three states: a locked view for dates after today,
 * an empty view with build options, or the meal list. Picking a date rebuilds the tabs and fetches
 * that date through ETMCalendarDietList, whose callback runs setCalendarDiet, then
 * updateDietObject, then displayAppropriateDietView. Foods picked in a search activity wait in
 * mFoodsToAdd, and each row click inserts one of them through the JavaScript bridge. Single-day
 * regeneration also goes through the bridge, and EventBus progress events feed a progress dialog
 * until stopGenerating runs.
 */
package com.ixbetix.fragments.tabs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixbetix.AppConstants;
import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.activities.RegenerateWeekActivity;
import com.ixbetix.activities.alternative_meals.AlternativeMealsActivity;
import com.ixbetix.activities.diet_sets.LoadPlansActivity;
import com.ixbetix.activities.diet_sets.PreselectedDateSavePlansActivity;
import com.ixbetix.activities.food_details.MealFoodsDetailsActivity;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.activities.whats_in_premium.WhatsInPremiumSlideShowActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.dialogs.TimeoutProgressDialogFragment;
import com.ixbetix.event_handlers.diets.AbstractDietObjectHandler;
import com.ixbetix.event_handlers.diets.CalendarDietObjectHandler;
import com.ixbetix.event_handlers.food_details.FoodDetailsInterface;
import com.ixbetix.event_handlers.food_details.PlannerFoodDetailsHandler;
import com.ixbetix.event_handlers.meals.AbstractMealObjectHandler;
import com.ixbetix.event_handlers.meals.CalendarMealObjectHandler;
import com.ixbetix.events.SingleDayGeneratorProgressEvent;
import com.ixbetix.events.WeeklyLayoutUpdatedEvent;
import com.ixbetix.fragments.recyclerView_advanced.AbstractMealFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.helper_classes.food_search.RecentlyAddedFoodsList;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMCalendarDiet;
import com.ixbetix.models.ETMCalendarDietList;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMDietSetList;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.adapters.meals.BasePlannerAdapter;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.DateDialogContextWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

/**
 * Reads and replaces the inherited mDietObject, mAdapter and mRecyclerView. Every diet or meal
 * handler it hands out is bound to mDateOfDiet, so a fresh handler has to be built after the date
 * or diet changes.
 */
public class FreePlannerFragment extends AbstractMealFragment {

    private TabLayout mDateTabs;
    private LinearLayout mAddFoodInstructions;
    private TextView mSelectedFoodToAddName;
    private TextView mSelectedFoodNumberText;
    private View mNextFoodButton;
    private View mPlannerButtonBar;

    private View mRegenerateButton;
    private Button mBuildNewDietFromScratch;
    /**
     * Set when an addFoodToMeal bridge call starts and cleared in its callback, so more row clicks
     * in add mode are ignored while one insert is pending.
     */
    private boolean mCurrentlyAddingFood;
    /**
     * Position in mFoodsToAdd of the food shown in the add bar. The next button wraps it and the
     * insert callback resets it, which keeps it within [0, size).
     */
    private int mAddFoodIndex;
    /**
     * Null or empty means row clicks open food details. Non-empty means each row click inserts the
     * current food at that row.
     */
    private ArrayList<ETMFoodObject> mFoodsToAdd;
    /**
     * Non-null only while a single-day generate is running. Progress events update it, and
     * stopGenerating dismisses it and clears it.
     */
    private TimeoutProgressDialogFragment mGeneratorProgressDialog;
    /**
     * The date every handler, cache lookup, bridge switch and activity extra refers to.
     */
    protected Date mDateOfDiet;
    protected View mContentView;
    protected View mEmptyView;
    protected View mNoMealsTextView;
    private View mFreeLockedView;
    /**
     * Kept in a field so it can be detached while tabs are added or selected in code, then
     * attached again.
     */
    private TabLayout.OnTabSelectedListener mTabSelectedListener;

    @Override
    protected AbstractMealObjectHandler getMealObjectHandler(int mealNumber) {
        // A new handler each call, tied to the current date and the given meal number.
        return new CalendarMealObjectHandler(mDateOfDiet, mealNumber);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_planner_free;
    }

    @Override
    protected BasePlannerAdapter initializeAdapter() {
        // The adapter starts with a handler for the current date. updateDietObject later swaps in
        // a fresh one.
        return new BasePlannerAdapter(getDietObjectHandler(), this, this, this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentRoot = super.onCreateView(inflater, container, savedInstanceState);

        mDateTabs = (TabLayout) fragmentRoot.findViewById(R.id.plannerTabLayout);
        mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab tags are the Date objects set in getDateTabWithTitle, so selecting a tab
                // moves the planner to that day.
                dateTabWasSelected((Date) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab opens a date picker, for dates beyond the five shown
                // on each side.
                createCalendarDialog((Date) tab.getTag()).show();
                TooltipHelper.markTooltipAsComplete(getContext(), "calendar");
            }
        };

        mEmptyView = fragmentRoot.findViewById(R.id.plannerEmpty);
        mContentView = fragmentRoot.findViewById(R.id.plannerContent);
        mFreeLockedView = fragmentRoot.findViewById(R.id.plannerFreeLockedFuture);

        Button future = (Button) fragmentRoot.findViewById(R.id.freeLockedFutureWhatsPremium);
        if (future != null) {
            future.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), WhatsInPremiumSlideShowActivity.class);
                    startActivity(intent);
                }
            });
        }

        mNoMealsTextView = fragmentRoot.findViewById(R.id.noMealsWarning);
        mPlannerButtonBar = fragmentRoot.findViewById(R.id.plannerButtonBar);

        ETMUserProfile profile = ETMUserProfile.getSharedProfile();
        // The whole button bar is hidden when the profile allows none of day regenerate, week
        // regenerate or add/delete.
        if (!profile.getAllowDayRegenerates() && !profile.getAllowWeekRegenerates() && !profile.getAllowAddDelete()) {
            mPlannerButtonBar.setVisibility(View.GONE);
        } else {
            View searchFoods = fragmentRoot.findViewById(R.id.plannerSearchFoods);
            if (!profile.getAllowAddDelete()) {
                searchFoods.setVisibility(View.GONE);
            } else {
                searchFoods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Searching is refused on a day that is being generated, or when no diet
                        // exists yet to add foods into.
                        if (isOnGeneratingDay()) {
                            Toast.makeText(getContext(), R.string.regeneratingWeekMenuWarning, Toast.LENGTH_SHORT).show();
                        } else if (mDietObject == null) {
                            Toast.makeText(getContext(), R.string.plannerMissingDietMenuWarning, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(getActivity(), FoodSearchActivity.class);
                            // Request code 100 is matched in onActivityResult, which reads the
                            // foodsToAdd extra.
                            startActivityForResult(intent, 100);
                        }
                    }
                });
            }

            mRegenerateButton = fragmentRoot.findViewById(R.id.plannerRegenerate);
            // Hidden only when both kinds of regenerate are disallowed. Its dialog still offers
            // only the single-day action.
            if (!profile.getAllowDayRegenerates() && !profile.getAllowWeekRegenerates()) {
                mRegenerateButton.setVisibility(View.GONE);
            } else {
                mRegenerateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops the pulsing started by animateRegenerateButtonIfNecessary before
                        // opening the dialog.
                        mRegenerateButton.clearAnimation();
                        clickedRegenerateButton();
                        TooltipHelper.markTooltipAsComplete(getContext(), "regenerate");
                    }
                });
            }
        }

        // initializeTabs falls back to today when mDateOfDiet is still null.
        initializeTabs(mDateOfDiet);

        Button copyPrevious = (Button) fragmentRoot.findViewById(R.id.plannerCopyPrevious);
        copyPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is dismissed by the callback from getFetchCalendarDietCallback once
                // the copied diet arrives.
                showSpinner(new TimeoutLoadingDialogFragment());
                ETMCalendarDietList.loadPreviousCalendarDiet(mDateOfDiet, getFetchCalendarDietCallback());
            }
        });
        Button buildSaved = (Button) fragmentRoot.findViewById(R.id.plannerBuildSaved);
        buildSaved.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchLoadMealPlansActivity();
            }
        });
        mBuildNewDietFromScratch = (Button) fragmentRoot.findViewById(R.id.plannerBuildNew);
        mBuildNewDietFromScratch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner is dismissed by the same fetch callback once onBuildNewClicked's
                // request returns.
                showSpinner(TimeoutLoadingDialogFragment.newInstance());
                onBuildNewClicked();
                TooltipHelper.markTooltipAsComplete(getContext(), "newPlan");
            }
        });

        mAddFoodInstructions = (LinearLayout) fragmentRoot.findViewById(R.id.addFoodInstructions);
        mSelectedFoodToAddName = (TextView) fragmentRoot.findViewById(R.id.foodToAddName);
        mSelectedFoodNumberText = (TextView) fragmentRoot.findViewById(R.id.foodNumber);
        mNextFoodButton = fragmentRoot.findViewById(R.id.foodNext);
        mNextFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles through the pending foods. With three foods, index 2 wraps to 0.
                mAddFoodIndex = (mAddFoodIndex + 1) % mFoodsToAdd.size();
                updateFoodsToAddInfo();
            }
        });
        Button cancelFoodButton = (Button) fragmentRoot.findViewById(R.id.cancelAddFood);
        cancelFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the list sends row clicks back to opening food details.
                mFoodsToAdd = null;
                toggleAddFood(false);
            }
        });

        // After recreation, onCreate has restored mFoodsToAdd, so the add bar comes back showing
        // the same food.
        if (mFoodsToAdd != null && !mFoodsToAdd.isEmpty()) {
            toggleAddFood(true);
            updateFoodsToAddInfo();
        }

        return fragmentRoot;
    }

    /**
     * The add-food instructions and the planner button bar replace each other, so only one is
     * visible.
     */
    private void toggleAddFood(boolean show) {
        if (show) {
            mAddFoodInstructions.setVisibility(View.VISIBLE);
            mPlannerButtonBar.setVisibility(View.GONE);
        } else {
            mAddFoodInstructions.setVisibility(View.GONE);
            mPlannerButtonBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses only when a generator dialog is recorded. Clearing the adapter's generating flag
     * lets regenerateDiet run again.
     */
    private void stopGenerating() {
        if (mGeneratorProgressDialog != null) {
            dismissSpinner();
            mGeneratorProgressDialog = null;
        }
        if (mAdapter != null) {
            mAdapter.setCurrentlyGenerating(false);
        }
    }

    /**
     * Pulses the regenerate button's alpha between 1.0 and 0.6, one second each way, reversing
     * without end, while the diet has no foods.
     */
    protected final void animateRegenerateButtonIfNecessary() {
        if (shouldAnimateRegenerateButton()) {
            Animation animation = new AlphaAnimation(1.0f, 0.6f);
            animation.setDuration(1000);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());

            if (mRegenerateButton != null) {
                mRegenerateButton.setAnimation(animation);
            }
        }
    }

    /**
     * True when every meal has zero foods, and also when there are no meals. Meals with 0, 0 and 2
     * foods stop at the third and return false. Needs a non-null mDietObject, which the content
     * branch of displayAppropriateDietView guarantees.
     */
    private boolean shouldAnimateRegenerateButton() {
        boolean empty = true;

        for (int i = 0; i < mDietObject.getNumMeals(); i++) {
            if (mDietObject.getMealAtIndex(i).getNumFoods() != 0) {
                empty = false;
                break;
            }
        }

        return empty;
    }

    /**
     * Needs a non-empty mFoodsToAdd and an index in range. The counter is 1-based, so index 0 of 3
     * foods passes 1 and 3 to foodsToAddNumber.
     */
    private void updateFoodsToAddInfo() {
        mSelectedFoodToAddName.setText(mFoodsToAdd.get(mAddFoodIndex).food.foodName);
        mSelectedFoodNumberText.setText(getString(R.string.foodsToAddNumber, mAddFoodIndex + 1, mFoodsToAdd.size()));

        int padding = 0;
        if (mFoodsToAdd.size() > 1) {
            mNextFoodButton.setVisibility(View.VISIBLE);
        } else {
            mNextFoodButton.setVisibility(View.GONE);
            // With a single food the next button is gone, so the count text gets right padding in
            // its place: the standard padding dimension, or 10 px when resources are unavailable.
            padding = getResources() != null ? getResources().getDimensionPixelSize(R.dimen.standardPadding) : 10;
        }
        mSelectedFoodNumberText.setPadding(0, 0, padding, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the pending foods and index written by onSaveInstanceState. The saved dietDate
        // is read back in loadDietObjectAndData instead.
        if (savedInstanceState != null) {
            mFoodsToAdd = (ArrayList<ETMFoodObject>) savedInstanceState.getSerializable("foodsToAddKey");
            mAddFoodIndex = savedInstanceState.getInt("index", 0);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        bundle.putSerializable("dietDate", mDateOfDiet);
        bundle.putSerializable("foodsToAddKey", mFoodsToAdd);
        bundle.putInt("index", mAddFoodIndex);
    }

    @Override
    protected AbstractDietObjectHandler getDietObjectHandler() {
        // Built fresh on every call, so it always uses the current mDateOfDiet.
        return new CalendarDietObjectHandler(mDateOfDiet);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Centres the tab strip first, then picks the locked, empty or content view for the date.
        scrollToCenterTabAfterLayout();
        displayAppropriateDietView();
    }

    /**
     * Builds eleven tabs, from five days before the date to five days after. The calendar starts
     * at date-6 and moves one day before each tab, so i=0 is date-5, i=5 is the date (selected)
     * and i=10 is date+5.
     */
    private void initializeTabs(Date date) {
        if (date == null) {
            date = new Date();
        }

        // The listener is removed first. Otherwise selecting the middle tab here would call
        // dateTabWasSelected, which rebuilds the tabs again.
        mDateTabs.clearOnTabSelectedListeners();
        mDateTabs.removeAllTabs();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -6);

        for (int i = 0; i <= 10; i++) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);

            TabLayout.Tab tab = mDateTabs.newTab();
            getDateTabWithTitle(tab, calendar);
            mDateTabs.addTab(tab, i == 5);
        }

        // Unselected tab text uses the tertiary colour, and the selected text and indicator use
        // the orange header colour.
        mDateTabs.setTabTextColors(ContextCompat.getColor(getContext(), R.color.textColorTertiary), ContextCompat.getColor(getContext(), R.color.orangeHeaderColor));
        mDateTabs.setSelectedTabIndicatorColor(ContextCompat.getColor(getContext(), R.color.orangeHeaderColor));
        // Attached again only after all tabs exist, so later user taps reach dateTabWasSelected.
        mDateTabs.addOnTabSelectedListener(mTabSelectedListener);
    }

    private void showTooltipIfNecessary() {
        // Runs only while the fragment has a view and a context and is resumed, because tooltips
        // anchor to views.
        if (getView() != null && getContext() != null && isResumed()) {
            // The empty state with no diet points at the build-new button. The content state shows
            // the planner tooltip set instead.
            if (mEmptyView.getVisibility() == View.VISIBLE && mDietObject == null) {
                if (TooltipHelper.shouldShowTooltip(getContext(), "newPlan")) {
                    TooltipHelper.showTooltip(mBuildNewDietFromScratch, R.string.tooltipNewPlan,
                            it.sephiroth.android.library.tooltip.Tooltip.Gravity.TOP, "newPlan");
                }
            } else if (mContentView.getVisibility() == View.VISIBLE) {
                TooltipHelper.showTooltipFromMapIfNecessary(getView(), TooltipHelper.PLANNER_CONTENT_TOOLTIPS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        showTooltipIfNecessary();
    }

    private boolean isAfterToday() {
        // True only when the diet date falls on a later day than today. Today and past days are
        // false.
        return !AppHelpers.isFirstDayBeforeOrEqualToSecondDay(mDateOfDiet, new Date());
    }

    protected void displayAppropriateDietView() {
        // Both the cached calendar entry and mDietObject must exist before content is shown.
        ETMCalendarDiet calendarDiet = ETMCalendarDietList.retrieveCalendarDiet(mDateOfDiet);
        // The future check comes first, so a future date stays locked even if a diet is cached for
        // it.
        if (isAfterToday()) {
            mContentView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
            mFreeLockedView.setVisibility(View.VISIBLE);
            FirebaseCrashlytics.getInstance().log("displayAppropriateDietView: locked future");
        } else if (mDietObject == null || calendarDiet == null) {
            mEmptyView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
            mFreeLockedView.setVisibility(View.GONE);
            FirebaseCrashlytics.getInstance().log("displayAppropriateDietView: empty");
        } else {
            mContentView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mFreeLockedView.setVisibility(View.GONE);
            FirebaseCrashlytics.getInstance().log("displayAppropriateDietView: content");

            // A diet with zero meals shows a warning in place of the list. Otherwise the
            // regenerate button may pulse if every meal is empty.
            if (mDietObject.getNumMeals() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mNoMealsTextView.setVisibility(View.VISIBLE);
            } else {
                animateRegenerateButtonIfNecessary();
                mNoMealsTextView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void launchLoadMealPlansActivity() {
        // With no saved plans there is nothing to load, so only a toast appears.
        if (ETMDietSetList.getSharedDietSetList().isEmpty()) {
            Toast.makeText(getContext(), R.string.noSavedPlansToast, Toast.LENGTH_LONG).show();
        } else {
            Intent loadPlanIntent = new Intent(getContext(), LoadPlansActivity.class);
            loadPlanIntent.putExtra("date", mDateOfDiet);
            // Request code 124 is handled in onActivityResult by reading the cached diet for this
            // date.
            startActivityForResult(loadPlanIntent, 124);
        }
    }

    private void scrollToCenterTabAfterLayout() {
        if (getView() != null) {
            ViewTreeObserver viewTreeObserver = mDateTabs.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                // Runs any pending global-layout listeners at once before adding the new one.
                viewTreeObserver.dispatchOnGlobalLayout();

                // A one-shot listener: after the next layout pass it removes itself and selects
                // the middle tab. The selection listener is detached meanwhile so this does not
                // reload the date.
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewTreeObserver viewTreeObserver = mDateTabs.getViewTreeObserver();
                        if (!viewTreeObserver.isAlive()) {
                            return;
                        }
                        viewTreeObserver.removeOnGlobalLayoutListener(this);

                        mDateTabs.clearOnTabSelectedListeners();

                        if (mDateTabs.getTabCount() != 0) {
                            // Index 5 is the middle of the eleven date tabs
                            mDateTabs.getTabAt(5).select();
                        }

                        mDateTabs.addOnTabSelectedListener(mTabSelectedListener);
                    }
                });
            }
        }
    }

    /**
     * The title gets a today, yesterday or tomorrow prefix, followed by the long weekday, short
     * month and day of month in the default locale.
     */
    private TabLayout.Tab getDateTabWithTitle(TabLayout.Tab tab, Calendar calendar) {
        String prefix = "";

        if (AppHelpers.isToday(calendar.getTime())) {
            prefix = getContext().getString(R.string.plannerTodayPrefix);
        } else if (AppHelpers.isYesterday(calendar.getTime())) {
            prefix = getContext().getString(R.string.plannerYesterdayPrefix);
        } else if (AppHelpers.isTomorrow(calendar.getTime())) {
            prefix = getContext().getString(R.string.plannerTomorrowPrefix);
        }

        String o = prefix + getString(R.string.plannerDateTabs, calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()), calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()), calendar.get(Calendar.DAY_OF_MONTH));

        tab.setText(o);
        // Calendar.getTime returns a new Date, so each tab keeps its own date even though one
        // calendar is reused across the loop.
        tab.setTag(calendar.getTime());

        return tab;
    }

    /**
     * Opens the picker on the tab's date. Month values are 0-based on both sides, so they pass
     * through unchanged.
     */
    private Dialog createCalendarDialog(Date saved) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(saved);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        /* callBack will be invoked after the user selects the date */
        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day change, so the time of day from the tab's date is kept.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                clickedDateInCalendar(calendar.getTime());
            }
        };
        // monthOfYear is the number of months from 0 (0 = Jan, 1 = Feb, ...)

        Context dateDialogContext = DateDialogContextWrapper.wrapContext(getContext());
        return new DatePickerDialog(dateDialogContext, listener, year, month, day);
    }

    private void clickedDateInCalendar(Date date) {
        FirebaseCrashlytics.getInstance().log("clickedDateInCalendar: selected = " + date);
        dateTabWasSelected(date);
    }

    /**
     * Asks the bridge to delete the calendar diet, then passes null to updateDietObject, which
     * also hands null to ETMCalendarDietList.updateDietForDate, and shows the empty state.
     */
    private void clickedDeleteDiet() {
        AppHelpers.getSharedJSBridge().callHandler("deleteCalendarDiet");
        FirebaseCrashlytics.getInstance().log("Delete calendar diet:" + mDateOfDiet);

        updateDietObject(null);
        displayAppropriateDietView();
    }

    private void dateTabWasSelected(Date date) {
        FirebaseCrashlytics.getInstance().log("Selected " + date);

        // Tabs are rebuilt around the new date before mDateOfDiet changes. initializeTabs uses
        // only its argument.
        initializeTabs(date);

        mDateOfDiet = date;

        scrollToCenterTabAfterLayout();
        ETMCalendarDiet dietInCalendar = ETMCalendarDietList.retrieveCalendarDiet(mDateOfDiet);
        // A cached entry marked as generating is shown as-is while a week regeneration runs.
        // Without one it is a leftover, so it is cleared and fetched again below.
        if (dietInCalendar != null && dietInCalendar.currentlyGenerating) {
            if (RegenerateWeekActivity.isRegeneratingWeek()) {
                ETMCalendarDietList.switchJsToCalendarDiet(mDateOfDiet);
                displayAppropriateDietView();
                return;
            } else {
                FirebaseCrashlytics.getInstance().log("clear calendar diet planner leftover generating day: " + mDateOfDiet);
                ETMCalendarDietList.clearCalendarDietForDate(mDateOfDiet);
            }
        }

        // Hidden until updateDietObject makes it visible after the fetch callback, so the old
        // day's meals are not shown under the new date.
        getView().setVisibility(View.INVISIBLE);
        retrieveAndSwitchToCalendarDiet();
    }

    @Override
    public void mealMenuViewAlternatives(ETMMealObject meal) {
        if (getAdapter() != null) {
            Intent intent = new Intent(getContext(), AlternativeMealsActivity.class);
            intent.putExtra("meal", meal);
            // Request code 123 returns the replacement meal under the "replaced" extra.
            startActivityForResult(intent, 123);
            TooltipHelper.markTooltipAsComplete(getContext(), "alternatives");
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Adapter null when clicking view alternatives"));
        }
    }

    protected void onBuildNewClicked() {
        // The new diet arrives in the shared fetch callback, which also dismisses the spinner
        // shown by the click listener.
        ETMCalendarDietList.createNewCalendarDietFree(mDateOfDiet, getFetchCalendarDietCallback());
    }

    protected void clickedRegenerateButton() {
        String[] strings = new String[]{getString(R.string.regenerateThisDay), getString(R.string.cancel)};

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setTitle(R.string.regenerateActions);
        // Item 0 is "regenerate this day". Item 1, cancel, only closes the list.
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    regenerateDiet();
                }
            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showDeleteDietDialog() {
        // Without a diet there is nothing to delete, so a toast appears and no dialog.
        if (mDietObject == null) {
            Toast.makeText(getContext(), R.string.deleteMissingDietMenuWarning, Toast.LENGTH_LONG).show();
        } else {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clickedDeleteDiet();
                    dialog.dismiss();
                }
            });
            builder.setTitle(R.string.deleteDietDialogTitle);
            androidx.appcompat.app.AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Overridable, so a subclass can open a different save activity. Here it is started with this
     * date.
     */
    protected Class getSavePlansActivityClass() {
        return PreselectedDateSavePlansActivity.class;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_planner_free, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each of the three items returns true whether its action ran or a warning toast was
        // shown.
        if (item.getItemId() == R.id.actionSavePlan) {
            if (isOnGeneratingDay()) {
                Toast.makeText(getContext(), R.string.regeneratingWeekMenuWarning, Toast.LENGTH_SHORT).show();
            } else if (mDietObject == null) {
                Toast.makeText(getContext(), R.string.saveNullDietWarning, Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getContext(), getSavePlansActivityClass());
                intent.putExtra("date", mDateOfDiet);
                startActivity(intent);
            }

            return true;
        } else if (item.getItemId() == R.id.actionLoadPlan) {
            if (!isOnGeneratingDay()) {
                launchLoadMealPlansActivity();
            } else {
                Toast.makeText(getContext(), R.string.regeneratingWeekMenuWarning, Toast.LENGTH_SHORT).show();
            }

            return true;
        } else if (item.getItemId() == R.id.actionDeletePlan) {
            if (!isOnGeneratingDay()) {
                showDeleteDietDialog();
            } else {
                Toast.makeText(getContext(), R.string.regeneratingWeekMenuWarning, Toast.LENGTH_SHORT).show();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private FoodDetailsInterface getFoodDetailsInterface(int mealNumber, int foodIndex) {
        // The details screen gets a handler for this meal and food position, on this date's diet.
        return new PlannerFoodDetailsHandler(mealNumber, foodIndex, getDietObjectHandler());
    }

    /**
     * In details mode only rows with foodIndex 0 or more open details. In add mode a negative
     * foodIndex marks the row just above a meal's first food, which inserts at food 0.
     */
    @Override
    public void clickedRowAtPosition(final int position, final int mealNumber, final int foodIndex) {
        if (mFoodsToAdd == null || mFoodsToAdd.isEmpty()) {
            if (foodIndex >= 0) {
                FirebaseCrashlytics.getInstance().log("Clicked position " + position + ", food " + foodIndex + " in meal " + mealNumber + ". That meal has " + mDietObject.getMealAtIndex(mealNumber).getNumFoods() + " foods.");

                Intent intent = MealFoodsDetailsActivity.createIntent(getContext(), getFoodDetailsInterface(mealNumber, foodIndex));
                startActivity(intent);
            }
        } else if (!mCurrentlyAddingFood) {
            mCurrentlyAddingFood = true;
            FirebaseCrashlytics.getInstance().log("Adding food. Clicked position " + position + ", meal number " + mealNumber + ", foodIndex " + foodIndex);
            showSpinner(TimeoutLoadingDialogFragment.newInstance());

            final ETMFoodObject foodObject = mFoodsToAdd.get(mAddFoodIndex);

            // The bridge expects the meal number, amount, unit index and the food's resource URI.
            LinkedTreeMap map = new LinkedTreeMap();
            map.put("meal_num", mealNumber);
            map.put("amount", foodObject.getAmount());
            map.put("units", foodObject.getUnitIndex());
            map.put("food", foodObject.food.resourceUri);
            // The food goes on the recent list when the request is sent, before the bridge
            // replies.
            RecentlyAddedFoodsList.addFoodToRecentList(getContext(), foodObject);

            AppHelpers.getSharedJSBridge().callHandler("addFoodToMeal", map, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                @Override
                public void callback(String data) {
                    ETMFoodObject food = GsonHelper.fromJson(data, ETMFoodObject.class);
                    // A negative index inserts at the front. E.g. position 4 with foodIndex -1
                    // inserts food 0 and notifies row 5, and position 7 with foodIndex 2 inserts
                    // at index 2 and notifies row 7.
                    mDietObject.getMealAtIndex(mealNumber).insertFoodAtIndex(foodIndex < 0 ? 0 : foodIndex, food);

                    if (foodIndex < 0) {
                        getAdapter().notifyItemInserted(position + 1);
                    } else {
                        getAdapter().notifyItemInserted(position);
                    }

                    // position - (foodIndex + 1) is the row above the meal's first food: 4 - 0 = 4
                    // in the first example and 7 - 3 = 4 in the second.
                    updateMealCalories(position - (foodIndex + 1));
                    updateDietStats();

                    // The inserted food leaves the list. With 3 foods at index 2, removal leaves
                    // size 2, so the index resets to 0. A middle index stays and now names the
                    // next food.
                    mFoodsToAdd.remove(mAddFoodIndex);
                    if (mFoodsToAdd.isEmpty()) {
                        toggleAddFood(false);
                        mFoodsToAdd = null;
                    } else if (mAddFoodIndex >= mFoodsToAdd.size()) {
                        mAddFoodIndex = 0;
                    }

                    if (mFoodsToAdd != null) {
                        updateFoodsToAddInfo();
                    }

                    // Cleared only here, so row clicks in add mode stay ignored until the bridge
                    // answers.
                    mCurrentlyAddingFood = false;
                    mDietObject.getMealAtIndex(mealNumber).downloadMealRating();
                    dismissSpinner();
                }
            });
        }
    }

    protected final void regenerateDiet() {
        // The adapter's generating flag stops a second generate while one is running.
        if (getAdapter().isCurrentlyGenerating()) {
            return;
        }

        mGeneratorProgressDialog = TimeoutProgressDialogFragment.newInstance(R.string.downloadingFoods, false);
        showSpinner(mGeneratorProgressDialog);

        getAdapter().setCurrentlyGenerating(true);

        final long startTime = System.currentTimeMillis();
        FirebaseCrashlytics.getInstance().log("Single day generate started");

        // The bridge generates the current day's diet with no arguments. Progress events arrive in
        // onEvent while it runs.
        AppHelpers.getSharedJSBridge().callHandler("generate", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                try {
                    FirebaseCrashlytics.getInstance().log("Single day generate complete");
                    ETMDietObject dietObject = GsonHelper.fromJson(data, ETMDietObject.class);
                    updateDietObject(dietObject);

                    // Elapsed time is sent in whole seconds by integer division, so 2750 ms
                    // becomes 2.
                    long elapsed = System.currentTimeMillis() - startTime;
                    Tracker tracker = SharedWebViewApplication.getDefaultTracker();
                    com.google.android.gms.analytics.HitBuilders.EventBuilder timingBuilder = new com.google.android.gms.analytics.HitBuilders.EventBuilder();
                    timingBuilder.setCategory("generate");
                    timingBuilder.setAction("singleDayRegenerate");
                    timingBuilder.setValue(elapsed / 1000L);
                    tracker.send(timingBuilder.build());
                } catch (JsonParseException e) {
                    Log.e("ETM" + getClass().getSimpleName(), "e = " + e.getMessage());
                    Log.e("ETM" + getClass().getSimpleName(), "data = " + data);
                    Toast.makeText(getContext(), "Error(s) while regenerating: " + data, Toast.LENGTH_LONG).show();
                }
                // Runs on success and failure alike, closing the dialog and clearing the
                // generating flag.
                stopGenerating();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                // A new search result replaces any pending list and starts again from its first
                // food.
                mFoodsToAdd = (ArrayList<ETMFoodObject>) data.getSerializableExtra("foodsToAdd");
                mAddFoodIndex = 0;
                updateFoodsToAddInfo();
                toggleAddFood(true);
            }
        } else if (requestCode == 123) {
            // Only this request checks data for null before reading extras.
            if (resultCode == Activity.RESULT_OK && data != null) {
                ETMMealObject newMeal = (ETMMealObject) data.getSerializableExtra("replaced");
                mDietObject.replaceMealAtIndexOnMealObject(newMeal);
            }
        } else if (requestCode == 124) {
            if (resultCode == Activity.RESULT_OK) {
                if (mRegenerateButton != null) {
                    mRegenerateButton.clearAnimation();
                }
                // Relies on the load activity having cached a calendar diet for this date before
                // returning RESULT_OK.
                updateDietObject(ETMCalendarDietList.retrieveCalendarDiet(mDateOfDiet).diet);
                displayAppropriateDietView();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected final void retrieveAndSwitchToCalendarDiet() {
        showSpinner(TimeoutLoadingDialogFragment.newInstance());
        // The fetch callback dismisses this spinner and applies the result through
        // setCalendarDiet.
        ETMCalendarDietList.retrieveAndSwitchToCalendarDiet(mDateOfDiet, getFetchCalendarDietCallback());
    }

    @Override
    public void onDetach() {
        // Unregisters from the default EventBus so no more progress or layout events reach a
        // detached fragment.
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        // A generate still running at detach has its dialog and flag cleared, and this is recorded
        // as a non-fatal exception.
        if (mAdapter != null && mAdapter.isCurrentlyGenerating()) {
            stopGenerating();
            Log.e("ETM" + getClass().getSimpleName(), "Killed generating on detach");

            FirebaseCrashlytics.getInstance().recordException(new Exception("Killed generating on detach"));
        }

        super.onDetach();
    }

    /**
     * Shared by fetch, copy-previous and build-new. Each shows a spinner before the request, and
     * this callback dismisses it.
     */
    protected final ETMCalendarDietList.CalendarDietCallback getFetchCalendarDietCallback() {
        return new ETMCalendarDietList.CalendarDietCallback() {
            @Override
            public void calendarDietRetrieved(ETMCalendarDiet theDiet) {
                setCalendarDiet(theDiet);
                dismissSpinner();
            }
        };
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SingleDayGeneratorProgressEvent event) {
        double progress = event.getProgress();
        int percent = (int) Math.round(progress);

        // A negative rounded progress signals a failed generate, so the dialog is closed and a
        // toast shown.
        if (percent < 0) {
            stopGenerating();

            Toast.makeText(getContext(), "Error regenerating week", Toast.LENGTH_LONG).show();
            return;
        }

        String[] generatorMessages = AppConstants.getGeneratorMessages();
        // Spreads the messages evenly over 0 to 100. With 4 messages, 62.4 gives index 2, and 100
        // gives 4, clamped to 3.
        double percentPerMessage = 100.0 / generatorMessages.length;
        int index = Math.min((int) (event.getProgress() / percentPerMessage), generatorMessages.length - 1);

        if (mGeneratorProgressDialog != null) {
            mGeneratorProgressDialog.updateProgress(percent);
            mGeneratorProgressDialog.updateTitle(generatorMessages[index]);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WeeklyLayoutUpdatedEvent event) {
        // Refetches only when a diet is shown and the cache no longer has an entry for this date.
        if (mDietObject != null) {
            // Re-pull the calendar diet when it is no longer cached for this date.
            if (!ETMCalendarDietList.hasCachedDietForDate(mDateOfDiet)) {
                retrieveAndSwitchToCalendarDiet();
            }
        }
    }

    protected final void setCalendarDiet(ETMCalendarDiet calDiet) {
        // Only a downloaded diet supplies meals. Blank, error and generating results all clear the
        // diet, and an unknown type is recorded but leaves mDietObject as it was.
        if (calDiet instanceof ETMCalendarDiet.ETMDownloadedCalendarDiet) {
            FirebaseCrashlytics.getInstance().log("Calendar diet downloaded planner:" + mDateOfDiet);
            updateDietObject(calDiet.diet);
        } else if (calDiet instanceof ETMCalendarDiet.ETMBlankCalendarDiet) {
            FirebaseCrashlytics.getInstance().log("Calendar blank diet downloaded planner:" + mDateOfDiet);
            updateDietObject(null);
        } else if (calDiet instanceof ETMCalendarDiet.ETMErrorCalendarDiet) {
            FirebaseCrashlytics.getInstance().log("Calendar error diet downloaded planner:" + mDateOfDiet);
            updateDietObject(null);
        } else if (calDiet instanceof ETMCalendarDiet.ETMGeneratingCalendarDiet) {
            FirebaseCrashlytics.getInstance().log("Calendar generating diet downloaded planner:" + mDateOfDiet);
            updateDietObject(null);
        } else {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Unknown calendar diet planner:" + calDiet.getClass().getSimpleName()));
        }

        // The view is redrawn only once the recycler view exists, because
        // displayAppropriateDietView touches the views.
        if (mRecyclerView != null) {
            displayAppropriateDietView();
        }
    }

    /**
     * Meal ratings are downloaded first, the adapter gets a fresh date-bound handler, and the diet
     * is written to the cache for the date. The view is then made visible again after
     * dateTabWasSelected hid it.
     */
    protected void updateDietObject(ETMDietObject diet) {
        mDietObject = diet;
        if (mDietObject != null) {
            mDietObject.initialDownloadMealRatings();
        }

        if (mAdapter != null) {
            mAdapter.setDietHandlerAndUpdateDataSet(getDietObjectHandler());
        } else {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("updateDietObject: null adapter: FreePlanner"));
        }

        ETMCalendarDietList.updateDietForDate(mDateOfDiet, diet);

        if (getView() != null) {
            getView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadDietObjectAndData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Takes the date saved by onSaveInstanceState, and today when nothing was saved.
            mDateOfDiet = (Date) savedInstanceState.get("dietDate");
        }
        if (mDateOfDiet == null) {
            mDateOfDiet = new Date();
        }

        // Uses only the cache here. When nothing is cached for the date, it only logs and leaves
        // mDietObject unchanged.
        if (ETMCalendarDietList.hasCachedDietForDate(mDateOfDiet)) {
            ETMCalendarDiet calendarDiet = ETMCalendarDietList.retrieveCalendarDiet(mDateOfDiet);

            // We shouldn't be regenerating the week, but we have somehow cached a currently generating diet.
            if (!RegenerateWeekActivity.isRegeneratingWeek() && calendarDiet.currentlyGenerating) {
                FirebaseCrashlytics.getInstance().log("onCreate: not regenerating week, but calendar diet marked as generating. Clearing calendar diet.");
                mDietObject = null;
                ETMCalendarDietList.clearCalendarDietForDate(mDateOfDiet);
                retrieveAndSwitchToCalendarDiet();
            } else {
                FirebaseCrashlytics.getInstance().log("onCreate: got diet from already downloaded calendar diet.");
                mDietObject = calendarDiet.diet;
                if (mDietObject != null) {
                    mDietObject.initialDownloadMealRatings();
                }
            }
        } else {
            FirebaseCrashlytics.getInstance().log("onCreate: No diet for date " + mDateOfDiet);
        }
    }
}
