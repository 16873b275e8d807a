/*
 * Builds the navigation drawer that subclass activities share. onCreate picks one of three menus
 * from the profile's settings permission and premium status, then sets icons, fills the header
 * (greeting, completeness percentage, manager details for clients) and attaches an
 * ActionBarDrawerToggle. onDrawerItemSelected handles logout, the planner, email and rating items
 * directly. Other items are launched only after the drawer has finished closing: a
 * DrawerClosedCallback is stored first, then onDrawerClosed runs it once and clears it. Each
 * drawer open refreshes the completeness text, the unread message count and the tooltip switch.
 * Three static fields are shared by every instance: the completeness flag, the pending callback
 * and the open flag.
 */
package com.ixbetix.activities.drawer;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.activities.ProfileCompletenessActivity;
import com.ixbetix.activities.SingleFragmentActivity;
import com.ixbetix.activities.entry.LoginOrSignupActivity;
import com.ixbetix.helper_classes.LogoutHelper;
import com.ixbetix.helper_classes.RatingMenuHelper;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.helper_interfaces.DrawerClosedCallback;
import com.ixbetix.helper_interfaces.LaunchDrawerFragmentInterface;
import com.ixbetix.messages.BadgeMessagesList;
import com.ixbetix.messages.inactivity_messages.InactivityMessagesList;
import com.ixbetix.messages.inactivity_messages.ProfileCompletenessInactivityMessage;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMProfileCompletenessObject;
import com.ixbetix.models.ETMUserProfile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.squareup.picasso.Picasso;

