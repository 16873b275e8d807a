// Stands in for the grocery module's vendor back ends (EMSAPIHelper's hosts, Segment's) and the retailer sites its WebViews show: HTTP on 127.0.0.1.
package standin.vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers HTTP on a loopback port chosen when the server starts; getUrl gives its base address,
 * and answer routes each request by path. Paths under /v1/, /uploads/, /shop/ and /preview/ are
 * served without any check. Every other path first needs an Authorization header made of a known
 * api key, a colon and the Base64 HMAC-SHA256 of the Date header; without it the reply is 401.
 * Signed requests can list the vendors serving a postal code (each vendor's JSON links to pages on
 * this same server), get an upload link, or post a shopping list. A posted list is stored in
 * mPreviews and is named by its index in the preview URL that comes back. The retailer pages keep
 * one in-memory cart per vendor name: posts to cart fill it, and posting to checkout empties it.
 * An exception thrown while answering is turned into a 500 reply that carries its text.
 */
public class VendorServer {

    /** Api key → HMAC secret of the partners whose signed requests are answered. */
    private static final Map<String, String> PARTNERS = new HashMap<>();

    /** name, display name, priority, zip codes served. The last name is one the module does not know. */
    private static final String[][] VENDORS = {
            {"safeway", "Safeway", "1", "10001"},
            {"kroger", "Kroger", "2", "10001 30301"},
            {"walmartGrocery", "Walmart", "3", "10001"},
            {"cornerShop", "Corner Shop", "4", "10001"},
    };

    /** Hooks the retailer's add buttons; the module fills %s with its call back to the app. */
    private static final String ADD_TO_CART_JS = "(function(){var b=document.querySelectorAll('button.add');"
            + "for(var i=0;i<b.length;i++){b[i].addEventListener('click',function(){"
            + "var message='addToCart$'+this.value;%s});}})();";

    static {
        PARTNERS.put("YOUR_PARTNER_NAME", "YOUR_PARTNER_KEY");
    }

    private final HttpServer mServer;
    private final String mUrl;
    private final Map<String, List<String>> mCarts = new ConcurrentHashMap<>();
    private final List<JSONArray> mPreviews = new ArrayList<>();
    /** Receipts uploaded by file name. */
    public final Map<String, String> uploads = new ConcurrentHashMap<>();

