package com.ixbetix.activities.meal_type;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.google.gson.Gson;
import com.quemb.qmbform.annotation.FormDescriptorAnnotationFactory;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Edits the meal type sent as JSON in the "mealTypeJson" extra, with a form built from its
 * annotated fields. Save stores a valid meal type through the bridge, updates every copy of it
 * and closes the screen.
 */
public class EditMealTypeActivity extends AbstractFormActivity {
    private ETMMealType mMealType;

    @Override
    protected FormDescriptor initFormDescriptor(Bundle savedInstanceState) {
        mMealType = GsonHelper.fromJson(getIntent().getStringExtra("mealTypeJson"), ETMMealType.class);
        // The cooking option is never sent. It stands for the cook time limits: none allowed,
        // some allowed, or some required.
        mMealType.cookingOption = mMealType.maxCooktime == 0 ? ETMMealType.CANT_COOK
                : mMealType.minCooktime > 0 ? ETMMealType.MUST_COOK : ETMMealType.CAN_COOK;

        return new FormDescriptorAnnotationFactory(this).createFormDescriptorFromFields(
                new ArrayList<>(Arrays.asList(ETMMealType.class.getDeclaredFields())), mMealType);
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
    }

    @Override
    protected void addValidationErrors(FormValidation formValidation) {
        String title = (String) mFormDescriptor.getFormValues().get("title");
        if (ETMMealTypesList.mealTypeTitleExists(title, mMealType.resourceUri)) {
            formValidation.addValidationError(new ValidationError(R.string.titleAlreadyExists));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            if (validate()) {
                saveMealType();
                finish();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void saveMealType() {
        for (SectionDescriptor sectionDescriptor : mFormDescriptor.getSections()) {
            for (RowDescriptor rowDescriptor : sectionDescriptor.getRows()) {
                if (!ETMMealType.COOKING_RESTRICTIONS_TAG.equals(rowDescriptor.getTag())) {
                    AppHelpers.setFormValues(mMealType, rowDescriptor);
                }
            }
        }

        mMealType.cookingOption = (Integer) mFormDescriptor.getRowDescriptorWithTag(ETMMealType.COOKING_RESTRICTIONS_TAG).getValueData();
        mMealType.minCooktime = mMealType.cookingOption == ETMMealType.MUST_COOK ? 1 : 0;
        mMealType.maxCooktime = mMealType.cookingOption == ETMMealType.CANT_COOK ? 0 : mMealType.maxTotaltime;

        String saveJs = "ETM.meal_type_list.get(" + new Gson().toJson(mMealType.resourceUri) + ").save("
                + GsonHelper.getGson().toJson(mMealType) + ");";
        AppHelpers.getSharedJSBridge().callHandler("eval", saveJs);

        // Every other copy of this meal type, such as the shared list's, takes the edited fields.
        if (mMealType.pk != null) {
            ModelEventHandler.triggerEvent(ETMMealType.class, mMealType.pk, mMealType);
        }
    }
}
