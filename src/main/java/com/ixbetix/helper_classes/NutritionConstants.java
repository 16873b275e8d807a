/*
 * Defines the nutrient dictionary and category grouping that a sectioned nutrition list is built
 * from. The static block fills DAILY_VALUE_MAP, which maps a nutrient key to its display name,
 * daily value and unit. It also fills CATEGORIES, an ordered map from a string-resource title id
 * to that category's ordered key list. Callers name a category by its position, 0 to 4.
 * getCategoryTitle turns a position into a title id, and the count and key methods check a
 * caller's nutrient map against that category's keys. Both maps are filled in the static
 * initializer, so they are complete before any method can run.
 */
package com.ixbetix.helper_classes;

import com.ixbetix.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static data and static methods, and has no access modifier, so only classes in the
 * same package can reach it.
 */
class NutritionConstants
{
    /**
     * A LinkedHashMap keeps insertion order, so the position of an entry is fixed by the order of
     * the puts at the end of the static block. The key is an R.string id and the value is the
     * ordered list of nutrient keys shown under that title.
     */
    public static final LinkedHashMap<Integer, List<String>> CATEGORIES = new LinkedHashMap<>();
    /**
     * Every key listed in CATEGORIES has an entry here. Alcohol, betaine, calories, price and
     * water are in this map but in no category, so they are reachable only by direct lookup. The
     * second constructor argument is the daily value, or null where none is recorded.
     */
    public static final Map<String, DictionaryNutrientObject> DAILY_VALUE_MAP;
    static
    {
        // Arrays.asList returns a fixed-size list, so adding or removing keys at runtime throws.
        // Membership and order can only be changed by editing these literals.
        List<String> nutritionFactsKeys =  Arrays.asList("fats", "saturated_fats", "monounsaturated_fats",
                "polyunsaturated_fats", "trans_fats", "cholesterol", "sodium", "potassium", "carbs", "net_carbs",
                "fiber", "sugar", "starch", "proteins");

        List<String> vitaminsAndMineralsKeys = Arrays.asList("caffeine", "theobromine", "calcium", "choline", "copper",
                "fluoride", "folate", "iron", "lycopene", "magnesium", "manganese", "niacin", "phosphorus", "retinol",
                "riboflavin", "selenium", "thiamine", "alpha_carotene", "beta_carotene", "pantothenic_acid",
                "vit_a", "vit_a_iu", "vit_b6", "vit_b12", "vit_c", "vit_d", "vit_d_iu", "vit_d2", "vit_d3", "vit_e",
                "vit_k", "zinc");

        List<String> fattyAcidsKeys =  Arrays.asList("total_omega_3", "total_omega_6", "ala_fatty_acid",
                "dha_fatty_acid", "epa_fatty_acid",  "dpa_fatty_acid");

        List<String> aminoAcidsKeys = Arrays.asList("tryptophan", "threonine", "isoleucine", "leucine", "lysine",
                "methionine", "cystine", "phenylalanine", "tyrosine", "valine", "arginine", "histidine", "alanine",
                "aspartic_acid", "glutamic_acid", "glycine", "proline", "serine", "hydroxyproline");

        List<String> sugarsKeys =  Arrays.asList("fructose", "galactose", "glucose", "lactose", "maltose", "sucrose");

        // Keys are put in no particular order because a HashMap keeps no ordering, and display
        // order comes only from the category lists.
        DAILY_VALUE_MAP = new HashMap<>();
        DAILY_VALUE_MAP.put("alanine", new DictionaryNutrientObject("Alanine", null, "g"));
        DAILY_VALUE_MAP.put("alcohol", new DictionaryNutrientObject("Alcohol", null, "g"));
        DAILY_VALUE_MAP.put("arginine", new DictionaryNutrientObject("Arginine", null, "g"));
        DAILY_VALUE_MAP.put("aspartic_acid", new DictionaryNutrientObject("Aspartic acid", null, "g"));
        DAILY_VALUE_MAP.put("betaine", new DictionaryNutrientObject("Betaine", null, "mg"));
        DAILY_VALUE_MAP.put("caffeine", new DictionaryNutrientObject("Caffeine", null, "mg"));
        DAILY_VALUE_MAP.put("calcium", new DictionaryNutrientObject("Calcium", 1000d, "mg"));
        DAILY_VALUE_MAP.put("calories", new DictionaryNutrientObject("Calories", null, "kcal"));
        DAILY_VALUE_MAP.put("carbs", new DictionaryNutrientObject("Carbohydrates", null, "g"));
        DAILY_VALUE_MAP.put("cholesterol", new DictionaryNutrientObject("Cholesterol", null, "mg"));
        DAILY_VALUE_MAP.put("choline", new DictionaryNutrientObject("Choline", 550d, "mg"));
        DAILY_VALUE_MAP.put("copper", new DictionaryNutrientObject("Copper", 2d, "mg"));
        DAILY_VALUE_MAP.put("cystine", new DictionaryNutrientObject("Cystine", null, "g"));
        DAILY_VALUE_MAP.put("fats", new DictionaryNutrientObject("Total Fat", null, "g"));
        // Fiber, the four fat subtypes, sugar, starch and net carbs have a leading tab in their
        // display names. The tab is part of the string handed to DictionaryNutrientObject, not
        // separate formatting.
        DAILY_VALUE_MAP.put("fiber", new DictionaryNutrientObject("\tFiber", 25d, "g"));
        DAILY_VALUE_MAP.put("fluoride", new DictionaryNutrientObject("Fluoride", null, "μg"));
        DAILY_VALUE_MAP.put("folate", new DictionaryNutrientObject("Folate", 400d, "μg"));
        DAILY_VALUE_MAP.put("fructose", new DictionaryNutrientObject("Fructose", null, "g"));
        DAILY_VALUE_MAP.put("galactose", new DictionaryNutrientObject("Galactose", null, "g"));
        DAILY_VALUE_MAP.put("glucose", new DictionaryNutrientObject("Glucose", null, "g"));
        DAILY_VALUE_MAP.put("glutamic_acid", new DictionaryNutrientObject("Glutamic acid", null, "g"));
        DAILY_VALUE_MAP.put("glycine", new DictionaryNutrientObject("Glycine", null, "g"));
        DAILY_VALUE_MAP.put("histidine", new DictionaryNutrientObject("Histidine", null, "g"));
        DAILY_VALUE_MAP.put("hydroxyproline", new DictionaryNutrientObject("Hydroxyproline", null, "g"));
        DAILY_VALUE_MAP.put("iron", new DictionaryNutrientObject("Iron", 8d, "mg"));
        DAILY_VALUE_MAP.put("isoleucine", new DictionaryNutrientObject("Isoleucine", null, "g"));
        DAILY_VALUE_MAP.put("lactose", new DictionaryNutrientObject("Lactose", null, "g"));
        DAILY_VALUE_MAP.put("leucine", new DictionaryNutrientObject("Leucine", null, "g"));
        DAILY_VALUE_MAP.put("lycopene", new DictionaryNutrientObject("Lycopene", null, "μg"));
        DAILY_VALUE_MAP.put("lysine", new DictionaryNutrientObject("Lysine", null, "g"));
        DAILY_VALUE_MAP.put("magnesium", new DictionaryNutrientObject("Magnesium", 350d, "mg"));
        DAILY_VALUE_MAP.put("maltose", new DictionaryNutrientObject("Maltose", null, "g"));
        DAILY_VALUE_MAP.put("manganese", new DictionaryNutrientObject("Manganese", 2d, "mg"));
        DAILY_VALUE_MAP.put("methionine", new DictionaryNutrientObject("Methionine", null, "g"));
        DAILY_VALUE_MAP.put("monounsaturated_fats",
                new DictionaryNutrientObject("\tMonounsaturated fat", null, "g"));
        DAILY_VALUE_MAP.put("niacin", new DictionaryNutrientObject("Niacin", 20d, "mg"));
        DAILY_VALUE_MAP.put("phenylalanine", new DictionaryNutrientObject("Phenylalanine", null, "g"));
        DAILY_VALUE_MAP.put("phosphorus", new DictionaryNutrientObject("Phosphorus", 1000d, "mg"));
        DAILY_VALUE_MAP.put("polyunsaturated_fats",
                new DictionaryNutrientObject("\tPolyunsaturated fat", null, "g"));
        DAILY_VALUE_MAP.put("potassium", new DictionaryNutrientObject("Potassium", null, "mg"));
        DAILY_VALUE_MAP.put("price", new DictionaryNutrientObject("Price", null, "USD"));
        DAILY_VALUE_MAP.put("proline", new DictionaryNutrientObject("Proline", null, "g"));
        DAILY_VALUE_MAP.put("proteins", new DictionaryNutrientObject("Protein", null, "g"));
        DAILY_VALUE_MAP.put("retinol", new DictionaryNutrientObject("Retinol", null, "μg"));
        // Non-integral daily values such as 1.7 are double literals, and whole numbers elsewhere
        // carry the d suffix so that every daily value is a double literal rather than an int.
        DAILY_VALUE_MAP.put("riboflavin", new DictionaryNutrientObject("Riboflavin", 1.7, "mg"));
        DAILY_VALUE_MAP.put("saturated_fats",
                new DictionaryNutrientObject("\tSaturated fat", null, "g"));
        DAILY_VALUE_MAP.put("selenium", new DictionaryNutrientObject("Selenium", 70d, "μg"));
        DAILY_VALUE_MAP.put("serine", new DictionaryNutrientObject("Serine", null, "g"));
        DAILY_VALUE_MAP.put("sodium", new DictionaryNutrientObject("Sodium", 2400d, "mg"));
        DAILY_VALUE_MAP.put("thiamine", new DictionaryNutrientObject("Thiamine", 1.5, "mg"));
        DAILY_VALUE_MAP.put("threonine", new DictionaryNutrientObject("Threonine", null, "g"));
        DAILY_VALUE_MAP.put("trans_fats", new DictionaryNutrientObject("\tTrans fat", null, "g"));
        DAILY_VALUE_MAP.put("tryptophan", new DictionaryNutrientObject("Tryptophan", null, "g"));
        DAILY_VALUE_MAP.put("tyrosine", new DictionaryNutrientObject("Tyrosine", null, "g"));
        DAILY_VALUE_MAP.put("valine", new DictionaryNutrientObject("Valine", null, "g"));
        DAILY_VALUE_MAP.put("vit_a", new DictionaryNutrientObject("Vit A", 900d, "μg"));
        DAILY_VALUE_MAP.put("vit_b6", new DictionaryNutrientObject("Vit B6", 1.3, "mg"));
        DAILY_VALUE_MAP.put("vit_b12", new DictionaryNutrientObject("Vit B12", 2.4, "μg"));
        DAILY_VALUE_MAP.put("vit_c", new DictionaryNutrientObject("Vit C", 60d, "mg"));
        DAILY_VALUE_MAP.put("vit_d", new DictionaryNutrientObject("Vit D", 15d, "μg"));
        DAILY_VALUE_MAP.put("vit_d2", new DictionaryNutrientObject("Vit D2", null, "μg"));
        DAILY_VALUE_MAP.put("vit_d3", new DictionaryNutrientObject("Vit D3", null, "μg"));
        DAILY_VALUE_MAP.put("vit_e", new DictionaryNutrientObject("Vit E", 30d, "mg"));
        DAILY_VALUE_MAP.put("vit_k", new DictionaryNutrientObject("Vit K", 120d, "μg"));
        DAILY_VALUE_MAP.put("water", new DictionaryNutrientObject("Water", null, "g"));
        DAILY_VALUE_MAP.put("zinc", new DictionaryNutrientObject("Zinc", 15d, "mg"));
        DAILY_VALUE_MAP.put("alpha_carotene", new DictionaryNutrientObject("Alpha carotene", null, "μg"));
        DAILY_VALUE_MAP.put("beta_carotene", new DictionaryNutrientObject("Beta carotene", null, "μg"));
        DAILY_VALUE_MAP.put("pantothenic_acid", new DictionaryNutrientObject("Pantothenic acid", null, "mg"));
        DAILY_VALUE_MAP.put("vit_a_iu", new DictionaryNutrientObject("Vit A IU", null, "IU"));
        DAILY_VALUE_MAP.put("vit_d_iu", new DictionaryNutrientObject("Vit D IU", null, "IU"));
        DAILY_VALUE_MAP.put("starch", new DictionaryNutrientObject("\tStarch", null, "g"));
        DAILY_VALUE_MAP.put("sucrose", new DictionaryNutrientObject("Sucrose", null, "g"));
        DAILY_VALUE_MAP.put("sugar", new DictionaryNutrientObject("\tSugar", null, "g"));
        DAILY_VALUE_MAP.put("theobromine", new DictionaryNutrientObject("Theobromine", null, "mg"));
        DAILY_VALUE_MAP.put("ala_fatty_acid", new DictionaryNutrientObject("ALA", null, "g"));
        DAILY_VALUE_MAP.put("dha_fatty_acid", new DictionaryNutrientObject("DHA", null, "g"));
        DAILY_VALUE_MAP.put("epa_fatty_acid", new DictionaryNutrientObject("EPA", null, "g"));
        DAILY_VALUE_MAP.put("dpa_fatty_acid", new DictionaryNutrientObject("DPA", null, "g"));
        DAILY_VALUE_MAP.put("total_omega_3", new DictionaryNutrientObject("Total omega 3", null, "g"));
        DAILY_VALUE_MAP.put("total_omega_6", new DictionaryNutrientObject("Total omega 6", null, "g"));
        // No nutrient map supplies net_carbs unless a caller computes it. An entry still exists
        // here so that lookups for the computed key find a name and unit.
        DAILY_VALUE_MAP.put("net_carbs", new DictionaryNutrientObject("\tNet carbs", null, "g"));

        // The order of these five puts defines section numbers 0 to 4 everywhere. Swapping two
        // lines changes which list every position-based caller sees, including which section a
        // caller treats as section 0.
        CATEGORIES.put(R.string.nutritionFactsCaps, nutritionFactsKeys);
        CATEGORIES.put(R.string.vitaminsAndMineralsCaps, vitaminsAndMineralsKeys);
        CATEGORIES.put(R.string.fattyAcidsCaps, fattyAcidsKeys);
        CATEGORIES.put(R.string.aminoAcidsCaps, aminoAcidsKeys);
        CATEGORIES.put(R.string.sugarsCaps, sugarsKeys);
    }

