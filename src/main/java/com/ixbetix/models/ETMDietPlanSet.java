/*
 * Serializable summary of a saved diet plan set: id mapped from the JSON id, title, description,
 * diet count and average calories and macronutrients.
 */
package com.ixbetix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ETMDietPlanSet implements Serializable {

    @SerializedName("id")
    public Integer pk;
    public String resourceUri;
    public Date created;
    public String title;
    public String description;
    public Float averageCalories;
    public Float averageProteins;
    public Float averageCarbs;
    public Float averageFats;
    public Integer numDiets;
}
