/*
 * Builds a form that lets the user pick one of their own or followed collections and a meal type,
 * then asks the JavaScript bridge to make that collection recur in that meal type. initForm fills
 * both option lists from shared model lists. If either list is empty, it shows a single message
 * row instead of the form. It also preselects any collection passed in the "selected" extra. The
 * save row runs validation through addValidationErrors, which reads the two spinner rows that
 * initForm creates, so those rows must exist before saving. On a non-empty bridge reply, the
 * result is parsed, added to the shared recurring collections list and returned to the caller as
 * the "new" extra before the activity finishes.
 */
package com.ixbetix.activities.recurring_food;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMBrowseCollectionsModels;
import com.ixbetix.models.ETMCollectionList;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMRecurringCollection;
import com.ixbetix.models.ETMRecurringCollectionsList;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;
import com.quemb.qmbform.descriptor.Value;

import java.util.HashMap;
import java.util.Map;

public class AddRecurringCollectionActivity extends AbstractFormActivity {

    /**
     * Spinner row for the collection. It is created only in the populated branch of initForm and
     * stays null when either option list is empty; in that case no save row exists, so nothing
     * reads it.
     */
    private RowDescriptor<ETMCollectionList> mCollectionToAddRow;
    /**
     * Spinner row for the meal type, created alongside the collection row and null under the same
     * conditions.
     */
    private RowDescriptor<ETMMealType> mMealTypeRowDescriptor;


    /**
     * Adds one error for each missing selection. When both are chosen, it adds a duplicate error
     * if the shared recurring list already pairs this collection with this meal type. The
     * duplicate check is skipped when either value is null, so a form with nothing chosen gets
     * exactly two errors, not three.
     */
    protected void addValidationErrors(FormValidation formValidation) {
        ETMMealType mealType = mMealTypeRowDescriptor.getValueData();
        if (mealType == null) {
            formValidation.addValidationError(new ValidationError(R.string.mustSelectMealTypeValidationError));
        }

        ETMCollectionList collectionList = mCollectionToAddRow.getValueData();
        if (collectionList == null) {
            formValidation.addValidationError(new ValidationError(R.string.mustSelectCollectionValidationError));
        }

        boolean collectionAlreadyRecurring = collectionList != null && mealType != null
                && ETMRecurringCollectionsList.collectionRecursInMealType(collectionList.resourceUri, mealType.resourceUri);
        if (collectionAlreadyRecurring) {
            formValidation.addValidationError(new ValidationError(R.string.collectionAlreadyRecurringValidationError));
        }

    }

