/*
 * Supplies nutrition figures for whatever diet a subclass returns from getDietObject. The calorie,
 * carb, fat and protein getters hand off to the diet's own totals and return 0 when the diet is
 * null. getFullNutrition instead walks diet, then meals, then foods, adding each food's nutrient
 * values scaled by its amount into one map. getDietObject is called again by every getter, so no
 * diet is cached here.
 */
package com.ixbetix.event_handlers.diets;

import android.content.Context;

import com.ixbetix.R;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractDietObjectHandler implements Serializable {

    /**
     * May return null; every getter in this class treats a null diet as empty.
     */
    abstract public ETMDietObject getDietObject();

    private void addDietNutritionInfo(Map<String, Double> nutritionInfoMapToUpdate) {
        ETMDietObject dietObject = getDietObject();

        if (dietObject != null) {
            for (int i = 0; i < dietObject.getNumMeals(); i++) {
                ETMMealObject meal = dietObject.getMealAtIndex(i);

                addMealNutritionInfo(nutritionInfoMapToUpdate, meal);
            }
        }
    }

    /**
     * Nutrient values are per 100 g. For example, a food with numberOf100Grams 1.5 and 10 for
     * protein adds 15 to the protein total.
     */
    private void addFoodNutritionInfo(Map<String, Double> nutritionInfoMapToUpdate, ETMFoodObject food) {
        double numberOf100Grams = food.numberOf100Grams();

        for (String entry : food.food.nutrition.keySet()) {
            Double nutritionValue = food.food.nutrition.get(entry);

            // Keys with a null value are skipped, so such a nutrient appears in the result only if
            // some other food supplies a value for it.
            if (nutritionValue != null) {
                Double addToVal = nutritionInfoMapToUpdate.get(entry);
                if (addToVal == null) {
                    addToVal = 0.0;
                }

                nutritionInfoMapToUpdate.put(entry, addToVal + (numberOf100Grams * nutritionValue));
            }
        }
    }

    /**
     * Protected so the meal handler can total a single meal. A null meal adds nothing.
     */
    protected void addMealNutritionInfo(Map<String, Double> nutritionInfoMapToUpdate, ETMMealObject meal) {
        if (meal != null) {
            for (int i = 0; i < meal.getNumFoods(); i++) {
                ETMFoodObject food = meal.getFoodAtIndex(i);

                addFoodNutritionInfo(nutritionInfoMapToUpdate, food);
            }
        }
    }

    public String getActionBarTitle(Context context) {
        return context.getString(R.string.fullNutritionDetails);
    }

    public double getCalories() {
        ETMDietObject dietObject = getDietObject();
        if (dietObject != null) {
            return dietObject.totalCalories();
        }

        return 0;
    }

    public double getCarbs() {
        ETMDietObject dietObject = getDietObject();
        if (dietObject != null) {
            return dietObject.appropriateCarbs();
        }

        return 0;
    }

    public double getFats() {
        ETMDietObject dietObject = getDietObject();
        if (dietObject != null) {
            return dietObject.totalFats();
        }

        return 0;
    }

    /**
     * A new map is built on each call; it is empty when there is no diet or no foods.
     */
    public Map<String, Double> getFullNutrition() {
        Map<String, Double> nutritionInfo = new HashMap<>();
        addDietNutritionInfo(nutritionInfo);

        return nutritionInfo;
    }

    public double getProteins() {
        ETMDietObject dietObject = getDietObject();
        if (dietObject != null) {
            return dietObject.totalProteins();
        }

        return 0;
    }
}
