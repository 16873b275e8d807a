/*
 * Robolectric tests of the planner's saved plans, nutrition targets and week regeneration. Each
 * test opens a screen from the planner, starts the activity queued by main or by an edit screen,
 * acts on its rows through PlannerScreen, and waits until it finishes. When the opener needs the
 * outcome, the result is handed back with receiveResult. Success is then read from the signed-in
 * User: its dietSets, nutritionProfiles, days, emailedPlans, the shared groceries list, and the
 * downloaded plan's HTML.
 */
package com.ixbetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.diet_sets.LoadPlansActivity;
import com.ixbetix.activities.diet_sets.PreselectedDateSavePlansActivity;
import com.ixbetix.activities.diet_sets.SelectDatesSavePlansActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.nutrition_profile.EditNutritionProfileActivity;
import com.ixbetix.fragments.tabs.GroceriesAndPantryTest;
import com.ixbetix.models.ETMDietSetList;
import com.ixbetix.models.ETMGroceriesAndPantryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import standin.Planner;
import standin.User;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2000dp")
public class PlannerPlansTest {
    @Test
    public void aDayIsSavedAsAPlanAndLoadedIntoAnother() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        PlannerScreen.menu(main, R.id.actionSavePlan);
        PreselectedDateSavePlansActivity save = SignedIn.next(main, PreselectedDateSavePlansActivity.class);
        // Save is pressed only after the "average" row has value data. PlannerRepliesTest shows
        // that this value stays null, and saving is refused, when the dates hold no plans.
        SignedIn.waitUntil(() -> PlannerScreen.cell(save, "average").getRowDescriptor().getValueData() != null);
        shadowOf(save).clickMenuItem(R.id.action_save);
        SignedIn.waitUntil(save::isFinishing);
        JsonObject saved = u.dietSets.get(0).getAsJsonObject();
        // Saving from a preselected date stores a set of one day. Its title must equal the first
        // entry of the app's shared diet set list.
        assertEquals(1, saved.get("num_diets").getAsInt());
        assertEquals(ETMDietSetList.getSharedDietSetList().get(0).title, saved.get("title").getAsString());

