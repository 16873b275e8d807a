/*
 * Pantry tab fragment. It supplies a PantryAdapter over the shared list and wires clear and
 * move-all-to-groceries buttons, each behind a confirmation dialog that mutates the model and
 * refreshes the whole adapter. The remove-eaten button is forwarded to the parent fragment through
 * PantryListFragmentInterface. The header shows the date eaten foods were last updated, taken from
 * the user profile, and tapping a row opens the detail screen.
 */
package com.ixbetix.fragments.tabs.groceries;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbetix.R;
import com.ixbetix.activities.food_details.GroceryFoodDetailsActivity;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.models.ETMGroceriesAndPantryList;
import com.ixbetix.models.ETMGroceryObject;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.adapters.groceries.AbstractGroceryPantryAdapter;
import com.ixbetix.recyclerView_parts_advanced.adapters.groceries.PantryAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PantryListFragment extends AbstractGroceryPantryFragment {
	/**
	 * Contract the parent fragment must implement to receive remove-eaten clicks.
	 */
	public interface PantryListFragmentInterface {
		void removeEatenFoodsClicked();
	}

	private PantryListFragmentInterface mRemoveEatenFoodsListener;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_pantry_list;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// If the parent does not implement the interface, the problem is only logged and the
		// listener stays null.
		if (getParentFragment() instanceof PantryListFragmentInterface) {
			mRemoveEatenFoodsListener = (PantryListFragmentInterface) getParentFragment();
		} else {
			Log.e("ETM" + PantryListFragment.class.getSimpleName(), "Parent of PantryListFragment not instance of PantryListFragmentInterface");
		}
	}

	@Override
	public void onDetach() {
		// The listener is cleared before the superclass detaches, so no click reaches a parent
		// that is going away.
		mRemoveEatenFoodsListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View baseView = super.onCreateView(inflater, container, savedInstanceState);

		View removeEatenFoodsButton = baseView.findViewById(R.id.pantryRemoveEaten);
		// The button gets a click handler only if a listener existed when the view was built. The
		// handler checks again at click time because onDetach can clear the listener.
		if (mRemoveEatenFoodsListener != null) {
			removeEatenFoodsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FirebaseCrashlytics.getInstance().log("removeEaten");
					if (mRemoveEatenFoodsListener != null) {
						mRemoveEatenFoodsListener.removeEatenFoodsClicked();
					}
				}
			});
		}

		View clearListButton = baseView.findViewById(R.id.pantryClearList);
		clearListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				androidx.appcompat.app.AlertDialog.Builder confirmClearPantryBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
				confirmClearPantryBuilder.setPositiveButton(R.string.okButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FirebaseCrashlytics.getInstance().log("clearAllFromPantry");
						// The model clears the pantry, then the whole adapter is refreshed, since
						// any number of rows may go.
						mGroceriesAndPantryList.clearAllFromPantry();
						mAdapter.notifyDataSetChanged();
					}
				});
				confirmClearPantryBuilder.setNegativeButton(R.string.cancel_button_text, null);
				confirmClearPantryBuilder.setMessage(R.string.clearPantryMessage);
				confirmClearPantryBuilder.create().show();

			}
		});

		View moveListButton = baseView.findViewById(R.id.pantryMoveAllToGroceries);
		moveListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				androidx.appcompat.app.AlertDialog.Builder confirmClearPantryBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
				confirmClearPantryBuilder.setPositiveButton(R.string.okButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FirebaseCrashlytics.getInstance().log("moveAllFromPantryToGrocery");
						mGroceriesAndPantryList.moveAllFromPantryToGrocery();
						mAdapter.notifyDataSetChanged();
					}
				});
				confirmClearPantryBuilder.setNegativeButton(R.string.cancel_button_text, null);
				confirmClearPantryBuilder.setMessage(R.string.movePantryMessage);
				confirmClearPantryBuilder.create().show();
			}
		});

		return baseView;
	}

	@Override
	protected AbstractGroceryPantryAdapter createAdapter() {
		return new PantryAdapter(mGroceriesAndPantryList, this);
	}

	@Override
	public void clickedGroceryRow(int groupIndex, int rowIndex) {
		// The flag is false here, where the grocery fragment passes true. The row is read from
		// pantryList in the current global list.
		Intent showDetailsIntent = GroceryFoodDetailsActivity.createIntent(getContext(), groupIndex, rowIndex, false);

		ETMGroceryObject groceryObject = ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().pantryList.getGroceryObjectFromCategoryWithIndex(groupIndex, rowIndex);
		String groceryUsage = groceryObject.originString;
		if (groceryUsage != null) {
			showDetailsIntent.putExtra("groceryUsage", groceryUsage);
		}
		startActivityForResult(showDetailsIntent, 119);
	}

	@Override
	public void addGroceryObjectListToFragmentList(List<ETMGroceryObject> groceryObjectList) {
		// With no adapter the objects are dropped. Otherwise each one is added to pantryList
		// before a single full refresh.
		if (mAdapter != null) {
			for (ETMGroceryObject groceryObject : groceryObjectList) {
				mGroceriesAndPantryList.pantryList.addGroceryObject(groceryObject);
			}
			FirebaseCrashlytics.getInstance().log("addGroceryObjectListToFragmentList");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateSyncText() {
		Calendar cal = Calendar.getInstance();
		// The date comes from the shared user profile rather than from the list model. A date of
		// June 5 in an English locale passes "Jun" and 5 to the format resource.
		cal.setTime(ETMUserProfile.getSharedProfile().lastUpdatedEatenFoods);
		String monthName = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
		int dayNumber = cal.get(Calendar.DAY_OF_MONTH);

		TextView lastUpdatedTextView = getView().findViewById(R.id.pantryLastUpdatedTextView);
		String lastUpdatedText = getString(R.string.pantryLastUpdated, monthName, dayNumber);
		lastUpdatedTextView.setText(lastUpdatedText);
	}

	@Override
	public void showTooltipIfNecessary() {
		if (getView() != null) {
			// The move-to-groceries hint takes precedence over the delete hint. Both anchor to the
			// first foodSwipeRow view, so nothing shows when there are no rows.
			if (TooltipHelper.shouldShowTooltip(getContext(), "pantryToGrocery")) {
				View swipeRowView = getView().findViewById(R.id.foodSwipeRow);
				if (swipeRowView != null) {
					TooltipHelper.showTooltip(swipeRowView, R.string.tooltipPantrySwipeToGrocery, Tooltip.Gravity.BOTTOM, "pantryToGrocery");
				}
			} else if (TooltipHelper.shouldShowTooltip(getContext(), "pantryDelete")) {
				View swipeRowView = getView().findViewById(R.id.foodSwipeRow);
				if (swipeRowView != null) {
					TooltipHelper.showTooltip(swipeRowView, R.string.tooltipPantryDelete, Tooltip.Gravity.BOTTOM, "pantryDelete");
				}
			}
		}
	}
}