public abstract class AbstractDrawerActivity extends SingleFragmentActivity
    implements LaunchDrawerFragmentInterface {

  /**
   * Protected so subclasses can open or close the drawer themselves.
   */
  protected DrawerLayout mDrawerLayout;
  private NavigationView mNavigationView;
  /**
   * Action view of the messages menu item, styled at the end of onCreate. setMessagesNumber writes
   * the unread count into it.
   */
  private TextView mMessagesNumber;
  /**
   * Receives drawer open and close events, and must also see option selections so the home button
   * toggles the drawer.
   */
  private ActionBarDrawerToggle mDrawerToggle;
  private TextView mProfileCompleteness;
  /**
   * Created in onCreate. onStart and stopAskingAboutRating depend on it, which works because
   * onStart always runs after onCreate.
   */
  private RatingMenuHelper mRatingMenuHelper;

  /**
   * Static and set back to false only on logout from the drawer. Once any instance sees 100
   * percent, later refreshes in this process show the 100 text without asking again until then.
   */
  private static boolean profileIs100PercentComplete = false;

  /**
   * Must return the id of an item in the inflated menu. If it does not, onCreate records a
   * non-fatal exception and no item is checked. Taps on this item only close the drawer.
   */
  abstract protected int getCurrentDrawerId();
  @Override protected int getFragmentContainerId() {
    return R.id.contentOutOfDrawer;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mDrawerLayout = findViewById(R.id.drawerLayout);
    mNavigationView = findViewById(R.id.drawerList);

    // The settings-edit check comes first. A premium account whose profile cannot edit settings
    // therefore gets the restricted menu, not the subscriber menu.
    if (!ETMUserProfile.getSharedProfile().getAllowSettingsEdit()) {
      mNavigationView.inflateMenu(R.menu.drawer_client_no_settings_edit);
    }
    else if (ETMAccount.getSharedAccount().isPremium) {
      mNavigationView.inflateMenu(R.menu.drawer_subscriber);
    }
    else {
      mNavigationView.inflateMenu(R.menu.drawer_free);
    }

    // One color state list is used for both text and icon tint, so the checked item's label and
    // icon change color together.
    ColorStateList colorList = ContextCompat.getColorStateList(this, R.color.drawer_item_color_state_list);
    mNavigationView.setItemTextColor(colorList);
    mNavigationView.setItemIconTintList(colorList);

    mNavigationView.setNavigationItemSelectedListener(onDrawerItemSelected());

    // Must run after a menu is inflated, because setDrawerMenuIcons only walks the items that
    // exist at that moment.
    setDrawerMenuIcons(mNavigationView);

    View header = mNavigationView.getHeaderView(0);

    header.findViewById(R.id.drawerHeaderProfileButton)
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            // Opening the profile screen is deferred: the callback waits until onDrawerClosed
            // fires after the close animation ends.
            mDrawerClosedCallback = new DrawerClosedCallback() {
              @Override public void closeFinished() {
                Intent profileIntent = new Intent(AbstractDrawerActivity.this, ProfileCompletenessActivity.class);
                startActivity(profileIntent);
              }
            };

            mDrawerLayout.closeDrawers();
          }
        });

    //Show Tooltips Switch
    MenuItem showTooltipsMenuItem = mNavigationView.getMenu().findItem(R.id.drawerShowTooltips);
    // Only some menu variants contain the tooltip item, so a missing item or switch is skipped.
    if(showTooltipsMenuItem != null){
      Switch tooltipsSwitch = (Switch)showTooltipsMenuItem.getActionView().findViewById(R.id
          .tooltipsSwitch);
      if(tooltipsSwitch != null){
        tooltipsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Log.i("AbstractDrawerActivity", "1onCheckedChanged: toggle tooltip"+isChecked);
            // isPressed is false when onDrawerOpened calls setChecked. Only a real user tap is
            // written to the tooltip setting, and syncing the switch on open never writes back.
            if(buttonView.isPressed()){
              Log.i("AbstractDrawerActivity", "2onCheckedChanged: toggle tooltip"+isChecked);
              TooltipHelper.toggleTooltipsEnabled(AbstractDrawerActivity.this, isChecked);
            }
          }
        });
      }
    }

    TextView headerText = header.findViewById(R.id.drawerHeaderProfileNameText);
    headerText.setText(getString(R.string.usernameGreeting, ETMAccount.getSharedAccount().userName));

    mProfileCompleteness = header.findViewById(R.id.drawerHeaderProfileCompletenessText);
    // First fill of the completeness text. It is fetched again on every drawer open.
    downloadAndDisplayCompletenessPercentage();

    ETMUserProfile profile = ETMUserProfile.getSharedProfile();

    if (profile.isClient) {
      //Hide the walkthrough and tooltip menu items if this account is the client of another profile
      //AND at least one of the client permissions is turned off.
      if(!profile.getAllowLessUsedFeatures() || !profile.getAllowWeekRegenerates() || !profile.getAllowDayRegenerates() || !profile.getAllowMealRegenerates()){
        // These items may be missing from the inflated menu variant, where findItem returns null.
        // Missing items are skipped so the others are still hidden.
        try{
          // Every id is looked up separately, so one missing item does not stop the others from
          // being hidden.
          for (int hiddenId : new int[] {R.id.drawerSubscriberWalkthrough, R.id.drawerBasicWalkthrough, R.id.drawerShowTooltips}) {
            MenuItem hiddenItem = mNavigationView.getMenu().findItem(hiddenId);
            if (hiddenItem != null) {
              hiddenItem.setVisible(false);
            }
          }
        } catch(Exception e){FirebaseCrashlytics.getInstance().recordException(e);}
      }

      // Each selected field is followed by a newline. With the company and username flags set, the
      // text is "Company\nuser\n", trailing newline included.
      StringBuilder clientInformationString = new StringBuilder();

      if (profile.managerDisplayCompanyName) {
        clientInformationString.append(profile.managerCompanyName).append("\n");
      }

      if (profile.managerDisplayUsername) {
        clientInformationString.append(profile.managerUsername).append("\n");
      }

      if (profile.managerDisplayRealName) {
        clientInformationString.append(profile.managerFullName).append("\n");
      }

      TextView managedBy = header.findViewById(R.id.managedByText);

      // If none of the three display flags is set, the builder stays empty and the label is hidden
      // instead of shown blank.
      if (!profile.managerDisplayCompanyName && !profile.managerDisplayUsername && !profile.managerDisplayRealName) {
        managedBy.setVisibility(View.GONE);
      }
      else {
        managedBy.setText(clientInformationString);
      }

      ImageView managerLogo = header.findViewById(R.id.managerImage);

      if (profile.managerDisplayLogo) {
        Picasso.with(this).load(ETMUserProfile.getSharedProfile().managerLogoUrl).into(managerLogo);
      }
      else {
        managerLogo.setVisibility(View.GONE);
      }

      // For clients the app's own header image is hidden, so the manager's name and logo take its
      // place.
      View etmDrawerImage = header.findViewById(R.id.etmDrawerImage);
      etmDrawerImage.setVisibility(View.GONE);
    }
    else {
      View managerInfo = header.findViewById(R.id.managerInfo);

      // The layout may not contain the manager block, so a null lookup is skipped.
      if (managerInfo != null) {
        managerInfo.setVisibility(View.GONE);
      }
    }

    //Handle rating display
    mRatingMenuHelper = new RatingMenuHelper(this);
    // Counts launch days for the rating helper. shouldShowRateMeMenu in onStart uses this count to
    // decide whether the rating menu shows.
    mRatingMenuHelper.incrementNumberOfDaysLaunchedIfNecessary();

    MenuItem currentDrawerItem = mNavigationView.getMenu().findItem(getCurrentDrawerId());

    if (currentDrawerItem != null) {
      currentDrawerItem.setChecked(true);
    }
    else {
      Log.e("AbstractDrawerActivity", "onCreate: currentDrawerId points to a null item; something is off.");
      FirebaseCrashlytics.getInstance().recordException(new Exception("onCreate: currentDrawerId points to a null item; something is off."));
    }

    mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open, R.string.drawer_close) {
      @Override public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

        // The pending action runs once and is then cleared. A close without a pending action, such
        // as swiping the drawer shut, does nothing extra.
        if (mDrawerClosedCallback != null) {
          mDrawerClosedCallback.closeFinished();
        }

        mDrawerClosedCallback = null;

        sDrawerIsOpen = false;
      }

      @Override public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        // Gives the opened drawer focus so key navigation starts inside it.
        mDrawerLayout.requestFocus();

        //Update profile completeness text
        downloadAndDisplayCompletenessPercentage();
        //Update messages number
        setMessagesNumber();

        //toggle the tooltips switch
        if(showTooltipsMenuItem != null){
          // Syncs the switch with the stored tooltip setting on each open, in case it changed
          // elsewhere. The listener ignores this change because the switch is not pressed.
          Switch tooltipsSwitch = (Switch)showTooltipsMenuItem.getActionView().findViewById(R.id
              .tooltipsSwitch);
          if(tooltipsSwitch != null){
            tooltipsSwitch.setChecked(TooltipHelper.tooltipsEnabled(AbstractDrawerActivity.this));
          }
        }

        sDrawerIsOpen = true;
      }
    };

    mDrawerLayout.addDrawerListener(mDrawerToggle);

    MenuItem messagesMenuItem = mNavigationView.getMenu().findItem(R.id.drawerMessages);
    // The messages item must be present in every menu variant, because its action view is used
    // here without a null check.
    mMessagesNumber = (TextView) MenuItemCompat.getActionView(messagesMenuItem);
    mMessagesNumber.setGravity(Gravity.CENTER_VERTICAL);
    mMessagesNumber.setTypeface(null, Typeface.BOLD);
    mMessagesNumber.setTextColor(ContextCompat.getColor(this, R.color.accent));
  }

  /**
   * The toggle gets the first chance at the selection, so the home button opens or closes the
   * drawer before any subclass handling.
   */
  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (mDrawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

 @Override protected void onResume() {
    super.onResume();
   //Show hamburger dot if unseen messages in Message list :)
   if(BadgeMessagesList.hasUnseenMessages(this)){
     getSupportActionBar().setHomeAsUpIndicator(R.drawable.hamburger_dot);
   }
   else{
     getSupportActionBar().setHomeAsUpIndicator(R.drawable.white_ic_menu_24dp);
   }
  }

  @Override protected void onStart() {
    super.onStart();

    // Rating menu visibility is recalculated on every start, so it picks up the day count and any
    // stop-asking choice.
    mNavigationView.getMenu().findItem(R.id.drawerRatingMenu)
        .setVisible(mRatingMenuHelper.shouldShowRateMeMenu());
  }

  protected final void setMessagesNumber() {

    // A count above zero is shown as a number: 3 shows "3". Zero or less clears the text, leaving
    // no badge.
    int messages = BadgeMessagesList.getNotClickedMessagesCount(this);

    if (messages > 0) {
      mMessagesNumber.setText(String.valueOf(messages));
    }
    else {
      mMessagesNumber.setText(null);
    }
  }

  /**
   * Three cases. Clients get the text hidden. After a 100 percent result, the cached flag shows
   * 100 with no request. Otherwise the percentage is fetched asynchronously and written when the
   * callback returns.
   */
  private void downloadAndDisplayCompletenessPercentage() {
    if (ETMUserProfile.getSharedProfile().isClient) {
      mProfileCompleteness.setVisibility(View.GONE);
      return;
    }
    else if (profileIs100PercentComplete) {
      mProfileCompleteness.setText(R.string.drawerProfileCompletenessPercent100);
      mProfileCompleteness.setVisibility(View.VISIBLE);
      return;
    }

    ETMProfileCompletenessObject.getCompletenessPercent(new ETMProfileCompletenessObject.CompletenessPercentCallback() {
      @Override public void success(int completeness) {

        // At 100 the profile-completeness inactivity message is marked completed and the static
        // flag is set, so later calls skip the fetch. A value such as 60 is formatted through the
        // percent string resource.
        if (completeness == 100) {
          mProfileCompleteness.setText(R.string.drawerProfileCompletenessPercent100);
          InactivityMessagesList.setInactivityMessageAsCompleted(AbstractDrawerActivity.this, ProfileCompletenessInactivityMessage.class);
          profileIs100PercentComplete = true;
        }
        else {
          mProfileCompleteness
              .setText(AbstractDrawerActivity.this.getString(R.string.drawerProfileCompletenessPercent, completeness));
        }

        mProfileCompleteness.setVisibility(View.VISIBLE);
      }

      // On failure the text and its visibility keep whatever they had before, and only the error
      // is recorded.
      @Override public void failure() {
        FirebaseCrashlytics.getInstance().recordException(new Exception("Could not get profile completeness percent"));
      }
    });
  }

  private NavigationView.OnNavigationItemSelectedListener onDrawerItemSelected() {
    return new NavigationView.OnNavigationItemSelectedListener() {
      @Override public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Any selection marks the drawer as not open, even before the close animation finishes.
        sDrawerIsOpen = false;

        // Reselecting the current screen only closes the drawer. Returning true keeps that item
        // checked.
        if (menuItem.getItemId() == getCurrentDrawerId()) {
          //close drawer
          mDrawerLayout.closeDrawers();
          return true;
        }

        switch (menuItem.getItemId()) {
          case R.id.drawerLogout: {
            //todo make more generic
            FirebaseCrashlytics.getInstance().log("Logout from drawer");
            // The completeness flag is reset so the next user's percentage is fetched again.
            // NEW_TASK with CLEAR_TASK removes every existing activity, so Back cannot return to
            // the logged-out screens. The extra tells the login screen not to sign in
            // automatically.
            LogoutHelper.logout(true);
            profileIs100PercentComplete = false;
            Intent logInLaunch = new Intent(AbstractDrawerActivity.this, LoginOrSignupActivity.class);
            logInLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            logInLaunch.putExtra("disableAutoLogin", true);
            startActivity(logInLaunch);

            break;
          }
          case R.id.drawerPlannerHome: {
            //Avoid stacking activities for the Planner while in the drawer
            Intent plannerLaunch = new Intent(AbstractDrawerActivity.this, MainTabActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainTabActivity instead of
            // stacking a new one on top.
            plannerLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(plannerLaunch);
            break;
          }
          case R.id.drawerContactUs: {
            AbstractDrawerActivity.this.contactUsEmail();
            break;
          }
          case R.id.drawerReportBug: {
            Uri emailUri = Uri.fromParts("mailto", "support@app.example", null);

            final Intent resultIntent = new Intent(Intent.ACTION_SENDTO, emailUri);

            try {
              // The subject includes the installed versionCode: version 42 gives "Android App V42
              // Bug". If the package lookup fails, the email opens without a subject.
              resultIntent.putExtra(Intent.EXTRA_SUBJECT, "Android App V" + getPackageManager()
                  .getPackageInfo(getPackageName(), 0).versionCode + " Bug");
            }
            catch (PackageManager.NameNotFoundException e) {
              FirebaseCrashlytics.getInstance().recordException(e);
            }

            startActivity(Intent.createChooser(resultIntent, AbstractDrawerActivity.this.getString(R.string.sendEmail)));
            break;
          }
          default: {
            // Only ids that map to drawer screens are launched. Rating and tooltip items are
            // handled inside shouldLaunchDrawerFragmentWithId.
            if (shouldLaunchDrawerFragmentWithId(menuItem.getItemId())) {
              closeDrawerAndLaunchDrawerFragment(menuItem.getItemId(), false);
            }

            break;
          }
        }

        // Returning false leaves the tapped item unchecked, so the current screen's item stays
        // highlighted.
        return false;
      }
    };
  }

  /**
   * Returns true only for ids that open a drawer screen. The three rating items run their action
   * here and return false. The tooltip row returns false because its switch handles the change.
   */
  @SuppressWarnings("RedundantIfStatement")
  private boolean shouldLaunchDrawerFragmentWithId(int drawerId) {
    switch (drawerId) {
      case R.id.drawerRatingDislike:
        launchRatingDislikeDialog();
        return false;
      case R.id.drawerRatingLike:
        launchRatingLikeDialog();
        return false;
      case R.id.drawerRatingStopAsking: {
        stopAskingAboutRating();

        Tracker mTracker = SharedWebViewApplication.getDefaultTracker();
        // Stopping the rating prompts is reported to analytics as a rating event.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("rating").setAction("Stop asking").build());
        return false;
      }
      case R.id.drawerShowTooltips:
        return false;
      default:
        return true;
    }
  }

  /**
   * The launch waits until the drawer has fully closed, so the new activity does not start during
   * the close animation.
   */
  private void closeDrawerAndLaunchDrawerFragment(final int drawerId, final boolean viewsShouldBeShown) {
    mDrawerClosedCallback = new DrawerClosedCallback() {
      @Override public void closeFinished() {
        launchDrawerFragmentWithId(drawerId, viewsShouldBeShown);
      }
    };

    mDrawerLayout.closeDrawers();
  }

  /**
   * The positive button opens the store page and stops further rating prompts. The negative button
   * only dismisses, so the rating menu can still appear later.
   */
  private void launchRatingLikeDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.ratingLikeDialogTitle);
    builder.setMessage(R.string.ratingLikeDialogMessage);
    builder.setPositiveButton(R.string.rateUs, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        rateApp();
        stopAskingAboutRating();
      }
    });

    builder.setNegativeButton(R.string.noThanks, null);

    builder.create().show();
  }

  /**
   * The positive button opens an email chooser, logs an analytics event and stops further prompts.
   * The negative button only dismisses.
   */
  private void launchRatingDislikeDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.ratingDislikeDialogTitle);
    builder.setMessage(R.string.ratingDislikeDialogMessage);
    builder.setPositiveButton(R.string.emailUs, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialogInterface, int i) {
        contactUsEmail();

        Tracker mTracker = SharedWebViewApplication.getDefaultTracker();
        mTracker.send(new HitBuilders.EventBuilder().setCategory("rating").setAction("Dislike, contact us").build());

        stopAskingAboutRating();
      }
    });

    builder.setNegativeButton(R.string.noThanks, null);

    builder.create().show();
  }

  private void rateApp() {
    AppHelpers.sendUserToEtmPlayStore(this);

    Tracker mTracker = SharedWebViewApplication.getDefaultTracker();
    mTracker.send(new HitBuilders.EventBuilder().setCategory("rating").setAction("Going to Play Store").build());
  }

  private void contactUsEmail() {
    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
    startActivity(Intent.createChooser(emailIntent, getString(R.string.sendEmail)));
  }

  /**
   * The choice is stored through the helper, and the menu is hidden now rather than waiting for
   * the next onStart.
   */
  private void stopAskingAboutRating() {
    mRatingMenuHelper.stopAskingAboutRating();
    mNavigationView.getMenu().findItem(R.id.drawerRatingMenu).setVisible(false);
  }

  /**
   * Walks top-level items and one level of submenus. A parent item with a submenu gets no icon
   * itself, and deeper levels are not visited.
   */
  private void setDrawerMenuIcons(NavigationView navView) {
    Menu menu = navView.getMenu();

    for (int menuPos = 0; menuPos < menu.size(); menuPos++) {
      MenuItem item = menu.getItem(menuPos);

      if (item.hasSubMenu()) {
        SubMenu subMenu = item.getSubMenu();

        for (int subMenuPos = 0; subMenuPos < subMenu.size(); subMenuPos++) {
          setMenuItemIcon(subMenu.getItem(subMenuPos));
        }
      }
      else {
        //TODO: Make scratch paper list for icon library as items show up
        setMenuItemIcon(item);
      }
    }
  }

  /**
   * Most icons come from icon-font libraries and are converted to bitmap drawables. An id with no
   * case gets only a Crashlytics log line, not an icon.
   */
  private void setMenuItemIcon(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.drawerRatingDislike: {
        item.setIcon(R.drawable.white_thumbs_down_24);
        break;
      }
      case R.id.drawerRatingLike: {
        item.setIcon(R.drawable.white_thumbs_up_24);
        break;
      }
      case R.id.drawerRatingStopAsking: {
        item.setIcon(R.drawable.white_cancel_24);
        break;
      }
      case R.id.drawerLogout: {
        item.setIcon(AppHelpers.drawableToBitmapDrawable(
            new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_logout).actionBar()));
        break;
      }
      case R.id.drawerPlannerHome: {
        item.setIcon(
            AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_home).actionBar()));
        break;
      }
      case R.id.drawerKnowledge: {
        item.setIcon(
            AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_help_outline).actionBar()));
        break;
      }
      case R.id.drawerFoodPreferences: {
        item.setIcon(AppHelpers.drawableToBitmapDrawable(
            new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_pencil_box_outline).actionBar()));
        break;
      }
      case R.id.drawerBasicWalkthrough: {
        item.setIcon(
            AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_map_signs).actionBar()));
        break;
      }
      case R.id.drawerSubscriberWalkthrough: {
        item.setIcon(
            AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_map_signs).actionBar()));
        break;
      }
      case R.id.drawerWhatsPremium: {
        item.setIcon(AppHelpers.drawableToBitmapDrawable(
            new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_arrow_up_bold_circle).actionBar()));
        break;
      }
      case R.id.drawerContactUs: {
        item.setIcon(AppHelpers.drawableToBitmapDrawable(
            new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_email_outline).actionBar()));
        break;
      }
      case R.id.drawerUserProfile: {
        item.setIcon(AppHelpers.drawableToBitmapDrawable(
            new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_person_outline).actionBar()));
        break;
      }
        case R.id.drawerSavedPlans: {
            item.setIcon(AppHelpers.drawableToBitmapDrawable(
                    new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_calendar_multiple).actionBar()));
            break;
        }
      case R.id.drawerMessages: {
        item.setIcon(AppHelpers.drawableToBitmapDrawable(
            new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_chat_bubble_outline).actionBar()));
        break;
      }
      case R.id.drawerUpdateWeight: {
        item.setIcon(AppHelpers.drawableToBitmapDrawable(
            new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_scale_bathroom).actionBar()));
        break;
      }
      case R.id.drawerAccountInfo: {
        item.setIcon(
            AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_info_outline).actionBar()));
        break;
      }
      case R.id.drawerDietOptions: {
        item.setIcon(AppHelpers.drawableToBitmapDrawable(
            new IconicsDrawable(this).icon(CommunityMaterial.Icon2.cmd_image_filter_center_focus).actionBar()));
        break;
      }
      case R.id.drawerCustomRecipesFoods: {
        item.setIcon(AppHelpers.drawableToBitmapDrawable(
            new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_food_variant).actionBar()));
        break;
      }
      case R.id.drawerLeftovers: {
        item.setIcon(
            AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_fridge).actionBar()));
        break;
      }
      case R.id.drawerRecurringFoods: {
        item.setIcon(
            AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_replay).actionBar()));
        break;
      }
      case R.id.drawerReportBug: {
        item.setIcon(
            AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(CommunityMaterial.Icon.cmd_bug).actionBar()));
        break;
      }
      case R.id.drawerPushNotifications: {
        item.setIcon(
            AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_alarm_add).actionBar()));
        break;
      }
      case R.id.drawerWeeklyLayout: {
        item.setIcon(R.drawable.white_calendar_pencil_drawer_48);
        break;
      }
      case R.id.drawerGroceriesAndPantry: {
        item.setIcon(R.drawable.white_groceries_48_full);
        break;
      }
      case R.id.drawerCollections: {
        item.setIcon(R.drawable.white_collections_24);
        break;
      }
        case R.id.drawerShowTooltips:{
            item.setIcon(
                    AppHelpers.drawableToBitmapDrawable(new IconicsDrawable(this).icon(GoogleMaterial.Icon.gmd_announcement).actionBar()));
            break;
        }
      default: {
        FirebaseCrashlytics.getInstance().log("setDrawerMenuIcons: Menu item without icon: "+item.getTitle());
        break;
      }
    }
  }

  /**
   * Starts ConcreteDrawerActivity, passing the menu item id under "DrawerPosition". The "unlock"
   * extra is added only when true, so the receiver must treat a missing extra as false.
   */
  @Override public void launchDrawerFragmentWithId(int drawerPosition, boolean viewsShouldBeUnlocked) {
    Intent drawerIntent = new Intent(getApplicationContext(), ConcreteDrawerActivity.class);
    drawerIntent.putExtra("DrawerPosition", drawerPosition);

    if (viewsShouldBeUnlocked) {
      drawerIntent.putExtra("unlock", true);
    }

    startActivity(drawerIntent);
  }

  /**
   * Static, so one pending action is shared by every instance of every subclass. It is set just
   * before closeDrawers and cleared by onDrawerClosed after it runs.
   */
  private static DrawerClosedCallback mDrawerClosedCallback;

  /**
   * Set true when the drawer opens. Set false when it closes or an item is selected.
   */
  public static boolean sDrawerIsOpen;

}