    protected void initForm(Bundle savedInstanceState) {
        SectionDescriptor addSection = SectionDescriptor.newInstance("addSection");
        mFormDescriptor.addSection(addSection);

        FormOptionsMap collectionOptionsMap = new FormOptionsMap<>();
        // Own collections come first, then followed ones. Both go into one map keyed by the
        // collection object and shown by title.
        for (ETMCollectionList collectionList : ETMBrowseCollectionsModels.getSharedMyCollections()) {
            collectionOptionsMap.put(collectionList, collectionList.title);
        }
        for (ETMCollectionList collectionList : ETMBrowseCollectionsModels.getSharedFollowedCollections()) {
            collectionOptionsMap.put(collectionList, collectionList.title);
        }

        FormOptionsMap mealTypesOptionsMap = new FormOptionsMap<>();
        for (ETMMealType mealType : ETMMealTypesList.getNonDeletedSharedMealTypesList()) {
            // Meal types without a resource URI are left out, because the save request sends that
            // URI as "meal_type".
            if(mealType.resourceUri != null) {
                mealTypesOptionsMap.put(mealType, mealType.title);
            }
        }

        // Collections are checked before meal types, so when both lists are empty only the
        // no-collections message is shown.
        if (collectionOptionsMap.isEmpty()) {
            addSection.addRow(RowDescriptor.newInstance("empty", "title", getString(R.string.noCollectionsInAddRecurringCollections)));
        } else if (mealTypesOptionsMap.isEmpty()) {
            addSection.addRow(RowDescriptor.newInstance("empty", "title", getString(R.string.noMealTypesInAddRecurringCollections)));
        } else {
            Value collectionValue = null;
            if (getIntent() != null && getIntent().hasExtra("selected")) {
                ETMCollectionList selected = (ETMCollectionList)getIntent().getSerializableExtra("selected");
                // The passed collection is matched to a map key by pk, so the preselected spinner
                // value is the map's own key object rather than the object read from the intent.
                for (int i = 0; i < collectionOptionsMap.size(); i++) {
                    if (((ETMCollectionList)collectionOptionsMap.getKey(i)).pk == selected.pk) {
                        collectionValue = new Value((ETMCollectionList)collectionOptionsMap.getKey(i));
                        break;
                    }
                }
                // If no listed collection has that pk, the passed collection is added as an extra
                // option and selected, so the caller's choice is always offered.
                if (collectionValue == null) {
                    collectionValue = new Value(selected);
                    collectionOptionsMap.put(selected, selected.title);
                }
            }

            mCollectionToAddRow = RowDescriptor.newInstance("collection", "selectorSpinner", getString(R.string.collectionToAdd), collectionOptionsMap, collectionValue);
            addSection.addRow(mCollectionToAddRow);

            mMealTypeRowDescriptor = RowDescriptor.newInstance("mealType", "selectorSpinner", getString(R.string.selectMealTypeTitle), mealTypesOptionsMap, null);
            addSection.addRow(mMealTypeRowDescriptor);

            RowDescriptor saveRow = RowDescriptor.newInstance("save", "orangeButtonInline", getString(R.string.save));
            saveRow.setOnFormRowClickListener(new OnFormRowClickListener() {
                @Override
                public void onFormRowClick(FormItemDescriptor formRow) {
                    // On save, set the spinner to loading until validation passes. If we fail, cancel the spinner,
                    // otherwise leave it up.
                    showSpinner(new TimeoutLoadingDialogFragment());
                    // The request is sent only when validation passes; on that path the spinner is
                    // dismissed only inside the bridge callback.
                    if (validate()) {
                        ETMCollectionList collectionToAdd = mCollectionToAddRow.getValueData();
                        ETMMealType mealType = mMealTypeRowDescriptor.getValueData();

                        Map<String, String> args = new HashMap<>();
                        // The collection is identified by its secret URL and the meal type by its
                        // resource URI.
                        args.put("secret_url", collectionToAdd.secretUrl);
                        args.put("meal_type", mealType.resourceUri);

                        AppHelpers.getSharedJSBridge().callHandler("createRecurringCollection", args, new WebViewJavascriptBridge.WVJBResponseCallback() {
                            @Override
                            public void callback(String jsonResponse) {
                                // A null, empty or literal "null" reply counts as failure. The
                                // user sees a toast, a non-fatal exception is recorded, and no
                                // result is set, so the caller receives the default canceled
                                // result.
                                if (jsonResponse == null || jsonResponse.isEmpty() || jsonResponse.equals("null")) {
                                    Toast.makeText(getApplicationContext(), R.string.errorAddingRecurringCollection, Toast.LENGTH_LONG).show();
                                    Exception ex = new Exception("blank data when creating recurring collection");
                                    FirebaseCrashlytics.getInstance().recordException(ex);
                                } else {
                                    ETMRecurringCollection collection = GsonHelper.getGson().fromJson(jsonResponse, ETMRecurringCollection.class);
                                    ETMRecurringCollectionsList.addRecurringCollection(collection);

                                    Intent intent = new Intent();
                                    intent.putExtra("new", collection);
                                    setResult(Activity.RESULT_OK, intent);
                                }
                                // Both branches dismiss the spinner and finish, so the screen
                                // closes after any reply, success or failure.
                                dismissSpinner();
                                finish();
                            }
                        });
                    } else {
                        dismissSpinner();
                    }
                }
            });
            addSection.addRow(saveRow);
        }
    }
}
