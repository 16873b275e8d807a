/*
 * Groups grocery items by food group for an expandable list. Gson first fills the plain ArrayList,
 * then the post-processor copies every item into a SparseArray keyed by food group and empties the
 * list. From then on callers add, read and remove items by category index and child index. Most
 * ArrayList query and removal methods throw, because the backing list is empty. The map is null
 * until initializeCategoryMap runs through the post-processor, so the category methods need a
 * deserialized instance.
 */
package com.ixbetix.models;

import android.util.SparseArray;

import com.ixbetix.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.gsonfire.PostProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ETMGroceryObjectList extends ArrayList<ETMGroceryObject> {
    /**
     * SparseArray keeps its keys sorted ascending, so category index i is the i-th smallest food
     * group present, not a position in categoryOrder.
     */
    private SparseArray<List<ETMGroceryObject>> mCategoryMap;

    /**
     * Food group ids that have a title. The array length only sizes the map's initial capacity;
     * each entry is paired with a title string in the static block below.
     */
    private static final int[] categoryOrder = {
            100,
            200,
            300,
            400,
            500,
            600,
            700,
            800,
            900,
            1000,
            1100,
            1200,
            1300,
            1400,
            1500,
            1600,
            1700,
            1800,
            1900,
            2000,
            2100,
            2200,
            2500,
            3500,
            3600,
            0
    };

    /**
     * Food group id to title string resource; a group id outside categoryOrder has no entry here.
     */
    private static Map<Integer, Integer> sCategoryTitles = new HashMap<>();
    static {
        sCategoryTitles.put(categoryOrder[0], R.string.categoryDairy);
        sCategoryTitles.put(categoryOrder[1], R.string.categorySpices);
        sCategoryTitles.put(categoryOrder[2], R.string.categoryBaby);
        sCategoryTitles.put(categoryOrder[3], R.string.categoryFats);
        sCategoryTitles.put(categoryOrder[4], R.string.categoryPoultry);
        sCategoryTitles.put(categoryOrder[5], R.string.categorySoups);
        sCategoryTitles.put(categoryOrder[6], R.string.categorySausages);
        sCategoryTitles.put(categoryOrder[7], R.string.categoryBreakfast);
        sCategoryTitles.put(categoryOrder[8], R.string.categoryFruits);
        sCategoryTitles.put(categoryOrder[9], R.string.categoryPork);
        sCategoryTitles.put(categoryOrder[10], R.string.categoryVegetables);
        sCategoryTitles.put(categoryOrder[11], R.string.categoryNuts);
        sCategoryTitles.put(categoryOrder[12], R.string.categoryBeef);
        sCategoryTitles.put(categoryOrder[13], R.string.categoryBeverages);
        sCategoryTitles.put(categoryOrder[14], R.string.categoryFish);
        sCategoryTitles.put(categoryOrder[15], R.string.categorySoy);
        sCategoryTitles.put(categoryOrder[16], R.string.categoryLamb);
        sCategoryTitles.put(categoryOrder[17], R.string.categoryBaked);
        sCategoryTitles.put(categoryOrder[18], R.string.categorySweets);
        sCategoryTitles.put(categoryOrder[19], R.string.categoryCereal);
        sCategoryTitles.put(categoryOrder[20], R.string.categoryFastFood);
        sCategoryTitles.put(categoryOrder[21], R.string.categoryMeals);
        sCategoryTitles.put(categoryOrder[22], R.string.categorySnacks);
        sCategoryTitles.put(categoryOrder[23], R.string.categoryEthnic);
        sCategoryTitles.put(categoryOrder[24], R.string.categoryRestaurants);
        sCategoryTitles.put(categoryOrder[25], R.string.categoryUncategorized);
    }
    /**
     * Thrown by the overridden list methods that would otherwise act on the emptied backing list.
     */
    private class UseCategoryMapFunctionsException extends RuntimeException {
        @Override
        public String getMessage() {
            return "Use category map functions instead of default arraylist functions as groceries get sorted into category map.";
        }
    }

    /**
     * Appends to the group's bucket and creates the bucket on first use, so items keep their
     * insertion order within a group; the item's food must be non-null.
     */
    private void addGroceryObjectToMap(ETMGroceryObject groceryObject) {
        int foodGroup = groceryObject.food.getFoodGroup();
        List<ETMGroceryObject> groceryObjectsList = mCategoryMap.get(foodGroup);
        if (groceryObjectsList == null) {
            groceryObjectsList = new ArrayList<>();
            mCategoryMap.put(foodGroup, groceryObjectsList);
        }
        groceryObjectsList.add(groceryObject);
    }

    private void addGroceryObjectsToCategoryMap() {
        Iterator<ETMGroceryObject> groceryObjectIterator = iterator();
        while (groceryObjectIterator.hasNext()) {
            addGroceryObjectToMap(groceryObjectIterator.next());
        }
    }

    /**
     * Register this with a Gson Fire builder so that every deserialized list is regrouped at once;
     * serialization adds nothing.
     */
    public static PostProcessor<ETMGroceryObjectList> getPostProcessor() {
        return new PostProcessor<ETMGroceryObjectList>() {
            @Override
            public void postDeserialize(ETMGroceryObjectList groceryObjectList, JsonElement jsonElement, Gson gson) {
                // Regrouping runs only when there is a list instance to regroup.
                if (groceryObjectList != null) {
                    groceryObjectList.initializeCategoryMap();
                }
            }

            @Override
            public void postSerialize(JsonElement jsonElement, ETMGroceryObjectList groceryObjectList, Gson gson) {

            }
        };
    }

    // moves the deserialized groceries into the category map and empties the backing list
    private void initializeCategoryMap() {
        mCategoryMap = new SparseArray<>(categoryOrder.length);
        addGroceryObjectsToCategoryMap();
        // Runs after the copy and is not overridden, so it empties the backing list without
        // throwing; from here size(), get() and similar calls are blocked.
        clear();
    }

    /**
     * Adds to the category map only, so the backing list stays empty.
     */
    public void addGroceryObject(ETMGroceryObject groceryObject) {
        addGroceryObjectToMap(groceryObject);
    }

    public int categoryMapSize() {
        return mCategoryMap.size();
    }

    /**
     * Removes every category but keeps the map, so items can be added again afterwards.
     */
    public void clearCategoryMap() {
        mCategoryMap.clear();
    }

    @Override
    public boolean contains(Object o) {
        throw new UseCategoryMapFunctionsException();
    }

    public int getCategoryTitleId(int categoryIndex) {
        // The category index is a sorted position. For example, with groups 300 and 100 present,
        // index 0 is key 100, the dairy title. A key missing from the title table gives null, and
        // unboxing that null throws NullPointerException.
        return sCategoryTitles.get(mCategoryMap.keyAt(categoryIndex));
    }

    // groupPosition is the index of the category, childPosition is the grocery index within the category
    public ETMGroceryObject getGroceryObjectFromCategoryWithIndex(int groupPosition, int childPosition) {
        // Indices follow the map as it is now, so they shift when a removal drops an emptied
        // category.
        return mCategoryMap.valueAt(groupPosition).get(childPosition);
    }

    public List<ETMGroceryObject> getGroceryObjectsAtIndex(int index) {
        return mCategoryMap.valueAt(index);
    }

    /* Gets the number of groups. */
    public int getNumberOfCategories() {
        return mCategoryMap.size();
    }

    /* Gets the number of children in a specified group. */
    public int getNumberOfGroceryObjectsInCategory(int groupPosition) {
        return mCategoryMap.valueAt(groupPosition).size();
    }

    @Override
    public int indexOf(Object o) {
        throw new UseCategoryMapFunctionsException();
    }

    @Override
    public boolean isEmpty() {
        throw new UseCategoryMapFunctionsException();
    }

    @Override
    public int lastIndexOf(Object o) {
        return super.lastIndexOf(o);
    }

    // groupPosition is the index of the category, childPosition is the grocery index within the category
    public ETMGroceryObject removeGroceryItemFromCategoryWithIndex(int groupPosition, int childPosition) {
        List<ETMGroceryObject> groceryObjectList = mCategoryMap.valueAt(groupPosition);
        ETMGroceryObject removedGroceryItem = groceryObjectList.remove(childPosition);
        // An emptied category is removed so no empty group remains, and later groups move down one
        // index. For example, with groups {100, 900}, removing the only item of group 0 leaves 900
        // at index 0.
        if (groceryObjectList.isEmpty()) {
            mCategoryMap.remove(mCategoryMap.keyAt(groupPosition));
        }
        return removedGroceryItem;
    }

    @Override
    protected void removeRange(int fromIndex, int toIndex) {
        throw new UseCategoryMapFunctionsException();
    }

    @Override
    public int size() {
        throw new UseCategoryMapFunctionsException();
    }

    @Override
    public ETMGroceryObject get(int location) {
        throw new UseCategoryMapFunctionsException();
    }

    @Override
    public ETMGroceryObject remove(int location) {
        throw new UseCategoryMapFunctionsException();
    }

    @Override
    public ETMGroceryObject set(int location, ETMGroceryObject object) {
        throw new UseCategoryMapFunctionsException();
    }

    @Override
    public boolean remove(Object o) {
        throw new UseCategoryMapFunctionsException();
    }
}
