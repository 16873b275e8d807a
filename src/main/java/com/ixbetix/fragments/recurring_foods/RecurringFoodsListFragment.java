/*
 * Shows and edits the user's recurring foods and recurring collections, with one form section per
 * meal type. Each section holds an only-use-recurring switch, a foods block and a collections
 * block, separated by title rows. Foods arrive from a food search screen as a list, and while that
 * list is non-null the fragment is in add mode: it shows an instruction bar, and a tap on any
 * section adds the current food to that meal type. Collections are added, opened and refreshed
 * through other activities whose results come back by request code in onActivityResult. Checked
 * rows are deleted in bulk from the action mode, and the pending food list and its position are
 * kept in the saved state.
 */
package com.ixbetix.fragments.recurring_foods;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.collections.CollectionDetailsActivity;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.activities.recurring_food.AddRecurringCollectionActivity;
import com.ixbetix.activities.recurring_food.EditRecurringFoodActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.fragments.MultipleDeleteFormFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.food_search.RecentlyAddedFoodsList;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMCollectionList;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMRecurringCollection;
import com.ixbetix.models.ETMRecurringCollectionsList;
import com.ixbetix.models.ETMRecurringFood;
import com.ixbetix.models.ETMRecurringFoodsList;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.OnFormChangedListener;
import com.quemb.qmbform.descriptor.OnFormRowLongClickListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Row tags tie the form together. Each section and its switch row carry the meal type resource
 * URI, and each recurring row carries its own resource URI. The fixed tags foodHead, colHead,
 * blankFood and blankCollection mark the block boundaries that the insertion and deletion code
 * counts from.
 */
