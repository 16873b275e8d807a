/*
 * Models one food or recipe as it is deserialized from server JSON. It resolves display images and
 * icons lazily and talks to the web bridge for recipe details, ratings and image uploads. After
 * deserialization, the post-processor fixes defaults and registers listeners on event names built
 * from pk. Favorite, image, rating and custom-food updates then reach this instance through those
 * listeners. Image and thumbnail URLs are cached in currentImageURL and currentThumbnailURL;
 * addNewImage overwrites that cache. unregisterListeners must be called with the same pk to
 * release the listeners.
 */
package com.ixbetix.models;

import android.content.Context;
import android.util.Log;

import com.ixbetix.AppConstants;
import com.ixbetix.AppHelpers;
import com.ixbetix.AppServerUrl;
import com.ixbetix.R;
import com.ixbetix.events.NewImageDownloadedEvent;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.wrapper_models.ETMRecipeWrapper;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.descriptor.FormOptionsMap;

import org.greenrobot.eventbus.EventBus;

import io.gsonfire.PostProcessor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ETMFoodInfoObject implements Serializable {
    private static final String TAG = "ETMFoodInfoObject";

    /**
     * Not sent back to the server; recomputed from the shared favorites list in postDeserialize
     * and updated by the "0_" event.
     */
    @Expose(serialize = false)
    public boolean isBlocked;
    @Expose(serialize = false)
    public boolean isFavorite;
    public boolean breakfast;
    public int cookTime;
    public int defaultUnits;
    public boolean accurateGrams;

    public int categoryId;

    public boolean keepsWell;

    public boolean mainDish;

    public String model;

    public int numberOfIngredients;
    public int prepTime;

    public String resourceUri;

    public String slug;
    public boolean singleServing;
    public String uploader;
    public int userId;

    @Expose(serialize = false)
    public List<String> unitDescriptions;
    @Expose(serialize = false)
    public FormOptionsMap<Integer, String> unitDescriptionsFormOptions;

    /**
     * Defaults to 1; postDeserialize also turns a deserialized 0 back into 1.
     */
    @SerializedName("number_servings")
    public int servings = 1;

    @Expose(serialize = false)
    public double scale = 1.0;

    @SerializedName("previous_food_id")
    public Integer previousFoodPk;

    public String foodName;

    @SerializedName("description")
    public String foodDescription;
    @SerializedName("base_food_id")
    public Integer baseFoodPk;
    @SerializedName("base_recipe")
    public Integer baseRecipe;
    @SerializedName("id")
    public Integer pk;

    public ArrayList<ETMDirectionObject> directions;
    public ArrayList<ETMFoodIngredient> ingredients;

    public LinkedList<ETMImageObject> images;

    /**
     * Transient so neither Java serialization nor Gson carries the listeners; they are rebuilt by
     * registerListeners.
     */
    private transient ModelEventHandler.ModelEventListener<Boolean> mFavoriteEventListener;
    private transient ModelEventHandler.ModelEventListener<ETMImageObject> mImageUpdatedListener;
    private transient ModelEventHandler.ModelEventListener<ETMFoodInfoObject> mCustomFoodEventListener;
    private transient ModelEventHandler.ModelEventListener<ETMFoodRating> mFoodRatingEventListener;


    @Expose(serialize = false)
    public String currentImageURL = null;

    @Expose(serialize = false)
    public String currentThumbnailURL = null;

    public ETMFoodRating foodRating;

    public ArrayList<ETMFoodWeightObject> weights;
    public int foodGroup;

    public Map<String, Double> nutrition;

    /**
     * Both lists must be present; a recipe with ingredients but no directions is still treated as
     * not downloaded.
     */
    private boolean areIngredientsAndDirectionsDownloaded() {
        if (this.ingredients != null && this.directions != null) return true;
        return false;
    }

    /**
     * Prepends the image host to a path that should already start with "/site_media/" or another
     * absolute path.
     */
    private String formImageUrl(String url) {
        return "https://images.mealapp.example" + url;
    }

    /**
     * Adds the site media prefix when a path lacks it, as getImageObject does.
     */
    private String siteMediaPath(String path) {
        if (path == null || path.startsWith("/site_media/")) return path;
        return "/site_media/" + path;
    }

    /**
     * Recipes look up icons by categoryId in the recipes table; other foods use foodGroup in the
     * basic foods table. A group of 0, or one with no table entry, gets the missing-thumbnail
     * path.
     */
    private String getFoodIcon() {
        int foodGroup = getFoodGroup();
        String modelName = "";
        if (isRecipe()) {
            foodGroup = categoryId;
            modelName = "recipes";
        } else {
            modelName = "basic_foods";
        }

        String foodGroupAsString = Integer.toString(foodGroup);
        ETMIconSearch iconSearch = AppConstants.getIconSearch();
        ArrayList iconSearchWords;
        if (modelName.equals("recipes")) {
            iconSearchWords = iconSearch.recipes.get(foodGroupAsString);
        } else {
            iconSearchWords = iconSearch.basicFoods.get(foodGroupAsString);
        }
        // Each entry is a pair of space-separated keywords and an icon path. The first entry with
        // a keyword contained in the lowercased food name wins. The last entry is returned without
        // checking. Example: with three entries and no keyword hits in the first two, the third
        // entry's icon is returned.
        if ((foodGroup != 0) && (iconSearchWords != null)) {
            int i = 0;
            Iterator wordIterator = iconSearchWords.iterator();
            while (i < iconSearchWords.size()) {
                ArrayList keywordArray = (ArrayList) wordIterator.next();
                i++;
                // The last entry is the fallback icon for the group
                if (i == iconSearchWords.size()) return (String) keywordArray.get(1);
                String keywordString = (String) keywordArray.get(0);
                String[] keywords = keywordString.split(" ");
                String lowercaseFoodName = this.foodName.toLowerCase();
                if (keywords.length > 0) {
                    for (String keyword : keywords) {
                        if (lowercaseFoodName.contains(keyword)) {
                            return (String) keywordArray.get(1);
                        }
                    }
                }
            }

            // Reached only when the group's keyword list is empty, since the loop otherwise always
            // returns at its last entry.
            ETMDefaultIcons defaultIcons = AppConstants.getDefaultIcons();
            Map defaultIconsToUse;
            if (modelName.equals("recipes")) {
                defaultIconsToUse = defaultIcons.recipes;
            } else {
                defaultIconsToUse = defaultIcons.basicFoods;
            }

            return (String) defaultIconsToUse.get(foodGroupAsString);
        } else {
            return "/site_media/missing_thumbnail1.jpg";
        }
    }

    /**
     * Picks an image in priority order. First comes the current user's upload with the highest pk,
     * then the manager's upload with a higher pk than any chosen so far. After that comes the
     * first primary image, then the first curated image. If none is found, a placeholder is built
     * with the food icon as thumbnail. Example: own uploads with pk 3 and 7 give pk 7.
     */
    private ETMImageObject getImageObject() {
        double mostRecentPk = 0;
        ETMImageObject imageToUse = null;


        for (ETMImageObject imageObject : getImages()) {
           if ((imageObject.uploader != null) && imageObject.uploader.equals(ETMUserProfile.getSharedProfile().username) && (imageObject.pk > mostRecentPk)) {
                imageToUse = imageObject;
                mostRecentPk = imageObject.pk;
            }
        }

        if ((imageToUse == null) && ETMUserProfile.getSharedProfile().managerUsername != null) {
            for (ETMImageObject imageObject : getImages()) {
                if ((imageObject.uploader != null) && imageObject.uploader.equals(ETMUserProfile.getSharedProfile().managerUsername) && (imageObject.pk > mostRecentPk)) {
                    imageToUse = imageObject;
                    mostRecentPk = imageObject.pk;
                }
            }
        }

        if (imageToUse == null) {
            for (ETMImageObject imageObject : getImages()) {
                if (imageObject.isPrimaryImage) {
                    imageToUse = imageObject;
                    break;
                }
            }
        }

        if (imageToUse == null) {
            for (ETMImageObject imageObject : getImages()) {
                if (imageObject.getCurated()) {
                    imageToUse = imageObject;
                    break;
                }
            }
        }

        String imageUrl;
        String thumbnailUrl;

        if (imageToUse == null) {
            imageToUse = new ETMImageObject();
            imageToUse.thumbnail = getFoodIcon();
            imageToUse.image = "/images/app_recipe_image_placeholder.jpg";
            imageToUse.uploader = null;
        } else {
            // Mutates the chosen image object in place so later callers see the prefixed paths
            // too.
            thumbnailUrl = imageToUse.thumbnail;
            if (!thumbnailUrl.startsWith("/site_media/")) {
                imageToUse.thumbnail = "/site_media/" + thumbnailUrl;
            }

            imageUrl = imageToUse.image;
            if (!imageUrl.startsWith("/site_media/")) {
                imageToUse.image = "/site_media/" + imageUrl;
            }
        }

        return imageToUse;
    }

    /**
     * Lazily creates the list so callers never iterate over null, including for foods deserialized
     * without images.
     */
    private LinkedList<ETMImageObject> getImages() {
        if (this.images == null) this.images = new LinkedList<ETMImageObject>();
        return this.images;
    }

    /**
     * Only deserialization does work; it hands off to postDeserialize on the instance Gson just
     * built.
     */
    public static PostProcessor<ETMFoodInfoObject> getPostProcessor() {
        return new PostProcessor<ETMFoodInfoObject>() {
            public void postDeserialize(ETMFoodInfoObject object, JsonElement src, Gson gson) {
                if (object != null) object.postDeserialize(src, gson);
            }

            public void postSerialize(JsonElement result, ETMFoodInfoObject src, Gson gson) {}
        };
    }

    /**
     * Adds the given image object to this recipe if it's not already part of the list
     */
    public void addNewImage(ETMImageObject newImage) {
        if (newImage != null) {
            FirebaseCrashlytics.getInstance().log("addNewImage: for "+this.resourceUri);
            Boolean imageExists = false;

            for (ETMImageObject image : getImages()) {
                if (image.resourceUri.equalsIgnoreCase(newImage.resourceUri)) {
                    imageExists = true;
                    break;
                }
            }

            if (!imageExists) {
                getImages().addFirst(newImage);
            }

            this.currentImageURL = formImageUrl(siteMediaPath(newImage.image));
            this.currentThumbnailURL = formImageUrl(siteMediaPath(newImage.thumbnail));

        } else {
            FirebaseCrashlytics.getInstance().log("addNewImage: image was null for "+this.resourceUri);
        }
    }

    /**
     * Built once from weights and cached, skipping null and empty descriptions. For descriptions
     * ["cup", "", "gram"] it gives ["cup", "gram"].
     */
    public List<String> availableUnitDescriptions() {
        if (unitDescriptions == null) {
            unitDescriptions = new ArrayList<>();
            for (ETMFoodWeightObject weight : weights) {
                String description = weight.getDescription();
                if (description != null && description.length() > 0) {
                    unitDescriptions.add(description);
                }
            }
        }

        return unitDescriptions;
    }

    /**
     * Keys stay equal to positions in weights because i advances even for skipped entries. For
     * descriptions ["cup", "", "gram"] it gives {0: "cup", 2: "gram"}.
     */
    public FormOptionsMap<Integer, String> availableUnitDescriptionsFormOptions() {
        if (unitDescriptionsFormOptions == null) {
            unitDescriptionsFormOptions = new FormOptionsMap<>();
            int i = 0;
            for (ETMFoodWeightObject weight : weights) {
                String description = weight.getDescription();
                if (description != null && description.length() > 0) {
                    unitDescriptionsFormOptions.put(i, description);
                }
                i++;
            }
        }

        return unitDescriptionsFormOptions;
    }

    /**
     * Non-recipes and recipes already holding both lists succeed at once without a request. A null
     * reply reports failure. Otherwise the response replaces ingredients, directions and uploader
     * before success is called.
     */
    public void downloadIngredientsAndDirections(final Callback callback) {
        if (this.isRecipe() && !areIngredientsAndDirectionsDownloaded()) {
            Map parameters = new LinkedTreeMap();
            parameters.put("food_resource_uri", this.resourceUri);
            parameters.put("food_id", String.valueOf(this.pk));

            FirebaseCrashlytics.getInstance().log("Downloading recipe info for food resource uri:" + this.resourceUri + " food id: " + this.pk);

            AppHelpers.getSharedJSBridge().callHandler("downloadRecipeInfo", parameters, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                @Override
                public void callback(String data) {
                    if (data == null) {
                        Log.e(TAG, "Data null when fetching recipe");
                        callback.failure();
                    } else {
                        ETMRecipeWrapper recipeWrapper = GsonHelper.getGson().fromJson(data, ETMRecipeWrapper.class);
                        ingredients = recipeWrapper.ingredients;
                        directions = recipeWrapper.directions;
                        uploader = recipeWrapper.uploader;
                        callback.success();
                    }
                }
            });
        } else {
            callback.success();
        }
    }

    public String foodOrRecipeStringForInternal() {
        return isRecipe() ? "recipe" : "food";
    }

    public String foodOrRecipeStringForUser(Context context) {
        return context.getString(isRecipe() ? R.string.recipe : R.string.food);
    }

    public Double getCalories() {
        return nutrition.get("calories");
    }

    public Double getCarbs() {
        return nutrition.get("carbs");
    }

    public Double getFats() {
        return nutrition.get("fats");
    }

    /**
     * Unlike the other nutrition getters, which may return null, this returns 0 when fiber is
     * absent or null, and logs it.
     */
    public double getFiber () {
        if (nutrition.containsKey("fiber") && (nutrition.get("fiber") != null)) {
            return nutrition.get("fiber");
        } else {
            FirebaseCrashlytics.getInstance().log("Null fiber for " + this.foodName + ", resource_uri: " + this.resourceUri);
            return 0;
        }
    }

    public int getFoodGroup() {
        return this.foodGroup;
    }

    /**
     * Combines the app base URL, "food" or "recipe", and the slug into the page path.
     */
    public String getFoodUrl() {
        return AppServerUrl.getAppBaseUrl()+foodOrRecipeStringForInternal()+"/view/"+this.slug+"/";
    }

    /**
     * Computed once from getImageObject and then served from the cache until addNewImage replaces
     * it.
     */
    public String getImage() {
        if (currentImageURL == null) {
            ETMImageObject imageObject = getImageObject();
            this.currentImageURL = formImageUrl(imageObject.image);
        }

        return currentImageURL;
    }

    public Double getPrice() {
        return nutrition.get("price");
    }

    public Double getProteins() {
        return nutrition.get("proteins");
    }

    /**
     * defaultUnits is used as an index into weights, so it must be a valid position there.
     */
    public String getServingSizeString() {
        return AppHelpers.formatAmountString(weights.get(this.defaultUnits).getAmount()) + " " + weights.get(this.defaultUnits).getDescription();
    }

    public String getThumbnail() {
        if (currentThumbnailURL == null) {
            ETMImageObject imageObject = getImageObject();
            this.currentThumbnailURL = formImageUrl(imageObject.thumbnail);
        }

        return currentThumbnailURL;
    }

    public ETMFoodWeightObject getWeight(int weightIndex) {
        return weights.get(weightIndex);
    }

    public ArrayList<ETMFoodWeightObject> getWeights() {
        return weights;
    }

    public boolean isPersonalized() {
        return (ETMUserProfile.getSharedProfile() != null) && ETMUserProfile.getSharedProfile().userId == this.userId;
    }

    public boolean isRecipe() {
        return "r".equals(model);
    }

    /**
     * Runs after Gson fills the fields. Favorites must be loaded before foods are parsed, or
     * isFavorite comes out false.
     */
    protected void postDeserialize(JsonElement src, Gson gson) {
        if (this.servings == 0) this.servings = 1;
        this.isFavorite = ETMFavoriteFoodsList.foodResourceUriIsFavorite(resourceUri);
        this.scale = 1.0;
        registerListeners();
    }

    /**
     * Event names are a numeric prefix joined to pk, so pk must be set before this runs. The
     * custom-food listener is added only when the uploader is the current user's username. Calling
     * this twice creates new listener objects while the old ones stay registered.
     */
    public void registerListeners() {
        this.mFavoriteEventListener = new ModelEventHandler.ModelEventListener<Boolean>() {
            @Override
            public void modelEventOccurred(Boolean isFavorite) {
                ETMFoodInfoObject.this.isFavorite = isFavorite;
            }
        };

        ModelEventHandler.registerForCustomEvent("0_" + this.pk, this.mFavoriteEventListener);

        this.mImageUpdatedListener = new ModelEventHandler.ModelEventListener<ETMImageObject>() {
            @Override
            public void modelEventOccurred(ETMImageObject imageObject) {
                addNewImage(imageObject);
            }
        };

        ModelEventHandler.registerForCustomEvent("7_" + this.pk, this.mImageUpdatedListener);

        this.mFoodRatingEventListener = new ModelEventHandler.ModelEventListener<ETMFoodRating>() {
            @Override
            public void modelEventOccurred(ETMFoodRating foodRatingUpdated) {
                ETMFoodInfoObject.this.foodRating = foodRatingUpdated;
            }
        };

        ModelEventHandler.registerForCustomEvent("12_"+this.pk, this.mFoodRatingEventListener);

        if (uploader != null && ETMUserProfile.getSharedProfile() != null && uploader.equals(ETMUserProfile.getSharedProfile().username)) {
            this.mCustomFoodEventListener = new ModelEventHandler.ModelEventListener<ETMFoodInfoObject>() {
                @Override
                public void modelEventOccurred(ETMFoodInfoObject updatedFoodInfoObject) {
                    // Skips an update that carries this same object, which would otherwise copy
                    // fields onto themselves.
                    if (ETMFoodInfoObject.this == updatedFoodInfoObject) return;
                    try {
                        AppHelpers.copyFields(updatedFoodInfoObject, ETMFoodInfoObject.this);
                        setWeights(updatedFoodInfoObject.getWeights());
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            };
            ModelEventHandler.registerForCustomEvent("8_"+this.pk, this.mCustomFoodEventListener);
        }
    }

    /**
     * Picking the current rating again clears it. For example, rating 4 then choosing 4 sends 0.
     * The local value changes at once. A non-empty reply replaces it and is broadcast on the "12_"
     * event to other copies of this food.
     */
    public void setFoodRating(int newFoodRating) {
        if (this.foodRating == null) this.foodRating = new ETMFoodRating();
        // Choosing the current rating again clears it
        if (this.foodRating.rating == newFoodRating) newFoodRating = 0;
        this.foodRating.rating = newFoodRating;

        Map parameters = new LinkedTreeMap();
        parameters.put("food_resource_uri", this.resourceUri);
        parameters.put("rating", newFoodRating);

        AppHelpers.getSharedJSBridge().callHandler("setFoodRating", parameters, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                if (data == null || data.isEmpty()) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("blank data when rating food"));
                } else {
                    ETMFoodInfoObject.this.foodRating = GsonHelper.fromJson(data, ETMFoodRating.class);
                    ModelEventHandler.triggerCustomEvent("12_" + ETMFoodInfoObject.this.pk, ETMFoodInfoObject.this.foodRating);
                }
            }
        });
    }

    /**
     * Sets the same flag on every ingredient; does nothing while ingredients have not been
     * downloaded.
     */
    public void setIngredientFullSerialization(boolean doSerialization) {
        if (this.ingredients != null) {
            for (ETMFoodIngredient ingredient : this.ingredients) {
                ingredient.fullSerialize = doSerialization;
            }
        }
    }

    public void setWeight(int weightIndex, ETMFoodWeightObject newWeight) {
        weights.set(weightIndex, newWeight);
    }

    public void setWeights(ArrayList<ETMFoodWeightObject> weights) {
        this.weights = weights;
    }

    /**
     * Uses the same pk-based names as registerListeners. The custom-food listener may be null here
     * if it was never registered.
     */
    public void unregisterListeners() {
        ModelEventHandler.unregisterForCustomEvent("12_"+this.pk, this.mFoodRatingEventListener);
        ModelEventHandler.unregisterForCustomEvent("0_"+this.pk, this.mFavoriteEventListener);
        ModelEventHandler.unregisterForCustomEvent("7_"+this.pk, this.mImageUpdatedListener);
        ModelEventHandler.unregisterForCustomEvent("8_"+this.pk, this.mCustomFoodEventListener);
    }

    /**
     * On a non-empty reply, the parsed image is broadcast on the "7_" event, added here and
     * announced on EventBus. addNewImage's resourceUri check keeps the image from being listed
     * twice if this object's own listener already added it.
     */
    public void uploadBase64Picture(String base64Picture) {
      FirebaseCrashlytics.getInstance().log("About to upload picture for "+this.resourceUri);
        Map parameters = new LinkedTreeMap();
        parameters.put("image",base64Picture);
        parameters.put("food_id",this.pk);
        parameters.put("food_resource_uri",this.resourceUri);

        AppHelpers.getSharedJSBridge().callHandler("addFoodImage", parameters, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                if (data != null && data.length() > 0) {
                    ETMImageObject imageObject = GsonHelper.getGson().fromJson(data, ETMImageObject.class);
                    FirebaseCrashlytics.getInstance().log("About to post event");
                    ModelEventHandler.triggerCustomEvent("7_"+ETMFoodInfoObject.this.pk,imageObject);
                    addNewImage(imageObject);
                    EventBus.getDefault().post(new NewImageDownloadedEvent(ETMFoodInfoObject.this.pk));
                } else {
                    FirebaseCrashlytics.getInstance().log("callback: error uploading image");
                }
            }
        });
    }
}