        // Tab 4, the index PlannerDayTest calls YESTERDAY. Loading the saved plan there must make
        // that day's foods equal today's.
        PlannerScreen.tab(main, 4);
        main.findViewById(R.id.plannerBuildSaved).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        LoadPlansActivity load = SignedIn.next(main, LoadPlansActivity.class);
        PlannerScreen.tapRow(load, "savedPlan");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        PlannerScreen.tapRow(load, "loadButton");
        SignedIn.waitUntil(load::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(load).getResultCode(), null);
        SignedIn.waitUntil(() -> PlannerScreen.shown(main, R.id.plannerContent));
        assertEquals(PlannerDayTest.foodNames(u, LocalDate.now()), PlannerDayTest.foodNames(u, LocalDate.now().minusDays(1)));
        assertEquals(PlannerDayTest.foodNames(u, LocalDate.now()), PlannerScreen.texts(main, R.id.rowItemName));
    }

    @Test
    public void aPremiumAccountSavesARangeOfDays() {
        Activity main = SignedIn.premiumUser();
        User u = SignedIn.current();
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        // Tomorrow's day is created directly in the user's data so that a range from today to
        // tomorrow holds two plans, as num_diets 2 confirms.
        Planner.newDay(u, tomorrow.toString(), true);
        PlannerScreen.menu(main, R.id.actionSavePlan);
        SelectDatesSavePlansActivity save = SignedIn.next(main, SelectDatesSavePlansActivity.class);
        PlannerScreen.tapRow(save, "endDate");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 while LocalDate.getMonthValue runs from 1, so March
        // is passed as 2.
        picker.updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PlannerScreen.type(save, "title", "Two days");
        SignedIn.waitUntil(() -> PlannerScreen.cell(save, "average").getRowDescriptor().getValueData() != null);
        shadowOf(save).clickMenuItem(R.id.action_save);
        SignedIn.waitUntil(save::isFinishing);
        JsonObject saved = u.dietSets.get(0).getAsJsonObject();
        assertEquals("Two days", saved.get("title").getAsString());
        assertEquals(2, saved.get("num_diets").getAsInt());
    }

    @Test
    public void theDaysTargetsAreEditedFromTheHeaderWithTheCalculator() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        // The header row showing "Change" opens the nutrition profile editor.
        PlannerScreen.row(main, "Change").findViewById(R.id.selectNutritionProfile).performClick();
        EditNutritionProfileActivity edit = SignedIn.next(main, EditNutritionProfileActivity.class);
        PlannerScreen.tapRow(edit, "notSure");
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        // The calculator is built from the intent the editor queued. It finishes as soon as
        // applyChanges is tapped, so isFinishing can be asserted right away.
        NutritionCalculatorActivity calculator = Robolectric.buildActivity(NutritionCalculatorActivity.class, started.intent).setup().get();
        SignedIn.waitUntil(() -> PlannerScreen.cell(calculator, "applyChanges") != null);
        PlannerScreen.tapRow(calculator, "applyChanges");
        assertTrue(calculator.isFinishing());
        shadowOf(edit).receiveResult(started.intent, shadowOf(calculator).getResultCode(), shadowOf(calculator).getResultIntent());
        // The calories are typed after the calculator's result has been delivered, so the typed
        // 1800 is the last value set before saving and is the value checked in the profile.
        PlannerScreen.type(edit, "calories", "1800");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        SignedIn.waitUntil(edit::isFinishing);
        assertEquals(1800, u.nutritionProfiles.get(0).getAsJsonObject().get("calories").getAsInt());
    }

    @Test
    public void aPremiumAccountRegeneratesThisWeek() throws Exception {
        Activity main = SignedIn.premiumUser();
        User u = SignedIn.current();
        main.findViewById(R.id.plannerRegenerate).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult started = shadowOf(main).peekNextStartedActivityForResult();
        RegenerateWeekActivity regenerate = SignedIn.next(main, RegenerateWeekActivity.class);
        PlannerScreen.cell(regenerate, "current").findViewById(R.id.switchControl).performClick();
        PlannerScreen.cell(regenerate, "email").findViewById(R.id.switchControl).performClick();
        PlannerScreen.tapRow(regenerate, "regenerate");
        SignedIn.waitUntil(regenerate::isFinishing);
        shadowOf(main).receiveResult(started.intent, shadowOf(regenerate).getResultCode(), shadowOf(regenerate).getResultIntent());
        SignedIn.waitUntil(() -> !RegenerateWeekActivity.isRegeneratingWeek());
        LocalDate day = LocalDate.now();
        // The do-while checks today even when it is a Monday. On a Monday it checks seven days,
        // Monday to Sunday, and on a Sunday only that Sunday.
        do {
            assertTrue(PlannerDayTest.foodNames(u, day).size() > 0);
            day = day.plusDays(1);
        } while (day.getDayOfWeek() != java.time.DayOfWeek.MONDAY);
        // the plan e-mailed and the grocery list reset: both through the next week's last day
        String last = u.days.lastKey();
        for (String food : PlannerDayTest.foodNames(u, LocalDate.parse(last))) {
            // The food name is the failure message, so a missing food is named in the report.
            assertTrue(food, u.emailedPlans.get(0).contains(food));
        }
        SignedIn.drawer(main, R.id.drawerGroceriesAndPantry, ConcreteDrawerActivity.class);
        SignedIn.waitUntil(() -> !ETMGroceriesAndPantryList.isNull());
        // The groceries list end date, formatted with dashes, must equal the last planned date's
        // key.
        assertEquals(last, AppHelpers.getDateStringWithDashes(ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().currentEndDate));

        PlannerScreen.menu(main, R.id.actionDownloadEmailPlan);
        // The download screen's web view URL is fetched directly, with the cookie CookieManager
        // holds for that URL. The returned HTML must name each of today's foods.
        String url = shadowOf((WebView) SignedIn.next(main, DownloadEmailActivity.class).findViewById(R.id.webView)).getLastLoadedUrl();
        String html = GroceriesAndPantryTest.get(url, CookieManager.getInstance().getCookie(url));
        for (String food : PlannerDayTest.foodNames(u, LocalDate.now())) {
            assertTrue(food, html.contains(food));
        }
    }
}
