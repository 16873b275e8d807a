/*
 * Robolectric test of the meal type picker opened from a premium user's weekly layout. It marks
 * the first meal type deleted both in the server record and in the local meal type model, picks
 * it, and confirms the restore dialog. It then waits for the server to clear the flag, and finally
 * picks another type and checks the URI the picker returns.
 */
package com.ixbetix.activities.meal_type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.fragments.weekly_layout.WeeklyLayoutFragment;
import com.ixbetix.helper_classes.AbstractModelSelectionActivity;
import com.ixbetix.models.ETMMealType;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class SelectMealTypeActivityTest {
    @Test
    public void aDeletedMealTypeIsRestoredAndAnotherPicked() {
        Activity main = SignedIn.premiumUser();
        User u = SignedIn.current();
        // The weekly layout opens through the drawer, and its fragment is searched for because
        // clickedMeal is called on it directly.
        ConcreteDrawerActivity layout = SignedIn.drawer(main, R.id.drawerWeeklyLayout, ConcreteDrawerActivity.class);
        WeeklyLayoutFragment fragment = (WeeklyLayoutFragment) layout.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof WeeklyLayoutFragment).findFirst().get();
        // clickedMeal is only called once the fragment has resumed.
        SignedIn.waitUntil(() -> fragment.isResumed());
        // the first meal's type (Breakfast) was deleted meanwhile
        JsonObject breakfast = u.mealTypes.get(0).getAsJsonObject();
        breakfast.addProperty("deleted", true);
        // The deleted flag is set both in the server record and in the cached model, so the list
        // and the server agree before the picker opens.
        com.ixbetix.models.ETMMealTypesList.getMealTypeWithResourceUri(Json.str(breakfast, "resource_uri")).deleted = true;

        // Meal (0, 0) is the first meal, whose type is the deleted Breakfast.
        fragment.clickedMeal(0, 0);
        SelectMealTypeActivity select = SignedIn.next(layout, SelectMealTypeActivity.class);
        ListView list = select.findViewById(R.id.list);
        // All four meal types are listed, including the deleted one.
        assertEquals(4, list.getAdapter().getCount());
        // Tapping the deleted type asks to restore it, and the positive button confirms.
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.waitUntil(() -> !Json.bool(breakfast, "deleted"));
        // The adapter's item must also show the type as no longer deleted.
        assertFalse(((ETMMealType) list.getAdapter().getItem(0)).deleted);

        // The type at position 2 is chosen, and the confirm item finishes the picker with that
        // type's resource URI in NEW_RESOURCE_URI_KEY.
        list.performItemClick(null, 2, 2);
        shadowOf(select).clickMenuItem(R.id.action_confirm);
        assertTrue(select.isFinishing());
        assertEquals(Json.str(u.mealTypes.get(2).getAsJsonObject(), "resource_uri"),
                shadowOf(select).getResultIntent().getStringExtra(AbstractModelSelectionActivity.NEW_RESOURCE_URI_KEY));
    }
}
