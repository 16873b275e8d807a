/*
 * Covers both halves of the food preferences screen: choosing a preset diet, whose recomputed
 * nutrition targets appear in a changes text before being applied, and picking foods to exclude
 * from a suggestion list, saved when that screen pauses. Both tests read Backend's record of the
 * signed-in user to confirm what was stored.
 */
package com.ixbetix.fragments.food_preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.food_preferences.ChoosePresetDietActivity;
import com.ixbetix.activities.food_preferences.FoodPreferencesExclusionsActivity;
import com.quemb.qmbform.view.FormDetailTextInlineFieldCell;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class FoodPreferencesTest {
    @Test
    public void theUserChoosesADietTypeAndItsTargets() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        ConcreteDrawerActivity summary = SignedIn.drawer(main, R.id.drawerFoodPreferences, ConcreteDrawerActivity.class);
        summary.findViewById(R.id.wantToEatLayout).performClick();
        ListView form = SignedIn.next(summary, ChoosePresetDietActivity.class).findViewById(R.id.list);
        // The changes text fills in later, so this waits until it shows calories moving from 2000
        // to the recomputed 2102.
        SignedIn.waitUntil(() -> changes(form).contains("Calories      2000   ->   2102"));

        Forms.choose(form, "presetDiet", "Keto");
        // 5 % of 2102 kcal from carbs: 26 g, 21-32
        SignedIn.waitUntil(() -> changes(form).contains("Min carbs       150   ->     21"));
        Forms.tap(form, "applyChanges");
        JsonObject targets = u.nutritionProfiles.get(0).getAsJsonObject();
        // Polls on the upper carb bound and the stored preset name together, since both must
        // arrive before the other targets are read.
        SignedIn.waitUntil(() -> targets.get("max_carbs").getAsInt() == 32 && "atkins / ketogenic".equals(Json.str(u.profile, "preset_diet")));
        // The keto choice also sets fat and protein bounds for 2102 kcal, checked here as 131 and
        // 158.
        assertEquals(131, targets.get("min_fats").getAsInt());
        assertEquals(158, targets.get("max_proteins").getAsInt());
        // Applying a diet marks edited_food_preferences as done in the user's completeness.
        assertTrue(u.completeness.get("edited_food_preferences").getAsBoolean());
    }

    @Test
    public void theUserPicksFoodsToLeaveOut() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        ConcreteDrawerActivity summary = SignedIn.drawer(main, R.id.drawerFoodPreferences, ConcreteDrawerActivity.class);
        summary.findViewById(R.id.dontWantToEatLayout).performClick();
        // Keeps the controller, not just the activity, so the test can drive the pause that saves
        // exclusions.
        ActivityController<FoodPreferencesExclusionsActivity> exclusions =
                Robolectric.buildActivity(FoodPreferencesExclusionsActivity.class, shadowOf(summary).getNextStartedActivity()).setup();
        ListView suggestions = exclusions.get().findViewById(R.id.suggestionsListView);
        tap(suggestions, "Peanut");
        tap(suggestions, "Shellfish");
        tap(suggestions, "Tofu");
        // A second tap on Peanut deselects it, leaving Shellfish and Tofu.
        tap(suggestions, "Peanut");
        // Exclusions are saved on pause, not on each tap.
        exclusions.pause();
        SignedIn.waitUntil(() -> Json.str(u.profile, "exclusions").contains("Tofu"));
        // Stored as a JSON array of label and value pairs in the order tapped.
        assertEquals("[{\"label\":\"Shellfish\",\"value\":\"shellfish\"},{\"label\":\"Tofu\",\"value\":\"tofu\"}]", Json.str(u.profile, "exclusions"));
    }

    /**
     * Clicks the first suggestion equal to title and idles the main looper so that tap is handled
     * before the next; fails the test if none matches.
     */
    private static void tap(ListView suggestions, String title) {
        for (int i = 0; i < suggestions.getAdapter().getCount(); i++) {
            if (title.equals(suggestions.getAdapter().getItem(i))) {
                suggestions.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no suggestion " + title);
    }

    private static String changes(ListView form) {
        // Reads the detail text of the nutritionProfileChanges row, which shows the before and
        // after targets.
        return ((FormDetailTextInlineFieldCell) Forms.cell(form, "nutritionProfileChanges")).getDetailTextView().getText().toString();
    }
}
