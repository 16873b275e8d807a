/*
 * Drives the grocery module the way the Dart side does: DartGroceryExample calls it over the
 * engine of an EntryLoadingActivity, and a VendorServer started once for the class answers its
 * requests through a URL passed in a system property. Each test starts a fresh host, initializes
 * ordering, waits for Segment to finish setting up, and clears the connected retailer. open
 * catches the screens the module starts from their intents and builds them. load reports WebView
 * page loads to the module's WebViewClient. Since the module works on its own threads, results are
 * polled with await, which keeps running the main looper.
 */
package com.taltetor.ems_grocery_shopping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.activities.entry.EntryLoadingActivity;
import com.taltetor.ems_grocery_shopping.api.AnalyticsAPI;
import com.taltetor.ems_grocery_shopping.api.GroceryDeliveryAPI;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.constants.EMSAPIHelper;
import com.taltetor.ems_grocery_shopping.datasource.network.boss.Boss;
import com.taltetor.ems_grocery_shopping.datasource.network.boss.Mentos;
import com.taltetor.ems_grocery_shopping.feature.grocerydelivery.GroceryIntegratedShoppingActivity;
import com.taltetor.ems_grocery_shopping.feature.grocerydelivery.GroceryShoppingActivity;
import com.taltetor.ems_grocery_shopping.feature.grocerydelivery.SendToDeliveryPartnerActivity;
import com.taltetor.ems_grocery_shopping.gui.controls.WebViewWrapper;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnectConfiguration;

import com.segment.analytics.Analytics;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import dev.flutter.pigeon.FlutterDeliveryPartner;
import dev.flutter.pigeon.FlutterEMSItem;
import dev.flutter.pigeon.FlutterEMSRetailerInfo;
import standin.vendor.VendorServer;

/**
 * The grocery module as the Flutter side reaches it, against the vendor stand-in. Robolectric's WebView loads
 * nothing, so each retailer page is played here as the WebView would report it.
 */
@RunWith(RobolectricTestRunner.class)
public class GroceryConnectTest {

    /**
     * Three items in a fixed order. Eggs have no unit (null). The shopping test never adds
     * saffron, so its expected cart is ids 1 and 2.
     */
    private static final List<FlutterEMSItem> ITEMS = Arrays.asList(new FlutterEMSItem("1", "milk", 1.0, "gallon"),
            new FlutterEMSItem("2", "eggs", 12.0, null), new FlutterEMSItem("3", "saffron", 1.0, "jar"));

    /**
     * Shared by every test in the class; setting it up per test would mean a new server and URL
     * each time.
     */
    private static VendorServer vendors;
    private EntryLoadingActivity entry;
    private DartGroceryExample dart;

    /**
     * The server URL goes into a process-wide system property that the module reads under
     * EMSAPIHelper.SERVER_URL_PROPERTY. It must be set before any test runs so that every module
     * request reaches this server.
     */
    @BeforeClass
    public static void startVendors() throws IOException {
        vendors = new VendorServer();
        System.setProperty(EMSAPIHelper.SERVER_URL_PROPERTY, vendors.getUrl());
    }

    @AfterClass
    public static void stopVendors() {
        // Cleared before stopping, so no later test class inherits a URL that points at a stopped
        // server.
        System.clearProperty(EMSAPIHelper.SERVER_URL_PROPERTY);
        vendors.stop();
    }

    @Before
    public void startFlutterHost() throws ReflectiveOperationException {
        // Granted at install on a device; Segment, which initializing starts, checks it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // setup() runs the host through create, start and resume, so its Flutter engine and
        // messenger exist before DartGroceryExample reads them.
        entry = Robolectric.buildActivity(EntryLoadingActivity.class).setup().get();
        dart = new DartGroceryExample(entry);
        // result() is read without await here and in several tests below. result() calls
        // isError(), which would throw NullPointerException on an unanswered reply, so these calls
        // are expected to answer before send returns.
        assertNull(dart.initializeGroceryOrdering().result());
        awaitSegment();
        // The module keeps the connected retailer in a static cache; the last test's goes
        GroceryDeliveryAPI.setDeliveryOption(null);
    }

