/*
 * Robolectric tests of the way into the app: the privacy disclosure, signing up with onboarding,
 * logging in, and logging out from the drawer. Each disclosure() call runs StandIn.start() and
 * builds the entry screen, which goes on to the disclosure screen. Once the disclosure is ticked,
 * later runs skip its checkbox and go straight to login or signup. The sign-up test fills fields
 * found by walking a laid-out window and steps through seven onboarding screens with their next
 * menu item. It then checks the suggested calories and the profile the backend saved.
 */
package com.ixbetix.activities.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.activities.onboarding.OnboardingStep1UnitsActivity;
import com.ixbetix.activities.onboarding.OnboardingStep2PhysicalProfileActivity;
import com.ixbetix.activities.onboarding.OnboardingStep3HeightWeightGoalActivity;
import com.ixbetix.activities.onboarding.OnboardingStep4ActivityLevelActivity;
import com.ixbetix.activities.onboarding.OnboardingStep5PresetDietActivity;
import com.ixbetix.activities.onboarding.OnboardingStep6AllergiesActivity;
import com.ixbetix.activities.onboarding.OnboardingStep7SuggestedTargetsActivity;
import com.ixbetix.activities.privacy.ProminentDisclosureActivity;
import com.ixbetix.fragments.tabs.FreePlannerFragment;
import com.ixbetix.models.ETMAccount;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import antistatic.spinnerwheel.AbstractWheel;
import standin.Backend;
import standin.Json;
import standin.StandIn;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static ProminentDisclosureActivity disclosure() throws Exception {
        StandIn.start();
        // Builds the entry screen fully with setup and follows it to the disclosure screen it
        // starts.
        return SignedIn.next(Robolectric.buildActivity(EntryLoadingActivity.class).setup().get(), ProminentDisclosureActivity.class);
    }

    @Test
    public void tickingTheDisclosureLeadsToLoginOrSignupAndIsNotAskedAgain() throws Exception {
        ProminentDisclosureActivity disclosure = disclosure();
        // Continue stays disabled until the checkbox is ticked.
        assertFalse(disclosure.findViewById(R.id.personalInfoContinueButton).isEnabled());
        disclosure.findViewById(R.id.personalInfoCheckbox).performClick();
        disclosure.findViewById(R.id.personalInfoContinueButton).performClick();
        assertEquals(LoginOrSignupActivity.class.getName(), shadowOf(disclosure).getNextStartedActivity().getComponent().getClassName());
        assertTrue(disclosure.isFinishing());

        ProminentDisclosureActivity again = disclosure();
        // On the second run the screen has no checkbox and forwards at once, so the earlier tick
        // was kept.
        assertNull(again.findViewById(R.id.personalInfoCheckbox));
        assertEquals(LoginOrSignupActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** Ticks the disclosure and opens the login-or-signup screen it leads to, with its intro GIF. */
    private static LoginOrSignupActivity hub() throws Exception {
        ProminentDisclosureActivity disclosure = disclosure();
        disclosure.findViewById(R.id.personalInfoCheckbox).performClick();
        disclosure.findViewById(R.id.personalInfoContinueButton).performClick();
        LoginOrSignupActivity hub = SignedIn.next(disclosure, LoginOrSignupActivity.class);
        assertTrue(hub.findViewById(R.id.signUpButton).isShown());
        return hub;
    }

    @Test
    public void aNewUserSignsUpGoesThroughOnboardingAndReachesTheFreePlanner() throws Exception {
        LoginOrSignupActivity hub = hub();
        hub.findViewById(R.id.signUpButton).performClick();
        SignupActivity signup = SignedIn.next(hub, SignupActivity.class);
        // The first try's email has no '@', so the toast names the email field and no screen is
        // started.
        type(signup, "ann_lee", "ann.example.com", "secret1");
        signup.findViewById(R.id.createAccountButton).performClick();
        assertEquals(signup.getString(R.string.email) + " is not a valid email address", ShadowToast.getTextOfLatestToast());
        // Only the first two fields are typed again; the password keeps its earlier text, which
        // the backend login at the end uses.
        type(signup, "ann_lee", "ann@example.com");
        signup.findViewById(R.id.createAccountButton).performClick();
        // Account creation completes later, so the test waits until the next screen has been
        // started.
        SignedIn.waitUntil(() -> shadowOf(signup).peekNextStartedActivity() != null);

        Activity step = SignedIn.next(signup, OnboardingStep1UnitsActivity.class);
        // Each choice is made by tapping its label's nearest clickable ancestor, then the step
        // moves on through its next menu item.
        tap(step, step.getString(R.string.kgUnits));
        shadowOf(step).clickMenuItem(R.id.action_next);
        step = SignedIn.next(step, OnboardingStep2PhysicalProfileActivity.class);
        ListView form = step.findViewById(R.id.list);
        Forms.pick(form, "gender", "Female");
        Forms.type(form, "age", "45");
        Forms.pick(form, "bodyfat", "High");
        shadowOf(step).clickMenuItem(R.id.action_next);
        step = SignedIn.next(step, OnboardingStep3HeightWeightGoalActivity.class);
        form = step.findViewById(R.id.list);
        Forms.tap(form, "height");
        AlertDialog height = (AlertDialog) ShadowDialog.getLatestDialog();
        ((AbstractWheel) height.findViewById(R.id.heightPrimary)).setCurrentItem(172 - 90); // 172 cm on a wheel from 90 cm
        height.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Forms.type(form, "weight", "80");
        Forms.pick(form, "goal", "Lose fat");
        shadowOf(step).clickMenuItem(R.id.action_next);
        step = SignedIn.next(step, OnboardingStep4ActivityLevelActivity.class);
        tap(step, step.getString(R.string.userProfileModeratelyActiveActivityLevel));
        shadowOf(step).clickMenuItem(R.id.action_next);
        step = SignedIn.next(step, OnboardingStep5PresetDietActivity.class);
        tap(step, step.getString(R.string.userProfileVegetarianDietType));
        shadowOf(step).clickMenuItem(R.id.action_next);
        step = SignedIn.next(step, OnboardingStep6AllergiesActivity.class);
        shadowOf(step).clickMenuItem(R.id.action_next);
        Activity targets = SignedIn.next(step, OnboardingStep7SuggestedTargetsActivity.class);
        // 80 kg, 172 cm, 45 years, a woman, moderately active, losing fat: 1808 kcal
        SignedIn.waitUntil(() -> Forms.texts(targets.findViewById(R.id.list), "calories").contains("1808"));
        shadowOf(targets).clickMenuItem(R.id.action_finish);
        SignedIn.waitUntil(() -> shadowOf(targets).peekNextStartedActivity() != null);
        MainTabActivity planner = SignedIn.next(targets, MainTabActivity.class);

        assertTrue(planner.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FreePlannerFragment));
        // Reads the saved profile through the backend: 'M' units follow the kg choice and 1.55 the
        // moderately active level.
        User u = Backend.get().login("ann_lee", "secret1");
        assertEquals("M", Json.str(u.profile, "units"));
        assertEquals("1.55", Json.str(u.profile, "activity_level"));
        assertEquals("vegetarian", Json.str(u.profile, "preset_diet"));
        assertTrue(Json.bool(u.profile, "initial_signup_complete"));
        // the next start from the launcher logs in to the planner, not to onboarding
        SignedIn.signIn(u);
    }

    /** Types the texts into the screen's text fields in order, each then losing focus. */
    private static void type(Activity a, String... texts) {
        // Fields are collected in depth-first order of the view tree and filled in that order; the
        // screen needs at least as many fields as texts.
        List<EditText> fields = new ArrayList<>();
        find(laidOut(a), EditText.class, fields);
        for (int i = 0; i < texts.length; i++) {
            fields.get(i).setText(texts[i]);
            // Firing the focus listener with false, as on leaving the field, hands the text to
            // code that reads it then; each field needs a focus listener.
            fields.get(i).getOnFocusChangeListener().onFocusChange(fields.get(i), false);
        }
    }

    /** Taps the view that shows the text. */
    private static void tap(Activity a, String text) {
        List<TextView> views = new ArrayList<>();
        find(laidOut(a), TextView.class, views);
        // Takes the first TextView, depth first, whose text equals text exactly; get() throws if
        // there is none.
        View v = views.stream().filter(t -> text.contentEquals(t.getText())).findFirst().get();
        // Climbs to the nearest clickable view, the label itself or an ancestor, because the label
        // may sit inside a clickable row.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View laidOut(Activity a) {
        View root = a.getWindow().getDecorView();
        // Exact measure and layout of the whole window, so its views are laid out before they are
        // searched.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 1600);
        return root;
    }

    /**
     * Adds v and every descendant that is an instance of type, depth first and parent before
     * children; found collects every match, not just the first.
     */
    private static <T extends View> void find(View v, Class<T> type, List<T> found) {
        if (type.isInstance(v)) {
            found.add(type.cast(v));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            find(((ViewGroup) v).getChildAt(i), type, found);
        }
    }

    @Test
    public void aKnownUserLogsInAfterAWrongPassword() throws Exception {
        // The user must exist before the login screen is used; the false argument is passed as it
        // stands.
        User u = SignedIn.newUser(false);
        LoginOrSignupActivity hub = hub();
        hub.findViewById(R.id.alreadyHaveAccount).performClick();
        LoginActivity login = SignedIn.next(hub, LoginActivity.class);

        ((EditText) login.findViewById(R.id.username)).setText(u.username);
        ((EditText) login.findViewById(R.id.password)).setText("wrong1");
        login.findViewById(R.id.signInButton).performClick();
        // The failed login is answered later; the wait ends on a toast mentioning the correct
        // username, after which the button must be enabled again and no screen started.
        SignedIn.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("correct username"));
        assertEquals(login.getString(R.string.loginErrorTitle) + "\n\nPlease enter a correct username and password.\n", ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.signInButton).isEnabled());
        assertNull(shadowOf(login).peekNextStartedActivity());

        ((EditText) login.findViewById(R.id.password)).setText(SignedIn.PASSWORD);
        login.findViewById(R.id.signInButton).performClick();
        SignedIn.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MainTabActivity planner = SignedIn.next(login, MainTabActivity.class);
        assertTrue(planner.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FreePlannerFragment));
        // A successful login leaves the shared account holding the user's name.
        assertEquals(u.username, ETMAccount.getSharedAccount().userName);
    }

    @Test
    public void loggingOutFromTheDrawerReturnsToLoginOrSignup() {
        Activity planner = SignedIn.freeUser();
        NavigationView drawer = planner.findViewById(R.id.drawerList);
        // Runs the drawer's logout item as a menu action.
        drawer.getMenu().performIdentifierAction(R.id.drawerLogout, 0);
        Intent hub = shadowOf(planner).getNextStartedActivity();
        assertEquals(LoginOrSignupActivity.class.getName(), hub.getComponent().getClassName());
        // The hub is started with disableAutoLogin true, and the shared account's username is
        // cleared.
        assertTrue(hub.getBooleanExtra("disableAutoLogin", false));
        assertNull(ETMAccount.getSharedAccount().userName);
    }
}