    public VendorServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        mServer.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
        mServer.start();
    }

    /** The value for the module's EMSAPIHelper.SERVER_URL_PROPERTY. */
    public String getUrl() {
        return mUrl;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body = read(exchange.getRequestBody());
        if (path.startsWith("/v1/")) {
            // Segment: its project settings, and the events it uploads
            send(exchange, 200, "application/json", path.endsWith("/settings")
                    ? "{\"integrations\":{\"Segment.io\":{\"apiKey\":\"" + path.split("/")[3] + "\"}},\"plan\":{}}" : "{}");
        } else if (path.startsWith("/uploads/")) {
            uploads.put(path.substring("/uploads/".length()), body);
            send(exchange, 200, "text/plain", "");
        } else if (path.startsWith("/shop/")) {
            site(exchange, path.split("/"), query, body);
        } else if (path.startsWith("/preview/")) {
            preview(exchange, mPreviews.get(Integer.parseInt(path.substring("/preview/".length()))));
        } else if (!isSigned(exchange)) {
            send(exchange, 401, "application/json", "{\"message\":\"Unauthorized\"}");
        } else if (path.equals("/vendor-availability")) {
            JSONArray data = new JSONArray();
            for (String[] vendor : VENDORS) {
                if (Arrays.asList(vendor[3].split(" ")).contains(query.get("postalcode"))) {
                    data.put(vendor(vendor));
                }
            }
            send(exchange, 200, "application/json", new JSONObject().put("data", data).toString());
        } else if (path.equals("/latest-vendor-version")) {
            // Every vendor here is at version 1, so a caller at 1 has the latest.
            JSONArray data = new JSONArray();
            for (String[] vendor : VENDORS) {
                if (vendor[0].equals(query.get("name")) && Integer.parseInt(query.get("version")) < 1) {
                    data.put(vendor(vendor));
                }
            }
            send(exchange, 200, "application/json", new JSONObject().put("data", data).toString());
        } else if (path.equals("/cart-upload-url")) {
            send(exchange, 200, "application/json", new JSONObject().put("message", "ok")
                    .put("data", mUrl + "/uploads/" + query.get("filename")).toString());
        } else if (path.equals("/shop-recipe")) {
            // Integrated shopping: the list is put in a cart whose preview page the answer names
            synchronized (mPreviews) {
                mPreviews.add(new JSONObject(body).getJSONArray("items"));
                send(exchange, 200, "application/json",
                        new JSONObject().put("url", mUrl + "/preview/" + (mPreviews.size() - 1)).toString());
            }
        } else {
            send(exchange, 404, "application/json", "{\"message\":\"Not found\"}");
        }
    }

    /** The request's Authorization is the api key and the Base64 HMAC-SHA256 of its Date header. */
    private static boolean isSigned(HttpExchange exchange) {
        String date = exchange.getRequestHeaders().getFirst("Date");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int colon = authorization == null ? -1 : authorization.indexOf(':');
        String secret = colon < 0 ? null : PARTNERS.get(authorization.substring(0, colon));
        if (date == null || secret == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String signature = Base64.getEncoder().encodeToString(mac.doFinal(date.getBytes(StandardCharsets.UTF_8)));
            return signature.equals(authorization.substring(colon + 1));
        } catch (Exception e) {
            return false;
        }
    }

    /** The vendor definition the module reads (DeliveryPartnerDetails.fromJSON), its pages on this server. */
    private JSONObject vendor(String[] vendor) throws JSONException {
        String site = mUrl + "/shop/" + vendor[0] + "/";
        JSONObject json = new JSONObject()
                .put("name", vendor[0]).put("displayName", vendor[1]).put("version", 1)
                .put("priority", Integer.parseInt(vendor[2])).put("isEnabled", true).put("isPromoted", false)
                .put("description", "Groceries delivered by " + vendor[1])
                .put("thingsToKnow", "Delivery fees and minimums apply.")
                .put("baseUrl", site).put("launchPage", site).put("loginPage", site + "login")
                .put("searchQuery", site + "search?q=%s").put("spaceSeparatorAndroid", "+")
                .put("checkoutPage", site + "checkout").put("addToCartJS", ADD_TO_CART_JS)
                .put("loginTokens", tokens("loginTokens", "/account"))
                .put("checkoutTokens", tokens("checkoutTokens", "/checkout"))
                .put("orderCompleteTokens", tokens("orderCompleteTokens", "/order-complete"));
        if (vendor[0].equals("walmartGrocery")) {
            json.put("integratedShopping", new JSONObject().put("isEnabled", true).put("shopRecipePath", "/shop-recipe")
                    .put("checkoutUrl", site + "checkout")
                    .put("checkoutTriggerUrl", tokens("checkoutTriggerUrl", "/shop/walmartgrocery/checkout")));
        }
        return json;
    }

    private static JSONArray tokens(String key, String token) throws JSONException {
        return new JSONArray().put(new JSONObject().put(key, token));
    }

    /** A retailer's pages: sign in, search with add buttons, the cart at checkout, the order placed. */
    private void site(HttpExchange exchange, String[] path, Map<String, String> query, String body) throws IOException {
        String vendor = path[2];
        String page = path.length > 3 ? path[3] : "";
        List<String> cart = mCarts.computeIfAbsent(vendor, name -> new ArrayList<>());
        String html;
        if (page.equals("login") && exchange.getRequestMethod().equals("POST")) {
            redirect(exchange, "account");
            return;
        } else if (page.equals("login")) {
            html = "<h1>Sign in</h1><form method='post'><input name='email'><input name='password' type='password'>"
                    + "<button>Sign in</button></form>";
        } else if (page.equals("account")) {
            html = "<h1>Your account</h1><p>You are signed in.</p>";
        } else if (page.equals("search")) {
            String item = query.get("q") == null ? "" : query.get("q");
            html = "<h1>Results for " + item + "</h1><p>" + item + "</p>"
                    + "<button class='add' value='" + item + "' onclick=\"fetch('cart',{method:'POST',body:this.value})\">"
                    + "Add to cart</button>";
        } else if (page.equals("cart")) {
            cart.add(body);
            html = "<p>" + cart.size() + " in cart</p>";
        } else if (page.equals("checkout") && exchange.getRequestMethod().equals("POST")) {
            cart.clear();
            redirect(exchange, "order-complete");
            return;
        } else if (page.equals("checkout")) {
            html = "<h1>Checkout</h1><ul><li>" + String.join("</li><li>", cart) + "</li></ul>"
                    + "<form method='post'><button>Place order</button></form>";
        } else if (page.equals("order-complete")) {
            html = "<h1>Thank you</h1><p>Your order is placed.</p>";
        } else {
            html = "<h1>Welcome</h1><a href='login'>Sign in</a>";
        }
        send(exchange, 200, "text/html", "<html><body>" + html + "</body></html>");
    }

    /** The integrated cart: its page tells the app of the items added, then leads to the retailer's checkout. */
    private void preview(HttpExchange exchange, JSONArray items) throws IOException, JSONException {
        JSONArray offers = new JSONArray();
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            offers.put(new JSONObject().put("taltetorItemId", items.getJSONObject(i).getString("itemId")));
            list.append("<li>").append(items.getJSONObject(i).optString("name")).append("</li>");
        }
        String added = JSONObject.quote("segmentTrack$[App] ATCSummary - Added to Cart Detail$"
                + new JSONObject().put("offers", offers));
        send(exchange, 200, "text/html", "<html><body><h1>Your cart</h1><ul>" + list + "</ul>"
                + "<a href='" + mUrl + "/shop/walmartGrocery/checkout'>Continue to checkout</a><script>"
                + "taltetor.callToMobileApp(" + added + ");"
                + "taltetor.callToMobileApp('segmentTrack$[App] ATCSummary - Added to Cart Summary');"
                + "</script></body></html>");
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(303, -1);
        exchange.close();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int equals = pair.indexOf('=');
            values.put(equals < 0 ? pair : pair.substring(0, equals),
                    equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
        }
        return values;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
