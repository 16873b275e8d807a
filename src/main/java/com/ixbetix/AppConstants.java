/*
 * Holds app-wide static data: localized generator messages, color resource ids chosen by a wrapped
 * index, icon objects stored and read through static accessors, and subscription product ids. The
 * message arrays are static finals filled during class initialization by calling getString on
 * SharedWebViewApplication.getSharedContext(), so that context has to be ready before this class
 * is first used. setProducts replaces the product list and updates the monthly and yearly ids from
 * it.
 */
package com.ixbetix;

import com.ixbetix.models.ETMDefaultIcons;
import com.ixbetix.models.ETMIconSearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppConstants {
    /**
     * Resolved once when the class loads and never reloaded afterwards.
     */
    private static final String[] GENERATOR_MESSAGES = {
            SharedWebViewApplication.getSharedContext().getString(R.string.freeGeneratorMessage1),
            SharedWebViewApplication.getSharedContext().getString(R.string.freeGeneratorMessage2),
            SharedWebViewApplication.getSharedContext().getString(R.string.freeGeneratorMessage3),
            SharedWebViewApplication.getSharedContext().getString(R.string.freeGeneratorMessage4),
            SharedWebViewApplication.getSharedContext().getString(R.string.freeGeneratorMessage5),
            SharedWebViewApplication.getSharedContext().getString(R.string.freeGeneratorMessage6),
            SharedWebViewApplication.getSharedContext().getString(R.string.freeGeneratorMessage7),
            SharedWebViewApplication.getSharedContext().getString(R.string.freeGeneratorMessage8)
    };
    /**
     * Rows differ in length (4, 3, 3, 4, 3 strings), so callers should use each returned block's
     * own length rather than a fixed size.
     */
    private static final String[][] WEEKLY_GENERATOR_MESSAGES = {
            {SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage01),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage02),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage03),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage04)},
            {SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage11),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage12),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage13)},
            {SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage21),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage22),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage23)},
            {SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage31),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage32),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage33),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage34)},
            {SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage41),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage42),
            SharedWebViewApplication.getSharedContext().getString(R.string.weeklyGeneratorMessage43)}
    };
    /**
     * Public and mutable; setProducts clears and refills it.
     */
    public static final ArrayList<String> PRODUCT_IDS = new ArrayList<String>();
    private static final int[] INDICATOR_AND_ARROW_COLOR_IDS = {R.color.leftoverArrow0, R.color.leftoverArrow1, R.color.leftoverArrow2, R.color.leftoverArrow3, R.color.leftoverArrow4, R.color.leftoverArrow5, R.color.leftoverArrow6, R.color.leftoverArrow7, R.color.leftoverArrow8, R.color.leftoverArrow9};
    private static final int[] MEAL_TYPE_COLOR_IDS = {R.color.mealType0, R.color.mealType1, R.color.mealType2, R.color.mealType3, R.color.mealType4, R.color.mealType5, R.color.mealType6, R.color.mealType7, R.color.mealType8, R.color.mealType9};
    /**
     * Null until setDefaultIcons is called; ICON_SEARCH likewise stays null until setIconSearch is
     * called.
     */
    private static ETMDefaultIcons DEFAULT_ICONS;
    private static ETMIconSearch ICON_SEARCH;

    /**
     * Defaults that stay in place unless setProducts sees an id containing "monthly" or "yearly".
     */
    public static String monthlyProduct = "ixbetix_monthly";
    public static String yearlyProduct = "ixbetix_yearly";

    public static Date defaultResultsValidityDate;

    public static int getColorForMealType(int relativeMealNumber) {
        int numColors = MEAL_TYPE_COLOR_IDS.length;
        // Adding the length before the modulo maps small negatives into range: with 10 colors, -1
        // gives 9 % 10 = 9 and 12 gives 22 % 10 = 2. This only holds for inputs of -10 or more,
        // because below that the sum stays negative and Java's % returns a negative index.
        relativeMealNumber = (relativeMealNumber + numColors) % numColors; // Mod within bounds, even if negative
        return MEAL_TYPE_COLOR_IDS[relativeMealNumber];
    }

    public static int getColorForLeftoversIndicatorAndArrow(int leftoverNumber) {
        int numColors = INDICATOR_AND_ARROW_COLOR_IDS.length;
        // Same wrap as the meal colors, with the same lower bound of minus the array length.
        leftoverNumber = (leftoverNumber + numColors) % numColors; // Mod within bounds, even if negative
        return INDICATOR_AND_ARROW_COLOR_IDS[leftoverNumber];
    }

    public static ETMDefaultIcons getDefaultIcons() {
        return DEFAULT_ICONS;
    }

    public static String[] getGeneratorMessages() {
        return GENERATOR_MESSAGES;
    }

    public static ETMIconSearch getIconSearch() {
        return ICON_SEARCH;
    }

    /**
     * Five blocks, so valid block numbers run from 0 to 4.
     */
    public static int getNumberOfWeeklyMessagesBlocks() {
        return WEEKLY_GENERATOR_MESSAGES.length;
    }

    public static void setSaleEnabled(boolean saleEnabled) {
        // Intentionally empty
    }

    /**
     * Unlike the color getters, the index is not wrapped, so a value outside 0..4 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] getWeeklyGeneratorMessagesBlock(int blockNumber) {
        return WEEKLY_GENERATOR_MESSAGES[blockNumber];
    }

    public static void setDefaultIcons(ETMDefaultIcons defaultIcons) {
        DEFAULT_ICONS = defaultIcons;
    }

    public static void setIconSearch(ETMIconSearch iconSearch) {
        ICON_SEARCH = iconSearch;
    }

    public static void setProducts(List<String> products) {
        // The list is cleared before the loop, so it is already empty if a null list or a null
        // element makes the loop throw.
        PRODUCT_IDS.clear();
        for(String currentItem : products) {
            // Each later match overwrites the earlier one, so the last id containing "monthly"
            // wins. An id containing both words counts only as monthly because of the else-if.
            if(currentItem.contains("monthly")) {
                AppConstants.monthlyProduct = currentItem;
            } else if(currentItem.contains("yearly")) {
                AppConstants.yearlyProduct = currentItem;
            }
        }

        // Every id is added, including ones that matched neither word.
        PRODUCT_IDS.addAll(products);
    }
}
