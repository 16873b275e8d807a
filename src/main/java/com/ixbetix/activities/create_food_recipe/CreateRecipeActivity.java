/*
 * Runs a form screen that builds a new custom recipe or edits an existing one. The recipe is one
 * ETMFoodInfoObject: the form rows are seeded from it, and on save their values are copied back
 * into it. initForm takes the model from saved state first, then from the launching intent, then
 * from fresh defaults, and only after that builds the info, ingredients, directions and save
 * sections, because every row reads from the model. Ingredient and direction rows wrap the same
 * objects held in the model's lists, so deleting or moving a row edits both the list and the
 * section and keeps each item's order in step. Ingredients are added through a food search screen
 * (request 100) and resized through a food details screen (request 119); saving validates, sends
 * the recipe over the shared JavaScript bridge and, on a usable reply, returns the parsed recipe
 * to the caller.
 */
package com.ixbetix.activities.create_food_recipe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.event_handlers.food_details.BaseFoodDetailsHandler;
import com.ixbetix.forms.helpers.ETMFoodInfoFormHelpers;
import com.ixbetix.fragments.food_details.AbstractFoodDetailsFragment;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.helper_classes.food_search.RecentlyAddedFoodsList;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMCustomRecipesList;
import com.ixbetix.models.ETMDirectionObject;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMFoodIngredient;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMFoodWeightObject;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowActionListener;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.FormOptionsMap;
import com.quemb.qmbform.descriptor.FormValidation;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.ValidationError;
import com.quemb.qmbform.descriptor.Value;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class CreateRecipeActivity extends AbstractFormActivity {

    /**
     * The recipe being built. Rows are seeded from it, save() writes back into it, and after a
     * successful save it is replaced by the object parsed from the reply. It is saved whole in
     * onSaveInstanceState, so list edits survive recreation.
     */
    private ETMFoodInfoObject mRecipeInfoObject;
    /**
     * Section row index, not list index, of the ingredient whose details screen is open; the stats
     * row sits at index 0, so the first ingredient is 1. It is kept across recreation so the
     * request 119 result can still find its row, and stays null until an ingredient row is
     * clicked.
     */
    private Integer mSelectedIngredientIndex = null;
    /**
     * True only when the recipe came from the intent and isPersonalized() returned true. On a
     * successful save it decides between firing an update event and adding the recipe to the
     * shared custom recipes list.
     */
    private boolean mEditing;
    /**
     * Backs askForConfirmationOnBackPress. It is set by form value changes, ingredient and
     * direction adds and deletes, and ingredient detail results, and is never set back to false in
     * this class.
     */
    private boolean mChanged = false;

    private RowDescriptor<String> mFoodNameRow;
    private RowDescriptor<String> mFoodDescriptionRow;
    private RowDescriptor<Integer> mPrepTimeRow;
    private RowDescriptor<Integer> mCookTimeRow;
    private RowDescriptor<Integer> mYieldsServingsRow;
    private RowDescriptor<ETMFoodWeightObject> mServingSizeRow;
    private RowDescriptor<Integer> mCategoryRow;
    private RowDescriptor<Boolean> mMainDishRow;
    private RowDescriptor<Boolean> mBreakfastRow;
    private RowDescriptor<Boolean> mSingleServingRow;
    private RowDescriptor<Boolean> mKeepsWellRow;
    /**
     * Row at index 0 of the ingredients section; its value is the whole recipe object, and
     * updateIngredient refreshes it after an amount or unit change.
     */
    private RowDescriptor mIngredientStatsRow;
    /**
     * Layout is the stats row, one row per ingredient in list order, then the add button, so an
     * ingredient's list index is its section row index minus 1.
     */
    private SectionDescriptor mIngredientsSection;
    /**
     * Layout is one row per direction in list order, then the add button, so a direction's list
     * index equals its section row index.
     */
    private SectionDescriptor mDirectionsSection;

    @Override
    protected boolean askForConfirmationOnBackPress() {
        return mChanged;
    }

    @Override
    protected void initForm(Bundle savedInstanceState) {

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Restored state takes priority over intent extras, so a recreated screen keeps its
        // unsaved edits instead of reloading the recipe passed in the intent.
        if (savedInstanceState != null) {

            FirebaseCrashlytics.getInstance().log("Restoring recipe info from savedInstanceState");

            // These keys must match the ones written in onSaveInstanceState.
            mRecipeInfoObject = (ETMFoodInfoObject) savedInstanceState.getSerializable("recipe_info_key");
            mEditing = savedInstanceState.getBoolean("editing_key");
            mSelectedIngredientIndex = (Integer) savedInstanceState.getSerializable("selectedIngredientIndex");
            mChanged = savedInstanceState.getBoolean("changed");
        }
        else if (extras != null && extras.containsKey("recipe_info_key")) {

            FirebaseCrashlytics.getInstance().log("Grabbing recipe info from bundle");

            mRecipeInfoObject = (ETMFoodInfoObject) extras.getSerializable("recipe_info_key");
            // An incoming recipe counts as an edit only when isPersonalized() is true; otherwise
            // save() treats it as new and adds the result to the shared list.
            mEditing = mRecipeInfoObject.isPersonalized();

            setTitle(getString(R.string.editPrefix) + mRecipeInfoObject.foodName);
        }
        else {

            FirebaseCrashlytics.getInstance().log("Making new recipe info");

            mEditing = false;
            // A fresh recipe starts with empty text, zero times and one serving as a main dish.
            // Its nutrition, ingredient and direction collections are created empty, so the rest
            // of the class can add to them and call size() on them directly.
            mRecipeInfoObject = new ETMFoodInfoObject();
            mRecipeInfoObject.foodName = "";
            mRecipeInfoObject.foodDescription = "";
            // defaultUnits is the key createInfoSection passes to getWeight to seed the serving
            // size row; save() passes the same key to setWeight.
            mRecipeInfoObject.defaultUnits = 1;
            mRecipeInfoObject.cookTime = 0;
            mRecipeInfoObject.prepTime = 0;
            mRecipeInfoObject.categoryId = 11;
            mRecipeInfoObject.servings = 1;
            mRecipeInfoObject.mainDish = true;
            mRecipeInfoObject.breakfast = false;
            mRecipeInfoObject.keepsWell = false;
            mRecipeInfoObject.singleServing = false;
            mRecipeInfoObject.nutrition = new HashMap<>();
            mRecipeInfoObject.ingredients = new ArrayList<>();
            mRecipeInfoObject.directions = new ArrayList<>();

            // Two starting weights, a grams entry and a single serving entry. save() replaces the
            // entry picked by defaultUnits with the serving size row's weight, carrying the summed
            // ingredient grams.
            ArrayList<ETMFoodWeightObject> weights = new ArrayList<>();
            weights.add(new ETMFoodWeightObject(100, "grams", 100));
            weights.add(new ETMFoodWeightObject(1, "serving", 100));

            mRecipeInfoObject.setWeights(weights);
        }

        // Sections are added to mFormDescriptor in this order. Each one reads mRecipeInfoObject,
        // so the model must already be set by one of the branches above.
        createInfoSection();
        createIngredientsSection();
        createDirectionsSection();
        createSaveRecipeSection();
    }

    private void createInfoSection() {

        SectionDescriptor informationSection = SectionDescriptor.newInstance("infoSection", getString(R.string.recipeInformationSectionTitle));
        mFormDescriptor.addSection(informationSection);

        // The row fields are kept because save() reads each value back from them.
        mFoodNameRow = ETMFoodInfoFormHelpers.createFoodNameRowDescriptor(mRecipeInfoObject.foodName);
        informationSection.addRow(mFoodNameRow);

        mFoodDescriptionRow = ETMFoodInfoFormHelpers.createDescriptionRowDescriptor(mRecipeInfoObject.foodDescription);
        informationSection.addRow(mFoodDescriptionRow);

        // Prep time, cook time and servings all come from the same helper with the same row type;
        // they differ only in tag, label, initial value and trailing unit label.
        mPrepTimeRow = ETMFoodInfoFormHelpers.createRequiredNumberRowWithTrailingLabel(
                "prep_time",
                "editIntegerGTEZeroInline",
                getString(R.string.prepTimeLabel),
                new Value<>(mRecipeInfoObject.prepTime),
                getString(R.string.minutesUnitLabel)
        );
        informationSection.addRow(mPrepTimeRow);

        mCookTimeRow = ETMFoodInfoFormHelpers.createRequiredNumberRowWithTrailingLabel(
                "cook_time",
                "editIntegerGTEZeroInline",
                getString(R.string.cookTimeLabel),
                new Value<>(mRecipeInfoObject.cookTime),
                getString(R.string.minutesUnitLabel)
        );
        informationSection.addRow(mCookTimeRow);

        mYieldsServingsRow = ETMFoodInfoFormHelpers.createRequiredNumberRowWithTrailingLabel(
                "number_servings",
                "editIntegerGTEZeroInline",
                getString(R.string.yieldsServingsLabel),
                new Value<>(mRecipeInfoObject.servings),
                getString(R.string.servingsUnitLabel)
        );
        mYieldsServingsRow.getCellConfig().put("largeTrailingLabel", null);
        informationSection.addRow(mYieldsServingsRow);

        // The serving size row starts with the weight entry picked by defaultUnits. save() later
        // changes the grams of this row's value object.
        mServingSizeRow = ETMFoodInfoFormHelpers.createServingSizeRowDescriptor(mRecipeInfoObject.getWeight(mRecipeInfoObject.defaultUnits));
        informationSection.addRow(mServingSizeRow);

        mCategoryRow = ETMFoodInfoFormHelpers.createCategoryRowDescriptor(mRecipeInfoObject.categoryId);
        informationSection.addRow(mCategoryRow);

        // Maps the boolean mainDish value to the side dish and main dish labels shown by the radio
        // row.
        FormOptionsMap<Boolean, String> dishTypeOptions = new FormOptionsMap<>();
        dishTypeOptions.put(false, getString(R.string.sideDishLabel));
        dishTypeOptions.put(true, getString(R.string.mainDishLabel));

        mMainDishRow = RowDescriptor.newInstance(
                "main_dish",
                "horizontalRadio",
                getString(R.string.dishTypeLabel),
                dishTypeOptions,
                new Value<>(mRecipeInfoObject.mainDish)
        );
        // The radio and switch rows are all marked required, like the number rows above.
        mMainDishRow.setRequired(true);
        informationSection.addRow(mMainDishRow);

        mBreakfastRow = RowDescriptor.newInstance(
                "breakfast",
                "booleanSwitch",
                getString(R.string.breakfastyFoodLabel),
                new Value<>(mRecipeInfoObject.breakfast)
        );
        mBreakfastRow.setRequired(true);
        informationSection.addRow(mBreakfastRow);

        mSingleServingRow = RowDescriptor.newInstance(
                "single_serving",
                "booleanSwitch",
                getString(R.string.singleServingLabel),
                new Value<>(mRecipeInfoObject.singleServing)
        );
        mSingleServingRow.setRequired(true);
        informationSection.addRow(mSingleServingRow);

        mKeepsWellRow = RowDescriptor.newInstance(
                "leftovers",
                "booleanSwitch",
                getString(R.string.keepsWellLabel),
                new Value<>(mRecipeInfoObject.keepsWell)
        );
        mKeepsWellRow.setRequired(true);
        informationSection.addRow(mKeepsWellRow);
    }

    /**
     * Builds an ingredient row keyed by resourceUri whose value wraps the ingredient object from
     * mRecipeInfoObject.ingredients, so delete and move can reach the model list through the row.
     * Row actions are dispatched by menu id, and any other id is ignored.
     */
    private RowDescriptor<ETMFoodIngredient> createIngredientRowDescriptor(ETMFoodIngredient ingredient) {

        RowDescriptor<ETMFoodIngredient> ingredientRow = RowDescriptor.newInstance(ingredient.resourceUri, "ingredient", null, new Value<>(ingredient));
        ingredientRow.setOnFormRowActionListener(new OnFormRowActionListener<ETMFoodIngredient>() {
            @Override
            public void onFormRowAction(RowDescriptor<ETMFoodIngredient> ingredientRowDescriptor, int editActionId) {
                switch (editActionId) {
                    case R.id.action_delete: {

                        // Removes the ingredient from the model first, then renumbers order to
                        // match list positions; deleting the middle item of orders 0, 1, 2 leaves
                        // the other two as 0 and 1.
                        mRecipeInfoObject.ingredients.remove(ingredientRowDescriptor.getValueData());
                        for (int i = 0; i < mRecipeInfoObject.ingredients.size(); i++) {
                            mRecipeInfoObject.ingredients.get(i).order = i;
                        }

                        // The form row is removed only after the model list is updated, and then
                        // the section is told to update its rows.
                        mFormDescriptor.removeRow(ingredientRowDescriptor);
                        mIngredientsSection.updateRows();
                        mChanged = true;
                        break;
                    }
                    case R.id.action_move_down: {
                        moveIngredientDown(ingredientRowDescriptor);
                        break;
                    }
                    case R.id.action_move_up: {
                        moveIngredientUp(ingredientRowDescriptor);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });

        return ingredientRow;
    }

    private void createIngredientsSection() {

        mIngredientsSection = SectionDescriptor.newInstance("ingredientsSection", getString(R.string.ingredientsSectionTitle));
        mFormDescriptor.addSection(mIngredientsSection);

        // The stats row is added before any ingredient, so ingredients start at section index 1;
        // the move methods, the offset of 1 in swapItems and mSelectedIngredientIndex all rely on
        // this.
        mIngredientStatsRow = RowDescriptor.newInstance("ingredientStats", "ingredientStats", null, new Value<>(mRecipeInfoObject));
        mIngredientStatsRow.setViewTypeId(1);
        mIngredientsSection.addRow(mIngredientStatsRow);

        for (ETMFoodIngredient ingredient : mRecipeInfoObject.ingredients) {
            mIngredientsSection.addRow(createIngredientRowDescriptor(ingredient));
        }

        // The add button must stay the last row, because new ingredients are inserted at
        // getRowCount() - 1.
        RowDescriptor addIngredientRow = RowDescriptor.newInstance("addIngredient", "buttonInline", getString(R.string.addIngredientButtonLabel), null);
        addIngredientRow.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor itemRow) {
                // Opens food search limited to the basic food tabs and with preparation notes
                // shown; its result comes back in onActivityResult under request code 100.
                Intent intent = new Intent(CreateRecipeActivity.this, FoodSearchActivity.class);
                intent.putExtra("useBasicFoodTabsOnly", true);
                intent.putExtra("showPreparationNotes", true);
                startActivityForResult(intent, 100);
            }
        });
        mIngredientsSection.addRow(addIngredientRow);
    }

    /**
     * Same pattern as the ingredient rows. The direction object wrapped by the row is the one held
     * in mRecipeInfoObject.directions, which lets delete and move edit the list.
     */
    private RowDescriptor<ETMDirectionObject> createDirectionRowDescriptor(ETMDirectionObject direction) {

        RowDescriptor<ETMDirectionObject> directionRow = RowDescriptor.newInstance(direction.resourceUri, "direction", null, new Value<>(direction));
        directionRow.setOnFormRowActionListener(new OnFormRowActionListener() {
            @Override
            public void onFormRowAction(RowDescriptor directionRowDescriptor, int editActionId) {
                switch (editActionId) {
                    case R.id.action_delete: {
                        // Removes the direction by object, then renumbers every remaining
                        // direction's order to its list index.
                        mRecipeInfoObject.directions.remove(directionRowDescriptor.getValueData());
                        for (int i = 0; i < mRecipeInfoObject.directions.size(); i++) {
                            mRecipeInfoObject.directions.get(i).order = i;
                        }

                        mFormDescriptor.removeRow(directionRowDescriptor);
                        mDirectionsSection.updateRows();
                        mChanged = true;
                        break;
                    }
                    case R.id.action_move_down: {
                        moveDirectionDown(directionRowDescriptor);
                        break;
                    }
                    case R.id.action_move_up: {
                        moveDirectionUp(directionRowDescriptor);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        });

        return directionRow;
    }

    private void createDirectionsSection() {

        mDirectionsSection = SectionDescriptor.newInstance("directionsSection", getString(R.string.directionsSectionTitle));
        mFormDescriptor.addSection(mDirectionsSection);

        for (ETMDirectionObject direction : mRecipeInfoObject.directions) {
            mDirectionsSection.addRow(createDirectionRowDescriptor(direction));
        }

        RowDescriptor directionsButtonRow = RowDescriptor.newInstance("directionsButton", "buttonInline", getString(R.string.addDirectionsButtonLabel), null);
        directionsButtonRow.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor itemRow) {
                // A new empty direction takes order equal to the current list size, which is its
                // list position. Its row goes at getRowCount() - 1, just before the add button:
                // with 2 directions the section has 3 rows, so the new row lands at index 2.
                ETMDirectionObject direction = new ETMDirectionObject();
                direction.text = "";
                direction.order = mRecipeInfoObject.directions.size();
                mRecipeInfoObject.directions.add(direction);

                mDirectionsSection.addRow(createDirectionRowDescriptor(direction), mDirectionsSection.getRowCount() - 1);
                mChanged = true;
            }
        });
        mDirectionsSection.addRow(directionsButtonRow);
    }

    private void createSaveRecipeSection() {

        SectionDescriptor saveSection = SectionDescriptor.newInstance("saveSection");
        mFormDescriptor.addSection(saveSection);

        // Save button at the bottom of the form; it runs the same validate-then-save path as the
        // toolbar save item.
        RowDescriptor saveRecipeRow = RowDescriptor.newInstance("saveRecipe", "orangeButtonInline", getString(R.string.save), null);
        saveRecipeRow.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor itemRow) {
                if (validate()) {
                    save();
                }
            }
        });
        saveSection.addRow(saveRecipeRow);
    }

    /**
     * Swaps two entries in the model list and the matching two section rows. The indices are
     * section indices, and arrayIndexOffset turns them into list indices: 1 for ingredients
     * because of the stats row, 0 for directions. For example, swapping ingredient rows 2 and 3
     * swaps list items 1 and 2.
     */
    private void swapItems(List items, SectionDescriptor section, int itemIndex1, int itemIndex2, int arrayIndexOffset) {

        Collections.swap(items, itemIndex1 - arrayIndexOffset, itemIndex2 - arrayIndexOffset);
        section.swapRows(itemIndex1, itemIndex2);
    }

    /**
     * Moves an ingredient one place later. The bound rowCount - 1 - 1 leaves out the add button
     * and the last ingredient: with 3 ingredients the rows are stats 0, ingredients 1 to 3 and the
     * button 4, so rowCount is 5, rows 1 and 2 can move down and row 3 cannot.
     */
    private void moveIngredientDown(RowDescriptor<ETMFoodIngredient> ingredientRowDescriptor) {

        ETMFoodIngredient ingredient = ingredientRowDescriptor.getValueData();
        int sectionRowIndex = mIngredientsSection.getIndexOfRowDescriptor(ingredientRowDescriptor);

        if (sectionRowIndex < mIngredientsSection.getRowCount() - 1 - 1) {

            // Orders are set to the list indices after the swap. The row at section index 2 is
            // list index 1 and becomes order 2, and its neighbour moves from list index 2 to order
            // 1.
            ingredient.order = sectionRowIndex;

            RowDescriptor adjacentIngredient = mIngredientsSection.getRowDescriptorWithIndex(sectionRowIndex + 1);
            ETMFoodIngredient adjacentIngredientObject = (ETMFoodIngredient) adjacentIngredient.getValueData();
            adjacentIngredientObject.order = sectionRowIndex - 1;

            swapItems(mRecipeInfoObject.ingredients, mIngredientsSection, sectionRowIndex, sectionRowIndex + 1, 1);
        }
    }

    private void moveIngredientUp(RowDescriptor<ETMFoodIngredient> ingredientRowDescriptor) {

        ETMFoodIngredient ingredient = ingredientRowDescriptor.getValueData();
        int sectionRowIndex = mIngredientsSection.getIndexOfRowDescriptor(ingredientRowDescriptor);

        // Section index 1 is the first ingredient, since index 0 is the stats row, so only rows
        // from index 2 up can move up.
        if (sectionRowIndex > 1) {

            // Section index 3 is list index 2; it becomes order 1, and the neighbour above, at
            // list index 1, becomes order 2.
            ingredient.order = sectionRowIndex - 2;

            RowDescriptor adjacentIngredient = mIngredientsSection.getRowDescriptorWithIndex(sectionRowIndex - 1);
            ETMFoodIngredient adjacentIngredientObject = (ETMFoodIngredient) adjacentIngredient.getValueData();
            adjacentIngredientObject.order = sectionRowIndex - 1;

            swapItems(mRecipeInfoObject.ingredients, mIngredientsSection, sectionRowIndex, sectionRowIndex - 1, 1);
        }
    }

    private void moveDirectionDown(RowDescriptor<ETMDirectionObject> directionRowDescriptor) {

        ETMDirectionObject direction = directionRowDescriptor.getValueData();
        int sectionRowIndex = mDirectionsSection.getIndexOfRowDescriptor(directionRowDescriptor);

        // rowCount - 2 is the index of the last direction, since only the add button follows it.
        // With 3 directions rowCount is 4, so rows 0 and 1 can move down and row 2 cannot.
        if (sectionRowIndex < mDirectionsSection.getRowCount() - 1 - 1) {

            // Section and list indices match for directions, so the new orders are simply the
            // swapped positions and the list swap uses offset 0.
            direction.order = sectionRowIndex + 1;

            RowDescriptor adjacentDirection = mDirectionsSection.getRowDescriptorWithIndex(sectionRowIndex + 1);
            ETMDirectionObject adjacentDirectionObject = (ETMDirectionObject) adjacentDirection.getValueData();
            adjacentDirectionObject.order = sectionRowIndex;

            swapItems(mRecipeInfoObject.directions, mDirectionsSection, sectionRowIndex, sectionRowIndex + 1, 0);
        }
    }

    private void moveDirectionUp(RowDescriptor<ETMDirectionObject> directionRowDescriptor) {

        ETMDirectionObject direction = directionRowDescriptor.getValueData();
        int sectionRowIndex = mDirectionsSection.getIndexOfRowDescriptor(directionRowDescriptor);

        // Row 0 is the first direction and cannot move up.
        if (sectionRowIndex > 0) {

            direction.order = sectionRowIndex - 1;

            RowDescriptor adjacentDirection = mDirectionsSection.getRowDescriptorWithIndex(sectionRowIndex - 1);
            ETMDirectionObject adjacentDirectionObject = (ETMDirectionObject) adjacentDirection.getValueData();
            adjacentDirectionObject.order = sectionRowIndex;

            swapItems(mRecipeInfoObject.directions, mDirectionsSection, sectionRowIndex, sectionRowIndex - 1, 0);
        }
    }

    @Override
    protected void postFormSetup(Bundle bundle) {

        // A single form-wide click listener. Only rows whose value is an ingredient open the
        // details screen; rows with any other value, or with none, are ignored here.
        mFormManager.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {

                RowDescriptor row = (RowDescriptor) formItemDescriptor;

                if (row.getValueData() != null && row.getValueData() instanceof ETMFoodIngredient) {
                    // Stores the section index rather than the list index, because
                    // updateIngredient looks the row up in the section.
                    mSelectedIngredientIndex = mIngredientsSection.getIndexOfRowDescriptor(row);

                    BaseFoodDetailsHandler foodDetailsHandler = new BaseFoodDetailsHandler((ETMFoodIngredient) row.getValueData(), true, true);
                    Intent intent = AbstractFoodDetailsFragment.createIntent(CreateRecipeActivity.this, foodDetailsHandler);
                    // The details screen reports the chosen amount and unit back under request
                    // code 119.
                    startActivityForResult(intent, 119);
                }
            }
        });

        // Any value change in any row marks the recipe as changed, which turns on the back-press
        // confirmation.
        mFormManager.setOnFormValueChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
                mChanged = true;
            }
        });
    }

    /**
     * Applies the details screen result to the ingredient at mSelectedIngredientIndex, then
     * refreshes that row and the stats row. The row is found by position, so
     * mSelectedIngredientIndex must already be set by an ingredient click or restored from saved
     * state.
     */
    private void updateIngredient(double amount, int unitIndex) {

        RowDescriptor adjacentIngredientRow = mIngredientsSection.getRowDescriptorWithIndex(mSelectedIngredientIndex);
        ETMFoodIngredient adjacentIngredient = (ETMFoodIngredient) adjacentIngredientRow.getValueData();

        adjacentIngredient.setUnitAmount(amount);
        adjacentIngredient.setUnitIndex(unitIndex);

        adjacentIngredientRow.update();
        mIngredientStatsRow.update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {
            case 100:
                if (resultCode == Activity.RESULT_OK) {

                    // The search returns a list of foods. Each one is recorded in the recently
                    // added list and turned into an ingredient, which is appended to both the
                    // model list and the section.
                    ArrayList<ETMFoodObject> foodsToAdd = (ArrayList<ETMFoodObject>) intent.getSerializableExtra("foodsToAdd");
                    RecentlyAddedFoodsList.addFoodListToRecentList(this, foodsToAdd);

                    for (ETMFoodObject foodToAdd : foodsToAdd) {

                        ETMFoodIngredient ingredient = new ETMFoodIngredient();
                        ingredient.setUnitAmount(foodToAdd.getAmount());
                        ingredient.setUnitIndex(foodToAdd.getUnitIndex());
                        ingredient.food = foodToAdd.food;
                        // Each new ingredient's order is the list size at the time it is added, so
                        // with 2 existing ingredients the new ones get orders 2, 3 and so on.
                        ingredient.order = mRecipeInfoObject.ingredients.size();
                        ingredient.preparation = foodToAdd.preparation;

                        mRecipeInfoObject.ingredients.add(ingredient);

                        // Inserted at getRowCount() - 1 so the add button stays the last row.
                        mIngredientsSection.addRow(createIngredientRowDescriptor(ingredient), mIngredientsSection.getRowCount() - 1);
                    }

                    mChanged = true;
                }
                break;
            case 119:

                if (resultCode == Activity.RESULT_OK && intent != null) {

                    // If either extra is missing, the amount falls back to 1 and the unit index to
                    // 1.
                    double amount = intent.getDoubleExtra("foodAmountChanged", 1);
                    int unitIndex = intent.getIntExtra("foodUnitsChanged", 1);

                    updateIngredient(amount, unitIndex);
                    mChanged = true;
                }
                // This result is also passed to the superclass handler, as are all unhandled
                // request codes.
                super.onActivityResult(requestCode, resultCode, intent);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar save item uses the same validate-then-save path as the save button row.
        if (item.getItemId() == R.id.action_save) {

            if (validate()) {
                save();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in initForm; mSelectedIngredientIndex may be
        // null and is stored as a Serializable.
        outState.putSerializable("selectedIngredientIndex", mSelectedIngredientIndex);
        outState.putSerializable("recipe_info_key", mRecipeInfoObject);
        outState.putSerializable("editing_key", mEditing);
        outState.putBoolean("changed", mChanged);
    }

    @Override
    protected void addValidationErrors(FormValidation validator) {

        // Rejects a missing serving size or one with an amount of zero or less. A recipe with no
        // ingredients is also rejected, and save() derives the total gram weight from its
        // ingredients.
        if (mServingSizeRow.getValue() == null || mServingSizeRow.getValueData().getAmount() <= 0) {
            validator.addValidationError(new ValidationError(R.string.servingSizeError));
        }

        if (mRecipeInfoObject.ingredients.isEmpty()) {
            validator.addValidationError(new ValidationError(R.string.recipeMustHaveIngredientsError));
        }
    }

    /**
     * Copies the form values into mRecipeInfoObject, sends the recipe to the createCustomRecipe
     * handler on the shared JavaScript bridge, and shows a loading spinner until the callback
     * runs. Both callers call it only after validate() succeeds.
     */
    private void save() {

        mRecipeInfoObject.foodName = mFoodNameRow.getValueData();
        mRecipeInfoObject.foodDescription = mFoodDescriptionRow.getValueData();

        // The total recipe weight is the sum of each ingredient's count of 100 g units times 100;
        // ingredients of 1.5 and 0.4 units give 190 g. It is stored on the serving size row's
        // weight object, which is then written back into the recipe at defaultUnits.
        ETMFoodWeightObject weight = mServingSizeRow.getValueData();
        double gramWeight = 0.0;

        for (ETMFoodIngredient ingredient : mRecipeInfoObject.ingredients) {
            gramWeight += ingredient.numberOf100Grams() * 100;
            // Each ingredient is flagged with fullSerialize before the recipe is sent.
            ingredient.fullSerialize = true;
        }

        weight.setGrams(gramWeight);
        mRecipeInfoObject.setWeight(mRecipeInfoObject.defaultUnits, mServingSizeRow.getValueData());

        // The remaining rows are read back into the model's fields; the number and boolean rows
        // are all marked required.
        mRecipeInfoObject.prepTime = mPrepTimeRow.getValueData();
        mRecipeInfoObject.cookTime = mCookTimeRow.getValueData();
        mRecipeInfoObject.servings = mYieldsServingsRow.getValueData();
        mRecipeInfoObject.categoryId = mCategoryRow.getValueData();
        mRecipeInfoObject.mainDish = mMainDishRow.getValueData();
        mRecipeInfoObject.breakfast = mBreakfastRow.getValueData();
        mRecipeInfoObject.singleServing = mSingleServingRow.getValueData();
        mRecipeInfoObject.keepsWell = mKeepsWellRow.getValueData();

        // The bridge payload is a map holding the recipe under the key "recipe".
        LinkedTreeMap callbackData = new LinkedTreeMap();
        callbackData.put("recipe", mRecipeInfoObject);

        showSpinner(TimeoutLoadingDialogFragment.newInstance());

        AppHelpers.getSharedJSBridge().callHandler("createCustomRecipe", callbackData, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(final String data) {

                // A null, empty or literal "false" reply counts as a failure; any other reply is
                // parsed as the saved recipe's JSON.
                if (data != null && !data.isEmpty() && !data.equals("false")) {

                    // Replaces the model with the parsed reply, so the pk and resourceUri used
                    // below come from the response.
                    mRecipeInfoObject = GsonHelper.fromJson(data, ETMFoodInfoObject.class);

                    if (mEditing) {
                        // For an existing recipe, triggers a custom event named from the "8_"
                        // prefix and the recipe pk, passing the updated object.
                        ModelEventHandler.triggerCustomEvent("8_" + mRecipeInfoObject.pk, mRecipeInfoObject);
                        FirebaseCrashlytics.getInstance().log("Edit custom recipe successful: " + mRecipeInfoObject.resourceUri);
                    }
                    else {
                        // For a new recipe, adds the parsed object to the shared custom recipes
                        // list.
                        ETMCustomRecipesList.getSharedCustomRecipesList().add(mRecipeInfoObject);
                        FirebaseCrashlytics.getInstance().log("Create custom recipe successful: " + mRecipeInfoObject.resourceUri);
                    }

                    dismissSpinner();

                    // Returns the saved recipe to the caller under "createdRecipe" with RESULT_OK
                    // and closes the screen.
                    Intent result = new Intent();
                    result.putExtra("createdRecipe", mRecipeInfoObject);
                    setResult(RESULT_OK, result);
                    finish();
                }
                else {

                    // On failure the screen stays open with the values already copied into the
                    // model, so the user can save again. The exception is recorded, and the recipe
                    // is logged as JSON when it is not null.
                    Toast.makeText(CreateRecipeActivity.this, R.string.createRecipeErrorMessage, Toast.LENGTH_LONG).show();

                    FirebaseCrashlytics.getInstance().recordException(new Exception("data blank in createCustomRecipe"));

                    dismissSpinner();

                    if (mRecipeInfoObject != null) {
                        FirebaseCrashlytics.getInstance().log("recipe object: " + GsonHelper.getGson().toJson(mRecipeInfoObject));
                    }
                }
            }
        });
    }
}
