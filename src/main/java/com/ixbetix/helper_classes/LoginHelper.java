/*
 * Loads a signed-in user into the app's shared state and starts the JavaScript bridge listeners
 * that depend on it. loadAccount parses the account JSON, stores it as the shared account and
 * calls loadUserData, which needs that shared account because it reads isPremium from it.
 * loadUserData asks the bridge handler "loadUserDataV3" for the user's data and stores the
 * profile, lists and constants in shared static holders. It then registers the generator and
 * weekly planner handlers, which forward bridge messages to EventBus or ModelEventHandler. Back in
 * loadAccount, success sets up analytics and opens the main tabs or onboarding, and every failure
 * dismisses the spinner, shows an error and calls the optional failure callback.
 */
package com.ixbetix.helper_classes;

import android.content.Intent;
import android.util.Log;

import com.ixbetix.AppConstants;
import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.activities.RegenerateWeekActivity;
import com.ixbetix.activities.onboarding.OnboardingStep1UnitsActivity;
import com.ixbetix.events.DownloadingFoodsEvent;
import com.ixbetix.events.FinishedWeeklyGeneratorEvent;
import com.ixbetix.events.SingleDayGeneratorProgressEvent;
import com.ixbetix.events.WeeklyGeneratorProgressEvent;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMCalendarDietList;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMDietSetList;
import com.ixbetix.models.ETMFavoriteFoodsList;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMNutritionProfilesList;
import com.ixbetix.models.ETMProfileTodoList;
import com.ixbetix.models.ETMRecurringCollectionsList;
import com.ixbetix.models.ETMRecurringFoodsList;
import com.ixbetix.models.ETMTemplateDietsList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.wrapper_models.ETMLeftoversUpdatedWrapper;
import com.ixbetix.models.wrapper_models.ETMUserDataProfileWrapper;
import com.ixbetix.models.wrapper_models.ETMUserDataWrapper;
import com.ixbetix.models.wrapper_models.ETMUserDietDataWrapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class LoginHelper {
	private static final String TAG = "LoginHelper";

	/**
	 * Called by loadAccount on each of its failure paths so the caller can react; callers may pass
	 * null, and every call site checks for that.
	 */
	public interface LoginFailureCallback {
		public void loginFailed();
	}

	/**
	 * Registers the four generator handlers on the shared bridge; loadUserData calls this only
	 * after all shared models are stored, just before reporting success.
	 */
	private static void listenToGeneratorEvents() {
		AppHelpers.getSharedJSBridge().registerHandler("singleDayGeneratorProgress", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(final String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
				// The bridge sends progress as a string, so data must be a number string;
				// Double.parseDouble throws on null or non-numeric text and nothing is posted.
				EventBus.getDefault().post(new SingleDayGeneratorProgressEvent(Double.parseDouble(data)));
			}
		});

		// fired when we need to download any new foods
		AppHelpers.getSharedJSBridge().registerHandler("downloadingFoods", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(final String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
				FirebaseCrashlytics.getInstance().log("handle: downloading foods callback");
				EventBus.getDefault().post(new DownloadingFoodsEvent());
			}
		});


		// fired when leftovers of a food change
		AppHelpers.getSharedJSBridge().registerHandler("updateLeftovers", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
				if (data != null && !data.isEmpty()) {
					// The key "1_" plus the pk reaches listeners registered through
					// ModelEventHandler.registerForCustomEvent under the same string; for example
					// pk 42 notifies listeners of "1_42" and passes them the updated food object.
					final ETMLeftoversUpdatedWrapper leftoversWrapper = GsonHelper.fromJson(data, ETMLeftoversUpdatedWrapper.class);

					ModelEventHandler.triggerCustomEvent("1_" + leftoversWrapper.pk, leftoversWrapper.foodObject);

					FirebaseCrashlytics.getInstance().log("handle: update leftovers event triggered for id: " + leftoversWrapper.pk);
				} else {
					// Blank data is recorded as a non-fatal exception instead of throwing, so the
					// bridge call still returns normally.
					FirebaseCrashlytics.getInstance().recordException(new Exception("data blank in updateLeftovers generator event"));
					Log.e(TAG, "data blank in updateLeftovers generator event");
				}
			}
		});


		// fired when a food no longer uses leftovers from another food
		AppHelpers.getSharedJSBridge().registerHandler("deleteIsLeftovers", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
				if (data != null && !data.isEmpty()) {
					// The payload must include usesLeftoversFrom, because the key is built from
					// that source food's pk, so source pk 7 gives "3_7", while the log line
					// records this food's own pk.
					ETMFoodObject food = GsonHelper.fromJson(data, ETMFoodObject.class);

					// notify listeners of the food the leftovers came from
					ModelEventHandler.triggerCustomEvent("3_" + food.usesLeftoversFrom.pk, food);

					FirebaseCrashlytics.getInstance().log("handle: remove is_leftover event triggered for id: " + food.pk);
				} else {
					FirebaseCrashlytics.getInstance().recordException(new Exception("data blank in updateLeftovers generator event"));
					Log.e(TAG, "data blank in updateLeftovers generator event");
				}
			}
		});
	}

	private static void listenToWeeklyPlannerEvents() {
		AppHelpers.getSharedJSBridge().registerHandler("weeklyProgressUpdated", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(final String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
				WeeklyGeneratorProgressEvent e;

				try {
					// The data is parsed into a generic JSON map; if parsing throws, the
					// constructor that takes the raw string is used instead, so a progress event
					// is posted either way.
					Map m = GsonHelper.fromJson(data, LinkedTreeMap.class);
					e = new WeeklyGeneratorProgressEvent(m);
				} catch (JsonParseException parseError) {
					// fall back to passing along the raw data if it couldn't be parsed
					e = new WeeklyGeneratorProgressEvent(data);
				}

				EventBus.getDefault().post(e);
			}
		});

		AppHelpers.getSharedJSBridge().registerHandler("finishedWeeklyPlanner", new WebViewJavascriptBridge.WVJBHandler() {
			@Override
			public void handle(String data, WebViewJavascriptBridge.WVJBResponseCallback responseCallback) {
				// The finished event is posted before RegenerateWeekActivity.stopGenerating runs,
				// so subscribers get the result before generation is marked as stopped.
				EventBus.getDefault().post(new FinishedWeeklyGeneratorEvent(data));
				RegenerateWeekActivity.stopGenerating();
			}
		});
	}

	/**
	 * accountInfo must be account JSON; the account is made shared before loadUserData runs,
	 * because loadUserData reads isPremium from the shared account.
	 */
	public static void loadAccount(final BaseActivity activity, String accountInfo, final String password, final LoginFailureCallback loginFailureCallback) {
		ETMAccount account;

		try {
			FirebaseCrashlytics.getInstance().log("Load account: " + accountInfo);
			account = GsonHelper.fromJson(accountInfo, ETMAccount.class);
			// The password comes from the parameter and replaces whatever value the parsed JSON
			// held.
			account.password = password;
			ETMAccount.setSharedAccount(account);
		} catch (JsonParseException e) {
			// show alert to user
			activity.dismissSpinner();
			activity.displayError(R.string.loadUserDataErrorMessage);
			if (loginFailureCallback != null) {
				loginFailureCallback.loginFailed();
			}
			// Returning here keeps loadUserData from running when no new account was made shared.
			return;
		}

		loadUserData(new Callback() {
			@Override
			public void success(){
				ETMUserProfile userProfile = ETMUserProfile.getSharedProfile();
				ETMAccount account = ETMAccount.getSharedAccount();


				// A profile without a resourceUri counts as a failed load, since resourceUri is
				// later used as the tracker's user id.
				if (userProfile == null || userProfile.resourceUri == null) {
					activity.dismissSpinner();
					activity.displayError(R.string.loadUserDataErrorMessage);
					if (loginFailureCallback != null) {
						loginFailureCallback.loginFailed();
					}
					return;
				}

				// set crashlytics account tracking
				FirebaseCrashlytics.getInstance().setUserId(String.valueOf(userProfile.userId));

				// set firebase user properties
				try {
					// All analytics setup sits inside one try block, so any exception is recorded
					// in Crashlytics and login carries on; only goal is null-checked before it is
					// set.
					FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(SharedWebViewApplication.getSharedContext());
					analytics.setUserId(String.valueOf(userProfile.userId));
					analytics.setUserProperty("activity_level", userProfile.activityLevel);
					analytics.setUserProperty("age", String.valueOf(userProfile.age));
					analytics.setUserProperty("bodyfat", String.valueOf(userProfile.bodyfat));
					analytics.setUserProperty("gender", userProfile.gender);
					if (userProfile.goal != null) {
						analytics.setUserProperty("goal", userProfile.goal);
					}
					analytics.setUserProperty("height", String.valueOf(userProfile.height));
					analytics.setUserProperty("weight", String.valueOf(userProfile.weight));
					analytics.setUserProperty("preset_diet", userProfile.presetDiet);
				} catch (Exception e) {
					FirebaseCrashlytics.getInstance().recordException(e);
				}


				AppHelpers.logUserInformationToInternalStorage(account.email, String.valueOf(userProfile.userId), account.userName);

				Tracker mTracker = SharedWebViewApplication.getDefaultTracker();
				// "&uid" sets the Google Analytics user id on this tracker, so the sign-in event
				// sent next is attributed to this profile.
				mTracker.set("&uid", userProfile.resourceUri);
				mTracker.send(new HitBuilders.EventBuilder().setCategory("UX").setAction("User Sign In").build());
				// The main screen needs both conditions; for example, initialSignupComplete true
				// with isValid false still leads to onboarding.
				if (userProfile.initialSignupComplete && userProfile.isValid()) {
					// go to home screen as logged in
					activity.dismissSpinnerWithoutUnlocking();
					Intent intent = new Intent(activity, MainTabActivity.class);
					intent.putExtra("unlock", true);

					activity.startActivity(intent);
					// finishAffinity closes this activity and those below it in the task, so Back
					// cannot return to login; the onboarding branch leaves the current activity in
					// place.
					activity.finishAffinity();
				} else {
					// go to next step for onboarding
					activity.dismissSpinnerWithoutUnlocking();
					Intent intent = new Intent(activity, OnboardingStep1UnitsActivity.class);
					intent.putExtra("unlock", true);
					activity.startActivity(intent);
				}
			}

			@Override
			public void failure(){
				// show alert to user
				activity.dismissSpinner();
				// Failures of the bridge load use loginErrorMessage, while parse and
				// missing-profile failures use loadUserDataErrorMessage.
				activity.displayError(R.string.loginErrorMessage);
				if (loginFailureCallback != null) {
					loginFailureCallback.loginFailed();
				}
			}
		});

	}

	/**
	 * Requires a shared account, because its isPremium flag is sent to the bridge and checked
	 * again later; the callback gets exactly one success or failure unless a later parse throws.
	 */
	public static void loadUserData(final Callback callback) {
		LinkedTreeMap<String, Object> data = new LinkedTreeMap<>();
		data.put("is_premium", ETMAccount.getSharedAccount().isPremium);

		AppHelpers.getSharedJSBridge().callHandler("loadUserDataV3", data, new WebViewJavascriptBridge.WVJBResponseCallback() {
			@Override
			public void callback(String rawData) {
				// A null response ends the load with failure and leaves every shared model
				// unchanged.
				if (rawData == null) {
					FirebaseCrashlytics.getInstance().recordException(new Exception("Response data null in loadUserData"));
					callback.failure();
				} else {
					Gson gson = GsonHelper.getGson();
					ETMUserDataProfileWrapper userProfileWrapper;
					try {
						// A parse error is turned into null so it takes the same invalid-profile
						// path as a missing currentProfile.
						userProfileWrapper = gson.fromJson(rawData, ETMUserDataProfileWrapper.class);
					} catch (JsonParseException e) {
						userProfileWrapper = null;
					}
					if (userProfileWrapper == null || userProfileWrapper.currentProfile == null) {
						FirebaseCrashlytics.getInstance().recordException(new Exception("Profile data invalid in loadUserData"));
						callback.failure();
						return;
					}
					// The profile is stored before any other model, so a later exception still
					// leaves the new profile in place.
					ETMUserProfile.setSharedProfile(userProfileWrapper.currentProfile);

					// if any feature is restricted, turn tooltips off
					if (!userProfileWrapper.currentProfile.getAllowWeekRegenerates() || !userProfileWrapper.currentProfile.getAllowDayRegenerates() || !userProfileWrapper.currentProfile.getAllowMealRegenerates() ||
							!userProfileWrapper.currentProfile.getAllowLessUsedFeatures() || !userProfileWrapper.currentProfile.getAllowSaveLoadPlan() || !userProfileWrapper.currentProfile.getAllowCreatePlan() || !userProfileWrapper.currentProfile.getAllowSettingsEdit()) {
						// If any of the seven permission getters is false, tooltips are turned
						// off; nothing here turns them back on when all are allowed.
						TooltipHelper.toggleTooltipsEnabled(SharedWebViewApplication.getSharedContext(), false);
					}

					FirebaseCrashlytics.getInstance().log("Load user data: " + gson.toJson(userProfileWrapper));
					FirebaseCrashlytics.getInstance().log("Subscription: " + userProfileWrapper.currentProfile.subscription);

					// load the remaining wrapper models
					ETMUserDataWrapper parsedData = gson.fromJson(rawData, ETMUserDataWrapper.class);
					ETMFavoriteFoodsList.setSharedFavoriteFoodsList(parsedData.favoriteFoods);
					ETMRecurringFoodsList.setSharedRecurringFoodsList(parsedData.recurringFoods);
					ETMMealTypesList.setSharedMealTypesList(parsedData.mealTypes);
					ETMNutritionProfilesList.setSharedNutritionProfilesList(parsedData.nutritionProfiles);
					ETMProfileTodoList.setSharedTodoList(parsedData.profileTodos);
					ETMDietSetList.setSharedDietSetList(parsedData.dietSets);
					// load default icons for use elsewhere
					AppConstants.setDefaultIcons(parsedData.defaultIcons);
					AppConstants.setIconSearch(parsedData.iconSearch);
					AppConstants.setSaleEnabled(parsedData.androidSaleEnabled);
					AppConstants.setProducts(parsedData.androidProducts);
					AppConstants.defaultResultsValidityDate = parsedData.defaultSearchResultsValidityDate;
					ETMRecurringCollectionsList.setSharedRecurringCollectionsList(parsedData.recurringCollectionsList);

					ETMUserDietDataWrapper parsedDietData = gson.fromJson(rawData, ETMUserDietDataWrapper.class);
					// Non-premium accounts get the onboarding date reset to now on every load.
					if (! ETMAccount.getSharedAccount().isPremium) {
						ETMDietObject.setOnboardingDate(new Date());
					}
					ETMTemplateDietsList.setSharedTemplateDietsList(parsedDietData.templateDiets);
					// The current calendar diet is stored under today's date as given by the
					// device clock.
					ETMCalendarDietList.updateDate(new Date(), parsedDietData.currentCalendarDiet);

					listenToGeneratorEvents();
					listenToWeeklyPlannerEvents();

					// success is called last, so callers see every shared model and bridge handler
					// already set up.
					callback.success();
				}
			}
		});
	}
}
