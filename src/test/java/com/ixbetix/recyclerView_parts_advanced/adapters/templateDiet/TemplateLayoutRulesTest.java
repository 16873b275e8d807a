/*
 * Checks the weekly template layout, where each day is a header row followed by its meals. It
 * covers dragging meals between rows, refusing drops into a full day, and how leftovers preview
 * rows are linked. templates builds the days from JSON, adapter records each reported move in
 * mMoves, and meals reads a day back as its meal URIs.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.models.ETMMealLeftoversChainInfo;
import com.ixbetix.models.ETMMealLeftoversChainInfoList;
import com.ixbetix.models.ETMTemplateDiet;
import com.ixbetix.models.ETMTemplateDietsList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet.leftovers.LeftoversPreviewAdapter;
import com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet.weeklyLayout.WeeklyLayoutAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateLayoutRulesTest {
    /**
     * Shared by every adapter a test makes, so it gathers moves across several drags in order.
     */
    private final List<String> mMoves = new ArrayList<>();

    /** Templates from weekday 0 with the given meals each (a meal is named by its resource URI). */
    private static ETMTemplateDietsList templates(String... days) {
        StringBuilder json = new StringBuilder("[");
        for (int day = 0; day < days.length; day++) {
            StringBuilder meals = new StringBuilder();
            // An empty string would split into one empty name, so it is taken as a day with no
            // meals.
            String[] names = days[day].isEmpty() ? new String[0] : days[day].split(" ");
            for (int m = 0; m < names.length; m++) {
                // Meal ids are day × 10 + position, and the URI doubles as the meal type title.
                meals.append(m > 0 ? "," : "").append("{\"id\":").append(day * 10 + m).append(",\"resource_uri\":\"").append(names[m]).append("\",\"meal_type\":{\"title\":\"").append(names[m]).append("\"}}");
            }
            // Each template's weekday is its index, its resource URI is "t" plus that index, and
            // num_meals matches its meal count.
            json.append(day > 0 ? "," : "").append("{\"weekday\":").append(day).append(",\"resource_uri\":\"t").append(day)
                    .append("\",\"diet\":{\"num_meals\":").append(names.length).append(",\"meals\":[").append(meals).append("]}}");
        }
        return GsonHelper.fromJson(json.append("]").toString(), ETMTemplateDietsList.class);
    }

    private WeeklyLayoutAdapter adapter(ETMTemplateDietsList templates) {
        return new WeeklyLayoutAdapter(templates, new WeeklyLayoutAdapter.WeeklyAdapterInteractions() {
            public void clickedMeal(int weekDay, int section) {
            }

            public void clickedNutritionProfile(int weekDay) {
            }

            public void deletedMeal(int weekDay, String resourceUri) {
            }

            public void movedMeal(int fromWeekday, int toWeekday, String resourceUri, int toSection) {
                mMoves.add(fromWeekday + ">" + toWeekday + " " + resourceUri + "@" + toSection);
            }
        });
    }

    private static String meals(ETMTemplateDiet template) {
        StringBuilder s = new StringBuilder();
        for (int m = 0; m < template.diet.getNumMeals(); m++) {
            s.append(m > 0 ? " " : "").append(template.diet.getMealAtIndex(m).resourceUri);
        }
        return s.toString();
    }

    @Test
    public void aDraggedMealLandsWhereItIsDroppedAndTheMoveIsReportedOnce() {
        // rows: 0 day 0, 1 a0, 2 a1, 3 day 1, 4 b0
        ETMTemplateDietsList down = templates("a0 a1", "b0");
        // Row 1 is a0 and row 4 is b0, so a0 goes to day 1 after b0. Each step uses a fresh
        // adapter over the same templates, which hold the result.
        adapter(down).onMoveItem(1, 4);
        adapter(down).onItemDrop(1, 4);
        assertEquals("a1", meals(down.get(0)));
        assertEquals("b0 a0", meals(down.get(1)));

        ETMTemplateDietsList ontoHeader = templates("a0 a1", "b0");
        // Dropping b0 on day 1's header row puts it at the end of day 0, at section 2, and leaves
        // day 1 empty.
        adapter(ontoHeader).onMoveItem(4, 3);
        adapter(ontoHeader).onItemDrop(4, 3);
        assertEquals("a0 a1 b0", meals(ontoHeader.get(0)));
        assertEquals("", meals(ontoHeader.get(1)));

        ETMTemplateDietsList sameDay = templates("a0 a1", "b0");
        adapter(sameDay).onMoveItem(2, 1);
        adapter(sameDay).onItemDrop(2, 1);
        assertEquals("a1 a0", meals(sameDay.get(0)));

        // Each drag calls both onMoveItem and onItemDrop, yet it leaves one entry, written as
        // fromWeekday>toWeekday uri@section.
        assertEquals("[0>1 a0@1, 1>0 b0@2, 0>0 a1@0]", mMoves.toString());
    }

    @Test
    public void aFullDayIsReorderedButTakesNoMealFromAnotherDay() {
        // rows: 0 day 0, 1-9 its nine meals, 10 day 1, 11 b0
        WeeklyLayoutAdapter full = adapter(templates("a0 a1 a2 a3 a4 a5 a6 a7 a8", "b0"));
        // Row 11 dropped on row 10 would put b0 into day 0, which already has nine meals, so it is
        // refused; reordering inside that full day is still allowed.
        assertTrue(full.onCheckCanDrop(2, 1));
        assertFalse(full.onCheckCanDrop(11, 10));
    }

    private static LeftoversPreviewAdapter preview(int shoppingDay, String chainInfo) {
        ETMUserProfile profile = new ETMUserProfile();
        profile.shoppingDay = shoppingDay;
        profile.exclusions = "[]";
        ETMUserProfile.setSharedProfile(profile);
        return new LeftoversPreviewAdapter(templates("m0 m1", "m0 m1", "m0 m1", "m0 m1", "m0 m1", "m0 m1", "m0 m1"), 3,
                GsonHelper.fromJson(chainInfo, ETMMealLeftoversChainInfoList.class));
    }

    @Test
    public void leftoversArrowsLinkEachMealOfAGroupToTheNextFromTheDayAfterShopping() {
        String p = "{\"group_number\":1,\"parent_leftovers_meal\":true,\"child_leftovers_meal\":false}";
        String c = "{\"group_number\":1,\"parent_leftovers_meal\":false,\"child_leftovers_meal\":true}";
        // shopping on Sunday: the week runs Monday (day 0) to Sunday; rows: Monday 0-2, Tuesday 3-5
        LeftoversPreviewAdapter week = preview(6, "[[null," + p + "],[" + c + "," + c + "],[null,null],[null,null],[null,null],[null,null],[null,null]]");
        // Chain info is given per day and then per meal, with three rows a day. Monday's second
        // meal (row 2) is the parent, and Tuesday's two meals (rows 4 and 5) are its children.
        ETMMealLeftoversChainInfo parent = week.getChainInfoForPosition(2);
        ETMMealLeftoversChainInfo first = week.getChainInfoForPosition(4);
        // The parent links to the first child on the next day, and that child links to the second
        // on the same day. The last child links to nothing (-1), and row 5 is column 1, its meal
        // index.
        assertEquals(4, parent.connectedToPosition);
        assertFalse(parent.connectedOnSameDay);
        assertEquals(5, first.connectedToPosition);
        assertTrue(first.connectedOnSameDay);
        assertEquals(-1, week.getChainInfoForPosition(5).connectedToPosition);
        assertEquals(1, week.getColumnIndexForPosition(5));

        // shopping on Monday: Tuesday comes first and Monday last (rows 18-20)
        LeftoversPreviewAdapter fromTuesday = preview(0, "[[" + c + ",null],[" + p + ",null],[null,null],[null,null],[null,null],[null,null],[null,null]]");
        // With Tuesday first, row 1 is its first meal, the parent. Monday in place 6 puts its
        // first meal at row 3 × 6 + 1 = 19, and that row's chain info carries column 6.
        assertEquals(19, fromTuesday.getChainInfoForPosition(1).connectedToPosition);
        assertEquals(6, fromTuesday.getChainInfoForPosition(19).column);
    }
}
