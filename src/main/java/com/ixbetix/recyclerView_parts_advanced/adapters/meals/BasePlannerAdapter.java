/*
 * Flattens a diet's meals into one RecyclerView list and lets the user drag foods between meals.
 * Rows run as a profile header, a diet-stats header, then for each meal a meal header followed by
 * that meal's getNumRows() rows, with foods first and an optional meal note after them. Every
 * position helper walks this layout meal by meal from the top, so each must agree with
 * getItemCount. During a drag, onMoveItem edits the meal model at each move, onItemDrop then
 * reports a cross-meal move through the shared JavaScript bridge, and onItemDragFinished rebinds
 * every row.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.meals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.event_handlers.diets.AbstractDietObjectHandler;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.DietStatsHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.FoodHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.MealHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.ProfileHolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;

public class BasePlannerAdapter extends AbstractMealAdapter implements DraggableItemAdapter<RecyclerView.ViewHolder> {
    /**
     * Handed to each ProfileHolder built for the profile header row.
     */
    private final ProfileHolder.ProfileHolderInterface mProfileListener;

    public BasePlannerAdapter(AbstractDietObjectHandler dietObjectHandler, MealAdapterInteractions adapterInteractions, MealHolder.MealHolderInterface mealListener, ProfileHolder.ProfileHolderInterface profileListener) {
        super(dietObjectHandler, adapterInteractions, mealListener);
        mProfileListener = profileListener;
    }

    @Override
    public int getTopHeaderCount() {
        // Two fixed rows sit above the first meal, and every position helper subtracts this count
        // before walking the meals.
        return 2;
    }

    /**
     * These resolve to positions 0 and 1, so both header positions follow any change to the header
     * count.
     */
    private int getCurrentProfilePosition() {
        return getTopHeaderCount() - 2;
    }
    public final int getDietStatsPosition() {
        return getTopHeaderCount() - 1;
    }

    /**
     * Returns the row's index inside its meal, or -1 for a meal header. Example with meals of 2
     * and 3 rows, whose headers are at 2 and 5: position 4 becomes 2 after the top headers, 1
     * after meal 0's header, and 1 < 2 returns 1. Position 5 becomes 3, then 2, is not below 2,
     * drops to 0 and hits meal 1's header, returning -1. Positions past the last row throw.
     */
    @Override
    protected int getFoodIndex(int adapterPosition) {
        int origPos = adapterPosition;
        adapterPosition -= getTopHeaderCount();

        for (int mealNum = 0; mealNum < getDietObject().getNumMeals(); mealNum++) {
            // Header
            if (adapterPosition <= 0) {
                return -1;
            } else {
                adapterPosition--;
            }

            // Inspect a meal
            if (adapterPosition < getDietObject().getMealAtIndex(mealNum).getNumRows()) {
                return adapterPosition;
            } else {
                adapterPosition -= getDietObject().getMealAtIndex(mealNum).getNumRows();
            }
        }

        throw new IllegalArgumentException("Invalid position: " + origPos);
    }

    /**
     * Each meal spans its header plus getNumRows() rows, so offsets 0 through getNumRows() belong
     * to it and the walk skips getNumRows() + 1 per meal. With the same 2- and 3-row meals,
     * position 5 gives 3, which exceeds 2, then 3 - 3 = 0 lands in meal 1. Negative offsets, from
     * the two top header rows, resolve to meal 0.
     */
    @Override
    protected int getMealIndex(int adapterPosition) {
        int origPos = adapterPosition;
        adapterPosition -= getTopHeaderCount();

        for (int mealNum = 0; mealNum < getDietObject().getNumMeals(); mealNum++) {
            // Inspect a meal
            if (adapterPosition <= getDietObject().getMealAtIndex(mealNum).getNumRows()) {
                return mealNum;
            } else {
                adapterPosition -= getDietObject().getMealAtIndex(mealNum).getNumRows() + 1;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + origPos);
    }

    /**
     * Unlike getFoodIndex, this separates foods from the note: within a meal, offsets below
     * getNumFoods() are foods and offset getNumFoods() is the note when mealNote is set. The top
     * header positions throw instead of returning false.
     */
    @Override
    protected boolean isFood(int position) {
        int origPos = position;
        if (position < getTopHeaderCount()) throw new IllegalArgumentException("Invalid position: " + position);

        position -= getTopHeaderCount();

        for (int mealNum = 0; mealNum < getDietObject().getNumMeals(); mealNum++) {
            // Header
            if (position == 0) {
                return false;
            } else {
                position--;
            }

            ETMMealObject mealObj = getDietObject().getMealAtIndex(mealNum);
            int numFoods = mealObj.getNumFoods();
            boolean hasMealNote = mealObj.mealNote != null;

            // Inspect a meal

            // Meal note
            if (hasMealNote && position == numFoods) {
                return false;
            }

            // Food
            if (position < numFoods) {
                return true;
            }

            // Off-by-one shift for meal note
            position -= (numFoods + (hasMealNote ? 1 : 0));
        }

        throw new IllegalArgumentException("Invalid position: " + origPos);
    }

    /**
     * Mirrors isFood with the answers for note and food rows swapped. When the diet has no meal
     * notes it returns false without walking the meals, but the top-header check runs first, so
     * those positions still throw.
     */
    @Override
    protected boolean isMealNote(int position) {
        int origPos = position;
        if (position < getTopHeaderCount()) throw new IllegalArgumentException("Invalid position: " + position);

        // Optimizations
        if (!getDietObject().hasMealNotes()) return false;
        position -= getTopHeaderCount();

        for (int mealNum = 0; mealNum < getDietObject().getNumMeals(); mealNum++) {
            // Header
            if (position == 0) {
                return false;
            } else {
                position--;
            }

            ETMMealObject mealObj = getDietObject().getMealAtIndex(mealNum);
            int numFoods = mealObj.getNumFoods();
            boolean hasMealNote = mealObj.mealNote != null;

            // Meal note
            if (hasMealNote && position == numFoods) {
                return true;
            }

            // Food
            if (position < numFoods) {
                return false;
            }

            // Off-by-one shift for meal note
            position -= (numFoods + (hasMealNote ? 1 : 0));
        }

        throw new IllegalArgumentException("Invalid position: " + origPos);
    }

    /**
     * The row's offset inside its meal is passed straight to getFoodAtIndex. A meal header breaks
     * out of the loop and reaches the exception, as does a position past the last row.
     */
    @Override
    protected ETMFoodObject getFoodAtPosition(int position) {
        // Move position back a bit to account for header rows
        int adapterPosition = position - getTopHeaderCount();

        for (int mealNum = 0; mealNum < getDietObject().getNumMeals(); mealNum++) {
            // Header
            if (adapterPosition == 0) {
                break;
            } else {
                adapterPosition--;
            }

            // Inspect a meal
            if (adapterPosition < getDietObject().getMealAtIndex(mealNum).getNumRows()) {
                return getDietObject().getMealAtIndex(mealNum).getFoodAtIndex(adapterPosition);
            } else {
                adapterPosition -= getDietObject().getMealAtIndex(mealNum).getNumRows();
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Same walk as getMealIndex, but returns the meal object, so a meal header row yields its own
     * meal.
     */
    @Override
    protected ETMMealObject getMealForPosition(int position) {
        int origPos = position;
        // Move position back a bit to account for header rows
        position -= getTopHeaderCount();

        for (int mealNum = 0; mealNum < getDietObject().getNumMeals(); mealNum++) {
            // Inspect a meal
            if (position <= getDietObject().getMealAtIndex(mealNum).getNumRows()) {
                return getDietObject().getMealAtIndex(mealNum);
            } else {
                position -= getDietObject().getMealAtIndex(mealNum).getNumRows() + 1;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + origPos);
    }

    @Override
    public int getItemCount() {
        // With no diet set, the list shows no rows and a log line is written, rather than failing
        // on the calls below.
        if (getDietObject() == null) {
            FirebaseCrashlytics.getInstance().log("getItemCount: null diet object");
            return 0;
        }

        // Two top headers, one header per meal, plus each meal's rows: meals of 2 and 3 rows give
        // 2 + 2 + 5 = 9 rows, positions 0 through 8.
        int count = getTopHeaderCount() + getDietObject().getNumMeals();
        for (int i = 0; i < getDietObject().getNumMeals(); i++) {
            count += getDietObject().getMealAtIndex(i).getNumRows();
        }

        return count;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        View v;

        LayoutInflater vi = LayoutInflater.from(parent.getContext());

        // The behavior is different from parent in this part, we only create appropriate view holder
        if (viewType == R.id.currentProfileType) {
            v = vi.inflate(R.layout.header_current_profile, parent, false);
            result = new ProfileHolder(v, mProfileListener);
        } else if (viewType == R.id.currentDietStatsType) {
            v = vi.inflate(R.layout.header_current_diet_stats, parent, false);
            result = new DietStatsHolder(v);
        } else {
            // Meal headers, foods and notes are built by the parent adapter.
            result = super.onCreateViewHolder(parent, viewType);
        }

        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Fixed positions 0 and 1 get their own view types, and every other row's type is decided
        // by the parent.
        if (position == getCurrentProfilePosition()) {
            return R.id.currentProfileType;
        } else if (position == getDietStatsPosition()) {
            return R.id.currentDietStatsType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows are bound from this adapter's own data: the diet's nutritionProfile for the
        // profile row and the diet handler for the stats row.
        if (position < getTopHeaderCount()) {
            if (position == getCurrentProfilePosition()) {
                ((ProfileHolder) holder).renderModel(getDietObject().nutritionProfile);
            } else if (position == getDietStatsPosition()) {
                ((DietStatsHolder)holder).renderModel(mDietObjectHandler);
            }
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    /**
     * A drag starts only on a food row, only while sCurrentlyGenerating is false, and only where
     * the food holder accepts the touch point. A successful start marks the dragFood tooltip as
     * complete.
     */
    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // x, y --- relative to the itemView's top-left
        boolean canDrag = !sCurrentlyGenerating && holder instanceof FoodHolder && ((FoodHolder) holder).canDrag(x, y);
        if (canDrag) {
            TooltipHelper.markTooltipAsComplete(holder.itemView.getContext(), "dragFood");
        }
        return canDrag;
    }

    @Override
    @SuppressWarnings("UnusedParameters")
    public void onItemDragStarted(int position) {}

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // onMoveItem has already changed the meals during the drag, so every row is rebound to
        // match the model.
        notifyDataSetChanged();
    }

    /**
     * All three indexes are read from the layout before any food is removed, since removal shifts
     * every row after it.
     */
    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        int oldMealNum = getMealIndex(fromPosition);
        int oldMealIdx = getFoodIndex(fromPosition);
        int newMealNum = getMealIndex(toPosition);

        if (isFood(toPosition)) {
            int newMealIdx = getFoodIndex(toPosition);

            if (oldMealNum == newMealNum) {
                getDietObject().getMealAtIndex(oldMealNum).moveFood(oldMealIdx, newMealIdx);
            } else {
                ETMFoodObject food = getDietObject().getMealAtIndex(oldMealNum).removeFoodAtIndex(oldMealIdx);

                // Moving down, the dragged food belongs after the target row, so its insert index
                // is one past the target's.
                if (fromPosition < toPosition) {
                    newMealIdx++;
                }
                getDietObject().getMealAtIndex(newMealNum).insertFoodAtIndex(newMealIdx, food);
            }
        } else {
            // A target that is not a food is either a meal note or a meal header.
            boolean isMealNote = isMealNote(toPosition);

            ETMFoodObject food = getDietObject().getMealAtIndex(oldMealNum).removeFoodAtIndex(oldMealIdx);
            // Landing on a note appends the food to that note's meal, which keeps the food above
            // the note.
            if (isMealNote) {
                getDietObject().getMealAtIndex(newMealNum).addLast(food);
            } else if (toPosition < fromPosition) {
                // Moving up past a header puts the food last in the meal above it. Example: from
                // meal 1's first food at 6 up to its header at 5, newMealNum is 1 and the food is
                // appended to meal 0.
                getDietObject().getMealAtIndex(newMealNum - 1).addLast(food);
            } else {
                // Moving down past a header makes the food the first in that header's meal.
                getDietObject().getMealAtIndex(newMealNum).addFirst(food);
            }
        }
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // The range starts one row after meal 0's header, so a food can never move above it or
        // into the two top headers; it ends at the last row.
        return new ItemDraggableRange(getTopHeaderCount() + 1, getItemCount() - 1);
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        return false;
    }

    /**
     * Runs after onMoveItem has already rearranged the model, so the meal the food left is worked
     * out from the rows as they are now.
     */
    public void onItemDrop(int fromPosition, int toPosition, RecyclerView.ViewHolder holder) {
        if (fromPosition == toPosition) {
            return;
        }

        int newMealNum = getMealIndex(toPosition);
        int oldMealNum;
        // Moving up, the rows in between shifted down, so the row now at fromPosition still
        // belongs to the old meal. Moving down, they shifted up, so the row above the vacated
        // slot, fromPosition - 1, belongs to it, possibly as that meal's header.
        if (toPosition < fromPosition) {
            oldMealNum = getMealIndex(fromPosition);
        } else {
            oldMealNum = getMealIndex(fromPosition - 1);
        }

        if (oldMealNum != newMealNum) {
            // A food dropped onto a note was appended to that meal, so it sits in the row just
            // above the note.
            int itemPosition = isMealNote(toPosition) ? toPosition - 1 : toPosition;
            ETMFoodObject foodAtPosition = getFoodAtPosition(itemPosition);

            // Payload for the moveMealItem bridge handler: both meal numbers and the food's
            // resource URI. LinkedTreeMap keeps insertion order, so the logged map lists the keys
            // in that order.
            Map<String, Object> swapData = new LinkedTreeMap<>();
            swapData.put("old_meal_num", oldMealNum);
            swapData.put("new_meal_num", newMealNum);
            swapData.put("meal_item_id", foodAtPosition.resourceUri);
            FirebaseCrashlytics.getInstance().log("Dropping from " + fromPosition + " to " + itemPosition + ". Switched from meal " + oldMealNum + " to " + newMealNum + ". Swap data " + swapData);

            // Once the bridge handler responds, the diet reloads its meal ratings.
            AppHelpers.getSharedJSBridge().callHandler("moveMealItem", swapData, new WebViewJavascriptBridge.WVJBResponseCallback() {
                @Override
                public void callback(String responseData) {
                    getDietObject().reDownloadMealRatings();
                }
            });

            // The dropped food's recurring button is reconfigured for the meal type of its new
            // meal.
            if (holder instanceof FoodHolder) {
                ((FoodHolder)holder).configureRecurringButton(foodAtPosition, getDietObject().getMealAtIndex(newMealNum).mealType.resourceUri);
            }
        } else {
            // A reorder inside one meal sends nothing over the bridge and only writes a log line.
            FirebaseCrashlytics.getInstance().log("Dropping from " + fromPosition + " to " + toPosition + ". Meal hasn't changed.");
        }
    }
}
