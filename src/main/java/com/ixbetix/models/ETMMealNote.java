/*
 * Serializable meal note: public text, plus a private pk read from the JSON id and a private
 * resource URI.
 */
package com.ixbetix.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ETMMealNote implements Serializable {
    @Expose(serialize = false, deserialize = false)
    private static final String TAG = ETMMealNote.class.getSimpleName();
    @SerializedName("id")
    private Integer pk;
    private String resourceUri;
    public String text;
}
