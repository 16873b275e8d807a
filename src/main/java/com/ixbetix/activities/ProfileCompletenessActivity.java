package com.ixbetix.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.recyclerView.AbstractRecyclerActivityWithShadows;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.messages.inactivity_messages.InactivityMessagesList;
import com.ixbetix.messages.inactivity_messages.ProfileCompletenessInactivityMessage;
import com.ixbetix.models.ETMProfileCompletenessObject;
import com.ixbetix.recyclerView_parts_advanced.adapters.profile_completeness.ProfileCompletenessAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the completeness checklist for the current user profile
 */
public class ProfileCompletenessActivity extends AbstractRecyclerActivityWithShadows {
	
	//Fields
	
	private ETMProfileCompletenessObject mProfileCompletenessObject;
	
	//Getters and setters
	
	@Override
	protected int getLayoutId() {
		return R.layout.view_recycler_view_with_shadows;
	}
	
	@Override
	protected RecyclerView.Adapter createNewAdapter() {
		return new ProfileCompletenessAdapter(mProfileCompletenessObject);
	}
	
	//Helpers
	
	/**
	 * Make a request to get the current profile completeness
	 */
	private void fetchCurrentProfileCompleteness() {
		showSpinner(new TimeoutLoadingDialogFragment());
		
		AppHelpers.getSharedJSBridge().callHandler("getCurrentProfileCompleteness", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
			@Override
			public void callback(String data) {
				// Gson parses untyped JSON numbers as Double, which is why the id is cast through
				// Double.
				Map<String, Object> profileMap = GsonHelper.fromJson(data, HashMap.class);
				
				// The id and resource URI are removed, so the map passed on holds only the
				// completeness entries.
				int itemId = ((Double) profileMap.remove("id")).intValue();
				String resourceUri = (String) profileMap.remove("resource_uri");
				mProfileCompletenessObject = new ETMProfileCompletenessObject(itemId, resourceUri, profileMap);
				
				//Initialize the components for the recycler view
				initializeRecyclerViewComponents();
				
				//Dismiss the spinner
				dismissSpinner();
			}
		});
	}
	
	//Overrides
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set as seen if this is the first time this is being opened
		if (savedInstanceState == null) {
			// The inactivity message is only marked completed on a fresh creation, not on
			// recreation.
			InactivityMessagesList.setInactivityMessageAsCompleted(this, ProfileCompletenessInactivityMessage.class);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The data is fetched on every start, so returning to this screen shows current
		// completeness, with the spinner each time.
		fetchCurrentProfileCompleteness();
	}
}
