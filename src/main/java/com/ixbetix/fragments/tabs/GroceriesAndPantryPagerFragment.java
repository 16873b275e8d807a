/*
 * Hosts a two-tab pager, with the groceries list at position 0 and the pantry list at position 1,
 * over the shared groceries-and-pantry list. The list is downloaded behind a spinner, and the tabs
 * are built once the data exists. mAdapter being null marks "tabs not built yet", and several
 * methods use it to choose between building the tabs, refreshing the child fragments or dropping a
 * result. Food search results are sent through the JS bridge, and the saved objects it returns are
 * appended to whichever tab is selected. Date-range results and the pantry's remove-eaten action
 * change the shared list and then refresh every child fragment.
 */
package com.ixbetix.fragments.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.DownloadEmailActivity;
import com.ixbetix.activities.food_search.FoodSearchActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.fragments.tabs.groceries.AbstractGroceryPantryFragment;
import com.ixbetix.fragments.tabs.groceries.GroceriesListFragment;
import com.ixbetix.fragments.tabs.groceries.PantryListFragment;
import com.ixbetix.helper_classes.AbstractFragmentRetainingPagerAdapter;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.helper_classes.ViewPagerWithoutSwiping;
import com.ixbetix.helper_classes.food_search.RecentlyAddedFoodsList;
import com.ixbetix.helper_classes.parameterized_types.ArrayListParameterizedType;
import com.ixbetix.helper_interfaces.GroceriesAndPantryCallback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMGroceriesAndPantryList;
import com.ixbetix.models.ETMGroceryObject;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroceriesAndPantryPagerFragment extends BaseFragment implements PantryListFragment.PantryListFragmentInterface {

    /* Constants */

    private static final int[] TAB_TITLES = new int[]{ R.string.groceriesTitle, R.string.pantryTitle };
    /**
     * Both icon arrays and TAB_TITLES are indexed by tab position, in the same order as the
     * adapter's getItem.
     */
    private static final int[] TAB_SELECTED_ICONS = new int[]{ R.drawable.orange_shopping_cart_24, R.drawable.orange_fridge_24 };
    private static final int[] TAB_DESELECTED_ICONS = new int[]{ R.drawable.grey_shopping_cart_24, R.drawable.grey_fridge_24 };

    /* Variables */

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private IngredientsTabAdapter mAdapter;
    /**
     * Read in initializeGroceryViews. It is assigned only after downloadGroceryLists has been
     * started, so it takes effect only if the tabs are built after that assignment runs.
     */
    private int mInitialTabIndex = 0;

    /* Initialization */

    public static GroceriesAndPantryPagerFragment newInstance(int initialTabIndex) {
        GroceriesAndPantryPagerFragment fragment = new GroceriesAndPantryPagerFragment();
        Bundle args = new Bundle();
        args.putInt("index", initialTabIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /* Lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the search and PDF actions do not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_groceries_pantry_pager, container, false);
        // The layout must hold a ViewPagerWithoutSwiping under this id, or the cast throws.
        mViewPager = (ViewPagerWithoutSwiping) view.findViewById(R.id.ingredientsViewPager);
        mTabLayout = (TabLayout) view.findViewById(R.id.ingredientTabs);

        // A restore, or a fragment without arguments, reuses the shared list instead of
        // downloading. It is downloaded only if that list does not exist, and mInitialTabIndex stays
        // 0 on this path.
        if (savedInstanceState != null || getArguments() == null) {
            // We start from something other than creation, so we already downloaded
            if (!ETMGroceriesAndPantryList.isNull()) {
                initializeGroceryViews();
            }
            else {
                downloadGroceryLists();
            }
        }
        else {
            downloadGroceryLists();
            // A missing "index" argument falls back to the groceries tab.
            mInitialTabIndex = getArguments().getInt("index", 0);
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_groceries, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionFoodSearch) {
            Intent intent = new Intent(getContext(), FoodSearchActivity.class);
            intent.putExtra("useBasicFoodTabsOnly", true);
            // Request code 113 is matched in onActivityResult, which adds the returned foods.
            startActivityForResult(intent, 113);
            return true;
        }
        else if (item.getItemId() == R.id.actionDownloadPdf) {
            Intent intent = new Intent(getContext(), DownloadEmailActivity.class);
            intent.putExtra("groceries", true);
            // Start and end dates are attached only when the list exists, so the PDF screen gets
            // no date range before the first download.
            if (!ETMGroceriesAndPantryList.isNull()) {
                intent.putExtra("start", ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().currentStartDate);
                intent.putExtra("end", ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().currentEndDate);
            }
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                // Both dates come back under the keys mStartDate and mEndDate and replace the
                // current grocery range.
                changeGroceryDatesOnResult((Date)data.getSerializableExtra("mStartDate"), (Date)data.getSerializableExtra("mEndDate"));
            }
        }
        else if (requestCode == 113) {
            if (resultCode == Activity.RESULT_OK) {
                // The foods arrive as a serialized ArrayList under "foodsToAdd". The cast is
                // unchecked, so another element type would fail only when the elements are used.
                addGroceryItemsOnResult((ArrayList<ETMFoodObject>)data.getSerializableExtra("foodsToAdd"));
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Safe before the tabs exist, because showTooltipIfNecessary returns early while mAdapter
        // is null.
        showTooltipDelayed();
    }

    /* Helper methods */

    private void initializeGroceryViews() {
        // Building the tabs needs the activity to inflate tab views. A callback that arrives after
        // detach is logged and ignored, and mAdapter stays null.
        if (!isAdded()) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("initializeGroceryViews called when Fragment not attached"));
            return;
        }
        mAdapter = new IngredientsTabAdapter();
        mViewPager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // The initial tab is selected before the listener below is added, so that selection does
        // not trigger screen tracking or a redraw.
        mTabLayout.getTabAt(mInitialTabIndex).select();
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View view = getActivity().getLayoutInflater().inflate(R.layout.view_main_tab, null);
            TextView text = view.findViewById(R.id.tabTitle);
            text.setText(TAB_TITLES[i]);

            // The pager's current item reflects the tab chosen just above, so only that tab starts
            // in the selected colors.
            boolean isSelected = i == mViewPager.getCurrentItem();
            mTabLayout.getTabAt(i).setCustomView(view);
            updateTabViews(mTabLayout.getTabAt(i), isSelected);
        }

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // A null fragment is skipped, but the pager still moves and the tab is still
                // restyled.
                AbstractGroceryPantryFragment fragment = (AbstractGroceryPantryFragment)mAdapter.getFragment(position);
                if (fragment != null) {
                    fragment.trackScreen();
                    fragment.redrawRecyclerView();
                }
                mViewPager.setCurrentItem(tab.getPosition(), true);
                updateTabViews(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabViews(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        showTooltipDelayed();
    }

    private void updateTabViews(TabLayout.Tab tab, boolean isSelected) {
        View customView = tab.getCustomView();
        // Tabs that have no custom view yet are left unstyled, since the title and icon views live
        // inside it.
        if (customView == null) {
            return;
        }
        TextView textView = customView.findViewById(R.id.tabTitle);
        textView.setTextColor(ContextCompat.getColor(getActivity(), isSelected ? R.color.orangeHeaderColor : R.color.textColorTertiary));
        ImageView imageView = customView.findViewById(R.id.tabImage);
        // tab.getPosition() indexes the icon arrays, so it relies on there being exactly the two
        // positions the adapter returns.
        imageView.setImageDrawable(isSelected ? ContextCompat.getDrawable(getContext(), TAB_SELECTED_ICONS[tab.getPosition()]) :
                ContextCompat.getDrawable(getContext(), TAB_DESELECTED_ICONS[tab.getPosition()]));
        // Deselected icons are drawn at half opacity in addition to getting the grey drawable.
        imageView.setAlpha(isSelected ? 1f : 0.5f);
    }

    private TimeoutLoadingDialogFragment getAppropriateSpinner() {
        // The first download shows the default spinner text. When a list already exists the
        // spinner says it is resyncing.
        return ETMGroceriesAndPantryList.isNull() ? TimeoutLoadingDialogFragment.newInstance() :
                TimeoutLoadingDialogFragment.newInstance(R.string.resyncingGroceries);
    }

    /* Fragment Interactions */

    public void downloadGroceryLists() {
        showSpinner(getAppropriateSpinner());
        ETMGroceriesAndPantryList.downloadGroceriesAndPantry(new GroceriesAndPantryCallback() {
            @Override
            public void failure(String errorMessage) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error downloading groceries and pantry: " + errorMessage));
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.downloadGroceriesError, Toast.LENGTH_LONG).show();
                }
                Log.e("GroceriesAndPantry", "Unable to download groceries");
                dismissSpinner();
            }

            @Override
            public void success() {
                // The first successful download builds the tabs. Later downloads only refresh the
                // fragments that already exist.
                if (mAdapter == null) {
                    initializeGroceryViews();
                }
                else {
                    updateFragments();
                }
                dismissSpinner();
            }
        });
    }

    /**
     * Each existing child reloads the shared list, updates its sync text and then redraws.
     * Children not yet created are skipped.
     */
    private void updateFragments() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            AbstractGroceryPantryFragment fragment = (AbstractGroceryPantryFragment) mAdapter.getFragment(i);
            if (fragment != null) {
                fragment.updateGroceriesAndPantryList();
                fragment.updateSyncText();
                fragment.redrawRecyclerView();
            }
        }
    }

    private void addGroceryObjectListToSelectedFragmentList(List<ETMGroceryObject> groceryObjects) {
        // Results that arrive before the tabs exist are dropped, because there is no fragment to
        // receive them.
        if (mAdapter == null) {
            return;
        }
        AbstractGroceryPantryFragment fragment = (AbstractGroceryPantryFragment) mAdapter.getFragment(mTabLayout.getSelectedTabPosition());
        if (fragment != null) {
            fragment.addGroceryObjectListToFragmentList(groceryObjects);
        }
    }

    private boolean isGroceryMode() {
        // Tab position 0 is groceries, so every other position counts as pantry mode.
        return mTabLayout.getSelectedTabPosition() == 0;
    }

    /* Changing grocery dates */

    private void changeGroceryDatesOnResult(final Date mStartDate, final java.util.Date mEndDate) {
        showSpinner(TimeoutLoadingDialogFragment.newInstance());
        ETMGroceriesAndPantryList.resetGroceriesAndPantry(mStartDate, mEndDate, new GroceriesAndPantryCallback() {
            @Override
            public void success() {
                updateFragments();
                FirebaseCrashlytics.getInstance().log("resetGroceries: initializing grocery tabs for " + mStartDate + " to " + mEndDate);
                dismissSpinner();
            }

            @Override
            public void failure(String errorMessage) {
                FirebaseCrashlytics.getInstance().log("Unable to reset groceries");
                FirebaseCrashlytics.getInstance().recordException(new Exception("Error changing grocery dates: " + errorMessage));
                Toast.makeText(getActivity(), R.string.changeGroceryDatesErrorMessage, Toast.LENGTH_LONG).show();
                dismissSpinner();
            }
        });
    }

    /* Adding items to groceries */

    private int getAddingGroceryObjectStringId() {
        return isGroceryMode() ? R.string.addingToGroceries : R.string.addingToPantry;
    }

    private void addGroceryItemsOnResult(ArrayList<ETMFoodObject> foodObjects) {
        // The spinner text follows the tab selected when the request starts.
        showSpinner(TimeoutLoadingDialogFragment.newInstance(getAddingGroceryObjectStringId()));
        // Foods are recorded as recently added before the bridge call, so they stay in the recent
        // list even if saving fails.
        RecentlyAddedFoodsList.addFoodListToRecentList(getContext(), foodObjects);

        // Each food becomes a map for the bridge. For example, amount 2 with unit index 1, added
        // from the pantry tab, gives amount 2, units 1, owned true and the food's resource URI.
        LinkedTreeMap[] foods = new LinkedTreeMap[foodObjects.size()];
        for (int i = 0; i < foodObjects.size(); i++) {
            ETMFoodObject foodObject = foodObjects.get(i);
            LinkedTreeMap map = new LinkedTreeMap();
            map.put("amount", foodObject.getAmount());
            map.put("units", foodObject.getUnitIndex());
            // Items added while the pantry tab is selected are marked as owned, and items added
            // from the groceries tab are not.
            map.put("owned", !isGroceryMode());
            map.put("food", foodObject.food.resourceUri);
            foods[i] = map;
        }

        AppHelpers.getSharedJSBridge().callHandler("addGroceryItemListV2", foods,
                new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                    @Override
                    public void callback(String data) {
                        // Blank data is only logged, nothing is added, and the spinner is still
                        // dismissed.
                        if (data == null || data.isEmpty()) {
                            FirebaseCrashlytics.getInstance().recordException(new Exception("blank data returned after addGroceryItemList"));
                        }
                        else {
                            // The returned JSON is parsed as a list of ETMGroceryObject. It goes
                            // to the tab selected when the response arrives, which may differ from
                            // the tab that started the request.
                            List<ETMGroceryObject> savedGroceryObjects = (List<ETMGroceryObject>) GsonHelper.fromJson(data, new ArrayListParameterizedType(ETMGroceryObject.class));
                            addGroceryObjectListToSelectedFragmentList(savedGroceryObjects);
                        }
                        dismissSpinner();
                    }
                }
        );
    }

    /* Pantry Interactions from fragment */

    @Override
    public void removeEatenFoodsClicked() {
        showSpinner(TimeoutLoadingDialogFragment.newInstance());
        ETMGroceriesAndPantryList.updateLastEatenFoods(new GroceriesAndPantryCallback() {
            @Override
            public void success() {
                updateFragments();
                dismissSpinner();
            }

            @Override
            public void failure(String errorMessage) {
                // The callback's error text is shown to the user as-is.
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                Log.e("GroceriesAndPantry", "Unable to update last eaten foods");
                dismissSpinner();
            }
        });
    }

    /* Tooltips */

    private void showTooltipDelayed() {
        TooltipHelper.showTooltipDelayedIfEnabled(getContext(), new TooltipHelper.TooltipCallback() {
            @Override
            public void showTooltipCallback() {
                showTooltipIfNecessary();
            }
        });
    }

    private void showTooltipIfNecessary() {
        // The tooltip is skipped until the tabs exist and this fragment is resumed. The selected
        // child must also be resumed.
        if (mAdapter == null || !isResumed()) {
            return;
        }
        AbstractGroceryPantryFragment fragment = (AbstractGroceryPantryFragment) mAdapter.getFragment(mTabLayout.getSelectedTabPosition());
        if (fragment != null && fragment.isResumed()) {
            fragment.showTooltipIfNecessary();
        }
    }

    /* Subclasses */

    private class IngredientsTabAdapter extends AbstractFragmentRetainingPagerAdapter {

        public IngredientsTabAdapter() {
            // Uses the child fragment manager, so the tab fragments are owned by this fragment
            // rather than by the activity.
            super(getChildFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Positions here must match TAB_TITLES and the icon arrays. Any position other than 0
            // or 1 throws.
            switch (position) {
                case 0: return new GroceriesListFragment();
                case 1: return new PantryListFragment();
                default: throw new IllegalArgumentException("Invalid tab position in groceries");
            }
        }

        @Override
        public int getCount() {
            // Fixed at two, matching the length of the title and icon arrays that
            // initializeGroceryViews and updateTabViews index.
            return 2;
        }
    }
}
