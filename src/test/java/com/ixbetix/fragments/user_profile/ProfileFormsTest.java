/*
 * Edits two forms reached from the drawer and waits until the back end's profile holds the
 * results. An age of zero is refused with a toast and the field returns to the stored 34, after
 * which age 41 and gender Male arrive as 41 and "M". A premium user's Variety generator, net carbs
 * and $10 daily price arrive as generator_focus 1, use_net_carbs true and daily_price_limit 10.
 */
package com.ixbetix.fragments.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class ProfileFormsTest {
    @Test
    public void theUserEditsTheProfileAndAnAgeOfZeroIsRefused() {
        Activity main = SignedIn.freeUser();
        User u = SignedIn.current();
        ListView form = SignedIn.drawer(main, R.id.drawerUserProfile, ConcreteDrawerActivity.class).findViewById(R.id.list);

        Forms.type(form, "age", "0");
        assertEquals("Age must be greater than zero.", ShadowToast.getTextOfLatestToast());
        // The refused value is not kept, and the field shows the age the profile already had.
        assertEquals("34", ((EditText) Forms.cell(form, "age").findViewById(R.id.editText)).getText().toString());
        Forms.type(form, "age", "41");
        Forms.pick(form, "gender", "Male");
        SignedIn.waitUntil(() -> Json.num(u.profile, "age", 0) == 41 && "M".equals(Json.str(u.profile, "gender")));
    }

    @Test
    public void aSubscriberSetsTheDietOptions() {
        Activity main = SignedIn.premiumUser();
        User u = SignedIn.current();
        ListView form = SignedIn.drawer(main, R.id.drawerDietOptions, ConcreteDrawerActivity.class).findViewById(R.id.list);

        Forms.pick(form, "generatorRadio", "Variety");
        Forms.choose(form, "netCarbs", "Net carbs");
        Forms.choose(form, "dailyPriceRow", "$10");
        // Only the last change is waited for, and the two earlier ones are expected to be on the
        // back end by then.
        SignedIn.waitUntil(() -> Json.num(u.profile, "daily_price_limit", 0) == 10);
        assertEquals(1, u.profile.get("generator_focus").getAsInt());
        assertTrue(u.profile.get("use_net_carbs").getAsBoolean());
    }
}
