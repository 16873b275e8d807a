/*
 * One direction step with its text, resource URI, id and a position given by order.
 */
package com.ixbetix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ETMDirectionObject implements Serializable {

    public String text;
    public String resourceUri;
    @SerializedName("id")
    public Integer pk;

    public int order;
}