    @Test
    public void retailersForAZipCodeByPriorityWithTheirLogos() {
        // The same zip code is used by retailer(), so the order asserted here is the order connect
        // picks from.
        List<FlutterEMSRetailerInfo> retailers = await(dart.getRetailers("10001")).result();

        // The vendor the module does not know is left out
        assertEquals(Arrays.asList("safeway", "kroger", "walmartGrocery"), identifiers(retailers));
        FlutterEMSRetailerInfo kroger = retailers.get(1);
        assertEquals(FlutterDeliveryPartner.KROGER, kroger.getPartner());
        assertEquals("Kroger", kroger.getDisplayName());
        assertEquals("Groceries delivered by Kroger", kroger.getShortDescription());
        // Only the first four bytes are compared: the start of the PNG signature, enough to show
        // the logo is PNG data.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(kroger.getBannerLogoPngBytes(), 4));
        // A zip code with no retailers gives an empty list, not an error.
        assertTrue(await(dart.getRetailers("99999")).result().isEmpty());
    }

    @Test
    public void retailersWithoutTheVendorServerIsAnError() {
        // The URL is one the test expects to be unreachable. The finally block puts the shared
        // server back, because the property is process-wide and the next test would inherit the
        // bad URL.
        System.setProperty(EMSAPIHelper.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            assertTrue(await(dart.getRetailers("10001")).isError());
        } finally {
            System.setProperty(EMSAPIHelper.SERVER_URL_PROPERTY, vendors.getUrl());
        }
    }

    @Test
    public void choosingARetailerLogsInOnItsSiteAndConnectsIt() {
        // The answer is the identifier of the chosen retailer, and the same retailer then comes
        // back from getPreviouslyConnectedRetailer.
        assertEquals("kroger", connect("kroger").result());
        assertEquals("kroger", dart.getPreviouslyConnectedRetailer().result().getIdentifier());
    }

    @Test
    public void leavingTheRetailerLoginConnectsNothing() {
        DartGroceryExample.Reply<String> reply = dart.chooseRetailer(retailer("safeway"));
        // Pressing back on the login screen, before any account page loads, leaves the
        // chooseRetailer reply to be answered with an error.
        open(entry, GroceryShoppingActivity.class).onBackPressed();

        assertTrue(await(reply).isError());
        assertNull(dart.getPreviouslyConnectedRetailer().result());
    }

    @Test
    public void shoppingWithNoConnectedRetailerFails() {
        // Without a connected retailer, startShopping answers at once with an error; no screen is
        // opened.
        assertTrue(dart.startShopping(ITEMS).isError());
    }

    @Test
    public void shoppingAListPutsTheItemsFoundInTheCartAndUploadsTheReceipt() {
        connect("safeway");
        DartGroceryExample.Reply<List<FlutterEMSItem>> reply = dart.startShopping(ITEMS);
        // The module first starts SendToDeliveryPartnerActivity, and that screen starts the store
        // page, so open is applied twice to walk that chain.
        GroceryShoppingActivity store =
                open(open(entry, SendToDeliveryPartnerActivity.class), GroceryShoppingActivity.class);
        WebView web = store.findViewById(R.id.groceryShoppingWebView);
        String site = vendors.getUrl() + "/shop/safeway/";

        // The first report is for the page the module loaded. The module then moves to the first
        // item's search page, which the loop checks and reports in turn.
        load(web, null);
        for (FlutterEMSItem item : ITEMS) {
            assertEquals(site + "search?q=" + item.getParsedItemName(), web.getUrl());
            load(web, null);
            if (!item.getParsedItemName().equals("saffron")) {
                // Scripts call the interface with one string: a command, a dollar sign, then its
                // argument.
                page(web).callToMobileApp("addToCart$" + item.getParsedItemName());
            }
            // Pressing next moves the module to the next item's search URL. After the third item,
            // checkout is what is left.
            store.findViewById(R.id.nextButton).performClick();
        }
        store.findViewById(R.id.checkoutButton).performClick();
        load(web, null);
        // the module reads the checkout page's HTML as the receipt
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<ul><li>milk</li><li>eggs</li></ul>\"");
        // Reaching order-complete ends the session. The reply then carries the items added to the
        // cart, ids 1 and 2, with saffron left out.
        load(web, site + "order-complete");

