/*
 * Lists the user's custom foods and custom recipes in two form sections, opens an editor when a
 * row is tapped, and deletes the rows chosen in a multi-select action mode. initForm starts a
 * fetch. Success and failure both end in fetchedCustomFoodsAndRecipes, which reads the shared
 * lists and builds the sections only if the fragment is still attached. The section tags set while
 * rendering are what onActionItemClicked later uses to tell foods from recipes. Editor results
 * come back to onActivityResult under request codes 108 (food) and 109 (recipe); an OK result
 * rebuilds the form and scrolls to where the changed item would be.
 */
package com.ixbetix.fragments.custom_foods;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.create_food_recipe.CreateBasicFoodActivity;
import com.ixbetix.activities.create_food_recipe.CreateRecipeActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.fragments.MultipleDeleteFormFragment;
import com.ixbetix.helper_classes.ListViewLazyLoadScrollListener;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.models.ETMCustomFoodsList;
import com.ixbetix.models.ETMCustomRecipesList;
import com.ixbetix.models.ETMFoodInfoObject;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.OnFormRowLongClickListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.ArrayList;
import java.util.List;

public class CustomFoodsListFragment extends MultipleDeleteFormFragment {

    private ETMCustomFoodsList mCustomFoodsList;
    private ETMCustomRecipesList mCustomRecipesList;

    @Override
    protected int getLayoutId() {
        return R.layout.default_form_layout_divider;
    }

    @Override
    protected void initForm(Bundle savedState) {
        // Replaces any scroll listener already on the list with the lazy-load one.
        mListView.setOnScrollListener(new ListViewLazyLoadScrollListener());
        showSpinner(new TimeoutLoadingDialogFragment());
        AppHelpers.fetchCustomFoodsAndRecipes(new Callback() {
            @Override
            public void success() {
                fetchedCustomFoodsAndRecipes();
            }

            @Override
            public void failure() {
                if (isAdded()) {
                    Toast.makeText(getContext(), R.string.fetchCustomFoodsErrorToast, Toast.LENGTH_SHORT).show();
                }
                // A failed fetch still renders whatever the shared lists already hold, after the
                // error toast.
                fetchedCustomFoodsAndRecipes();
            }
        });
    }

    private void fetchedCustomFoodsAndRecipes() {
        mCustomFoodsList = ETMCustomFoodsList.getSharedCustomFoodsList();
        mCustomRecipesList = ETMCustomRecipesList.getSharedCustomRecipesList();
        // In the event a callback gets called after the fragment is no longer attached to the activity
        if (this.isAdded()) {
            renderCustomFoodsAndRecipes();
            if (mFormManager != null) {
                mFormManager.updateRows();
            }
        }
        // Runs even when the fragment is detached, so the spinner started in initForm never stays
        // open.
        dismissSpinner();
    }

