/*
 * Picks the fragment that fills this drawer screen and the action bar title, keyed either by a
 * "completeness" string or by the int extra "DrawerPosition" on the launching Intent. When the
 * string key is set it wins over the drawer id, both for the content fragment and for the title.
 * The string arrives through the handleCompletenessOnCreateRequirements override and is kept
 * across recreation via the "completeness" bundle entry. Whether the shared account is premium
 * decides between the real screen and a teaser image for some entries. Back presses close the open
 * drawer first, then let the shown fragment intercept, and activity results are passed on to
 * visible fragments.
 */
package com.ixbetix.activities.drawer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.Fragment;

import com.ixbetix.R;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.fragments.BlankFragment;
import com.ixbetix.fragments.WebViewFragment;
import com.ixbetix.fragments.account_info.AccountInfoFragment;
import com.ixbetix.fragments.collections.CollectionsBrowserFragment;
import com.ixbetix.fragments.custom_foods.CustomFoodsListFragment;
import com.ixbetix.fragments.drawer.MessagesFragment;
import com.ixbetix.fragments.drawer.PushNotificationsFragment;
import com.ixbetix.fragments.food_preferences.FoodPreferencesSummaryFragment;
import com.ixbetix.fragments.leftovers.LeftoversSettingsFragment;
import com.ixbetix.fragments.recurring_foods.RecurringFoodsListFragment;
import com.ixbetix.fragments.saved_plans.SavedPlansListFragment;
import com.ixbetix.fragments.tabs.GroceriesAndPantryPagerFragment;
import com.ixbetix.fragments.teaser.TeaserFragment;
import com.ixbetix.fragments.user_profile.DietOptionsFragment;
import com.ixbetix.fragments.user_profile.UpdateWeightFragment;
import com.ixbetix.fragments.user_profile.UserProfileFragment;
import com.ixbetix.fragments.weekly_layout.WeeklyLayoutFragment;
import com.ixbetix.helper_interfaces.OnBackPressedCallback;
import com.ixbetix.helper_interfaces.OnBackPressedFragmentInterface;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.slideshows.BasicWalkthroughFullImageSlideShowFragment;
import com.ixbetix.slideshows.PremiumWalkthroughFullImageFragment;
import com.ixbetix.slideshows.WhatsInPremiumSlideShowFragment;

import java.util.List;

public class ConcreteDrawerActivity extends AbstractDrawerActivity {

