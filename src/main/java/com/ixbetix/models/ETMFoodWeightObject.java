/*
 * Serializable value holding a food's unit weight, with plain getters and setters.
 */
package com.ixbetix.models;

import java.io.Serializable;

/**
 * One unit of a food: amount of description weighs grams (e.g. 1 "cup" = 240 g).
 */
public class ETMFoodWeightObject implements Serializable {
    /**
     * Setters change each field on its own, so grams is not rescaled when amount changes.
     */
    private double amount;
    private String description;
    /**
     * Weight of the whole amount, not of one unit: amount 2 and grams 480 give 240 g per unit.
     */
    private double grams;

    public ETMFoodWeightObject(double amount, String description, double grams) {
        this.amount = amount;
        this.description = description;
        this.grams = grams;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public double getGrams() {
        return grams;
    }

    public void setGrams(double grams) {
        this.grams = grams;
    }
}
