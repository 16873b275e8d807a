/*
 * Robolectric tests that register replacement replies with Handlers.bridge before the planner is
 * opened. They then check that a refused or empty reply is reported to the user and changes
 * nothing stored. A refresh or regeneration refusal must show its text in a toast, while the day's
 * JSON and its rows stay as they were. An empty alternatives list must show the empty view. Saving
 * a range of dates with no plans must be refused with a toast, leave the save screen open and
 * store no diet set.
 */
package com.ixbetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.alternative_meals.AlternativeMealsActivity;
import com.ixbetix.activities.diet_sets.SelectDatesSavePlansActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import standin.Handlers;
import standin.User;

/** What the planner shows when the page answers with nothing or with an error instead of what was asked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PlannerRepliesTest {
    @Test
    public void refusedRefreshesAndRegenerationsShowTheReasonAndKeepTheDay() throws Exception {
        // The replies are registered before the activity is created, so every refresh and generate
        // request from this test gets these texts back.
        Handlers.bridge("refreshMealAndLeftovers", c -> "No other meal fits your targets.");
        Handlers.bridge("generate", c -> "The generator is busy.");
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        String before = u.days.get(LocalDate.now().toString()).toString();
        PlannerScreen.row(main, "Lunch").findViewById(R.id.mealMenuButton).performClick();
        PlannerScreen.popupItem(R.id.mealRefresh);
        SignedIn.waitUntil(() -> !PlannerScreen.adapter(main).isCurrentlyGenerating());
        // A refused refresh shows the reply text as it is, with no prefix.
        assertEquals("No other meal fits your targets.", ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.plannerRegenerate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        SignedIn.waitUntil(() -> !PlannerScreen.adapter(main).isCurrentlyGenerating());
        // A refused regeneration shows the reply after the "Error(s) while regenerating: " prefix.
        assertEquals("Error(s) while regenerating: The generator is busy.", ShadowToast.getTextOfLatestToast());
        // Comparing the day's whole JSON as a string shows that nothing stored changed, and the
        // rows must still match it.
        assertEquals(before, u.days.get(LocalDate.now().toString()).toString());
        assertEquals(PlannerDayTest.foodNames(u, LocalDate.now()), PlannerScreen.texts(main, R.id.rowItemName));
    }

    @Test
    public void noAlternativesShowTheEmptyView() throws Exception {
        // An empty JsonArray stands for a reply with no alternative meals.
        Handlers.bridge("loadAlternativeMeals", c -> new com.google.gson.JsonArray());
        Activity main = SignedIn.freeUser();
        PlannerScreen.row(main, "Dinner").findViewById(R.id.mealMenuButton).performClick();
        PlannerScreen.popupItem(R.id.mealViewAlternatives);
        AlternativeMealsActivity alternatives = SignedIn.next(main, AlternativeMealsActivity.class);
        SignedIn.waitUntil(() -> alternatives.findViewById(R.id.alternativeMealsEmptyView).isShown());
        assertFalse(alternatives.findViewById(R.id.alternativeMealsContentView).isShown());
    }

    @Test
    public void savingDaysWithoutPlansIsRefusedAndStays() {
        Activity main = SignedIn.premiumUser();
        User u = SignedIn.current();
        // Three days ahead, where nothing was planned. Both the start and the end date are set to
        // it, so the saved range holds no plans.
        LocalDate later = LocalDate.now().plusDays(3);
        PlannerScreen.menu(main, R.id.actionSavePlan);
        SelectDatesSavePlansActivity save = SignedIn.next(main, SelectDatesSavePlansActivity.class);
        for (String row : new String[]{"startDate", "endDate"}) {
            PlannerScreen.tapRow(save, row);
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(later.getYear(), later.getMonthValue() - 1, later.getDayOfMonth());
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            SignedIn.waitUntil(() -> true);
        }
        // With no plans in the range, the average row has no value data.
        assertEquals(null, PlannerScreen.cell(save, "average").getRowDescriptor().getValueData());
        shadowOf(save).clickMenuItem(R.id.action_save);
        // Saving is refused with a toast. The test waits for any toast, then checks its text, that
        // the screen has not finished, and that no diet set was stored.
        SignedIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(save.getString(R.string.savePlanErrorNoPlans), ShadowToast.getTextOfLatestToast());
        assertFalse(save.isFinishing());
        assertEquals(0, u.dietSets.size());
    }
}
