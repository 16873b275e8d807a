/*
 * Adapts a list of template diets into one flat drag-and-drop list, with a header row for each
 * weekday followed by that day's meal rows. Rows are mapped to days and meal sections through
 * position helpers inherited from AbstractTemplateDietAdapter, and the adapter edits the diets in
 * mTemplateDietsList in place. Holder taps and drag events are routed back to a
 * WeeklyAdapterInteractions callback. During a drag, onCheckCanDrop gates each step and onMoveItem
 * rearranges the model as the row moves. onItemDrop reads the already-moved model to report the
 * final move, and onItemDragFinished rebinds every row.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet.weeklyLayout;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

import com.ixbetix.R;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMTemplateDiet;
import com.ixbetix.models.ETMTemplateDietsList;
import com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet.AbstractTemplateDietAdapter;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.weeklyLayout.WeeklyDayHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.weeklyLayout.WeeklyMealHolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class WeeklyLayoutAdapter extends AbstractTemplateDietAdapter implements DraggableItemAdapter<RecyclerView.ViewHolder>,
        WeeklyMealHolder.WeeklyMealInteractions, WeeklyDayHolder.WeeklyDayInteractions{

    /**
     * Callbacks take a weekday index into the diet list and a meal section index within that day's
     * diet.
     */
    public interface WeeklyAdapterInteractions {
        void clickedMeal(int weekDay, int section);
        void clickedNutritionProfile(int weekDay);
        void deletedMeal(int weekDay, String resourceUri);
        void movedMeal(int fromWeekday, int toWeekday, String resourceUri, int toSection);
    }
    private WeeklyAdapterInteractions mWeeklyAdapterInteractions;

    public WeeklyLayoutAdapter(ETMTemplateDietsList etmTemplateDietsList,
                               WeeklyAdapterInteractions adapterInteractions) {
        super(etmTemplateDietsList);
        mWeeklyAdapterInteractions = adapterInteractions;
        // Stable ids come from getItemId: the meal pk for meal rows and a negative value derived
        // from the weekday for header rows.
        setHasStableIds(true);
    }

    @Override
    public void clickedDietTypeGear(int position) {
        mWeeklyAdapterInteractions.clickedNutritionProfile(getTemplateDietIndex(position));
    }

    @Override
    public void clickedMealRemoveButton(int position) {
        // A tap can arrive after the holder has been detached, and a NO_POSITION index cannot be
        // mapped to a day or meal.
        if (position == RecyclerView.NO_POSITION) {
            FirebaseCrashlytics.getInstance().recordException(new Exception("Position returned NO_POSITION"));
            return;
        }

        int weekday = getTemplateDietIndex(position);
        int section = getMealIndex(position);
        // The meal is taken out of the model before notifyItemRemoved, so the item count already
        // matches when RecyclerView re-queries it. The removed object also supplies the
        // resourceUri that is reported.
        ETMMealObject meal = ((ETMTemplateDiet) mTemplateDietsList.get(weekday)).diet.removeMealAtIndex(section);
        notifyItemRemoved(position);
        mWeeklyAdapterInteractions.deletedMeal(weekday, meal.resourceUri);
    }

    @Override
    public void clickedMealRow(int position) {
        mWeeklyAdapterInteractions.clickedMeal(getTemplateDietIndex(position), getMealIndex(position));
    }

    @Override
    public long getItemId(int position) {
        if (isMealRow(position) ) {
            return getMealAtPosition(position).pk.intValue();
        }

        // Header ids are kept negative and distinct per day, for example weekday 3 gives -5.
        return -2L - getTemplateDietForPosition(position).weekday;
    }

    @Override
    public int getItemViewType(int position) {
        if ( isMealRow(position)) {
            // View types are resource ids, which gives onCreateViewHolder unique constants to
            // switch on.
            return R.id.weeklyMealRowType;
        }

        return R.id.weeklyDayHeaderType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WeeklyMealHolder) {
            ((WeeklyMealHolder)holder).renderModel(getMealAtPosition(position));
        }
        else if (holder instanceof WeeklyDayHolder) {
            ((WeeklyDayHolder) holder).renderModel(getTemplateDietForPosition(position));
        }
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // A day holds at most 9 meals. A drop that moves a meal into another day that already
        // has 9 is refused. Moving up onto a header targets the previous day.
        int fromWeekday = getTemplateDietIndex(draggingPosition);
        int toWeekday = getTemplateDietIndex(dropPosition);
        // Example: a meal dragged up from day 2 onto the header of day 2 is treated as a drop into
        // day 1, so day 1's meal count is what gets checked.
        if (!isMealRow(dropPosition) && dropPosition < draggingPosition) {
            toWeekday--;
        }
        return fromWeekday == toWeekday
                || ((ETMTemplateDiet) mTemplateDietsList.get(toWeekday)).diet.getNumMeals() < 9;
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        // Drags start only from meal rows, and only where isNotOverButtons accepts the touch
        // point, so taps on row buttons are not turned into drags.
        return (holder instanceof WeeklyMealHolder && ((WeeklyMealHolder) holder).isNotOverButtons(x, y));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int rowTypeId) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch(rowTypeId) {
            case R.id.weeklyDayHeaderType :
                // The adapter passes itself as the listener, so holder taps come back through the
                // clicked* methods above.
                return new WeeklyDayHolder(inflater.inflate(R.layout.header_weekly_day, parent, false), this);

            case R.id.weeklyMealRowType:
                return new WeeklyMealHolder(inflater.inflate(R.layout.row_weekly_meal, parent, false), this);

            default:
                throw new IllegalArgumentException("Invalid view type in onCreateViewHolder");
        }
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        // Everything below the first row can be a drag target
        return new ItemDraggableRange(1, (getItemCount() - 1));
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // The result flag is not checked, so every row is rebound whether or not the drop
        // succeeded.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragStarted(int position) {
        // Do nothing
    }

    /**
     * This method must run after onMoveItem has applied the move, because it reads the meal now
     * sitting at toPosition and that meal's new section.
     */
    public void onItemDrop(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        FirebaseCrashlytics.getInstance().log("Dropping from " + fromPosition + " to " + toPosition);

        int toWeekday = getTemplateDietIndex(toPosition);

        int fromWeekday;

        if (toPosition < fromPosition) {
            fromWeekday = getTemplateDietIndex(fromPosition);
        }
        else {
            // After a downward move, the rows below the old position have shifted up by one, so
            // the row just above fromPosition is used to find the day the meal left.
            fromWeekday = getTemplateDietIndex(fromPosition - 1);
        }

        ETMMealObject mealObject = getMealAtPosition(toPosition);
        // The reported toSection is the meal's index in its new day after the move.
        mWeeklyAdapterInteractions.movedMeal(fromWeekday, toWeekday, mealObject.resourceUri, getMealIndex(toPosition));
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        // Source day and section are read before anything is removed, while positions still match
        // the model.
        int fromWeekday = getTemplateDietIndex(fromPosition);
        int fromSection = getMealIndex(fromPosition);

        int toWeekday = getTemplateDietIndex(toPosition);

        if (isMealRow(toPosition)) {
            int toSection = getMealIndex(toPosition);

            if (fromWeekday == toWeekday) {
                // Moving within same day so can simply move the meal section within that day
                ((ETMTemplateDiet) mTemplateDietsList.get(fromWeekday)).diet.moveMeal(fromSection, toSection);
            }
            else {
                // Moving across days. Need to respect that toSection will change.
                ETMMealObject movingMeal = ((ETMTemplateDiet) mTemplateDietsList.get(fromWeekday)).diet.removeMealAtIndex(fromSection);
                int targetLocation = toSection;

                if (fromPosition < toPosition) {
                    // Example: day 0 has its header at 0 and meals at 1 and 2, and day 1 has its
                    // header at 3 and meals at 4 and 5. Moving row 2 down to row 4 (section 0)
                    // first removes the meal, which shifts day 1's first meal up to row 3.
                    // Inserting at section 1 then lands the meal at row 4.
                    targetLocation++;
                }
                ((ETMTemplateDiet) mTemplateDietsList.get(toWeekday)).diet.insertMealAtIndex(targetLocation, movingMeal);
            }
        }
        else if (toPosition < fromPosition) {
            // Moved up onto a day header: append to the end of the previous day.
            ETMMealObject mealObject = ((ETMTemplateDiet) mTemplateDietsList.get(fromWeekday)).diet.removeMealAtIndex(fromSection);
            ((ETMTemplateDiet) mTemplateDietsList.get(toWeekday - 1)).diet.addLast(mealObject);
        }
        else {
            // Moved down onto a day header: insert at the start of that day.
            ETMMealObject mealObject = ((ETMTemplateDiet) mTemplateDietsList.get(fromWeekday)).diet.removeMealAtIndex(fromSection);
            ((ETMTemplateDiet) mTemplateDietsList.get(toWeekday)).diet.addFirst(mealObject);
        }
    }
}
