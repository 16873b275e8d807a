/*
 * Binds one meal row in a list. renderModel stores the meal, shows its type title, eaten checkmark
 * and calorie total, and wires the checkmark and the menu button. The menu button may first show a
 * one-time ratings dialog, then builds a popup menu. The menu's resource, rating icons and visible
 * items depend on the meal's food count, rating and eaten state, and on the shared user profile
 * flags. Chosen items go to the MealHolderInterface listener, except ratings, which are written
 * straight onto the meal. renderModel must run before any click, since every handler reads the
 * stored meal.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.meals;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractETMSwipeableViewHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractRefreshableRowViewHolder;

public class MealHolder extends AbstractRefreshableRowViewHolder<ETMMealObject> {
    /**
     * Set by renderModel and null until then; the click handlers and both public update methods
     * read it, so they depend on a prior render.
     */
    private ETMMealObject mMealObject;
    private final MealHolderInterface mListener;

    private final ImageView mMealCheckmark;
    private final TextView mMealName;
    private final TextView mMealCalories;
    private final View mMenuButton;


    /**
     * Receives the popup actions. The eaten toggle also passes this holder, whose public
     * updateEatenDisplay and updateCalories redraw the row.
     */
    public interface MealHolderInterface {
        void mealMenuEditMealType(ETMMealObject mealObject);
        void mealMenuRefresh(ETMMealObject mealObject);
        void mealMenuViewAlternatives(ETMMealObject mealObject);
        void mealMenuViewStats(int mealNumber);
        void mealMenuIAteThis(ETMMealObject mealObject, MealHolder holderForRow);
    }

    public MealHolder(View itemView, AbstractETMSwipeableViewHolder.RefreshableRowClickHelper dragHelper,
            MealHolderInterface listener) {
        super(itemView, dragHelper);
        mMealCheckmark = itemView.findViewById(R.id.mealRowCheckmark);
        mMealName = itemView.findViewById(R.id.mealTypeName);
        mMealCalories = itemView.findViewById(R.id.mealItemCalories);
        mMenuButton = itemView.findViewById(R.id.mealMenuButton);
        mListener = listener;
    }

    /**
     * The rating and no-rating menu resources can hold different items, so a requested id may be
     * absent; a missing item is skipped instead of dereferenced.
     */
    private void hideMenuItemIfExists(PopupMenu popup, int menuId) {
        MenuItem item = popup.getMenu().findItem(menuId);
        if (item != null) {
            item.setVisible(false);
        }
    }

    /**
     * Ratings apply only to meals with at least one food. This one check picks the menu resource,
     * the icon setup, the first-time dialog and the icon-forcing popup helper.
     */
    private boolean shouldShowMealRatings() {
        return mMealObject.getNumFoods() > 0;
    }

    private void showPopupMenu() {
        int menuRes = shouldShowMealRatings() ? R.menu.planner_meal_row_with_rating : R.menu.planner_meal_row_no_rating;
        PopupMenu popup = new PopupMenu(itemView.getContext(), mMenuButton);
        popup.getMenuInflater().inflate(menuRes, popup.getMenu());

        if (shouldShowMealRatings()) {
            MenuItem thumbsUp = popup.getMenu().findItem(R.id.mealThumbsUp);
            MenuItem thumbsDown = popup.getMenu().findItem(R.id.mealThumbsDown);

            // 0 = not rated, 1 = thumbs down, otherwise thumbs up
            int rating = mMealObject.getMealRating();
            // Only one thumb is coloured for a rated meal: 1 turns thumbs down red, and any other
            // non-zero value, such as the 2 set by thumbs up below, turns thumbs up green.
            if (rating == 0) {
                thumbsUp.setIcon(R.drawable.grey_thumbs_up_24);
                thumbsDown.setIcon(R.drawable.grey_thumbs_down_24);
            } else if (rating == 1) {
                thumbsUp.setIcon(R.drawable.grey_thumbs_up_24);
                thumbsDown.setIcon(R.drawable.red_thumbs_down_24);
            } else {
                thumbsUp.setIcon(R.drawable.green_thumbs_up_24);
                thumbsDown.setIcon(R.drawable.grey_thumbs_down_24);
            }
        }
        // Relabels the eaten toggle so the same item reads as an undo when the meal is already
        // eaten.
        if (mMealObject.wasEaten()){
            MenuItem eatenItem = popup.getMenu().findItem(R.id.mealIAteThis);
            eatenItem.setTitle(R.string.iDidntEatThis);
        }

        // Profile permissions only hide items after inflation. Hidden items still exist in the
        // menu, so the click switch keeps its cases for them.
        if (!ETMUserProfile.getSharedProfile().getAllowMealRegenerates()) {
            hideMenuItemIfExists(popup, R.id.mealRefresh);
            hideMenuItemIfExists(popup, R.id.mealViewAlternatives);
        }
        if (!ETMUserProfile.getSharedProfile().getAllowSettingsEdit()) {
            hideMenuItemIfExists(popup, R.id.mealChangeMealType);
        }
        if (!ETMUserProfile.getSharedProfile().getAllowLessUsedFeatures()) {
            hideMenuItemIfExists(popup, R.id.mealThumbsUp);
            hideMenuItemIfExists(popup, R.id.mealThumbsDown);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.mealViewStats:
                        mListener.mealMenuViewStats(mMealObject.mealNumber);
                        break;
                    case R.id.mealViewAlternatives:
                        mListener.mealMenuViewAlternatives(mMealObject);
                        break;
                    case R.id.mealChangeMealType:
                        mListener.mealMenuEditMealType(mMealObject);
                        break;
                    case R.id.mealRefresh:
                        mListener.mealMenuRefresh(mMealObject);
                        break;
                    case R.id.mealIAteThis:
                        toggleEaten();
                        break;
                    case R.id.mealThumbsUp:
                        // Ratings are set directly on the meal with no listener call. The values 2
                        // and 1 match the icon mapping above, so the next popup shows a green
                        // thumbs up or a red thumbs down.
                        mMealObject.setMealRating(2);
                        break;
                    case R.id.mealThumbsDown:
                        mMealObject.setMealRating(1);
                        break;
                }
                // Every click, including an id not in the switch, is reported as handled.
                return true;
            }
        });

        if (shouldShowMealRatings()) {
            // Menu popup helper so the rating icons are shown
            MenuPopupHelper iconMenuPopupHelper = new MenuPopupHelper(itemView.getContext(), (MenuBuilder) popup.getMenu(), mMenuButton);
            iconMenuPopupHelper.setForceShowIcon(true);
            iconMenuPopupHelper.show();
        } else {
            popup.show();
        }
    }

    private void toggleEaten() {
        mListener.mealMenuIAteThis(mMealObject, this);
    }

    /**
     * Swipe setup: the row is never pinned, slides right by 0.33 and not left, and reads its
     * current offset from the meal's own slideAmount field.
     */
    @Override
    public boolean isPinnedForButton() {
        return false;
    }

    protected float getShowButtonSwipeAmount() {
        return 0;
    }

    protected float getCurrentSwipeAmount(ETMMealObject object){
        return object.slideAmount;
    }

    @Override
    protected int getSwipeableContainerId() {
        return R.id.mealSwipeRow;
    }

    @Override
    public float getRightSwipeAmount() {
        return 0.33f;
    }

    @Override
    public float getLeftSwipeAmount() {
        return 0;
    }

    @Override
    public void renderModel(ETMMealObject model) {
        // The base class renders first. The model is then kept in mMealObject, which the listeners
        // below read when clicked instead of capturing the parameter.
        super.renderModel(model);

        mMealObject = model;
        mMealName.setText(mMealObject.mealType.title);
        updateEatenDisplay();
        updateCalories();

        // Tapping the checkmark has the same effect as the menu's eaten item: both go through
        // toggleEaten to the listener.
        mMealCheckmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEaten();
            }
        });

        mMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouldShowMealRatings()) {
                    // For rated meals, the "seen" flag in the private "mealMenu" preferences shows
                    // the ratings dialog only the first time. The flag is saved as soon as the
                    // dialog is shown, and the popup opens right after in either case.
                    SharedPreferences pref = itemView.getContext().getSharedPreferences("mealMenu", Context.MODE_PRIVATE);
                    if (!pref.getBoolean("seen", false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext());
                        builder.setTitle(R.string.mealRatingsDialogTitle);
                        builder.setView(R.layout.dialog_meal_ratings);
                        builder.setPositiveButton(R.string.okButtonText, null);
                        builder.show();
                        pref.edit().putBoolean("seen", true).apply();
                    }
                }
                showPopupMenu();
            }
        });
    }

    public void updateCalories() {
        // Formats the meal's computed total with AppHelpers and inserts it into the numberCalories
        // template. It is public, so it can run again after render.
        String stringCals = AppHelpers.formatStringFromNumber(mMealObject.calculateCalories());
        mMealCalories.setText(mMealCalories.getContext().getString(R.string.numberCalories, stringCals));
    }

    /**
     * Picks the checkmark image from wasEaten. renderModel calls it, and being public it can
     * redraw the checkmark without a full bind.
     */
    public void updateEatenDisplay() {
        if (mMealObject.wasEaten()) {
            mMealCheckmark.setImageResource(R.drawable.eaten_check);
        } else {
            mMealCheckmark.setImageResource(R.drawable.not_eaten_check);
        }
    }
}
