/*
 * Shows a recipe's details: prep and cook time, uploader, scaled ingredients, macro totals with a
 * pie chart, and a price estimate, all sized by a serving choice from a spinner. onCreateView
 * looks up the views and builds the spinner options; onViewCreated or setUserVisibleHint then
 * starts downloadRecipe, whose success path fills the text and calls updateDisplay. updateDisplay
 * recomputes the inherited mServingsScale from the selected option, then re-renders totals,
 * ingredients, spinner labels and headers from that one value. The personalize button sends the
 * recipe to CreateRecipeActivity, and onActivityResult swaps in the returned recipe; inside a meal
 * it also reports the change through the shared JavaScript bridge.
 */
package com.ixbetix.fragments.food_details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.create_food_recipe.CreateRecipeActivity;
import com.ixbetix.activities.food_details.BasicFoodDetailsActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.event_handlers.food_details.BaseFoodDetailsHandler;
import com.ixbetix.fragments.food_details.adapters.RecipeDetailsAdapter;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.PieChartHelper;
import com.ixbetix.helper_classes.parameterized_types.ArrayListParameterizedType;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMDirectionObject;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMFoodIngredient;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMFoodWeightObject;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMPersonalizeRecipeObject;
import com.ixbetix.models.ETMUserProfile;
import com.github.mikephil.charting.charts.PieChart;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class RecipeDetailsFragment extends AbstractFoodDetailsFragment {

	private TextView mCookAndPrepTime;
    private TextView mUploader;
	private TextView mIngredientServingsHeader;
	private TextView mNutritionServingsHeader;
    private TextView mPriceServingsHeader;
    private PieChart mPieChart;
    private TextView mCaloriesText;
    private TextView mCarbsText;
    private TextView mFatsText;
    private TextView mProteinsText;
    private RecipeDetailsAdapter mAdapter;
    private Spinner mServingSpinner;
    private TextView mAmountToPrepareInfo;
    /**
     * Backing list for the spinner, shared with ServingArrayAdapter, which reads labels from it by
     * position; its order sets the spinner positions.
     */
    private List<ServingAmountOption> mServingAmountOptions;

	/**
	 * Request code that onActivityResult matches to handle the result from CreateRecipeActivity.
	 */
	private static final int REQ_CODE_PERSONALIZE_RECIPE = 109;

	/**
	 * The bundle becomes the fragment arguments; onCreateView reads the "hideBlockFavorite" flag
	 * from it.
	 */
	public static RecipeDetailsFragment newInstance(final Bundle mealTypeInfo) {
		final RecipeDetailsFragment newInstance = new RecipeDetailsFragment();

		newInstance.setArguments(mealTypeInfo);

		return newInstance;
	}

	/**
	 * Shows a loading dialog, then fetches ingredients and directions for the current food info;
	 * the callback fills the recipe text and rebuilds the display.
	 */
	private void downloadRecipe() {
        showSpinner(TimeoutLoadingDialogFragment.newInstance(R.string.downloadingRecipeSpinnerMessage));
		
		getFoodObject().food.downloadIngredientsAndDirections(new Callback() {
            @Override
            public void failure() {
                // The toast needs an attached activity, but the dialog is dismissed whether or not
                // the fragment is still added.
                if (RecipeDetailsFragment.this.isAdded()) {
                    Toast.makeText(getActivity(), "Unable to load ingredients and directions!", Toast.LENGTH_LONG).show();
                }
                dismissSpinner();
            }

            @Override
            public void success() {
                // After detachment, getString and the views are no longer usable, so the callback
                // only logs and returns.
                if (!RecipeDetailsFragment.this.isAdded()) {
                    FirebaseCrashlytics.getInstance().log("Recipe download callback called when fragment not attached to Activity");
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Fragment not attached to Activity"));
                    return;
                }

                mCookAndPrepTime.setText(getString(R.string.recipeDetailPrepCook, getFoodObject().food.prepTime, getFoodObject().food.cookTime));
                mUploader.setText(getString(R.string.recipeDetailUploader, getFoodObject().food.uploader));

                updateDisplay();

                dismissSpinner();
            }
        });
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		renderChangeableViewsOfRecipeDetails();
		
		if (getUserVisibleHint()) {
            FirebaseCrashlytics.getInstance().log("downloading recipe from onViewCreated");
			downloadRecipe();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		
		if (isVisibleToUser && isResumed() && isAdded()) {
            FirebaseCrashlytics.getInstance().log("downloading recipe from setUserVisibleHint");
			downloadRecipe();
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_food_detail_recipe_recyclerview;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = super.onCreateView(inflater, container, savedInstanceState);
		if (rootView == null) {
			return null;
		}

        initPersonalizeButton(rootView);

        mCookAndPrepTime = rootView.findViewById(R.id.recipeDetailCookPrepTime);
		mUploader = rootView.findViewById(R.id.recipeDetailUploader);
		mIngredientServingsHeader = rootView.findViewById(R.id.ingredientServingsHeader);
        mNutritionServingsHeader = rootView.findViewById(R.id.nutritionServingsHeader);
		mPriceServingsHeader = rootView.findViewById(R.id.priceServingsHeader);

        // Client profiles never see the uploader line.
        if (ETMUserProfile.getSharedProfile().isClient) {
            mUploader.setVisibility(View.GONE);
        }

        final TextView servingSizeExplanation = rootView.findViewById(R.id.servingSizeExplanation);
        final ETMFoodWeightObject servingSizeWeight = getFoodObject().food.getWeight(getFoodObject().food.defaultUnits);
        // The explanation is hidden only when the default unit is exactly one "serving". Any other
        // unit, for example 2 "cups", is spelled out with its amount and description.
        if (servingSizeWeight.getDescription().equals("serving") && servingSizeWeight.getAmount() == 1) {
            servingSizeExplanation.setVisibility(View.GONE);
        } else {
            servingSizeExplanation.setText(getString(R.string.servingSizeExplanation, AppHelpers.formatStringFromNumber(servingSizeWeight.getAmount()), servingSizeWeight.getDescription()));
            servingSizeExplanation.setVisibility(View.VISIBLE);
        }

		updateRecipeInfo();

        mServingSpinner = rootView.findViewById(R.id.recipeDetailServingSpinner);
        // A new spinner choice first recomputes mServingsScale and then redraws everything that
        // depends on it.
        mServingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateServingScale();
                updateDisplay();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });
        // Option order is fixed: amount to prepare (only when shouldUseAmountToPrepare holds at
        // creation), then current amount to eat, then original recipe. updateServingSpinnerItems
        // depends on this order.
        mServingAmountOptions = new ArrayList<>();
        if (shouldUseAmountToPrepare()) {
            mServingAmountOptions.add(new ServingAmountOption(ServingScaleType.AMOUNT_TO_PREPARE));
        }
        mServingAmountOptions.add(new ServingAmountOption(ServingScaleType.CURRENT_AMOUNT_TO_EAT));
        mServingAmountOptions.add(new ServingAmountOption(ServingScaleType.ORIGINAL_RECIPE));

        mAmountToPrepareInfo = rootView.findViewById(R.id.recipeDetailAmountToPrepareInfo);

        rootView.findViewById(R.id.fullNutritionDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a separate food object that shares the same food info but holds the
                // scaled amount. For example, a scale of 1.5 with an original amount of 4 gives a
                // unitAmount of 6.
                ETMFoodObject foodObjectCopy = new ETMFoodObject();
                foodObjectCopy.food = getFoodObject().food;
                foodObjectCopy.unitAmount = mServingsScale * getFoodObject().getOriginalAmount();
                foodObjectCopy.unitIndex = 1;

                launchBasicFoodDetail(foodObjectCopy);
            }
        });

		initPieChart(rootView);

        // Labels must be filled before the adapter is attached, because the adapter reads them
        // straight from mServingAmountOptions.
        updateServingSpinnerItems();
        ServingArrayAdapter adapter = new ServingArrayAdapter(getContext(), R.layout.view_smaller_text_spinner_dropdown_item, mServingAmountOptions);
        mServingSpinner.setAdapter(adapter);

        // The "hideBlockFavorite" argument hides the whole serving selector, so only the default
        // selection is ever used.
        boolean hideServingScale = getArguments().getBoolean("hideBlockFavorite", false);
        if (hideServingScale) {
            mServingSpinner.setVisibility(View.GONE);
        }

        return rootView;
	}

    /**
     * Hidden unless the profile allows less used features; otherwise its label reads edit or
     * personalize, depending on whether the recipe is already personalized.
     */
    private void initPersonalizeButton(View rootView) {
        Button personalizeButton = rootView.findViewById(R.id.recipeDetailPersonalizeButton);
        if (!ETMUserProfile.getSharedProfile().getAllowLessUsedFeatures()) {
            personalizeButton.setVisibility(View.GONE);
        } else {
            personalizeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks before the download has filled the ingredients are only logged.
                    if (getFoodObject().hasIngredients()) {
                        ETMFoodInfoObject recipeInfoObjectForSending;
                        if (getFoodObject().food.isPersonalized()) {
                            // An already personalized recipe is sent as the same food info object,
                            // so the list replacement below also changes the object this screen
                            // displays.
                            recipeInfoObjectForSending = getFoodObject().food;

                            // Round-trip the ingredients and directions through JSON with full ingredient serialization
                            getFoodObject().food.setIngredientFullSerialization(true);
                            String json = GsonHelper.getGson().toJson(getFoodObject().food.ingredients);
                            // Full serialization is switched on only for the single toJson call,
                            // and switched off before the object is used again.
                            getFoodObject().food.setIngredientFullSerialization(false);
                            recipeInfoObjectForSending.ingredients = GsonHelper.<ArrayList<ETMFoodIngredient>>fromJson(json, new ArrayListParameterizedType(ETMFoodIngredient.class));

                            // Directions get the same JSON round trip, leaving them as newly
                            // parsed lists.
                            String directionsJson = GsonHelper.getGson().toJson(recipeInfoObjectForSending.directions);
                            recipeInfoObjectForSending.directions = GsonHelper.<ArrayList<ETMDirectionObject>>fromJson(directionsJson, new ArrayListParameterizedType(ETMDirectionObject.class));
                        } else {
                            getFoodObject().food.setIngredientFullSerialization(true);
                            // A recipe that is not personalized is converted into an
                            // ETMPersonalizeRecipeObject by serializing the whole food info and
                            // parsing it as that type; previousFoodPk records the recipe it came
                            // from.
                            String json = GsonHelper.getGson().toJson(getFoodObject().food);
                            getFoodObject().food.setIngredientFullSerialization(false);
                            ETMPersonalizeRecipeObject personalizeRecipeObject = GsonHelper.fromJson(json, ETMPersonalizeRecipeObject.class);
                            personalizeRecipeObject.previousFoodPk = getFoodObject().food.pk;
                            if (null == personalizeRecipeObject.baseFoodPk) {
                                // If the base food pk is null, the recipe we're personalizing is the base recipe
                                personalizeRecipeObject.baseFoodPk = getFoodObject().food.pk;
                            } else {
                                // Otherwise point at the recipe's base recipe
                                personalizeRecipeObject.baseFoodPk = getFoodObject().food.baseRecipe;
                            }

                            recipeInfoObjectForSending = personalizeRecipeObject;
                        }

                        Intent personalizeRecipeIntent = new Intent(getContext(), CreateRecipeActivity.class);
                        personalizeRecipeIntent.putExtra("recipe_info_key", recipeInfoObjectForSending);
                        startActivityForResult(personalizeRecipeIntent, REQ_CODE_PERSONALIZE_RECIPE);
                    } else {
                        FirebaseCrashlytics.getInstance().log("Personalize button clicked before ingredients downloaded");
                    }
                }
            });

            if (getFoodObject().food.isPersonalized()) {
                personalizeButton.setText(R.string.editRecipe);
            } else {
                personalizeButton.setText(R.string.personalize);
            }
        }
    }

	/**
	 * Binds the macro number views and the chart; the carbs title comes from the profile, since
	 * which carbs figure is shown depends on the user's setting.
	 */
	private void initPieChart(View rootView) {
		mCaloriesText = rootView.findViewById(R.id.dietCaloriesNumber);
		mCarbsText = rootView.findViewById(R.id.dietCarbsNumber);
		mFatsText = rootView.findViewById(R.id.dietFatsNumber);
		mProteinsText = rootView.findViewById(R.id.dietProteinsNumber);
		mPieChart = rootView.findViewById(R.id.currentDietStatsPieChart);

        TextView carbsTitleTextView = rootView.findViewById(R.id.dietCarbsTitle);
		carbsTitleTextView.setText(ETMUserProfile.getCarbsStringId());
	}
	
	/**
	 * Opens the basic food details screen with a handler wrapping the given copy, so the recipe's
	 * own food object is not passed along.
	 */
	private void launchBasicFoodDetail(ETMFoodObject totalFoodObjectCopy) {
		Intent basicFoodDetailsIntent = new Intent(getContext(), BasicFoodDetailsActivity.class);
		basicFoodDetailsIntent.putExtra("foodDetailsEventHandler", new BaseFoodDetailsHandler(totalFoodObjectCopy, true));

		startActivity(basicFoodDetailsIntent);
	}

	@Override
	protected void updateDisplay() {
		super.updateDisplay();

        updateServingScale();

        renderChangeableViewsOfRecipeDetails();
        
        // Scales the shared food object's ingredients in place, then tells the adapter, which
        // holds that same object, to redraw them.
        getFoodObject().scaleIngredients(mServingsScale);
        mAdapter.updateIngredients();

        // Amounts may have changed, so the labels are rebuilt and the spinner adapter is told to
        // redraw its rows.
        updateServingSpinnerItems();
        ArrayAdapter<ServingAmountOption> adapter = (ArrayAdapter<ServingAmountOption>) mServingSpinner.getAdapter();
        adapter.notifyDataSetChanged();

        // One header text is shared by the ingredient, nutrition and price sections. If the type
        // is not recognized, it stays empty and the case is logged.
        String servingHeaderText = "";

        ServingScaleType servingScaleType = getSelectedServingScaleType();
        switch (servingScaleType) {
            case AMOUNT_TO_PREPARE:
                String amountToPrepareString = formatTotalAmountAndUnits();
                servingHeaderText = getString(R.string.recipeDetailsServingHeader, amountToPrepareString);
                break;
            case CURRENT_AMOUNT_TO_EAT:
                String amountText = getFoodObject().formatAmountAndUnitsNoGrams();
                servingHeaderText = getString(R.string.recipeDetailsServingHeader, amountText);
                break;
            case ORIGINAL_RECIPE:
                String servingsString = getFoodObject().getOriginalAmountWithUnitsString();
                servingHeaderText = getString(R.string.recipeDetailsOriginalServingHeader, servingsString);
                break;
            default:
                FirebaseCrashlytics.getInstance().recordException(new Exception("Unknown scale type in recipe details"));
                break;
        }

        mIngredientServingsHeader.setText(servingHeaderText);
        mNutritionServingsHeader.setText(servingHeaderText);
        mPriceServingsHeader.setText(servingHeaderText);
	}

	/**
	 * Each total is the original recipe total times mServingsScale. For example, 800 original
	 * calories at a scale of 0.5 shows 400.
	 */
	private void renderChangeableViewsOfRecipeDetails() {
        double totalCalories = mServingsScale * getFoodObject().originalRecipeCalculateCalories();
        double carbs = mServingsScale * getFoodObject().originalRecipeCalculateAppropriateCarbs();
        double totalFats = mServingsScale * getFoodObject().originalRecipeCalculateFats();
        double totalProteins = mServingsScale * getFoodObject().originalRecipeCalculateProteins();
		
		mCaloriesText.setText(AppHelpers.formatStringFromNumber(totalCalories));
		mCarbsText.setText(AppHelpers.formatGrams(carbs));
		mFatsText.setText(AppHelpers.formatGrams(totalFats));
		mProteinsText.setText(AppHelpers.formatGrams(totalProteins));
		
		PieChartHelper.updatePieChart(mPieChart, carbs, totalFats, totalProteins);

        updateAmountToPrepareInfo();
	}

    private boolean shouldUseAmountToPrepare() {
        // Applies only inside a meal when extra food must be cooked, either leftovers for later
        // meals or a family scale above 1.
        return isFromAMeal() && (getFoodObject().hasLeftovers || getFamilyScale() > 1);
    }

    /**
     * Explains how the amount to prepare is made up. The plural form is chosen by the extra
     * servings, which is the family scale minus 1; a family scale of 3 gives 2 extra servings of
     * amountText each.
     */
    private void updateAmountToPrepareInfo() {
        if (shouldUseAmountToPrepare()) {
            String amountText = ETMFoodObject.pluralizeAmountWithUnitsStringIfNecessary(getFoodObject().getServingAmount(), "serving");

            if (getFoodObject().hasLeftovers) {
                if (getFamilyScale() > 1) {
                    final int extraServings = getFamilyScale() - 1;

                    String amountToPrepareWithScalingAndLeftoversString = getResources().getQuantityString(
                            R.plurals.recipeDetailsAmountToPrepareLeftoversAndPlanForX,
                            extraServings,
                            formatTotalAmountAndUnits(),
                            extraServings, amountText, formatLeftoversAmountAndUnits()
                    );
                    mAmountToPrepareInfo.setText(amountToPrepareWithScalingAndLeftoversString);
                } else {
                    // Leftovers with a family scale of 1 use the non-plural string that gives only
                    // the total and leftover amounts.
                    mAmountToPrepareInfo.setText(getString(R.string.recipeDetailsAmountToPrepareLeftovers, formatTotalAmountAndUnits(), formatLeftoversAmountAndUnits()));
                }
            } else {
                if (getFamilyScale() > 1) {
                    final int extraServings = getFamilyScale() - 1;

                    String amountToPrepareWithScalingString = getResources().getQuantityString(
                            R.plurals.recipeDetailsAmountToPreparePlanForX,
                            extraServings,
                            formatTotalAmountAndUnits(),
                            extraServings, amountText
                    );
                    mAmountToPrepareInfo.setText(amountToPrepareWithScalingString);
                }
            }

            mAmountToPrepareInfo.setVisibility(View.VISIBLE);
        } else {
            mAmountToPrepareInfo.setVisibility(View.GONE);
        }
    }

	private void updateRecipeInfo() {
		mCookAndPrepTime.setText(getString(R.string.recipeDetailPrepCook, getFoodObject().food.prepTime, getFoodObject().food.cookTime));
		mUploader.setText(getString(R.string.recipeDetailUploader, getFoodObject().food.uploader));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQ_CODE_PERSONALIZE_RECIPE:
			if (resultCode == Activity.RESULT_OK) {

                boolean dataIsNull = data == null;

                // A missing intent or a missing "createdRecipe" extra counts as failure even with
                // RESULT_OK, and is reported with a toast and a log.
                boolean recipeReturned = !dataIsNull && data.hasExtra("createdRecipe");
				
				if (!recipeReturned) {
					Toast.makeText(getContext(), R.string.errorPersonalizingRecipe, Toast.LENGTH_LONG).show();
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error personalizing recipe, no recipe returned:\n" +
                            "data is null: " + dataIsNull + "\n" +
                            "data has extra: " + recipeReturned + "\n" +
                            "is from a diet: " + isFromAMeal()));
				} else {
					if (isFromAMeal()) {
                        // Listeners move from the old food info to the returned one, and the
                        // action bar is then rebuilt for the new recipe.
                        getFoodObject().food.unregisterListeners();
                        getFoodObject().food = (ETMFoodInfoObject) data.getSerializableExtra("createdRecipe");
                        getFoodObject().food.registerListeners();
                        FoodDetailsActionBarHandler.configureActionBar((AppCompatActivity) getActivity(), getFoodObject());

						// Sends the meal URI, the food entry URI and the new food info URI to the
						// web layer; only the exact response "true" counts as success.
						LinkedTreeMap<String, String> updatePersonalizedRecipeMap = new LinkedTreeMap<>();
						updatePersonalizedRecipeMap.put("meal_resource_uri", mFoodDetailsHandler.getParentMealObject().resourceUri);
						updatePersonalizedRecipeMap.put("resource_uri", getFoodObject().resourceUri);
						updatePersonalizedRecipeMap.put("new_food_info", getFoodObject().food.resourceUri);
						AppHelpers.getSharedJSBridge().callHandler("updatePersonalizedRecipe", updatePersonalizedRecipeMap, new WebViewJavascriptBridge.WVJBResponseCallback() {
							
							@Override
							public void callback(String response) {
								if (!response.equals("true")) {
                                    Toast.makeText(getContext(), R.string.errorPersonalizingRecipe, Toast.LENGTH_LONG).show();
                                    FirebaseCrashlytics.getInstance().recordException(new Exception("Error personalizing recipe, updatePersonalizedRecipe returned " + response));
								}
							}
						});

                        updateRecipeInfo();
                        updateDisplay();
					} else if (getFoodObject().food.isPersonalized()) {
                        getFoodObject().food.unregisterListeners();
                        getFoodObject().food = (ETMFoodInfoObject) data.getSerializableExtra("createdRecipe");
                        getFoodObject().food.registerListeners();
                        FoodDetailsActionBarHandler.configureActionBar((AppCompatActivity) getActivity(), getFoodObject());
                        updateRecipeInfo();
                        updateDisplay();
                    } else {
                        // Didn't come from a meal, simply display a toast
                        Toast.makeText(getContext(), R.string.addedToCustomRecipes, Toast.LENGTH_LONG).show();
                    }
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

    /**
     * Sums the leftover servings this recipe must also cover. Each entry's amount is converted
     * into this recipe's serving amount and multiplied by the family scale of its meal type. For
     * example, 2 servings for a meal type with family scale 2, plus 1 serving with scale 1, gives
     * 5.
     */
    private double calculateLeftoversAmountToPrepare() {
        double totalLeftovers = 0;

        if (getFoodObject().hasLeftovers) {
            List<ETMFoodObject> leftoversList = getFoodObject().makesLeftoversFor;
            if (null != leftoversList) {
                for (ETMFoodObject leftover : leftoversList) {
                    double leftoversOriginalAmount = getFoodObject().convertServingAmount(leftover.unitAmount, leftover.unitIndex);

                    ETMMealType mealType = ETMMealTypesList.getMealTypeWithPk(leftover.mealTypePk);
                    double leftoverFamilyMultiple = 1;
                    // Outside a meal, or when the meal type pk is not found, the multiplier stays
                    // 1 and the case is logged.
                    if (isFromAMeal() && mealType != null) {
                        leftoverFamilyMultiple = mealType.familyScale;
                    } else {
                        Integer mealTypeListSize = null;
                        if (ETMMealTypesList.getSharedMealTypesList() != null) {
                            mealTypeListSize = ETMMealTypesList.getSharedMealTypesList().size();
                        }

                        FirebaseCrashlytics.getInstance().recordException(
                                new Exception("Null leftovers meal type. "
                                        + "Leftovers pk: " + leftover.mealTypePk
                                        + ", in a meal: " + isFromAMeal()
                                        + ", meal type list size: " + mealTypeListSize
                                )
                        );
                    }

                    totalLeftovers += leftoversOriginalAmount * leftoverFamilyMultiple;
                }
            } else {
                // A null list clears hasLeftovers, so later calls skip leftovers and return 0.
                getFoodObject().hasLeftovers = false;
                FirebaseCrashlytics.getInstance().recordException(new Exception("makesLeftoversFor null or empty while hasLeftovers is true"));
            }
        }

        return totalLeftovers;
    }

    private String formatLeftoversAmountAndUnits() {
        double leftoverAmount = calculateLeftoversAmountToPrepare();

        return ETMFoodObject.pluralizeAmountWithUnitsStringIfNecessary(leftoverAmount, "serving");
    }

    private String formatTotalAmountAndUnits() {
        double totalAmount = getAmountToPrepare();

        return ETMFoodObject.pluralizeAmountWithUnitsStringIfNecessary(totalAmount, "serving");
    }

    private double getAmountToPrepare() {
        // Inside a meal that needs extra food, the result is leftovers plus one serving amount per
        // family member. For example, 1.5 leftovers, a serving amount of 2 and a family scale of 3
        // give 7.5; otherwise it is just the serving amount.
        if (isFromAMeal() && (mFoodDetailsHandler.getParentMealObject().mealType.familyScale > 1 || getFoodObject().hasLeftovers)) {
            double leftoverAmount = calculateLeftoversAmountToPrepare();

            return leftoverAmount + getFoodObject().getServingAmount() * mFoodDetailsHandler.getParentMealObject().mealType.familyScale;
        } else {
            return getFoodObject().getServingAmount();
        }
    }

    private ServingScaleType getSelectedServingScaleType() {
        // Reads the spinner selection, so the spinner must already have its adapter and a selected
        // item.
        ServingAmountOption selectedServingAmountOption = (ServingAmountOption) mServingSpinner.getSelectedItem();
        return selectedServingAmountOption.getServingScaleType();
    }

    // Can modify mServingsScale
    // Does NOT update display
    private void updateServingScale() {
        ServingScaleType servingScaleType = getSelectedServingScaleType();
        switch (servingScaleType) {
            case AMOUNT_TO_PREPARE:
                // For example, an amount to prepare of 7.5 with an original recipe amount of 4
                // gives a scale of 1.875, while CURRENT_AMOUNT_TO_EAT with a serving amount of 2
                // gives 0.5.
                mServingsScale = getAmountToPrepare() / getFoodObject().getOriginalAmount();
                break;
            case CURRENT_AMOUNT_TO_EAT:
                mServingsScale = getFoodObject().getServingAmount() / getFoodObject().getOriginalAmount();
                break;
            case ORIGINAL_RECIPE:
                mServingsScale = 1;
                break;
            default:
                FirebaseCrashlytics.getInstance().recordException(new Exception("Unknown scale type in recipe details"));
                break;
        }
    }

    /**
     * These positions follow mServingAmountOptions as built in onCreateView. The amount-to-prepare
     * entry, when present, is always at index 0, then the current amount, then the original recipe.
     */
    private void updateServingSpinnerItems() {
        int servingIndex = 0;
        // Checking index 0 for the optional entry moves the other two labels along. With three
        // options the labels go to 0, 1 and 2; with two options they go to 0 and 1.
        if (mServingAmountOptions.get(0).getServingScaleType() == ServingScaleType.AMOUNT_TO_PREPARE) {
            mServingAmountOptions.get(servingIndex).updateServingText(getString(R.string.recipeDetailsAmountToPrepare, formatTotalAmountAndUnits()));
            servingIndex++;
        }

        mServingAmountOptions.get(servingIndex).updateServingText(getString(R.string.recipeDetailsCurrentAmount, getFoodObject().formatAmountAndUnitsNoGrams()));
        servingIndex++;

        mServingAmountOptions.get(servingIndex).updateServingText(getString(R.string.recipeDetailsOriginalRecipe, getFoodObject().getOriginalAmountWithUnitsString()));
    }

    @Override
    protected String getPriceEstimateText() {
        String priceText;

        ServingScaleType servingScaleType = getSelectedServingScaleType();
        switch (servingScaleType) {
            case AMOUNT_TO_PREPARE:
                double priceScaledToPreparedAmount = getFoodObject().originalRecipeCalculatePriceEstimate() * mServingsScale;
                priceText = getString(R.string.priceEstimateAmount, priceScaledToPreparedAmount);
                break;
            case ORIGINAL_RECIPE:
                double priceOfOriginalAmount = getFoodObject().originalRecipeCalculatePriceEstimate();
                priceText = getString(R.string.priceEstimateAmount, priceOfOriginalAmount);
                break;
            default:
                priceText = super.getPriceEstimateText();
                break;
        }

        return priceText;
    }

	@Override
	protected void initializeAndAttachAdapter(RecyclerView recyclerView) {
        mAdapter = new RecipeDetailsAdapter(getFoodObject());
		recyclerView.setAdapter(mAdapter);
	}

    /**
     * Pairs a scale type with its spinner label. The label stays null until
     * updateServingSpinnerItems fills it.
     */
    private static class ServingAmountOption {
        private final ServingScaleType mServingScaleType;
        private String mServingAmountText;

        ServingAmountOption(ServingScaleType servingScaleType) {
            mServingScaleType = servingScaleType;
        }

        private void updateServingText(String servingAmountText) {
            mServingAmountText = servingAmountText;
        }

        public String getServingAmountText() {
            return mServingAmountText;
        }

        ServingScaleType getServingScaleType() {
            return mServingScaleType;
        }
    }

    /**
     * Declaration order here does not set spinner positions; the order of mServingAmountOptions
     * does.
     */
    private enum ServingScaleType {
        CURRENT_AMOUNT_TO_EAT,
        AMOUNT_TO_PREPARE,
        ORIGINAL_RECIPE
    }

    /**
     * Draws both the closed spinner and its dropdown rows from mServingAmountOptions by position.
     * The inflated layout's root is used directly as the TextView, and recycled views are reused
     * when given.
     */
    private class ServingArrayAdapter extends ArrayAdapter<ServingAmountOption> {
        public ServingArrayAdapter(@NonNull Context context, int resource, @NonNull List<ServingAmountOption> objects) {
            super(context, resource, objects);
        }

        private View initView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.view_smaller_text_spinner_dropdown_item, parent, false);
            }

            String servingAmountText = mServingAmountOptions.get(position).getServingAmountText();

            ((TextView) convertView).setText(servingAmountText);

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return initView(position, convertView, parent);
        }

        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            return initView(position, convertView, parent);
        }
    }
}
