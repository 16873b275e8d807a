/*
 * Edits a food serving size inline through two text fields, an amount and a description, bound to
 * the ETMFoodWeightObject held by the row descriptor. init looks up and styles the fields,
 * afterInit then makes this cell their focus listener, and update copies the stored object back
 * into the views. Each focus change writes the typed values into that same object and reports it
 * through onValueChanged.
 */
package com.ixbetix.forms.cells;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixbetix.R;
import com.ixbetix.models.ETMFoodWeightObject;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;
import com.quemb.qmbform.view.FormTitleFieldCell;

public class FormServingSizeInlineFieldCell extends FormTitleFieldCell<ETMFoodWeightObject> implements View.OnFocusChangeListener {
    private EditText mServingAmount;
    private EditText mServingDescription;
    /**
     * Row type string that ETMFoodInfoFormHelpers.createServingSizeRowDescriptor uses when it
     * builds the serving size row.
     */
    public final static String FormRowDescriptorTypeServingSizeInline ="servingSizeInline";

    public FormServingSizeInlineFieldCell(Context context, RowDescriptor<ETMFoodWeightObject> rowDescriptor) {
        super(context, rowDescriptor);
    }

    /**
     * Relies on init having already assigned both fields; if it ran earlier, the listener calls
     * would hit null.
     */
    @Override
    protected void afterInit() {
        super.afterInit();
        mServingAmount.setOnFocusChangeListener(this);
        mServingDescription.setOnFocusChangeListener(this);
    }

    @Override
    protected void init() {
        super.init();
        mServingAmount = findViewById(R.id.servingAmount);
        mServingDescription = findViewById(R.id.servingDescription);

        mServingAmount.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Body1);
        mServingDescription.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Body1);

        mServingDescription.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mServingDescription.setImeOptions(getRowDescriptor().getImeOption());

        // mutate() gives each field its own background drawable, so tinting the underline here
        // does not change other views that share the same drawable state.
        mServingAmount.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.editTextLine), PorterDuff.Mode.SRC_ATOP);
        mServingDescription.getBackground().mutate().setColorFilter(ContextCompat.getColor(getContext(), R.color.editTextLine), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Runs on both gaining and losing focus in either field. The description is stored first, so
     * it stays in the object even when the amount is then rejected. An amount of 0 or less shows
     * an error and returns without reporting. Text such as "abc" fails to parse; update() then
     * puts the stored values back in the fields, and the object is still reported with its old
     * amount.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ETMFoodWeightObject servingSize = getRowDescriptor().getValueData();

        try {
            servingSize.setDescription(mServingDescription.getText().toString());

            double amount = Double.parseDouble(mServingAmount.getText().toString());
            if(amount <= 0.0) {
                Toast.makeText(getContext(), R.string.servingSizePositiveError, Toast.LENGTH_LONG).show();
                return;
            }
            servingSize.setAmount(amount);
        }
        catch(NumberFormatException e) {
            update();
            Toast.makeText(getContext(), R.string.servingSizeInvalidError, Toast.LENGTH_LONG).show();
        }

        onValueChanged(new Value<>(servingSize));
    }

    /**
     * Refills the views from the row descriptor. A null title hides the label. A disabled row
     * loses its click listener, gets a greyed label and has both fields turned off.
     */
    public void update() {
        String title = getRowDescriptor().getTitle();
        getLabelTextView().setText(title);
        getLabelTextView().setVisibility(title == null ? View.GONE : View.VISIBLE);

        mServingAmount.setText(String.valueOf(getRowDescriptor().getValueData().getAmount()));
        mServingDescription.setText(getRowDescriptor().getValueData().getDescription());

        if(getRowDescriptor().isDisabled()) {
            getRowDescriptor().setOnFormRowClickListener(null);
            getLabelTextView().setTextColor(ContextCompat.getColor(getContext(), R.color.form_cell_disabled));

            mServingAmount.setEnabled(false);
            mServingDescription.setEnabled(false);
        }
    }

    @Override
    protected int getResource() {
        return R.layout.cell_serving_size_inline;
    }
}
