/*
 * Builds qmbform row descriptors for a recurring-food form and deletes recurring foods whose rows
 * are checked. Each builder creates a row with a fixed public tag, a row type string, a localized
 * title and an initial Value. Callers use the tag constants to read the values back.
 * deleteSelectedRecurringFoodsInActionMode removes checked recurring-food rows from the form and
 * then deletes those foods in one batch by resource URI.
 */
package com.ixbetix.helper_classes;

import android.content.Context;

import com.ixbetix.R;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMRecurringFood;
import com.ixbetix.models.ETMRecurringFoodsList;
import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.HashSet;
import java.util.Set;

public class RecurringFoodFormHelper {

    public static final String UNITS_ROW_TAG = "unitIndex";
    public static final String AMOUNT_ROW_TAG = "unitAmount";
    public static final String FREQUENCY_ROW_TAG = "frequency";
    public static final String MEAL_TYPE_ROW_TAG = "mealType";

    /**
     * The options come from the food's available unit descriptions, and the initial value is an
     * index into them.
     */
    public static RowDescriptor<Integer> buildUnitsRow(Context context, ETMFoodInfoObject foodInfoObject, int displayUnitIndex) {
        return RowDescriptor.newInstance(UNITS_ROW_TAG, "selectorSpinnerInline", context.getString(R.string.foodUnitsLabel), foodInfoObject.availableUnitDescriptionsFormOptions(), new Value(displayUnitIndex));
    }

    public static RowDescriptor<Double> buildAmountRow(Context context, double defaultAmount) {
        return RowDescriptor.newInstance(AMOUNT_ROW_TAG, "editPositiveDoubleInline", context.getString(R.string.foodAmountLabel), new Value(defaultAmount));
    }

    /**
     * Two radio choices keyed by ETMRecurringFood's frequency values. defaultValue should be one
     * of them for a choice to start selected.
     */
    public static RowDescriptor<Integer> buildFrequencyRow(Context context, int defaultValue) {
        FormOptionsMap<Integer, String> options = new FormOptionsMap<>();
        options.put(ETMRecurringFood.OFTEN_VALUE, context.getString(R.string.recurringFoodOftenFrequency));
        options.put(ETMRecurringFood.ALWAYS_VALUE, context.getString(R.string.recurringFoodAlwaysFrequency));

        return RowDescriptor.newInstance(FREQUENCY_ROW_TAG, "horizontalRadio", context.getString(R.string.recurringFoodFrequencyLabel), options, new Value(defaultValue));
    }

    /**
     * Unlike the other rows, the value here is a String chosen from the meal type options list.
     */
    public static RowDescriptor<String> buildMealTypeRow(Context context, String defaultValue) {
        return RowDescriptor.newInstance(MEAL_TYPE_ROW_TAG, "selectorSpinnerInline", context.getString(R.string.mealType), ETMMealTypesList.createFormOptionsObjectList(), new Value(defaultValue));
    }

    public static void deleteSelectedRecurringFoodsInActionMode(FormManager manager, FormDescriptor foodFormDescriptor) {
        // A Set collapses duplicate URIs if two checked rows hold the same food.
        Set<String> resourceUris = new HashSet<String>();

        for (RowDescriptor row : manager.getCheckedRowDescriptors()) {
            // Checked rows whose value is not an ETMRecurringFood, or is null, are left in the
            // form and not deleted.
            if (row.getValueData() instanceof ETMRecurringFood) {
                ETMRecurringFood recurringFood = (ETMRecurringFood) row.getValueData();
                resourceUris.add(recurringFood.resourceUri);

                foodFormDescriptor.removeRow(row);
            }
        }

        // The delete call is skipped when no recurring-food row was checked.
        if (resourceUris.size() > 0) {
            ETMRecurringFoodsList.deleteRecurringFoodsWithResourceUris(resourceUris);
        }
    }

}
