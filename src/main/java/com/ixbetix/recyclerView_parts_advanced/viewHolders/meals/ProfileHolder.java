/*
 * Binds a nutrition profile to an expandable row. renderModel fills the title, calorie count and
 * the three macro values. The base class handles expanding through the header, details and arrow
 * view ids returned below. Macros appear either as min–max gram ranges or as whole percentages,
 * depending on the profile's scheme. Tapping the select view notifies the listener and marks the
 * "macros" tooltip complete, and only when the shared user profile allows settings edits.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.meals;

import android.view.View;
import android.widget.TextView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.models.ETMNutritionProfile;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractAnimatedExpandableViewHolder;

public class ProfileHolder extends AbstractAnimatedExpandableViewHolder<ETMNutritionProfile> {

    public interface ProfileHolderInterface {
        void profileClicked(ETMNutritionProfile profile);
    }

    private ProfileHolderInterface mListener;

    private TextView mCaloriesNumber;
    private TextView mCarbs;
    private TextView mFats;
    private TextView mProteins;
    private TextView mProfileTitle;
    private TextView mCarbsTitle;
    private View mSelectProfile;

    public ProfileHolder(View itemView, ProfileHolderInterface listener) {
        super(itemView);
        mProfileTitle = itemView.findViewById(R.id.selectProfileText);
        mSelectProfile = itemView.findViewById(R.id.selectNutritionProfile);
        mCaloriesNumber = itemView.findViewById(R.id.profileCaloriesNumber);
        mCarbs = itemView.findViewById(R.id.profileCarbs);
        mFats = itemView.findViewById(R.id.profileFats);
        mProteins = itemView.findViewById(R.id.profileProteins);
        mCarbsTitle = itemView.findViewById(R.id.currentProfileCarbsTitle);
        mListener = listener;
    }

    /**
     * Passes both doubles to the profileHolderRange format string, so how they are rendered
     * depends on that resource's format specifiers.
     */
    private String rangeFormat(double min, double max) {
        return itemView.getContext().getString(R.string.profileHolderRange, min, max);
    }

    @Override
    public void renderModel(ETMNutritionProfile nutritionProfile) {
        super.renderModel(nutritionProfile);
        // The select view gets a click listener only when settings edits are allowed; otherwise
        // this bind leaves its listener untouched.
        if (ETMUserProfile.getSharedProfile().getAllowSettingsEdit()) {
            mSelectProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.profileClicked(nutritionProfile);
                    TooltipHelper.markTooltipAsComplete(itemView.getContext(), "macros");
                }
            });
        }

        mProfileTitle.setText(nutritionProfile.title);

        mCaloriesNumber.setText(AppHelpers.formatStringFromNumber(nutritionProfile.calories));
        if (nutritionProfile.isGramsScheme()) {
            mCarbs.setText(rangeFormat(nutritionProfile.minCarbs, nutritionProfile.maxCarbs));
            mFats.setText(rangeFormat(nutritionProfile.minFats, nutritionProfile.maxFats));
            mProteins.setText(rangeFormat(nutritionProfile.minProteins, nutritionProfile.maxProteins));
        } else {
            // Percentages are cast to int, which truncates: 33.9 displays as "33%".
            mCarbs.setText(((int) nutritionProfile.percentCarbs) + "%");
            mFats.setText(((int) nutritionProfile.percentFats) + "%");
            mProteins.setText(((int) nutritionProfile.percentProteins) + "%");
        }
        // The carbs heading comes from a string id chosen by ETMUserProfile, not from the profile
        // being rendered.
        mCarbsTitle.setText(ETMUserProfile.getCarbsStringId());

    }

    /**
     * These ids tell the base class which views form the collapsible details, the tappable header
     * and the rotating arrow.
     */
    @Override
    protected int getDetailsGroupId() {
        return R.id.profileDetails;
    }

    @Override
    protected int getHeaderGroupId() {
        return R.id.profileHeader;
    }

    @Override
    protected int getHeaderArrowId() {
        return R.id.profileArrow;
    }
}
