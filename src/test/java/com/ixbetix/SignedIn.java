package com.ixbetix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.activities.entry.EntryLoadingActivity;
import com.ixbetix.activities.entry.LoginActivity;
import com.ixbetix.activities.privacy.ProminentDisclosureActivity;
import com.ixbetix.models.ETMAccount;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.StandIn;
import standin.User;

/** A new user of the stand-in back end, signed up and onboarded, who logs in from the launcher and reaches the planner. */
public final class SignedIn {
    public static final String PASSWORD = "secret1";

    private SignedIn() {
    }

    public static Activity freeUser() {
        return user(false);
    }

    /** An account that paid on the web: premium on the server, while the app's billing stays unpaid. */
    public static Activity premiumUser() {
        return user(true);
    }

    private static Activity user(boolean premium) {
        return signIn(newUser(premium));
    }

    /** Starts the app as u, whose account the phone remembers, and returns the planner it reaches. */
    public static Activity signIn(User u) {
        // the phone remembers the disclosure and the account, so the start goes to the login screen, which logs in
        RuntimeEnvironment.getApplication().getSharedPreferences("disclosurePrefs", Context.MODE_PRIVATE).edit().putBoolean("accepted", true).commit();
        ETMAccount stored = new ETMAccount();
        stored.userName = u.username;
        stored.password = PASSWORD;
        ETMAccount.setSharedAccount(stored);
        Activity entry = Robolectric.buildActivity(EntryLoadingActivity.class).setup().get();
        Activity login = next(next(entry, ProminentDisclosureActivity.class), LoginActivity.class);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainTabActivity.class);
    }

    /** The stand-in's record of the user the app is signed in as. */
    public static User current() {
        return Backend.get().login(ETMAccount.getSharedAccount().userName, PASSWORD);
    }

    /** A user who signed up and went through onboarding, with the password PASSWORD. */
    public static User newUser(boolean premium) {
        User u = signUp("user" + Backend.get().newId());
        JsonObject p = u.profile;
        p.addProperty("units", "M");
        p.addProperty("gender", "F");
        p.addProperty("age", 34);
        p.addProperty("height", 66); // inches, as the app keeps height in either units
        p.addProperty("weight", 141); // lb, as the app keeps weight in either units
        p.addProperty("bodyfat", 24);
        p.addProperty("activity_level", "1.55");
        p.addProperty("goal", "M");
        Backend.get().completeSignup(u);
        u.premium = premium;
        return u;
    }

    /** Signs up over HTTP as SignupActivity does, with a page's CSRF token; the user has not been onboarded. */
    public static User signUp(String username) {
        try {
            String csrf = Backend.get().newCsrfToken();
            HttpURLConnection c = (HttpURLConnection) new URL(StandIn.start() + "user/register-free-account/").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Cookie", "csrftoken=" + csrf);
            c.setRequestProperty("X-CSRFToken", csrf);
            try (OutputStream out = c.getOutputStream()) {
                out.write(("username=" + username + "&email=" + username + "%40example.com&password1=" + PASSWORD + "&password2=" + PASSWORD + "&tos=on")
                        .getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return Backend.get().login(username, PASSWORD);
    }

    /** Idles the main looper, background HTTP included, until done; fails after 30 s. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a drawer item and returns the screen it opens; the drawer opens and closes at once, as its animation does not run here. */
    public static <T extends Activity> T drawer(Activity from, int itemId, Class<T> type) {
        DrawerLayout drawerLayout = openDrawer(from);
        ((NavigationView) from.findViewById(R.id.drawerList)).getMenu().performIdentifierAction(itemId, 0);
        drawerLayout.closeDrawer(GravityCompat.START, false);
        return next(from, type);
    }

    public static DrawerLayout openDrawer(Activity from) {
        DrawerLayout drawerLayout = from.findViewById(R.id.drawerLayout);
        shadowOf(Looper.getMainLooper()).idle();
        drawerLayout.openDrawer(GravityCompat.START, false);
        return drawerLayout;
    }

    /** Taps an item of the action mode (contextual bar) shown on the activity's screen. */
    public static void actionItem(Activity on, int itemId) {
        java.util.ArrayDeque<android.view.View> views = new java.util.ArrayDeque<>();
        views.add(on.getWindow().getDecorView());
        while (!views.isEmpty()) {
            android.view.View v = views.poll();
            if (v instanceof androidx.appcompat.view.menu.ActionMenuItemView && ((androidx.appcompat.view.menu.ActionMenuItemView) v).getItemData().getItemId() == itemId) {
                v.performClick();
                return;
            }
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                views.add(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        fail("no action item " + itemId);
    }

    /** Builds and sets up the activity that from started last, asserting its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
