package com.ixbetix.models;

import android.content.Context;
import android.util.Log;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import io.gsonfire.PostProcessor;
import io.gsonfire.annotations.ExposeMethodResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * A meal item: an amount of a food in one of the food's weight units, optionally linked to other
 * items as leftovers. Amounts are kept unscaled in unitAmount, and food.scale is applied when they
 * are read.
 */
public class ETMFoodObject implements Serializable {

    private static final String TAG = "ETMFoodObject";

    @SerializedName("id")
    public Integer pk;

    /**
     * Never written out by Gson. It starts at 1.0 and survives the leftovers-updated field copy
     * unchanged.
     */
    @Expose(serialize = false)
    public double leftoversFamilyScale;

    public Date dateAdded;

    @SerializedName("meal_type_id")
    public Integer mealTypePk;

    // The resource_uri of the Meal this Meal Item belongs to
    public String meal;

    @SerializedName("amount")
    public double unitAmount;

    @SerializedName("units")
    public int unitIndex;

    /**
     * Excluded from both Gson directions, so it lives only in memory.
     */
    @Expose(deserialize = false, serialize = false)
    public float slideAmount;

    public String preparation;

    public int missingIngredients;

    @Expose(serialize = false)
    public ETMFoodInfoObject food;

    @Expose(serialize = false)
    public ArrayList<ETMFoodObject> makesLeftoversFor;

    @Expose(serialize = false)
    public ETMFoodObject usesLeftoversFrom;

    public String resourceUri;

    @Expose(serialize = false)
    public boolean isLeftovers;

    @Expose(serialize = false)
    public boolean hasLeftovers;

    public Date leftoversFrom;

    /**
     * Chooses what serializeFoodInfo emits under "food". It is never read from or written to JSON
     * itself.
     */
    @Expose(deserialize = false, serialize = false)
    public boolean fullSerialize = false;

    /**
     * Transient, so Java serialization drops these listeners. They are registered only from the
     * Gson post-processor, never after a Serializable round trip.
     */
    private transient ModelEventHandler.ModelEventListener<ETMFoodObject> mLeftoversUpdatedListener;
    private transient ModelEventHandler.ModelEventListener<ETMFoodObject> mLeftoversAmountAndUnitsListener;
    private transient ModelEventHandler.ModelEventListener<ETMFoodObject> mIsLeftoverRemovedListener;
    private transient ModelEventHandler.ModelEventListener<ETMFoodObject> mIsLeftoverMovedListener;
    private transient ModelEventHandler.ModelEventListener<ETMFoodObject> mHasLeftoversMovedListener;
    private transient ModelEventHandler.ModelEventListener mHasLeftoversRemovedListener;

    public ETMFoodObject() {
        leftoversFamilyScale = 1.0;
    }

    // Returns the amount with the given units
    // This will always be calculating with respect to PER ONE unit in foodWeights.
    private double calculateConvertedAmount(double amount, int sourceUnits, int targetUnits) {
        if (sourceUnits != targetUnits) {
            // The amount is converted through grams per one unit. For example, 2 of a unit
            // weighing 240 g per 1, into a unit weighing 15 g per 1, gives 2 * 240 / 15 = 32. A
            // target weight of 0 g yields Infinity or NaN rather than an exception.
            return amount * (food.getWeight(sourceUnits).getGrams() / food.getWeight(sourceUnits).getAmount()) * (food.getWeight(targetUnits).getAmount() / food.getWeight(targetUnits).getGrams());
        }

        return amount;
    }

    private double calculateFiber() {
        return numberOf100Grams() * food.getFiber();
    }

    private double calculateNetCarbs() {
        // Clamped so fiber larger than total carbs reports 0, not a negative value.
        return Math.max(calculateTotalCarbs() - calculateFiber(), 0);
    }

    private double calculateTotalCarbs() {
        return numberOf100Grams() * food.getCarbs();
    }

    // Returns the formatted amount in grams
    private String formatGrams() {
        // Includes food.scale. With scale 1, unitAmount 2 and 30 g per unit, this shows 60g.
        double numberOfGrams = food.scale * unitAmount * food.getWeight(unitIndex).getGrams();
        return AppHelpers.formatStringFromNumber(numberOfGrams) + "g";
    }

