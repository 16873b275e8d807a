/*
 * Builds a two-meal diet from JSON holding milk and an apple, and checks calories and price per
 * meal and in total. It then checks that switching milk's unit index keeps its weight and
 * calories.
 */
package com.ixbetix.models;

import static org.junit.Assert.assertEquals;

import com.ixbetix.helper_classes.GsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Json;

@RunWith(RobolectricTestRunner.class)
public class PlannerArithmeticTest {
    /**
     * One uneaten meal with id number + 1, holding one food whose id is 10 + number.
     */
    private static Object meal(int number, String foodUri, double amount, int units) {
        return Json.obj("id", number + 1, "meal_number", number, "eaten", false,
                "foods", Json.array(java.util.Collections.singletonList(Json.obj("id", 10 + number, "amount", amount, "units", units, "food", Backend.get().foods.food(foodUri)))));
    }

    @Test
    public void aDaysTotalsAreItsFoodsInTheirAmountsAndUnitsAndAChangeOfUnitKeepsThem() {
        // milk: 50 kcal and $0.10 per 100 g, a cup is 244 g; apple: 52 kcal and $0.40 per 100 g, a medium one is 182 g
        ETMDietObject diet = GsonHelper.fromJson(Json.obj("id", 1, "resource_uri", "/api/v1/dietplan/1/", "num_meals", 2,
                "meals", Json.array(java.util.Arrays.asList(Json.tree(meal(0, "/api/v1/food/2/", 2, 1)), Json.tree(meal(1, "/api/v1/food/16/", 1.5, 1))))).toString(), ETMDietObject.class);
        ETMFoodObject milk = diet.getMealAtIndex(0).getFoodAtIndex(0);
        // 2 cups of milk are 488 g, and 488 × 50/100 gives 244 kcal; 1.5 apples are 273 g, giving
        // 141.96 kcal.
        assertEquals(244, diet.getMealAtIndex(0).calculateCalories(), 1e-9);
        assertEquals(141.96, diet.getMealAtIndex(1).calculateCalories(), 1e-9);
        assertEquals(385.96, diet.totalCalories(), 1e-9);
        // Price is 488 × 0.10/100 = 0.488 for the milk plus 273 × 0.40/100 = 1.092 for the apple.
        assertEquals(0.488 + 1.092, diet.totalPriceEstimate(), 1e-9);

        // After the unit change, milk still weighs 488 g and gives 244 kcal, and its serving
        // amount reads 2.
        milk.changeIndexAndUpdateAmount(0);
        assertEquals(488, milk.calculateCurrentAmount(), 1e-9);
        assertEquals(2, milk.getServingAmount(), 1e-9);
        assertEquals(244, milk.calculateCalories(), 1e-9);
    }
}
