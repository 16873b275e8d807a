package com.ixbetix.helper_classes;

import com.ixbetix.fragments.food_details.adapters.NutrientDisplayValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class helps query nutrition facts and caches calculations for populating the list of nutrition facts
 */
public class NutritionInformationHelper
{
    /**
     * Held by reference, so the net_carbs entry added in the constructor also shows up in the
     * caller's map.
     */
    private Map<String, Double> mNutritionMap;
    private int mTotalNumberOfRows;
    private List<Integer> mSectionCounts;
    private List<List<String>> mSectionKeys;
    /**
     * The map must accept put when both carbs and fiber are present.
     */
    public NutritionInformationHelper(Map<String, Double> nutritionMap)
    {
        mNutritionMap = nutritionMap;

        //add net carbs if we have necessary fields
        Double carbs = mNutritionMap.get("carbs");
        Double fiber = mNutritionMap.get("fiber");
        if (carbs != null && fiber != null)
        {
            // Not clamped: carbs 30 and fiber 8 give 22, but fiber above carbs gives a negative
            // value. This must run before cacheSectionCountAndKeys, or net_carbs would be missing
            // from section 0.
            mNutritionMap.put("net_carbs", carbs - fiber);
        }

        cacheSectionCountAndKeys();
    }

    /**
     * Builds mSectionCounts and mSectionKeys. mSectionKeys will be the nutrition keys that need to appear for
     * each section in the list. EG: if the first section has fats, sodium, and protein, that would appear in
     * the map from section in mSectionCounts to List<String> mSectionKeys as: 0 -> [fats, sodium, protein]
     * All rows in a section are children of a header row, so we also keep track of the total number of rows
     * here as well (that value is in mTotalNumberOfRows). This way we can dynamically calculate the number of
     * rows in a section or in the entire panel without repeatedly building that data.
     */
    private void cacheSectionCountAndKeys()
    {
        this.mSectionCounts = new ArrayList<>();
        this.mSectionKeys = new ArrayList<>();
        int numberOfRows = 0;
        for (int sectionNumber = 0; sectionNumber < NutritionConstants.CATEGORIES.size(); sectionNumber++)
        {
            // Example: counts 10, 0, 3, 0, 0 give 13 item rows plus 5 headers, so 18 rows in
            // total. Empty sections still add a header row.
            int numberOfRowsInSection = NutritionConstants.calculateItemCountForCategoryNumber(this.mNutritionMap, sectionNumber, sectionNumber != 0); //We should always display items in the first section (nutrition facts), but we leave empty sections out for other sections.
            numberOfRows += numberOfRowsInSection + 1; //1 for header
            this.mSectionCounts.add(numberOfRowsInSection);

            if (numberOfRowsInSection > 0)
            {
                //sectionNumber 0 always has content added (nutrition facts), otherwise, we don't add items from empty sections
                this.mSectionKeys.add(NutritionConstants.getKeysForCategoryNumber(this.mNutritionMap, sectionNumber, sectionNumber != 0));
            }
            else
            {
                // The empty placeholder keeps mSectionKeys index-aligned with mSectionCounts.
                this.mSectionKeys.add(new ArrayList<String>());
            }
        }
        this.mTotalNumberOfRows = numberOfRows;
    }

    /**
     * Inserting at sectionNumber shifts later sections up by one in both lists. Counts and keys
     * are inserted at the same index so they stay paired. rowsInSection is not checked against
     * sectionsRows.size().
     */
    public void addSection(int sectionNumber, int rowsInSection, List<String> sectionsRows)
    {
        this.mSectionCounts.add(sectionNumber, rowsInSection);
        this.mSectionKeys.add(sectionNumber, sectionsRows);
        this.mTotalNumberOfRows += rowsInSection + 1;
    }

    /**
     * @param sectionNumber The number of the section to get a title for.
     * @return A R.string id corresponding to the section requested.
     */
    public int getCategoryTitleId(int sectionNumber)
    {
        // Reads CATEGORIES by position, not mSectionCounts, so it follows the constant order even
        // after addSection.
        return NutritionConstants.getCategoryTitle(sectionNumber);
    }

    public int getNumberOfSections()
    {
        // Includes sections with zero rows.
        return mSectionCounts.size();
    }

    /**
     * Creates a NutrientDisplayValue object, which holds the name, value, and unit of a nutrition fact to display.
     * Typically classes requesting this value will use it for a row in the nutrition facts table.
     * @param nutritionKey The key for a nutrition value whose values we're requesting. It will be used to search the
     *                     hash map.
     * @param numberOfCalories The total number of calories for the item. This argument is used to display percentages of
     *                         calories from various nutrition fields, or lack thereof in specific fields.
     * @return A new NutrientDisplayValue built from the dictionary entry and the nutrition map value for nutritionKey.
     */
    public NutrientDisplayValue getNutrientDisplayValue(String nutritionKey, double numberOfCalories)
    {
        //Perhaps we shouldn't create a new object each time?
        return new NutrientDisplayValue(NutritionConstants.DAILY_VALUE_MAP.get(nutritionKey), this.mNutritionMap.get(nutritionKey), numberOfCalories);
    }

    /**
     *
     * @param sectionNumber The number of the section requesting a count.
     * @return Integer number of rows in the passed in section
     */
    public int getSectionCount(int sectionNumber)
    {
        // Out-of-range numbers throw IndexOutOfBoundsException.
        return this.mSectionCounts.get(sectionNumber);
    }

    /**
     *
     * @param sectionNumber The number of the section requesting a list of nutrition fact keys.
     * @return List of nutrition fact keys that should show in the passed in section
     */
    public List<String> getSectionKeys(int sectionNumber)
    {
        return mSectionKeys.get(sectionNumber);
    }

    /**
     *
     * @return The total number of rows to display in the entire expandale list
     */
    public int getTotalNumberOfRows()
    {
        return mTotalNumberOfRows;
    }
}