    public static PostProcessor<ETMFoodObject> getPostProcessor() {
        return new PostProcessor<ETMFoodObject>() {
            @Override
            public void postDeserialize(ETMFoodObject entity, JsonElement src, Gson gson) {
                // Event keys are built from pk, so items without a pk or without a food pk never
                // get listeners.
                if (entity != null && entity.pk != null && entity.food != null && entity.food.pk != null) {
                    entity.registerListeners();
                }
            }

            @Override
            public void postSerialize(JsonElement result, ETMFoodObject src, Gson gson) {
            }
        };
    }

    private double originalRecipeNumberOf100Grams() {
        // Uses the recipe's own servings in its default units and ignores unitAmount and scale.
        // With 4 servings of 50 g and weight 0 at 100 g, the result is 2.
        return (food.servings * food.getWeight(food.defaultUnits).getGrams()) / food.getWeight(0).getGrams();
    }

    public static String pluralizeAmountWithUnitsStringIfNecessary(double amount, String units) {
        String amountString = AppHelpers.formatAmountString(amount);

        // If the units for the amount are servings, then we will need to pluralize
        if ("serving".equals(units) && !"1".equals(amountString)) {
            units += "s";
        }

        return amountString + " " + units;
    }

    private void registerListeners() {
        mLeftoversUpdatedListener = new ModelEventHandler.ModelEventListener<ETMFoodObject>() {
            @Override
            public void modelEventOccurred(ETMFoodObject updatedFromServer) {
                // Preserve the leftovers family scale before the copy
                double lfs = leftoversFamilyScale;
                try {
                    // Update this object's fields from this newly saved object from the server
                    AppHelpers.copyFields(updatedFromServer, ETMFoodObject.this);
                    FirebaseCrashlytics.getInstance().log("leftovers updated");
                }
                catch (IllegalAccessException ex) {
                    Exception e = new Exception("leftovers updated, illegal access when copying fields\n" + resourceUri);
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.e(resourceUri, "leftovers updated, illegal access when copying fields");
                }
                // Preserve the leftovers family scale after the copy
                leftoversFamilyScale = lfs;
            }
        };

        // The keys are "<kind>_<pk>", and publishers must use the same strings. Kinds 1 and 2 are
        // registered for every item. 3 and 5 are registered only if hasLeftovers is true now, and
        // 4 and 6 only if isLeftovers is true now. Later flag changes add no registrations.
        ModelEventHandler.registerForCustomEvent("1_" + pk, mLeftoversUpdatedListener);

        // Register a listener for when the amount and units change
        mLeftoversAmountAndUnitsListener = new ModelEventHandler.ModelEventListener<ETMFoodObject>() {
            @Override
            public void modelEventOccurred(ETMFoodObject updatedFromServer) {
                // Only amount and units are taken from the event object. Every other field stays
                // as it is.
                unitAmount = updatedFromServer.unitAmount;
                unitIndex = updatedFromServer.unitIndex;
                FirebaseCrashlytics.getInstance().log("leftovers unitAmount and / or unit index updated");
            }
        };

        ModelEventHandler.registerForCustomEvent("2_" + pk, mLeftoversAmountAndUnitsListener);

        // If this food makes leftovers for other meals
        if (hasLeftovers) {
            // Register a listener for when one of the leftovers is removed from the server
            mIsLeftoverRemovedListener = new ModelEventHandler.ModelEventListener<ETMFoodObject>() {
                @Override
                public void modelEventOccurred(ETMFoodObject updatedFromServer) {
                    if (makesLeftoversFor != null && !makesLeftoversFor.isEmpty()) {
                        // Remove the leftover from the leftovers list
                        for (int i = 0; i < makesLeftoversFor.size(); i++) {
                            ETMFoodObject leftoverFood = makesLeftoversFor.get(i);

                            // Every entry must have a non-null pk. Only the first match is
                            // removed, and the break keeps the index loop valid after removal.
                            if (leftoverFood.pk.equals(updatedFromServer.pk)) {
                                makesLeftoversFor.remove(i);
                                FirebaseCrashlytics.getInstance().log("removed leftover");
                                break;

                            }
                        }

                        // If removing the leftover causes the list to be empty, then set the has
                        // leftovers flag to false
                        if (makesLeftoversFor.isEmpty()) {
                            FirebaseCrashlytics.getInstance().log("no more leftovers");
                            hasLeftovers = false;
                        }
                    }
                    else {
                        // The hasLeftovers flag was true but there were no leftovers, set hasLeftovers to false
                        hasLeftovers = false;

                        FirebaseCrashlytics.getInstance().log("hasLeftovers true when makesLeftoversFor is null");
                    }
                }
            };

            ModelEventHandler.registerForCustomEvent("3_" + pk, mIsLeftoverRemovedListener);

            // Register a listener for when the meal resourceUri is changed from the server
            mIsLeftoverMovedListener = new ModelEventHandler.ModelEventListener<ETMFoodObject>() {
                @Override
                public void modelEventOccurred(ETMFoodObject updatedFromServer) {
                    if (makesLeftoversFor != null && !makesLeftoversFor.isEmpty()) {
                        // Update the meal of the matching leftovers
                        for (ETMFoodObject leftover : makesLeftoversFor) {
                            // Unlike removal, this updates every matching entry.
                            if (leftover.pk.equals(updatedFromServer.pk)) {
                                FirebaseCrashlytics.getInstance().log("isLeftovers object (from makesLeftoversFor) meal resourceUri updated");
                                leftover.meal = updatedFromServer.meal;
                            }
                        }
                    }
                }
            };

            ModelEventHandler.registerForCustomEvent("5_" + pk, mIsLeftoverMovedListener);
        }

        // If this is a leftovers
        if (isLeftovers) {
            // Register a listener for when the isLeftovers flag is changed from the server to false
            mHasLeftoversRemovedListener = new ModelEventHandler.ModelEventListener() {
                @Override
                public void modelEventOccurred(Object updatedFromServer) {
                    FirebaseCrashlytics.getInstance().log("isLeftovers marked as false");

                    // Clears this item's link to its source only. The source's makesLeftoversFor
                    // list is not touched here.
                    isLeftovers = false;
                    usesLeftoversFrom = null;
                }
            };

            ModelEventHandler.registerForCustomEvent("4_" + pk, mHasLeftoversRemovedListener);

            // Register a listener for when the meal resourceUri is changed from the server
            mHasLeftoversMovedListener = new ModelEventHandler.ModelEventListener<ETMFoodObject>() {
                @Override
                public void modelEventOccurred(ETMFoodObject updatedFromServer) {
                    // Once event 4 has cleared the link, move events are ignored.
                    if (usesLeftoversFrom != null) {
                        FirebaseCrashlytics.getInstance().log("usesLeftoversFrom meal resourceUri updated");
                        // Update the meal of the food these leftovers come from
                        usesLeftoversFrom.meal = updatedFromServer.meal;
                    }
                }
            };

            ModelEventHandler.registerForCustomEvent("6_" + pk, mHasLeftoversMovedListener);
        }
    }

