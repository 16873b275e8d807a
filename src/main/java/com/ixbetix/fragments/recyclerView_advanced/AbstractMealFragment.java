/*
 * Base fragment for a meal list whose rows can be dragged, swiped, marked as eaten or refreshed,
 * built on AbstractRecyclerFragmentWithShadows. That base class calls
 * initializeRecyclerViewComponents when the view is first shown and destroyRecyclerViewComponents
 * in onDestroyView; in between, mAdapter, mRecyclerView and the three gesture managers are live.
 * Subclasses supply the adapter, the diet and meal handlers, and the data loading, which runs in
 * onCreate. Menu callbacks from MealHolder and the adapter use mDietObject and then update single
 * view holders or the whole adapter. EventBus registration is tied to onAttach and onDetach.
 */
package com.ixbetix.fragments.recyclerView_advanced;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.FullDietStatsActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.meal_type.EditMealTypeActivity;
import com.ixbetix.activities.nutrition_profile.EditNutritionProfileActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.event_handlers.diets.AbstractDietObjectHandler;
import com.ixbetix.event_handlers.meals.AbstractMealObjectHandler;
import com.ixbetix.events.DownloadingFoodsEvent;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.recyclerView_parts_advanced.adapters.meals.AbstractMealAdapter;
import com.ixbetix.recyclerView_parts_advanced.adapters.meals.BasePlannerAdapter;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.DietStatsHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.MealHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.ProfileHolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses must provide initializeAdapter, loadDietObjectAndData and the two handler getters;
 * isOnGeneratingDay defaults to false.
 */
