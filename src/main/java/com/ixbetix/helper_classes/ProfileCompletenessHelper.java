/*
 * Turns a profile to-do key into either a picture dialog that leads to a screen, or a plain toast.
 * showCompletenessView first asks getIntentForCompletenessKey for a destination, then looks for an
 * Activity behind the context. It shows a toast with the key's message when the intent or the
 * Activity is missing. Otherwise displayPictureDialog looks up the key's message and drawable and
 * shows a CompletenessDialogFragment that carries the intent. The constants must stay matched
 * across the three switch statements. A key missing from them is recorded to Crashlytics, and the
 * user then sees nothing or only a toast.
 */
package com.ixbetix.helper_classes;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ixbetix.R;
import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.dialogs.CompletenessDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class ProfileCompletenessHelper {

    public static final String ADD_FOOD_TO_PANTRY = "add_food_to_pantry";
    public static final String BLOCK_FOOD = "block_food";
    public static final String ADD_RECURRING_FOOD = "add_recurring_food";
    public static final String REFRESH_MEAL = "refresh_meal";
    public static final String ADD_FOOD = "add_a_dish";
    public static final String SET_WEIGHT_GOAL = "set_weight_goal";
    public static final String MARK_MEAL_AS_EATEN = "mark_meal_as_eaten";
    public static final String INITIAL_SIGNUP_COMPLETE = "initial_signup_complete";
    public static final String FAVORITE_FOOD = "favorite_food";
    public static final String VIEW_CUSTOM_FOOD_SCREEN = "view_custom_food_screen";
    public static final String SETUP_WEEKLY_LAYOUT = "setup_weekly_layout";
    public static final String EDITED_FOOD_PREFERENCES = "edited_food_preferences";
    public static final String SETUP_LEFTOVERS = "setup_leftovers";
    public static final String DRAG_FOOD = "drag_food";
    public static final String CUSTOMIZED_MEAL_TYPES = "customized_meal_types";

    /**
     * Sentinel values returned by the message and image lookups when a key has no entry. Callers
     * compare against them before using an id.
     */
    private static final int NO_MESSAGE_ID = -1;
    private static final int NO_IMAGE_ID = -1;

    /**
     * Any key with no intent falls back to a toast. For example, INITIAL_SIGNUP_COMPLETE gets a
     * null intent and shows completenessInitialSignupComplete. An unknown key is recorded twice,
     * once by each lookup, and shows nothing, because its message id is also the sentinel.
     */
    public static void showCompletenessView(Context context, final String completenessKey) {
        final Intent intent = getIntentForCompletenessKey(context, completenessKey);

        if (intent == null) {
            toastUserForCompletenessKey(context, completenessKey);
            return;
        }

        // A dialog fragment needs an Activity's fragment manager. An application context yields
        // null here and only gets the toast.
        final Activity activity = getActivityFromContext(context);
        if (activity == null) {
            toastUserForCompletenessKey(context, completenessKey);
            return;
        }

        displayPictureDialog(activity, completenessKey, intent);
    }

    @Nullable
    private static Intent getIntentForCompletenessKey(Context context, final String completenessKey) {
        final Class completenessActivityClass;

        // Java throws NullPointerException when switching on a null String, so completenessKey
        // must not be null.
        switch (completenessKey) {
            case ADD_FOOD_TO_PANTRY:
                completenessActivityClass = ConcreteDrawerActivity.class;
                break;
            case BLOCK_FOOD:
                completenessActivityClass = MainTabActivity.class;
                break;
            case ADD_RECURRING_FOOD:
                completenessActivityClass = ConcreteDrawerActivity.class;
                break;
            case REFRESH_MEAL:
                completenessActivityClass = MainTabActivity.class;
                break;
            case ADD_FOOD:
                completenessActivityClass = MainTabActivity.class;
                break;
            case SET_WEIGHT_GOAL:
                completenessActivityClass = ConcreteDrawerActivity.class;
                break;
            case MARK_MEAL_AS_EATEN:
                completenessActivityClass = MainTabActivity.class;
                break;
            case INITIAL_SIGNUP_COMPLETE:
                // This key has no destination screen, so showCompletenessView treats it as
                // toast-only.
                return null;
            case FAVORITE_FOOD:
                completenessActivityClass = MainTabActivity.class;
                break;
            case VIEW_CUSTOM_FOOD_SCREEN:
                completenessActivityClass = ConcreteDrawerActivity.class;
                break;
            case SETUP_WEEKLY_LAYOUT:
                completenessActivityClass = ConcreteDrawerActivity.class;
                break;
            case EDITED_FOOD_PREFERENCES:
                completenessActivityClass = ConcreteDrawerActivity.class;
                break;
            case SETUP_LEFTOVERS:
                completenessActivityClass = ConcreteDrawerActivity.class;
                break;
            case DRAG_FOOD:
                completenessActivityClass = MainTabActivity.class;
                break;
            case CUSTOMIZED_MEAL_TYPES:
                completenessActivityClass = MainTabActivity.class;
                break;
            default:
                // Unknown keys are reported but not shown; the null return sends the caller to the
                // toast path.
                FirebaseCrashlytics.getInstance().recordException(new Exception("Profile todo key not accounted for : " + completenessKey));
                return null;
        }


        Intent intent = new Intent(context, completenessActivityClass);
        intent.putExtra("todo", completenessKey);
        // CLEAR_TOP makes an existing MainTabActivity in the task come forward with the activities
        // above it finished, instead of stacking another copy. Drawer targets get no flag, so a
        // new instance is pushed.
        if (completenessActivityClass.equals(MainTabActivity.class)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return intent;
    }

    // Unwraps context wrappers until an Activity is found
    private static Activity getActivityFromContext(Context context) {
        // Activity is itself a ContextWrapper, so it is checked before unwrapping. The loop ends
        // with null once a base context is not a wrapper, including a null base context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    private static void toastUserForCompletenessKey(Context context, String completenessKey) {
        int messageId = getCompletenessMessageId(completenessKey);

        // Keys without a message show no toast at all.
        if (messageId != NO_MESSAGE_ID) {
            Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
        }
    }

    private static void displayPictureDialog(final Activity activity, final String completenessKey, final Intent intent) {
        final int messageId = getCompletenessMessageId(completenessKey);
        final int imageId = getCompletenessImageId(completenessKey);

        // Every key that gets an intent has both a message and an image in the switches below.
        // This branch only trips if those switches fall out of step with
        // getIntentForCompletenessKey.
        if (messageId == NO_MESSAGE_ID || imageId == NO_IMAGE_ID) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Display picture dialog called for " + completenessKey));
            return;
        }

        // The activity must be a BaseActivity, or this cast throws ClassCastException.
        final FragmentManager fm = ((BaseActivity) activity).getSupportFragmentManager();
        final CompletenessDialogFragment dialogFragment = CompletenessDialogFragment.newInstance(intent, getCompletenessImageId(completenessKey), getCompletenessMessageId(completenessKey));
        // The key doubles as the fragment tag.
        dialogFragment.show(fm, completenessKey);
    }

    /**
     * INITIAL_SIGNUP_COMPLETE has a message but no image, so it can only appear as a toast.
     */
    private static int getCompletenessMessageId(final String todoKey) {
        switch (todoKey) {
            case ADD_RECURRING_FOOD:
                return R.string.completenessAddRecurringFood;
            case MARK_MEAL_AS_EATEN:
                return R.string.completenessMarkMealAsEaten;
            case VIEW_CUSTOM_FOOD_SCREEN:
                return R.string.completenessViewCustomFoodScreen;
            case BLOCK_FOOD:
                return R.string.completenessBlockFood;
            case FAVORITE_FOOD:
                return R.string.completenessFavoriteFood;
            case REFRESH_MEAL:
                return R.string.completenessRefreshMeal;
            case INITIAL_SIGNUP_COMPLETE:
                return R.string.completenessInitialSignupComplete;
            case EDITED_FOOD_PREFERENCES:
                return R.string.completenessEditedFoodPreferences;
            case SETUP_WEEKLY_LAYOUT:
                return R.string.completenessSetupWeeklyLayout;
            case SET_WEIGHT_GOAL:
                return R.string.completenessSetWeightGoal;
            case SETUP_LEFTOVERS:
                return R.string.completenessSetupLeftovers;
            case ADD_FOOD_TO_PANTRY:
                return R.string.completenessAddFoodToPantry;
            case ADD_FOOD:
                return R.string.completenessAddFood;
            case DRAG_FOOD:
                return R.string.completenessDragFood;
            case CUSTOMIZED_MEAL_TYPES:
                return R.string.completenessCustomizedMealTypes;

            default:
                FirebaseCrashlytics.getInstance().recordException(new Exception("Profile todo key not accounted for : " + todoKey));
                return NO_MESSAGE_ID;
        }
    }

    /**
     * Unlike the message lookup, a miss here returns the sentinel without reporting to
     * Crashlytics.
     */
    private static int getCompletenessImageId(final String todoKey) {
        switch (todoKey) {
            case ADD_RECURRING_FOOD:
                return R.drawable.completeness_add_recurring_food;
            case MARK_MEAL_AS_EATEN:
                return R.drawable.completeness_mark_meal_as_eaten;
            case VIEW_CUSTOM_FOOD_SCREEN:
                return R.drawable.completeness_view_custom_food_screen;
            case BLOCK_FOOD:
                return R.drawable.completeness_block_food;
            case FAVORITE_FOOD:
                return R.drawable.completeness_favorite_food;
            case REFRESH_MEAL:
                return R.drawable.completeness_refresh_meal;
            case EDITED_FOOD_PREFERENCES:
                return R.drawable.completeness_edited_food_preferences;
            case SETUP_WEEKLY_LAYOUT:
                return R.drawable.completeness_setup_weekly_layout;
            case SET_WEIGHT_GOAL:
                return R.drawable.completeness_set_weight_goal;
            case SETUP_LEFTOVERS:
                return R.drawable.completeness_setup_leftovers;
            case ADD_FOOD_TO_PANTRY:
                return R.drawable.completeness_add_food_to_pantry;
            case ADD_FOOD:
                return R.drawable.completeness_add_food;
            case DRAG_FOOD:
                return R.drawable.completeness_drag_food;
            case CUSTOMIZED_MEAL_TYPES:
                return R.drawable.completeness_customized_meal_types;
            default:
                return NO_IMAGE_ID;
        }
    }

}
