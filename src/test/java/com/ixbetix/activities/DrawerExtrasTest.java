/*
 * Exercises drawer entries beyond the main screens: premium teasers, the free and subscriber
 * walkthroughs, support mail, the rating prompt, the help centre, the tooltips switch and logging
 * out. Each test signs in through SignedIn and works on the drawer of the screen it reaches.
 * menu() gets the drawer's NavigationView menu. tap() opens the drawer, taps an item and returns
 * the intent that item started, or null if it started none.
 */
package com.ixbetix.activities;

import static com.ixbetix.SignedIn.drawer;
import static com.ixbetix.SignedIn.openDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.ixbetix.AppServerUrl;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.entry.LoginOrSignupActivity;
import com.ixbetix.helper_classes.RatingMenuHelper;
import com.ixbetix.helper_classes.TooltipHelper;
import com.ixbetix.models.ETMAccount;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerExtrasTest {
    private static Menu menu(Activity screen) {
        return ((NavigationView) screen.findViewById(R.id.drawerList)).getMenu();
    }

    /**
     * The drawer is opened first so that the item is tapped the way a user reaches it.
     */
    private static Intent tap(Activity screen, int itemId) {
        openDrawer(screen);
        menu(screen).performIdentifierAction(itemId, 0);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aFreeUserSeesTeasersThatLeadToPremiumAndTheBasicWalkthrough() {
        Activity main = SignedIn.freeUser();
        ConcreteDrawerActivity groceries = drawer(main, R.id.drawerGroceriesAndPantry, ConcreteDrawerActivity.class);
        groceries.findViewById(R.id.learnAboutPremiumButton).performClick();
        Intent premium = shadowOf(groceries).getNextStartedActivity();
        assertEquals(ConcreteDrawerActivity.class.getName(), premium.getComponent().getClassName());
        // The teaser reopens the drawer screen with the DrawerPosition extra set to the premium
        // item. The default of 0 makes a missing extra fail this check.
        assertEquals(R.id.drawerWhatsPremium, premium.getIntExtra("DrawerPosition", 0));

        ConcreteDrawerActivity walkthrough = drawer(main, R.id.drawerBasicWalkthrough, ConcreteDrawerActivity.class);
        ViewPager slides = walkthrough.findViewById(R.id.slideshow);
        // The free walkthrough has 9 slides, so index 8 is the last one, where the end button is
        // tapped.
        assertEquals(9, slides.getAdapter().getCount());
        slides.setCurrentItem(8);
        walkthrough.findViewById(R.id.endWalkthroughButton).performClick();
        assertTrue(walkthrough.isFinishing());
    }

    @Test
    public void aSubscriberHasTheSubscriberWalkthrough() {
        ConcreteDrawerActivity walkthrough = drawer(SignedIn.premiumUser(), R.id.drawerSubscriberWalkthrough, ConcreteDrawerActivity.class);
        ViewPager slides = walkthrough.findViewById(R.id.slideshow);
        // Only more than one slide is required of the subscriber walkthrough.
        assertTrue(slides.getAdapter().getCount() > 1);
        walkthrough.findViewById(R.id.endWalkthroughButton).performClick();
        assertTrue(walkthrough.isFinishing());
    }

    @Test
    public void contactUsAndReportABugWriteToSupport() {
        Activity main = SignedIn.freeUser();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does. The
        // scheme-specific part of a SENDTO URI is the recipient.
        Intent contact = tap(main, R.id.drawerContactUs).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, contact.getAction());
        assertEquals("support@app.example", contact.getData().getSchemeSpecificPart());
        Intent bug = tap(main, R.id.drawerReportBug).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@app.example", bug.getData().getSchemeSpecificPart());
        // The bug report's subject names the app version.
        assertEquals("Android App V340 Bug", bug.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void onTheThirdDayOfUseTheAppAsksForARatingUntilTheUserAnswers() throws ReflectiveOperationException {
        java.lang.reflect.Field counted = RatingMenuHelper.class.getDeclaredField("hasAlreadyIncremented");
        counted.setAccessible(true);
        // The static flag is cleared so that the sign-in below counts a new day of use, even if
        // another sign-in in the same process set it.
        counted.setBoolean(null, false);
        // launched on two days before today
        RuntimeEnvironment.getApplication().getSharedPreferences("ratingPreferences", Context.MODE_PRIVATE).edit()
                .putInt("daysCount", 2).putLong("recentLogin", System.currentTimeMillis() - 24 * 3600_000L).commit();
        // With 2 days counted and the last login a day ago, this sign-in makes the third day, so
        // the rating menu is shown.
        Activity main = SignedIn.freeUser();
        assertTrue(menu(main).findItem(R.id.drawerRatingMenu).isVisible());
        tap(main, R.id.drawerRatingLike);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the click before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
        // Once the user has answered, the rating menu is hidden.
        assertFalse(menu(main).findItem(R.id.drawerRatingMenu).isVisible());
    }

    @Test
    public void theHelpCentreOpensAndHidesItsBackToPlannerLink() {
        ConcreteDrawerActivity help = drawer(SignedIn.freeUser(), R.id.drawerKnowledge, ConcreteDrawerActivity.class);
        assertEquals(help.getString(R.string.drawerKnowledge), help.getSupportActionBar().getTitle().toString());
        // The progress wrapper is hidden once the help page is shown.
        assertEquals(View.GONE, help.findViewById(R.id.webViewProgressBarWrapper).getVisibility());
        String js = shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadedUrl();
        // The last URL loaded into the WebView is script that adds CSS hiding the page's
        // back-to-planner link.
        assertTrue(js.startsWith("javascript:") && js.contains(".back_to_planner {display:none}"));
    }

    @Test
    public void theTooltipsSwitchTurnsTipsOff() {
        Activity main = SignedIn.freeUser();
        openDrawer(main);
        assertNotNull("the icon font of the item, from the library's assets", new GoogleMaterial().getTypeface(main));
        Switch tooltips = menu(main).findItem(R.id.drawerShowTooltips).getActionView().findViewById(R.id.tooltipsSwitch);
        assertTrue(tooltips.isChecked());
        // The switch is marked pressed before the click, as a finger press would leave it.
        tooltips.setPressed(true);
        tooltips.performClick();
        // The click turns tooltips off for the app.
        assertFalse(TooltipHelper.tooltipsEnabled(main));
    }

    @Test
    public void loggingOutForgetsTheSessionAndGoesToTheSignInScreen() {
        Activity main = SignedIn.freeUser();
        // After sign-in the app's cookies hold a session id with a non-empty value.
        assertTrue(CookieManager.getInstance().getCookie(AppServerUrl.getAppBaseUrl()).matches(".*sessionid=[^;]+.*"));
        Intent login = tap(main, R.id.drawerLogout);
        assertEquals(LoginOrSignupActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told not to sign in again by itself.
        assertTrue(login.getBooleanExtra("disableAutoLogin", false));
        // String.valueOf turns a missing cookie string into "null", which does not match, so
        // having no cookies at all also passes.
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(AppServerUrl.getAppBaseUrl())).matches(".*sessionid=[^;]+.*"));
        // The stored password is cleared, so the account cannot log in again by itself.
        assertNull(ETMAccount.getSharedAccount().password);
    }
}
