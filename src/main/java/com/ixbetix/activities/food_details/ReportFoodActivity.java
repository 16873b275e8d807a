/*
 * Lets the user report a problem with the food or recipe passed as the "food" extra. initForm
 * builds a reason picker, an optional info text row and a send button. onCreate uses the same
 * object to fill the header texts, the action bar title and an email link. Sending validates the
 * form, hands the chosen reason, the info text and the object's resource URI to the shared JS
 * bridge's "reportFood" handler, then closes. Without the extra, initForm shows an error toast,
 * finishes and returns before building any rows.
 */
package com.ixbetix.activities.food_details;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.models.ETMFoodInfoObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;

public class ReportFoodActivity extends AbstractFormActivity {

    /**
     * The value is the integer key of the chosen option; key 0 makes the info text mandatory.
     */
    private RowDescriptor<Integer> mPresetReasonRow;
    private RowDescriptor<String> mCustomReasonRow;

    /**
     * Set in initForm; onCreate checks it for null before using it.
     */
    private ETMFoodInfoObject mFoodInfoObject;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_report_food;
    }

    @Override
    protected void addValidationErrors(FormValidation formValidation) {
        Integer presetReasonValue = mPresetReasonRow.getValueData();
        String customReasonValue = mCustomReasonRow.getValueData();

        if (presetReasonValue != null && presetReasonValue == 0) {
            if (customReasonValue == null || customReasonValue.isEmpty()) {
                formValidation.addValidationError(new ValidationError(R.string.reportOtherError));
            }
        }
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {
        // Check the food given to us exists
        mFoodInfoObject = (ETMFoodInfoObject) getIntent().getSerializableExtra("food");
        if (mFoodInfoObject == null) {
            Toast.makeText(this, getString(R.string.reportFoodError, ""), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // create section descriptor
        SectionDescriptor sectionDescriptor;

        sectionDescriptor = SectionDescriptor.newInstance("information");

        // Make our options. If we have a recipe we're report, we provide recipe reasons.
        FormOptionsMap reportReasonOptions = new FormOptionsMap<>();
        // Recipes get all twelve keys from 0 to 11, and plain foods get only 3, 10, 11 and 0.
        // Shared keys map to the same reason strings in both lists.
        if (mFoodInfoObject.isRecipe()) {
            reportReasonOptions.put(1, getString(R.string.reportReason1));
            reportReasonOptions.put(2, getString(R.string.reportReason2));
            reportReasonOptions.put(3, getString(R.string.reportReason3));
            reportReasonOptions.put(4, getString(R.string.reportReason4));
            reportReasonOptions.put(5, getString(R.string.reportReason5));
            reportReasonOptions.put(6, getString(R.string.reportReason6));
            reportReasonOptions.put(7, getString(R.string.reportReason7));
            reportReasonOptions.put(8, getString(R.string.reportReason8));
            reportReasonOptions.put(9, getString(R.string.reportReason9));
            reportReasonOptions.put(10, getString(R.string.reportReason10));
            reportReasonOptions.put(11, getString(R.string.reportReason11));
            reportReasonOptions.put(0, getString(R.string.reportReason0));
        }
        else {
            // We have a food to report
            reportReasonOptions.put(3, getString(R.string.reportReason3));
            reportReasonOptions.put(10, getString(R.string.reportReason10));
            reportReasonOptions.put(11, getString(R.string.reportReason11));
            reportReasonOptions.put(0, getString(R.string.reportReason0));
        }

        // The picker offers the options map, and the row's value data is the key the user picked.
        mPresetReasonRow = RowDescriptor.newInstance("reason", "selectorPickerDialogVertical", getString(R.string.reason), reportReasonOptions, null);
        mPresetReasonRow.setRequired(true);
        sectionDescriptor.addRow(mPresetReasonRow);

        mCustomReasonRow = RowDescriptor.newInstance("info", "text", getString(R.string.additionalInfo));
        // Info is the last input, so the keyboard shows Done.
        mCustomReasonRow.setImeOption(EditorInfo.IME_ACTION_DONE);
        sectionDescriptor.addRow(mCustomReasonRow);

        mFormDescriptor.addSection(sectionDescriptor);

        SectionDescriptor sendSectionDescriptor = SectionDescriptor.newInstance("send");
        RowDescriptor sendRow = RowDescriptor.newInstance("button", "button", getString(R.string.sendReport));
        sendSectionDescriptor.addRow(sendRow);
        sendRow.setOnFormRowClickListener(
            new OnFormRowClickListener() {
                @Override
                public void onFormRowClick(FormItemDescriptor itemDescriptor) {
                    if (!validate()) {
                        return;
                    }

                    // Unboxing to int relies on validation having passed, with the reason row
                    // marked required.
                    int presetReason = mPresetReasonRow.getValueData();
                    String customReason = mCustomReasonRow.getValueData();

                    // Make the report
                    LinkedTreeMap<String, Object> reportData = new LinkedTreeMap<>();
                    // custom_reason may be null when the info row was left blank for a reason
                    // other than 0.
                    reportData.put("preset_reason", presetReason);
                    reportData.put("custom_reason", customReason);
                    reportData.put("resource_uri", mFoodInfoObject.resourceUri);

                    // The bridge is called without a callback, so the toast and finish below run
                    // right away whatever the outcome.
                    AppHelpers.getSharedJSBridge().callHandler("reportFood", reportData);
                    FirebaseCrashlytics.getInstance().log("reporting " + mFoodInfoObject.foodName);
                    FirebaseCrashlytics.getInstance().log("Preset reason " + presetReason);
                    FirebaseCrashlytics.getInstance().log("Custom reason: " + customReason);

                    Toast.makeText(getApplicationContext(), R.string.reportSent, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        );

        mFormDescriptor.addSection(sendSectionDescriptor);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The form already finished the activity when no food was given
        if (mFoodInfoObject == null) {
            return;
        }

        // The same user-facing word is used in both header texts and the title.
        String foodOrRecipeStringForUser = mFoodInfoObject.foodOrRecipeStringForUser(this);

        TextView reportWhatWasWrong = (TextView) findViewById(R.id.reportWhatWasWrong);
        reportWhatWasWrong.setText(getString(R.string.whatWasWrong, foodOrRecipeStringForUser));

        TextView reportLetUsKnow = (TextView) findViewById(R.id.reportLetUsKnow);
        reportLetUsKnow.setText(getString(R.string.letUsKnow, foodOrRecipeStringForUser, mFoodInfoObject.foodName));

        View reportSendEmail = findViewById(R.id.reportSendEmail);
        reportSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String foodOrRecipeStringForInternal = mFoodInfoObject.foodOrRecipeStringForInternal();

                // ACTION_SENDTO with a mailto URI limits the choice to email apps. The subject
                // names the food, and the body holds the internal word and the food URL, leaving
                // room after "The problem is" for the user.
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Reporting " + mFoodInfoObject.foodName);
                intent.putExtra(Intent.EXTRA_TEXT, "I noticed an issue in the Android app. Link to the " + foodOrRecipeStringForInternal + ": " + mFoodInfoObject.getFoodUrl() + "\n\n" + "The problem is \n");

                // resolveActivity returns null when no app can handle the intent; the tap then
                // does nothing instead of throwing ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.reportFood, foodOrRecipeStringForUser));
    }
}