    /*-------------------------------------------------
                        Public Methods
     -------------------------------------------------*/
    public double calculateAppropriateCarbs() {
        // If we are using net carbs, then return the total carbs with fiber subtracted
        if (ETMUserProfile.getSharedProfile() != null && ETMUserProfile.getSharedProfile().useNetCarbs) {
            // The shared profile is read twice, so it must not change between the null check and
            // the flag read.
            return calculateNetCarbs();
        }

        // The total carbs were requested or the profile is null
        return calculateTotalCarbs();
    }

    public double calculateCalories() {
        return numberOf100Grams() * food.getCalories();
    }

    public double calculateCaloriesFromFat() {
        // 9 calories per gram of fat, so 10 g gives 90.
        return calculateFats() * 9;
    }

    // Returns the currently selected amount of this food item (including the scale multiplier)
    public double calculateCurrentAmount() {
        // Includes the scale. Scale 2, unitAmount 1.5 and a weight amount of 1 give 3.
        return food.scale * unitAmount * food.getWeight(unitIndex).getAmount();
    }

    public double calculateFats() {
        return numberOf100Grams() * food.getFats();
    }

    public double calculatePriceEstimate() {
        if (food.getPrice() != null) {
            return numberOf100Grams() * food.getPrice();
        }
        // Log the missing price
        FirebaseCrashlytics.getInstance().log("calculatePriceEstimate called for null price");
        // A missing price yields 0, which callers cannot tell apart from a free item.
        return 0;
    }

