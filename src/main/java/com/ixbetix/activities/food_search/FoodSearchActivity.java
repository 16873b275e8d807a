/*
 * Runs the food search screen: a three-page pager whose first page searches every source, second
 * page shows favorites, and third page shows whichever filter or collection the user last picked.
 * A search starts when the search box loses focus or the page changes; searchIfNecessary compares
 * the query with a static per-filter cache and either re-renders the cached sections or dispatches
 * a new search. Favorites, custom foods, custom recipes and recent foods are searched in memory,
 * while collection, server and barcode searches are OkHttp GET requests whose JSON is parsed on
 * background threads, cached, and pushed to the current page's fragment on the UI thread. Default
 * results for an empty query are kept in SharedPreferences for under a day, and the user lists are
 * fetched in parallel before the first search when they are not loaded yet. Foods the user selects
 * are kept in a map keyed by food pk, restored after recreation, and returned as the activity
 * result.
 */
package com.ixbetix.activities.food_search;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixbetix.AppConstants;
import com.ixbetix.AppHelpers;
import com.ixbetix.AppServerUrl;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.activities.HomeBackButtonActivity;
import com.ixbetix.activities.barcode.BarcodeScannerActivity;
import com.ixbetix.activities.create_food_recipe.CreateBasicFoodActivity;
import com.ixbetix.activities.create_food_recipe.CreateRecipeActivity;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.fragments.food_search.FoodSearchResultsFragment;
import com.ixbetix.helper_classes.FoodSearchData;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.food_search.FoodObjectSearchResult;
import com.ixbetix.helper_classes.food_search.FoodSearchFilter;
import com.ixbetix.helper_classes.food_search.FoodSearchResultsCountAndListWrapper;
import com.ixbetix.helper_classes.food_search.FoodSearchResultsWrapper;
import com.ixbetix.helper_classes.food_search.RecentlyAddedFoodsList;
import com.ixbetix.models.ETMBrowseCollectionsModels;
import com.ixbetix.models.ETMCustomFoodsList;
import com.ixbetix.models.ETMCustomRecipesList;
import com.ixbetix.models.ETMFavoriteFoodsList;
import com.ixbetix.models.ETMFoodInfoObject;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.wrapper_models.ETMBarcodeSearchResultsWrapper;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements AddFoodInterface so each results fragment can ask about, toggle and expand selections
 * through this activity, and PermissionCallbacks so EasyPermissions can report the camera
 * permission result for barcode scanning.
 */
public class FoodSearchActivity extends HomeBackButtonActivity implements FoodSearchResultsFragment.AddFoodInterface, pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {

    /**
     * Order matters in both arrays: it is the order of filter ids sent to the server for the all
     * tab, and the order reorderResults uses to lay out sections. The basic set leaves out custom
     * recipes, recipes and restaurant foods.
     */
    private static final FoodSearchFilter[] BASIC_FILTERS = new FoodSearchFilter[]{
            FoodSearchFilter.RECENT_FOODS,
            FoodSearchFilter.FAVORITES,
            FoodSearchFilter.CUSTOM_FOODS,
            FoodSearchFilter.BASIC_FOODS,
            FoodSearchFilter.BRANDED_FOODS,
            FoodSearchFilter.COLLECTION_FOODS
    }, ALL_FILTERS = new FoodSearchFilter[]{
            FoodSearchFilter.RECENT_FOODS,
            FoodSearchFilter.FAVORITES,
            FoodSearchFilter.CUSTOM_RECIPES,
            FoodSearchFilter.RECIPES,
            FoodSearchFilter.RESTAURANT_FOODS,
            FoodSearchFilter.CUSTOM_FOODS,
            FoodSearchFilter.BRANDED_FOODS,
            FoodSearchFilter.BASIC_FOODS,
            FoodSearchFilter.COLLECTION_FOODS
    };

    // Custom class members
    private FoodSearchFilter mMostRecentlySelectedFilter;
    /**
     * Null means the collections page lists every collection as its own section; a value limits
     * the search to that one collection and becomes page 2's title.
     */
    private String mMostRecentlySelectedCollectionId;
    /**
     * Static, so cached queries and results outlive this activity and are shown again on the next
     * visit while the process lives; built lazily with one entry per FoodSearchFilter value.
     */
    private static Map<FoodSearchFilter, FoodSearchData> cachedSearchData;
    /**
     * Read from the intent; picks the basic filter array, the basic popup menu, ALL_BASIC as the
     * all filter, and hides recipe creation.
     */
    private boolean mUseBasicFoodFilters;
    /**
     * Read from the intent and only handed back to the fragments through
     * shouldShowIngredientNotes.
     */
    private boolean mShouldShowIngredientNotes;

    // View Members
    private TabLayout mTabLayout;
    /**
     * Its query text is the single source of the search string; generateSearchString reads it at
     * the moment of each call.
     */
    private android.widget.SearchView mSearchView;

    /**
     * Text, divider and bar of the selection strip are shown or hidden together by
     * updateSelectedFoodsBar.
     */
    private TextView mSelectedFoodsText;
    private View mSelectedFoodsDivider;
    private View mSelectedFoodsBar;
    /**
     * Keyed by food.pk so a food is selected once whatever page it came from; the value holds the
     * chosen unit amount and index. A HashMap so it can be put in the saved-state bundle.
     */
    private HashMap<Integer, ETMFoodObject> mSelectedFoodsMap;
    /**
     * Raised while a barcode result switches pages programmatically, so onPageSelected and
     * switchPageToFoodSearchFilter skip the search they would otherwise start.
     */
    private boolean mTabChangeListenerDisabled;
    private FoodSearchFragmentAdapter mFragmentAdapter;
    private ViewPager mViewPager;

    /**
     * Builds the filters parameter for an all search as a JSON array of the active filter ids, in
     * array order: nine ids in full mode, six in basic mode.
     */
    private String getAllFiltersId() {
        FoodSearchFilter[] filters = getFilters();

        final String[] filterIdStrings = new String[filters.length];

        for (int i = 0; i < filters.length; i++) {
            filterIdStrings[i] = filters[i].getFilterId();
        }

        return GsonHelper.getGson().toJson(filterIdStrings);
    }

    /**
     * The all page maps to ALL_BASIC or ALL depending on the mode, and every "is this the all tab"
     * check compares against this value.
     */
    private FoodSearchFilter getAppropriateAllFilter() {
        return mUseBasicFoodFilters ? FoodSearchFilter.ALL_BASIC : FoodSearchFilter.ALL;
    }

