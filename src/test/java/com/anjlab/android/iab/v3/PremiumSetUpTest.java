/*
 * Drives the premium sign-up through Robolectric as a user would. BillingProcessor's static
 * listings and purchases are filled first, then a free user signs in and opens the premium screen
 * from the drawer, which has the held subscription verified and starts the next screen. The two
 * profile steps are filled with the Forms helpers and left through their menu items, and
 * SignedIn.next takes each activity a screen starts. The test then checks what generation stored
 * in the user's profile and days, and that the planner tab holds a PremiumPlannerFragment.
 */
package com.anjlab.android.iab.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.MainTabActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.premium_signup.CreatePremiumProfileStep1Activity;
import com.ixbetix.activities.premium_signup.CreatePremiumProfileStep2Activity;
import com.ixbetix.activities.premium_signup.WelcomeToPremiumActivity;
import com.ixbetix.fragments.tabs.PremiumPlannerFragment;
import com.ixbetix.models.ETMAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import standin.Json;
import standin.User;

/** The billing stand-in set to paid: the phone holds a Play subscription, which the app has the server verify. */
@RunWith(RobolectricTestRunner.class)
public class PremiumSetUpTest {
    @Test
    public void aSubscriptionOnThePhoneIsVerifiedAndThePremiumSetUpGeneratesTwoWeeksForThePremiumPlanner() {
        // Two subscriptions are listed, and only the yearly one is held as bought, with its
        // purchase token.
        BillingProcessor.sListings.add(new SkuDetails("ixbetix_monthly", 5.99, "$5.99"));
        BillingProcessor.sListings.add(new SkuDetails("ixbetix_yearly", 54.0, "$54.00"));
        BillingProcessor.sPurchases.put("ixbetix_yearly", new TransactionDetails("play-token-1"));
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();

        ConcreteDrawerActivity premium = SignedIn.drawer(main, R.id.drawerWhatsPremium, ConcreteDrawerActivity.class);
        // With these two listings, the yearly price's big number must read "4".
        assertEquals("4", ((TextView) premium.findViewById(R.id.yearlyPriceBigNumber)).getText().toString());
        // Waits until the premium screen has started its next activity, and only then checks that
        // the user record and the shared account are both premium.
        SignedIn.waitUntil(() -> shadowOf(premium).peekNextStartedActivity() != null);
        assertTrue(u.premium && ETMAccount.getSharedAccount().isPremium);

        CreatePremiumProfileStep1Activity step1 = SignedIn.next(premium, CreatePremiumProfileStep1Activity.class);
        ListView form = step1.findViewById(R.id.list);
        // Rows are found by their form tags, and picker options must match the shown text exactly,
        // including the full timezone label.
        Forms.choose(form, "shoppingDay", step1.getString(R.string.saturday));
        Forms.choose(form, "timezone", "(GMT -5:00) Eastern Time (US & Canada), Bogota, Lima");
        shadowOf(step1).clickMenuItem(R.id.action_next);
        CreatePremiumProfileStep2Activity step2 = SignedIn.next(step1, CreatePremiumProfileStep2Activity.class);
        Forms.pick(step2.findViewById(R.id.list), "radio", step2.getString(R.string.generatorFocusMacros));
        shadowOf(step2).clickMenuItem(R.id.action_done);
        // the welcome screen opens while the page still generates
        for (int i = 0; i < 100 && shadowOf(step2).peekNextStartedActivity() == null; i++) {
            // Runs main-looper tasks one at a time, so the loop stops as soon as the welcome
            // screen is started; the bound of 100 ends it if no screen ever starts.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        WelcomeToPremiumActivity welcome = SignedIn.next(step2, WelcomeToPremiumActivity.class);
        // "100" percent and the finished message show that generation is done before the stored
        // values are checked.
        assertEquals(welcome.getString(R.string.xPercentComplete, 100), ((TextView) welcome.findViewById(R.id.mealGeneratorPercent)).getText().toString());
        assertEquals(welcome.getString(R.string.finishedGenerating), ((TextView) welcome.findViewById(R.id.mealGeneratorMessage)).getText().toString());
        // Saturday is stored as 5, the GMT -5:00 choice as -5 and the macros focus as 2.
        assertEquals(5, u.profile.get("shopping_day").getAsInt());
        assertEquals(-5, Json.num(u.profile, "timezone", 0), 0);
        assertEquals(2, u.profile.get("generator_focus").getAsInt());
        // Days are keyed by yyyy-MM-dd dates, so a key seven days from today shows the plan
        // reaches past the first week.
        assertTrue(u.days.containsKey(LocalDate.now().plusDays(7).toString()));

        welcome.findViewById(R.id.headToPlannerButton).performClick();
        MainTabActivity planner = SignedIn.next(welcome, MainTabActivity.class);
        // MainTabActivity is cast to FragmentActivity to read its fragments.
        assertTrue(((FragmentActivity) planner).getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PremiumPlannerFragment));
    }
}
