/*
 * Robolectric tests of the planner's single-day screen. Each test starts from an activity handed
 * back by SignedIn and drives it through PlannerScreen by tab index and view id. Assertions
 * compare the rows on screen with the signed-in User's days, read through foodNames, so the screen
 * and the stored plan must agree. Free and premium accounts are checked for which planner fragment
 * they get and whether a future day is locked. Building, deleting, copying and regenerating a day
 * must change the stored meals and redraw the rows to match.
 */
package com.ixbetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.whats_in_premium.WhatsInPremiumSlideShowActivity;
import com.ixbetix.fragments.tabs.FreePlannerFragment;
import com.ixbetix.fragments.tabs.PremiumPlannerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import standin.User;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PlannerDayTest {
    /**
     * Tab positions passed to PlannerScreen.tab. YESTERDAY is paired with the day before
     * LocalDate.now() when the stored plan is read back.
     */
    private static final int YESTERDAY = 4;
    /**
     * The tab a free account finds locked and a premium account can build. Its stored key is
     * tomorrow's date as LocalDate.toString() gives it, the ISO yyyy-MM-dd form.
     */
    private static final int TOMORROW = 6;

    @Test
    public void aFreeAccountSeesTodaysMealsAndNoFutureDay() {
        Activity main = SignedIn.freeUser();
        assertTrue(PlannerScreen.planner(main) instanceof FreePlannerFragment);
        // The four meal headers must appear in this fixed order. PlannerMealTest relies on the
        // same order when it indexes meals 0 to 3.
        assertEquals(Arrays.asList("Breakfast", "Lunch", "Dinner", "Snack"), PlannerScreen.texts(main, R.id.mealTypeName));
        assertEquals(foodNames(SignedIn.current(), LocalDate.now()), PlannerScreen.texts(main, R.id.rowItemName));

        PlannerScreen.tab(main, TOMORROW);
        assertTrue(PlannerScreen.shown(main, R.id.plannerFreeLockedFuture));
        // getNextStartedActivity takes the intent off Robolectric's queue, so only the activity
        // started by this click is inspected.
        main.findViewById(R.id.freeLockedFutureWhatsPremium).performClick();
        assertEquals(WhatsInPremiumSlideShowActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // For the free account, tab 3 shows the empty panel rather than the lock.
        PlannerScreen.tab(main, 3);
        assertTrue(PlannerScreen.shown(main, R.id.plannerEmpty));
    }

    @Test
    public void aPremiumAccountPlansFutureDays() {
        Activity main = SignedIn.premiumUser();
        assertTrue(PlannerScreen.planner(main) instanceof PremiumPlannerFragment);
        PlannerScreen.tab(main, TOMORROW);
        assertFalse(PlannerScreen.shown(main, R.id.plannerFreeLockedFuture));
        main.findViewById(R.id.plannerBuildNew).performClick();
        // Building is asynchronous, so the test waits for the content panel before it reads the
        // headers or the user's days.
        SignedIn.waitUntil(() -> PlannerScreen.shown(main, R.id.plannerContent));
        assertEquals(Arrays.asList("Breakfast", "Lunch", "Dinner", "Snack"), PlannerScreen.texts(main, R.id.mealTypeName));
        assertTrue(SignedIn.current().days.containsKey(LocalDate.now().plusDays(1).toString()));
    }

    @Test
    public void aDayIsBuiltNewDeletedAndCopiedFromThePrevious() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        PlannerScreen.tab(main, YESTERDAY);
        main.findViewById(R.id.plannerBuildNew).performClick();
        SignedIn.waitUntil(() -> PlannerScreen.shown(main, R.id.plannerContent));
        List<String> built = foodNames(u, LocalDate.now().minusDays(1));
        // Without at least one food the later equality checks after copying would pass on two
        // empty lists.
        assertFalse(built.isEmpty());
        assertEquals(built, PlannerScreen.texts(main, R.id.rowItemName));

        PlannerScreen.tab(main, 6);
        PlannerScreen.menu(main, R.id.actionDeletePlan);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is confirmed by today's key leaving u.days before the empty panel is expected.
        SignedIn.waitUntil(() -> !u.days.containsKey(LocalDate.now().toString()));
        assertTrue(PlannerScreen.shown(main, R.id.plannerEmpty));
        // Copying the previous day must reproduce the built foods in the same order, both on
        // screen and in today's stored plan.
        main.findViewById(R.id.plannerCopyPrevious).performClick();
        SignedIn.waitUntil(() -> PlannerScreen.shown(main, R.id.plannerContent));
        assertEquals(built, PlannerScreen.texts(main, R.id.rowItemName));
        assertEquals(built, foodNames(u, LocalDate.now()));
    }

    @Test
    public void aDayIsRegeneratedWithItsProgressShown() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        List<String> before = foodNames(u, LocalDate.now());
        // Regenerate opens a chooser whose item 0 is picked here. The adapter must report that it
        // is generating straight after the pick and stop once the work is done.
        main.findViewById(R.id.plannerRegenerate).performClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().performItemClick(null, 0, 0);
        assertTrue(PlannerScreen.adapter(main).isCurrentlyGenerating());
        SignedIn.waitUntil(() -> !PlannerScreen.adapter(main).isCurrentlyGenerating());
        // The stored foods must differ from the snapshot taken before regenerating, and the rows
        // must then match the new plan.
        assertNotEquals(before, foodNames(u, LocalDate.now()));
        assertEquals(foodNames(u, LocalDate.now()), PlannerScreen.texts(main, R.id.rowItemName));
    }

    /**
     * Flattens a stored day into food names, meal by meal and then food by food, so the list can
     * be compared in order with the rowItemName texts. The day must exist in u.days and every food
     * entry must carry food.food_name.
     */
    static List<String> foodNames(User u, LocalDate day) {
        List<String> names = new java.util.ArrayList<>();
        u.days.get(day.toString()).getAsJsonArray("meals").forEach(meal -> meal.getAsJsonObject().getAsJsonArray("foods")
                .forEach(item -> names.add(item.getAsJsonObject().getAsJsonObject("food").get("food_name").getAsString())));
        return names;
    }
}
