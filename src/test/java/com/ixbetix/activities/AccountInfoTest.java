/*
 * Drives the account info screen that the drawer opens for a signed-in user. It checks which web
 * page each account menu item opens and what the server returns for it. page() taps an item,
 * expects a WebViewActivity with the given title and URL, and then fetches that URL itself with
 * the app's cookies, so the body is the page as the signed-in user gets it. The tests cover a free
 * account, a social-login account and a subscriber.
 */
package com.ixbetix.activities;

import static com.ixbetix.SignedIn.next;
import static com.ixbetix.SignedIn.drawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;
import com.ixbetix.AppServerUrl;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.whats_in_premium.WhatsInPremiumSlideShowActivity;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    private static ConcreteDrawerActivity accountInfo() {
        // Signs in a new free user and opens the account info entry of the drawer.
        return drawer(SignedIn.freeUser(), R.id.drawerAccountInfo, ConcreteDrawerActivity.class);
    }

    /** Taps the account menu item; returns the page the web screen it opens shows, as the host serves it to the user. */
    private static String page(ConcreteDrawerActivity account, int itemId, String path, String title) throws Exception {
        ((NavigationView) account.findViewById(R.id.accountMenu)).getMenu().performIdentifierAction(itemId, 0);
        WebViewActivity web = next(account, WebViewActivity.class);
        assertEquals(title, web.getTitle().toString());
        // The shadow WebView only records the URL without loading it, so the test requests the
        // page itself below.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(AppServerUrl.getAppBaseUrl() + path, url);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Sending the cookies the app stored for this URL makes the request carry the user's
        // session.
        c.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aFreeAccountChangesItsPasswordManagesItsEmailAndFindsNoPremiumForSaleInTheStore() throws Exception {
        ConcreteDrawerActivity account = accountInfo();
        // current() logs in again to read the server's record, so finding its username shows the
        // page was served for this user.
        assertTrue(page(account, R.id.changePassword, "user/password/change/", account.getString(R.string.accountInfoChangePassword))
                .contains(SignedIn.current().username));
        assertTrue(page(account, R.id.email, "email/", account.getString(R.string.accountInfoManageEmail)).contains(SignedIn.current().email));
        ((NavigationView) account.findViewById(R.id.accountMenu)).getMenu().performIdentifierAction(R.id.whatsPremium, 0);
        // the billing stand-in lists no products and holds no purchase: nothing to buy or restore
        WhatsInPremiumSlideShowActivity premium = next(account, WhatsInPremiumSlideShowActivity.class);
        // With no product details to load, the premium screen shows this error toast.
        assertEquals(premium.getString(R.string.errorLoadingDetails), ShadowToast.getTextOfLatestToast());
        // The upgrade button stays disabled.
        assertFalse(premium.findViewById(R.id.upgradeToPremiumButton).isEnabled());
        // Nothing is started, so there is nothing to buy or restore.
        assertNull(shadowOf(premium).getNextStartedActivity());
        // Neither the app's stored account nor the server's record became premium.
        assertFalse(ETMAccount.getSharedAccount().isPremium || SignedIn.current().premium);
    }

    @Test
    public void aSocialLoginIsDisconnectedInsteadOfAPasswordChange() throws Exception {
        Activity main = SignedIn.freeUser();
        // the user signs in with Facebook
        SignedIn.current().socialAuthProvider = "facebook";
        // The provider is set on the server record and on the app's shared profile, so the item's
        // title and the page the host serves both follow the social login.
        ETMUserProfile.getSharedProfile().socialAuthProvider = "facebook";
        ETMUserProfile.getSharedProfile().socialAuthName = "Facebook";
        ConcreteDrawerActivity account = drawer(main, R.id.drawerAccountInfo, ConcreteDrawerActivity.class);
        assertTrue(page(account, R.id.changePassword, "disconnect-facebook/?app=true", account.getString(R.string.accountInfoDisconnect, "Facebook"))
                .contains("signs in with facebook"));
    }

    @Test
    public void subscribersUnsubscribeOnTheHostOrManageAPlaySubscriptionInTheStore() throws Exception {
        Activity main = SignedIn.premiumUser();
        ConcreteDrawerActivity account = drawer(main, R.id.drawerAccountInfo, ConcreteDrawerActivity.class);
        // The premium user paid on the web, so the item leads to the host's unsubscribe page.
        assertTrue(page(account, R.id.unsubscribe, "unsubscribe/", account.getString(R.string.accountInfoUnsubscribe)).contains("Premium subscription"));

        // Giving the profile an in-app subscription end date switches the item to managing the
        // subscription in the store.
        ETMUserProfile.getSharedProfile().subscription = new HashMap<>();
        ETMUserProfile.getSharedProfile().subscription.put("android_subscription_end", "2027-01-01");
        // The account screen is opened again so that its menu is built from the changed profile.
        account = drawer(main, R.id.drawerAccountInfo, ConcreteDrawerActivity.class);
        ((NavigationView) account.findViewById(R.id.accountMenu)).getMenu().performIdentifierAction(R.id.manageSubscription, 0);
        Intent store = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened on this app's own listing, named by its package.
        assertEquals("market://details?id=" + account.getPackageName(), store.getDataString());
    }
}