        assertEquals(Arrays.asList("1", "2"), itemIds(await(reply).result()));
        // The receipt upload happens in the background, so the test waits for the first upload the
        // server recorded and fails after 30 seconds if none arrives.
        String receipt = await(() -> vendors.uploads.isEmpty() ? null : vendors.uploads.values().iterator().next());
        assertTrue(receipt, receipt.contains("<li>milk</li><li>eggs</li>"));
    }

    @Test
    public void shoppingAtAnIntegratedRetailerGoesThroughTheCartPreview() {
        connect("walmartGrocery");
        DartGroceryExample.Reply<List<FlutterEMSItem>> reply = dart.startShopping(ITEMS);
        GroceryIntegratedShoppingActivity preview =
                open(open(entry, SendToDeliveryPartnerActivity.class), GroceryIntegratedShoppingActivity.class);
        WebView web = preview.findViewById(R.id.groceryShoppingWebView);
        String site = vendors.getUrl() + "/shop/walmartGrocery/";

        // Retailers of this kind first show a cart preview page served from /preview/ instead of
        // the retailer's search pages.
        assertTrue(web.getUrl(), web.getUrl().startsWith(vendors.getUrl() + "/preview/"));
        load(web, null);
        // The cart detail event lists the offers added, ids 1 and 3, and those ids are exactly
        // what the reply answers with. The summary event that follows precedes the checkout.
        page(web).callToMobileApp("segmentTrack$[App] ATCSummary - Added to Cart Detail$"
                + "{\"offers\":[{\"taltetorItemId\":\"1\"},{\"taltetorItemId\":\"3\"}]}");
        page(web).callToMobileApp("segmentTrack$[App] ATCSummary - Added to Cart Summary");
        load(web, site + "checkout");
        load(web, site + "order-complete");

        assertEquals(Arrays.asList("1", "3"), itemIds(await(reply).result()));
    }

    @Test
    public void shoppingWhileTheRetailerIsUnavailableSaysSoUntilDismissed() {
        connect("safeway");
        dart.startShopping(ITEMS);
        System.setProperty(EMSAPIHelper.SERVER_URL_PROPERTY, "http://127.0.0.1:1");
        try {
            SendToDeliveryPartnerActivity sending = open(entry, SendToDeliveryPartnerActivity.class);
            // The dialog appears only after the module's request to the unreachable URL fails, so
            // the test waits for it.
            AlertDialog alert = await(() -> (AlertDialog) ShadowDialog.getLatestDialog());

            assertTrue(alert.isShowing());
            assertFalse(sending.isFinishing());
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The click's effect is posted to the main looper, so the looper must run before the
            // sending screen reports that it is finishing.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(sending.isFinishing());
        } finally {
            System.setProperty(EMSAPIHelper.SERVER_URL_PROPERTY, vendors.getUrl());
        }
    }

    @Test
    public void vendorRequestsAreSignedWithTheHmacOfTheirDate() {
        // Under the default configuration the server accepts the request with 200.
        assertEquals(200, new Mentos(false).checkAvailabilitySync("10001").getStatusCode());

        // After configuring a partner with key "key", signatures use that key. The test expects
        // the value shown for that sentence, and it expects the server to reject requests signed
        // this way with 401.
        EMSGroceryConnect.startWithConfiguration(
                EMSGroceryConnectConfiguration.configurationWithPartnerName("YOUR_PARTNER_NAME", "key"), entry);
        assertEquals("97yD9DBThCSxMpjmqm+xQ+9NWaFJRhdZl0edvC0aPNg=",
                Boss.getBossSignatureV2("The quick brown fox jumps over the lazy dog"));
        assertEquals(401, new Mentos(false).checkAvailabilitySync("10001").getStatusCode());
    }

    @Test
    public void itemBarStepsThroughTheListToCheckout() {
        connect("kroger");
        dart.startShopping(ITEMS);
        // The store screen is built directly from its own intent, not caught with open.
        GroceryShoppingActivity store = Robolectric.buildActivity(GroceryShoppingActivity.class, GroceryShoppingActivity
                .getIntent(true, DeliveryPartner.Kroger, GroceryShoppingActivity.Mode.STORE_VIEW, false)).setup().get();
        load(store.findViewById(R.id.groceryShoppingWebView), null);

        // The count is the number of items after the current one: two while on milk, then "1 Item
        // Left" in the singular, and "0 Items Left" on saffron.
        assertBar(store, "milk", "2\nItems Left", false, true, false);
        store.findViewById(R.id.nextButton).performClick();
        assertBar(store, "eggs", "1\nItem Left", true, true, false);
        store.findViewById(R.id.nextButton).performClick();
        assertBar(store, "saffron", "0\nItems Left", true, true, false);
        store.findViewById(R.id.nextButton).performClick();
        // Pressing next past the last item hides next and shows checkout. No item label is checked
        // at this point, and prev goes back to saffron.
        assertBar(store, null, "0\nItems Left", true, false, true);
        store.findViewById(R.id.prevButton).performClick();
        assertBar(store, "saffron", "0\nItems Left", true, true, false);
    }

    private static void assertBar(Activity store, String item, String left, boolean back, boolean next,
            boolean checkout) {
        if (item != null) {
            assertEquals(item, ((TextView) store.findViewById(R.id.parsedNameLabel)).getText().toString());
        }
        // The items-left count is the action view of options menu item 0. Its text is trimmed
        // before comparing.
        TextView itemsLeft = (TextView) shadowOf(store).getOptionsMenu().findItem(0).getActionView();
        assertEquals(left, itemsLeft.getText().toString().trim());
        assertEquals(back, store.findViewById(R.id.prevButton).getVisibility() == View.VISIBLE);
        assertEquals(next, store.findViewById(R.id.nextButton).getVisibility() == View.VISIBLE);
        assertEquals(checkout, store.findViewById(R.id.checkoutButton).getVisibility() == View.VISIBLE);
    }

    /**
     * Segment, started once a process, sets up on the main thread after fetching its settings; a test ending before
     * that would take the set-up with it, leaving Segment unusable for the tests after.
     */
    private static void awaitSegment() throws ReflectiveOperationException {
        // Reflection reaches the module's private static Analytics instance, which initializing
        // created.
        Field field = AnalyticsAPI.class.getDeclaredField("analytics");
        field.setAccessible(true);
        // The flag is a one-element array because the lambda can't assign a local variable.
        boolean[] ready = new boolean[1];
        ((Analytics) field.get(null)).onIntegrationReady("Segment.io", integration -> ready[0] = true);
        await(() -> ready[0] ? Boolean.TRUE : null);
    }

    /** Chooses the retailer and logs in on its site's login page; the site then shows the account page. */
    private DartGroceryExample.Reply<String> connect(String identifier) {
        DartGroceryExample.Reply<String> reply = dart.chooseRetailer(retailer(identifier));
        WebView web = open(entry, GroceryShoppingActivity.class).findViewById(R.id.groceryShoppingWebView);
        String site = vendors.getUrl() + "/shop/" + identifier + "/";
        // The login page must come up first. Loading the account page afterwards is what the
        // module takes as a successful login.
        assertEquals(site + "login", web.getUrl());
        load(web, site + "account");
        return await(reply);
    }

    private FlutterEMSRetailerInfo retailer(String identifier) {
        for (FlutterEMSRetailerInfo retailer : await(dart.getRetailers("10001")).result()) {
            if (retailer.getIdentifier().equals(identifier)) {
                return retailer;
            }
        }
        // Fails the test with the identifier when the retailer list for 10001 doesn't contain it.
        throw new AssertionError(identifier);
    }

    /**
     * A page load as the WebView reports it: started, put in the history, finished (the module acts on that a
     * second later). A url is where a link or form of the page leads; none is the page the module loaded.
     */
    private static void load(WebView web, String url) {
        if (url != null) {
            web.loadUrl(url);
        }
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, web.getUrl(), null);
        // If starting the page led the module to destroy the WebView, for example by closing its
        // screen, history and finish are not reported.
        if (!shadowOf(web).wasDestroyCalled()) {
            client.doUpdateVisitedHistory(web, web.getUrl(), false);
            client.onPageFinished(web, web.getUrl());
        }
        // Running the looper for one second of virtual time lets the module's delayed reaction to
        // onPageFinished run before load returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** What the page's scripts call: the module's "taltetor" interface. */
    private static WebViewWrapper page(WebView web) {
        return (WebViewWrapper) shadowOf(web).getJavascriptInterface("taltetor");
    }

    /** The next screen started from the given one; waits for screens that start after their work. */
    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent intent = await(() -> {
            // Every started intent is taken off the queue, including those for other screens,
            // which are skipped and lost. The loop ends when the queue is empty.
            for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (started.getComponent().getClassName().equals(screen.getName())) {
                    return started;
                }
            }
            return null;
        });
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static <T> DartGroceryExample.Reply<T> await(DartGroceryExample.Reply<T> reply) {
        // Polls for the Reply itself, not its result, so an answer whose result is null, such as
        // Void, still ends the wait.
        return await(() -> reply.isAnswered() ? reply : null);
    }

    /** Runs the main looper until the value is there; the module's work runs on threads of its own. */
    private static <T> T await(Supplier<T> value) {
        // Each round idles the main looper, asks the supplier, and sleeps 20 ms. A null from the
        // supplier means "not yet". After 30 seconds the test fails.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            if (result != null) {
                return result;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws, so the return below only satisfies the compiler.
        fail("Timed out");
        return null;
    }

    private static List<String> identifiers(List<FlutterEMSRetailerInfo> retailers) {
        List<String> identifiers = new ArrayList<>();
        for (FlutterEMSRetailerInfo retailer : retailers) {
            identifiers.add(retailer.getIdentifier());
        }
        return identifiers;
    }

    private static List<String> itemIds(List<FlutterEMSItem> items) {
        List<String> ids = new ArrayList<>();
        for (FlutterEMSItem item : items) {
            ids.add(item.getItemId());
        }
        return ids;
    }
}
