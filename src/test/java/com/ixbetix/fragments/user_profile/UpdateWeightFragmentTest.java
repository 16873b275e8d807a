/*
 * Walks the update weight form of a free user. The form's changes row shows the calorie target it
 * would set as "old   ->   new", and a new weight, then a goal with a weekly rate, change that
 * figure. Applying writes the targets and profile values to the back end. The test also checks
 * that a goal of zero is refused, keeping the goal entered before it, and that the drawer header's
 * completeness text follows the applied changes.
 */
package com.ixbetix.fragments.user_profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.quemb.qmbform.view.FormDetailTextInlineFieldCell;
import com.ixbetix.models.ETMUserProfile;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class UpdateWeightFragmentTest {
    @Test
    public void aNewWeightAndGoalRecalculateTheTargetsTheUserApplies() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        ConcreteDrawerActivity screen = SignedIn.drawer(main, R.id.drawerUpdateWeight, ConcreteDrawerActivity.class);
        ListView form = screen.findViewById(R.id.list);
        // 141 lb, 66 in, 34 years, a woman, moderately active: 2102 kcal
        SignedIn.waitUntil(() -> changes(form).contains("2000   ->   2102"));

        // The weight is typed in kilograms: 60 kg is stored as 132.3 lb, as the assertions after
        // applying show.
        Forms.type(form, "weight", "60");
        SignedIn.waitUntil(() -> changes(form).contains("2041"));
        Forms.cell(form, "useWeightGoal").findViewById(com.quemb.qmbform.R.id.switchControl).performClick();
        Forms.type(form, "weightGoal", "55");
        // A goal of 0 is refused, and the shared profile keeps 55 kg, held in pounds as 121.3.
        Forms.type(form, "weightGoal", "0");
        assertEquals(121.3, ETMUserProfile.getSharedProfile().weightGoal, 0);
        Forms.type(form, "weightGoal", "55");
        Forms.type(form, "weightGoalRate", "0.5");
        // 0.5 kg (1.1 lb) a week toward the goal: 550 kcal a day less
        SignedIn.waitUntil(() -> changes(form).contains("1491"));
        Forms.tap(form, "applyChanges");
        // The targets are the first nutrition profile record, and the wait below watches this same
        // object until the apply reaches it.
        JsonObject targets = u.nutritionProfiles.get(0).getAsJsonObject();
        SignedIn.waitUntil(() -> targets.get("calories").getAsInt() == 1491 && Json.num(u.profile, "weight_goal_weekly_rate", 0) == 1.1);
        assertEquals(132.3, u.profile.get("weight").getAsDouble(), 0);
        assertEquals(121.3, u.profile.get("weight_goal").getAsDouble(), 0);
        assertEquals(119, targets.get("min_carbs").getAsInt());
        // the drawer's percentage follows: 2 of the 10 to-dos of a free user
        TextView percent = main.findViewById(R.id.drawerHeaderProfileCompletenessText);
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        SignedIn.waitUntil(() -> percent.getText().toString().equals("Profile 20% complete"));
    }

    private static String changes(ListView form) {
        // The changes row is an inline detail cell, and its detail text carries the calorie
        // change.
        return ((FormDetailTextInlineFieldCell) Forms.cell(form, "nutritionProfileChanges")).getDetailTextView().getText().toString();
    }
}
