/*
 * Editable meal-type settings whose annotated fields drive a form editor, with step values fixed
 * by each option list. A Gson post-processor hooks every deserialized instance that has a pk into
 * ModelEventHandler. From then on, an edit event for the same class and pk copies its fields into
 * this instance, and a "9_" plus pk event replaces its title. The selection-item interface methods
 * expose the deletion flag and title. They also undo a deletion locally and in the JS model.
 */
package com.ixbetix.models;

import android.view.inputmethod.EditorInfo;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.helper_interfaces.GenericModelSelectionItemInterface;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quemb.qmbform.annotation.FormElement;
import com.quemb.qmbform.annotation.FormOptionsObjectElement;

import io.gsonfire.PostProcessor;

import java.io.Serializable;

/**
 * Meal type record shared between Gson, the form library and selection lists.
 */
@SuppressWarnings("CanBeFinal")
public class ETMMealType implements Serializable, GenericModelSelectionItemInterface {

    // PostProcessor
    public static PostProcessor<ETMMealType> getPostProcessor() {
        // Built anew on each call; the caller has to register it with the Gson builder for
        // listeners to be attached.
        return new PostProcessor<ETMMealType>() {
            @Override
            public void postDeserialize(ETMMealType result, JsonElement src, Gson gson) {
                // Only register listeners for meal types that have a pk
                if (result != null && result.pk != null) {
                    result.registerListeners();
                }
            }

            // Serialization adds nothing to the JSON.
            @Override
            public void postSerialize(JsonElement result, ETMMealType src, Gson gson) {
            }
        };
    }

    /**
     * Form tag set on the cooking option row so editor code can find that row.
     */
    public static final String COOKING_RESTRICTIONS_TAG = "COOKING_RESTRICTIONS_TAG";

    /**
     * These three values match the stored values of the cooking option selector.
     */
    public static final int CANT_COOK = 0;
    public static final int CAN_COOK = 1;
    public static final int MUST_COOK = 2;

    //<editor-fold desc="Listeners">
    private transient ModelEventHandler.ModelEventListener<ETMMealType> mEditedListener;

    /**
     * Both listeners are kept in transient fields, which Gson and Java serialization skip, so
     * copies of this object carry no listeners.
     */
    private void registerListeners() { // pk must already be set
        mEditedListener = new ModelEventHandler.ModelEventListener<ETMMealType>() {
            @Override
            public void modelEventOccurred(ETMMealType new_data) {
                if (new_data == ETMMealType.this)
                    return; // Do nothing when the event carries this instance

                try {
                    // Copies every field from the broadcast instance into this one, including
                    // title and deleted; access failures are only printed.
                    AppHelpers.copyFields(new_data, ETMMealType.this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        };
        // Keyed by class and pk, so every instance sharing this pk receives the same edits.
        ModelEventHandler.registerForEvent(ETMMealType.class, pk, mEditedListener);

        mRenamedListener = new ModelEventHandler.ModelEventListener<String>() {
            @Override
            public void modelEventOccurred(String newTitle) {
                title = newTitle;
            }
        };
        // A rename event replaces only the title and leaves every other field alone.
        ModelEventHandler.registerForCustomEvent("9_" + this.pk, mRenamedListener);
    }
    //</editor-fold>

    @SerializedName("id")
    public Integer pk;

    // Form fields
    @FormElement(imeOption = EditorInfo.IME_ACTION_DONE, label = R.string.mealTypeTitleLabel, required = true, rowDescriptorType = "editTextAdjustCursorInline", section = R.string.mealTypeEditorSection, sortId = 0)
    public String title;

    /**
     * Stores the chosen option's integer, 50 to 150 in steps of 25; for example the big option
     * stores 125.
     */
    @FormElement(label = R.string.mealTypeSizeLabel, required = true, rowDescriptorType = "selectorSpinnerInline", section = R.string.mealTypeEditorSection, selectorOptions = {
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeSizeTiny, value = "50", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeSizeSmall, value = "75", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeSizeNormal, value = "100", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeSizeBig, value = "125", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeSizeHuge, value = "150", valueType = FormOptionsObjectElement.ValueTypes.INT)
    }, sortId = 1)
    public int sizeSlider;

    /**
     * Stores 0 to 3 from the selector.
     */
    @FormElement(label = R.string.mealTypeComplexityLabel, required = true, rowDescriptorType = "selectorSpinnerInline", section = R.string.mealTypeEditorSection, selectorOptions = {
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeComplexitySuperSimple, value = "0", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeComplexitySimple, value = "1", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeComplexityModerate, value = "2", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeComplexityComplex, value = "3", valueType = FormOptionsObjectElement.ValueTypes.INT)
    }, sortId = 2)
    public int complexity;

    /**
     * Stores the chosen option's integer; the last option stores 1000.
     */
    @FormElement(label = R.string.mealTypeTimeLabel, required = true, rowDescriptorType = "selectorSpinnerInline", section = R.string.mealTypeEditorSection, selectorOptions = {
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeTimeNone, value = "5", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeTimeLittle, value = "15", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeTimeSome, value = "30", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeTimeMore, value = "45", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeTimeLots, value = "60", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeTimeNoLimit, value = "1000", valueType = FormOptionsObjectElement.ValueTypes.INT)
    }, sortId = 3)
    public int maxTotaltime;

