// Stands in for the app's server over HTTP on 127.0.0.1: login, signup, logout, the social sign-ins (no
// account), the plan summary, food, collection and barcode search, the plan's and the grocery list's download pages, the
// grocery list's order page, purchase verification and the account pages (AccountHandlers). start() starts it and points
// AppServerUrl at it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class StandIn {
    /** The setting AppServerUrl.getAppBaseUrl() reads. */
    public static final String BASE_URL = "app.base.url";
    private static HttpServer sServer;

    private StandIn() {
    }

    /** Starts the server on a free port, once, and sets the base URL to it; returns that URL. */
    public static synchronized String start() throws Exception {
        if (sServer == null) {
            final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StandIn::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread thread = new Thread(r, "stand-in server");
                thread.setDaemon(true);
                return thread;
            }));
            // started from a daemon thread, so that its dispatcher thread is one too and never keeps a run alive
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            sServer = server;
            System.setProperty(BASE_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        return System.getProperty(BASE_URL);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        Map<String, String> cookies = new HashMap<>();
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<String>())) {
            for (String cookie : header.split(";")) {
                String[] nameAndValue = cookie.trim().split("=", 2);
                cookies.put(nameAndValue[0], nameAndValue.length == 2 ? nameAndValue[1] : "");
            }
        }
        boolean post = exchange.getRequestMethod().equals("POST");
        if (post) {
            params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        String path = exchange.getRequestURI().getPath().substring(1);
        Backend b = Backend.get();
        int status = 200;
        Object body;
        try {
            synchronized (b) {
                String csrf = exchange.getRequestHeaders().getFirst("X-CSRFToken");
                User u = b.sessionUser(cookies.get("sessionid"));
                if (post && (csrf == null || !csrf.equals(cookies.get("csrftoken")) || !b.isCsrfToken(csrf))) {
                    status = 403;
                    body = "CSRF verification failed.";
                } else if (path.equals("user/login_app/")) {
                    u = b.login(params.get("username"), params.get("password"));
                    status = u == null ? 400 : 200;
                    body = u == null ? Json.obj("__all__", Collections.singletonList("Please enter a correct username and password.")) : loggedIn(exchange, b, u, false);
                } else if (path.equals("user/get-app-data/")) {
                    status = u == null ? 403 : 200;
                    body = u == null ? Json.obj("detail", "Not logged in.") : u.account();
                } else if (path.equals("user/register-free-account/") || path.startsWith("create_social_user/")) {
                    String provider = null;
                    String username = params.get("username");
                    String email = params.get("email");
                    if (path.startsWith("create_social_user/")) {
                        provider = path.split("/")[1];
                        JsonObject details = JsonParser.parseString(params.get("user_info")).getAsJsonObject().getAsJsonObject("details");
                        username = Json.str(details, "username");
                        email = Json.str(details, "email");
                    }
                    Object created = provider == null && !"on".equals(params.get("tos"))
                            ? Json.obj("tos", Collections.singletonList("You must accept the terms of service."))
                            : b.signup(username, email, params.get("password1"), params.get("password2"), provider);
                    status = created instanceof User ? 200 : 400;
                    body = created instanceof User ? loggedIn(exchange, b, (User) created, "apple-id".equals(provider)) : created;
                } else if (path.equals("user/logout_app/")) {
                    b.endSession(cookies.get("sessionid"));
                    body = "";
                } else if (path.equals("login_with_token/facebook/")) {
                    body = "None";
                } else if (path.equals("login_with_auth_code/google-oauth2/")) {
                    body = Json.obj("choose_username_email", true, "access_token", params.get("code"));
                } else if (path.equals("login_with_auth_code/apple-id/")) {
                    body = Json.obj("sessionid", null, "choose_username_email", true, "access_token", params.get("code"),
                            "decoded_data", Json.obj("email", "", "sub", params.get("code")));
                } else if (path.startsWith("pantry/amazonfresh/")) {
                    body = GroceryHandlers.orderPage(path.split("/")[2]);
                } else if (u == null) {
                    status = 403;
                    body = "";
                } else if (path.equals("verify-android-subscription/")) {
                    body = AccountHandlers.verifySubscription(b, u, params.get("purchase_token"), params.get("subscription_id"));
                } else if (!post && AccountHandlers.isPage(path)) {
                    body = AccountHandlers.page(u, path);
                } else if (path.equals("groceries/download-email/")) {
                    body = GroceryHandlers.downloadPage(u, "Grocery list", params.get("start"), params.get("end"), GroceryHandlers.items(u.groceries));
                } else if (path.equals("plan/download-email/")) {
                    String end = params.getOrDefault("end", params.get("start"));
                    body = GroceryHandlers.downloadPage(u, "Meal plan", params.get("start"), end, PlannerHandlers.plan(u, params.get("start"), end));
                } else if (path.equals("weeklyplanner/get-plan-summary/")) {
                    body = planSummary(u, params.get("date_range"));
                } else if (path.equals("food/search2/")) {
                    body = search(u, params.get("q"), JsonParser.parseString(params.get("filters")).getAsJsonArray());
                } else if (path.equals("food/collection_foods_search/")) {
                    List<JsonElement> found = new ArrayList<>();
                    for (JsonElement c : u.collections) {
                        if (!params.containsKey("collection_id") || c.getAsJsonObject().get("id").getAsString().equals(params.get("collection_id"))) {
                            found.addAll(foodsOf(c.getAsJsonObject()));
                        }
                    }
                    body = results(params.get("q"), "collection_foods", found);
                } else if (path.equals("food/barcode_search/")) {
                    JsonObject food = b.foods.byBarcode(params.get("barcode"));
                    body = food == null ? Json.obj("status", 0, "error", "No food was found for the barcode " + params.get("barcode") + ".")
                            : Json.obj("status", 1, "barcode_data", Json.obj("food_name", food.get("food_name")), "search_results", Json.array(Collections.singletonList(food)));
                } else {
                    status = 404;
                    body = "";
                }
            }
        } catch (RuntimeException e) {
            status = 500;
            body = "Server Error (500): " + e;
        }
        byte[] bytes = (body instanceof String ? body : Json.tree(body)).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof String ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject loggedIn(HttpExchange exchange, Backend b, User u, boolean withSession) {
        String session = b.newSession(u);
        exchange.getResponseHeaders().add("Set-Cookie", "sessionid=" + session + "; Path=/");
        JsonObject account = u.account();
        if (withSession) {
            account.addProperty("sessionid", session);
        }
        return account;
    }

    /** The plans in the range (MM/dd/yyyy-MM/dd/yyyy) and their average calories and macros a day. */
    private static Object planSummary(User u, String dateRange) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);
        String[] range = dateRange.split("-");
        String first = LocalDate.parse(range[0], format).toString();
        String last = LocalDate.parse(range[1], format).toString();
        String[] keys = {"calories", "carbs", "fats", "proteins"};
        double[] totals = new double[keys.length];
        int plans = 0;
        for (JsonObject diet : u.days.subMap(first, true, last, true).values()) {
            plans++;
            for (JsonElement meal : diet.getAsJsonArray("meals")) {
                for (JsonElement e : meal.getAsJsonObject().getAsJsonArray("foods")) {
                    JsonObject item = e.getAsJsonObject();
                    for (int i = 0; i < keys.length; i++) {
                        totals[i] += Foods.nutrient(item.getAsJsonObject("food"), keys[i], item.get("amount").getAsDouble(), item.get("units").getAsInt());
                    }
                }
            }
        }
        if (plans == 0) {
            return "None";
        }
        JsonObject stats = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            stats.addProperty(keys[i], Math.round(totals[i] / plans));
        }
        return Json.obj("num_plans", plans, "plan_stats", stats);
    }

    /** {filter: {results, total_results}} for each filter asked for: the foods of its kind whose names hold every word of q. */
    private static JsonObject search(User u, String q, JsonArray filters) {
        Foods foods = Backend.get().foods;
        JsonObject found = new JsonObject();
        for (JsonElement filter : filters) {
            String id = filter.getAsString();
            Set<JsonElement> kind = new LinkedHashSet<>();
            if (id.equals("recent")) {
                for (JsonObject diet : u.days.descendingMap().values()) {
                    for (JsonElement meal : diet.getAsJsonArray("meals")) {
                        kind.addAll(foodsOf(meal.getAsJsonObject()));
                    }
                }
            } else if (id.equals("favorites")) {
                for (JsonElement favorite : u.favorites) {
                    kind.add(favorite.getAsJsonObject().getAsJsonObject("food").get("food_info"));
                }
            } else if (id.equals("custom_foods") || id.equals("custom_recipes")) {
                kind.addAll((id.equals("custom_foods") ? u.customFoods : u.customRecipes).asList());
            } else if (id.equals("recipes") || id.equals("basic_foods")) {
                kind.addAll(id.equals("recipes") ? foods.recipes : foods.basicFoods);
            } else if (id.equals("collection_foods")) {
                for (JsonElement collection : u.collections) {
                    kind.addAll(foodsOf(collection.getAsJsonObject()));
                }
            }
            found.add(id, results(q, id, kind).get(id));
        }
        return found;
    }

    private static List<JsonElement> foodsOf(JsonObject mealOrCollection) {
        List<JsonElement> foods = new ArrayList<>();
        for (JsonElement item : mealOrCollection.getAsJsonArray("foods")) {
            foods.add(item.getAsJsonObject().get("food"));
        }
        return foods;
    }

    private static JsonObject results(String q, String filter, Iterable<? extends JsonElement> foods) {
        JsonArray results = new JsonArray();
        int total = 0;
        for (JsonElement food : foods) {
            boolean matches = true;
            for (String word : (q == null ? "" : q).toLowerCase(Locale.US).trim().split("\\s+")) {
                matches &= Json.str(food.getAsJsonObject(), "food_name").toLowerCase(Locale.US).contains(word);
            }
            if (matches && total++ < 50) {
                results.add(food);
            }
        }
        return Json.obj(filter, Json.obj("results", results, "total_results", total));
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String param : encoded.split("&")) {
                String[] nameAndValue = param.split("=", 2);
                params.put(URLDecoder.decode(nameAndValue[0], "UTF-8"), nameAndValue.length == 2 ? URLDecoder.decode(nameAndValue[1], "UTF-8") : "");
            }
        }
        return params;
    }
}