    /**
     * Fills the cache on first use with a fresh FoodSearchData for every enum value, so any filter
     * gets an entry; later calls only look up. Called from both the UI thread and background
     * threads.
     */
    private static FoodSearchData getCachedSearchDataForFoodSearchFilter(final FoodSearchFilter foodSearchFilter) {
        if (cachedSearchData == null) {
            final int numberFilters = FoodSearchFilter.values().length;
            cachedSearchData = new HashMap<>(numberFilters);

            for (int i = 0; i < numberFilters; i++) {
                cachedSearchData.put(FoodSearchFilter.values()[i], FoodSearchData.newInstance());
            }
        }

        return cachedSearchData.get(foodSearchFilter);
    }

    /**
     * Active filter list for the current mode; used for the all-search parameter and section
     * ordering.
     */
    private FoodSearchFilter[] getFilters() {
        return mUseBasicFoodFilters ? BASIC_FILTERS : ALL_FILTERS;
    }

    /**
     * Popup menu resource for the current mode, so basic mode only offers its own filters.
     */
    private int getFiltersMenuId() {
        return mUseBasicFoodFilters ? R.menu.food_search_filters_basic : R.menu.food_search_filters_all;
    }

    /**
     * Maps the current page to a filter: page 0 is the all filter, page 1 favorites, page 2 the
     * last picked filter. It reads the pager each time it is called, so the cache slot,
     * stored-results key and rendering all follow whichever page is showing at that moment.
     */
    private FoodSearchFilter getSelectedFoodSearchFilter() {
        if (mViewPager.getCurrentItem() == 0) {
            return getAppropriateAllFilter();
        } else if (mViewPager.getCurrentItem() == 1) {
            return FoodSearchFilter.FAVORITES;
        } else {
            return mMostRecentlySelectedFilter;
        }
    }

    /**
     * Only checks that a stored default result exists for the current filter's key; freshness is
     * checked separately by storedResultsForSelectedFilterStillValid.
     */
    private boolean hasStoredResultsForSelectedSearchType() {
        SharedPreferences sharedPreferences = getSharedPreferences("addADish", Context.MODE_PRIVATE);
        return sharedPreferences.contains(getSelectedFoodSearchFilter().storedResultsKey());
    }

    /**
     * Reads and parses stored JSON on a new thread; parseAndDisplayJsonResult posts the rendering
     * back to the UI thread, and the spinner is dismissed from this worker thread once parsing
     * returns.
     */
    private void loadStoredResultsForSelectedSearchType() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences prefs = getSharedPreferences("addADish", Context.MODE_PRIVATE);
                String json = prefs.getString(getSelectedFoodSearchFilter().storedResultsKey(), null);

                parseAndDisplayJsonResult(json);