    public double calculateProteins() {
        return numberOf100Grams() * food.getProteins();
    }

    // Change the units for this Meal Item, and then update your unit amount to reflect that change
    public void changeIndexAndUpdateAmount(int newIndex) {
        // If there is no index change, then there is no need to recalculate the amount
        if (newIndex == getUnitIndex()) {
            // The same index leaves unitAmount untouched. Otherwise the scaled amount is converted
            // and then unscaled by updateAmountAndIndex.
            return;
        }

        // Convert the amount from this objects current unit to the passed in unit
        double convertedAmount = calculateConvertedAmount(calculateCurrentAmount(), getUnitIndex(), newIndex);

        // Update this objects amount / index
        updateAmountAndIndex(convertedAmount, newIndex);
    }

    public double convertServingAmount(double amount, int currentIndex) {
        if (currentIndex == 0) {
            // Only index 0 is rewritten, into units of weights[1] by gram ratio, so the food needs
            // at least two weights. For example, 200 at 1 g each with weights[1] at 50 g gives 4.
            return amount * food.weights.get(currentIndex).getGrams() / food.weights.get(1).getGrams();
        }
        return amount;
    }

    // Converts the amount to the units at the given index and selects those units
    public void convertToUnitTypeWithIndex(int newUnitIndex) {
        // Multiplying by 100 yields grams only when weight 0 is 100 g. The scale is divided back
        // out of unitAmount here, and the new unit's amount is ignored. For example, 60 g into a
        // 15 g unit with scale 1 gives 4.
        unitAmount = (numberOf100Grams() * 100) / (food.getWeight(newUnitIndex).getGrams() * food.scale);
        unitIndex = newUnitIndex;
    }

    public String formatAmount() {
        return AppHelpers.formatStringFromNumber(calculateCurrentAmount());
    }

    // Returns a formatted string of the currently selected amount of this product with the description
    public String formatAmountAndUnits() {
        // If this food can come in units and the current amount of units is NOT grams
        if ("u".equals(food.model) && !"grams".equals(formatUnitsDescription())) {
            // The grams suffix appears only for model "u" foods whose unit description is not
            // exactly "grams". Keep this in step with formatAmountAndUnitsNewline.
            return formatAmount() + " " + formatUnitsDescription() + " (" + formatGrams() + ")";
        }

        // If its grams, just return normal
        return formatAmountAndUnitsNoGrams();
    }

    public String formatAmountAndUnitsNewline() {
        // If this food can come in units and the current amount of units is NOT grams
        if ("u".equals(food.model) && !"grams".equals(formatUnitsDescription())) {
            // Identical to formatAmountAndUnits except for the line break before the grams.
            return formatAmount() + " " + formatUnitsDescription() + "\n(" + formatGrams() + ")";
        }

        // If its grams, just return normal
        return formatAmountAndUnitsNoGrams();
    }

    public String formatAmountAndUnitsNoGrams() {
        double currentAmount = calculateCurrentAmount();
        String description = formatUnitsDescription();

        return pluralizeAmountWithUnitsStringIfNecessary(currentAmount, description);
    }

    // Formats the given amount converted from the source units to the target units
    public String formatConvertedAmount(double unitAmount, int sourceUnits, int targetUnits) {
        return AppHelpers.formatStringFromNumber(calculateConvertedAmount(unitAmount, sourceUnits, targetUnits));
    }

    public String formatUnitsDescription() {
        return food.getWeight(unitIndex).getDescription();
    }

    public double getAmount() {
        return unitAmount;
    }

    public String getDetailsText(Context context) {
        return context.getString(R.string.foodRowDetailText, formatAmountAndUnits(), AppHelpers.formatStringFromNumber(calculateCalories()));
    }

    public String getFoodName() {
        return food.foodName;
    }

    public double getOriginalAmount() {
        return food.servings;
    }

    public String getOriginalAmountWithUnitsString() {
        // Servings times the default unit's amount. For example, 2 servings of 0.5 gives "1
        // serving".
        double originalFoodWeightInDefaultUnits = food.servings * food.getWeight(food.defaultUnits).getAmount();
        String originalDefaultUnitsDescription = food.getWeight(food.defaultUnits).getDescription();

        return pluralizeAmountWithUnitsStringIfNecessary(originalFoodWeightInDefaultUnits, originalDefaultUnitsDescription);
    }