public abstract class AbstractMealFragment extends AbstractRecyclerFragmentWithShadows implements
		MealHolder.MealHolderInterface, AbstractMealAdapter.MealAdapterInteractions,
		ProfileHolder.ProfileHolderInterface {
	/**
	 * The unwrapped planner adapter; the RecyclerView holds the outermost wrapper instead, and
	 * this is null once the view is destroyed.
	 */
	@SuppressWarnings("WeakerAccess")
	protected BasePlannerAdapter mAdapter;
	/**
	 * Source of meals for calorie counting and meal refresh.
	 */
	@SuppressWarnings("WeakerAccess")
	protected ETMDietObject mDietObject;
	
	//Drag and drop stuff
	private RecyclerView.Adapter mWrappedAdapter;
	/**
	 * The drag, swipe and touch-guard managers only exist between initializeRecyclerViewComponents
	 * and destroyRecyclerViewComponents.
	 */
	private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
	private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
	private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;
	
	/**
	 * Sums calories of eaten meals only; for meals of 500 eaten, 700 not eaten and 300 eaten the
	 * result is 800.
	 */
	private double countTrackedCalories() {
		double trackedCalories = 0;
		for (int i=0; i < mDietObject.getNumMeals(); i++) {
			ETMMealObject tempMeal = mDietObject.getMealAtIndex(i);
			if (tempMeal.wasEaten()) {
				trackedCalories += tempMeal.calculateCalories();
			}
		}
		return trackedCalories;
	}
	
	private void showMealLockDialog() {
		AlertDialog.Builder mealLockDialog = new AlertDialog.Builder(getContext());
		mealLockDialog.setTitle(R.string.mealLockDialogTitle);
		mealLockDialog.setMessage(R.string.mealLockDialogMessage);
		mealLockDialog.setPositiveButton(R.string.okButtonText, null);
		
		AlertDialog dialog = mealLockDialog.create();
		dialog.show();
	}

	/**
	 * The toast is shown only when the toggled meal itself has calories above zero, so eating a
	 * zero-calorie meal stays silent.
	 */
	private void toastTrackedCalories(ETMMealObject meal) {
		if (meal.calculateCalories() > 0) {
			double dailyCalories = mDietObject.totalCalories();
			double trackedCalories = countTrackedCalories();
			
			// Rounded share of the day already eaten; 800 tracked out of 2000 total gives
			// round(40.0) = 40.
			int trackedPercent = (int) Math.round(100.0 * trackedCalories / dailyCalories);
			
			String toastMessage = getString(R.string.trackedCaloriesMessage,
					AppHelpers.formatStringFromNumber(trackedCalories),
					AppHelpers.formatStringFromNumber(dailyCalories),
					AppHelpers.formatStringFromNumber(trackedPercent));
			
			Toast.makeText(getContext(), toastMessage, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Releases the gesture managers first, then detaches the RecyclerView, then releases the
	 * wrapper chain, so nothing stays bound to the destroyed view.
	 */
	@Override
	protected void destroyRecyclerViewComponents() {
		if (mRecyclerViewDragDropManager != null) {
			mRecyclerViewDragDropManager.release();
			mRecyclerViewDragDropManager = null;
		}
		
		if (mRecyclerViewSwipeManager != null) {
			mRecyclerViewSwipeManager.release();
			mRecyclerViewSwipeManager = null;
		}
		
		if (mRecyclerViewTouchActionGuardManager != null) {
			mRecyclerViewTouchActionGuardManager.release();
			mRecyclerViewTouchActionGuardManager = null;
		}
		
		// Clearing the animator, adapter and layout manager before nulling the field lets
		// updateDietStats and updateMealCalories detect a destroyed view by the null check.
		if (mRecyclerView != null) {
			mRecyclerView.setItemAnimator(null);
			mRecyclerView.setAdapter(null);
			mRecyclerView.setLayoutManager(null);
			mRecyclerView = null;
		}
		
		// releaseAll walks the drag and swipe wrappers created in
		// initializeRecyclerViewComponents.
		if (mWrappedAdapter != null) {
			WrapperAdapterUtils.releaseAll(mWrappedAdapter);
			mWrappedAdapter = null;
		}
		// After this, getAdapter returns null, which mealWasRefreshed checks before notifying.
		mAdapter = null;
	}
	
	@Override
	public void dismissLoadingSpinner() {
		dismissSpinner();
	}
	
	@Override
	protected AbstractMealAdapter getAdapter() {
		return mAdapter;
	}
	
	@Override
	protected int getRecyclerViewId() {
		return R.id.shadowRecyclerView;
	}
	
	protected abstract AbstractDietObjectHandler getDietObjectHandler();
	
	protected abstract AbstractMealObjectHandler getMealObjectHandler(int mealNumber);
	
	@Override
	protected void initializeRecyclerViewComponents() {
		//Create the drag/drop/swipe/scroll managers
		mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
		mRecyclerViewTouchActionGuardManager.setEnabled(true);
		mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
		
		mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
		mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();
		
		mAdapter = initializeAdapter();
		
		//Wrap the adapter
		mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mAdapter);
		mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);
		
		//Set the item animator to support our dragging behavior
		SimpleItemAnimator animator = new DraggableItemAnimator();
		// Change animations are off, so notifyDataSetChanged and item changes do not cross-fade
		// rows.
		animator.setSupportsChangeAnimations(false);
		
		mRecyclerView.setAdapter(mWrappedAdapter);
		mRecyclerView.setItemAnimator(animator);
		
		mRecyclerViewSwipeManager.setOnItemSwipeEventListener(new RecyclerViewSwipeManager.OnItemSwipeEventListener() {
			@SuppressWarnings("unused")
			@Override
			public void onItemSwipeFinished(int position, int result, int afterSwipeReaction) {}
			
			@Override
			public void onItemSwipeStarted(int position) {
				// Starting a swipe cancels any pending drag, so the two gestures never run on one
				// row at once.
				mRecyclerViewDragDropManager.cancelDrag();
			}
		});
		
		// Dragging starts only after a 750 ms long press, not on a plain move, and the dragged row
		// is drawn at 75% opacity with a shadow.
		mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
		mRecyclerViewDragDropManager.setInitiateOnMove(false);
		mRecyclerViewDragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getContext(), R.drawable.material_shadow_z3));
		mRecyclerViewDragDropManager.setLongPressTimeout(750);
		mRecyclerViewDragDropManager.setDraggingItemAlpha(.75f);
		
		mRecyclerViewDragDropManager.setOnItemDragEventListener(new RecyclerViewDragDropManager.OnItemDragEventListener() {
			// A 75 ms vibration marks the moment the long press turns into a drag.
			@SuppressWarnings("unused")
			@Override
			public void onItemDragStarted(int position) {
				((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(75);
			}
			
			@Override
			public void onItemDragPositionChanged(int fromPosition, int toPosition) {}
			
			@Override
			public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
				// A false result means the drag was cancelled, so no move is committed.
				if (!result)
					return;
				
				// The holder at the drop position is looked up after the drop; it may be null if
				// that row is not laid out.
				mAdapter.onItemDrop(fromPosition, toPosition, mRecyclerView.findViewHolderForAdapterPosition(toPosition));
			}
			
			@SuppressWarnings("unused")
			@Override
			public void onItemDragMoveDistanceUpdated(int offsetX, int offsetY) {}
			
		});
		
		// All three managers attach only after the adapter and animator are set, touch guard
		// first, then swipe, then drag.
		mRecyclerViewTouchActionGuardManager.attachRecyclerView(mRecyclerView);
		mRecyclerViewSwipeManager.attachRecyclerView(mRecyclerView);
		mRecyclerViewDragDropManager.attachRecyclerView(mRecyclerView);
	}
	
	protected abstract BasePlannerAdapter initializeAdapter();
	
	/**
	 * Subclasses override this to report that the shown day is being generated.
	 */
	protected boolean isOnGeneratingDay() {
		return false;
	}
	
	protected abstract void loadDietObjectAndData(Bundle savedInstanceState);
	
	@Override
	public void mealMenuEditMealType(ETMMealObject meal) {
		//Start the meal type edit intent
		Intent editMealIntent = new Intent(getContext(), EditMealTypeActivity.class);
		// The meal type is sent to the editor as a JSON string under "mealTypeJson".
		editMealIntent.putExtra("mealTypeJson", GsonHelper.getGson().toJson(meal.mealType));
		
		startActivity(editMealIntent);
		
		//Mark the edit meal type as done
		TooltipHelper.markTooltipAsComplete(getContext(), "editMealType");
	}
	
	/**
	 * The spinner stays up until the toggle callback runs; both the success and the error path
	 * dismiss it.
	 */
	@Override
	public void mealMenuIAteThis(final ETMMealObject meal, final MealHolder holder) {
		//Toggle eaten on the meal
		final boolean oldEaten = meal.wasEaten();
		
		//Show a loading spinner
		showSpinner(new TimeoutLoadingDialogFragment());
		
		//Actually mark the meal
		meal.toggleEaten(new ETMMealObject.MealEatenToggledCallback() {
			@Override
			public void mealEatenToggled() {
				//Check if the meal eaten change saved
				if (oldEaten != meal.wasEaten()) {
					if (meal.wasEaten()) {
						//Mark the mark eaten as done, only necessary when they've eaten something
						TooltipHelper.markTooltipAsComplete(getContext(), "mealEaten");
						
						SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
						// The first time any meal is marked as eaten, the meal-lock dialog is
						// shown instead of the calorie toast, and the flag is stored in the
						// activity's private preferences. Every later eaten toggle shows the
						// toast.
						if (!preferences.getBoolean("mealLock", false)) {
							//Show the mealLockDialog
							showMealLockDialog();
							
							//Set the meal lock preference
							preferences.edit().putBoolean("mealLock", true).apply();
						} else {
							toastTrackedCalories(meal);
						}
						
					}
					
					// The row is redrawn for both eaten and un-eaten results, but only when the
					// state actually changed.
					holder.updateEatenDisplay();
				} else {
					Toast.makeText(getContext(), R.string.errorMarkingEaten, Toast.LENGTH_SHORT).show();
				}
				
				dismissSpinner();
			}
		});
	}
	
	/**
	 * The adapter is captured before the async refresh, so the same adapter's generating flag is
	 * cleared even if getAdapter returns null by the time the callback runs.
	 */
	@Override
	public void mealMenuRefresh(final ETMMealObject meal) {
		//Show the refreshing spinner
		showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.refreshingMeal));
		
		//Set the meal as currently generating
		final AbstractMealAdapter refreshingAdapter = getAdapter();
		refreshingAdapter.setCurrentlyGenerating(true);
		
		//Actually refresh the meal
		mDietObject.refreshMealAtIndex(meal.mealNumber, new ETMDietObject.MealRefreshCallback() {
			@Override
			public void mealRefreshFailed(String errorMessage) {
				// A null error message falls back to the generic refresh-failure string.
				if (errorMessage != null) {
					Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getContext(), R.string.mealRefreshFail, Toast.LENGTH_SHORT).show();
				}
				
				//Mark the meal as done
				refreshingAdapter.setCurrentlyGenerating(false);
				
				//Dismiss the refreshing spinner
				dismissSpinner();
			}
			
			@Override
			public void mealWasRefreshed() {
				//Refresh the diet stats
				updateDietStats();
				
				//Centralize refreshing the adapter
				if (getAdapter() != null) {
					// A full notify is used because the refresh can change diet totals as well as
					// the meal row.
					getAdapter().notifyDataSetChanged();
				}
				
				//Mark the meal as done, also when the view and its adapter are gone
				refreshingAdapter.setCurrentlyGenerating(false);
				
				//Dismiss the refreshing spinner
				dismissSpinner();
				
				//Show them a warning if the refreshed meal was eaten
				if (meal.wasEaten()) {
					// The warning is checked after the refresh, using the same meal object passed
					// in.
					Toast.makeText(getContext(), R.string.eatenMealWasRefreshed, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	@Override
	public void mealMenuViewAlternatives(ETMMealObject meal) {
	}
	
	@Override
	public void mealMenuViewStats(final int mealNumber) {
		//Start the full diet stats activity, sending over the meal handler
		Intent mealStatsIntent = new Intent(getContext(), FullDietStatsActivity.class);
		// The meal handler for mealNumber travels under the "diet" key, and the stats screen is
		// started from the fragment's context.
		mealStatsIntent.putExtra("diet", getMealObjectHandler(mealNumber));
		getContext().startActivity(mealStatsIntent);
	}
	
	@Override
	public void onAttach(Context context) {
		// Registering here and unregistering in onDetach keeps exactly one EventBus registration
		// per attach; onEvent supplies the subscriber method that registration needs.
		super.onAttach(context);
		
		//Subscribe to interesting events
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The diet data is loaded here, before any view exists, so the adapter built later can
		// read it.
		super.onCreate(savedInstanceState);
		
		//Set that we have an option menu
		setHasOptionsMenu(true);
		
		//Load the diet object
		loadDietObjectAndData(savedInstanceState);
	}
	
	@Override
	public void onDetach() {
		//Unsubscribe from EventBus
		EventBus.getDefault().unregister(this);
		
		super.onDetach();
	}
	
	/**
	 * Delivered on the main thread, because it builds and shows a Toast.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	@SuppressWarnings({"WeakerAccess", "unused"})
	public void onEvent(DownloadingFoodsEvent event) {
		Toast downloadingToast = Toast.makeText(getContext(), R.string.downloadingFoodsFirstTime, Toast.LENGTH_SHORT);
		// The toast's own view is looked up only on SDK levels below R; from R onward the text is
		// left with its default alignment.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			@SuppressWarnings("deprecation")
			TextView tv = downloadingToast.getView().findViewById(android.R.id.message);
			// The message view may be absent, so centering is skipped then.
			if (tv != null) {
				tv.setGravity(Gravity.CENTER);
			}
		}
		
		downloadingToast.show();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionEditWeek:
				//Start the drawer activity as editing
				Intent editMealIntent = new Intent(getContext(), ConcreteDrawerActivity.class);
				// The drawer activity is opened on the weekly layout by passing that menu id as
				// "DrawerPosition".
				editMealIntent.putExtra("DrawerPosition", R.id.drawerWeeklyLayout);
				
				startActivity(editMealIntent);
				return true;
			default:
				// Every other menu item goes to the superclass.
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void profileClicked(ETMNutritionProfile profile) {
		//Start the edit nutrition profile
		Intent editProfileIntent = new Intent(getContext(), EditNutritionProfileActivity.class);
		// The editor identifies the profile by its resourceUri, not by the object itself.
		editProfileIntent.putExtra("resourceUri", profile.resourceUri);
		
		startActivity(editProfileIntent);
		
		//Mark the edit nutrition profile as done
		TooltipHelper.markTooltipAsComplete(getContext(), "editNutritionProfile");
	}
	
	@Override
	public void showLoadingSpinner(int stringResourceId) {
		showSpinner(TimeoutLoadingDialogFragment.newInstance(stringResourceId));
	}
	
	@Override
	public void updateDietStats() {
		//Update the Diet statistics object
		if (mRecyclerView != null && mAdapter != null) {
			// The stats row is updated only if its holder is currently bound; if it is offscreen,
			// findViewHolderForAdapterPosition gives null and nothing happens.
			RecyclerView.ViewHolder dietStatsHolder = mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getDietStatsPosition());
			if (dietStatsHolder != null) {
				((DietStatsHolder) dietStatsHolder).updateDietStats(getDietObjectHandler());
			}
		}
	}
	
	@Override
	public void updateMealCalories(int mealNumber) {
		//update the meal calories
		if (mRecyclerView != null) {
			// mealNumber is used directly as the adapter position, so the meal rows must sit at
			// positions equal to their numbers.
			RecyclerView.ViewHolder holderToUpdate = mRecyclerView.findViewHolderForAdapterPosition(mealNumber);
			if (holderToUpdate != null && (holderToUpdate instanceof MealHolder)) {
				((MealHolder) holderToUpdate).updateCalories();
			} else {
				// A missing holder, or a holder of another type, only leaves a Crashlytics log
				// entry; the row is not updated.
				FirebaseCrashlytics.getInstance().log("updateMealCalories: wrong position");
			}
		} else {
			FirebaseCrashlytics.getInstance().log("updateMealCalories: null RV");
		}
	}
}
