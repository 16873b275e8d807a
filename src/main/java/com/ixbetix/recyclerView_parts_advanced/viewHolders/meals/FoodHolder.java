/*
 * Binds one food in a meal to a row that can be swiped and dragged. renderModel fills the image,
 * name, details and leftovers labels, wires the hidden remove button to the click helper, and
 * shades the row while a drag is active. canDrag lets a drag start only when the row is not slid
 * aside and the touch is not on the visible recurring button. configureRecurringButton is called
 * separately with the meal type uri and shows that button only for foods that already recur, when
 * less-used features are allowed.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.meals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemState;

import com.ixbetix.R;
import com.ixbetix.activities.recurring_food.AddRecurringFoodActivity;
import com.ixbetix.models.ETMFoodObject;
import com.ixbetix.models.ETMRecurringFoodsList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractETMSwipeableViewHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractRefreshableRowViewHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FoodHolder extends AbstractRefreshableRowViewHolder<ETMFoodObject> {
	private ImageButton mRemoveButton;
	private ImageView mFoodImage;
	private TextView mFoodName;
	private TextView mFoodDetail;
	private TextView mIsLeftoversText;
	private TextView mHasLeftoversText;
	private ImageButton mRecurButton;
	private LinearLayout mWrappedContainer;

	@Override
	protected int getSwipeableContainerId() {
		return R.id.foodSwipeRow;
	}

	public FoodHolder(View itemView, AbstractETMSwipeableViewHolder.RefreshableRowClickHelper rowClickHelper) {
		super(itemView, rowClickHelper);
		mRemoveButton = itemView.findViewById(R.id.removeFoodButton);
		mFoodImage = itemView.findViewById(R.id.rowItemImage);
		mFoodName = itemView.findViewById(R.id.rowItemName);
		mFoodDetail = itemView.findViewById(R.id.rowItemDetails);
		mIsLeftoversText = itemView.findViewById(R.id.rowItemIsLeftovers);
		mHasLeftoversText = itemView.findViewById(R.id.rowItemHasLeftovers);
		mRecurButton = itemView.findViewById(R.id.rowItemRecurButton);
		mWrappedContainer = itemView.findViewById(R.id.rowItemWrappedContainer);
	}

	@Override
	protected float getCurrentSwipeAmount(ETMFoodObject object) {
		return object.slideAmount;
	}

	@Override
	protected float getShowButtonSwipeAmount() {
		// The remove button shows at the same offset as the left slide limit, -0.33, while the row
		// can slide up to 0.33 to the right.
		return -.33f;
	}

	@Override
	public float getLeftSwipeAmount() {
		return -.33f;
	}

	@Override
	public float getRightSwipeAmount() {
		return .33f;
	}

	/**
	 * getHitRect gives the view's bounds in its parent's coordinates, so x and y must be in that
	 * parent's coordinate space.
	 */
	private static boolean coordinatesAreInHitRect(View view, int x, int y) {
		Rect rect = new Rect();
		view.getHitRect(rect);
		return rect.contains(x, y);
	}

	public boolean canDrag(int x, int y) {
		boolean innerItemTouched = false;
		// A hidden or gone recurring button never blocks a drag, because its bounds are not tested
		// at all.
		if (mRecurButton.getVisibility() == View.VISIBLE) {
			innerItemTouched = coordinatesAreInHitRect(mRecurButton, x, y);
		}
		// For example, a row slid to -0.33 cannot be dragged even when the touch misses the
		// button. Only a closed row, with a slide of exactly 0, can be dragged.
		return getSwipeItemHorizontalSlideAmount() == 0 && !innerItemTouched;
	}

	private static String getDayOfWeekString(Date date) {
		// The weekday name uses the device's default time zone and locale, so a date that falls on
		// a Monday gives "Monday" in English.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, Locale.getDefault());
	}

	private void updateLeftovers(ETMFoodObject foodObject) {
		// Both labels are hidden first so a recycled row drops the labels of an earlier food. Each
		// flag then shows its own label, and both can show at once.
		mHasLeftoversText.setVisibility(View.GONE);
		mIsLeftoversText.setVisibility(View.GONE);
		if (foodObject.hasLeftovers) {
			mHasLeftoversText.setVisibility(View.VISIBLE);
		}
		if (foodObject.isLeftovers) {
			mIsLeftoversText.setVisibility(View.VISIBLE);
			// The weekday name of leftoversFrom is the argument to the isLeftoversText format
			// string.
			mIsLeftoversText.setText(itemView.getContext().getString(R.string.isLeftoversText, getDayOfWeekString(foodObject.leftoversFrom)));
		}
	}

	public void configureRecurringButton(final ETMFoodObject foodObject, final String mealTypeResourceUri) {
		// Both conditions must hold: a recurring entry must exist for this food's pk and meal
		// type, and the profile must allow less-used features. Otherwise the button is set to GONE
		// and takes no space.
		if (ETMRecurringFoodsList.getRecurring(foodObject.food.pk, mealTypeResourceUri) != null &&
				ETMUserProfile.getSharedProfile().getAllowLessUsedFeatures()) {
			mRecurButton.setVisibility(View.VISIBLE);
			mRecurButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Context context = mRecurButton.getContext();
					Intent intent = new Intent(context, AddRecurringFoodActivity.class);
					// putExtra only takes the food object if ETMFoodObject is Serializable or
					// Parcelable.
					intent.putExtra("foodObject", foodObject);
					intent.putExtra("mealTypeResourceUri", mealTypeResourceUri);
					context.startActivity(intent);
				}
			});
		} else {
			mRecurButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void renderModel(ETMFoodObject foodObject) {
		super.renderModel(foodObject);
		mRemoveButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mRowClickHelper.onHiddenButtonClick(getAdapterPosition(), true);
					}
				}
		);
		Context context = mFoodImage.getContext();
		RequestCreator foodImage = Picasso.with(context).load(foodObject.food.getThumbnail());
		// The request is tagged with the context, as in the grocery rows, so Picasso can pause or
		// cancel it with the context's other requests.
		foodImage.tag(context);
		foodImage.into(mFoodImage);
		mFoodName.setText(foodObject.getFoodName());
		String foodDetailsText = foodObject.getDetailsText(context);
		mFoodDetail.setText(foodDetailsText);
		// Leftovers labels are refreshed on every bind, but the recurring button is set only by
		// configureRecurringButton. Without that call, a recycled row keeps the previous food's
		// button.
		updateLeftovers(foodObject);
		DraggableItemState dragState = getDragState();
		// The background changes only when the drag state was updated. If it was not, the
		// container keeps whatever an earlier bind gave it.
		if (dragState.isUpdated()) {
			if (dragState.isActive()) {
				// While a drag is active, the row is shaded with the shadowMedium colour.
				mWrappedContainer.setBackgroundColor(ContextCompat.getColor(mWrappedContainer.getContext(), R.color.shadowMedium));
			}
			else {
				// When no drag is active, the theme's selectableItemBackground attribute is
				// resolved to a drawable resource id, which brings back the normal touch feedback
				// background.
				TypedValue typedValue = new TypedValue();
				itemView.getContext().getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
				mWrappedContainer.setBackgroundResource(typedValue.resourceId);
			}
		}
	}
}
