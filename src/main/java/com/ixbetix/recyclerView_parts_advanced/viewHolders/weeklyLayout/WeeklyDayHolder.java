/*
 * Binds one day row of the weekly layout list: it shows a day title worked out from the template
 * diet and the title of that diet's nutrition profile. Taps on the profile button go to the
 * supplied callback. The three view lookups happen once in the constructor, so renderModel can run
 * again each time the recycled holder is bound to another day.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.weeklyLayout;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.models.ETMTemplateDiet;
import com.ixbetix.models.ETMTemplateDietsList;

public class WeeklyDayHolder extends RecyclerView.ViewHolder
{
    public interface WeeklyDayInteractions
    {
        void clickedDietTypeGear(int adapterPosition);
    }

    private WeeklyDayInteractions mInteractions;

    private TextView mDayTitle;
    private View mDietTypeButton;
    private TextView mDietTypeText;

    public WeeklyDayHolder(View itemView, WeeklyDayInteractions interactions)
    {
        super(itemView);

        mInteractions = interactions;

        mDayTitle = (TextView) itemView.findViewById(R.id.weeklyDayTitle);
        mDietTypeButton = itemView.findViewById(R.id.selectNutritionProfile);
        mDietTypeText = (TextView) itemView.findViewById(R.id.selectProfileText);
    }

    /**
     * Called on each bind. It expects diet.diet.nutritionProfile to be non-null, because its title
     * is read directly.
     */
    public void renderModel(final ETMTemplateDiet diet)
    {
        mDayTitle.setText(ETMTemplateDietsList.templateDietDayTitleId(diet));
        mDietTypeText.setText(diet.diet.nutritionProfile.title);
        // A new listener replaces the old one on every bind, so a recycled holder never keeps a
        // listener from an earlier day.
        mDietTypeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The position is read when the click happens, not when the row is bound, so the
                // callback gets the row's current position even after items above it were inserted
                // or removed.
                mInteractions.clickedDietTypeGear(getAdapterPosition());
            }
        });
    }
}
