/*
 * Holds the signed-in user's diet and account profile and keeps one shared instance in a static
 * field. setSharedProfile installs that instance, parses its exclusions JSON into a list and, for
 * client accounts, copies the manager's display details into the account preferences; a "logout"
 * event clears it again. The FormElement annotations describe how each field is shown and
 * validated in the settings form. Saving turns the profile into JSON with Gson and sends it
 * through the JavaScript bridge's "eval" handler. Callers either save at once or call
 * startSaveTimer, which batches quick edits into one save two seconds after the last call.
 */
package com.ixbetix.models;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.forms.validators.GreaterThanZeroValidator;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.helper_classes.parameterized_types.ArrayListParameterizedType;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.gson.annotations.Expose;
import com.quemb.qmbform.annotation.FormElement;
import com.quemb.qmbform.annotation.FormOptionsObjectElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ETMUserProfile {
    /**
     * Several codes share a letter: "M" means imperial-or-metric units, male, or maintain,
     * depending on the field. So a value is only meaningful together with the field it came from.
     */
    public static final String UNITS_IMPERIAL = "I";
    public static final String UNITS_METRIC = "M";
    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
    public static final String GOAL_MAINTAIN = "M";
    public static final String GOAL_BUILD = "G";
    public static final String GOAL_LOSE = "L";

    public static final String SHOPPING_DAY_TAG = "shoppingDay";
    public static final String BODY_FAT_TAG = "bodyfat";
    public static final String ACTIVITY_LEVEL_TAG = "activityLevel";

    /**
     * Activity levels are kept as decimal strings, and the selected string is stored as is in
     * activityLevel.
     */
    public static final String ACTIVITY_LEVEL_SEDENTARY = "1.2";
    public static final String ACTIVITY_LEVEL_LIGHTLY = "1.375";
    public static final String ACTIVITY_LEVEL_MODERATELY = "1.55";
    public static final String ACTIVITY_LEVEL_VERY = "1.725";
    public static final String ACTIVITY_LEVEL_EXTREME = "1.9";

    /**
     * These values are the options offered for presetDiet and also the keys of presetDietExcludes.
     * The keto value contains spaces and a slash, so compare against the constant rather than a
     * hand-typed string.
     */
    public static final String ANYTHING_DIET_TYPE = "anything";
    public static final String PALEO_DIET_TYPE = "paleo";
    public static final String VEGETARIAN_DIET_TYPE = "vegetarian";
    public static final String VEGAN_DIET_TYPE = "vegan";
    public static final String KETO_DIET_TYPE = "atkins / ketogenic";
    public static final String MEDITERRANEAN_DIET_TYPE = "mediterranean";


    /**
     * Keys in the account SharedPreferences that setSharedProfile writes or removes for client
     * accounts.
     */
    public static final String MANAGER_COMPANY_NAME = "manager_company_name";
    public static final String MANAGER_FULLNAME = "manager_fullname";
    public static final String MANAGER_LOGO = "manager_logo";
    public static final String MANAGER_USERNAME = "manager_username";


    /**
     * Built lazily by getPresetDietExcludes and then kept for the life of the process.
     */
    private static HashMap<String, String> presetDietExcludes;

    /**
     * Required, and GreaterThanZeroValidator rejects zero or negative entries; isValid applies the
     * same age > 0 rule.
     */
    @FormElement(imeOption = EditorInfo.IME_ACTION_DONE, required = true, label = R.string.userProfileAge,
            rowDescriptorType = "editPositiveIntegerInline", section = R.string.physicalProfileSection,
            validatorClasses = { GreaterThanZeroValidator.class })
    public int age;

    @FormElement(required = true, hint = R.string.userProfileGender,
            rowDescriptorType = "horizontalRadio", section = R.string.physicalProfileSection,
            selectorOptions = {
                    @FormOptionsObjectElement(value = GENDER_MALE, displayText = "Male"),
                    @FormOptionsObjectElement(value = GENDER_FEMALE, displayText = "Female")
            })
    public String gender;

    public double height;

    public double weight;

    public double weightGoal;
    public double weightGoalWeeklyRate;

    public boolean useWeightGoal;

    /**
     * The radio choice is stored as an int, for example "Medium" is stored as 20. isValid treats 0
     * as not yet chosen.
     */
    @FormElement(required = true, label = R.string.userProfileBodyfat,
            rowDescriptorType = "horizontalRadio", section = R.string.physicalProfileSection,
            selectorOptions = {
                    @FormOptionsObjectElement(value = "10", displayText = "Low", valueType = FormOptionsObjectElement.ValueTypes.INT),
                    @FormOptionsObjectElement(value = "20", displayText = "Medium", valueType = FormOptionsObjectElement.ValueTypes.INT),
                    @FormOptionsObjectElement(value = "30", displayText = "High", valueType = FormOptionsObjectElement.ValueTypes.INT)
            })
    public int bodyfat;

    @FormElement(required = true, label = R.string.userProfileActivityLevel,
            rowDescriptorType = "selectorSpinnerInline", section = R.string.physicalProfileSection,
            selectorOptions = {
                    @FormOptionsObjectElement(value = ACTIVITY_LEVEL_SEDENTARY, displayTextId = R.string.userProfileSedentaryActivityLevel),
                    @FormOptionsObjectElement(value = ACTIVITY_LEVEL_LIGHTLY, displayTextId = R.string.userProfileLightlyActiveActivityLevel),
                    @FormOptionsObjectElement(value = ACTIVITY_LEVEL_MODERATELY, displayTextId = R.string.userProfileModeratelyActiveActivityLevel),
                    @FormOptionsObjectElement(value = ACTIVITY_LEVEL_VERY, displayTextId = R.string.userProfileVeryActiveActivityLevel),
                    @FormOptionsObjectElement(value = ACTIVITY_LEVEL_EXTREME, displayTextId = R.string.userProfileExtremelyActiveActivityLevel)
            })
    public String activityLevel;

    public String customExclusions;

    @FormElement(required = true, label = R.string.userProfileGoal,
            rowDescriptorType = "horizontalRadio", section = R.string.userPreferencesSection,
            selectorOptions = {
                    @FormOptionsObjectElement(value = GOAL_LOSE, displayText = "Lose fat"),
                    @FormOptionsObjectElement(value = GOAL_MAINTAIN, displayText = "Maintain"),
                    @FormOptionsObjectElement(value = GOAL_BUILD, displayText = "Build muscle")
            })
    public String goal;

    @FormElement(required = true, label = R.string.userProfileUnits,
            rowDescriptorType = "horizontalRadio", section = R.string.userPreferencesSection,
            selectorOptions = {
                    @FormOptionsObjectElement(value = UNITS_IMPERIAL, displayText = "Imperial"),
                    @FormOptionsObjectElement(value = UNITS_METRIC, displayText = "Metric")
            })
    public String units;

    @FormElement(label = R.string.userProfileUseLeftovers, rowDescriptorType = "booleanSwitch")
    public boolean useLeftovers;

    public boolean useNetCarbs;

    /**
     * Days are numbered from Monday = 0 to Saturday = 5, with Sunday = 6, even though Sunday is
     * listed first in the picker. So picking Sunday stores 6, not 0.
     */
    @FormElement(required = true, label = R.string.userProfileShoppingDay,
            rowDescriptorType = "selectorPickerDialog", section = R.string.premiumSettingsSection,
            selectorOptions = {
                    @FormOptionsObjectElement(value = "6", displayTextId = R.string.sunday, valueType = FormOptionsObjectElement.ValueTypes.INT),
                    @FormOptionsObjectElement(value = "0", displayTextId = R.string.monday, valueType = FormOptionsObjectElement.ValueTypes.INT),
                    @FormOptionsObjectElement(value = "1", displayTextId = R.string.tuesday, valueType = FormOptionsObjectElement.ValueTypes.INT),
                    @FormOptionsObjectElement(value = "2", displayTextId = R.string.wednesday, valueType = FormOptionsObjectElement.ValueTypes.INT),
                    @FormOptionsObjectElement(value = "3", displayTextId = R.string.thursday, valueType = FormOptionsObjectElement.ValueTypes.INT),
                    @FormOptionsObjectElement(value = "4", displayTextId = R.string.friday, valueType = FormOptionsObjectElement.ValueTypes.INT),
                    @FormOptionsObjectElement(value = "5", displayTextId = R.string.saturday, valueType = FormOptionsObjectElement.ValueTypes.INT)
            })
    public int shoppingDay;

    @FormElement(required = true, label = R.string.userProfilePresetDietType,
            rowDescriptorType = "selectorPickerDialog", section = R.string.choosePresetDietSection,
            selectorOptions = {
                    @FormOptionsObjectElement(value = ANYTHING_DIET_TYPE, displayTextId = R.string.userProfileAnythingDietType),
                    @FormOptionsObjectElement(value = PALEO_DIET_TYPE, displayTextId = R.string.userProfilePaleoDietType),
                    @FormOptionsObjectElement(value = VEGETARIAN_DIET_TYPE, displayTextId = R.string.userProfileVegetarianDietType),
                    @FormOptionsObjectElement(value = VEGAN_DIET_TYPE, displayTextId = R.string.userProfileVeganDietType),
                    @FormOptionsObjectElement(value = KETO_DIET_TYPE, displayTextId = R.string.userProfileKetoDietType),
                    @FormOptionsObjectElement(value = MEDITERRANEAN_DIET_TYPE, displayTextId = R.string.userProfileMediterraneanDietType)
            })
    public String presetDiet;

    /**
     * The offset is stored in hours as a double, so half and quarter hours are fractions: "-3:30"
     * is stored as -3.5 and "+5:45" as 5.75.
     */
    @FormElement(required = true, label = R.string.userProfileTimezone,
            rowDescriptorType = "selectorPickerDialog", section = R.string.premiumSettingsSection,
            selectorOptions = {
                    @FormOptionsObjectElement(value = "-12", displayText = "(GMT -12:00) Eniwetok, Kwajalein", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-11", displayText = "(GMT -11:00) Midway Island, Samoa", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-10", displayText = "(GMT -10:00) Hawaii", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-9", displayText = "(GMT -9:00) Alaska", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-8", displayText = "(GMT -8:00) Pacific Time (US & Canada)", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-7", displayText = "(GMT -7:00) Mountain Time (US & Canada)", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-6", displayText = "(GMT -6:00) Central Time (US & Canada), Mexico City", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-5", displayText = "(GMT -5:00) Eastern Time (US & Canada), Bogota, Lima", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-4", displayText = "(GMT -4:00) Atlantic Time (Canada), Caracas, La Paz", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-3.5", displayText = "(GMT -3:30) Newfoundland", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-3", displayText = "(GMT -3:00) Brazil, Buenos Aires, Georgetown", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-2", displayText = "(GMT -2:00) Mid-Atlantic", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "-1", displayText = "(GMT -1:00 hour) Azores, Cape Verde Islands", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "0", displayText = "(GMT) Western Europe Time, London, Lisbon, Casablanca", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "1", displayText = "(GMT +1:00 hour) Brussels, Copenhagen, Madrid, Paris", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "2", displayText = "(GMT +2:00) Kaliningrad, South Africa", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "3", displayText = "(GMT +3:00) Baghdad, Riyadh, Moscow, St. Petersburg", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "3.5", displayText = "(GMT +3:30) Tehran", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "4", displayText = "(GMT +4:00) Abu Dhabi, Muscat, Baku, Tbilisi", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "4.5", displayText = "(GMT +4:30) Kabul", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "5", displayText = "(GMT +5:00) Ekaterinburg, Islamabad, Karachi, Tashkent", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "5.5", displayText = "(GMT +5:30) Bombay, Calcutta, Madras, New Delhi", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "5.75", displayText = "(GMT +5:45) Kathmandu", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "6", displayText = "(GMT +6:00) Almaty, Dhaka, Colombo", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "7", displayText = "(GMT +7:00) Bangkok, Hanoi, Jakarta", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "8", displayText = "(GMT +8:00) Beijing, Perth, Singapore, Hong Kong", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "9", displayText = "(GMT +9:00) Tokyo, Seoul, Osaka, Sapporo, Yakutsk", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "9.5", displayText = "(GMT +9:30) Adelaide, Darwin", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "10", displayText = "(GMT +10:00) Eastern Australia, Guam, Vladivostok", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "11", displayText = "(GMT +11:00) Magadan, Solomon Islands, New Caledonia", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE),
                    @FormOptionsObjectElement(value = "12", displayText = "(GMT +12:00) Auckland, Wellington, Fiji, Kamchatka", valueType = FormOptionsObjectElement.ValueTypes.DOUBLE)
            })
    public double timezone;

    public int dailyPriceLimit;
    /**
     * Boxed, so it can be null when the loaded data has no value for it, unlike the primitive
     * fields, which default to false or 0.
     */
    public Boolean limitPrice;

    public Integer generatorFocus;
    public Boolean currentlyGenerating;
    public String generatingTaskId;

    public boolean welcomeComplete;
    public boolean initialSignupComplete;
    public boolean localStorageLoadComplete;
    public boolean showWalkthroughPrompt;
    public boolean singleTemplateDiet;

    public Date lastUpdatedWeight;
    public Date lastUpdatedEatenFoods;


    public Boolean hideGender;

    public Boolean receiveEmails;
    public boolean dripEmails;

    public int friendSignups;
    public int friendSuccesses;
    public int linkClicks;

    public String referrer;

    public int monthsSavedUp;
    public int totalMonthsEarned;

    public int numberCuratedRecipes;

    public String socialAuthProvider;
    public String socialAuthName;


    public String resourceUri;
    public int userId;

    public String exclusions;

    public Date dripStartDate;

    public String unsubscribeString;

    public String email;
    public String username;
    public int varietyLevel;

    /**
     * Read by setSharedProfile to decide whether the manager display fields below are copied into
     * the account preferences.
     */
    @Expose(serialize = false)
    public boolean isClient;

    @Expose(serialize = false)
    public boolean managerDisplayLogo;
    @Expose(serialize = false)
    public boolean managerDisplayRealName;
    @Expose(serialize = false)
    public boolean managerDisplayUsername;
    @Expose(serialize = false)
    public boolean managerDisplayCompanyName;

    @Expose(serialize = false)
    public String managerLogoUrl;
    @Expose(serialize = false)
    public String managerFullName;
    @Expose(serialize = false)
    public String managerUsername;
    @Expose(serialize = false)
    public String managerCompanyName;
    @Expose(serialize = false)
    public Map<String, Object> subscription;

    /**
     * Permission flags are private and read only through the getAllow methods below, which treat
     * null as allowed.
     */
    @Expose(serialize = false)
    private Boolean allowSettingsEdit;
    @Expose(serialize = false)
    private Boolean allowAddDelete;
    @Expose(serialize = false)
    private Boolean allowFoodRefresh;
    @Expose(serialize = false)
    private Boolean allowSaveLoadPlan;
    @Expose(serialize = false)
    private Boolean allowCreatePlan;
    @Expose(serialize = false)
    private Boolean allowLessUsedFeatures;
    @Expose(serialize = false)
    private Boolean allowMealRegenerates;
    @Expose(serialize = false)
    private Boolean allowDayRegenerates;
    @Expose(serialize = false)
    private Boolean allowWeekRegenerates;

    /**
     * Built from the exclusions JSON string by setSharedProfile. Both serialize and deserialize
     * are false, so it is meant to stay out of the profile's JSON both ways.
     */
    @Expose(deserialize = false, serialize = false)
    public ArrayList<ETMUserProfileExclusion> exclusionsArrayList;

    /**
     * The pending delayed save started by startSaveTimer, or null when no save is waiting.
     */
    @Expose(deserialize = false, serialize = false)
    private Timer mSaveTimer;

    /**
     * Runs when the "logout" custom event fires and drops the shared profile, so getSharedProfile
     * returns null until setSharedProfile is called again.
     */
    private static final transient ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
        @Override
        public void modelEventOccurred(Object event) {
            sharedProfile = null;
        }
    };

    /**
     * The single profile used across the app. It is null before setSharedProfile is first called
     * and after logout.
     */
    private static ETMUserProfile sharedProfile;

    static {
        // Runs when the class is first loaded, so the logout listener is in place before any
        // profile can be shared.
        ModelEventHandler.registerForCustomEvent("logout", logoutListener);
    }

    /**
     * Falls back to the plain "carbs" label when no profile is loaded, instead of failing.
     */
    public static int getCarbsStringId() {
        return ((getSharedProfile() != null) && getSharedProfile().useNetCarbs) ? R.string.netCarbs : R.string.carbs;
    }

    /**
     * On the first call, reads each preset diet's exclusion text from the application context's
     * string resources and caches it in the map. Later calls return the same map, so strings are
     * resolved only once per process. This requires SharedWebViewApplication's shared context to
     * be available on that first call.
     */
    public static HashMap<String, String> getPresetDietExcludes() {
        if (presetDietExcludes != null) {
            return presetDietExcludes;
        }
        presetDietExcludes = new HashMap<>();
        presetDietExcludes.put(ANYTHING_DIET_TYPE, SharedWebViewApplication.getSharedContext().getString(R.string.anythingDietTypeExcludes));
        presetDietExcludes.put(PALEO_DIET_TYPE, SharedWebViewApplication.getSharedContext().getString(R.string.paleoDietTypeExcludes));
        presetDietExcludes.put(VEGETARIAN_DIET_TYPE, SharedWebViewApplication.getSharedContext().getString(R.string.vegetarianDietTypeExcludes));
        presetDietExcludes.put(VEGAN_DIET_TYPE, SharedWebViewApplication.getSharedContext().getString(R.string.veganDietTypeExcludes));
        presetDietExcludes.put(KETO_DIET_TYPE, SharedWebViewApplication.getSharedContext().getString(R.string.ketoDietTypeExcludes));
        presetDietExcludes.put(MEDITERRANEAN_DIET_TYPE, SharedWebViewApplication.getSharedContext().getString(R.string.mediterraneanDietTypeExcludes));
        return presetDietExcludes;
    }

    /**
     * Can return null, before login or after logout, so callers that dereference the result depend
     * on setSharedProfile having run.
     */
    public static ETMUserProfile getSharedProfile() {
        return sharedProfile;
    }

    /**
     * Serializes this profile with Gson and embeds the JSON in a JavaScript call to
     * ETM.current_user_profile.save, which the bridge's "eval" handler runs. The method returns
     * without waiting for a reply. The callback only logs an error when the reply is null, and the
     * profile object is not changed either way.
     */
    private void saveProfile() {
        AppHelpers.getSharedJSBridge().callHandler("eval", "ETM.current_user_profile.save(" + GsonHelper.getGson().toJson(this) + ")", new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String logEntry) {
                if (logEntry == null) {
                    Log.e("ETMUserProfile", "Save failed");
                }
            }
        });
    }

    /**
     * Same as saveProfile, but passes {silent:true} as a second argument to the JavaScript save
     * call.
     */
    private void saveSilently() {
        AppHelpers.getSharedJSBridge().callHandler("eval", "ETM.current_user_profile.save(" + GsonHelper.getGson().toJson(this) + ", {silent:true})", new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String logEntry) {
                if (logEntry == null) {
                    Log.e("ETMUserProfile", "Save failed");
                }
            }
        });
    }

    /**
     * The profile and its exclusions string must both be non-null, because length() is called on
     * exclusions. A non-empty string is parsed as a JSON array of exclusion objects, and an empty
     * string gives an empty list. Manager details are mirrored only for client accounts: each
     * value is stored when its display flag is on and removed when it is off, so the preferences
     * never keep a detail the manager has hidden. For non-client profiles the preferences are left
     * untouched.
     */
    public static void setSharedProfile(ETMUserProfile profile) {
        sharedProfile = profile;
        if (sharedProfile.exclusions.length() > 0) {
            sharedProfile.exclusionsArrayList = (ArrayList) GsonHelper.fromJson(profile.exclusions, new ArrayListParameterizedType(ETMUserProfileExclusion.class));
        } else {
            sharedProfile.exclusionsArrayList = new ArrayList<>();
        }
        if (sharedProfile.isClient) {
            SharedPreferences.Editor editor = ETMAccount.getAccountPreferences().edit();
            if (sharedProfile.managerDisplayLogo) {
                editor.putString(MANAGER_LOGO, sharedProfile.managerLogoUrl);
            } else {
                editor.remove(MANAGER_LOGO);
            }
            if (sharedProfile.managerDisplayRealName) {
                editor.putString(MANAGER_FULLNAME, sharedProfile.managerFullName);
            } else {
                editor.remove(MANAGER_FULLNAME);
            }
            if (sharedProfile.managerDisplayUsername) {
                editor.putString(MANAGER_USERNAME, sharedProfile.managerUsername);
            } else {
                editor.remove(MANAGER_USERNAME);
            }
            if (sharedProfile.managerDisplayCompanyName) {
                editor.putString(MANAGER_COMPANY_NAME, sharedProfile.managerCompanyName);
            } else {
                editor.remove(MANAGER_COMPANY_NAME);
            }
            // apply() updates the in-memory preferences at once and writes them to disk in the
            // background.
            editor.apply();
        }
    }

    /**
     * Only an explicit false denies a permission; a missing flag (null) counts as allowed. The
     * same rule applies to each getAllow method below.
     */
    public boolean getAllowSettingsEdit() {
        return (allowSettingsEdit == null) || allowSettingsEdit;
    }

    public boolean getAllowAddDelete() {
        return (allowAddDelete == null) || allowAddDelete;
    }

    public boolean getAllowFoodRefresh() {
        return (allowFoodRefresh == null) || allowFoodRefresh;
    }

    public boolean getAllowSaveLoadPlan() {
        return (allowSaveLoadPlan == null) || allowSaveLoadPlan;
    }

    public boolean getAllowCreatePlan() {
        return (allowCreatePlan == null) || allowCreatePlan;
    }

    public boolean getAllowLessUsedFeatures() {
        return (allowLessUsedFeatures == null) || allowLessUsedFeatures;
    }

    public boolean getAllowMealRegenerates() {
        return (allowMealRegenerates == null) || allowMealRegenerates;
    }

    public boolean getAllowDayRegenerates() {
        return (allowDayRegenerates == null) || allowDayRegenerates;
    }

    public boolean getAllowWeekRegenerates() {
        return (allowWeekRegenerates == null) || allowWeekRegenerates;
    }


    /**
     * Checks only the core physical and goal fields. For example, a profile with height 0 is
     * invalid even if every other field is set. Fields such as timezone and shoppingDay are not
     * checked.
     */
    public boolean isValid() {
        return (age > 0 && bodyfat > 0 && activityLevel != null && gender != null && goal != null && height > 0 && units != null && weight > 0);
    }

    /**
     * A non-premium account always gets true without reading the profile. For a premium account
     * the shared profile is read, so it must already be set, or getSharedProfile() returns null
     * and the call throws.
     */
    public static boolean usingSingleTemplateDiet() {
        return (!ETMAccount.getSharedAccount().isPremium || getSharedProfile().singleTemplateDiet);
    }

    /**
     * Cancels any pending delayed save first, so the same edits are not sent a second time when
     * the timer fires.
     */
    public void saveImmediately() {
        if (mSaveTimer != null) {
            mSaveTimer.cancel();
            mSaveTimer = null;
        }
        saveProfile();
    }

    /**
     * Cancels any pending delayed save like saveImmediately, then sends the silent variant.
     */
    public void saveSilentlyImmediately() {
        if (mSaveTimer != null) {
            mSaveTimer.cancel();
            mSaveTimer = null;
        }
        saveSilently();
    }

    /**
     * Debounces saves: each call cancels the previous timer and schedules a new save 2000 ms
     * later, so only the last of several quick calls saves. For example, calls at 0 s and 1.5 s
     * lead to one save at 3.5 s. Synchronized so that two callers cannot both install a timer.
     */
    public synchronized void startSaveTimer() {
        if (mSaveTimer != null) {
            mSaveTimer.cancel();
        }
        // Kept in a final local so the task can check whether the field still refers to its own
        // timer.
        final Timer timer = new Timer();
        mSaveTimer = timer;
        mSaveTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread. The field is cleared before saving, if it still
                // holds this timer, so the immediate-save methods don't cancel a timer that has
                // already fired.
                timer.cancel();
                synchronized (ETMUserProfile.this) {
                    if (mSaveTimer == timer) {
                        mSaveTimer = null;
                    }
                }
                // Runs on the timer's thread, not the caller's, so the JavaScript bridge call
                // happens off the thread that requested the save.
                saveProfile();
            }
        }, 2000);
    }
}
