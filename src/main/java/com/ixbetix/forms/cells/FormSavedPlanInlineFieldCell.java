/*
 * Selectable form row that shows the title of a saved diet plan set held as the row's value.
 * init() binds the single text view once, and update() copies the plan's title into it each time
 * the row refreshes.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.widget.TextView;

import com.ixbetix.R;
import com.ixbetix.models.ETMDietPlanSet;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.view.FormBaseCell;

public class FormSavedPlanInlineFieldCell extends FormBaseCell<ETMDietPlanSet> {

    public static final String FormRowDescriptorTypeSavedPlan = "savedPlan";

    private TextView mPlanNameTextView;

    public FormSavedPlanInlineFieldCell(Context context,
                                            RowDescriptor<ETMDietPlanSet> rowDescriptor) {
        super(context, rowDescriptor);
    }

    @Override
    protected int getResource() {
        return R.layout.cell_saved_plan;
    }


    @Override
    protected void init() {
        super.init();
        this.mPlanNameTextView = (TextView) this.findViewById(R.id.savedPlanName);
    }

    @Override
    public boolean isCellSelectable() {
        return true;
    }

    @Override
    public void update() {
        // The row value must be set before update() runs; the title is shown as it is, and a null
        // title leaves the text view empty.
        ETMDietPlanSet savedPlan = getRowDescriptor().getValueData();
        this.mPlanNameTextView.setText(savedPlan.title);
    }
}
