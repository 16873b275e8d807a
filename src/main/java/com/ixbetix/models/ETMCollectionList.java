/*
 * Models a food collection read by Gson, with helpers that build its image and share links from
 * the app base URL. A gsonfire post-processor registers each deserialized instance for an event
 * whose name ends in the collection id. When that event later delivers updated collection data,
 * the title, food count and description are copied onto this instance.
 */
package com.ixbetix.models;

import com.ixbetix.AppServerUrl;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import io.gsonfire.PostProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class ETMCollectionList implements Serializable {
    /**
     * The JSON id maps to pk, which also forms the event name in registerListeners.
     */
    @SerializedName("id")
    public int pk;

    public String resourceUri;

    public int numFoods;

    public String secretUrl;
    private String collectionImageUrl;

    public String originalAuthor;

    public boolean isFeatured;
    public boolean isCurated;
    public boolean isPublic;

    public boolean isFollowed;
    public int numFollowers;

    public String title;
    public String description;

    public Date created;
    public String user;
    public Date lastUpdated;

    public ArrayList<ETMFoodObject> foods;


    /**
     * Only objects passing through this post-processor call registerListeners automatically;
     * objects built any other way need a direct call.
     */
    public static PostProcessor<ETMCollectionList> getPostProcessor() {
        return new PostProcessor<ETMCollectionList>() {
            @Override
            public void postDeserialize(ETMCollectionList result, JsonElement src, Gson gson) {
                // Guards against a null result so registration is skipped rather than throwing.
                if (result != null) {
                    result.registerListeners();
                }
            }

            @Override
            public void postSerialize(JsonElement result, ETMCollectionList src, Gson gson) {
            }
        };
    }


    //region public methods
    public String getImageUrl() {
        // A value already containing the image host is returned unchanged. Any other value is
        // treated as a path, so "media/x.png" becomes the base URL followed by "media/x.png".
        if (collectionImageUrl.contains("images.ixbetix")) {
            return collectionImageUrl;
        }

        return AppServerUrl.getAppBaseUrl() + collectionImageUrl;
    }

    public String getShareableCollectionLink() {
        // Built as base URL + "collections/" + secretUrl, so the base URL must end with a slash
        // for a valid link.
        return AppServerUrl.getAppBaseUrl() + "collections/" + secretUrl;
    }
    //endregion public methods


    //region notification listeners
    private transient ModelEventHandler.ModelEventListener<ETMCollectionList> mDisplayInformationUpdatedListener;
    /**
     * The listener sits in a transient field, so Java serialization and Gson both skip it.
     */
    public void registerListeners() {
        mDisplayInformationUpdatedListener = new ModelEventHandler.ModelEventListener<ETMCollectionList>() {
            @Override
            public void modelEventOccurred(ETMCollectionList foodData) {
                ETMCollectionList.this.updateDisplayProperties(foodData);
            }
        };

        ModelEventHandler.registerForCustomEvent("13_" + pk, mDisplayInformationUpdatedListener);
    }

    /**
     * Copies only title, numFoods and description; foods, follower counts and the other fields
     * keep their old values.
     */
    public void updateDisplayProperties(ETMCollectionList collectionData) {
        this.title = collectionData.title;
        this.numFoods = collectionData.numFoods;
        this.description = collectionData.description;
    }
    //endregion notification listeners
}
