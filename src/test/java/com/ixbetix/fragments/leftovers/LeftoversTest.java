/*
 * Exercises the leftovers drawer screen for a premium user: switching leftovers on, adding,
 * editing and deleting patterns through EditLeftoversChainFormActivity, and previewing the
 * resulting week. Each test sets mMain and mUser first, then calls open, and calls it again after
 * saving so the list is rebuilt from what Backend holds. savePattern submits the add form and
 * checks that Backend gained exactly one pattern, or, with no creating meal type, checks for the
 * blank error instead.
 */
package com.ixbetix.fragments.leftovers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.leftovers.EditLeftoversChainFormActivity;
import com.ixbetix.activities.leftovers.LeftoversPreviewActivity;
import com.ixbetix.models.ETMMealLeftoversChainInfo;
import com.ixbetix.models.ETMMealLeftoversChainInfoList;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.Backend;
import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class LeftoversTest {
    private Activity mMain;
    private ConcreteDrawerActivity mScreen;
    private ListView mList;
    /**
     * Backend's record of the signed-in user, read to confirm saves.
     */
    private User mUser;

    /**
     * Safe to call again; each call replaces mScreen and mList with a freshly opened screen.
     */
    private void open() {
        mScreen = SignedIn.drawer(mMain, R.id.drawerLeftovers, ConcreteDrawerActivity.class);
        mList = mScreen.findViewById(R.id.list);
        // Waits for the loading indicator to go, after which the empty view, switch and list
        // reflect the loaded settings.
        SignedIn.waitUntil(() -> mScreen.findViewById(R.id.leftoversSettingsLoading).getVisibility() == View.GONE);
    }

    /**
     * Returns the resource uri of the non-deleted meal type with this title, the value the form
     * rows take, and fails the test if none exists.
     */
    private static String mealType(String title) {
        for (ETMMealType t : ETMMealTypesList.getNonDeletedSharedMealTypesList()) {
            if (t.title.equals(title)) {
                return t.resourceUri;
            }
        }
        throw new AssertionError(title);
    }

    /**
     * Sets every row tagged tag through its descriptor rather than its view; a tag with no row is
     * silently ignored.
     */
    private static void set(EditLeftoversChainFormActivity form, String tag, Object value) {
        ListView rows = form.findViewById(R.id.list);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((RowDescriptor) rows.getAdapter().getItem(i)).getTag().equals(tag)) {
                ((RowDescriptor<Object>) rows.getAdapter().getItem(i)).onValueChanged(new Value<>(value));
            }
        }
    }

    /**
     * With creates null, saves the empty form and expects the blank-creates toast; otherwise fills
     * both meal types, repeat and an optional start day, saves and checks one pattern was added.
     */
    private void savePattern(String creates, String eats, Boolean repeat, Integer startDay) {
        shadowOf(mScreen).clickMenuItem(R.id.action_add);
        EditLeftoversChainFormActivity form = SignedIn.next(mScreen, EditLeftoversChainFormActivity.class);
        // Counted before saving, so the final check proves exactly one new pattern.
        int patterns = mUser.leftoversChains.size();
        if (creates == null) {
            shadowOf(form).clickMenuItem(R.id.action_save);
            assertTrue(ShadowToast.getTextOfLatestToast().contains(form.getString(R.string.leftoversErrorBlankCreates)));
            return;
        }
        set(form, "parent_meal_type", mealType(creates));
        set(form, "child_meal_types", Arrays.asList(mealType(eats)));
        set(form, "repeat", repeat);
        // Without a start day the form keeps its own default.
        if (startDay != null) {
            set(form, "start_day", startDay);
        }
        shadowOf(form).clickMenuItem(R.id.action_save);
        SignedIn.waitUntil(form::isFinishing);
        assertEquals(patterns + 1, mUser.leftoversChains.size());
    }

    @Test
    public void leftoversAreSwitchedOnAndPatternsAddedThenPreviewedAcrossTheWeek() {
        mMain = SignedIn.premiumUser();
        mUser = Backend.get().login(ETMUserProfile.getSharedProfile().username, SignedIn.PASSWORD);
        open();
        assertEquals(View.VISIBLE, mScreen.findViewById(R.id.leftoversSettingsEmpty).getVisibility());
        mScreen.findViewById(R.id.leftoversSettingsEnableSwitch).performClick();
        // Polls until Backend's profile has use_leftovers set before adding patterns.
        SignedIn.waitUntil(() -> Json.bool(mUser.profile, "use_leftovers"));

        // A form with no creating meal type is rejected and adds nothing.
        savePattern(null, null, null, null);
        assertEquals(0, mUser.leftoversChains.size());
        // Dinner leftovers eaten at lunch, repeating; then breakfast leftovers eaten as a snack,
        // not repeating, from day 2.
        savePattern("Dinner", "Lunch", true, null);
        savePattern("Breakfast", "Snack", false, 2);

        open();
        // The two saved patterns show as three list rows.
        assertEquals(3, mList.getAdapter().getCount());
        mScreen.findViewById(R.id.previewLeftoversButton).performClick();
        LeftoversPreviewActivity preview = SignedIn.next(mScreen, LeftoversPreviewActivity.class);
        SignedIn.waitUntil(() -> ((RecyclerView) preview.findViewById(R.id.leftoversPreviewRecyclerView)).getAdapter() != null);
        // The preview has a cell for each of 7 days times 5, 35 in all.
        assertEquals(7 * 5, ((RecyclerView) preview.findViewById(R.id.leftoversPreviewRecyclerView)).getAdapter().getItemCount());
        int parents = 0;
        int children = 0;
        // Walks the template grid day by day, where a meal with no leftovers role may be null.
        for (ETMMealLeftoversChainInfo[] day : ETMMealLeftoversChainInfoList.getTemplateChainInfoList()) {
            for (ETMMealLeftoversChainInfo meal : day) {
                parents += meal != null && meal.parentLeftoversMeal ? 1 : 0;
                children += meal != null && meal.childLeftoversMeal ? 1 : 0;
                // Every meal that creates leftovers must point to a connected position above 0.
                assertTrue(meal == null || !meal.parentLeftoversMeal || meal.connectedToPosition > 0);
            }
        }
        assertEquals(7, parents);
        assertEquals(7, children);
    }

    @Test
    public void aPatternIsEditedThenDeleted() {
        mMain = SignedIn.premiumUser();
        mUser = Backend.get().login(ETMUserProfile.getSharedProfile().username, SignedIn.PASSWORD);
        open();
        savePattern("Dinner", "Lunch", true, null);
        open();

        // Row 1 is the saved pattern; clicking it opens the form for editing.
        mList.performItemClick(mList.getAdapter().getView(1, null, mList), 1, 1);
        EditLeftoversChainFormActivity form = SignedIn.next(mScreen, EditLeftoversChainFormActivity.class);
        set(form, "days_to_save_leftovers", 3);
        set(form, "repeat", false);
        set(form, "start_day", 4);
        shadowOf(form).clickMenuItem(R.id.action_save);
        SignedIn.waitUntil(form::isFinishing);
        // The edit changed the existing pattern in Backend instead of adding another.
        assertEquals(3, mUser.leftoversChains.get(0).getAsJsonObject().get("days_to_save_leftovers").getAsInt());
        assertEquals(4, mUser.leftoversChains.get(0).getAsJsonObject().get("start_day").getAsInt());

        // Long-press then click row 1, the sequence that marks the pattern before the delete
        // action.
        mList.getOnItemLongClickListener().onItemLongClick(mList, null, 1, 1);
        mList.performItemClick(mList.getAdapter().getView(1, null, mList), 1, 1);
        SignedIn.actionItem(mScreen, R.id.action_delete);
        SignedIn.waitUntil(() -> mUser.leftoversChains.size() == 0);
        // With no patterns left, the empty view shows again.
        assertEquals(View.VISIBLE, mScreen.findViewById(R.id.leftoversSettingsEmpty).getVisibility());
    }
}
