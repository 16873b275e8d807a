package com.ixbetix.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ETMDietSummary {

    //region instance variables
    public String title;
    public String summary;
    public String dietKey;
    @SerializedName("id")
    public Integer pk;
    public String resourceUri;
    public Date dateAdded;

    public boolean sandbox;

    private int numMeals;
    //endregion instance variables


    //region public methods
    @Override
    public String toString() {
        return title;
    }
    //endregion public methods
}