    /**
     * Null means the screen is driven by the drawer id; non-null selects the completeness path in
     * getContentFragment and onCreate.
     */
    private String mCompletenessKey;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_concrete_drawer;
    }

    /**
     * Stores the key as given without checking it; a key that no switch case matches ends up as a
     * BlankFragment with an unchanged title.
     */
    @Override
    protected void handleCompletenessOnCreateRequirements(String completenessKey) {
        mCompletenessKey = completenessKey;
    }

    /**
     * The completeness key is checked first, so an Intent carrying both a key and a drawer
     * position shows the key's screen.
     */
    @Override
    protected Fragment getContentFragment() {
        Fragment fragment;
        if (mCompletenessKey != null) {
            fragment = this.getFragmentFromCompletenessKey(mCompletenessKey);
        } else {
            fragment = this.getFragmentFromDrawerId(this.getCurrentDrawerId());
        }
        return fragment;
    }

    /**
     * Builds a new fragment for each call. An Intent without "DrawerPosition" gives id 0 from
     * getCurrentDrawerId, which matches no R.id case, so the default BlankFragment is shown.
     */
    private Fragment getFragmentFromDrawerId(int drawerId) {
        BaseFragment fragment;

        // Premium status is read once, when the fragment is built; a later change in the account
        // does not swap the fragment already chosen here.
        boolean isPremium = ETMAccount.getSharedAccount().isPremium;

        switch (drawerId) {
            case R.id.drawerAccountInfo:
                fragment = new AccountInfoFragment();
                break;
            case R.id.drawerBasicWalkthrough:
                // Both walkthrough entries request sensor portrait before their slideshow is
                // created, and shouldUnlockOnRestart singles out the same two ids.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                fragment = new BasicWalkthroughFullImageSlideShowFragment();
                break;
            case R.id.drawerCollections:
                fragment = new CollectionsBrowserFragment();
                break;
            case R.id.drawerCustomRecipesFoods:
                fragment = new CustomFoodsListFragment();
                break;
            case R.id.drawerDietOptions:
                fragment = new DietOptionsFragment();
                break;
            case R.id.drawerFoodPreferences:
                fragment = new FoodPreferencesSummaryFragment();
                break;
            case R.id.drawerGroceriesAndPantry:
                // Returns directly instead of assigning to fragment. Premium users get the pager
                // built with argument 0, while the add_food_to_pantry key builds it with 1.
                if (isPremium) {
                    return GroceriesAndPantryPagerFragment.newInstance(0);
                }
                return TeaserFragment.newInstance(R.drawable.grocery_list_teaser);
            case R.id.drawerKnowledge:
                String knowledgeUrl = "https://helpdesk.example/help_center";
                // The script appends a div holding a style rule that hides elements with class
                // back_to_planner, and it relies on jQuery's $ being present in the loaded page.
                String injectedJS = "javascript:var div = $('<div />', {html: '&shy;<style>.back_to_planner {display:none}</style>'}).appendTo('body');";
                fragment = WebViewFragment.newInstance(knowledgeUrl, injectedJS);
                break;
            case R.id.drawerLeftovers:
                // Free users get the leftovers teaser image in place of the settings screen, and
                // the title logic below switches to teaserTitle to match.
                if (isPremium) {
                    fragment = new LeftoversSettingsFragment();
                } else {
                    fragment = TeaserFragment.newInstance(R.drawable.leftovers_teaser_screen);
                }
                break;
            case R.id.drawerMessages:
                fragment = new MessagesFragment();
                break;
            case R.id.drawerPushNotifications:
                fragment = new PushNotificationsFragment();
                break;
            case R.id.drawerRecurringFoods:
                fragment = new RecurringFoodsListFragment();
                break;
            case R.id.drawerSavedPlans:
                fragment = new SavedPlansListFragment();
                break;
            case R.id.drawerSubscriberWalkthrough:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                fragment = new PremiumWalkthroughFullImageFragment();
                break;
            case R.id.drawerUpdateWeight:
                fragment = new UpdateWeightFragment();
                break;
            case R.id.drawerUserProfile:
                fragment = new UserProfileFragment();
                break;
            case R.id.drawerWeeklyLayout:
                fragment = new WeeklyLayoutFragment();
                break;
            case R.id.drawerWhatsPremium:
                fragment = new WhatsInPremiumSlideShowFragment();
                break;
            // Covers ids with no case of their own, including the 0 default, so the method never
            // returns null.
            default:
                fragment = new BlankFragment();
        }

        return fragment;
    }

    /**
     * Maps a completeness key to its screen. For premium-only keys reached by a free user, it
     * shows a teaser and logs a non-fatal Crashlytics exception instead of failing.
     */
    private Fragment getFragmentFromCompletenessKey(String completenessKey) {

        BaseFragment fragment;

        boolean isPremium = ETMAccount.getSharedAccount().isPremium;

        switch (completenessKey) {
            case "edited_food_preferences":
                fragment = new FoodPreferencesSummaryFragment();
                break;
            case "set_weight_goal":
                fragment = new UpdateWeightFragment();
                break;
            case "add_recurring_food":
                fragment = new RecurringFoodsListFragment();
                break;
            case "view_custom_food_screen":
                fragment = new CustomFoodsListFragment();
                break;
            case "setup_weekly_layout":
                fragment = new WeeklyLayoutFragment();
                break;
            case "setup_leftovers":
                if (isPremium) {
                    fragment = new LeftoversSettingsFragment();
                } else {
                    fragment = TeaserFragment.newInstance(R.drawable.leftovers_teaser_screen);
                    // Logs a non-fatal Crashlytics exception while still showing the teaser, so
                    // the user sees a screen either way.
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("Free user shown premium todo"));
                }
                break;
            case "add_food_to_pantry":
                if (isPremium) {
                    fragment = GroceriesAndPantryPagerFragment.newInstance(1);
                } else {
                    fragment = TeaserFragment.newInstance(R.drawable.leftovers_teaser_screen);
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("Free user shown premium todo"));
                }
                break;
            default:
                // The key text is put in the exception message, so the unmatched value shows up in
                // the Crashlytics report while the user gets a blank screen.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception("Profile todo key not accounted for : " + completenessKey));
                fragment = new BlankFragment();
        }

        return fragment;
    }

    /**
     * Final, so subclasses cannot change where the drawer id comes from. It reads the launching
     * Intent each time it is called, falling back to 0 when the extra is absent.
     */
    @Override
    protected final int getCurrentDrawerId() {
        int defaultId = 0;
        return this.getIntent().getIntExtra("DrawerPosition", defaultId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Home is shown as a menu icon, not an up arrow, on every screen this activity hosts.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.white_ic_menu_24dp);

        // After recreation the key comes back from the bundle; it is only present if it was
        // non-null when state was saved.
        if (savedInstanceState != null) {
            mCompletenessKey = savedInstanceState.getString("completeness");
        }

        // Uses the same priority as getContentFragment, so the title follows whichever path chose
        // the fragment.
        if (mCompletenessKey != null) {
            setActionBarTitleFromCompletenessKey(mCompletenessKey);
        } else {
            setActionBarTitleFromDrawerId(getCurrentDrawerId());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writing only non-null keys means a screen opened by drawer id restores with getString
        // returning null and stays in drawer-id mode.
        if (mCompletenessKey != null) {
            outState.putString("completeness", mCompletenessKey);
        }
    }

    /**
     * Has no default case, so an id without a case, such as 0, leaves whatever title the action
     * bar already had. Only the groceries and leftovers entries depend on premium status.
     */
    private void setActionBarTitleFromDrawerId(int drawerId) {

        boolean isPremium = ETMAccount.getSharedAccount().isPremium;

        switch (drawerId) {
            case R.id.drawerAccountInfo:
                getSupportActionBar().setTitle(R.string.drawerAccountInfo);
                break;
            case R.id.drawerBasicWalkthrough:
                getSupportActionBar().setTitle(R.string.drawerBasicWalkthrough);
                break;
            case R.id.drawerCollections:
                getSupportActionBar().setTitle(R.string.collections);
                break;
            case R.id.drawerCustomRecipesFoods:
                getSupportActionBar().setTitle(R.string.drawerCustomRecipesFoods);
                break;
            case R.id.drawerDietOptions:
                getSupportActionBar().setTitle(R.string.drawerDietOptions);
                break;
            case R.id.drawerFoodPreferences:
                getSupportActionBar().setTitle(R.string.drawerFoodPreferences);
                break;
            case R.id.drawerGroceriesAndPantry:
                // Free users see teaserTitle here because getFragmentFromDrawerId shows the
                // grocery teaser image for them.
                String groceriesTitle = isPremium ? getString(R.string.drawerGroceriesAndPantry) : getString(R.string.teaserTitle);
                getSupportActionBar().setTitle(groceriesTitle);
                break;
            case R.id.drawerKnowledge:
                getSupportActionBar().setTitle(R.string.drawerKnowledge);
                break;
            case R.id.drawerLeftovers:
                String leftoversTitle = isPremium ? getString(R.string.drawerLeftovers) : getString(R.string.teaserTitle);
                getSupportActionBar().setTitle(leftoversTitle);
                break;
            case R.id.drawerMessages:
                getSupportActionBar().setTitle(R.string.drawerMessages);
                break;
            case R.id.drawerPushNotifications:
                getSupportActionBar().setTitle(R.string.drawerPushNotifications);
                break;
            case R.id.drawerRecurringFoods:
                getSupportActionBar().setTitle(R.string.drawerRecurringFoods);
                break;
            case R.id.drawerSavedPlans:
                getSupportActionBar().setTitle(R.string.drawerSavedPlans);
                break;
            case R.id.drawerSubscriberWalkthrough:
                getSupportActionBar().setTitle(R.string.drawerSubscriberWalkthrough);
                break;
            case R.id.drawerUpdateWeight:
                getSupportActionBar().setTitle(R.string.drawerUpdateWeight);
                break;
            case R.id.drawerUserProfile:
                getSupportActionBar().setTitle(R.string.drawerUserProfile);
                break;
            case R.id.drawerWeeklyLayout:
                getSupportActionBar().setTitle(R.string.drawerWeeklyLayout);
                break;
            case R.id.drawerWhatsPremium:
                getSupportActionBar().setTitle(R.string.drawerWhatsPremium);
                break;
        }
    }

    /**
     * Mirrors getFragmentFromCompletenessKey case by case; the empty default leaves the title
     * unchanged for unknown keys.
     */
    private void setActionBarTitleFromCompletenessKey(String completenessKey) {

        boolean isPremium = ETMAccount.getSharedAccount().isPremium;

        switch (completenessKey) {
            case "edited_food_preferences":
                getSupportActionBar().setTitle(R.string.drawerFoodPreferences);
                break;
            case "set_weight_goal":
                getSupportActionBar().setTitle(R.string.drawerUpdateWeight);
                break;
            case "add_recurring_food":
                getSupportActionBar().setTitle(R.string.drawerRecurringFoods);
                break;
            case "view_custom_food_screen":
                getSupportActionBar().setTitle(R.string.drawerCustomRecipesFoods);
                break;
            case "setup_weekly_layout":
                // For a free user this case sets teaserTitle, while getFragmentFromCompletenessKey
                // builds WeeklyLayoutFragment for every user.
                String weeklyLayoutTitle = isPremium ? getString(R.string.drawerWeeklyLayout) : getString(R.string.teaserTitle);
                getSupportActionBar().setTitle(weeklyLayoutTitle);
                break;
            case "setup_leftovers":
                String leftoversTitle = isPremium ? getString(R.string.drawerLeftovers) : getString(R.string.teaserTitle);
                getSupportActionBar().setTitle(leftoversTitle);
                break;
            case "add_food_to_pantry":
                String groceriesPantryTitle = isPremium ? getString(R.string.drawerGroceriesAndPantry) : getString(R.string.teaserTitle);
                getSupportActionBar().setTitle(groceriesPantryTitle);
                break;
            default:
                break;
        }
    }

    /**
     * An open drawer takes the back press by itself closing; only with the drawer shut does the
     * press reach the fragment in the container or the default handling.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            this.mDrawerLayout.closeDrawers();
        } else {
            Fragment fragment = this.getSupportFragmentManager().findFragmentById(this.getFragmentContainerId());
            // A fragment implementing the interface decides whether back proceeds. If it never
            // invokes the callback, the press is consumed and the activity stays.
            if ((fragment instanceof OnBackPressedFragmentInterface)) {
                ((OnBackPressedFragmentInterface) fragment).onBackPressedInActivity(new OnBackPressedCallback() {
                    @Override
                    public void handleOnBackPressedInActivity() {
                        // The qualified super call runs the superclass back handling, not this
                        // override, so the drawer and fragment checks are not repeated.
                        ConcreteDrawerActivity.super.onBackPressed();
                    }
                });
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Returns false for the two walkthrough ids, the same ones whose fragments request sensor
     * portrait; every other id uses the superclass answer.
     */
    @Override
    protected boolean shouldUnlockOnRestart() {
        int drawerId = this.getCurrentDrawerId();
        if (drawerId == R.id.drawerBasicWalkthrough ||
                drawerId == R.id.drawerSubscriberWalkthrough) {
            return false;
        } else {
            return super.shouldUnlockOnRestart();
        }
    }

    /**
     * After the superclass handles the result, it is also delivered to each fragment that is
     * currently visible. Null entries in the list are skipped, and hidden fragments do not receive
     * it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        // The null check on the list guards the loop before it walks the fragment manager's
        // fragments.
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                if (fragment != null && fragment.isVisible()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
