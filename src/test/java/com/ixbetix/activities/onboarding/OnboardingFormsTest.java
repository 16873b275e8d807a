/*
 * Signs in a free user and clears units and activity level in the shared profile. It then builds
 * the units, activity level and suggested targets steps directly instead of walking every step.
 * Each of the first two steps must refuse Next with a toast and start nothing, then advance once a
 * value is picked. Finally it checks the values the server stored and the calories the targets
 * step suggests.
 */
package com.ixbetix.activities.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.ixbetix.Forms;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.models.ETMUserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.Json;
import standin.User;

/** The onboarding steps' forms for a user who left them empty: Next refuses an empty choice; the targets step shows the calculator's. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingFormsTest {
    @Test
    public void eachStepNeedsItsChoiceAndTheLastSuggestsTargets() {
        SignedIn.freeUser();
        User u = SignedIn.current();
        ETMUserProfile profile = ETMUserProfile.getSharedProfile();
        // Nulling these values makes both steps start with nothing chosen.
        profile.units = null;
        profile.activityLevel = null;

        Activity units = Robolectric.buildActivity(OnboardingStep1UnitsActivity.class).setup().get();
        shadowOf(units).clickMenuItem(R.id.action_next);
        assertEquals("Units is required", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(units).getNextStartedActivity());
        Forms.pick(units.findViewById(R.id.list), "units", "lbs");
        shadowOf(units).clickMenuItem(R.id.action_next);
        SignedIn.next(units, OnboardingStep2PhysicalProfileActivity.class);
        Activity level = Robolectric.buildActivity(OnboardingStep4ActivityLevelActivity.class).setup().get();

        // Toasts are cleared so the count below only includes the one this step shows.
        ShadowToast.reset();
        shadowOf(level).clickMenuItem(R.id.action_next);
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertNull(shadowOf(level).getNextStartedActivity());
        Forms.pick(level.findViewById(R.id.list), "activity", "Lightly active");
        shadowOf(level).clickMenuItem(R.id.action_next);
        SignedIn.next(level, OnboardingStep5PresetDietActivity.class);
        // The server stores the "Lightly active" choice as "1.375" and the "lbs" units as "I".
        SignedIn.waitUntil(() -> "1.375".equals(Json.str(u.profile, "activity_level")) && "I".equals(Json.str(u.profile, "units")));

        // The targets step is built on its own and fills its calories field asynchronously, hence
        // the wait.
        ListView targets = Robolectric.buildActivity(OnboardingStep7SuggestedTargetsActivity.class).setup().get().findViewById(R.id.list);
        // 141 lb, 66 in, 34 years, a woman, lightly active: 1865 kcal
        SignedIn.waitUntil(() -> Forms.texts(targets, "calories").contains("1865"));
    }
}
