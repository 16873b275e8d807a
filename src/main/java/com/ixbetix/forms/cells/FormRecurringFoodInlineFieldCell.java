/*
 * Selectable form row that shows a recurring food: its name, how often it recurs, and an amount.
 * The descriptor title, if set, overrides the food name. The frequency decides whether the food's
 * amount and units are shown, or a fixed text saying the planner chooses the amount.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.widget.TextView;

import com.ixbetix.R;
import com.ixbetix.models.ETMRecurringFood;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormBaseCell;

public class FormRecurringFoodInlineFieldCell extends FormBaseCell<ETMRecurringFood> {
    public static final String FormRowDescriptorTypeRecurringFood = "recurringFood";


    private TextView mFrequencyTextView;
    private TextView mFoodNameTextView;
    private TextView mFoodUnitsTextView;

    public FormRecurringFoodInlineFieldCell(Context context,
                                          RowDescriptor<ETMRecurringFood> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_recurring_food;
    }


    @Override
    protected void init() {
        super.init();
        mFrequencyTextView = (TextView) findViewById(R.id.frequencyLabel);
        mFoodNameTextView = (TextView) findViewById(R.id.foodName);
        mFoodUnitsTextView = (TextView) findViewById(R.id.foodUnits);
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }

    @Override
    public void update() {
        ETMRecurringFood recurringFood = (ETMRecurringFood)getRowDescriptor().getValueData();

        String title = getRowDescriptor().getTitle();
        // A null title means the food's own name is shown instead.
        mFoodNameTextView.setText((title == null) ? recurringFood.getFoodName() : title);

        // Only ALWAYS_VALUE shows the stored amount; any other frequency value takes the else
        // branch and is shown with the "often" label and the planner text.
        if (recurringFood.frequency == ETMRecurringFood.ALWAYS_VALUE) {
            mFrequencyTextView.setText(R.string.recurringFoodAlwaysFrequency);
            mFoodUnitsTextView.setText(recurringFood.formatAmountAndUnitsNoGrams());
        } else {
            mFrequencyTextView.setText(R.string.recurringFoodOftenFrequency);
            mFoodUnitsTextView.setText(R.string.recurringAmountChosenByPlanner);
        }
    }
}
