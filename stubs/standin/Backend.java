// Stands in for the app's server (AppServerUrl's host): its accounts, sessions and CSRF tokens, each user's data, kept in memory, and the food data.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Backend {
    private static Backend sBackend;

    public final Foods foods = new Foods();
    public final JsonObject defaults = Foods.load("defaults.json");
    /** Set when the back end starts; the app trusts its cached search results only from then on. */
    public final String startedAt = Instant.now().toString();
    /** Play purchase tokens verified so far, to the user they made premium. */
    public final Map<String, User> purchaseTokens = new HashMap<>();
    private final Map<String, User> mUsers = new HashMap<>();
    private final Map<String, User> mSessions = new HashMap<>();
    private final Set<String> mCsrfTokens = new HashSet<>();
    private final SecureRandom mRandom = new SecureRandom();
    private int mLastId = 1000;

    public static synchronized Backend get() {
        if (sBackend == null) {
            sBackend = new Backend();
        }
        return sBackend;
    }

    /** A new run starts with no users. */
    static synchronized void reset() {
        sBackend = null;
    }

    public synchronized int newId() {
        return ++mLastId;
    }

    private String token() {
        return String.format(Locale.US, "%016x%016x", mRandom.nextLong(), mRandom.nextLong());
    }

    public synchronized String newCsrfToken() {
        String token = token();
        mCsrfTokens.add(token);
        return token;
    }

    public synchronized boolean isCsrfToken(String token) {
        return mCsrfTokens.contains(token);
    }

    public synchronized String newSession(User u) {
        String session = token();
        mSessions.put(session, u);
        return session;
    }

    public synchronized User sessionUser(String session) {
        return session == null ? null : mSessions.get(session);
    }

    public synchronized void endSession(String session) {
        mSessions.remove(session);
    }

    public synchronized User login(String username, String password) {
        User u = mUsers.get(username == null ? "" : username.toLowerCase(Locale.US));
        return u != null && u.password != null && u.password.equals(password) ? u : null;
    }

    /**
     * A new account with what a new user has: the profile, meal types, nutrition profile, the week's templates
     * and the to-dos. Form errors ({field: [message]}) instead when the fields don't make an account.
     */
    public synchronized Object signup(String username, String email, String password1, String password2, String socialAuthProvider) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (username == null || !username.matches("[\\w.@+-]{1,150}")) {
            error(errors, "username", "Enter a valid username: letters, digits and @/./+/-/_ only.");
        } else if (mUsers.containsKey(username.toLowerCase(Locale.US))) {
            error(errors, "username", "A user with that username already exists.");
        }
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            error(errors, "email", "Enter a valid email address.");
        } else {
            for (User other : mUsers.values()) {
                if (email.equalsIgnoreCase(other.email)) {
                    error(errors, "email", "A user with that email already exists.");
                }
            }
        }
        if (socialAuthProvider == null && (password1 == null || password1.length() < 6)) {
            error(errors, "password1", "The password must have at least 6 characters.");
        } else if (socialAuthProvider == null && !password1.equals(password2)) {
            error(errors, "password2", "The two password fields didn't match.");
        }
        if (!errors.isEmpty()) {
            return errors;
        }
        int id = newId();
        JsonObject profile = defaults.getAsJsonObject("profile").deepCopy();
        profile.addProperty("resource_uri", Json.uri("userprofile", id));
        profile.addProperty("user_id", id);
        profile.addProperty("username", username);
        profile.addProperty("email", email);
        profile.addProperty("social_auth_provider", socialAuthProvider);
        profile.addProperty("unsubscribe_string", token());
        profile.addProperty("drip_start_date", startedAt);
        profile.addProperty("last_updated_eaten_foods", startedAt);
        User u = new User(id, username, profile);
        u.email = email;
        u.password = socialAuthProvider == null ? password1 : null;
        u.socialAuthProvider = socialAuthProvider;
        List<JsonObject> mealTypes = new ArrayList<>();
        for (JsonElement e : defaults.getAsJsonArray("meal_types")) {
            JsonObject mealType = e.getAsJsonObject().deepCopy();
            int mealTypeId = newId();
            mealType.addProperty("id", mealTypeId);
            mealType.addProperty("resource_uri", Json.uri("mealtype", mealTypeId));
            mealTypes.add(mealType);
            u.mealTypes.add(mealType);
        }
        JsonObject nutritionProfile = defaults.getAsJsonObject("nutrition_profile").deepCopy();
        int nutritionProfileId = newId();
        nutritionProfile.addProperty("id", nutritionProfileId);
        nutritionProfile.addProperty("resource_uri", Json.uri("nutritionprofile", nutritionProfileId));
        nutritionProfile.addProperty("date_made", startedAt);
        u.nutritionProfiles.add(nutritionProfile);
        for (int weekday = 0; weekday < 7; weekday++) {
            int templateId = newId();
            u.templates.add(Json.obj("resource_uri", Json.uri("templatediet", templateId), "weekday", weekday,
                    "diet", Planner.emptyDiet(this, mealTypes, nutritionProfile, "Template " + weekday)));
        }
        for (JsonElement todo : defaults.getAsJsonArray("profile_todos")) {
            u.completeness.addProperty(Json.str(todo.getAsJsonObject(), "key"), false);
        }
        mUsers.put(username.toLowerCase(Locale.US), u);
        return u;
    }

    /** The end of onboarding: the user's profile is complete and today has a plan. */
    public synchronized void completeSignup(User u) {
        u.profile.addProperty("initial_signup_complete", true);
        u.profile.addProperty("local_storage_load_complete", true);
        u.done("initial_signup_complete");
        String today = LocalDate.now().toString();
        if (!u.days.containsKey(today)) {
            Planner.newDay(u, today, true);
        }
    }

    public synchronized List<User> users() {
        return new ArrayList<>(mUsers.values());
    }

    private static void error(Map<String, List<String>> errors, String field, String message) {
        if (!errors.containsKey(field)) {
            errors.put(field, new ArrayList<String>());
        }
        errors.get(field).add(message);
    }
}
