package com.ixbetix.models;

import com.ixbetix.R;
import com.ixbetix.helper_classes.ModelEventHandler;

import java.util.ArrayList;

// Acts like an array of template diets, but also has a static method to get
// the common instance of the array. The shared list is cleared on logout.
public class ETMTemplateDietsList extends ArrayList<ETMTemplateDiet> {

    private static final int[] DAY_TITLE_IDS = {R.string.day0, R.string.day1,
            R.string.day2, R.string.day3, R.string.day4, R.string.day5,
            R.string.day6};
    private static final int SINGLE_TEMPLATE_INDEX = 0;

    private static ETMTemplateDietsList sharedTemplateDietsList =
            new ETMTemplateDietsList();

    private static ModelEventHandler.ModelEventListener logoutListener =
            new ModelEventHandler.ModelEventListener() {
                @Override
                public void modelEventOccurred(Object object) {
                    // Reads the static field when the event fires, so it clears whichever list was
                    // set last.
                    sharedTemplateDietsList.clear();
                }
            };

    // If the user only eats one diet every day, this method creates a list
    // that consists of only that diet, i.e. only one item. Otherwise, it
    // returns the entire shared list of template diets.
    public static ETMTemplateDietsList getTemplateDietsList() {
        if (ETMUserProfile.usingSingleTemplateDiet()) {
            ETMTemplateDietsList singleTemplateDietsList =
                    new ETMTemplateDietsList();
            // Throws if the shared list is empty, for example after logout cleared it.
            singleTemplateDietsList.add(
                    sharedTemplateDietsList.get(SINGLE_TEMPLATE_INDEX));
            return singleTemplateDietsList;
        } else {
            // Returns the shared instance itself, so caller changes affect every user; the
            // single-template case returns a new list.
            return sharedTemplateDietsList;
        }
    }

    // Returns a version of the template diets list for calculating leftovers.
    // With a single daily template, that diet is repeated for each of the
    // seven days of the week; otherwise the shared list is returned.
    public static ETMTemplateDietsList getTemplateDietsListForLeftovers() {
        if (ETMUserProfile.usingSingleTemplateDiet()) {
            ETMTemplateDietsList weeklyTemplateDietsList =
                    new ETMTemplateDietsList();
            ETMTemplateDiet dailyTemplateDiet =
                    sharedTemplateDietsList.get(SINGLE_TEMPLATE_INDEX);
            for (int i = 0; i< 7; i++) {
                ETMTemplateDiet weeklyTemplateDiet = new ETMTemplateDiet();
                // Every copy points at the same diet object, so editing one edits all seven.
                weeklyTemplateDiet.diet = dailyTemplateDiet.diet;
                weeklyTemplateDiet.resourceUri = dailyTemplateDiet.resourceUri;
                // Shifts days by one: i = 0 gives weekday 6, then i = 1 to 6 give 0 to 5.
                weeklyTemplateDiet.weekday = (i + 6) % 7;
                weeklyTemplateDietsList.add(weeklyTemplateDiet);
            }
            return weeklyTemplateDietsList;
        } else {
            return sharedTemplateDietsList;
        }
    }

    public static int jsDayTitleId(int day) {
        // day must be 0 through 6 or this throws.
        return DAY_TITLE_IDS[day];
    }

    public static void setSharedTemplateDietsList(
            ETMTemplateDietsList sharedTemplateDietsList) {
        ETMTemplateDietsList.sharedTemplateDietsList = sharedTemplateDietsList;
    }

    public static int templateDietDayTitleId(ETMTemplateDiet templateDiet) {
        if (ETMUserProfile.usingSingleTemplateDiet()) {
            return R.string.dailyTemplate;
        } else {
            return DAY_TITLE_IDS[templateDiet.weekday];
        }
    }

    static {
        // Runs once when the class loads; before that, logout does not clear anything.
        ModelEventHandler.registerForCustomEvent(
                "logout", logoutListener);
    }
}
