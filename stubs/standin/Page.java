// Stands in for the app's web page in a WebView, as a Robolectric shadow of every WebView (Robolectric runs no JavaScript):
// page loads finish, a page of AppServerUrl's host puts its csrftoken cookie, and where the app's bridge (WVJBInterface) is
// added the page plays its side of the bridge: each handler call goes to the stand-in back end as the user of the
// sessionid cookie, and the reply goes back into the bridge (null when it fails, and a script error goes to the app's logErrors).
package standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.ixbetix.AppServerUrl;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Map;

@Implements(WebView.class)
public class Page extends ShadowWebView {
    private static final String BRIDGE = "WVJBInterface";
    private static final String FROM_APP = "WebViewJavascriptBridge._handleMessageFromNative(";

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith(AppServerUrl.getAppBaseUrl())) {
            CookieManager.getInstance().setCookie(AppServerUrl.getAppBaseUrl(), "csrftoken=" + Backend.get().newCsrfToken() + "; path=/");
        }
        // the shadow keeps the mode for later loads: a script runs in the page shown; no page loads
        if (url.startsWith("javascript:")) {
            performNoPageLoadClientCallbacks();
        } else {
            performSuccessfulPageLoadClientCallbacks();
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        if (getJavascriptInterface(BRIDGE) != null && script.startsWith(FROM_APP)) {
            final String message = script.substring(FROM_APP.length(), script.lastIndexOf(')'));
            // the page's script runs after the app's call returns, as in a WebView
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    receive(JsonParser.parseString(message).getAsJsonObject());
                }
            });
        }
    }

    /**
     * Each test is a new run of the app, as a new process would be: the app's process-wide state of the last one goes,
     * and the back end forgets its users. Robolectric keeps static fields from test to test.
     */
    @Resetter
    public static void reset() {
        ShadowWebView.reset();
        Backend.reset();
        clear("com.ixbetix.SharedWebViewApplication", "sharedWebView", "sharedJSBridge", "sharedCompositeWebViewClient");
        clear("com.ixbetix.AppHelpers", "sSharedJSBridge");
        clear("com.ixbetix.models.ETMAccount", "sharedAccount");
        clear("com.ixbetix.models.ETMUserProfile", "sharedProfile");
        clear("com.squareup.picasso.Picasso", "singleton");
        clear("org.greenrobot.eventbus.EventBus", "defaultInstance");
        clear("com.ixbetix.messages.BadgeMessagesList", "sBadgeMessagesList");
        clear("com.ixbetix.notifications.PushNotificationsList", "sPushNotificationsList");
        clear("com.ixbetix.activities.food_search.FoodSearchActivity", "cachedSearchData");
        clear("com.ixbetix.helper_classes.food_search.RecentlyAddedFoodsList", "sRecentlyAddedFoodsList");
        clear("com.ixbetix.models.ETMGroceriesAndPantryList", "currentGroceriesAndPantryList");
        set("com.ixbetix.models.ETMCalendarDietList", new com.ixbetix.models.ETMCalendarDietList(), "sharedCalendarDiets");
        com.ixbetix.activities.RegenerateWeekActivity.stopGenerating();
        com.ixbetix.AppHelpers.resetStaticFlags();
    }

    private static void clear(String className, String... fields) {
        set(className, null, fields);
    }

    private static void set(String className, Object value, String... fields) {
        try {
            Class<?> c = Class.forName(className, false, Page.class.getClassLoader());
            for (String name : fields) {
                java.lang.reflect.Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void receive(JsonObject message) {
        if (!message.has("handlerName")) {
            return; // a reply to a call of the page's: the page asks for none
        }
        String handlerName = message.get("handlerName").getAsString();
        JsonElement reply = null;
        synchronized (Backend.get()) {
            Handlers.Handler handler = Handlers.BRIDGE.get(handlerName);
            try {
                if (handler != null) {
                    reply = Json.tree(handler.handle(new Handlers.Call(message.get("data"), new ArrayList<JsonElement>(), user(), this)));
                }
            } catch (Handlers.NotLoggedIn e) {
                // the server refused the page's request: the reply is null
            } catch (Exception e) {
                callApp("logErrors", handlerName + ": " + e);
            }
        }
        if (message.has("callbackId")) {
            post(Json.obj("responseId", message.get("callbackId"), "responseData", reply));
        }
    }

    private User user() {
        String cookies = CookieManager.getInstance().getCookie(AppServerUrl.getAppBaseUrl());
        for (String cookie : cookies == null ? new String[0] : cookies.split(";")) {
            String[] nameAndValue = cookie.trim().split("=", 2);
            if (nameAndValue[0].equals("sessionid") && nameAndValue.length == 2) {
                return Backend.get().sessionUser(nameAndValue[1]);
            }
        }
        return null;
    }

    void callApp(String handlerName, String data) {
        post(Json.obj("handlerName", handlerName, "data", data));
    }

    private void post(JsonObject message) {
        Object bridge = getJavascriptInterface(BRIDGE);
        try {
            bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message.toString());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
