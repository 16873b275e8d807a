/*
 * Checks that DeliveryPartnerDetails, built from a vendor-list JSON entry, sorts page URLs into
 * page types and reads the login tokens and not-logged-in codes. The entry's baseUrl has no
 * scheme, and https URLs on that host are still classified. The search and checkout paths match by
 * prefix, as "/checkout/review" shows. Other paths on the host count as BaseUrl, and URLs on
 * another host count as UnknownPage. Both lists keep the order given in the JSON.
 */
package com.taltetor.ems_grocery_shopping.api.delivery;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.taltetor.ems_grocery_shopping.utility.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the manifest's SharedWebViewApplication is not in the build yet
public class DeliveryPartnerDetailsTest {

    @Test
    public void retailerFromVendorListClassifiesItsPagesAndReadsItsTokens() {
        JSON vendor = new JSON("{\"name\":\"kroger\",\"displayName\":\"Kroger\",\"baseUrl\":\"shop.test\","
                + "\"searchQuery\":\"/search?q=%s\",\"searchPage\":\"/search\",\"checkoutPage\":\"/checkout\","
                + "\"loginPage\":\"/signin\",\"loginTokens\":[\"Sign out\",\"My account\"],"
                + "\"apiCalls\":{\"isLoggedIn\":{\"notLoggedInCodes\":[401,403]}}}");

        DeliveryPartnerDetails details = DeliveryPartnerDetails.fromJSON(DeliveryPartner.Kroger, vendor);

        assertEquals(DeliveryPartnerPageType.SearchQuery, details.getPageType("https://shop.test/search?q=milk"));
        assertEquals(DeliveryPartnerPageType.CheckoutPage, details.getPageType("https://shop.test/checkout/review"));
        assertEquals(DeliveryPartnerPageType.LoginPage, details.getPageType("https://shop.test/signin"));
        assertEquals(DeliveryPartnerPageType.BaseUrl, details.getPageType("https://shop.test/weekly-ad"));
        assertEquals(DeliveryPartnerPageType.UnknownPage, details.getPageType("https://elsewhere.test/"));
        assertEquals(Arrays.asList("Sign out", "My account"), details.getLoginTokens());
        // The codes come from apiCalls.isLoggedIn.notLoggedInCodes, nested two objects deep.
        assertEquals(Arrays.asList(401, 403), details.getVendorAPILoggedInErrorCodes());
    }
}
