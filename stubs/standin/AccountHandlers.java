// Stands in for the page's script for premium, account and the drawer's extras, and for the server's
// purchase verification and account pages.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.ZonedDateTime;
import java.util.Collections;

final class AccountHandlers {
    private AccountHandlers() {
    }

    static void register() {
        Handlers.bridge("upgradedToPremium", c -> {
            User u = c.user();
            u.premium = subscriptionEnd(u) != null;
            return null;
        });
        Handlers.bridge("initPremiumSettings", c -> {
            User u = c.user();
            Handlers.EVAL.get("current_user_profile.save").handle(new Handlers.Call(null, Collections.singletonList(c.data), u, null));
            u.profile.addProperty("welcome_complete", true);
            return u.templates;
        });
    }

    /** verify-android-subscription/: a Play token not held by another user makes the user premium to the product's term. */
    static JsonObject verifySubscription(Backend b, User u, String token, String productId) {
        JsonArray products = b.defaults.getAsJsonArray("android_products");
        boolean known = token != null && !token.isEmpty() && products.contains(new JsonPrimitive(productId));
        User holder = known ? b.purchaseTokens.get(token) : null;
        boolean valid = known && (holder == null || holder == u);
        if (valid) {
            b.purchaseTokens.put(token, u);
            ZonedDateTime now = ZonedDateTime.now();
            u.profile.add("subscription", Json.obj("android_subscription_end",
                    (productId.contains("yearly") ? now.plusYears(1) : now.plusMonths(1)).toInstant().toString()));
            u.premium = true;
        }
        return Json.obj("valid", valid, "token_in_use", holder != null && holder != u, "invalid_token", !known, "regenerate_weeks", new JsonArray());
    }

    private static String subscriptionEnd(User u) {
        JsonElement subscription = u.profile.get("subscription");
        return subscription != null && subscription.isJsonObject() ? Json.str(subscription.getAsJsonObject(), "android_subscription_end") : null;
    }

    static boolean isPage(String path) {
        return path.equals("user/password/change/") || path.equals("email/") || path.equals("unsubscribe/") || path.matches("disconnect-[\\w-]+/");
    }

    /** The account pages the app opens in a WebView, filled from the user's state. */
    static String page(User u, String path) {
        String body;
        if (path.equals("user/password/change/")) {
            body = "<h1>Change password</h1><p>" + u.username + "</p><form method=\"post\"><input type=\"password\" name=\"old_password\">"
                    + "<input type=\"password\" name=\"new_password1\"><input type=\"password\" name=\"new_password2\"></form>";
        } else if (path.equals("email/")) {
            body = "<h1>E-mail addresses</h1><p>" + u.email + (Json.bool(u.profile, "receive_emails") ? " (receives e-mails)" : "") + "</p>";
        } else if (path.equals("unsubscribe/")) {
            String end = subscriptionEnd(u);
            body = "<h1>Subscription</h1><p>" + (u.premium ? "Premium subscription" + (end != null ? " until " + end : "")
                    + "</p><form method=\"post\"><button>Unsubscribe</button></form>" : "No subscription</p>");
        } else {
            String provider = path.substring("disconnect-".length(), path.length() - 1);
            body = "<h1>Disconnect " + provider + "</h1><p>" + (provider.equals(u.socialAuthProvider) ? u.username + " signs in with " + provider
                    : provider + " is not connected to " + u.username) + "</p>";
        }
        return "<html><body>" + body + "</body></html>";
    }
}
