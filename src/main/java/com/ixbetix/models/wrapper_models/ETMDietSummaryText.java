/*
 * Plain totals of calories, carbs, proteins and fats, plus a meal count.
 */
package com.ixbetix.models.wrapper_models;

 public class ETMDietSummaryText {
    public double calories,carbs,proteins,fats;
    public int numMeals;
}
