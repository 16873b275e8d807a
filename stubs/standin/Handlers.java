// Stands in for the page's JavaScript (ETM.*): the bridge handlers and the eval statements it answers, by name. Each area adds
// its own in a class of its own, registered with one line in the static block below.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Handlers {
    /** The reply: JSON or a value Gson turns into JSON; null for none. Throwing is a script error. */
    public interface Handler {
        Object handle(Call c) throws Exception;
    }

    public static final class Call {
        /** What the app sent. */
        public final JsonElement data;
        /** In an eval statement, the arguments of its calls in order. */
        public final List<JsonElement> args;
        private final User mUser;
        private final Page mPage;

        Call(JsonElement data, List<JsonElement> args, User user, Page page) {
            this.data = data;
            this.args = args;
            mUser = user;
            mPage = page;
        }

        /** The user whose session the page has. */
        public User user() {
            if (mUser == null) {
                throw new NotLoggedIn();
            }
            return mUser;
        }

        public JsonObject map() {
            return data.getAsJsonObject();
        }

        /** Calls a handler the app registered (the page's side of registerHandler). */
        public void callApp(String handlerName, String data) {
            mPage.callApp(handlerName, data);
        }
    }

    /** The server refused the page's request: no session. Not an error of the page's script. */
    public static final class NotLoggedIn extends RuntimeException {
    }

    static final Map<String, Handler> BRIDGE = new HashMap<>();
    static final Map<String, Handler> EVAL = new HashMap<>();

    static {
        bridge("eval", Handlers::evaluate);
        CoreHandlers.register();
        PlannerHandlers.register();
        FoodHandlers.register();
        GroceryHandlers.register();
        ProfileHandlers.register();
        CollectionsHandlers.register();
        AccountHandlers.register();
    }

    private Handlers() {
    }

    public static void bridge(String handlerName, Handler handler) {
        BRIDGE.put(handlerName, handler);
    }

    /** statement: the names after ETM, e.g. "current_user_profile.save" or "meal_type_list.get.save". */
    public static void eval(String statement, Handler handler) {
        EVAL.put(statement, handler);
    }

    /** ETM.name(.name | (JSON, ...))*; the arguments may have unquoted keys, as in {silent:true}. */
    private static Object evaluate(Call c) throws Exception {
        String js = c.data.getAsString().trim().replaceAll(";$", "");
        if (!js.startsWith("ETM.")) {
            throw new IllegalArgumentException("cannot evaluate " + js);
        }
        StringBuilder statement = new StringBuilder();
        List<JsonElement> args = new ArrayList<>();
        for (int i = 4; i < js.length(); ) {
            if (js.charAt(i) == '.') {
                i++;
            } else if (js.charAt(i) == '(') {
                for (i++; js.charAt(i) != ')'; ) {
                    int end = valueEnd(js, i);
                    args.add(JsonParser.parseString(js.substring(i, end)));
                    i = js.charAt(end) == ',' ? end + 1 : end;
                }
                i++;
            } else {
                int start = i;
                while (i < js.length() && Character.isJavaIdentifierPart(js.charAt(i))) {
                    i++;
                }
                if (start == i) {
                    throw new IllegalArgumentException("cannot evaluate " + js);
                }
                statement.append(statement.length() > 0 ? "." : "").append(js, start, i);
            }
        }
        Handler handler = EVAL.get(statement.toString());
        if (handler == null) {
            throw new IllegalArgumentException("ETM." + statement + " is not a function");
        }
        return handler.handle(new Call(null, args, c.mUser, c.mPage));
    }

    /** Where the JSON value that starts at i ends: the , or ) after it. */
    private static int valueEnd(String js, int i) {
        int depth = 0;
        char quote = 0;
        for (; ; i++) {
            char ch = js.charAt(i);
            if (quote != 0) {
                if (ch == '\\') {
                    i++;
                } else if (ch == quote) {
                    quote = 0;
                }
            } else if (ch == '"' || ch == '\'') {
                quote = ch;
            } else if (ch == '{' || ch == '[') {
                depth++;
            } else if (ch == '}' || ch == ']') {
                depth--;
            } else if (depth == 0 && (ch == ',' || ch == ')')) {
                return i;
            }
        }
    }
}
