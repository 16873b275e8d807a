/*
 * Lets the user build a list of excluded foods through a token text field and a sectioned
 * suggestion list, keeping both in step with the shared profile's exclusion list. The fragment
 * holds that list by reference in mExclusions, so every add or remove edits the profile directly.
 * Token events reach onTokenAdded and onTokenRemoved, which update the list and refresh the
 * suggestions. rowPressed and sectionPressed drive the token view and, while they detach the
 * listener, edit the list themselves. A section token stands for all its rows, so selecting a
 * section swaps its row tokens for one section token, and onPause serializes the list to JSON and
 * sends it to the JavaScript bridge.
 */
package com.ixbetix.fragments.food_preferences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.food_preferences.FoodPreferencesTokenView;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.BasicMatrixSectionAdapter;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.ETMUserProfileExclusion;
import com.tokenautocomplete.FilteredArrayAdapter;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FoodPreferencesExclusionsFragment extends BaseFragment implements TokenCompleteTextView.TokenListener<String> {

	// === Vars ===

	private ArrayList<ETMUserProfileExclusion> mExclusions;
	private ETMUserProfile mUserProfile;
	private FoodPreferencesSuggestionsAdapter mSuggestionsAdapter;
	private FoodPreferencesTokenView mFoodPreferencesTokenView;
	/**
	 * Set by addExclusion and removeExclusion and cleared after a save in onPause; it only decides
	 * whether to save in allergies-only mode.
	 */
	private boolean mChangedExclusionsSinceLastSave;
	/**
	 * Read from the "only" argument; it picks the suggestion map and changes when onPause saves.
	 */
	private boolean mAllergiesOnly = false;

	// === Inner Classes ===

	private static class ExclusionSuggestions {
		/**
		 * Section title mapped to its rows; a null value means a header with no rows, which can
		 * only be excluded as a whole.
		 */
		private static LinkedHashMap<String, List<String>> ALLERGY_SUGGESTIONS = null;
		private static LinkedHashMap<String, List<String>> FULL_SUGGESTIONS = null;
		/**
		 * Autocomplete source for the token field, matched by case-insensitive prefix in
		 * onCreateView.
		 */
		private final static String[] PRESET_EXCLUSIONS = new String[] {
			"Red Meat", "Beef", "Pork/Bacon", "Lamb", "Veal",
			"Poultry", "Chicken", "Turkey",
			"Fish", "Salmon", "Tuna", "Tilapia", "Sardines", "Trout & Snapper",
			"Shellfish",
			"Dairy", "Milk", "Cream", "Eggs", "Honey", "Mayo",
			"Cheese", "Yogurt", "Cottage Cheese", "Whey Powder", "Pudding",
			"Soy", "Tofu", "Soy Milk",
			"Grains", "Breakfast Cereals", "Pastas", "Breads", "Rice", "Oatmeal", "Sugar",
			"Legumes", "Beans", "Lentils", "Peas",
			"Fruit", "Apple", "Banana", "Grapes", "Orange", "Strawberries", "Raspberries", "Blueberries",  "Fruit juice",
			"Starchy Vegetables", "Potatoes & yams", "Corn",
			"Vegetables", "Artichoke", "Asparagus", "Beets", "Broccoli", "Carrots", "Sprouts", "Celery", "Peppers", "Tomato", "Eggplant",
			"Fats & Nuts", "Avocado", "Peanuts", "Almonds", "Walnuts", "Pecans",
			"Gluten", "Tree Nuts", "Peanut"
		};
		static {
			ALLERGY_SUGGESTIONS = new LinkedHashMap<>();
			ALLERGY_SUGGESTIONS.put("Allergies", Arrays.asList("Gluten", "Tree Nuts", "Peanut", "Dairy", "Eggs", "Soy", "Fish", "Shellfish"));

			// The copy keeps "Allergies" as the first section, and LinkedHashMap keeps insertion
			// order, so sections run Allergies, Red Meat, Poultry and so on, with Dairy and Fruit
			// last as added below.
			FULL_SUGGESTIONS = new LinkedHashMap<>(ALLERGY_SUGGESTIONS);
			FULL_SUGGESTIONS.put("Red Meat", Arrays.asList("Beef", "Pork/Bacon", "Lamb", "Veal"));
			FULL_SUGGESTIONS.put("Poultry", Arrays.asList("Chicken", "Turkey"));
			FULL_SUGGESTIONS.put("Fish", Arrays.asList("Tuna", "Tilapia", "Sardines", "Trout & Snapper"));
			// Null values make these header-only sections.
			FULL_SUGGESTIONS.put("Shellfish", null);
			FULL_SUGGESTIONS.put("Eggs", null);
			FULL_SUGGESTIONS.put("Mayo", null);
			FULL_SUGGESTIONS.put("Honey", null);
			FULL_SUGGESTIONS.put("Soy", Arrays.asList("Tofu", "Soy Milk"));
			FULL_SUGGESTIONS.put("Grains", Arrays.asList("Breakfast Cereals", "Pastas", "Breads", "Rice", "Oatmeal", "Sugar"));
			FULL_SUGGESTIONS.put("Legumes", Arrays.asList("Beans", "Lentils", "Peas"));
			FULL_SUGGESTIONS.put("Starchy Vegetables", Arrays.asList("Potatoes & yams", "Corn"));
			FULL_SUGGESTIONS.put("Vegetables", Arrays.asList("Artichoke", "Asparagus", "Beets", "Broccoli", "Carrots", "Sprouts", "Celery", "Peppers", "Tomato", "Eggplant"));
			FULL_SUGGESTIONS.put("Fats & Nuts", Arrays.asList("Avocado", "Peanuts", "Almonds", "Walnuts", "Pecans"));


			FULL_SUGGESTIONS.put("Dairy", Arrays.asList("Milk", "Cream", "Cheese", "Yogurt", "Cottage Cheese", "Whey Powder"));
			FULL_SUGGESTIONS.put("Fruit", Arrays.asList("Apple", "Banana", "Grapes", "Orange", "Strawberries", "Raspberries", "Blueberries",  "Fruit juice"));
		}
	}

	/**
	 * Renders the suggestion map as section headers followed by their rows, marking each one found
	 * in mExclusions.
	 */
	private class FoodPreferencesSuggestionsAdapter extends BasicMatrixSectionAdapter {

		// === Setup ===

		FoodPreferencesSuggestionsAdapter(LinkedHashMap<String, List<String>> rowsBySection) {
			super(rowsBySection);
		}

		// === Overrides ===

		@Override
		public View getItemView(final int section, final int tag, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_exclusion_suggestion, null);
			}

			String rowTitle = getItem(section, tag);
			// Row -1 is used as the section's own title, so a row can show as excluded through its
			// section.
			String sectionTitle = getItem(section, -1);
			((TextView)convertView.findViewById(R.id.title)).setText("    " + getItem(section, tag));
			// A row shows as excluded when it or its whole section is in the list, e.g. "Beef"
			// under an excluded "Red Meat".
			convertView.findViewById(R.id.excludedImageView).setVisibility(isRowExcluded(rowTitle, sectionTitle) ? View.VISIBLE : View.INVISIBLE);
			convertView.setSelected(isRowExcluded(rowTitle, sectionTitle));

			return convertView;
		}

		@Override
		public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.row_exclusion_suggestion, null);
			}

			// Headers reuse the row layout and differ only by this background colour.
			convertView.setBackgroundColor(ContextCompat.getColor(convertView.getContext(), R.color.listHeaderBackground));
			String text = getItem(section, -1);
			((TextView)convertView.findViewById(R.id.title)).setText(text);
			convertView.findViewById(R.id.excludedImageView).setVisibility(isTokenExcluded(text) ? View.VISIBLE : View.INVISIBLE);

			convertView.setSelected(isTokenExcluded(text));
			return convertView;
		}
	}


	// === Logic ===

	private boolean allRowsInSectionAboutToBeChecked(int givenSection, String givenRow) {
		// The section index is turned into a title through the map's key order, which must match
		// the adapter's section order.
		Object[] sections = getSuggestions().keySet().toArray();
		String section = (String)sections[givenSection];

		//	Loop through all rows
		List<String> rows = getSuggestions().get(section);
		// Reached only from a row press, so the section has a non-null row list here.
		for (String row : rows) {
			if (!row.equals(givenRow)) {
				if (!isTokenExcluded(row))
					return false;
			}
		}
		// True when every other row is already excluded, e.g. pressing "Lamb" when Beef,
		// Pork/Bacon and Veal are excluded.
		return true;
	}

	private LinkedHashMap<String, List<String>> getSuggestions() {
		if (mAllergiesOnly)
			return ExclusionSuggestions.ALLERGY_SUGGESTIONS;

		return ExclusionSuggestions.FULL_SUGGESTIONS;
	}

	public static FoodPreferencesExclusionsFragment newInstance(boolean allergiesOnly) {
		FoodPreferencesExclusionsFragment f = new FoodPreferencesExclusionsFragment();
		Bundle args = new Bundle();
		args.putBoolean("only", allergiesOnly);
		f.setArguments(args);
		return f;
	}

	/**
	 * tag is the flat list position of the pressed row.
	 */
	private void rowPressed(String title, int tag) {

		// Flat position of the row's header, whose item is the section title.
		int sectionTag = mSuggestionsAdapter.getSectionPositionForPosition(tag);
		String sectionTitle = (String)mSuggestionsAdapter.getItem(sectionTag);

		//	Check if this section is excluded
		if (isTokenExcluded(sectionTitle)) {
			// Listener detached so these token edits don't fire onTokenAdded or onTokenRemoved;
			// the loop records each row itself.
			mFoodPreferencesTokenView.setTokenListener(null);
			mFoodPreferencesTokenView.removeObject(sectionTitle);

			//	Loop through all sections items excluding the given row
			int section = mSuggestionsAdapter.getSectionForPosition(tag);
			Object[] sections = getSuggestions().keySet().toArray();
			sectionTitle = (String)sections[section];
			List<String> rows = getSuggestions().get(sectionTitle);
			// Unpicking one row of an excluded section turns the other rows into separate tokens,
			// e.g. pressing "Corn" under excluded "Starchy Vegetables" leaves a "Potatoes & yams"
			// token.
			for (String row : rows) {
				if (!row.equals(title)) {
					mFoodPreferencesTokenView.addObject(row);
					addExclusion(row);
				}
			}

			mFoodPreferencesTokenView.setTokenListener(this);
		}
		else {
			//	If last remaining row, then we select the section instead
			int section = mSuggestionsAdapter.getSectionForPosition(tag);
			// Checking the final unchecked row becomes excluding the whole section instead.
			boolean nextLastRemaining = allRowsInSectionAboutToBeChecked(section, title);
			if (nextLastRemaining) {
				sectionPressed(sectionTitle, sectionTag);
			}
			else {
				// Plain toggle; the token listener updates mExclusions.
				if (isTokenExcluded(title)) {
					mFoodPreferencesTokenView.removeObject(title);
				}
				else {
					mFoodPreferencesTokenView.addObject(title);
				}
			}
		}
	}

	/**
	 * Toggles a whole section; when excluding, its row tokens are replaced by one section token.
	 */
	private void sectionPressed(String sectionTitle, int sectionTag) {

		//	Check if this section is excluded
		if (isTokenExcluded(sectionTitle)) {
			mFoodPreferencesTokenView.removeObject(sectionTitle);
		}
		else {
			// Row tokens are removed without listener callbacks, so removeExclusion updates the
			// list directly.
			mFoodPreferencesTokenView.setTokenListener(null);

			//	Loop through all the items in this section
			int section = mSuggestionsAdapter.getSectionForPosition(sectionTag);
			Object[] sections = getSuggestions().keySet().toArray();
			String sectionStr = (String)sections[section];
			List<String> rows = getSuggestions().get(sectionStr);
			// Header-only sections have null rows.
			if (rows != null) {
				for (String row : rows) {
					mFoodPreferencesTokenView.removeObject(row);
					removeExclusion(row);
				}
			}

			// Listener reattached before adding the section token so onTokenAdded records it.
			mFoodPreferencesTokenView.setTokenListener(this);
			mFoodPreferencesTokenView.addObject(sectionTitle);
		}
	}

	/**
	 * No duplicate check here; onTokenAdded guards with isTokenExcluded before calling.
	 */
	public void addExclusion(String value) {
		// Keeps a lower-case form and the text as given, e.g. "Pork/Bacon" gives "pork/bacon" and
		// "Pork/Bacon".
		ETMUserProfileExclusion exclusion = new ETMUserProfileExclusion(value.toLowerCase(), value);
		mExclusions.add(exclusion);
		mChangedExclusionsSinceLastSave = true;
	}

	public boolean isRowExcluded(String rowValue, String sectionValue) {
		for (ETMUserProfileExclusion exclusion : mExclusions) {
			// Case-insensitive match on either the row or its section.
			if (exclusion.value.equalsIgnoreCase(rowValue) || exclusion.value.equalsIgnoreCase(sectionValue))
				return true;
		}
		return false;
	}

	public boolean isTokenExcluded(String tokenValue) {
		for (ETMUserProfileExclusion exclusion : mExclusions) {
			if (exclusion.value.equalsIgnoreCase(tokenValue))
				return true;
		}
		return false;
	}

	// === Overrides ===

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Profile fetched here because onCreateView reads mUserProfile.
		mUserProfile = ETMUserProfile.getSharedProfile();
		mExclusions = mUserProfile.exclusionsArrayList;

		if (getArguments() != null) {
			mAllergiesOnly = getArguments().getBoolean("only", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_food_preferences_exclusions, container, false);

		//	Set diet type based excludes
		if ("anything".equals(mUserProfile.presetDiet)) {
			v.findViewById(R.id.dietTypeExcludesContainer).setVisibility(View.GONE);
		}
		// The excludes text is set even when its container is hidden.
		HashMap<String, String> presetDietExcludes = ETMUserProfile.getPresetDietExcludes();
		TextView dietTypeExcludesValue = (TextView)v.findViewById(R.id.dietTypeExcludesValue);
		dietTypeExcludesValue.setText(presetDietExcludes.get(mUserProfile.presetDiet));

		// Adapter for the token field's dropdown, built over PRESET_EXCLUSIONS.
		FilteredArrayAdapter<String> adapter = new FilteredArrayAdapter<String>(getContext(), R.layout.food_preference_token, ExclusionSuggestions.PRESET_EXCLUSIONS) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = l.inflate(R.layout.food_preference_token, parent, false);
				}

				((TextView)convertView.findViewById(R.id.title)).setText(getItem(position));
				return convertView;
			}

			@Override
			protected boolean keepObject(String _item, String _mask) {
				// Case-insensitive prefix match: typing "sal" keeps "Salmon" but not "Tuna", and
				// "nut" does not match "Tree Nuts".
				String item = _item.toLowerCase();
				String mask = _mask.toLowerCase();
				return item.startsWith(mask);
			}
		};

		//	Configure token view
		mFoodPreferencesTokenView = (FoodPreferencesTokenView)v.findViewById(R.id.tokenView);
		// Tokens are loaded from the profile only on a fresh start.
		if (savedInstanceState == null)
			mFoodPreferencesTokenView.setExclusions(mUserProfile.exclusionsArrayList);
		mFoodPreferencesTokenView.setAdapter(adapter);
		mFoodPreferencesTokenView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
		// Listener set after tokens are loaded, so the initial tokens don't go through
		// onTokenAdded.
		mFoodPreferencesTokenView.setTokenListener(this);

		//	Setup suggestions
		mSuggestionsAdapter = new FoodPreferencesSuggestionsAdapter(getSuggestions());
		ListView suggestionsListView = (ListView)v.findViewById(R.id.suggestionsListView);
		suggestionsListView.setAdapter(mSuggestionsAdapter);
		suggestionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String text = (String)mSuggestionsAdapter.getItem(position);

				// Headers and rows share one flat position space; the adapter says which kind was
				// tapped.
				if (!mSuggestionsAdapter.isSectionHeader(position)) {
					rowPressed(text, position);
				}
				else {
					sectionPressed(text, position);
				}
			}
		});

		return v;

	}

	@Override
	public void onPause() {
		super.onPause();

		//	Save exclusions
		if (!mAllergiesOnly || (mAllergiesOnly && mChangedExclusionsSinceLastSave)) {
			// Full mode saves on every pause; allergies-only mode saves only after a change since
			// the last save.
			saveExclusions();
			mChangedExclusionsSinceLastSave = false;
		}
	}

	public void removeExclusion(String value) {
		ETMUserProfileExclusion exclusion = null;
		// Removes only the first case-insensitive match.
		for (ETMUserProfileExclusion _exclusion : mExclusions) {
			if (_exclusion.value.equalsIgnoreCase(value)) {
				exclusion = _exclusion;
				break;
			}
		}
		if (exclusion != null) {
			mExclusions.remove(exclusion);
			mChangedExclusionsSinceLastSave = true;
		}
	}

	public void saveExclusions() {

		// Serializes the whole list and stores the JSON on the profile before sending it.
		String exclusionsJson = GsonHelper.getGson().toJson(mExclusions);
		mUserProfile.exclusions = exclusionsJson;

		WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
		// The reply from the "updateExclusionsJson" handler is ignored.
		bridge.callHandler("updateExclusionsJson", exclusionsJson, new WebViewJavascriptBridge.WVJBResponseCallback() {
			@Override
			public void callback(String data) {
				//	Do nothing
			}
		});
	}

	@Override
	public void onTokenAdded(String item) {
		// Skips items already in the list under any letter case, so a token re-added by
		// sectionPressed is not recorded twice.
		if (!isTokenExcluded(item)) {
			addExclusion(item);
			mSuggestionsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTokenRemoved(String item) {
		// Lower-casing does not change the match, which ignores case.
		removeExclusion(item.toLowerCase());
		mSuggestionsAdapter.notifyDataSetChanged();
	}
}
