/*
 * Flattens a list of day templates into one scrolling list where each day is a header row followed
 * by one row per meal. The walk starts at the day index mFirstDayOfPlan and wraps modulo the list
 * size. Every position lookup repeats the same walk over this layout. For days with 2 and 1 meals
 * starting at index 0, positions 0 and 3 are headers, and 1, 2 and 4 are meals. Subclasses call
 * these lookups from their binding code, so they must share the same list and start day.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMTemplateDiet;
import com.ixbetix.models.ETMTemplateDietsList;

public abstract class AbstractTemplateDietAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected ETMTemplateDietsList mTemplateDietsList;
    /**
     * Day index where the walk begins; it stays 0 when the one-argument constructor is used.
     */
    protected int mFirstDayOfPlan;

    public AbstractTemplateDietAdapter(ETMTemplateDietsList templateDietList, int shoppingDay) {
        mTemplateDietsList = templateDietList;
        // The value may exceed the list size; each walk takes it modulo the size, so it wraps to a
        // valid day.
        mFirstDayOfPlan = shoppingDay + 2;
    }

    public AbstractTemplateDietAdapter(ETMTemplateDietsList templateDietList) {
        mTemplateDietsList = templateDietList;
    }

    @Override
    public int getItemCount() {
        // One header per day plus one row per meal, so a day with no meals still takes a row.
        int count = mTemplateDietsList.size();
        for(ETMTemplateDiet dietTemplate : mTemplateDietsList) {
            count += dietTemplate.diet.getNumMeals();
        }
        return count;
    }

    protected ETMMealObject getMealAtPosition(int position) {
        int currentPosition = position;
        // Each loop turn handles one day in display order. If the position is still left once
        // every day is done, it is past the end and reaches the final throw.
        for(int i = mFirstDayOfPlan; i < mFirstDayOfPlan + mTemplateDietsList.size(); i++) {
            int dayIndex = i % mTemplateDietsList.size();
            // A remaining count of 0 at a day's start means the position is that day's header,
            // which has no meal.
            if(currentPosition == 0) {
                throw new IllegalArgumentException("Invalid position: " + position);
            }
            currentPosition--;
            if(currentPosition < mTemplateDietsList.get(dayIndex).diet.getNumMeals()) {
                return mTemplateDietsList.get(dayIndex).diet.getMealAtIndex(currentPosition);
            }
            else {
                currentPosition -= mTemplateDietsList.get(dayIndex).diet.getNumMeals();
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Same walk as getMealAtPosition, but it returns the meal's index within its day and -1 for
     * headers instead of throwing.
     */
    protected int getMealIndex(int position) {
        int currentPosition = position;
        for(int i = mFirstDayOfPlan; i < mFirstDayOfPlan + mTemplateDietsList.size(); i++) {
            int dayIndex = i % mTemplateDietsList.size();
            if(currentPosition == 0) {
                return -1;
            }
            currentPosition--;
            if(currentPosition < mTemplateDietsList.get(dayIndex).diet.getNumMeals()) {
                return currentPosition;
            }
            else {
                currentPosition -= mTemplateDietsList.get(dayIndex).diet.getNumMeals();
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    protected ETMTemplateDiet getTemplateDietForPosition(int position) {
        int currentPosition = position;
        for(int i = mFirstDayOfPlan; i < mFirstDayOfPlan + mTemplateDietsList.size(); i++) {
            int dayIndex = i % mTemplateDietsList.size();
            // Here the header is not subtracted first, so any offset 0..numMeals lands in this
            // day. With 2 meals on the first day, position 2 stays here, while position 3 becomes
            // 3-(2+1)=0 and falls on the next day's header.
            if(currentPosition <= mTemplateDietsList.get(dayIndex).diet.getNumMeals()) {
                return mTemplateDietsList.get(dayIndex);
            }
            else {
                currentPosition -= mTemplateDietsList.get(dayIndex).diet.getNumMeals() + 1;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    protected int getTemplateDietIndex(int position) {
        int currentPosition = position;
        for(int i = mFirstDayOfPlan; i < mFirstDayOfPlan + mTemplateDietsList.size(); i++) {
            int dayIndex = i % mTemplateDietsList.size();
            // Returns the index into the list, not the day's place in display order.
            if(currentPosition <= mTemplateDietsList.get(dayIndex).diet.getNumMeals()) {
                return dayIndex;
            }
            else {
                currentPosition -= mTemplateDietsList.get(dayIndex).diet.getNumMeals() + 1;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Uses the same stepping as getMealAtPosition, so a position it marks as a meal row always
     * resolves there.
     */
    protected boolean isMealRow(int position) {
        int currentPosition = position;
        for(int i = mFirstDayOfPlan; i < mFirstDayOfPlan + mTemplateDietsList.size(); i++) {
            int dayIndex = i % mTemplateDietsList.size();
            if(currentPosition == 0) {
                return false;
            }
            currentPosition--;
            if(currentPosition < mTemplateDietsList.get(dayIndex).diet.getNumMeals()) {
                return true;
            }
            else {
                currentPosition -= mTemplateDietsList.get(dayIndex).diet.getNumMeals();
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    public void updateTemplateDietsList(ETMTemplateDietsList newDiet) {
        // Only the list is replaced; the start day stays as the constructor set it.
        mTemplateDietsList = newDiet;
        notifyDataSetChanged();
    }

}
