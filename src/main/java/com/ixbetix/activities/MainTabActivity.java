package com.ixbetix.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ixbetix.R;
import com.ixbetix.activities.drawer.AbstractDrawerActivity;
import com.ixbetix.fragments.tabs.FreePlannerFragment;
import com.ixbetix.fragments.tabs.PremiumPlannerFragment;
import com.ixbetix.messages.BadgeMessage;
import com.ixbetix.messages.BadgeMessagesList;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.notifications.RebootReceiver;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

/**
 * Home planner screen inside the navigation drawer.
 */
public class MainTabActivity extends AbstractDrawerActivity {
	
    //Getters and setters
	
	@Override
	protected int getCurrentDrawerId() {
		return R.id.drawerPlannerHome;
	}
	
	//Overrides
	
	@Override
	protected Fragment getContentFragment() {
		// The premium flag is read each time the content fragment is requested.
		if (ETMAccount.getSharedAccount().isPremium) {
			return new PremiumPlannerFragment();
		} else {
			return new FreePlannerFragment();
		}
	}
	
	/**
	 * Defines the layout used by this activity
	 * @return The layout resource ID of the drawer layout
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.activity_main_drawer;
	}
	
	@Override
	public void onBackPressed() {
		// The back key closes an open drawer first. Only with the drawer closed does it ask to
		// quit.
		if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
			//Close drawer
			mDrawerLayout.closeDrawers();
		} else {
			//Show alert that the app will be closed, if they confirm then quit the app
			
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(R.string.quitTheAppMessage);
			alert.setCancelable(true);
			alert.setNegativeButton(R.string.cancel, null);
			alert.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// This finishes every activity in the task, not just this one, so the app
					// closes.
					finishAffinity();
				}
			});
			alert.show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Toolbar toolbar = findViewById(R.id.mainTabToolbar);
		setSupportActionBar(toolbar);
		
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.white_ic_menu_24dp);
		
		// This runs only on a fresh creation, not when the activity is recreated with saved state.
		if (savedInstanceState == null) {
			//See if they need to be shown a notice about the removal of the next meal button
			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			// The notice is only for users who have already seen the basic walkthrough and have
			// not yet seen this notice.
			if (prefs.getBoolean("shownBasicWalkthrough", false) && !prefs.getBoolean("nextMealRemoval", false)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.nextMealRemovalTitle);
				builder.setMessage(R.string.nextMealRemovalMessage);
				builder.setPositiveButton(R.string.okButtonText, null);
				builder.show();
				
				//Mark this as seen
				SharedPreferences.Editor edit = prefs.edit();
				// Setting this flag makes the notice show only once.
				edit.putBoolean("nextMealRemoval", true);
				edit.commit();
			}
			
			//If this is the first time initializing the app, add the default badge message
			if (!prefs.getBoolean("initializedMessages", false)) {
				ArrayList<BadgeMessage> currentMessageList = BadgeMessagesList.getMessagesList(MainTabActivity.this);
				BadgeMessage edamamInfoMessage = new BadgeMessage(getString(R.string.badgeMessageWelcome));
				edamamInfoMessage.markAsSeen();
				edamamInfoMessage.markAsClickedOn();
				
				//Add to internal list and save
				currentMessageList.add(edamamInfoMessage);
				BadgeMessagesList.saveList(this);
				
				//Mark as initialized
				SharedPreferences.Editor editor = prefs.edit();
				// The flag keeps the welcome message from being added again on later launches.
				editor.putBoolean("initializedMessages", true);
				editor.commit();
			}
		}
		
		//Schedule notifications
		RebootReceiver.scheduleMessages(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// getIntent then returns the latest intent rather than the one that first created the
		// activity.
		setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Logs 'install' and 'app activate' App Events.
		AppEventsLogger.activateApp(getApplication());
	}
}
