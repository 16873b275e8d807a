/*
 * Binds a draggable meal row. It colours the background from the meal type, shows the meal type
 * title, sends select and remove taps to a callback with the row's current position, and switches
 * the foreground's look from the drag library's state. isNotOverButtons lets the adapter check
 * whether a touch point falls outside both buttons, for example before it allows a drag to start
 * there.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.weeklyLayout;

import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import com.ixbetix.R;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMMealTypesList;

public class WeeklyMealHolder extends AbstractDraggableItemViewHolder
{
    public interface WeeklyMealInteractions
    {
        void clickedMealRow(int adapterPosition);
        void clickedMealRemoveButton(int adapterPosition);
    }

    private WeeklyMealInteractions mInteractions;

    private View mBackground;
    private View mForeground;
    private ImageView mRemoveButton;
    private TextView mMealName;
    private View mSelectMealTypeButton;

    public WeeklyMealHolder(View itemView, WeeklyMealInteractions interactions)
    {
        super(itemView);

        mInteractions = interactions;

        mBackground = itemView.findViewById(R.id.weeklyMealRowBackground);
        mForeground = itemView.findViewById(R.id.weeklyMealRowForeground);
        mRemoveButton = (ImageView) itemView.findViewById(R.id.weeklyMealRowRemoveButton);
        mMealName = (TextView) itemView.findViewById(R.id.mealTypeName);
        mSelectMealTypeButton = itemView.findViewById(R.id.selectMealType);
    }

    /**
     * getHitRect gives the view's bounds in its parent's coordinates, so x and y must be given in
     * that same parent space.
     */
    private boolean isOverRect(View view, int x, int y)
    {
        Rect boundsRect = new Rect();

        view.getHitRect(boundsRect);

        return boundsRect.contains(x, y);
    }

    /**
     * Returns true only if the point misses both hit rectangles. A point inside the remove
     * button's rectangle makes isOverRemoveButton true, so the result is false.
     */
    public boolean isNotOverButtons(int x, int y)
    {
        boolean isOverSelectMealTypeButton = isOverRect(mSelectMealTypeButton, x, y);
        boolean isOverRemoveButton = isOverRect(mRemoveButton, x, y);

        return !isOverSelectMealTypeButton && !isOverRemoveButton;
    }

    public void renderModel(final ETMMealObject meal)
    {
        // mutate() gives this row its own copy of the drawable's state, so setting the colour does
        // not recolour other rows that share the same background drawable. The cast expects the
        // background to be a GradientDrawable.
        final int colorID = ETMMealTypesList.colorResIdForMealType(meal.mealType);
        ((GradientDrawable) mBackground.getBackground().mutate())
                .setColor(androidx.core.content.ContextCompat.getColor(mBackground.getContext(), colorID));

        mSelectMealTypeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the select meal type button fires clickedMealRow, not the row as a whole.
                mInteractions.clickedMealRow(getAdapterPosition());
            }
        });

        mRemoveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The remove tap also reads the position when the click happens, so it matches the
                // row as it stands now.
                mInteractions.clickedMealRemoveButton(getAdapterPosition());
            }
        });

        mMealName.setText(meal.mealType.title);

        // The foreground is reset only when isUpdated() is true. isActive() then picks between the shadowLight
        // colour and the theme's selectable background.
        DraggableItemState dragState = getDragState();
        // If the drag state has not been updated, the foreground keeps whatever background it
        // already had.
        if (dragState.isUpdated())
        {
            if (dragState.isActive())
            {
                mForeground.setBackgroundColor(
                        androidx.core.content.ContextCompat.getColor(mForeground.getContext(), R.color.shadowLight));
            }
            else
            {
                TypedValue outValue = new TypedValue();
                itemView.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, outValue, true);
                // The theme attribute is resolved to a resource id, so the foreground gets the
                // theme's own touch feedback back after a drag ends.
                mForeground.setBackgroundResource(outValue.resourceId);
            }
        }
    }
}
