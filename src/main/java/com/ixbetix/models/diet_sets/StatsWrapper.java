package com.ixbetix.models.diet_sets;

import java.io.Serializable;

/**
 * Average calories and macro grams of a set of plans.
 */
public class StatsWrapper implements Serializable {
    public float calories;
    public float carbs;
    public float fats;
    public float proteins;

    public StatsWrapper(float calories, float carbs, float fats, float proteins) {
        this.calories = calories;
        this.carbs = carbs;
        this.fats = fats;
        this.proteins = proteins;
    }
}
