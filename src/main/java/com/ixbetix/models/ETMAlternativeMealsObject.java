package com.ixbetix.models;

/**
 * The meal being replaced and the meals offered instead of it. A null list means no alternatives.
 */
public class ETMAlternativeMealsObject {
    private ETMMealObject currentMeal;
    private ETMMealList alternativeMeals;

    public ETMAlternativeMealsObject(ETMMealObject currentMeal, ETMMealList alternativeMeals) {
        this.currentMeal = currentMeal;
        this.alternativeMeals = alternativeMeals != null ? alternativeMeals : new ETMMealList();
    }

    public ETMMealObject getCurrentMeal() {
        return currentMeal;
    }

    public int getNumAlternativeMeals() {
        return alternativeMeals.size();
    }

    public ETMMealObject getAlternativeMealAtIndex(int index) {
        return alternativeMeals.get(index);
    }
}
