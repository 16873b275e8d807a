/*
 * Builds the form rows for creating or editing a food: a category picker, name, optional
 * description, serving size and generic required numeric rows. Each factory takes the current
 * value, labels the row with a string read from the shared application context and marks the
 * required rows. The TAG constants are the tags the rows are created under, so other code can look
 * them up with getRowDescriptorWithTag.
 */
package com.ixbetix.forms.helpers;

import android.view.inputmethod.EditorInfo;

import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.forms.cells.FormServingSizeInlineFieldCell;
import com.ixbetix.models.ETMFoodWeightObject;
import com.quemb.qmbform.descriptor.CellConfigObject;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.HashMap;
import java.util.Map;

public class ETMFoodInfoFormHelpers {
    public static final String DESCRIPTION_TAG = "foodDescription";
    public static final String FOOD_NAME_TAG = "foodName";
    public static final String SERVING_SIZE_TAG = "servingSize";
    public static final String CATEGORY_ID_TAG = "category_id";
    /**
     * Passed into every serving size object that createServingSizeRowDescriptor builds, whatever
     * the caller's object holds.
     */
    public static final int DEFAULT_GRAM_WEIGHT = 100;

    /**
     * Returns a required picker row whose value is currentCategoryId. Its options map the integer
     * ids 1 through 11 to localized category names, and the id, not the name, is the row's value.
     */
    public static RowDescriptor<Integer> createCategoryRowDescriptor(int currentCategoryId) {
        RowDescriptor<Integer> categoryRowDescriptor = RowDescriptor.newInstance(CATEGORY_ID_TAG, "selectorPickerDialog", SharedWebViewApplication.getSharedContext().getString(R.string.categoryLabel), new Value<>(currentCategoryId));
        categoryRowDescriptor.setRequired(true);
        FormOptionsMap<Integer, String> options = new FormOptionsMap<>();
        options.put(1, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategoryAppetizer));
        options.put(2, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategoryBreakfast));
        options.put(3, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategoryDessert));
        options.put(4, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategoryDrink));
        options.put(5, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategoryMeat));
        options.put(6, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategoryProteinShake));
        options.put(7, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategorySalad));
        options.put(8, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategorySandwich));
        options.put(9, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategoryPasta));
        options.put(10, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategorySoup));
        options.put(11, SharedWebViewApplication.getSharedContext().getString(R.string.createFoodCategoryOther));
        categoryRowDescriptor.setSelectorOptions(options);

        return categoryRowDescriptor;
    }

    /**
     * The description row is not marked required and shows the optional hint.
     */
    public static RowDescriptor<String> createDescriptionRowDescriptor(String description) {
        RowDescriptor<String> descriptionRowDescriptor = RowDescriptor.newInstance(DESCRIPTION_TAG, "editTextAdjustCursorInline", SharedWebViewApplication.getSharedContext().getString(R.string.foodDescriptionLabel), new Value<>(description));
        descriptionRowDescriptor.setHint(R.string.optionalHint);

        return descriptionRowDescriptor;
    }

    public static RowDescriptor<String> createFoodNameRowDescriptor(String foodName) {
        RowDescriptor<String> foodNameRowDescriptor  = RowDescriptor.newInstance(FOOD_NAME_TAG, "editTextAdjustCursorInline", SharedWebViewApplication.getSharedContext().getString(R.string.foodNameLabel), new Value<>(foodName));
        foodNameRowDescriptor.setRequired(true);
        return foodNameRowDescriptor;
    }


    /**
     * Generic required row of any type. The cell config map is keyed by the cell getter name
     * getTrailingLabelTextView and holds one TEXT entry carrying trailingText, the label shown
     * after the number.
     */
    public static <T> RowDescriptor<T> createRequiredNumberRowWithTrailingLabel(String tag, String formRowDescriptorType, String title, Value<T> value, String trailingText) {
        RowDescriptor<T> rowDescriptor = RowDescriptor.newInstance(tag, formRowDescriptorType, title, value);
        Map<String, CellConfigObject[]> cellConfig = new HashMap<>();
        cellConfig.put("getTrailingLabelTextView", new CellConfigObject[] { new CellConfigObject(CellConfigObject.CONFIG_TYPE.TEXT, trailingText) });
        rowDescriptor.setCellConfig(cellConfig);
        rowDescriptor.setRequired(true);

        return rowDescriptor;
    }

    /**
     * Wraps a new ETMFoodWeightObject built from the current amount and description plus
     * DEFAULT_GRAM_WEIGHT, so FormServingSizeInlineFieldCell edits that new object and not
     * currentServingSize, which must not be null. The Done action is what the cell applies to its
     * description field.
     */
    public static RowDescriptor<ETMFoodWeightObject> createServingSizeRowDescriptor(ETMFoodWeightObject currentServingSize) {
        RowDescriptor<ETMFoodWeightObject> servingValueRowDescriptor = RowDescriptor.newInstance(SERVING_SIZE_TAG, FormServingSizeInlineFieldCell.FormRowDescriptorTypeServingSizeInline, SharedWebViewApplication.getSharedContext().getString(R.string.servingSizeLabel), new Value<>(new ETMFoodWeightObject(currentServingSize.getAmount(), currentServingSize.getDescription(), DEFAULT_GRAM_WEIGHT)));
        servingValueRowDescriptor.setRequired(true);
        servingValueRowDescriptor.setImeOption(EditorInfo.IME_ACTION_DONE);
        return servingValueRowDescriptor;
    }
}
