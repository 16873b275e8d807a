/*
 * Exercises the weekly layout screen opened from the drawer against the back end's meal templates.
 * In the single daily template the tests remove, drag and retype meals, check each meal type's
 * colour, and pick a meal type across a screen recreation. In weekly mode they bulk-add a meal
 * type on two days, drag a meal across a day boundary and give one day a second nutrition profile.
 * The open method must run first, since it sets the screen, fragment and user fields that the
 * helpers read. The user is the back end record found by logging in again.
 */
package com.ixbetix.fragments.weekly_layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.WeeklyLayoutBulkAddActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.meal_type.SelectMealTypeActivity;
import com.ixbetix.activities.nutrition_profile.SelectNutritionProfileActivity;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.HashSet;
import java.util.Set;

import standin.Backend;
import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class WeeklyLayoutTest {
    /**
     * Set by open, or by hand in the recreation test, and read by every helper.
     */
    private ConcreteDrawerActivity mScreen;
    private WeeklyLayoutFragment mFragment;
    private User mUser;

    private void open(Activity main) {
        mScreen = SignedIn.drawer(main, R.id.drawerWeeklyLayout, ConcreteDrawerActivity.class);
        mFragment = (WeeklyLayoutFragment) mScreen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WeeklyLayoutFragment).findFirst().get();
        mUser = Backend.get().login(ETMUserProfile.getSharedProfile().username, SignedIn.PASSWORD);
    }

    /** The row at position, laid out as on a phone. */
    private View row(int position) {
        // Nothing is laid out unless the test does it, so the list is measured and laid out by
        // hand. Without this, findViewHolderForAdapterPosition has no holder to return.
        RecyclerView list = mScreen.findViewById(R.id.weeklyRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private JsonArray templateMeals(int weekday) {
        // The template index is the weekday, and the single-template tests read weekday 0.
        return mUser.templates.get(weekday).getAsJsonObject().getAsJsonObject("diet").getAsJsonArray("meals");
    }

    private String mealTypeOf(int weekday, int meal) {
        // Returns the title of the meal's type, such as "Dinner".
        return Json.str(templateMeals(weekday).get(meal).getAsJsonObject().getAsJsonObject("meal_type"), "title");
    }

    private String mealTypeUri(String title) {
        // The meal type with that title is found among the back end's types, and its resource URI
        // is what the picker answers with.
        for (int i = 0; i < mUser.mealTypes.size(); i++) {
            if (title.equals(Json.str(mUser.mealTypes.get(i).getAsJsonObject(), "title"))) {
                return Json.str(mUser.mealTypes.get(i).getAsJsonObject(), "resource_uri");
            }
        }
        throw new AssertionError(title);
    }

    /** The meal type screen, which another screen started for a result, answers with title's meal type. */
    private void pickMealType(Activity from, String title) {
        // The started intent must target the meal type screen, and its result carries the type's
        // URI under "new".
        Intent picking = shadowOf(from).getNextStartedActivity();
        assertEquals(SelectMealTypeActivity.class.getName(), picking.getComponent().getClassName());
        shadowOf(from).receiveResult(picking, Activity.RESULT_OK, new Intent().putExtra("new", mealTypeUri(title)));
    }

    @Test
    public void theDailyTemplateIsEditedAndAppliedToThePlannedDays() {
        open(SignedIn.freeUser());
        String today = LocalDate.now().toString();
        // In single-template mode the adapter holds a header at position 0 and four meal rows,
        // five items in all.
        assertEquals(5, mFragment.getAdapter().getItemCount());

        // Row 4 is the last of the four meals, so removing it leaves three in the template.
        row(4).findViewById(R.id.weeklyMealRowRemoveButton).performClick();
        SignedIn.waitUntil(() -> templateMeals(0).size() == 3);

        // Dinner dragged to the top of the day
        mFragment.getAdapter().onMoveItem(3, 1);
        mFragment.getAdapter().onItemDrop(3, 1);
        SignedIn.waitUntil(() -> "Dinner".equals(mealTypeOf(0, 0)));
        assertEquals("Breakfast", mealTypeOf(0, 1));

        // After the move, row 3 is template meal 2, whose type becomes Snack.
        row(3).findViewById(R.id.selectMealType).performClick();
        pickMealType(mScreen, "Snack");
        SignedIn.waitUntil(() -> "Snack".equals(mealTypeOf(0, 2)));

        mScreen.findViewById(R.id.weeklyTemplateApplyChanges).performClick();
        // Applying the template removes today's planned day from the back end's record.
        SignedIn.waitUntil(() -> !mUser.days.containsKey(today));
    }

    @Test
    public void eachMealRowIsColouredByItsOwnMealType() {
        open(SignedIn.freeUser());
        Set<Integer> colours = new HashSet<>();
        // Positions 1 to 4 are the four meal rows under the header.
        for (int position = 1; position <= 4; position++) {
            View background = row(position).findViewById(R.id.weeklyMealRowBackground);
            colours.add(((GradientDrawable) background.getBackground()).getColor().getDefaultColor());
        }
        // Breakfast, lunch, dinner and snack each keep their colour
        assertEquals(4, colours.size());
    }

    @Test
    public void aMealTypePickedAfterTheScreenTurnedGoesToTheMealTapped() {
        Activity main = SignedIn.freeUser();
        // as SignedIn.drawer does, but kept as a controller to turn the screen
        DrawerLayout drawer = SignedIn.openDrawer(main);
        ((NavigationView) main.findViewById(R.id.drawerList)).getMenu().performIdentifierAction(R.id.drawerWeeklyLayout, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        // The screen gets its own controller so that it can be recreated below with the same
        // intent.
        ActivityController<ConcreteDrawerActivity> screen =
                Robolectric.buildActivity(ConcreteDrawerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        mScreen = screen.get();
        mUser = Backend.get().login(ETMUserProfile.getSharedProfile().username, SignedIn.PASSWORD);
        // The first meal's type is kept to catch a result that lands on the wrong meal.
        String first = mealTypeOf(0, 0);
        row(3).findViewById(R.id.selectMealType).performClick();
        // The pick is captured before recreation, and the result goes to the new instance, which
        // must still know that row 3 was tapped.
        Intent picking = shadowOf(mScreen).getNextStartedActivity();
        mScreen = screen.recreate().get();
        shadowOf(mScreen).receiveResult(picking, Activity.RESULT_OK, new Intent().putExtra("new", mealTypeUri("Snack")));
        // The wait ends on either outcome, so a result applied to the wrong meal fails the
        // assertions below instead of timing out.
        SignedIn.waitUntil(() -> "Snack".equals(mealTypeOf(0, 2)) || !first.equals(mealTypeOf(0, 0)));
        assertEquals("Snack", mealTypeOf(0, 2));
        assertEquals(first, mealTypeOf(0, 0));
    }

    @Test
    public void aWeeklyTemplateGetsAMealTypeOnTwoDays() {
        open(SignedIn.premiumUser());
        View weekly = mScreen.findViewById(R.id.weeklyTemplateDietSwitch);
        // The switch is marked pressed before the click, as a touch would leave it.
        weekly.setPressed(true);
        weekly.performClick();
        SignedIn.waitUntil(() -> !Json.bool(mUser.profile, "single_template_diet"));
        // Seven days, each a header and four meals, make 35 items.
        assertEquals(7 * 5, mFragment.getAdapter().getItemCount());

        shadowOf(mScreen).clickMenuItem(R.id.actionAddMeals);
        Intent adding = shadowOf(mScreen).getNextStartedActivity();
        // The bulk add screen is built straight from the intent the menu item started.
        WeeklyLayoutBulkAddActivity add = Robolectric.buildActivity(WeeklyLayoutBulkAddActivity.class, adding).setup().get();
        ListView form = add.findViewById(R.id.list);
        // Form rows are matched by tag. The meal type row opens the picker and receives Snack,
        // whenToAdd is set to 10, and the pattern turns on exactly whichDays1 and whichDays3.
        for (int i = 0; i < form.getAdapter().getCount(); i++) {
            Object item = form.getAdapter().getItem(i);
            if (item instanceof RowDescriptor && ((RowDescriptor) item).getTag().equals("mealType")) {
                form.performItemClick(form.getAdapter().getView(i, null, form), i, i);
                pickMealType(add, "Snack");
            } else if (item instanceof RowDescriptor && ((RowDescriptor) item).getTag().equals("whenToAdd")) {
                ((RowDescriptor<Integer>) item).onValueChanged(new Value<>(10));
            } else if (item instanceof RowDescriptor && ((RowDescriptor) item).getTag().matches("whichDays[13]")) {
                ((RowDescriptor<Boolean>) item).onValueChanged(new Value<>(true));
            }
        }
        shadowOf(add).clickMenuItem(R.id.action_done);
        SignedIn.waitUntil(add::isFinishing);
        // Only the result code is passed back to the weekly screen, with no data.
        shadowOf(mScreen).receiveResult(adding, shadowOf(add).getResultCode(), null);

        // Two Snack rows were added: days 1 and 3 now begin with Snack, while day 2 keeps its four
        // meals and its own first meal.
        assertEquals(7 * 5 + 2, mFragment.getAdapter().getItemCount());
        assertEquals("Snack", mealTypeOf(1, 0));
        assertEquals("Snack", mealTypeOf(3, 0));
        assertEquals(4, templateMeals(2).size());
        assertFalse("Snack".equals(mealTypeOf(2, 0)));
    }

    @Test
    public void inTheWeekAMealIsDraggedToTheDayBeforeAndADayTakesTheOtherNutritionProfile() {
        // a second profile, as the back end holds one made on the web site
        User u = SignedIn.newUser(true);
        // The copy of the first profile gets a fresh id, its own resource URI, a new title and
        // 2600 calories, so the two profiles differ only in these.
        JsonObject training = u.nutritionProfiles.get(0).getAsJsonObject().deepCopy();
        int id = Backend.get().newId();
        training.addProperty("id", id);
        training.addProperty("resource_uri", Json.uri("nutritionprofile", id));
        training.addProperty("title", "Training days");
        training.addProperty("calories", 2600);
        u.nutritionProfiles.add(training);
        open(SignedIn.signIn(u));
        View weekly = mScreen.findViewById(R.id.weeklyTemplateDietSwitch);
        weekly.setPressed(true);
        weekly.performClick();

        // Monday's first meal dragged above Monday's header, to the end of Sunday
        String moved = Json.str(templateMeals(1).get(0).getAsJsonObject(), "resource_uri");
        // In weekly mode, positions 0 to 4 are Sunday's header and meals and 5 is Monday's header.
        // Moving 6 to 5 puts Monday's first meal above its header, and the drop makes it Sunday's
        // fifth meal.
        mFragment.getAdapter().onMoveItem(6, 5);
        mFragment.getAdapter().onItemDrop(6, 5);
        SignedIn.waitUntil(() -> templateMeals(0).size() == 5);
        assertEquals(moved, Json.str(templateMeals(0).get(4).getAsJsonObject(), "resource_uri"));
        assertEquals(3, templateMeals(1).size());

        // After the move, position 6 is Monday's header, which holds that day's nutrition profile
        // picker.
        row(6).findViewById(R.id.selectNutritionProfile).performClick();
        Intent picking = shadowOf(mScreen).getNextStartedActivity();
        SelectNutritionProfileActivity select = Robolectric.buildActivity(SelectNutritionProfileActivity.class, picking).setup().get();
        ListView profiles = select.findViewById(R.id.list);
        // Both profiles are offered, and item 1 is the one added above.
        assertEquals(2, profiles.getAdapter().getCount());
        profiles.performItemClick(profiles.getAdapter().getView(1, null, profiles), 1, 1);
        shadowOf(select).clickMenuItem(R.id.action_confirm);
        // Confirming finishes the picker, whose result is then handed to the weekly screen by
        // hand.
        assertTrue(select.isFinishing());
        shadowOf(mScreen).receiveResult(picking, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        SignedIn.waitUntil(() -> Json.str(profileOf(1), "title").equals("Training days"));
        // Only weekday 1 gets 2600 calories, and every other day keeps the first profile's 2000.
        for (int day = 0; day < 7; day++) {
            assertEquals(day == 1 ? 2600 : 2000, profileOf(day).get("calories").getAsInt());
        }
    }

    private JsonObject profileOf(int weekday) {
        // A day's nutrition profile is embedded in its template's diet object.
        return mUser.templates.get(weekday).getAsJsonObject().getAsJsonObject("diet").getAsJsonObject("nutrition_profile");
    }
}
