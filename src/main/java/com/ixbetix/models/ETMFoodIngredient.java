/*
 * A food object that also carries its position as an ingredient.
 */
package com.ixbetix.models;

public class ETMFoodIngredient extends ETMFoodObject {
    public int order;
}
