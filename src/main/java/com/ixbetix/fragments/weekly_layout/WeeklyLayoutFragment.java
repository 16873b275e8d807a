/*
 * Lets the user arrange meals across template diets in a drag-and-drop list, and sends each change
 * to the shared JavaScript bridge. Drops are passed to mAdapter.onItemDrop. The
 * WeeklyAdapterInteractions methods, with this fragment given to the adapter as the listener, send
 * bridge calls whose UI-thread callbacks replace the affected diets in mTemplateDietsList and
 * refresh the adapter. Taps on a meal or nutrition profile open a picker; its result comes back in
 * onActivityResult and is applied using indices stored beforehand. mChangesNotApplied tracks edits
 * not yet pushed by the Apply button and makes back navigation ask for confirmation.
 */
package com.ixbetix.fragments.weekly_layout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.WeeklyLayoutBulkAddActivity;
import com.ixbetix.activities.meal_type.SelectMealTypeActivity;
import com.ixbetix.activities.nutrition_profile.SelectNutritionProfileActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.events.WeeklyLayoutUpdatedEvent;
import com.ixbetix.fragments.recyclerView_advanced.AbstractRecyclerFragmentWithShadows;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_interfaces.OnBackPressedCallback;
import com.ixbetix.helper_interfaces.OnBackPressedFragmentInterface;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMCalendarDietList;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMNutritionProfilesList;
import com.ixbetix.models.ETMTemplateDiet;
import com.ixbetix.models.ETMTemplateDietsList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.wrapper_models.ETMMealMovedTemplateDietsWrapper;
import com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet.weeklyLayout.WeeklyLayoutAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;
import java.util.Map;

public class WeeklyLayoutFragment extends AbstractRecyclerFragmentWithShadows implements WeeklyLayoutAdapter.WeeklyAdapterInteractions, OnBackPressedFragmentInterface {

    /**
     * Position of the template diet whose meal or nutrition profile was last tapped;
     * onActivityResult uses it to find the diet to change, and it is kept in the saved state.
     */
    private int mSelectedTemplateDietIndex;
    /**
     * Meal position within that diet; only the meal-type picker result reads it.
     */
    private int mSelectedMealIndex;

    /**
     * Shared template diet list. It is fetched again when the weekly switch flips or bulk add
     * returns, and bridge callbacks replace the .diet of its entries in place.
     */
    private ETMTemplateDietsList mTemplateDietsList;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    /**
     * This wrapper around mAdapter is what the RecyclerView actually holds, so the drag manager
     * can intercept items; it must be released separately on teardown.
     */
    private RecyclerView.Adapter mWrappedAdapter;

    private WeeklyLayoutAdapter mAdapter;

    /**
     * True while edits exist that Apply has not pushed. Drops, deletions and picker or bulk-add
     * results set it; the apply callback clears it; it survives recreation and is checked on back
     * press.
     */
    private boolean mChangesNotApplied;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTemplateDietsList = ETMTemplateDietsList.getTemplateDietsList();
        this.setHasOptionsMenu(true);