    public double getServingAmount() {
        if (unitIndex == 0) {
            // The same rule as convertServingAmount, applied to this item's own amount and index.
            return unitAmount * food.weights.get(0).getGrams() / food.weights.get(1).getGrams();
        }
        return unitAmount;
    }

    public int getUnitIndex() {
        return unitIndex;
    }

    public boolean hasIngredients() {
        return food.ingredients != null;
    }

    // Returns the scaling factor for the macros and price of this item: the grams of the current
    // amount (including the scale multiplier) divided by the grams of the food's first weight.
    public double numberOf100Grams() {
        // Scale 1, unitAmount 2, 30 g per unit and weight 0 at 100 g give 0.6. Weight 0 must not
        // be 0 g.
        return food.scale * (unitAmount * food.getWeight(unitIndex).getGrams()) / food.getWeight(0).getGrams();
    }

    public double originalRecipeCalculateAppropriateCarbs() {
        double allCarbs = originalRecipeNumberOf100Grams() * food.getCarbs();

        // If we are using net carbs, then return the total carbs with fiber subtracted
        if (ETMUserProfile.getSharedProfile() != null && ETMUserProfile.getSharedProfile().useNetCarbs) {
            // Clamped at zero, as in calculateNetCarbs.
            return Math.max(allCarbs - (originalRecipeNumberOf100Grams() * food.getFiber()), 0);
        }

        return allCarbs;
    }

    public double originalRecipeCalculateCalories() {
        return originalRecipeNumberOf100Grams() * food.getCalories();
    }

    public double originalRecipeCalculateFats() {
        return originalRecipeNumberOf100Grams() * food.getFats();
    }

    public double originalRecipeCalculatePriceEstimate() {
        if (food.getPrice() != null) {
            return originalRecipeNumberOf100Grams() * food.getPrice();
        }

        // Log the missing price
        FirebaseCrashlytics.getInstance().log("originalRecipeCalculatePriceEstimate called for null price");
        return 0;
    }

    public double originalRecipeCalculateProteins() {
        return originalRecipeNumberOf100Grams() * food.getProteins();
    }

    public void scaleIngredients(double scale) {
        if (hasIngredients()) {
            for (ETMFoodIngredient mealItemIngredient : food.ingredients) {
                // This local shadows the field. Each ingredient's scale is replaced, not
                // multiplied, and this item's own food.scale is left unchanged.
                ETMFoodInfoObject food = mealItemIngredient.food;
                food.scale = scale;
            }
        }
    }

    @ExposeMethodResult("food")
    public Object serializeFoodInfo() {
        // If we need to do a full serialization, then return the whole object
        if (fullSerialize) {
            // The field food is excluded from serialization, so this method is the only source of
            // "food" in the output: either the whole object or just its resource URI.
            return food;
        }
        return food.resourceUri;
    }

    public void setUnitAmount(double unitAmount) {
        this.unitAmount = unitAmount;
    }
    public void setUnitIndex(int unitIndex) {
        this.unitIndex = unitIndex;
    }

    // Updates the current amount and index of this Meal Item from an amount and an index
    public void updateAmountAndIndex(double amount, int index) {
        // The inverse of calculateCurrentAmount. An amount of 3 with a weight amount of 1 and
        // scale 2 stores 1.5. A scale of 0 gives Infinity.
        unitAmount = amount / (food.getWeight(index).getAmount() * food.scale);
        unitIndex = index;
    }

    @SuppressWarnings("ConstantConditions")
    public void uploadFoodAmount() {
        LinkedTreeMap<String, Object> itemInfo = new LinkedTreeMap<>();

        itemInfo.put("meal_resource_uri", meal);
        itemInfo.put("resource_uri", resourceUri);
        // Sends the unscaled unitAmount and the index as stored.
        itemInfo.put("new_amount", getAmount());
        itemInfo.put("new_units", getUnitIndex());
        // Update the amount and description in the backend
        AppHelpers.getSharedJSBridge().callHandler("updateMealItemAmountAndDescription", itemInfo, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                // Any non-null response counts as success. The local amount is never rolled back.
                boolean success = data != null;
                FirebaseCrashlytics.getInstance().log("Updated food amount: " + success);
            }
        });
    }
}