    // Tagged with COOKING_RESTRICTIONS_TAG and never serialized
    @Expose(deserialize = false, serialize = false)
    @FormElement(label = R.string.mealTypeCookingLabel, required = true, rowDescriptorType = "selectorSpinnerInline", section = R.string.mealTypeEditorSection, tag = COOKING_RESTRICTIONS_TAG, selectorOptions = {
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeCantCook, value = "0", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeCanCook, value = "1", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeMustCook, value = "2", valueType = FormOptionsObjectElement.ValueTypes.INT)
    }, sortId = 4)
    public int cookingOption;

    /**
     * Stores 0, 1 or 2 from the selector.
     */
    @FormElement(label = R.string.mealTypeBreakfastLabel, required = true, rowDescriptorType = "selectorSpinnerInline", section = R.string.mealTypeEditorSection, selectorOptions = {
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeNoBreakfast, value = "0", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeAllFoods, value = "1", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypeOnlyBreakfast, value = "2", valueType = FormOptionsObjectElement.ValueTypes.INT)
    }, sortId = 5)
    public int breakfast;

    /**
     * Stores 1 to 9 from the selector.
     */
    @FormElement(label = R.string.mealTypePlanForLabel, required = true, rowDescriptorType = "selectorSpinnerInline", section = R.string.mealTypeEditorSection, selectorOptions = {@FormOptionsObjectElement(displayTextId = R.string.mealTypePlanFor1, value = "1", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypePlanFor2, value = "2", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypePlanFor3, value = "3", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypePlanFor4, value = "4", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypePlanFor5, value = "5", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypePlanFor6, value = "6", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypePlanFor7, value = "7", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypePlanFor8, value = "8", valueType = FormOptionsObjectElement.ValueTypes.INT),
            @FormOptionsObjectElement(displayTextId = R.string.mealTypePlanFor9, value = "9", valueType = FormOptionsObjectElement.ValueTypes.INT)
    }, sortId = 6)
    public int familyScale;

    /**
     * The only form field without a required flag.
     */
    @FormElement(label = R.string.mealTypeOnlyUseRecurringLabel, rowDescriptorType = "booleanSwitch", section = R.string.mealTypeEditorSection, sortId = 7)
    public boolean onlyUseRecurring;

    /**
     * These four have no form annotation, so the editor never shows them.
     */
    public int maxPreptime;
    public int minPreptime;
    public int maxCooktime;
    public int minCooktime;

    public boolean takeout;

    /**
     * Identifies the type for list lookups and in the JS command built by undoDeletion.
     */
    public String resourceUri;
    public boolean deleted;

    /**
     * Deletion here is a flag; the object stays in the lists and is filtered out by callers.
     */
    @Override
    public boolean isMarkedForDeletion() {
        return this.deleted;
    }

    /**
     * The local flag is cleared before the JS command is sent. Gson turns the uri into a quoted,
     * escaped string literal for the command.
     */
    @Override
    public void undoDeletion() {
        // Update local data
        this.deleted = false;

        // Tell the JS model to update; the uri is passed as an escaped string literal
        String js_command = "ETM.meal_type_list.get(" + new Gson().toJson(this.resourceUri) + ").save({deleted:false}, {patch:true});";
        // Sent without a callback, so failures in the JS model are not reported back.
        AppHelpers.getSharedJSBridge().callHandler("eval", js_command);
    }

    @Override
    public String getResourceUri() {
        return this.resourceUri;
    }

    //<editor-fold desc="Renamed">
    private transient ModelEventHandler.ModelEventListener<String> mRenamedListener;

    /**
     * Can also be changed by the rename listener set up in registerListeners.
     */
    @Override
    public String getTitle() {
        return this.title;
    }
    //</editor-fold>
}