        // Restores the picker indices and the unapplied flag, so a picker result delivered after
        // recreation still targets the right meal instead of index 0.
        if(savedInstanceState != null) {
            mChangesNotApplied = savedInstanceState.getBoolean("changes");
            mSelectedTemplateDietIndex = savedInstanceState.getInt("selectedTemplateDietIndex");
            mSelectedMealIndex = savedInstanceState.getInt("selectedMealIndex");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_weekly_layout;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.weeklyRecyclerView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View currentView = super.onCreateView(inflater, container, savedInstanceState);

        View premiumRow = currentView.findViewById(R.id.premiumWeeklyTemplateRow);
        TextView freeText = currentView.findViewById(R.id.freeWeeklyTemplateText);

        // Only premium accounts get the weekly-template switch and help; other accounts see the
        // explanatory text instead.
        if(ETMAccount.getSharedAccount().isPremium) {
            premiumRow.setVisibility(View.VISIBLE);
            freeText.setVisibility(View.GONE);

            currentView.findViewById(R.id.weeklyTemplateHelp).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.weeklyTemplateDiet);
                    builder.setMessage(R.string.weeklyTemplateHelpMessage);
                    builder.setPositiveButton(R.string.okButtonText, null);
                    builder.show();
                }
            });

            Switch weeklyDietSwitch = (Switch) currentView.findViewById(R.id.weeklyTemplateDietSwitch);
            weeklyDietSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // isPressed filters out the programmatic setChecked below, so initializing the
                    // switch neither saves the profile nor reloads the list.
                    if (buttonView.isPressed()) {//If user manually changes state of the switch
                        // Switch on means a weekly layout, so the stored flag is the inverse:
                        // checked stores singleTemplateDiet false.
                        ETMUserProfile.getSharedProfile().singleTemplateDiet = !isChecked;

                        // The new boolean is concatenated into a JavaScript statement and
                        // evaluated through the bridge to save the flag on that side; the list is
                        // then fetched again and handed to the adapter.
                        AppHelpers
                            .getSharedJSBridge()
                            .callHandler(
                                "eval",
                                "ETM.current_user_profile.save({single_template_diet: " + ETMUserProfile.getSharedProfile().singleTemplateDiet + "});"
                            );

                        mTemplateDietsList = ETMTemplateDietsList.getTemplateDietsList();
                        mAdapter.updateTemplateDietsList(mTemplateDietsList);
                    }
                }
            });
            // Applied after the listener is attached, with the same inversion, so the switch shows
            // the stored profile without triggering a save.
            weeklyDietSwitch.setChecked(!((ETMUserProfile.getSharedProfile()).singleTemplateDiet));
        } else {
            premiumRow.setVisibility(View.GONE);
            freeText.setVisibility(View.VISIBLE);
        }

        Button applyChangesButton =
                (Button) currentView.findViewById(R.id.weeklyTemplateApplyChanges);

        applyChangesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner stays up until the bridge answers; mChangesNotApplied is cleared
                // only in that response, so a failed apply leaves the back-press warning active.
                showSpinner(new TimeoutLoadingDialogFragment());

                AppHelpers
                    .getSharedJSBridge()
                    .callHandler(
                        "applyTemplateChanges",
                        null,
                        new WebViewJavascriptBridge.WVJBResponseCallback() {
                            @Override
                            public void callback(String userAcceptedLists) {
                                // The bridge answers with a JSON array of dates; calendar diets
                                // for exactly those dates are cleared, and then
                                // WeeklyLayoutUpdatedEvent is posted on the default EventBus for
                                // any subscribers.
                                Date[] userAcceptedDates = GsonHelper.fromJson(userAcceptedLists, Date[].class);
                                ETMCalendarDietList.clearCalendarDietsForListOfDates(userAcceptedDates);

                                org.greenrobot.eventbus.EventBus.getDefault().post(new WeeklyLayoutUpdatedEvent());

                                mChangesNotApplied = false;

                                dismissSpinner();
                            }
                        }
                );
            }
        });

        return currentView;
    }

    @Override
    protected void initializeRecyclerViewComponents(){
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();

        mAdapter = new WeeklyLayoutAdapter(mTemplateDietsList, this);
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);
        mRecyclerView.setAdapter(mWrappedAdapter);

        // Dragging starts only on a long press (750 ms), not on a plain touch-move, so ordinary
        // scrolling and taps are not taken as drags.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);

        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        //Drag behavior for recyclerview
        mRecyclerViewDragDropManager.setLongPressTimeout(750);
        // The dragged item is drawn at 75% opacity; check-can-drop makes the library ask the
        // adapter whether each hovered position is a valid target.
        mRecyclerViewDragDropManager.setDraggingItemAlpha(0.75f);
        mRecyclerViewDragDropManager.setCheckCanDropEnabled(true);
        mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
            @Override
            public void onItemDragStarted(int position) {
                Vibrator vib = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                // A 75 ms vibration signals that the long press has started a drag.
                vib.vibrate(75);
            }

            @Override
            public void onItemDragPositionChanged(int fromPosition, int toPosition) {

            }

            @Override
            public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
                // A drag the library reports as unsuccessful changes nothing and does not mark
                // changes as unapplied.
                if(!result) {
                    return;
                }

                // The adapter maps the list positions to the drop; only a successful drop sets the
                // unapplied flag.
                mAdapter.onItemDrop(fromPosition, toPosition);

                mChangesNotApplied = true;
            }

            @Override
            public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {

            }
        });

        //Initialize the dragdrop manager
        mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
    }

    @Override
    protected void destroyRecyclerViewComponents(){
        // Teardown releases the drag manager, detaches adapter and layout manager from the view,
        // then releases the wrapper chain. Nulling the fields lets later code see that the
        // components are gone; notifyAdapter checks mAdapter for this.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerView != null) {
            mRecyclerView.setItemAnimator(null);
            mRecyclerView.setAdapter(null);
            mRecyclerView.setLayoutManager(null);
            mRecyclerView = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }

        mAdapter = null;
    }

    @Override
    protected WeeklyLayoutAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void onPause(){
        // Cancels any drag in progress so it does not continue while the fragment is paused.
        mRecyclerViewDragDropManager.cancelDrag();

        super.onPause();
    }

    @Override
    public void movedMeal(int sourceTemplateDiet, int destinationTemplateDiet, String mealResourceUri, int destinationMealIndex) {
        // Equal source and destination indices mean a reorder within one diet; otherwise the meal
        // moves between two diets and both must be replaced from the response.
        if(sourceTemplateDiet == destinationTemplateDiet) {
            reorderMealInDiet(sourceTemplateDiet, mealResourceUri, destinationMealIndex);
        } else {
            moveMealToNewDiet(sourceTemplateDiet, destinationTemplateDiet, mealResourceUri, destinationMealIndex);
        }
    }

    @Override
    public void clickedMeal(int templateDietIndex, int mealIndex) {
        // These indices tell onActivityResult which meal to change; they are kept in the saved
        // instance state.
        mSelectedTemplateDietIndex = templateDietIndex;
        mSelectedMealIndex = mealIndex;
        // The current meal type is passed so the picker can start on it; request code 101 routes
        // the result back to updateMealTypeForMeal.
        String currentMealTypeResourceUri =
            ((ETMTemplateDiet)mTemplateDietsList.get(templateDietIndex))
                .diet
                .getMealAtIndex(mealIndex).mealType.resourceUri;

        Intent intent = new Intent(getContext(), SelectMealTypeActivity.class);
        intent.putExtra("initialResourceUri", currentMealTypeResourceUri);

        startActivityForResult(intent, 101);
    }

    @Override
    public void clickedNutritionProfile(int templateDietIndex) {
        // Only the diet index is needed here; mSelectedMealIndex keeps its old value and is not
        // read for code 104.
        mSelectedTemplateDietIndex = templateDietIndex;

        String currentProfileResourceUri =
                ((ETMTemplateDiet)mTemplateDietsList.get(templateDietIndex)).diet.nutritionProfile.resourceUri;

        Intent intent = new Intent(getContext(), SelectNutritionProfileActivity.class);
        intent.putExtra("initialResourceUri", currentProfileResourceUri);

        startActivityForResult(intent, 104);
    }

    @Override
    public void deletedMeal(final int dietIndex, String resourceUri) {
        // dietIndex is final because the callback, which runs later on the UI thread, uses it to
        // locate the diet to replace.
        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.deleting));

        // Gson's LinkedTreeMap keeps insertion order; the snake_case keys are the argument names
        // the bridge handler receives.
        Map<String, Object> map = new LinkedTreeMap<>();
        map.put("diet_index", dietIndex);
        map.put("meal_resource_uri", resourceUri);

        AppHelpers.getSharedJSBridge().callHandler(
                "deleteTemplateMealV2",
                map,
                new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                    @Override
                    public void callback(String dietsJson) {
                        // The response is the whole updated diet, which replaces the entry rather
                        // than the meal being removed locally.
                        ETMDietObject updateDiet = GsonHelper.fromJson(dietsJson, ETMDietObject.class);

                        ((ETMTemplateDiet)mTemplateDietsList.get(dietIndex))
                                .diet = updateDiet;

                        dismissSpinner();

                        notifyAdapter();

                        mChangesNotApplied = true;
                    }
                }
        );
    }
    
    /**
     * The response wrapper carries both the source and destination diets. Both entries are
     * replaced so the meal disappears from one and appears in the other within a single refresh.
     * The unapplied flag is not set here; a finished drop has already set it.
     */
    private void moveMealToNewDiet(final int oldDietIndex, final int newDietIndex, String resourceUri, int newPosition) {
        Map<String, Object> map = new LinkedTreeMap<>();
        map.put("source_template_diet_index", oldDietIndex);
        map.put("destination_template_diet_index", newDietIndex);
        map.put("meal_resource_uri", resourceUri);
        map.put("destination_meal_index", newPosition);
        
        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.saving));

        AppHelpers.getSharedJSBridge().callHandler(
            "moveTemplateMealToNewTemplate",
            map,
            new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                @Override
                public void callback(String mealMovedTemplateDietsWrapper) {
                    ETMMealMovedTemplateDietsWrapper dietsWrapper = GsonHelper.fromJson(mealMovedTemplateDietsWrapper, ETMMealMovedTemplateDietsWrapper.class);

                    ((ETMTemplateDiet)mTemplateDietsList.get(oldDietIndex)).diet = dietsWrapper.sourceDiet;
                    ((ETMTemplateDiet)mTemplateDietsList.get(newDietIndex)).diet = dietsWrapper.destinationDiet;

                    dismissSpinner();

                    notifyAdapter();
                }
            }
        );
    }

    /**
     * The response is the single reordered diet, which replaces the entry at dietIndex.
     */
    private void reorderMealInDiet(final int dietIndex, String resourceUri, final int newPosition) {
        Map<String, Object> map = new LinkedTreeMap<>();
        map.put("template_diet_index", dietIndex);
        map.put("meal_resource_uri", resourceUri);
        map.put("new_meal_index", newPosition);

        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.saving));

        AppHelpers.getSharedJSBridge().callHandler(
                "reorderTemplateMealV3",
                map,
                new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                    @Override
                    public void callback(String mealMovedTemplateDietWrapper) {
                        ETMDietObject dietObject = GsonHelper.fromJson(mealMovedTemplateDietWrapper, ETMDietObject.class);

                        ((ETMTemplateDiet) mTemplateDietsList.get(dietIndex)).diet = dietObject;

                        dismissSpinner();

                        notifyAdapter();
                    }
                }
        );
    }

    /**
     * mAdapter is null after destroyRecyclerViewComponents, so a bridge response arriving after
     * teardown is recorded as a non-fatal Crashlytics report instead of crashing.
     */
    private void notifyAdapter(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        } else {
            FirebaseCrashlytics.getInstance().recordException(new NullPointerException("Null adapter in WeeklyLayoutFragment"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate.
        outState.putBoolean("changes", mChangesNotApplied);
        outState.putInt("selectedTemplateDietIndex", mSelectedTemplateDietIndex);
        outState.putInt("selectedMealIndex", mSelectedMealIndex);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes match the startActivityForResult calls: 101 is the meal-type picker, 104
        // the nutrition-profile picker, 112 bulk add. A result other than RESULT_OK changes
        // nothing, and any other code goes to the superclass.
        switch (requestCode) {
            case 101 : {
                if(resultCode == Activity.RESULT_OK) {
                    // Both pickers return the chosen resource URI under the extra "new".
                    String newResourceUri = data.getStringExtra("new");

                    updateMealTypeForMeal(newResourceUri);

                    mChangesNotApplied = true;
                }
                break;
            }
            case 104 : {
                if(resultCode == Activity.RESULT_OK) {
                    String newResourceUri = data.getStringExtra("new");
                    switchNutritionProfile(newResourceUri);

                    mChangesNotApplied = true;
                }
                break;
            }
            case 112: {
                if(resultCode == Activity.RESULT_OK) {
                    // After bulk add, the whole list is fetched again and handed to the adapter
                    // instead of being patched.
                    updateDataSet();
                    mChangesNotApplied = true;
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    private void updateDataSet() {
        mTemplateDietsList = ETMTemplateDietsList.getTemplateDietsList();
        mAdapter.updateTemplateDietsList(mTemplateDietsList);
    }

    private void updateMealTypeForMeal(String mealTypeResourceUri) {
        // Uses the indices stored by clickedMeal, possibly restored from saved state, to find the
        // meal to change.
        ETMTemplateDiet curDiet = (ETMTemplateDiet) mTemplateDietsList.get(mSelectedTemplateDietIndex);

        ETMMealObject selectedMeal = curDiet.diet.getMealAtIndex(mSelectedMealIndex);

        // The local model is updated first. The bridge call below has no response callback, so
        // nothing waits on or checks its result. The template diet is identified by resource URI
        // here, unlike the index-based move and delete calls.
        selectedMeal.mealType = ETMMealTypesList.getMealTypeWithResourceUri(mealTypeResourceUri);

        Map<String, Object> map = new LinkedTreeMap<>();
        map.put("template_diet_resource_uri", curDiet.resourceUri);
        map.put("meal_resource_uri", selectedMeal.resourceUri);
        map.put("meal_type_resource_uri", mealTypeResourceUri);

        AppHelpers
                .getSharedJSBridge()
                .callHandler("updateMealTypeForTemplate", map);
    }

    private void switchNutritionProfile(String newResourceUri) {
        // Uses the diet index stored by clickedNutritionProfile. The local profile is set, then
        // the change is sent without a response callback.
        ETMTemplateDiet curDiet = (ETMTemplateDiet) mTemplateDietsList.get(mSelectedTemplateDietIndex);

        curDiet.diet.nutritionProfile = ETMNutritionProfilesList.getProfileWithResourceUri(newResourceUri);

        Map<String, Object> map = new LinkedTreeMap<>();
        map.put("template_diet_resource_uri", curDiet.resourceUri);
        map.put("nutrition_profile_resource_uri", newResourceUri);

        AppHelpers.getSharedJSBridge().callHandler("updateNutritionProfileForTemplate", map);
    }

    @Override
    public void onBackPressedInActivity(final OnBackPressedCallback sendBackToActivityCallback) {
        // With unapplied edits, Yes continues back navigation through the callback and Cancel
        // stays on the screen; without them, back proceeds at once.
        if(mChangesNotApplied) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.templateChangesCancelMessage);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendBackToActivityCallback.handleOnBackPressedInActivity();
                }
            });
            builder.show();
        } else {
          sendBackToActivityCallback.handleOnBackPressedInActivity();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.actionAddMeals) {
            Intent editDietIntent = new Intent(getContext(), WeeklyLayoutBulkAddActivity.class);
            // Request code 112 makes onActivityResult reload the list when bulk add finishes with
            // RESULT_OK.
            startActivityForResult(editDietIntent, 112);

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_weekly_layout, menu);
    }
}
