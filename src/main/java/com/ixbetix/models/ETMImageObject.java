/*
 * Serializable food image record whose JSON id maps to pk. The curated flag is nullable, but it is
 * read through a getter that turns null into false.
 */
package com.ixbetix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ETMImageObject implements Serializable {

    public boolean isPrimaryImage;
    public String uploader;
    @SerializedName("id")
    public Integer pk;
    private Boolean curated;
    public String image;
    public String thumbnail;
    public int foodId;
    public String resourceUri;

    /**
     * Never returns null; a missing curated value reads as false.
     */
    public Boolean getCurated() {
        if (curated != null) {
            return curated.booleanValue();
        } else {
            return false;
        }
    }

    public void setCurated(Boolean curated) {
        this.curated = curated;
    }
}