public class RecurringFoodsListFragment extends MultipleDeleteFormFragment {
    /**
     * Foods picked in food search that still wait for a meal type. It is null outside add mode,
     * and each row click handler checks it to choose between adding and editing.
     */
    private ArrayList<ETMFoodObject> mFoodsToAdd;
    /**
     * Position in mFoodsToAdd of the food shown in the instruction bar and used by the next add.
     * The Next button and the wrap after each removal keep it below the list size.
     */
    private int mAddAFoodIndex;
    /**
     * Instruction bar that is visible only while foods wait to be added.
     */
    private LinearLayout mAddFoodInstructions;
    private TextView mSelectedFoodToAddName;
    private TextView mSelectedFoodNumberText;
    /**
     * Next button, hidden whenever a single food is waiting.
     */
    private View mNextFoodButton;
    /**
     * Set while a create request is in flight so repeated taps cannot send the current food twice.
     * It is cleared on success, on failure and on a refused duplicate.
     */
    private boolean mCurrentlyAddingFood;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recurring_foods_list;
    }

    @Override
    protected void initForm(Bundle savedState) {
        // Restores the pending food list and position written by onSaveInstanceState; the keys
        // must match those used there.
        if (savedState != null) {
            mFoodsToAdd = (ArrayList<ETMFoodObject>) savedState.getSerializable("foodsToAddKey");
            mAddAFoodIndex = savedState.getInt("index", 0);
        }
        // Sections are rebuilt from the shared meal type and recurring lists each time the form is
        // created.
        createMealTypeSections();
    }

    @Override
    protected void postFormSetup(final Bundle savedState) {

        // In add mode, a tap on a section header or on any of its rows picks that section's meal
        // type as the target for the current food. Outside add mode this listener does nothing.
        mFormManager.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                if (mFoodsToAdd != null)
                {
                    if (formItemDescriptor instanceof SectionDescriptor) {
                        addFood((SectionDescriptor) formItemDescriptor);
                    } else {
                        // A row click is mapped to its section because the section tag is the meal
                        // type resource URI that addFood needs.
                        SectionDescriptor sectionDescriptor =
                                ((RowDescriptor) formItemDescriptor).getSectionDescriptor();
                        addFood(sectionDescriptor);
                    }
                }
            }
        });

        mFormManager.setOnFormValueChangedListener(new OnFormChangedListener() {
            @Override
            public void onFormChanged(RowDescriptor rowDescriptor, Value<?> oldValue, Value<?> newValue) {
                // Only the only-use-recurring switch rows use this row type. Their tag is the meal
                // type resource URI, so the meal type is looked up directly from it.
                if (rowDescriptor.getRowType().equals("booleanSwitch"))
                {
                    ETMMealType mealType = ETMMealTypesList.getMealTypeWithResourceUri(rowDescriptor.getTag());
                    mealType.onlyUseRecurring = (Boolean) rowDescriptor.getValueData();

                    // Builds a script that saves the flag on the matching meal type in the web
                    // layer, encoding true as 1 and false as 0. For example, switching on sends
                    // only_use_recurring:1.
                    AppHelpers.getSharedJSBridge().callHandler("eval",
                            "ETM.meal_type_list.get(\"" + mealType.resourceUri + "\").save({only_use_recurring:" + (mealType.onlyUseRecurring ? 1 : 0) + "})");
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Views of the add-food bar; they must be found before updateFoodsToAddInfo or
        // toggleAddFood touches them.
        mAddFoodInstructions = (LinearLayout) view.findViewById(R.id.addFoodInstructions);
        mSelectedFoodToAddName = (TextView) view.findViewById(R.id.foodToAddName);
        mSelectedFoodNumberText = (TextView) view.findViewById(R.id.foodNumber);
        mNextFoodButton = view.findViewById(R.id.foodNext);
        mNextFoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles through the pending foods and wraps at the end: with three foods, index 2
                // moves to 0.
                mAddAFoodIndex = (mAddAFoodIndex + 1) % mFoodsToAdd.size();
                updateFoodsToAddInfo();
            }
        });
        Button cancelButton = (Button) view.findViewById(R.id.cancelAddFood);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling drops all remaining foods and leaves add mode, so taps on rows open
                // editors again.
                mFoodsToAdd = null;
                toggleAddFood(false);
            }
        });
        // Re-enters add mode with the stored position when a non-empty pending list is present,
        // for example after recreation.
        if (mFoodsToAdd != null && !mFoodsToAdd.isEmpty())
        {
            toggleAddFood(true);
            updateFoodsToAddInfo();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stores the pending list, which may be null, and the index under the keys read back in
        // initForm.
        savedInstanceState.putSerializable("foodsToAddKey", mFoodsToAdd);
        savedInstanceState.putInt("index", mAddAFoodIndex);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Adds the add/edit menu; only action_add is handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.menu_add_edit, menu);
    }

    private void updateFoodsToAddInfo()
    {
        // Shows the selected food and its position counting from 1. For example, index 0 of 3
        // foods passes 1 and 3 to the foodsToAddNumber string.
        mSelectedFoodToAddName.setText(mFoodsToAdd.get(mAddAFoodIndex).food.foodName);
        mSelectedFoodNumberText.setText(getString(R.string.foodsToAddNumber, mAddAFoodIndex + 1, mFoodsToAdd.size()));

        // With a single food the Next button is gone, so right padding keeps the counter off the
        // edge. It uses standardPadding when resources are available and 10 pixels otherwise.
        int rightPaddingSize = 0;
        if (mFoodsToAdd.size() > 1) {
            mNextFoodButton.setVisibility(View.VISIBLE);
        } else {
            mNextFoodButton.setVisibility(View.GONE);
            rightPaddingSize = getResources() != null ? getResources().getDimensionPixelSize(R.dimen.standardPadding) : 10;
        }
        mSelectedFoodNumberText.setPadding(0, 0, rightPaddingSize, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.action_add) {
            // Choices are in a fixed order that the click handler relies on: position 0 searches
            // for foods and position 1 adds a recurring collection.
            String[] choices = new String[]{
                    getString(R.string.addRecurringFoods), getString(R.string.addRecurringCollection)};
            androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getContext());
            alert.setItems(choices, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (which == 0) {
                        Intent intent = new Intent(getActivity(), FoodSearchActivity.class);
                        // The chosen foods come back under request code 100.
                        startActivityForResult(intent, 100);
                    } else if (which == 1) {
                        // Collection foods are fetched before the picker opens, with a spinner
                        // that both callbacks dismiss.
                        showSpinner(new TimeoutLoadingDialogFragment());
                        AppHelpers.fetchCollectionFoods(new Callback() {
                            @Override
                            public void failure() {
                                Toast.makeText(getContext(), "Error loading collections", Toast.LENGTH_LONG).show();
                                dismissSpinner();
                            }

                            @Override
                            public void success() {
                                dismissSpinner();
                                FirebaseCrashlytics.getInstance().log("Fetched collections");
                                Intent intent = new Intent(getActivity(), AddRecurringCollectionActivity.class);
                                // The new recurring collection comes back under request code 128.
                                startActivityForResult(intent, 128);
                            }
                        }, false);
                    }
                }
            });
            alert.setNegativeButton(R.string.cancel, null);
            alert.show();
            return true;
        }

        // Other menu items go to the parent.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code matches a screen started in this fragment: 100 food search, 127
        // collection details, 128 add recurring collection and 107 edit recurring food. Any other
        // code goes to the parent.
        switch (requestCode) {
            case 100:
                // Food search returned foods to add
                if (resultCode == Activity.RESULT_OK) {
                    // Add mode starts at the first returned food. The list must hold at least one
                    // food, because updateFoodsToAddInfo reads the entry at the index.
                    mFoodsToAdd = (ArrayList<ETMFoodObject>) data.getSerializableExtra("foodsToAdd");
                    mAddAFoodIndex = 0;
                    updateFoodsToAddInfo();
                    toggleAddFood(true);
                }
                break;
            case 127:
                if (resultCode == Activity.RESULT_OK) {
                    // A deleted collection is removed from every section; the uri extra is
                    // compared with each collection's secret URL.
                    if (data.getBooleanExtra("deleted", false)) {
                        deleteRowsWithCollectionSecretUrl(data.getStringExtra("uri"));
                        mFormManager.updateRows();
                    } else {
                        if (data.hasExtra("recurringList")) {
                            // Otherwise the returned recurring entries are merged. The entry whose
                            // collection pk matches the edited collection takes its new display
                            // properties and re-registers its listeners. Each entry is added to
                            // its meal type section unless a row with its resource URI is already
                            // there.
                            ArrayList<ETMRecurringCollection> recurringList = (ArrayList<ETMRecurringCollection>) data.getSerializableExtra("recurringList");
                            ETMCollectionList updatedCollectionList = (ETMCollectionList) data.getSerializableExtra("result");
                            for (ETMRecurringCollection collection : recurringList) {
                                if (collection.foodCollection.pk == updatedCollectionList.pk) {
                                    collection.foodCollection.updateDisplayProperties(updatedCollectionList);
                                    collection.foodCollection.registerListeners();
                                }
                                addRecurringCollectionFromActivityResult(collection);
                            }
                            mFormManager.updateRows();
                        }
                        // Cells are refreshed even when no list came back, so edits to collections
                        // already shown appear.
                        mFormManager.updateCells();
                    }
                }
                break;
            case 128:
                if (resultCode == Activity.RESULT_OK) {
                    ETMRecurringCollection newRecurringCollection = (ETMRecurringCollection) data.getSerializableExtra("new");
                    // Listeners are registered on the received collection before its row is added
                    // to the section named by its meal type.
                    newRecurringCollection.foodCollection.registerListeners();
                    addRecurringCollectionFromActivityResult(newRecurringCollection);
                    mFormManager.updateRows();
                }
                break;
            case 107:
                // Edit recurring food
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Recurring food was saved
                    String recurringFoodUri = data.getStringExtra("resourceUri");
                    // The edited food is saved by resource URI, and the whole form is rebuilt
                    // without saved state so every section reflects the change.
                    ETMRecurringFoodsList.saveRecurringFoodWithResourceUri(recurringFoodUri);
                    createForm(null);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adds the selected pending food as a recurring food of the section's meal type. It records
     * the food as recently added, refuses a duplicate with a toast, and otherwise creates the food
     * through ETMRecurringFoodsList. The row is inserted and the food leaves the pending list only
     * when creation succeeds.
     */
    private void addFood(final SectionDescriptor sectionDescriptor)
    {
        if (!mCurrentlyAddingFood) {
            mCurrentlyAddingFood = true;

            final String mealTypeResourceUri = sectionDescriptor.getTag();
            final ETMFoodObject food = mFoodsToAdd.get(mAddAFoodIndex);
            // The food is recorded as recently added before the duplicate check, so a refused
            // attempt is recorded too.
            RecentlyAddedFoodsList.addFoodToRecentList(getContext(), food);

            // First make sure not adding duplicate
            if (ETMRecurringFoodsList.isRecurring(food.food.pk, mealTypeResourceUri)) {
                mCurrentlyAddingFood = false;
                Toast.makeText(getContext(),
                        getString(R.string.recurringFoodAlreadyExistsError,
                                food.food.foodName,
                                ETMMealTypesList.getMealTypeWithResourceUri(mealTypeResourceUri).title),
                        Toast.LENGTH_LONG).show();
            } else {
                showSpinner(TimeoutLoadingDialogFragment.newInstance());
                ETMRecurringFoodsList.createRecurringFood(
                        mealTypeResourceUri,
                        0,
                        food.getAmount(),
                        food.getUnitIndex(),
                        food.food,
                        new ETMRecurringFoodsList.CreateRecurringFoodCallback() {
                            @Override
                            public void success(ETMRecurringFood newRecurringFood) {
                                // Only an index above 0 is treated as a found blank row, since
                                // index 0 holds the section's switch row.
                                int blankRowIndex = sectionDescriptor.getIndexOfRowDescriptorWithTag("blankFood");
                                if (blankRowIndex > 0) {
                                    sectionDescriptor.removeRowAtIndex(blankRowIndex);
                                }
                                addRecurringFoodToSection(sectionDescriptor, newRecurringFood);
                                // Removing the added food shifts later foods down, so the same
                                // index now names the next food. For example, index 1 of 3 stays 1
                                // and shows what was the third food, while index 2 of 3 is past
                                // the end of the two left and wraps to 0.
                                mFoodsToAdd.remove(mAddAFoodIndex);
                                if (mFoodsToAdd.isEmpty()) {
                                    // Adding the last food leaves add mode. The list is nulled
                                    // after the bar is hidden, so later row taps go back to
                                    // editing.
                                    toggleAddFood(false);
                                    mFoodsToAdd = null;
                                } else if (mAddAFoodIndex >= mFoodsToAdd.size()) {
                                    // Only index if won't go off array, else reset to first index
                                    mAddAFoodIndex = 0;
                                }

                                if (mFoodsToAdd != null) {
                                    updateFoodsToAddInfo();
                                }

                                // The guard is cleared only after the row and the bar are updated.
                                mCurrentlyAddingFood = false;
                                dismissSpinner();
                            }

                            @Override
                            public void failure() {
                                mCurrentlyAddingFood = false;
                                dismissSpinner();
                            }
                        },
                        getContext());
            }
        }
    }

    /**
     * Builds one section per non-deleted shared meal type. Rows are ordered: switch, foodHead,
     * food rows or blankFood, colHead, then collection rows or blankCollection. The insertion and
     * deletion code counts on that order.
     */
    private void createMealTypeSections() {
        List<ETMMealType> mealTypes = ETMMealTypesList.getNonDeletedSharedMealTypesList();

        for (ETMMealType mealType : mealTypes) {
            final String mealTypeResourceUri = mealType.resourceUri;
            // create the section
            SectionDescriptor section = SectionDescriptor.newInstance(mealTypeResourceUri, getString(R.string.recurringSectionPrefix) + mealType.title);

            mFormDescriptor.addSection(section);

            // add the onlyUseRecurring switch
            final RowDescriptor onlyUseRecurringRow = RowDescriptor.newInstance(mealTypeResourceUri, "booleanSwitch",
                    getString(R.string.recurringFoodsListOnlyUseRecurringTitle),
                    new Value<>(mealType.onlyUseRecurring));
            // The switch row shares the section's tag, the meal type URI, which the value change
            // listener uses to find the meal type.
            section.addRow(onlyUseRecurringRow);
            // In add mode, tapping the switch row also adds the current food to this section.
            onlyUseRecurringRow.setOnFormRowClickListener(new OnFormRowClickListener() {
                @Override
                public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                    if (mFoodsToAdd != null)
                    {
                        SectionDescriptor sectionDescriptor = onlyUseRecurringRow.getSectionDescriptor();
                        addFood(sectionDescriptor);
                    }
                }
            });

            // add the headers
            section.addRow(RowDescriptor.newInstance("foodHead", "title", getString(R.string.recurringFoods)));
            // Both title rows are added before any content so that food rows can be inserted just
            // above colHead.
            section.addRow(RowDescriptor.newInstance("colHead", "title", getString(R.string.recurringCollections)));

            addRecurringFoodsToSection(section, mealType);
            addRecurringCollectionsToSection(section, mealType);
        }
    }

    /**
     * Fills the foods block with one row per recurring food of the meal type, or with a blankFood
     * placeholder when there are none.
     */
    private void addRecurringFoodsToSection(SectionDescriptor section, ETMMealType mealType)
    {
        List<ETMRecurringFood> recurringFoods = ETMRecurringFoodsList.getRecurringFoodsForMealTypeResourceUri(mealType.resourceUri);

        if (recurringFoods.isEmpty()) {
            addBlankRowToSection(section, true);
        } else {
            for (ETMRecurringFood recurringFood : recurringFoods) {
                addRecurringFoodToSection(section, recurringFood);
            }
        }
    }

    /**
     * Inserts at colHead's current index, which pushes colHead down, so foods stay between the two
     * titles in insertion order. With colHead at index 2, a new food takes index 2 and colHead
     * moves to 3.
     */
    private void addRowToFoodsPart(SectionDescriptor sectionDescriptor, RowDescriptor rowDescriptor) {
        sectionDescriptor.addRow(rowDescriptor, sectionDescriptor.getIndexOfRowDescriptorWithTag("colHead"));
    }

    private void addRecurringCollectionsToSection(SectionDescriptor sectionDescriptor, ETMMealType mealType)
    {
        List<ETMRecurringCollection> recurringCollections = ETMRecurringCollectionsList.getRecurringCollectionsForMealTypeResourceUri(mealType.resourceUri);

        // A null list is handled the same as an empty one.
        if (recurringCollections == null || recurringCollections.isEmpty()) {
            addBlankRowToSection(sectionDescriptor, false);
        } else {
            for (ETMRecurringCollection recurringCollection : recurringCollections) {
                addRecurringCollectionToSection(sectionDescriptor, recurringCollection);
            }
        }
    }

    /**
     * Placeholders get the tag blankFood or blankCollection so later code can find and remove
     * them. Food placeholders go into the foods block, and collection placeholders go at the end
     * of the section.
     */
    private void addBlankRowToSection(SectionDescriptor sectionDescriptor, boolean isFoodRow) {
        RowDescriptor rowDescriptor = RowDescriptor.newInstance(isFoodRow ? "blankFood" : "blankCollection", "centerTitle",
                getString(isFoodRow ? R.string.noRecurringFoods : R.string.noRecurringCollections));
        if (isFoodRow) {
            addRowToFoodsPart(sectionDescriptor, rowDescriptor);
        } else {
            sectionDescriptor.addRow(rowDescriptor);
        }
    }

    private void addRecurringFoodToSection(SectionDescriptor sectionDescriptor, ETMRecurringFood recurringFood)
    {
        // The row is tagged with the recurring food's resource URI and holds the food as its
        // value, which the edit and delete code read back.
        RowDescriptor recurringFoodRowDescriptor = RowDescriptor.newInstance(recurringFood.resourceUri, "recurringFood", null, new Value<>(recurringFood));
        // The checkbox lets the row be picked for deletion in action mode.
        recurringFoodRowDescriptor.setShowsActionModeCheckbox(true);
        recurringFoodRowDescriptor.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                // The editor opens only when no foods are waiting to be added.
                if (mFoodsToAdd == null) {
                    editRecurringFood((RowDescriptor) formItemDescriptor);
                }
            }
        });
        recurringFoodRowDescriptor.setOnFormRowLongClickListener(new OnFormRowLongClickListener() {
            @Override
            public void onFormRowLongClick(FormItemDescriptor formItemDescriptor) {
                if (mFoodsToAdd == null) {
                    // A long press starts the inherited multiple-delete action mode, but only
                    // outside add mode.
                    mListView.startActionMode(RecurringFoodsListFragment.this);
                }
            }
        });
        addRowToFoodsPart(sectionDescriptor, recurringFoodRowDescriptor);
    }

    private void editRecurringFood(RowDescriptor rowDescriptor)
    {
        // The stored ETMRecurringFood is assigned to its ETMFoodObject supertype. Only its
        // resource URI goes to the editor, which answers under request code 107.
        ETMFoodObject recurringFood = (ETMRecurringFood)rowDescriptor.getValueData();
        Intent intent = new Intent(getActivity(), EditRecurringFoodActivity.class);
        intent.putExtra("resourceUri", recurringFood.resourceUri);
        startActivityForResult(intent, 107);
    }

    /**
     * Collection rows are appended at the end of the section, after colHead and any earlier
     * collections.
     */
    private void addRecurringCollectionToSection(SectionDescriptor sectionDescriptor, ETMRecurringCollection recurringCollection)
    {
        RowDescriptor recurringCollectionRowDescriptor = RowDescriptor.newInstance(recurringCollection.resourceUri, "recurringCollection", null, new Value<>(recurringCollection));
        recurringCollectionRowDescriptor.setShowsActionModeCheckbox(true);
        recurringCollectionRowDescriptor.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(final FormItemDescriptor formItemDescriptor) {
                if (mFoodsToAdd == null)
                {
                    // Opening a collection first fetches collection foods, then asks the
                    // JavaScript bridge for the collection object by secret URL. The JSON answer
                    // is parsed and passed to the details screen, which answers under request code
                    // 127.
                    AppHelpers.fetchCollectionFoods(new Callback() {
                        @Override
                        public void failure() {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("Collections list failed loading in RecurringFoodsListFragment"));
                            dismissSpinner();
                        }

                        @Override
                        public void success() {
                            ETMRecurringCollection collection = (ETMRecurringCollection) ((RowDescriptor) formItemDescriptor).getValueData();
                            showSpinner(new TimeoutLoadingDialogFragment());
                            Map<String, String> data = new HashMap<String, String>();
                            data.put("secret_url", collection.foodCollection.secretUrl);

                            AppHelpers.getSharedJSBridge().callHandler("loadCollectionObject", data, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                                @Override
                                public void callback(String data) {
                                    // A null or empty answer is only logged, and the spinner is
                                    // dismissed in both cases.
                                    if (data != null && !data.isEmpty()) {
                                        ETMCollectionList collection = GsonHelper.fromJson(data, ETMCollectionList.class);

                                        // The collection counts as owned when the current
                                        // profile's username equals its original author; the
                                        // details screen receives this flag.
                                        boolean isOwned = ETMUserProfile.getSharedProfile().username.equals(collection.originalAuthor);

                                        Intent intent = new Intent(getContext(), CollectionDetailsActivity.class);
                                        intent.putExtra("collection", collection);
                                        intent.putExtra("owned", isOwned);

                                        startActivityForResult(intent, 127);
                                    } else {
                                        FirebaseCrashlytics.getInstance().recordException(new Exception("null or empty in loadCollectionObject response data"));
                                    }

                                    dismissSpinner();
                                }
                            });
                        }
                    }, false);
                }
            }
        });
        recurringCollectionRowDescriptor.setOnFormRowLongClickListener(new OnFormRowLongClickListener() {
            @Override
            public void onFormRowLongClick(FormItemDescriptor formItemDescriptor) {
                if (mFoodsToAdd == null) {
                    mListView.startActionMode(RecurringFoodsListFragment.this);
                }
            }
        });
        sectionDescriptor.addRow(recurringCollectionRowDescriptor);
    }

    /**
     * Inserts a recurring collection returned by another screen into the section tagged with its
     * meal type. It skips the collection when a row with its resource URI already exists, and
     * removes a blankCollection placeholder first.
     */
    private void addRecurringCollectionFromActivityResult(ETMRecurringCollection recurringCollection) {
        SectionDescriptor section = mFormDescriptor.getSectionDescriptorWithTag(recurringCollection.mealType);

        if (section.getRowDescriptorWithTag(recurringCollection.resourceUri) == null) {
            int blankRowIndex = section.getIndexOfRowDescriptorWithTag("blankCollection");
            // Index 0 is the switch row, so only a positive index means a placeholder was found.
            if (blankRowIndex > 0) {
                section.removeRowAtIndex(blankRowIndex);
            }
            addRecurringCollectionToSection(section, recurringCollection);
        }
    }

    /**
     * Removes every collection row, in every section, whose collection has the given secret URL.
     */
    private void deleteRowsWithCollectionSecretUrl(String secretUrl) {
        for (int i = 0; i < mFormDescriptor.getSections().size(); i++) {
            SectionDescriptor section = mFormDescriptor.getSectionAtIndex(i);

            // Make sure only deleting collection rows (after colHead)
            int foodIndex = section.getIndexOfRowDescriptorWithTag("colHead") + 1;
            // Starting from the end down to after colHead, look for rows with the same secret url
            for (int j = section.getRowCount() - 1; j >= foodIndex; j--) {
                // The scan walks backward from the last row down to just after colHead, so a
                // removal never shifts rows still to be visited and food rows are never checked.
                RowDescriptor row = section.getRowDescriptorWithIndex(j);
                if (row.getValueData() != null && row.getValueData() instanceof ETMRecurringCollection &&
                        ((ETMRecurringCollection) row.getValueData()).foodCollection.secretUrl.equals(secretUrl)) {
                    section.removeRowAtIndex(j);

                    // If no collections are left, add back the blank row
                    if (section.getRowCount() == foodIndex) {
                        // Example: colHead at index 4 gives a start of 5. Removing the only
                        // collection at 5 leaves 5 rows, equal to the start, so a placeholder is
                        // appended and the loop ends.
                        addBlankRowToSection(section, false);
                    }
                }
            }
        }
    }

    @Override
    protected int getActionModeTitleStringId() {
        return R.string.recurringFoodsActionModeTitle;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // Only the delete item is handled; the action mode closes after the deletion, and any
            // other item returns false.
            deleteSelectedFoodsAndCollectionsInActionMode();
            mode.finish();
            return true;
        }

        return false;
    }

    /**
     * Removes the checked rows from the form, then deletes their entries in two bulk calls, one
     * for foods and one for collections. Each call is made only when something of that kind was
     * checked, and the sets hold each resource URI once.
     */
    private void deleteSelectedFoodsAndCollectionsInActionMode()
    {
        Set<String> deletedRecurringFoodUris = new HashSet<>();
        Set<String> deletedRecurringCollectionsUris = new HashSet<>();

        List<RowDescriptor> selectedRows = mFormManager.getCheckedRowDescriptors();
        for (RowDescriptor selectedRow : selectedRows) {
            if (selectedRow.getValueData() instanceof ETMRecurringFood) {
                deletedRecurringFoodUris.add(((ETMRecurringFood) selectedRow.getValueData()).resourceUri);

                SectionDescriptor sectionDescriptor = selectedRow.getSectionDescriptor();
                mFormDescriptor.removeRow(selectedRow);

                // If was last food in section, add back blank row
                int foodHeadIndex = sectionDescriptor.getIndexOfRowDescriptorWithTag("foodHead");
                int colHeadIndex = sectionDescriptor.getIndexOfRowDescriptorWithTag("colHead");
                // When no food rows are left, foodHead sits directly above colHead (for example at
                // indexes 1 and 2), so the blankFood placeholder goes back in.
                if (foodHeadIndex + 1 == colHeadIndex) {
                    addBlankRowToSection(sectionDescriptor, true);
                }
            } else if (selectedRow.getValueData() instanceof ETMRecurringCollection) {
                deletedRecurringCollectionsUris.add(((ETMRecurringCollection) selectedRow.getValueData()).resourceUri);

                SectionDescriptor sectionDescriptor = selectedRow.getSectionDescriptor();
                mFormDescriptor.removeRow(selectedRow);

                // If was last collection, add back blank row
                int colHeadIndex = sectionDescriptor.getIndexOfRowDescriptorWithTag("colHead");
                // colHead being the last row means the section has no collections left, so the
                // blankCollection placeholder is appended.
                if (colHeadIndex + 1 == sectionDescriptor.getRowCount()) {
                    addBlankRowToSection(sectionDescriptor, false);
                }
            }
        }

        if (deletedRecurringFoodUris.size() > 0)
        {
            ETMRecurringFoodsList.deleteRecurringFoodsWithResourceUris(deletedRecurringFoodUris);
        }
        if (deletedRecurringCollectionsUris.size() > 0)
        {
            ETMRecurringCollectionsList.deleteRecurringCollectionsWithResourceUris(deletedRecurringCollectionsUris);
        }
    }

    /**
     * Shows or hides the instruction bar and switches selectability on sections, titles and
     * placeholders, so any part of a section can be tapped as an add target.
     */
    protected void toggleAddFood(boolean show)
    {
        if (show) {
            mAddFoodInstructions.setVisibility(View.VISIBLE);
            toggleSelectability(true);
        } else {
            mAddFoodInstructions.setVisibility(View.GONE);
            // Leaving add mode passes null rather than false to the selectability setters.
            toggleSelectability(null);
        }
    }

    /**
     * Applies the same value to every section and to its title and placeholder rows; switch, food
     * and collection rows are left unchanged. foodHead and colHead are read without a null check
     * because createMealTypeSections adds them to every section.
     */
    private void toggleSelectability(final Boolean show)
    {
        for (SectionDescriptor section : mFormDescriptor.getSections()) {
            section.setSelectable(show);
            section.getRowDescriptorWithTag("foodHead").setSelectable(show);

            // Blank rows may not be present, so these might be null
            RowDescriptor blankFoodRow = section.getRowDescriptorWithTag("blankFood");
            if (blankFoodRow != null) {
                blankFoodRow.setSelectable(show);
            }
            section.getRowDescriptorWithTag("colHead").setSelectable(show);
            RowDescriptor blankCollectionRow = section.getRowDescriptorWithTag("blankCollection");
            if (blankCollectionRow != null) {
                blankCollectionRow.setSelectable(show);
            }
        }
    }
}
