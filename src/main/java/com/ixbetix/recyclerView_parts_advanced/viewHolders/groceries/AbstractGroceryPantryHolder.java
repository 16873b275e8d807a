/*
 * Binds a grocery item to a swipeable row. renderModel loads the thumbnail with Picasso, fills the
 * name and the amount-with-units text, and wires the hidden remove button to report the row's
 * position to the shared click helper. Subclasses supply the swipe limits and the offset at which
 * the button shows. The saved offset is read from the model's slideAmount. showRemoveButton and
 * hideRemoveButton switch the button between VISIBLE and INVISIBLE and recolour its container to
 * match.
 */
package com.ixbetix.recyclerView_parts_advanced.viewHolders.groceries;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixbetix.R;
import com.ixbetix.models.ETMGroceryObject;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.AbstractETMSwipeableViewHolder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public abstract class AbstractGroceryPantryHolder extends AbstractETMSwipeableViewHolder<ETMGroceryObject> {
	private ImageButton mRemoveButton;
	private View mRemoveContainer;
	private ImageView mGroceryImage;
	private TextView mGroceryName;
	private TextView mGroceryDetail;
	@Override
	public abstract float getShowButtonSwipeAmount();


	public AbstractGroceryPantryHolder(View itemView, RefreshableRowClickHelper rowClickHelper) {
		super(itemView, rowClickHelper);
		mRemoveButton = itemView.findViewById(R.id.removeFoodButton);
		mRemoveContainer = itemView.findViewById(R.id.removeFoodContainer);
		mGroceryImage = itemView.findViewById(R.id.rowItemImage);
		mGroceryName = itemView.findViewById(R.id.rowItemName);
		mGroceryDetail = itemView.findViewById(R.id.rowItemDetails);
	}

	public void hideRemoveButton() {
		// This only acts when the button is VISIBLE, so a repeated call does nothing and a GONE
		// button is left alone.
		if (mRemoveButton.getVisibility() == View.VISIBLE) {
			mRemoveButton.setVisibility(View.INVISIBLE);
			mRemoveContainer.setBackgroundColor(ContextCompat.getColor(mRemoveContainer.getContext(), R.color.proteins));
		}
	}

	@Override
	public void renderModel(final ETMGroceryObject object) {
		super.renderModel(object);
		mRemoveButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read when the click happens, not when the row is bound,
						// so it follows the row if items moved since binding.
						mRowClickHelper.onHiddenButtonClick(getAdapterPosition(), true);
					}
				}
		);
		RequestCreator grocery = Picasso.with(mGroceryImage.getContext()).load(object.food.getThumbnail());
		// Tagging with the context groups this request with others for the same context, so
		// Picasso can pause or cancel them together.
		grocery.tag(mGroceryImage.getContext());
		grocery.into(mGroceryImage);
		mGroceryName.setText(object.getFoodName());
		mGroceryDetail.setText(object.formatAmountAndUnits());

	}

	@Override
	protected int getSwipeableContainerId() {
		return R.id.foodSwipeRow;
	}

	@Override
	protected float getCurrentSwipeAmount(ETMGroceryObject object) {
		// The offset is stored on the model, not on the holder, so each item keeps its own offset
		// when holders are rebound.
		return object.slideAmount;
	}

	public void showRemoveButton() {
		if (mRemoveButton.getVisibility() == View.INVISIBLE) {
			mRemoveButton.setVisibility(View.VISIBLE);
			mRemoveContainer.setBackgroundColor(ContextCompat.getColor(mRemoveContainer.getContext(), R.color.primaryDark));
		}
	}
}
