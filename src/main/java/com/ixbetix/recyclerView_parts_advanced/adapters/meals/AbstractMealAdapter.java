/*
 * Drives a RecyclerView that shows a diet as a flat list of meal header rows, food rows and meal
 * note rows, with swipe actions that delete a food or regenerate a food or a whole meal.
 * Subclasses map each adapter position to meal and food indices, and this class uses that mapping
 * to choose view types, bind holders, build stable ids and reach the model through
 * getDietObject(). Swipe callbacks from the swipe library and click callbacks from the holders
 * change the diet model, then report back to the host through MealAdapterInteractions. Deletions
 * are also sent to the web layer over the shared JavaScript bridge.
 */
package com.ixbetix.recyclerView_parts_advanced.adapters.meals;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.event_handlers.diets.AbstractDietObjectHandler;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMDietObject;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMMealObject;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractETMSwipeableViewHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractRefreshableRowViewHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.FoodHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.MealHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.meals.MealNoteHolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

/**
 * Acts as the click helper for its own holders, so row button taps come back into
 * onHiddenButtonClick, onClosedRowClick and onOpenRowClick with the row's adapter position.
 */
public abstract class AbstractMealAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeableItemAdapter<RecyclerView.ViewHolder>, AbstractETMSwipeableViewHolder.RefreshableRowClickHelper {
    /**
     * Not final because setDietHandlerAndUpdateDataSet swaps it at runtime; every model read goes
     * through it via getDietObject().
     */
    protected AbstractDietObjectHandler mDietObjectHandler;
    private final MealAdapterInteractions mAdapterInteractions;

    private final MealHolder.MealHolderInterface mMealListener;

    /**
     * The three permission flags are read from the shared profile once, in the constructor, so
     * later profile changes do not reach an adapter that already exists.
     */
    private final boolean mealRefreshEnabled;
    private final boolean foodRefreshEnabled;
    private final boolean foodDeleteEnabled;

    /**
     * Static, so one refresh flag is shared by every adapter instance; onSwipeItem sets it when a
     * refresh starts and each success and failure callback clears it.
     */
    protected static boolean sCurrentlyGenerating = false;

    protected abstract boolean isFood(int position);

    protected abstract boolean isMealNote(int position);

    /**
     * Positions below this count are top headers; getItemId gives them their own position as id.
     */
    public abstract int getTopHeaderCount();

    /**
     * Subclasses turn a flat adapter position into an index into the diet's meals or into a meal's
     * foods; onHiddenButtonClick and onSwipeItem use these indices to reach the model.
     */
    protected abstract int getFoodIndex(int position);

    protected abstract int getMealIndex(int position);

    protected abstract ETMMealObject getMealForPosition(int position);

    protected abstract ETMFoodObject getFoodAtPosition(int position);

    public AbstractMealAdapter(
            AbstractDietObjectHandler dietObjectHandler,
            MealAdapterInteractions adapterInteractions,
            MealHolder.MealHolderInterface mealListener) {
        mDietObjectHandler = dietObjectHandler;
        mAdapterInteractions = adapterInteractions;
        mMealListener = mealListener;

        foodRefreshEnabled = ETMUserProfile.getSharedProfile().getAllowFoodRefresh();
        mealRefreshEnabled = ETMUserProfile.getSharedProfile().getAllowMealRegenerates();
        foodDeleteEnabled = ETMUserProfile.getSharedProfile().getAllowAddDelete();

        // Stable ids mean getItemId must give each row the same id across data changes; it is
        // built from model primary keys below.
        setHasStableIds(true);
    }

