/*
 * Lets the user edit an existing recurring food entry in a form and writes each valid change
 * straight back into that entry. initForm looks the entry up by the "resourceUri" extra and builds
 * one section with meal type, frequency, amount and unit rows. It keeps the amount and unit rows
 * in fields so the change listener can reach them. postFormSetup installs that listener: each
 * change that passes validate() sets the changed flag, sets an OK result carrying the entry's
 * resource URI, and updates the entry according to the row's tag. The flag survives recreation
 * through the saved state, so the OK result is set again.
 */
package com.ixbetix.activities.recurring_food;

import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.RecurringFoodFormHelper;
import com.ixbetix.models.ETMRecurringFood;
import com.ixbetix.models.ETMRecurringFoodsList;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

public class EditRecurringFoodActivity extends AbstractFormActivity {

    /**
     * Entry being edited; fetched in initForm and changed in place by the form listener.
     */
    private ETMRecurringFood mRecurringFood;
    private RowDescriptor<Double> mAmountRow;
    private RowDescriptor<Integer> mUnitsRow;
    /**
     * True once any valid change has been applied; saved under "change" so a recreated activity
     * still returns RESULT_OK.
     */
    private boolean mChanged;


    @Override
    protected void initForm(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // The caller passes the entry's resource URI under "resourceUri", and the same key carries
        // it back in the result intent.
        String recurringFoodResourceId = intent.getStringExtra("resourceUri");
        mRecurringFood = ETMRecurringFoodsList.getRecurringFoodWithResourceUri(recurringFoodResourceId);


        SectionDescriptor recurringSection = SectionDescriptor.newInstance("section", getString(R.string.recurringOptionsTitle, mRecurringFood.getFoodName()));
        mFormDescriptor.addSection(recurringSection);

        recurringSection.addRow(RecurringFoodFormHelper.buildMealTypeRow(this, mRecurringFood.mealType));
        recurringSection.addRow(RecurringFoodFormHelper.buildFrequencyRow(this, mRecurringFood.frequency));
        // The amount row starts at the entry's current amount in its current unit; it is kept in a
        // field so a unit change can rewrite its value.
        mAmountRow = RecurringFoodFormHelper.buildAmountRow(this, mRecurringFood.calculateCurrentAmount());
        mAmountRow.setImeOption(EditorInfo.IME_ACTION_DONE);
        recurringSection.addRow(mAmountRow);
        mUnitsRow = RecurringFoodFormHelper.buildUnitsRow(this, mRecurringFood.food, mRecurringFood.getUnitIndex());
        recurringSection.addRow(mUnitsRow);

        // The result set before recreation belonged to the old instance, so it is rebuilt here
        // from the restored flag.
        if(savedInstanceState != null) {
            mChanged = savedInstanceState.getBoolean("change", false);
            if(mChanged) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("resourceUri", mRecurringFood.resourceUri);
                setResult(RESULT_OK, returnIntent);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a boxed Boolean and read back with getBoolean in initForm.
        outState.putSerializable("change", mChanged);
    }

    @Override
    protected void postFormSetup(Bundle savedInstanceState) {

        mFormDescriptor.setOnFormChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor source, Value<?> oldValue, Value<?> newValue) {
                // Changes that fail validate() are ignored: nothing is written to the entry and
                // the result is left as it was.
                if(validate()) {
                    mChanged = true;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("resourceUri", mRecurringFood.resourceUri);
                    setResult(RESULT_OK, returnIntent);
                    switch(source.getTag()) {
                        // A unit change converts the entry to the new unit, then reloads the
                        // amount row from calculateCurrentAmount and redraws it with update() so
                        // the shown number matches the new unit.
                        case "unitIndex":
                            mRecurringFood.convertToUnitTypeWithIndex((Integer) mUnitsRow.getValueData());
                            mAmountRow.getValue().setValue(mRecurringFood.calculateCurrentAmount());
                            mAmountRow.update();
                            break;
                        case "unitAmount":
                            // An amount edit keeps the current unit index and stores only the
                            // typed amount.
                            mRecurringFood.updateAmountAndIndex(mAmountRow.getValueData(), mRecurringFood.getUnitIndex());
                            break;
                        default:
                            // Any other row's value is copied onto the entry by
                            // AppHelpers.setFormValues, given the source row.
                            AppHelpers.setFormValues(mRecurringFood, source);
                    }
                }
            }
        });
    }
}
