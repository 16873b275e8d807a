/*
 * Grocery tab fragment. It supplies a GroceriesAdapter over the shared list and wires four
 * buttons: resync dates, clear, move all to pantry, and order groceries. Clear and move-all act
 * only after OK in a confirmation dialog, then mutate the shared model and refresh the whole
 * adapter. Ordering opens a dialog whose button builds a web URL from the server base, the user
 * profile and the current time, and opens it with ACTION_VIEW. Tapping a row opens the detail
 * screen, and the header shows the start and end dates the list is synced to.
 */
package com.ixbetix.fragments.tabs.groceries;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbetix.AppServerUrl;
import com.ixbetix.R;
import com.ixbetix.activities.food_details.GroceryFoodDetailsActivity;
import com.ixbetix.activities.groceries.ChangeGroceryDatesActivity;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.models.ETMGroceriesAndPantryList;
import com.ixbetix.models.ETMGroceryObject;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.recyclerView_parts_advanced.adapters.groceries.AbstractGroceryPantryAdapter;
import com.ixbetix.recyclerView_parts_advanced.adapters.groceries.GroceriesAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroceriesListFragment extends AbstractGroceryPantryFragment {
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_groceries_list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View baseView = super.onCreateView(inflater, container, savedInstanceState);

		View syncDatesView = baseView.findViewById(R.id.groceriesResyncList);
		syncDatesView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FirebaseCrashlytics.getInstance().log("resync list");
				Intent resyncGroceriesIntent = new Intent(getContext(), ChangeGroceryDatesActivity.class);
				// The activity is started from the parent fragment, so its result with request
				// code 111 goes to the parent's onActivityResult, not to this fragment's.
				getParentFragment().startActivityForResult(resyncGroceriesIntent, 111);
			}
		});

		View clearListButton = baseView.findViewById(R.id.groceriesClearList);
		clearListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				androidx.appcompat.app.AlertDialog.Builder confirmClearGroceriesBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
				confirmClearGroceriesBuilder.setPositiveButton(R.string.okButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FirebaseCrashlytics.getInstance().log("clearAllFromGroceries");
						// Any number of rows can disappear here, so the whole adapter is refreshed
						// rather than individual items.
						mGroceriesAndPantryList.clearAllFromGroceries();
						mAdapter.notifyDataSetChanged();
					}
				});
				confirmClearGroceriesBuilder.setNegativeButton(R.string.cancel_button_text, null);
				confirmClearGroceriesBuilder.setMessage(R.string.clearGroceriesMessage);
				confirmClearGroceriesBuilder.create().show();
			}
		});

		View moveListButton = baseView.findViewById(R.id.groceriesMoveAllToPantry);
		moveListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				androidx.appcompat.app.AlertDialog.Builder confirmGroceriesDoneBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
				confirmGroceriesDoneBuilder.setPositiveButton(R.string.okButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FirebaseCrashlytics.getInstance().log("moveAllFromGroceryToPantry");
						// The shared model moves the items. The pantry fragment's own adapter is
						// not notified from here.
						mGroceriesAndPantryList.moveAllFromGroceryToPantry();
						mAdapter.notifyDataSetChanged();
					}
				});
				confirmGroceriesDoneBuilder.setNegativeButton(R.string.cancel_button_text, null);
				confirmGroceriesDoneBuilder.setMessage(R.string.moveGroceriesMessage);
				confirmGroceriesDoneBuilder.create().show();
			}
		});

		View orderGroceriesButton = baseView.findViewById(R.id.groceriesOrderGroceries);
		orderGroceriesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showOrderGroceriesDialog();
			}
		});

		return baseView;
	}

	@Override
	protected AbstractGroceryPantryAdapter createAdapter() {
		// Passing this as the interactions listener is what routes row taps to clickedGroceryRow.
		return new GroceriesAdapter(mGroceriesAndPantryList, this);
	}

	private void showOrderGroceriesDialog() {
		View orderGroceriesDialogView = getLayoutInflater().inflate(R.layout.dialog_order_groceries, null, false);

		final androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
		builder.setTitle(R.string.orderGroceries);
		builder.setView(orderGroceriesDialogView);

		// The dialog is created before the button listeners are set so both listeners can cancel
		// it. The buttons live in the inflated custom view, not on the builder.
		final androidx.appcompat.app.AlertDialog alertDialog = builder.create();

		orderGroceriesDialogView.findViewById(R.id.orderAmazonFreshButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Takes the first eight characters of the profile's unsubscribeString.
				String formattedUUID = ETMUserProfile.getSharedProfile().unsubscribeString.substring(0, 8);
				int userId = ETMUserProfile.getSharedProfile().userId;

				// The millisecond time is kept as a long and printed as it is.
				long epoch = new Date().getTime();

				String baseUrl = AppServerUrl.getAppBaseUrl();
				String urlFormat = "%spantry/amazonfresh/%s%d/?t=%d";
				// The base URL goes directly in front of the path with no slash added, so it has
				// to end with one. The eight characters and the user id are joined with no
				// separator: "abcd1234" and id 42 give the segment abcd123442.
				String amazonFreshUrl = String.format(urlFormat, baseUrl, formattedUUID, userId, epoch);
				Intent internetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(amazonFreshUrl));
				startActivity(internetIntent);

				// The dialog is closed only after the browser intent has been started.
				alertDialog.cancel();
			}
		});

		orderGroceriesDialogView.findViewById(R.id.orderCancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.cancel();
			}
		});

		alertDialog.show();
	}

	@Override
	public void clickedGroceryRow(int groupIndex, int rowIndex) {
		Intent showDetailsIntent = GroceryFoodDetailsActivity.createIntent(getContext(), groupIndex, rowIndex, true);

		// The row is looked up in the current global list rather than in mGroceriesAndPantryList.
		// Its originString is added as the "groceryUsage" extra only when it is non-null. The flag
		// passed to createIntent is true here and false in the pantry fragment.
		ETMGroceryObject groceryObject = ETMGroceriesAndPantryList.getCurrentGroceriesAndPantryList().groceryList.getGroceryObjectFromCategoryWithIndex(groupIndex, rowIndex);
		String groceryUsage = groceryObject.originString;
		if (groceryUsage != null) {
			showDetailsIntent.putExtra("groceryUsage", groceryUsage);
		}
		// The result for request code 119 comes back to this fragment, whose onActivityResult only
		// defers to super.
		startActivityForResult(showDetailsIntent, 119);
	}

	@Override
	public void addGroceryObjectListToFragmentList(List<ETMGroceryObject> groceryObjectList) {
		// With no adapter the incoming objects are dropped and not added to the model. Otherwise
		// each one is added to groceryList before a single full refresh.
		if (mAdapter != null) {
			for (ETMGroceryObject groceryObject : groceryObjectList) {
				mGroceriesAndPantryList.groceryList.addGroceryObject(groceryObject);
			}
			FirebaseCrashlytics.getInstance().log("addGroceryObjectListToFragmentList");
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateSyncText() {
		// A null list is logged and reported to Crashlytics as a non-fatal exception instead of
		// throwing.
		if (mGroceriesAndPantryList != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(mGroceriesAndPantryList.currentStartDate);
			String startMonthName = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
			int startDayNumber = cal.get(Calendar.DAY_OF_MONTH);

			cal.setTime(mGroceriesAndPantryList.currentEndDate);
			String endMonthName = cal.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
			int endDayNumber = cal.get(Calendar.DAY_OF_MONTH);

			TextView syncedToTextView = getView().findViewById(R.id.groceriesSyncedToTextView);
			// The format resource receives the short month name and the day of the month for each
			// end. A range from March 3 to March 9 in an English locale passes "Mar", 3, "Mar", 9.
			String syncedToText = getString(R.string.groceriesSyncedToDates, startMonthName, startDayNumber, endMonthName, endDayNumber);
			syncedToTextView.setText(syncedToText);
		} else {
			Log.e("ETM" + GroceriesListFragment.class.getSimpleName(), "Update sync text called before groceries/pantry downloaded");
			FirebaseCrashlytics.getInstance().recordException(new Exception("Update sync text called before groceries/pantry downloaded"));
		}
	}

	@Override
	public void showTooltipIfNecessary() {
		if (getView() != null) {
			// The move-to-pantry hint takes precedence, and the delete hint is considered only
			// when the first should not show. Both anchor to the first view found with id
			// foodSwipeRow, so an empty list shows nothing.
			if (TooltipHelper.shouldShowTooltip(getContext(), "groceryToPantry")) {
				View swipeRowView = getView().findViewById(R.id.foodSwipeRow);
				if (swipeRowView != null) {
					TooltipHelper.showTooltip(swipeRowView, R.string.tooltipGrocerySwipeToPantry, Tooltip.Gravity.BOTTOM, "groceryToPantry");
				}
			} else if (TooltipHelper.shouldShowTooltip(getContext(), "groceryDelete")) {
				View swipeRowView = getView().findViewById(R.id.foodSwipeRow);
				if (swipeRowView != null) {
					TooltipHelper.showTooltip(swipeRowView, R.string.tooltipGroceryDelete, Tooltip.Gravity.BOTTOM, "groceryDelete");
				}
			}
		}
	}
}