    //region super methods
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // View types are the resource ids returned by getItemViewType, so a new row kind needs a
        // branch both there and here.
        if (viewType == R.id.foodRowType) {
            View foodRow = inflater.inflate(R.layout.row_food_item, parent, false);
            vh = new FoodHolder(foodRow, this);
        } else if (viewType == R.id.mealHeaderType) {
            View header = inflater.inflate(R.layout.header_meal_item, parent, false);
            // Food and meal holders get this adapter as their click helper; note rows take no
            // input.
            vh = new MealHolder(header, this, mMealListener);
        } else if (viewType == R.id.mealNoteRowType) {
            View mealNoteRow = inflater.inflate(R.layout.row_meal_note, parent, false);
            vh = new MealNoteHolder(mealNoteRow);
        } else {
            throw new IllegalArgumentException("Invalid view type in onCreateViewHolder");
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FoodHolder) {
            FoodHolder foodHolder = (FoodHolder) holder;
            ETMFoodObject displayFood = getFoodAtPosition(position);
            foodHolder.renderModel(displayFood);

            // A food row also needs its meal, because the recurring button is set up with the meal
            // type's resource URI.
            ETMMealObject mealForFood = getMealForPosition(position);
            foodHolder.configureRecurringButton(displayFood, mealForFood.mealType.resourceUri);

        } else if (holder instanceof MealHolder) {
            MealHolder mealHolder = (MealHolder) holder;
            ETMMealObject mealListObject = getMealForPosition(position);
            mealHolder.renderModel(mealListObject);

        } else if (holder instanceof MealNoteHolder) {
            MealNoteHolder mealNoteHolder = (MealNoteHolder) holder;
            ETMMealObject mealListObject = getMealForPosition(position);
            mealNoteHolder.renderModel(mealListObject.mealNote);

        } else {
            throw new IllegalArgumentException("Invalid viewHolder in onBindViewHolder");
        }
    }

    @Override
    public long getItemId(int position) {
        if (position < getTopHeaderCount()) {
            return position;
        }

        if (isFood(position)) {
            ETMFoodObject food = getFoodAtPosition(position);
            Integer localPK = food.pk;
            String resourceUri = food.resourceUri;

            // A missing pk is only logged with the object's JSON; the row then gets
            // RecyclerView.NO_ID.
            if (localPK == null) {
                FirebaseCrashlytics.getInstance().log(
                        "Food " + food.getFoodName() + " pk = " + localPK + ", resourceUri = " + resourceUri);
                FirebaseCrashlytics.getInstance().log("Food obj json" + GsonHelper.getGson().toJson(food));
            }

            return localPK != null ? localPK : RecyclerView.NO_ID;
        } else {
            ETMMealObject meal = getMealForPosition(position);
            Integer localPK = meal.pk;
            String resourceUri = meal.resourceUri;

            if (localPK == null || resourceUri == null) {
                FirebaseCrashlytics.getInstance().log(
                        "Meal " + meal.mealType.title + " pk = " + localPK + ", resourceUri = " + resourceUri);
                FirebaseCrashlytics.getInstance().log("Meal obj json" + GsonHelper.getGson().toJson(meal));
            }

            // A meal's note row gets a negative id derived from the meal's pk, so that it differs
            // from the meal's header row.
            if (localPK != null && isMealNote(position)) {
                // For a meal with pk 5 the note row gets -7 while the header gets 5; for any
                // non-negative pk the result is at most -2, so it never equals RecyclerView.NO_ID
                // (-1).
                return -2L - localPK;
            }

            return localPK != null ? localPK : RecyclerView.NO_ID;
        }
    }

    @Override
    public int getItemViewType(final int pos) {
        // Food is checked before note, and any position that is neither is treated as a meal
        // header.
        if (isFood(pos)) {
            return R.id.foodRowType;
        } else if (isMealNote(pos)) {
            return R.id.mealNoteRowType;
        } else {
            return R.id.mealHeaderType;
        }
    }
    //endregion

    //region click handlers
    @Override
    public void onHiddenButtonClick(int position, boolean direction) {
        // Position -1 is RecyclerView.NO_POSITION, which arrives when the holder is no longer
        // bound, so the tap is dropped.
        if (position == -1) {
            FirebaseCrashlytics.getInstance().log("NO_POSITION - probably double click on remove button");
            return;
        }

        // Only a true direction does anything; a false one is ignored.
        if (direction) {
            // Both indices and the meal URI are captured before the food is removed, because
            // removal shifts the position-to-index mapping.
            final int mealIndex = getMealIndex(position);

            final int foodIndex = getFoodIndex(position);
            final String mealResourceUri = getMealForPosition(position).resourceUri;
            ETMFoodObject foodObject = getDietObject().getMealAtIndex(mealIndex).removeFoodAtIndexAndUpdateLeftovers(foodIndex);

            FirebaseCrashlytics.getInstance().log(
                    "Deleting food at meal index " + mealIndex + ", food index " + foodIndex);

            // The arithmetic assumes food index 0 sits right after its meal header: a food at
            // position 6 with food index 2 gives header position 6 - 2 - 1 = 3.
            mAdapterInteractions.updateMealCalories(position - foodIndex - 1);
            mAdapterInteractions.updateDietStats();
            // The row is removed locally before the bridge call, so the list updates without
            // waiting for the web layer.
            notifyItemRemoved(position);

            LinkedTreeMap<String, String> mapping = new LinkedTreeMap<>();
            mapping.put("meal_resource_uri", mealResourceUri);
            mapping.put("resource_uri", foodObject.resourceUri);

            // The bridge call gets the meal and food resource URIs; the captured mealIndex is
            // reused in the callback, which assumes the meal list has not been reordered in the
            // meantime.
            AppHelpers.getSharedJSBridge().callHandler("deleteFood", mapping, new WebViewJavascriptBridge.WVJBResponseCallback() {
                @Override
                public void callback(String data) {
                    // Re-download the meal rating after the deletion
                    getDietObject().getMealAtIndex(mealIndex).downloadMealRating();
                }
            });
        }
    }

    @Override
    public void onClosedRowClick(int position) {
        // A closed row hands its position, meal index and food index to the host.
        mAdapterInteractions.clickedRowAtPosition(position, getMealIndex(position), getFoodIndex(position));
    }

    @Override
    public void onOpenRowClick(int position) {
        // Tapping a row that is already slid open closes it by setting its slide back to 0.
        reAnchorSwipeableRow(position, isFood(position), 0);
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder viewHolder, int position, int dragFlags, int swipeFlags) {
        // Each holder type returns a fixed reaction value chosen by the profile flags read in the
        // constructor; note rows, and meal rows without meal refresh, return 0.
        if (viewHolder instanceof MealHolder) {
            return mealRefreshEnabled ? 8192 : 0;
        } else if (viewHolder instanceof FoodHolder) {
            if (foodRefreshEnabled && foodDeleteEnabled) {
                return 8194;
            } else if (foodRefreshEnabled) {
                return 8192;
            } else if (foodDeleteEnabled) {
                return 2;
            } else {
                return 0;
            }
        } else if (viewHolder instanceof MealNoteHolder) {
            return 0;
        } else {
            return 8194;
        }
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder viewHolder, int position, int type) {

    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder viewHolder, int position) {
        // Rebinds every row when a swipe starts.
        notifyDataSetChanged();
    }

    @Override
    public SwipeResultAction onSwipeItem(RecyclerView.ViewHolder viewHolder,
                                                 final int position, int result) {
        // The cast assumes only food and meal holders reach here, since note rows return a
        // reaction of 0.
        final AbstractRefreshableRowViewHolder swipeableHolder = (AbstractRefreshableRowViewHolder) viewHolder;
        boolean isFoodHolder = swipeableHolder instanceof FoodHolder;

        // This result leaves the row slid open by the holder's left swipe amount, uncovering its
        // hidden button, and marks the delete-food tooltip as done.
        if (2 == result) {
            reAnchorSwipeableRow(position, isFoodHolder, swipeableHolder.getLeftSwipeAmount());
            TooltipHelper.markTooltipAsComplete(viewHolder.itemView.getContext(), "deleteFood");

        } else if (4 == result) {
            // If the holder is pinned for a button, the gesture only closes the row and starts no
            // refresh.
            if (swipeableHolder.isPinnedForButton()) {
                reAnchorSwipeableRow(position, isFoodHolder, 0);
                return null;
            }
            // The row stays slid by the right swipe amount while the refresh runs; each failure
            // callback below resets the model's slide to 0.
            reAnchorSwipeableRow(position, isFoodHolder, swipeableHolder.getRightSwipeAmount());

            // Set before the async call so isCurrentlyGenerating reports true until a callback
            // clears it.
            sCurrentlyGenerating = true;
            swipeableHolder.animateRefreshing();

            if (isFoodHolder) {
                mAdapterInteractions.showLoadingSpinner(R.string.refreshingFood);
                final int mealIndex = getMealIndex(position);
                final int foodIndex = getFoodIndex(position);

                FirebaseCrashlytics.getInstance().log("Refreshing food at food index " + foodIndex + ", mealIndex: " + mealIndex + ", resourceUri: " + getDietObject().getMealAtIndex(mealIndex).getFoodAtIndex(foodIndex).resourceUri);

                // The callbacks capture position, indices and holder from the time of the swipe,
                // so they act on those rows even if the list changed while the request was
                // running.
                getDietObject().getMealAtIndex(mealIndex).refreshFoodAtIndex(foodIndex, new ETMMealObject.FoodRefreshCallback() {
                    @Override
                    public void foodWasRefreshed(ETMFoodObject newFoodObj) {
                        FirebaseCrashlytics.getInstance().log(
                                "Food refresh finished"
                        );

                        onFoodSwipeRefreshEnd(position, foodIndex, (FoodHolder) swipeableHolder);
                        sCurrentlyGenerating = false;
                        dismissSpinner("foodWasRefreshed");
                    }

                    @Override
                    public void foodRefreshFailed(String with_error) {
                        sCurrentlyGenerating = false;
                        dismissSpinner("foodRefreshFailed");

                        if (with_error != null) {
                            Toast.makeText(swipeableHolder.itemView.getContext(), with_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(swipeableHolder.itemView.getContext(), R.string.foodRefreshFail, Toast.LENGTH_SHORT).show();
                        }

                        // The slide is reset on the model, not just the view, so the row rebinds
                        // closed.
                        getDietObject().getMealAtIndex(mealIndex).getFoodAtIndex(foodIndex).slideAmount = 0;
                        safelyEndRefreshAnimation(swipeableHolder);

                        notifyItemChanged(position);
                    }
                });
            } else if (swipeableHolder instanceof MealHolder) {
                mAdapterInteractions.showLoadingSpinner(R.string.refreshingMeal);
                TooltipHelper.markTooltipAsComplete(viewHolder.itemView.getContext(), "mealRefresh");
                final int mealIndex = getMealIndex(position);

                FirebaseCrashlytics.getInstance().log("Refreshing meal at index: " + mealIndex + " resourceUri: " + getDietObject().getMealAtIndex(mealIndex).resourceUri);

                getDietObject().refreshMealAtIndex(mealIndex, new ETMDietObject.MealRefreshCallback() {
                    @Override
                    public void mealWasRefreshed() {
                        onMealSwipeRefreshEnd((MealHolder) swipeableHolder);
                        sCurrentlyGenerating = false;
                        dismissSpinner("mealWasRefreshed");

                        // The eaten state is read after the refresh, and if it is set the user
                        // gets a longer toast.
                        boolean wasEaten = getDietObject().getMealAtIndex(mealIndex).wasEaten();

                        if (wasEaten) {
                            Toast.makeText(swipeableHolder.itemView.getContext(), R.string.eatenMealWasRefreshed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void mealRefreshFailed(String with_error) {
                        sCurrentlyGenerating = false;
                        dismissSpinner("mealRefreshFailed");

                        if (with_error != null) {
                            Toast.makeText(swipeableHolder.itemView.getContext(), with_error, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(swipeableHolder.itemView.getContext(), R.string.mealRefreshFail, Toast.LENGTH_SHORT).show();
                        }

                        getDietObject().getMealAtIndex(mealIndex).slideAmount = 0;
                        safelyEndRefreshAnimation(swipeableHolder);

                        notifyItemChanged(position);
                    }
                });
            }
        } else {
            // Any other result closes the row, but only if it is slid, which avoids an extra
            // rebind.
            if (0 != swipeableHolder.getSwipeItemHorizontalSlideAmount()) {
                reAnchorSwipeableRow(position, isFoodHolder, 0);
            }
        }

        // Every path returns null, so no follow-up swipe result action runs.
        return null;
    }
    //endregion

    protected ETMDietObject getDietObject() {
        return mDietObjectHandler.getDietObject();
    }

    /**
     * The interaction reference comes from the constructor and may be null; then the missing
     * dismissal is logged with the calling method's name.
     */
    private void dismissSpinner(String methodName) {
        if (mAdapterInteractions != null) {
            mAdapterInteractions.dismissLoadingSpinner();
        } else {
            FirebaseCrashlytics.getInstance().log(
                    "Interface null when " + this.getClass().getSimpleName() + " tried dismissing spinner in " + methodName);
        }
    }

    private void safelyEndRefreshAnimation(AbstractRefreshableRowViewHolder holder) {
        if (null != holder) {
            holder.endAnimation();
        }
    }

    private void onFoodSwipeRefreshEnd(int position, int foodIndex, FoodHolder foodHolder) {
        // A full rebind is used because a refreshed food can change more than its own row; meal
        // calories and diet totals are then recomputed by the host.
        notifyDataSetChanged();
        mAdapterInteractions.updateMealCalories(position - foodIndex - 1);
        mAdapterInteractions.updateDietStats();

        safelyEndRefreshAnimation(foodHolder);
    }

    private void onMealSwipeRefreshEnd(MealHolder mealHolder) {
        // A meal refresh can replace all of its foods, so the whole list is rebound before the
        // diet totals are updated.
        notifyDataSetChanged();
        mAdapterInteractions.updateDietStats();

        safelyEndRefreshAnimation(mealHolder);
    }


    /**
     * Stores the horizontal offset on the food or meal model object for that position, then
     * requests a rebind of only that row.
     */
    private void reAnchorSwipeableRow(int position, boolean isFoodHolder, float slideAmount) {
        if (isFoodHolder) {
            getFoodAtPosition(position).slideAmount = slideAmount;
        } else {
            getMealForPosition(position).slideAmount = slideAmount;
        }

        notifyItemChanged(position);
    }

    /**
     * Host callbacks; the adapter passes updateMealCalories the adapter position of the meal
     * header whose totals need refreshing.
     */
    public interface MealAdapterInteractions {
        void clickedRowAtPosition(int position, int mealIndex, int foodIndex);

        void updateMealCalories(int size);

        void updateDietStats();

        void showLoadingSpinner(int message);

        void dismissLoadingSpinner();
    }

    /**
     * Reads the static flag shared by every adapter instance.
     */
    public synchronized boolean isCurrentlyGenerating() {
        return sCurrentlyGenerating;
    }

    public synchronized void setCurrentlyGenerating(boolean generating) {
        sCurrentlyGenerating = generating;
    }

    public void setDietHandlerAndUpdateDataSet(final AbstractDietObjectHandler newHandler) {
        // The handler is swapped and the list is told about it together, later, on the main
        // looper.

        // Notify on the main thread after a short delay
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mDietObjectHandler = newHandler;
                notifyDataSetChanged();
            }
        }, 10);
    }
}