    private void renderCustomFoodsAndRecipes() {
        // "CUSTOM_FOODS" must match the tag tested in onActionItemClicked; a checked row in any
        // other section is deleted as a recipe.
        SectionDescriptor customFoodsSection = SectionDescriptor.newInstance("CUSTOM_FOODS", getString(R.string.customFoodsSectionTitle));
        mFormDescriptor.addSection(customFoodsSection);
        for (final ETMFoodInfoObject foodInfo : mCustomFoodsList) {
            // The row value wraps the food object so that onActionItemClicked can read its
            // resourceUri back through getValueData.
            RowDescriptor rowDescriptor = RowDescriptor.newInstance(foodInfo.resourceUri, "simpleFood", null, new Value<ETMFoodInfoObject>(foodInfo));
            rowDescriptor.setShowsActionModeCheckbox(true);
            rowDescriptor.setOnFormRowClickListener(new OnFormRowClickListener() {
                @Override
                public void onFormRowClick(FormItemDescriptor rowDescriptor) {
                    Intent editFoodIntent = new Intent(getContext(), CreateBasicFoodActivity.class);
                    editFoodIntent.putExtra("food_info_key", foodInfo);
                    startActivityForResult(editFoodIntent, 108);
                }
            });
            rowDescriptor.setOnFormRowLongClickListener(new OnFormRowLongClickListener() {
                @Override
                public void onFormRowLongClick(FormItemDescriptor rowDescriptor) {
                    // The fragment is passed as the action mode callback, so its
                    // onActionItemClicked handles the delete.
                    mListView.startActionMode(CustomFoodsListFragment.this);
                }
            });
            customFoodsSection.addRow(rowDescriptor);
        }
        SectionDescriptor customRecipesSection = SectionDescriptor.newInstance("CUSTOM_RECIPES_SECTION_TAG", getString(R.string.customRecipesSectionTitle));
        mFormDescriptor.addSection(customRecipesSection);
        for (final ETMFoodInfoObject recipe : mCustomRecipesList) {
            RowDescriptor rowDescriptor = RowDescriptor.newInstance(recipe.resourceUri, "simpleFood", null, new Value<ETMFoodInfoObject>(recipe));
            rowDescriptor.setShowsActionModeCheckbox(true);
            rowDescriptor.setOnFormRowClickListener(new OnFormRowClickListener() {
                @Override
                public void onFormRowClick(FormItemDescriptor rowDescriptor) {
                    showSpinner(TimeoutLoadingDialogFragment.newInstance());
                    // Ingredients and directions are downloaded before the recipe editor opens,
                    // and the loaded recipe is what gets passed in the intent.
                    recipe.downloadIngredientsAndDirections(new Callback() {
                        @Override
                        public void success() {
                            // The spinner is closed before the attachment check, so it is
                            // dismissed even when the fragment has gone and no activity is
                            // started.
                            dismissSpinner();
                            if (!isAdded()) {
                                return;
                            }
                            Intent editRecipeIntent = new Intent(getContext(), CreateRecipeActivity.class);
                            editRecipeIntent.putExtra("recipe_info_key", recipe);
                            startActivityForResult(editRecipeIntent, 109);
                        }
                        @Override
                        public void failure() {
                            dismissSpinner();
                            if (isAdded()) {
                                // The toast text is the error string with the recipe's name
                                // appended.
                                Toast.makeText(getContext(), getString(R.string.ingredientDirectionsDownloadError) + recipe.foodName, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            });
            rowDescriptor.setOnFormRowLongClickListener(new OnFormRowLongClickListener() {
                @Override
                public void onFormRowLongClick(FormItemDescriptor rowDescriptor) {
                    mListView.startActionMode(CustomFoodsListFragment.this);
                }
            });
            customRecipesSection.addRow(rowDescriptor);
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Checked rows are sorted into two URI lists by section tag. For example, two checked
        // foods and one checked recipe give lists of two and one.
        ArrayList<String> customFoodsToDelete = new ArrayList<>();
        ArrayList<String> customRecipesToDelete = new ArrayList<>();
        List<RowDescriptor> checkedRowDescriptors = mFormManager.getCheckedRowDescriptors();
        for (RowDescriptor rowDescriptor: checkedRowDescriptors) {
            // Rows whose value is not a food object are skipped and are neither removed nor
            // deleted.
            if (rowDescriptor.getValueData() instanceof ETMFoodInfoObject) {
                ETMFoodInfoObject curObj = (ETMFoodInfoObject) rowDescriptor.getValueData();
                if (rowDescriptor.getSectionDescriptor().getTag().equals("CUSTOM_FOODS")) {
                    customFoodsToDelete.add(curObj.resourceUri);
                } else {
                    customRecipesToDelete.add(curObj.resourceUri);
                }
                // The row leaves the form at once, before the local models and the bridge are
                // updated below.
                mFormDescriptor.removeRow(rowDescriptor);
            }
        }
        // The bridge is called only if at least one URI was collected; the action mode is finished
        // either way.
        if (customFoodsToDelete.size() > 0 || customRecipesToDelete.size() > 0) {
            deleteCustomFoodsAndRecipesWithResourceUris(customFoodsToDelete, customRecipesToDelete);
        }
        actionMode.finish();
        return true;
    }

    private void deleteCustomFoodsAndRecipesWithResourceUris(List<String> customFoodsToDelete, List<String> customRecipesToDelete) {
        // The shared lists are updated locally first, so a later render no longer shows these
        // items.
        for (String resourceUri : customFoodsToDelete) {
            ETMCustomFoodsList.removeCustomFoodWithResourceUri(resourceUri);
        }
        for (String resourceUri : customRecipesToDelete) {
            ETMCustomRecipesList.removeCustomRecipeWithResourceUri(resourceUri);
        }
        LinkedTreeMap<String, List<String>> data = new LinkedTreeMap<>();
        data.put("custom_food_resource_uris_to_delete", customFoodsToDelete);
        data.put("custom_recipe_resource_uris_to_delete", customRecipesToDelete);
        // Both lists are always sent, even if one is empty; no response callback is passed, so the
        // result of the delete is not checked here.
        AppHelpers.getSharedJSBridge().callHandler("deleteCustomFoodsAndRecipes", data);
    }

    @Override
    protected int getActionModeTitleStringId() {
        return R.string.customFoodsActionModeTitle;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 108:
                if (resultCode == Activity.RESULT_OK) {
                    // The form is rebuilt from scratch, then the list jumps to an index equal to
                    // the number of custom foods. Because the foods section comes first, that is
                    // near the end of the foods section; with 5 foods the selection is 5.
                    createForm(null);
                    mListView.setSelection(mCustomFoodsList.size());
                }
                break;
            case 109:
                if (resultCode == Activity.RESULT_OK) {
                    createForm(null);
                    // The recipes section is rendered last, so the last adapter position is at the
                    // end of the recipes.
                    mListView.setSelection(mListView.getAdapter().getCount() - 1);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The positive button creates a recipe (109) and the negative button creates a food (108),
        // matching the request codes that onActivityResult handles.
        if (id == R.id.action_add) {
            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            alertDialogBuilder.setTitle(getString(R.string.createFoodDialogTitle));
            alertDialogBuilder.setPositiveButton(getString(R.string.createFoodDialogCustomRecipe), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent createNewRecipeIntent = new Intent(getContext(), CreateRecipeActivity.class);
                    startActivityForResult(createNewRecipeIntent, 109);
                }
            });
            alertDialogBuilder.setNegativeButton(getString(R.string.createFoodDialogCustomFood), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent createNewFoodIntent = new Intent(getContext(), CreateBasicFoodActivity.class);
                    startActivityForResult(createNewFoodIntent, 108);
                }
            });
            alertDialogBuilder.create().show();
        }
        // The superclass result is returned even after the add action has been handled here.
        return super.onOptionsItemSelected(item);
    }
}
