/*
 * Shows a preview of the days' meals, with chain information for each row that links meals to
 * later meals in the same group. The constructor takes the start day from the shared profile's
 * shopping day. It then runs buildChainArrowInformation once over the chain list, which writes
 * row, column and link targets into the chain entries themselves. Binding looks up each meal
 * through the base class walk and its chain entry through a matching walk over the chain list.
 * getItemSpan gives sizes so that each day fills exactly mNumberOfRows spans.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet.leftovers;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.models.ETMMealLeftoversChainInfo;
import com.ixbetix.models.ETMMealLeftoversChainInfoList;
import com.ixbetix.models.ETMTemplateDietsList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.adapters.templateDiet.AbstractTemplateDietAdapter;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.leftovers.LeftoversDayHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.leftovers.LeftoversMealHolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class LeftoversPreviewAdapter extends AbstractTemplateDietAdapter {

    private final int mNumberOfRows;
    private ETMMealLeftoversChainInfoList mChainInfoList;
    /**
     * Walks of the chain list start one day index before the diet walks, so chain index k lines up
     * with the diet day one index later.
     */
    private int mFirstDayBasedOnLeftoversChain;

    public LeftoversPreviewAdapter(ETMTemplateDietsList originalDietsList, int numberOfRows, ETMMealLeftoversChainInfoList chainInfoList) {
        super(originalDietsList, ETMUserProfile.getSharedProfile().shoppingDay);
        this.mNumberOfRows = numberOfRows;
        mChainInfoList = chainInfoList;
        mFirstDayBasedOnLeftoversChain = mFirstDayOfPlan - 1;

        buildChainArrowInformation();
    }

    /**
     * Visits the chain entries in display order and links each member of a group to the next
     * member that appears.
     */
    private void buildChainArrowInformation() {
        Map<Object, ETMMealLeftoversChainInfo> chainMap = new HashMap<>();
        // Bumped once per header and once per entry, including null ones, so at each entry it
        // equals that entry's adapter position.
        int rowCount = 0;
        int columnIndex = 0;
        for(int i = mFirstDayBasedOnLeftoversChain; i < mFirstDayBasedOnLeftoversChain + mChainInfoList.size(); i++) {
            int dayIndex = i % mChainInfoList.size();

            ETMMealLeftoversChainInfo[] chainForDay = mChainInfoList.get(dayIndex);
            rowCount++;
            for(int chainIndex = 0; chainIndex < chainForDay.length; chainIndex++) {
                ETMMealLeftoversChainInfo chainInfo = chainForDay[chainIndex];
                if(chainInfo == null) {
                    // A null entry still takes a row, so it counts toward positions even though it
                    // has no link data.
                    rowCount++;
                    continue;
                }
                // Row 0 of a day is its header, so the first meal is row 1; column is the day's
                // place in display order.
                chainInfo.row = chainIndex + 1;
                chainInfo.column = columnIndex;

                if(chainInfo.parentLeftoversMeal) {
                    chainMap.put(chainInfo.groupNumber, chainInfo);
                } else if(chainInfo.childLeftoversMeal) {
                    // The group must already have an entry earlier in the walk; the value found is
                    // either the parent or the latest child.
                    ETMMealLeftoversChainInfo parentInfo = chainMap.get(chainInfo.groupNumber);
                    parentInfo.connectedToPosition = rowCount;
                    parentInfo.connectedOnSameDay = parentInfo.column == chainInfo.column;
                    // Replacing the map entry makes the next child link from this one, so the
                    // group forms a chain and not a star.
                    chainMap.put(chainInfo.groupNumber, chainInfo);
                } else {
                    // Such an entry keeps its row and column but is not linked.
                    FirebaseCrashlytics.getInstance().log("Chain info isn't listed as parent or child");
                }

                rowCount++;
            }
            columnIndex++;
        }
    }

    /**
     * Returns the entry at the meal's slot, which may be null. Header positions log the whole list
     * as JSON to Crashlytics before throwing.
     */
    public ETMMealLeftoversChainInfo getChainInfoForPosition(int position) {
        int currentPosition = position;
        for(int i = mFirstDayBasedOnLeftoversChain; i < mFirstDayBasedOnLeftoversChain + mChainInfoList.size(); i++) {
            int dayIndex = i % mChainInfoList.size();
            if(currentPosition <= 0) {
                String gsonString = GsonHelper.getGson().toJson(mChainInfoList);
                FirebaseCrashlytics.getInstance().log(gsonString);
                throw new IllegalArgumentException("Tried getting header; Invalid position: " + position);
            }
            currentPosition--;
            if(currentPosition < mChainInfoList.get(dayIndex).length) {
                return mChainInfoList.get(dayIndex)[currentPosition];
            }
            else {
                currentPosition -= mChainInfoList.get(dayIndex).length;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Each day takes one header plus its entries. For lengths 2 and 1, position 2 gives 2-3=-1, so
     * column 0; position 3 gives 0, then 0-2=-2, so column 1.
     */
    public int getColumnIndexForPosition(int position) {
        int currentPosition = position;
        int columnIndex = 0;
        for(int i = mFirstDayBasedOnLeftoversChain; i < mFirstDayBasedOnLeftoversChain + mChainInfoList.size(); i++) {
            int dayIndex = i % mChainInfoList.size();
            currentPosition -= 1;
            currentPosition -= mChainInfoList.get(dayIndex).length;
            if(currentPosition < 0) {
                return columnIndex;
            }
            else {
                columnIndex++;
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    /**
     * Sizes come from the diet list, not the chain list. With 2 meals and mNumberOfRows 5,
     * positions 0 and 1 get 1 and the last meal gets 5-2=3, so the day totals 5. With no meals,
     * the header itself gets the full 5.
     */
    public int getItemSpan(int position) {
        int currentPosition = position;
        for(int i = mFirstDayOfPlan; i < mTemplateDietsList.size() + mFirstDayOfPlan; i++) {
            int dayIndex = i % mTemplateDietsList.size();
            int numMeals =  mTemplateDietsList.get(dayIndex).diet.getNumMeals();
            if(currentPosition == numMeals) {
                return mNumberOfRows - numMeals;
            }
            else {
                currentPosition = currentPosition - 1 - numMeals;
                if(currentPosition < 0) {
                    return 1;
                }
            }
        }

        throw new IllegalArgumentException("Invalid position: " + position);
    }

    @Override
    public int getItemViewType(int position) {
        if(isMealRow(position)) {
            return R.id.leftoversPreviewMealType;
        }
        else {
            return R.id.leftoversPreviewDayType;
        }
    }

    @Override
    public boolean isMealRow(int position) {
        return super.isMealRow(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The meal and its chain entry are looked up with the same position, so the two walks must
        // give equal per-day counts.
        if(holder instanceof LeftoversMealHolder) {
            LeftoversMealHolder mealHolder = (LeftoversMealHolder) holder;
            mealHolder.renderModel(getMealAtPosition(position));
            mealHolder.colorModel(getChainInfoForPosition(position));
        }
        else if(holder instanceof LeftoversDayHolder) {
            LeftoversDayHolder dayHolder = (LeftoversDayHolder) holder;
            dayHolder.renderModel(getTemplateDietForPosition(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // The layout resource ids serve as view types, matching what getItemViewType returns.
        switch (viewType) {
            case R.id.leftoversPreviewMealType:
                return new LeftoversMealHolder(inflater.inflate(R.layout.row_leftovers_meal, parent, false));
            case R.id.leftoversPreviewDayType:
                return new LeftoversDayHolder(inflater.inflate(R.layout.header_leftovers_day, parent, false));
            default:
                throw new IllegalArgumentException("Invalid view type in onCreateViewHolder");
        }
    }

}