                dismissSpinner();
            }
        }).start();
    }

    /**
     * Only the all filter is reordered; other filters return the map unchanged. Two passes over
     * getFilters put non-empty sections first and then empty ones, each in filter order, and ids
     * not in the filter list are dropped. Example in full mode: a map holding recipes (0 results),
     * branded (5) and favorites (2) becomes favorites, branded, recipes.
     */
    private LinkedHashMap<String, FoodObjectSearchResult> reorderResults(LinkedHashMap<String, FoodObjectSearchResult> foodObjectSearchResultLinkedHashMap) {
        // If is all, reorder to put empty results at the end
        if (getSelectedFoodSearchFilter() != getAppropriateAllFilter()) {
            return foodObjectSearchResultLinkedHashMap;
        }

        FoodSearchFilter[] filters = getFilters();

        LinkedHashMap<String, FoodObjectSearchResult> returnMap = new LinkedHashMap<>(foodObjectSearchResultLinkedHashMap.size());

        // Insert all non-empty results in order
        for (FoodSearchFilter filter : filters) {
            // A filter with no section in this response is skipped; the second pass skips it again
            // through its null check.
            if (!foodObjectSearchResultLinkedHashMap.containsKey(filter.getFilterId())) {
                continue;
            }

            FoodObjectSearchResult wrapper = foodObjectSearchResultLinkedHashMap.get(filter.getFilterId());
            // Each section present must have a non-null results list here, since its size decides
            // which pass it goes in.
            if (wrapper.results.size() > 0) {
                returnMap.put(filter.getFilterId(), foodObjectSearchResultLinkedHashMap.get(filter.getFilterId()));
            }
        }

        // Insert all empty results in order
        for (FoodSearchFilter filter : filters) {
            // Sections already placed as non-empty are not placed twice.
            if (returnMap.containsKey(filter.getFilterId())) {
                continue;
            }

            FoodObjectSearchResult wrapper = foodObjectSearchResultLinkedHashMap.get(filter.getFilterId());
            if (wrapper != null) {
                returnMap.put(filter.getFilterId(), wrapper);
            }
        }

        return returnMap;
    }

    /**
     * Stores the raw response JSON together with the current time under filter-specific keys;
     * apply writes asynchronously. Only called for an empty query after parsing succeeded.
     */
    private void saveDefaultResultsForSelectedSearchType(String responseContent) {
        SharedPreferences sharedPrefs = getSharedPreferences("addADish", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(getSelectedFoodSearchFilter().storedResultsKey(), responseContent).
                putLong(getSelectedFoodSearchFilter().lastUpdatedDateKey(), new Date().getTime()).
                apply();
    }

    /**
     * Stored defaults are valid when saved less than a whole day ago and after
     * AppConstants.defaultResultsValidityDate, if that date is set. A missing timestamp defaults
     * to now and so would count as fresh, which is why callers check
     * hasStoredResultsForSelectedSearchType first.
     */
    private boolean storedResultsForSelectedFilterStillValid() {
        SharedPreferences sharedPreferences = getSharedPreferences("addADish", Context.MODE_PRIVATE);
        final long lastUpdatedDateMillis = sharedPreferences.getLong(getSelectedFoodSearchFilter().lastUpdatedDateKey(), new Date().getTime());

        final Date currentDate = new Date();
        // Valid if within a day of today
        final long daysDiff = (currentDate.getTime() - lastUpdatedDateMillis) / (1000 * 60 * 60 * 24);
        final boolean validDays = daysDiff < 1;

        final Date minimumDefaultResultUpdateDate = AppConstants.defaultResultsValidityDate;
        // Saving at exactly the cutoff time counts as stale because the comparison is strict.
        final boolean validAfterMinimumDefaultUpdateDate = minimumDefaultResultUpdateDate == null || lastUpdatedDateMillis > minimumDefaultResultUpdateDate.getTime();

        return validDays && validAfterMinimumDefaultUpdateDate;
    }

    /**
     * Shows a spinner, starts four loads in parallel and waits for them on a separate thread, then
     * runs the default search on the UI thread. Each load counts the latch down on success and on
     * failure alike, so failures do not block; only a 60-second timeout or an interruption leads
     * to the toast instead of the search.
     */
    private void fetchUserOwnedFoodListsAndDisplayDefaults() {

        showSpinner(new TimeoutLoadingDialogFragment());

        // The count must match the number of loads started below; adding a load without raising it
        // would let the search run before that load finishes.
        final CountDownLatch countDownLatch = new CountDownLatch(4);

        // Fetch favorites
        AppHelpers.fetchFavorites(new com.ixbetix.helper_interfaces.Callback() {
            @Override
            public void failure() {
                FirebaseCrashlytics.getInstance().log("Failed fetching favorites");
                countDownLatch.countDown();
            }

            @Override
            public void success() {
                FirebaseCrashlytics.getInstance().log("Fetched favorites");
                countDownLatch.countDown();
            }
        });

        // Fetch custom foods
        AppHelpers.fetchCustomFoodsAndRecipes(new com.ixbetix.helper_interfaces.Callback() {
            @Override
            public void failure() {
                FirebaseCrashlytics.getInstance().log("Failed fetching custom");
                countDownLatch.countDown();
            }

            @Override
            public void success() {
                FirebaseCrashlytics.getInstance().log("Fetched custom");
                countDownLatch.countDown();
            }
        });

        // Fetch collection foods
        AppHelpers.fetchCollectionFoods(new com.ixbetix.helper_interfaces.Callback() {
            @Override
            public void failure() {
                FirebaseCrashlytics.getInstance().log("Failed fetching collections");
                countDownLatch.countDown();
            }

            @Override
            public void success() {
                FirebaseCrashlytics.getInstance().log("Fetched collections");
                countDownLatch.countDown();
            }
        }, false);

        // Fetch recent foods
        new Thread(new Runnable() {
            @Override
            public void run() {
                RecentlyAddedFoodsList.loadRecentlyAddedFoods(FoodSearchActivity.this);
                FirebaseCrashlytics.getInstance().log("Fetched recent");

                countDownLatch.countDown();
            }
        }).start();

        // The waiting thread cannot touch views, so the result is posted to the main looper.
        final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

        // Reload on UI thread when all finish
        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean countDownLatchFinished, interrupted = false;

                try {
                    // await returns false when the 60 seconds pass before all four count-downs.
                    countDownLatchFinished = countDownLatch.await(60L, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    countDownLatchFinished = false;
                    interrupted = true;
                }

                // True only when all four loads reported back in time and the wait was not
                // interrupted.
                final boolean ret = countDownLatchFinished && !interrupted;

                // Try loading results on UI thread
                uiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ret) {
                            FirebaseCrashlytics.getInstance().log("Fetched user lists");

                            // The spinner shown at the start of this method is still up, so no
                            // second one is requested; the search dismisses it.
                            displaySearchResultsForString(generateSearchString(), false);
                        } else {
                            FirebaseCrashlytics.getInstance().log("User lists timed out");
                            Toast.makeText(FoodSearchActivity.this, "Failed to download full search results.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Wraps each food info in a food object defaulting to an amount of 1 in the food's default
     * unit, keeping input order and size. For example, a food whose defaultUnits is 2 becomes 1 of
     * unit index 2.
     */
    private ArrayList<ETMFoodObject> convertFoodInfoListToFoodObjectList(List<ETMFoodInfoObject> foodInfoObjectList) {

        final ArrayList<ETMFoodObject> foodObjects = new ArrayList<>(foodInfoObjectList.size());

        for (ETMFoodInfoObject foodInfoObject : foodInfoObjectList) {
            ETMFoodObject foodObject = new ETMFoodObject();
            foodObject.food = foodInfoObject;
            // Default
            foodObject.setUnitAmount(1d);
            foodObject.setUnitIndex(foodInfoObject.defaultUnits);
            foodObjects.add(foodObject);
        }

        return foodObjects;
    }

    /**
     * A null map renders nothing and leaves the fragment's current list in place; blank and failed
     * responses rely on this. Results reach the fragment only while it is attached.
     */
    private void renderResults(final LinkedHashMap<String, FoodObjectSearchResult> foodObjectSearchResultLinkedHashMap) {

        if (foodObjectSearchResultLinkedHashMap == null) {
            return;
        }

        // getCurrentFragment goes through the adapter, so the fragment is the one held for the
        // current page.
        final FoodSearchResultsFragment fragment = getCurrentFragment();

        if (fragment != null && fragment.isAdded()) {

            // Because && binds tighter than ||, headers show when there is more than one section,
            // or when the collections page lists all collections, where each section is a
            // collection even if only one came back.
            final boolean showSectionHeaders = foodObjectSearchResultLinkedHashMap.size() > 1
                    || getSelectedFoodSearchFilter() == FoodSearchFilter.COLLECTION_FOODS && mMostRecentlySelectedCollectionId == null;
            fragment.updateResults(reorderResults(foodObjectSearchResultLinkedHashMap), showSectionHeaders);
        }
    }

    /**
     * Puts the cached query back into the box without submitting and renders the cached sections;
     * used when the query text matches the cache.
     */
    private void renderCachedResults() {
        final FoodSearchFilter filter = getSelectedFoodSearchFilter();
        final FoodSearchData foodSearchData = getCachedSearchDataForFoodSearchFilter(filter);

        mSearchView.setQuery(foodSearchData.searchString, false);

        renderResults(foodSearchData.searchResults);
    }

    /**
     * Local lists return every match, so the single section's total equals the number of foods
     * listed.
     */
    private void wrapAndDisplayIndividualFoodInfoList(final FoodSearchFilter searchFilter, final List<ETMFoodInfoObject> foodInfoList) {
        final List<ETMFoodObject> foodList = convertFoodInfoListToFoodObjectList(foodInfoList);

        final FoodObjectSearchResult results = new FoodObjectSearchResult();
        results.totalResults = foodList.size();
        results.results = foodList;

        final LinkedHashMap<String, FoodObjectSearchResult> resultMap = new LinkedHashMap<>(1);

        resultMap.put(searchFilter.getFilterId(), results);

        renderResults(resultMap);
    }

    /**
     * Caps samples in the all tab at three foods per section; smaller lists are taken whole.
     */
    private int maxSublistIndex(List list) {
        return Math.min(list.size(), 3);
    }

    /**
     * Keeps the full match count but converts only the first three foods. With 10 matching
     * favorites, totalResults is 10 and three foods are listed.
     */
    private FoodObjectSearchResult getConvertedSampleOfList(List<ETMFoodInfoObject> foodInfoObjectList) {

        final FoodObjectSearchResult results = new FoodObjectSearchResult();
        results.totalResults = foodInfoObjectList.size();
        results.results = convertFoodInfoListToFoodObjectList(foodInfoObjectList.subList(0, maxSublistIndex(foodInfoObjectList)));

        return results;
    }

    /**
     * Searches the in-memory user lists and puts a sampled section for each into the map,
     * replacing any section the server sent under the same id. New keys are appended at the end;
     * reorderResults later restores filter order.
     */
    private void addUserOwnedListsToAllResults(String searchString, LinkedHashMap<String, FoodObjectSearchResult> linkedHashMap) {
        // Favorites
        List<ETMFoodInfoObject> favoriteFoodInfoObjects = ETMFavoriteFoodsList.getSharedFavoriteFoodsList().searchForFoodName(searchString, mUseBasicFoodFilters);
        linkedHashMap.put(FoodSearchFilter.FAVORITES.getFilterId(), getConvertedSampleOfList(favoriteFoodInfoObjects));
        // Custom foods
        List<ETMFoodInfoObject> customFoods = ETMCustomFoodsList.getSharedCustomFoodsList().searchForFoodName(searchString);
        linkedHashMap.put(FoodSearchFilter.CUSTOM_FOODS.getFilterId(), getConvertedSampleOfList(customFoods));
        // Custom recipes
        if (!mUseBasicFoodFilters) {
            List<ETMFoodInfoObject> customRecipes = ETMCustomRecipesList.getSharedCustomRecipesList().searchForFoodName(searchString);
            linkedHashMap.put(FoodSearchFilter.CUSTOM_RECIPES.getFilterId(), getConvertedSampleOfList(customRecipes));
        }
        // Recent foods
        List<ETMFoodInfoObject> recentlyAddedFoods = RecentlyAddedFoodsList.searchForFoodName(searchString, mUseBasicFoodFilters);
        linkedHashMap.put(FoodSearchFilter.RECENT_FOODS.getFilterId(), getConvertedSampleOfList(recentlyAddedFoods));
    }

    /**
     * Runs on the caller's thread, usually an OkHttp or loader thread: converts each server
     * section, adds the user lists on the all tab, caches the map under the current page's filter,
     * then renders on the UI thread. A JsonParseException from parsing propagates to the caller.
     */
    private void parseAndDisplayJsonResult(String json) {
        // Parse in background
        final FoodSearchResultsWrapper responseWrapper = GsonHelper.fromJson(json, FoodSearchResultsWrapper.class);

        // Linked hash map preserves the order of the results
        final LinkedHashMap<String, FoodObjectSearchResult> linkedHashMap = new LinkedHashMap<>(responseWrapper.size());

        for (String key : responseWrapper.keySet()) {
            // Convert
            final FoodSearchResultsCountAndListWrapper wrapper = responseWrapper.get(key);
            FoodObjectSearchResult foodObjectSearchResult = new FoodObjectSearchResult();

            foodObjectSearchResult.totalResults = wrapper.totalResults;
            foodObjectSearchResult.results = convertFoodInfoListToFoodObjectList(wrapper.results);

            linkedHashMap.put(key, foodObjectSearchResult);
        }

        // Add Favorites and user's foods
        if (getSelectedFoodSearchFilter() == getAppropriateAllFilter()) {
            // All tab, add user's foods
            addUserOwnedListsToAllResults(generateSearchString(), linkedHashMap);
        }

        // Cache result
        getCachedSearchDataForFoodSearchFilter(getSelectedFoodSearchFilter()).searchResults = linkedHashMap;

        // Display on UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderResults(linkedHashMap);
            }
        });
    }

    /**
     * Central search dispatcher. Local lists are searched synchronously and return early,
     * collections go to searchCollections, and every other filter becomes a server request; the
     * all filter sends every active filter id, the rest send their own id.
     */
    private void displaySearchResultsForString(final String unencodedSearchString, final boolean shouldShowSpinner) {

        if (shouldShowSpinner) {
            // TimeoutLoadingDialogFragment.newInstance is used for a spinner that every branch
            // below dismisses when it finishes.
            showSpinner(TimeoutLoadingDialogFragment.newInstance());
        }

        final FoodSearchFilter selectedFoodSearchFilter = getSelectedFoodSearchFilter();

        final String filterJsonString;

        switch (selectedFoodSearchFilter) {
            case ALL:
            case ALL_BASIC:
                filterJsonString = getAllFiltersId();
                break;
            case FAVORITES:
                List<ETMFoodInfoObject> favoriteFoodInfoObjects = ETMFavoriteFoodsList.getSharedFavoriteFoodsList().searchForFoodName(unencodedSearchString, mUseBasicFoodFilters);
                wrapAndDisplayIndividualFoodInfoList(FoodSearchFilter.FAVORITES, favoriteFoodInfoObjects);
                dismissSpinner();
                return;
            case CUSTOM_FOODS:
                List<ETMFoodInfoObject> customFoods = ETMCustomFoodsList.getSharedCustomFoodsList().searchForFoodName(unencodedSearchString);
                wrapAndDisplayIndividualFoodInfoList(FoodSearchFilter.CUSTOM_FOODS, customFoods);
                dismissSpinner();
                return;
            case CUSTOM_RECIPES:
                List<ETMFoodInfoObject> customRecipes = ETMCustomRecipesList.getSharedCustomRecipesList().searchForFoodName(unencodedSearchString);
                wrapAndDisplayIndividualFoodInfoList(FoodSearchFilter.CUSTOM_RECIPES, customRecipes);
                dismissSpinner();
                return;
            case RECENT_FOODS:
                List<ETMFoodInfoObject> recentlyAddedFoods = RecentlyAddedFoodsList.searchForFoodName(unencodedSearchString, mUseBasicFoodFilters);
                wrapAndDisplayIndividualFoodInfoList(FoodSearchFilter.RECENT_FOODS, recentlyAddedFoods);
                dismissSpinner();
                return;
            case COLLECTION_FOODS:
                searchCollections(unencodedSearchString);
                return;
            default:
                // Any server-searched filter other than all is sent as a one-element JSON array of
                // its id.
                filterJsonString = GsonHelper.getGson().toJson(new String[]{selectedFoodSearchFilter.getFilterId()});
                break;
        }

        // Run search with this filter

        // Reset data
        getCachedSearchDataForFoodSearchFilter(getSelectedFoodSearchFilter()).searchString = unencodedSearchString;
        // Clears the cached result map in place; the parsed response assigns a fresh one.
        getCachedSearchDataForFoodSearchFilter(getSelectedFoodSearchFilter()).searchResults.clear();

        // Stored defaults are only used for an empty query, and only when they exist and are still
        // fresh; any other case goes to the server.
        if (unencodedSearchString.isEmpty() && hasStoredResultsForSelectedSearchType() && storedResultsForSelectedFilterStillValid()) {

            loadStoredResultsForSelectedSearchType();

        } else {

            // URL-encodes the query, so "apple pie" is sent as apple+pie.
            final String encodedSearchString = encodeString(unencodedSearchString);

            // all_search is true only on the all page. For example, "apple pie" on the branded
            // page sends q=apple+pie, filters holding the branded id, and all_search=false.
            final Request request = AppHelpers.buildCSRFGetRequest("food/search2/?q=" + encodedSearchString + "&filters=" + filterJsonString + "&all_search=" + (selectedFoodSearchFilter == getAppropriateAllFilter()));

            OkHttpClient client = AppHelpers.createOkHttpClient();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.foodSearchError, Toast.LENGTH_LONG).show();
                        }
                    });

                    FirebaseCrashlytics.getInstance().recordException(e);

                    dismissSpinner();
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    if (response == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                renderResults(null);
                            }
                        });

                        FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                        dismissSpinner();
                        response.body().close();
                        dismissSpinner();
                        return;
                    }

                    try {
                        // Reads the whole body as a string; the body is closed in the finally
                        // block.
                        final String responseContent = response.body().string();

                        // An empty body or the literal text "None" means no results;
                        // renderResults(null) returns without changing the displayed list.
                        if (responseContent == null || responseContent.isEmpty() || responseContent.equals("None")) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FirebaseCrashlytics.getInstance().log("Rendering blank screen - json: " + responseContent);
                                    renderResults(null);
                                }
                            });
                            // Returning here still runs the finally block, which closes the body
                            // and dismisses the spinner.
                            return;
                        }

                        parseAndDisplayJsonResult(responseContent);

                        // If results for default view (search is empty), store results
                        if (unencodedSearchString.isEmpty()) {
                            saveDefaultResultsForSelectedSearchType(responseContent);
                        }
                    } catch (JsonParseException e) {
                        // A body that isn't search results, such as an error page, is a failed search.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        displayError(getString(R.string.foodSearchError));
                    } finally {
                        // Runs on every path through the try, including the early return and parse
                        // failures.
                        response.body().close();
                        dismissSpinner();
                    }
                }
            });
        }
    }

    /**
     * URL-encodes as UTF-8. Java always supports UTF-8, so the catch is a fallback that strips
     * percent signs and ampersands from the raw text instead of encoding it.
     */
    private String encodeString(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            // Returning substitute
            return input.replace("%", "").replace("&", "");
        }
    }

    /**
     * Searches collection foods, limited to one collection when mMostRecentlySelectedCollectionId
     * is set. It does not record the query in the cache and shows no spinner of its own; the
     * response is parsed, cached and rendered through parseAndDisplayJsonResult.
     */
    private void searchCollections(final String searchString) {

        final StringBuilder requestUrlBuilder = new StringBuilder();
        // Example: query "oats" with no selected collection requests
        // food/collection_foods_search/?q=oats.
        requestUrlBuilder.append("food/collection_foods_search/?q=").append(encodeString(searchString));

        if (mMostRecentlySelectedCollectionId != null) {
            requestUrlBuilder.append("&collection_id=").append(mMostRecentlySelectedCollectionId);
        }

        final Request request = AppHelpers.buildCSRFGetRequest(requestUrlBuilder.toString());

        OkHttpClient client = AppHelpers.createOkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.foodSearchError, Toast.LENGTH_LONG).show();
                    }
                });

                FirebaseCrashlytics.getInstance().recordException(e);
                dismissSpinner();
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                if (response == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            renderResults(null);
                        }
                    });

                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                    response.body().close();
                    dismissSpinner();
                    return;
                }

                try {
                    final String responseContent = response.body().string();

                    if (responseContent == null || responseContent.isEmpty() || responseContent.equals("None")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FirebaseCrashlytics.getInstance().log("Rendering blank screen - json: " + responseContent);
                                renderResults(null);
                            }
                        });
                        return;
                    }

                    // Parsed results are cached under the filter of the page showing when parsing
                    // runs, normally COLLECTION_FOODS.
                    parseAndDisplayJsonResult(responseContent);
                } catch (JsonParseException e) {
                    // A body that isn't search results, such as an error page, is a failed search.
                    FirebaseCrashlytics.getInstance().recordException(e);
                    displayError(getString(R.string.foodSearchError));
                } finally {
                    // Closes the body and dismisses any spinner on every path through the try.
                    response.body().close();
                    dismissSpinner();
                }
            }
        });
    }

    /**
     * Case-insensitive, so "Apple" after a cached "apple" reuses the cache. A null cached string
     * never matches, so the search runs.
     */
    private boolean shouldSearch(String searchString) {
        return !searchString.equalsIgnoreCase(getCachedSearchDataForFoodSearchFilter(getSelectedFoodSearchFilter()).searchString);
    }

    /**
     * Reads the query text currently in the search box.
     */
    private String generateSearchString() {
        return mSearchView.getQuery().toString();
    }

    /**
     * Shared entry point for focus loss, page changes and choosing a collection: searches when the
     * query differs from the current filter's cached one, otherwise re-renders the cache.
     */
    private void searchIfNecessary() {
        String searchString = generateSearchString();

        if (shouldSearch(searchString)) {
            displaySearchResultsForString(searchString, true);
        } else {
            renderCachedResults();
        }
    }

    /**
     * instantiateItem returns the fragment the adapter already holds for the current page,
     * creating one only if needed.
     */
    private FoodSearchResultsFragment getCurrentFragment() {
        return (FoodSearchResultsFragment) mFragmentAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
    }

    /**
     * Reads the mode flags, restores or initializes selection state, wires the search box, pager,
     * tabs, filter menu and selection bar, and starts the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_food_search);

        mUseBasicFoodFilters = getIntent().getBooleanExtra("useBasicFoodTabsOnly", false);
        mShouldShowIngredientNotes = getIntent().getBooleanExtra("showPreparationNotes", false);

        if (mUseBasicFoodFilters) {
            setTitle(R.string.titleActivityFoodSearchBasic);
        }

        // Restores the selection, page 2's filter and collection; search results need no restoring
        // because the cache is static.
        if (savedInstanceState != null) {
            mSelectedFoodsMap = (HashMap<Integer, ETMFoodObject>) savedInstanceState.getSerializable("selected");
            mMostRecentlySelectedFilter = (FoodSearchFilter) savedInstanceState.getSerializable("recentFilter");
            mMostRecentlySelectedCollectionId = savedInstanceState.getString("recentCollection", null);
        } else {
            mSelectedFoodsMap = new HashMap<>();
            // With no saved state, page 2 starts on basic foods in basic mode and on recipes
            // otherwise.
            mMostRecentlySelectedFilter = mUseBasicFoodFilters ? FoodSearchFilter.BASIC_FOODS : FoodSearchFilter.RECIPES;
        }

        mSearchView = findViewById(R.id.searchView);
        mSearchView.setSubmitButtonEnabled(true);

        // Searching happens when the box loses focus, not on each keystroke.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    searchIfNecessary();
                }
            }
        });

        mSearchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting only clears focus; the focus listener above then runs the search.
                // Returning true marks the submit as handled.
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing here; returning false leaves the default behavior.
                return false;
            }
        });

        mFragmentAdapter = new FoodSearchFragmentAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.viewPager);
        mViewPager.setAdapter(mFragmentAdapter);

        // With three pages, a limit of 3 keeps every page's fragment alive, so results are not
        // lost when moving between page 0 and page 2.
        mViewPager.setOffscreenPageLimit(3);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Suppressed while a barcode result switches pages itself.
                if (!mTabChangeListenerDisabled) {
                    searchIfNecessary();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // When all four user lists are already loaded, the first search waits only for layout;
        // otherwise it waits for the lists to be fetched.
        if (AppHelpers.hasFetchedCustomFoodsAndRecipes()
                && AppHelpers.hasFetchedFavorites()
                && RecentlyAddedFoodsList.hasLoadedRecentlyAddedFoods()
                && AppHelpers.hasFetchedCollectionFoods()) {

            // Wait for layout load
            mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver obs = mViewPager.getViewTreeObserver();

                    // A dead observer cannot be used, so the listener just returns.
                    if (!obs.isAlive()) {
                        return;
                    }

                    // Removed so the first search runs only once.
                    obs.removeOnGlobalLayoutListener(this);

                    // A non-empty cached query, perhaps from an earlier visit since the cache is
                    // static, is shown again as is; otherwise default results load with a spinner.
                    final String searchString = getCachedSearchDataForFoodSearchFilter(getSelectedFoodSearchFilter()).searchString;

                    // Load cached results
                    if (searchString != null && !searchString.isEmpty()) {
                        renderCachedResults();
                    } else {
                        // Display default
                        displaySearchResultsForString(generateSearchString(), true);
                    }
                }
            });
        } else {
            // Fetch user lists
            fetchUserOwnedFoodListsAndDisplayDefaults();
        }

        mTabLayout = findViewById(R.id.searchTabLayout);
        // Tab titles come from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        // Setup filters menu
        final View filtersMenu = findViewById(R.id.searchFilterMenu);
        filtersMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popupMenu = new PopupMenu(FoodSearchActivity.this, filtersMenu);
                popupMenu.getMenuInflater().inflate(getFiltersMenuId(), popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        FoodSearchFilter filter;

                        // Each known menu item maps to its filter; any other item id maps to the
                        // all filter.
                        switch (item.getItemId()) {
                            case R.id.filtersCustomFoods:
                                filter = FoodSearchFilter.CUSTOM_FOODS;
                                break;
                            case R.id.filtersRecipes:
                                filter = FoodSearchFilter.RECIPES;
                                break;
                            case R.id.filtersRestaurantFoods:
                                filter = FoodSearchFilter.RESTAURANT_FOODS;
                                break;
                            case R.id.filtersBrandedFoods:
                                filter = FoodSearchFilter.BRANDED_FOODS;
                                break;
                            case R.id.filtersBasicFoods:
                                filter = FoodSearchFilter.BASIC_FOODS;
                                break;
                            case R.id.filtersCustomRecipes:
                                filter = FoodSearchFilter.CUSTOM_RECIPES;
                                break;
                            case R.id.filtersRecentFoods:
                                filter = FoodSearchFilter.RECENT_FOODS;
                                break;
                            case R.id.filtersCollectionFoods:
                                filter = FoodSearchFilter.COLLECTION_FOODS;
                                break;
                            default:
                                filter = getAppropriateAllFilter();
                                break;
                        }

                        FoodSearchFilter oldFilter = getSelectedFoodSearchFilter();

                        // Switches when the filter changes, or when collections is chosen again
                        // while a single collection is open, which resets page 2 to all
                        // collections.
                        if (oldFilter != filter || (oldFilter == FoodSearchFilter.COLLECTION_FOODS && mMostRecentlySelectedCollectionId != null)) {
                            switchPageToFoodSearchFilter(filter);
                        }

                        return true;
                    }
                });

                popupMenu.show();
            }
        });

        mSelectedFoodsDivider = findViewById(R.id.selectedFoodsDivider);
        mSelectedFoodsBar = findViewById(R.id.selectedFoodsBar);
        mSelectedFoodsText = findViewById(R.id.selectedFoodsText);

        // Returns the selected foods as an ArrayList under "foodsToAdd", or a canceled result when
        // nothing is selected, and closes the screen.
        findViewById(R.id.selectedFoodsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedFoodsMap != null && !mSelectedFoodsMap.isEmpty()) {
                    Intent resultIntent = new Intent()
                            .putExtra("foodsToAdd", new ArrayList<>(mSelectedFoodsMap.values()));
                    setResult(RESULT_OK, resultIntent);
                } else {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        // Sets the bar's visibility from the restored or empty selection.
        updateSelectedFoodsBar();
    }

    /**
     * Three pages, each a fresh results fragment with no arguments; the activity decides what each
     * shows by pushing results into the current one.
     */
    private class FoodSearchFragmentAdapter extends FragmentStatePagerAdapter {

        public FoodSearchFragmentAdapter(androidx.fragment.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return new FoodSearchResultsFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 2's title is the selected collection's title when a collection is open,
            // otherwise the label of the last picked filter.
            if (position == 0) {
                return getString(R.string.all);
            } else if (position == 1) {
                return getString(R.string.favorites);
            } else {
                if (mMostRecentlySelectedCollectionId != null) {
                    return ETMBrowseCollectionsModels.getCollectionTitleFromSecretUrl(mMostRecentlySelectedCollectionId);
                } else {
                    return getString(mMostRecentlySelectedFilter.getFilterStringRes());
                }
            }
        }

        /**
         * The page count is fixed at three.
         */
        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Inflates the create and scan-barcode actions.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_create_or_scan, menu);

        return true;
    }

    /**
     * Create opens a dialog: custom food is always offered, custom recipe only in full mode. Scan
     * starts the scanner when the camera permission is held, otherwise requests it with request
     * code 13 and a rationale.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionCreate) {

            AlertDialog.Builder builder = new AlertDialog.Builder(FoodSearchActivity.this);
            builder.setNegativeButton(R.string.createFoodDialogCustomFood, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(FoodSearchActivity.this, CreateBasicFoodActivity.class);
                    startActivityForResult(intent, 108);
                }
            });

            builder.setTitle(R.string.createFoodDialogTitle);

            if (!mUseBasicFoodFilters) {
                builder.setPositiveButton(R.string.createFoodDialogCustomRecipe, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(FoodSearchActivity.this, CreateRecipeActivity.class);
                        startActivityForResult(intent, 109);
                    }
                });
            }

            builder.show();
        } else if (item.getItemId() == R.id.actionScanBarcode) {
            // Scan
            if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                startBarcodeScanner();
            } else {
                pub.devrel.easypermissions.EasyPermissions.requestPermissions(this, getString(R.string.permissionsBarcodeRationale), 13, new String[]{Manifest.permission.CAMERA});
            }
        }

        // Items not handled above, and the handled ones too, are also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 122 is matched in onActivityResult to read the scanned barcode.
     */
    private void startBarcodeScanner() {
        Intent intent = new Intent(this, BarcodeScannerActivity.class);
        startActivityForResult(intent, 122);
    }

    /**
     * Only request code 13, the camera request from the scan action, starts the scanner.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {

        if (13 == requestCode) {
            FirebaseCrashlytics.getInstance().log("Granted camera permission");
            startBarcodeScanner();
        }
    }

    /**
     * For a denied camera request, EasyPermissions shows its never-ask-again dialog with a
     * settings option when the denial is permanent; the extra listener shows a toast.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        if (requestCode == 13) {
            FirebaseCrashlytics.getInstance().log("Denied camera permission");
            pub.devrel.easypermissions.EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permissionsBarcodeNeverAskAgainMessage),
                    R.string.settings, R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(FoodSearchActivity.this, R.string.permissionsBarcodeNeverAskAgainToast, Toast.LENGTH_LONG).show();
                        }
                    }, list);
        }
    }

    /**
     * Forwarding lets EasyPermissions call onPermissionsGranted or onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        pub.devrel.easypermissions.EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Handles the results of the screens started here: 108 after creating a custom food and 109
     * after creating a recipe clear the query and show that list, 122 searches a scanned barcode,
     * and 125 carries an edited food under "addFood" with a "selected" flag. Other codes go to the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        switch (requestCode) {

            case 108:
                if (resultCode == RESULT_OK) {
                    switchSearchTab(FoodSearchFilter.CUSTOM_FOODS);
                }
                break;
            case 109:
                if (resultCode == RESULT_OK) {
                    switchSearchTab(FoodSearchFilter.CUSTOM_RECIPES);
                }
                break;
            case 122:
                if (resultCode == RESULT_OK) {
                    final String scannedBarcode = intent.getStringExtra("scannedBarcode");
                    searchForBarcode(scannedBarcode);
                }
                break;
            case 125:
                if (resultCode == RESULT_OK) {
                    final ETMFoodObject foodObject = (ETMFoodObject) intent.getSerializableExtra("addFood");

                    if (foodObject != null) {
                        // Already selected and still selected replaces the stored copy with the
                        // new amounts; a change in selection toggles it and redraws the list; not
                        // selected either way does nothing.
                        final boolean hasFoodAlreadyBeenSelected = isFoodSelected(foodObject);
                        final boolean selected = intent.getBooleanExtra("selected", false);

                        // Handle replacement
                        if (selected && hasFoodAlreadyBeenSelected) {
                            // Replacing keeps the count, so the selection bar needs no update.
                            replaceSelectedFoodObject(foodObject);
                        } else if (hasFoodAlreadyBeenSelected != selected) {
                            toggleSelectedFoodObject(foodObject);

                            final FoodSearchResultsFragment fragment = getCurrentFragment();

                            if (fragment != null) {
                                fragment.redrawList();
                            }
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Looks up a scanned barcode on the server after logging a scan event. On success it fills the
     * box with the food's name, shows the branded page, and caches and renders the results
     * directly instead of running a text search.
     */
    private void searchForBarcode(final String barcodeId) {

        showSpinner(TimeoutLoadingDialogFragment.newInstance());

        OkHttpClient okHttpClient = AppHelpers.createOkHttpClient();
        // HttpUrl encodes the barcode parameter; the empty last path segment adds a trailing
        // slash, giving food/barcode_search/?barcode=... under the app's base URL.
        Request request = AppHelpers.buildCSRFGetRequest(HttpUrl.parse(AppServerUrl.getAppBaseUrl()).newBuilder()
                .addPathSegment("food")
                .addPathSegment("barcode_search")
                .addPathSegment("")
                .addQueryParameter("barcode", barcodeId)
                .build());

        // Every failure path shows this message, which ends with the barcode.
        final String genericErrorLoadingMessage = getString(R.string.foodsSearchBarcodeSearchError) + " " + barcodeId + ".";

        Tracker defaultTracker = SharedWebViewApplication.getDefaultTracker();
        HitBuilders.EventBuilder eventHitBuilder = new HitBuilders.EventBuilder();

        eventHitBuilder.setCategory("barcode");
        eventHitBuilder.setAction("scan");
        eventHitBuilder.setLabel(barcodeId);
        // The analytics event's value is the current user id and its label the barcode.
        eventHitBuilder.setValue(ETMUserProfile.getSharedProfile().userId);

        defaultTracker.send(eventHitBuilder.build());

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                displayError(genericErrorLoadingMessage);
                dismissSpinner();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                if (response == null) {
                    displayError(genericErrorLoadingMessage);
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Null response from OkHttp"));
                    dismissSpinner();
                    return;
                }

                try {
                    final String responseContent = response.body().string();

                    if (responseContent == null || responseContent.isEmpty() || responseContent.equals("None")) {
                        displayError(genericErrorLoadingMessage);
                        return;
                    }

                    try {
                        final ETMBarcodeSearchResultsWrapper resultsWrapper = GsonHelper.fromJson(responseContent, ETMBarcodeSearchResultsWrapper.class);

                        // A status of 1 means success; any other status shows the server's error
                        // text.
                        if (resultsWrapper.status == 1) {
                            // Success!
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    final String foodName = (String) resultsWrapper.barcodeData.get("food_name");

                                    mSearchView.setQuery(foodName, false);

                                    // Raised before switching pages so onPageSelected does not
                                    // search with the new query before the cache holds the barcode
                                    // results.
                                    mTabChangeListenerDisabled = true;

                                    switchPageToFoodSearchFilter(FoodSearchFilter.BRANDED_FOODS);

                                    final List<ETMFoodObject> foodList = convertFoodInfoListToFoodObjectList(resultsWrapper.searchResults);

                                    final FoodObjectSearchResult results = new FoodObjectSearchResult();
                                    results.totalResults = foodList.size();
                                    results.results = foodList;

                                    final LinkedHashMap<String, FoodObjectSearchResult> resultMap = new LinkedHashMap<>(1);

                                    resultMap.put(FoodSearchFilter.BRANDED_FOODS.getFilterId(), results);

                                    // Save results to cache
                                    getCachedSearchDataForFoodSearchFilter(getSelectedFoodSearchFilter()).searchString = foodName;
                                    getCachedSearchDataForFoodSearchFilter(getSelectedFoodSearchFilter()).searchResults = resultMap;

                                    renderResults(resultMap);

                                    mTabChangeListenerDisabled = false;

                                    // Clearing focus fires the focus listener; searchIfNecessary
                                    // then finds the cached query equal to the box text and
                                    // re-renders the cache instead of searching.
                                    mSearchView.clearFocus();
                                }
                            });
                        } else {
                            displayError(resultsWrapper.error);
                        }
                    } catch (JsonParseException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        displayError(genericErrorLoadingMessage);
                    }
                } finally {
                    // Closes the body and dismisses the spinner on every path after the null
                    // check, including a non-1 status and an empty body.
                    response.body().close();
                    dismissSpinner();
                }
            }
        });
    }

    /**
     * Clears the query first, so the target page searches its default results and shows newly
     * created items.
     */
    private void switchSearchTab(final FoodSearchFilter foodSearchFilter) {
        mSearchView.setQuery("", false);
        switchPageToFoodSearchFilter(foodSearchFilter);
    }

    /**
     * The all filter goes to page 0 and favorites to page 1; any other filter becomes page 2's
     * filter, clears the collection and retitles the tab. Moving to page 2 from another page fires
     * onPageSelected, which searches; when page 2 is already showing no page event fires, so the
     * search runs here.
     */
    private void switchPageToFoodSearchFilter(final FoodSearchFilter foodSearchFilter) {
        if (foodSearchFilter == getAppropriateAllFilter()) {
            mViewPager.setCurrentItem(0, true);
        } else if (foodSearchFilter == FoodSearchFilter.FAVORITES) {
            mViewPager.setCurrentItem(1, true);
        } else {
            mMostRecentlySelectedFilter = foodSearchFilter;
            mMostRecentlySelectedCollectionId = null;
            // The tab text is set directly because the title changes without the adapter being
            // notified.
            mTabLayout.getTabAt(2).setText(mFragmentAdapter.getPageTitle(2));

            if (mViewPager.getCurrentItem() == 2) {
                if (!mTabChangeListenerDisabled) {
                    // Works if at tab 2 already
                    searchIfNecessary();
                }
            } else {
                mViewPager.setCurrentItem(2, true);
            }
        }
    }

    /**
     * Selection is by food pk, so two food objects with the same pk count as the same selection.
     */
    @Override
    public boolean isFoodSelected(ETMFoodObject foodObject) {
        return mSelectedFoodsMap.containsKey(foodObject.food.pk);
    }

    /**
     * Returns the stored copy with the user's chosen amount, or null when the food is not
     * selected.
     */
    @Override
    public ETMFoodObject getSelectedFood(ETMFoodObject foodObject) {
        return mSelectedFoodsMap.get(foodObject.food.pk);
    }

    @Override
    public boolean shouldShowIngredientNotes() {
        return mShouldShowIngredientNotes;
    }

    /**
     * Removes the food when its pk is selected, otherwise adds it, then refreshes the selection
     * bar.
     */
    @Override
    public void toggleSelectedFoodObject(ETMFoodObject foodObject) {
        if (mSelectedFoodsMap.containsKey(foodObject.food.pk)) {
            mSelectedFoodsMap.remove(foodObject.food.pk);
        } else {
            mSelectedFoodsMap.put(foodObject.food.pk, foodObject);
        }

        updateSelectedFoodsBar();
    }

    /**
     * On the all-collections view the id is a collection id: it is stored and that collection
     * searched, and the tab retitled. Otherwise the id maps to a filter: favorites moves to page
     * 1, anything else becomes page 2's filter and moves there.
     */
    @Override
    public void clickedViewMoreForFilter(String filterId) {
        if (getSelectedFoodSearchFilter() == FoodSearchFilter.COLLECTION_FOODS && mMostRecentlySelectedCollectionId == null) {
            mMostRecentlySelectedCollectionId = filterId;

            // Trigger research for collection in collections tab
            searchIfNecessary();
            mTabLayout.getTabAt(2).setText(mFragmentAdapter.getPageTitle(2));

        } else {
            FoodSearchFilter selectedFoodSearchFilter = FoodSearchFilter.getFoodSearchFilterFromFilterId(filterId);

            if (selectedFoodSearchFilter == FoodSearchFilter.FAVORITES) {
                mViewPager.setCurrentItem(1, true);
            } else {
                mMostRecentlySelectedFilter = selectedFoodSearchFilter;
                mMostRecentlySelectedCollectionId = null;
                mTabLayout.getTabAt(2).setText(mFragmentAdapter.getPageTitle(2));
                mViewPager.setCurrentItem(2, true);
            }
        }
    }

    /**
     * The bar shows only while something is selected, with the count in a plural string, such as
     * the form for 2 when two foods are selected.
     */
    private void updateSelectedFoodsBar() {

        if (mSelectedFoodsMap != null && !mSelectedFoodsMap.isEmpty()) {
            mSelectedFoodsDivider.setVisibility(View.VISIBLE);
            mSelectedFoodsBar.setVisibility(View.VISIBLE);

            final String selectedFoodsString = getResources().getQuantityString(R.plurals.selectedXFoods, mSelectedFoodsMap.size(), mSelectedFoodsMap.size());
            mSelectedFoodsText.setText(selectedFoodsString);
        } else {
            mSelectedFoodsDivider.setVisibility(View.GONE);
            mSelectedFoodsBar.setVisibility(View.GONE);
        }
    }

    /**
     * Overwrites the value under the same pk, so the selection count is unchanged.
     */
    private void replaceSelectedFoodObject(ETMFoodObject foodObject) {
        mSelectedFoodsMap.put(foodObject.food.pk, foodObject);
    }

    /**
     * Saves the selection, page 2's filter and collection id; onCreate reads the collection id
     * back with getString because the stored value is a String.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("selected", mSelectedFoodsMap);
        outState.putSerializable("recentFilter", mMostRecentlySelectedFilter);
        outState.putSerializable("recentCollection", mMostRecentlySelectedCollectionId);
    }

    /**
     * Asks for confirmation before leaving with unsent selections; the yes button calls the
     * superclass's onBackPressed directly so this override does not ask again.
     */
    @Override
    public void onBackPressed() {

        if (mSelectedFoodsMap != null && !mSelectedFoodsMap.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(FoodSearchActivity.this);
            builder.setMessage(R.string.confirmLeaveSelectedFoods);
            builder.setCancelable(true);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FoodSearchActivity.super.onBackPressed();
                }
            });
            builder.show();
        } else {
            super.onBackPressed();
        }
    }
}
