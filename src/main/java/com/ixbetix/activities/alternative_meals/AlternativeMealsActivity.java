/*
 * Lists alternative meals for the meal passed in the "meal" extra and lets the user swap it for
 * one of them. On creation, and whenever a premium user taps the pantry sort checkbox, the shared
 * JavaScript bridge handler "loadAlternativeMeals" is called. Its reply becomes an
 * ETMAlternativeMealsObject, which decides between the empty view and the recycler list. The
 * adapter calls back into replaceWithAlternativeMeal, which calls "replaceWithAlternativeMeal" on
 * the bridge and, on a non-blank reply, finishes with the replacement meal in the result intent.
 */
package com.ixbetix.activities.alternative_meals;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.recyclerView.AbstractRecyclerActivityWithShadows;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMAlternativeMealsObject;
import com.ixbetix.models.ETMMealList;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.recyclerView_parts_advanced.adapters.alternative_meals.AlternativeMealsAdapter;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.alternative_meals.AlternativeMealHeaderHolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;

public class AlternativeMealsActivity extends AbstractRecyclerActivityWithShadows implements AlternativeMealHeaderHolder.AlternativeMealSwapInterface {
    /**
     * Rebuilt by each fetch; it is read by the adapter factory and by the swap call for the
     * current meal's URI.
     */
    private ETMAlternativeMealsObject mAlternativeMealsObject;
    private View mEmptyView;
    private View mContentView;
    private CheckBox mSortByPantryCheckbox;


    private void fetchAlternativeMealsObject() {
        // Each fetch shows a spinner, and the bridge callback closes it whether or not parsing
        // succeeded.
        showSpinner(new TimeoutLoadingDialogFragment());

        final ETMMealObject currentMeal = (ETMMealObject) getIntent().getSerializableExtra("meal");

        LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();
        params.put("current_meal_id", currentMeal.pk);
        params.put("current_meal_type", currentMeal.mealType);
        // The checkbox state is read at request time; for non-premium accounts the checkbox is
        // hidden, but its state is still sent.
        params.put("sort_by_pantry", mSortByPantryCheckbox.isChecked());


        AppHelpers.getSharedJSBridge().callHandler("loadAlternativeMeals", params, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String jsonData) {
                // parse JSON data
                ETMMealList mealList = null;

                // A null reply or a JSON parse failure leaves mealList null; the failure is only
                // logged, and the object is still built from it.
                if (jsonData != null) {
                    try {
                        mealList = GsonHelper.fromJson(jsonData, ETMMealList.class);
                    } catch (JsonParseException e) {
                        FirebaseCrashlytics.getInstance().log(e.toString());
                    }
                }

                // initialize view
                mAlternativeMealsObject = new ETMAlternativeMealsObject(currentMeal, mealList);
                initializeAndDisplayAppropriateView();

                dismissSpinner();
            }
        });
    }

    private void initializeAndDisplayAppropriateView() {

        // if no meals, then display empty view
        if (mAlternativeMealsObject.getNumAlternativeMeals() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mContentView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);

            initializeRecyclerViewComponents();
        }
    }

    @Override
    protected RecyclerView.Adapter createNewAdapter() {
        // The adapter gets the current sort flag and this activity as its swap interface, so a
        // swap chosen in a header reaches replaceWithAlternativeMeal.
        return new AlternativeMealsAdapter(mAlternativeMealsObject, mSortByPantryCheckbox.isChecked(), this);

    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_alternative_meals;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mEmptyView = findViewById(R.id.alternativeMealsEmptyView);
        mContentView = findViewById(R.id.alternativeMealsContentView);
        mSortByPantryCheckbox = (CheckBox) findViewById(R.id.sortByPantry);

        // Only show sorting checkbox if premium account
        if (ETMAccount.getSharedAccount().isPremium) {
            mSortByPantryCheckbox.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Only fetch new alternative meals if the checkbox was pressed
                            // (otherwise triggered when re-assigning checkbox value on rotation)
                            if (buttonView.isPressed()) {
                                fetchAlternativeMealsObject();
                            }
                        }
                    }
            );
        } else {
            // If not premium, then don't show pantry-sort option
            mSortByPantryCheckbox.setVisibility(View.GONE);
        }

        if (savedInstanceState != null) {
            // The saved checkbox state is applied before the first fetch, so the restored list
            // uses the same sort; the isPressed check keeps this setChecked from triggering a
            // second fetch.
            mSortByPantryCheckbox.setChecked(savedInstanceState.getBoolean("sort"));
        }

        fetchAlternativeMealsObject();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Only the sort flag is saved, because onCreate fetches the alternatives again on every
        // recreation.
        savedInstanceState.putBoolean("sort", mSortByPantryCheckbox.isChecked());
    }

    @Override
    public void replaceWithAlternativeMeal(ETMMealObject alternativeMeal) {
        showSpinner(new TimeoutLoadingDialogFragment());

        LinkedTreeMap<String, Object> params = new LinkedTreeMap<>();
        // The alternative's pk is sent as alternative_meal_index, alongside the current meal's
        // resource URI.
        params.put("alternative_meal_index", alternativeMeal.pk);
        params.put("current_meal_resource_uri", mAlternativeMealsObject.getCurrentMeal().resourceUri);

        AppHelpers.getSharedJSBridge().callHandler("replaceWithAlternativeMeal", params, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String jsonData) {
                // A blank reply records an exception, shows a toast and closes the spinner,
                // keeping the list open.
                if (jsonData == null || jsonData.isEmpty()) {
                    FirebaseCrashlytics.getInstance().recordException(
                            new Exception("Problem replacing meals: current: " +
                                    mAlternativeMealsObject.getCurrentMeal().resourceUri)
                    );
                    Toast.makeText(AlternativeMealsActivity.this,
                            R.string.alternativeMealsReplaceError, Toast.LENGTH_SHORT
                    ).show();
                    dismissSpinner();
                } else {
                    // On success the spinner closes through dismissSpinnerWithoutUnlocking. The
                    // caller receives the parsed replacement meal under "replaced", with "unlock"
                    // set to true, before the activity finishes.
                    dismissSpinnerWithoutUnlocking();

                    ETMMealObject alternativeMeal = GsonHelper.fromJson(jsonData, ETMMealObject.class);

                    // Set result
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("replaced", alternativeMeal);
                    resultIntent.putExtra("unlock", true);
                    setResult(RESULT_OK, resultIntent);

                    // Finish activity
                    AlternativeMealsActivity.this.finish();
                }
            }
        });
    }
}