    /**
     * Counts the keys of the category at categoryNumber that have a non-null value in
     * nutritionMap. If excludeZeros is true, values equal to zero are also skipped. For example,
     * with {fats: 5.0, sodium: 0.0} and category 0, the result is 2 without excluding zeros and 1
     * with it. The filter matches getKeysForCategoryNumber, so this count equals the size of that
     * method's list for the same arguments.
     */
    public static int calculateItemCountForCategoryNumber(Map<String, Double> nutritionMap, int categoryNumber, boolean excludeZeros)
    {
        int count = 0;
        // A categoryNumber outside 0 to 4 makes getCategoryTitle throw
        // ArrayIndexOutOfBoundsException before any counting happens.
        int categoryTitle = getCategoryTitle(categoryNumber);
        List<String> categoryEntryKeys = CATEGORIES.get(categoryTitle);
        if (categoryEntryKeys != null)
        {
            for (String key : categoryEntryKeys)
            {
                // A key that is missing from nutritionMap and a key mapped to null both return
                // null here, so both are left out of the count.
                Double value = nutritionMap.get(key);
                if (value != null)
                {
                    if (excludeZeros)
                    {
                        // Unboxing makes this a numeric comparison. -0.0 is treated as zero and
                        // skipped, while NaN compares unequal to 0 and is counted.
                        if (value != 0)
                        {
                            count++;
                        }
                    }
                    else
                    {
                        count ++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns the R.string id of the category at a position in insertion order. For example,
     * position 1 yields R.string.vitaminsAndMineralsCaps.
     */
    public static int getCategoryTitle(int categoryNumber)
    {
        // Copies the key set into a new array on every call, which costs time in proportion to the
        // number of categories. The Object element is cast to Integer and unboxed to int.
        return (Integer)CATEGORIES.keySet().toArray()[categoryNumber];
    }

    /**
     * Uses the same filter as calculateItemCountForCategoryNumber but collects the matching keys
     * instead of counting them. Keys keep the order of the category list, not the order of
     * nutritionMap. A fresh ArrayList is returned each time, so callers may change it without
     * affecting CATEGORIES.
     */
    public static List<String> getKeysForCategoryNumber(Map<String, Double> nutritionMap, int categoryNumber, boolean excludeZeros)
    {
        int categoryTitle = getCategoryTitle(categoryNumber);
        List<String> categoryEntryKeys = CATEGORIES.get(categoryTitle);
        // Starts empty and stays empty when no key in the category passes the filter, so callers
        // get an empty list rather than null.
        List<String> returnList = new ArrayList<>();
        if (categoryEntryKeys != null)
        {
            for (String key : categoryEntryKeys)
            {
                // A null nutritionMap throws NullPointerException here, because every category
                // list has at least one key.
                Double specificNutritionValue = nutritionMap.get(key);
                if (specificNutritionValue != null)
                {
                    if (excludeZeros)
                    {
                        // The zero test works like the one in the count method: -0.0 is dropped
                        // and NaN is kept.
                        if (specificNutritionValue != 0)
                        {
                            returnList.add(key);
                        }
                    }
                    else
                    {
                        returnList.add(key);
                    }
                }
            }
        }
        return returnList;
    }
}
