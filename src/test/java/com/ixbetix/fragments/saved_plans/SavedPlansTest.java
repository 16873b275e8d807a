/*
 * Checks the saved plans screen of a free user against the back end. The save helper sends two
 * plans through the JavaScript bridge's saveDietSet handler and waits for each reply before the
 * screen opens, because the test counts rows straight after opening. A plain tap on a row shows an
 * alert dialog. A long press, then a tap on the second row, then the delete action removes only
 * that plan from the back end's record, the list adapter and the shared diet set list.
 */
package com.ixbetix.fragments.saved_plans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMDietPlanSet;
import com.ixbetix.models.ETMDietSetList;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.RowDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import standin.Backend;
import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class SavedPlansTest {
    /** Saves today's plan as the save screen does. */
    private static void save(String title) {
        // Both ends of the range are today in US month/day/year form, so each saved plan covers
        // only the current day.
        String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
        Map<String, String> data = new HashMap<>();
        data.put("date_range", today + " - " + today);
        data.put("title", title);
        data.put("description", "");
        // The size is taken before the call because only the reply callback grows the list, and
        // the wait below compares against it.
        int before = ETMDietSetList.getSharedDietSetList().size();
        AppHelpers.getSharedJSBridge().callHandler("saveDietSet", data, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String reply) {
                // The reply JSON is parsed into a plan and appended to the shared list, which the
                // saved plans screen reads when it opens.
                ETMDietSetList.getSharedDietSetList().add(GsonHelper.fromJson(reply, ETMDietPlanSet.class));
            }
        });
        SignedIn.waitUntil(() -> ETMDietSetList.getSharedDietSetList().size() > before);
    }

    @Test
    public void savedPlansAreListedAndTheSelectedOneIsDeleted() {
        Activity main = SignedIn.freeUser();
        // Logging in again gets the back end's own user record, whose dietSets the delete is
        // checked against later.
        User u = Backend.get().login(ETMUserProfile.getSharedProfile().username, SignedIn.PASSWORD);
        save("Light week");
        save("Big week");
        ConcreteDrawerActivity screen = SignedIn.drawer(main, R.id.drawerSavedPlans, ConcreteDrawerActivity.class);
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());

        // With nothing selected, a plain tap only shows an alert dialog, which is dismissed before
        // the selection steps.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // The long press at position 1 starts selection, and the tap on the same row marks "Big
        // week", the second save, as the plan to delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        SignedIn.actionItem(screen, R.id.action_delete);
        // The delete reaches the back end later, so the test waits until one set remains before
        // checking which one it is.
        SignedIn.waitUntil(() -> u.dietSets.size() == 1);
        assertEquals("Light week", Json.str(u.dietSets.get(0).getAsJsonObject(), "title"));
        assertEquals(1, list.getAdapter().getCount());
        // Each adapter item is a form row descriptor whose value data is the plan itself.
        assertEquals("Light week", ((ETMDietPlanSet) ((RowDescriptor) list.getAdapter().getItem(0)).getValueData()).title);
        assertEquals(1, ETMDietSetList.getSharedDietSetList().size());
    }
}
