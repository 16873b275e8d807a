/*
 * Drives the collections drawer screen through Robolectric as a signed-in user, checking both what
 * the screen shows and what Backend holds for that user afterwards. Each test starts with open,
 * which also logs in to Backend to get the User whose collections and recurringCollections are
 * asserted. Cards in the horizontal lists are reached through card, which forces a layout. Dialogs
 * are filled through fillDialog, and details waits for and builds the CollectionDetailsActivity
 * that a click started. Steps that change saved data are polled with SignedIn.waitUntil rather
 * than asserted at once.
 */
package com.ixbetix.fragments.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.collections.CollectionDetailsActivity;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.activities.recurring_food.AddRecurringCollectionActivity;
import com.ixbetix.models.ETMMealType;
import com.ixbetix.models.ETMMealTypesList;
import com.ixbetix.models.ETMUserProfile;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.Value;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Backend;
import standin.Json;
import standin.User;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {
    /**
     * The drawer activity showing the collections screen, set by open and read by every helper.
     */
    private ConcreteDrawerActivity mScreen;
    /**
     * Backend's record of the signed-in user, read to confirm that actions on screen were stored.
     */
    private User mUser;

    /**
     * Must run before any other helper, because card, details and the assertions all read mScreen.
     */
    private void open(Activity main) {
        mScreen = SignedIn.drawer(main, R.id.drawerCollections, ConcreteDrawerActivity.class);
        // Logs in with the app's shared profile username, so mUser is the account the screen is
        // showing.
        mUser = Backend.get().login(ETMUserProfile.getSharedProfile().username, SignedIn.PASSWORD);
        // Waits until the featured list has an adapter, so no test counts cards before the screen
        // has filled it.
        SignedIn.waitUntil(() -> ((RecyclerView) mScreen.findViewById(R.id.collectionsFeaturedRecyclerView)).getAdapter() != null);
    }

    /** The card at position of a horizontal list, laid out as on a phone. */
    private View card(int listId, int position) {
        RecyclerView list = mScreen.findViewById(listId);
        // A RecyclerView only creates view holders when laid out; a 4000 by 600 pixel layout gives
        // the horizontal list room for several cards, so findViewHolderForAdapterPosition has a
        // holder to return for low positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 600);
        // A position beyond the cards that fit in the 4000 pixels has no holder, and this line
        // then throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void fillDialog(String title, String description) {
        // The dialog shows after the click that opens it, so this waits until the latest dialog is
        // a showing AlertDialog before reading its fields.
        SignedIn.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.collectionInfoTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.collectionInfoDescription)).setText(description);
        // Submits both fields; callers wait afterwards for whatever the submission changes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private CollectionDetailsActivity details() {
        // Only peeks, leaving the started intent for SignedIn.next to take.
        SignedIn.waitUntil(() -> shadowOf(mScreen).peekNextStartedActivity() != null);
        return SignedIn.next(mScreen, CollectionDetailsActivity.class);
    }

    @Test
    public void featuredCollectionsShowTheirFoodsAndANewCollectionOpensEmpty() {
        open(SignedIn.freeUser());
        // A free user starts with three featured collections and, following none, sees the
        // followed list's empty view.
        assertEquals(3, ((RecyclerView) mScreen.findViewById(R.id.collectionsFeaturedRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, mScreen.findViewById(R.id.followedCollectionsEmptyView).getVisibility());

        View mains = card(R.id.collectionsFeaturedRecyclerView, 1);
        assertEquals("Main dishes", ((TextView) mains.findViewById(R.id.collectionPreviewTitle)).getText().toString());
        int dishes = Integer.parseInt(((TextView) mains.findViewById(R.id.collectionPreviewSize)).getText().toString());
        assertTrue(dishes > 1);
        mains.findViewById(R.id.collectionPreviewWrapper).performClick();
        CollectionDetailsActivity featured = details();
        assertEquals("Main dishes", featured.getTitle().toString());
        // The details list holds one row more than the card's food count: 5 dishes would give 6
        // rows, and an empty new collection still gives 1.
        assertEquals(dishes + 1, ((ListView) featured.findViewById(R.id.list)).getAdapter().getCount());
        RoboMenu menu = new RoboMenu(featured);
        featured.onCreateOptionsMenu(menu);
        // A featured collection the user did not create hides the delete action.
        assertFalse(menu.findItem(R.id.actionDeleteCollection).isVisible());

        // Position 0 of the user's own list is the card that starts a new collection, which opens
        // the info dialog.
        card(R.id.collectionsMyRecyclerView, 0).performClick();
        fillDialog("Soups", "Warm bowls");
        CollectionDetailsActivity mine = details();
        assertEquals("Soups", mine.getTitle().toString());
        assertEquals(1, ((ListView) mine.findViewById(R.id.list)).getAdapter().getCount());
        // The new collection's card joins the add card, making 2.
        assertEquals(2, ((RecyclerView) mScreen.findViewById(R.id.collectionsMyRecyclerView)).getAdapter().getItemCount());
        // Confirms the title reached Backend, not just the screen.
        assertEquals("Soups", Json.str(mUser.collections.get(0).getAsJsonObject(), "title"));
    }

    @Test
    public void theAuthorRenamesTheCollectionMakesItRecurTwiceAndDeletesIt() {
        open(SignedIn.freeUser());
        // Adds through the toolbar action this time, with an empty description.
        shadowOf(mScreen).clickMenuItem(R.id.actionAddCollection);
        fillDialog("Soups", "");
        CollectionDetailsActivity mine = details();

        shadowOf(mine).clickMenuItem(R.id.actionEditCollection);
        fillDialog("Winter soups", "Warm bowls");
        // The screen title changes only once the edit is saved, so polls before reading the
        // description from Backend.
        SignedIn.waitUntil(() -> "Winter soups".equals(mine.getTitle().toString()));
        assertEquals("Warm bowls", Json.str(mUser.collections.get(0).getAsJsonObject(), "description"));

        // Runs the add-recurring form once per meal type, giving two recurring entries for the
        // same collection.
        for (String mealType : new String[]{"Lunch", "Dinner"}) {
            shadowOf(mine).clickMenuItem(R.id.actionAddRecurringCollection);
            Intent adding = shadowOf(mine).getNextStartedActivity();
            // Robolectric records started activities without launching them, so the test builds
            // the form from the recorded intent.
            AddRecurringCollectionActivity add = Robolectric.buildActivity(AddRecurringCollectionActivity.class, adding).setup().get();
            ListView form = add.findViewById(R.id.list);
            // Relies on the mealType row coming before the save row in the adapter, so the type is
            // set before saving.
            for (int i = 0; i < form.getAdapter().getCount(); i++) {
                RowDescriptor row = (RowDescriptor) form.getAdapter().getItem(i);
                if (row.getTag().equals("mealType")) {
                    ETMMealType type = null;
                    // Keeps the last meal type whose title matches; type stays null if none does.
                    for (ETMMealType t : ETMMealTypesList.getNonDeletedSharedMealTypesList()) {
                        type = t.title.equals(mealType) ? t : type;
                    }
                    row.onValueChanged(new Value<>(type));
                } else if (row.getTag().equals("save")) {
                    form.performItemClick(form.getAdapter().getView(i, null, form), i, i);
                }
            }
            SignedIn.waitUntil(add::isFinishing);
            // Delivers the form's result back to the details activity as the system would after
            // finish.
            shadowOf(mine).receiveResult(adding, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        }
        assertEquals(2, mUser.recurringCollections.size());
        // The nested food_collection of the second entry already carries the renamed title.
        assertEquals("Winter soups", Json.str(mUser.recurringCollections.get(1).getAsJsonObject().getAsJsonObject("food_collection"), "title"));

        shadowOf(mine).clickMenuItem(R.id.actionDeleteCollection);
        SignedIn.waitUntil(mine::isFinishing);
        // Deleting finishes the details activity with a true deleted extra and also removes both
        // recurring entries for the collection.
        assertTrue(shadowOf(mine).getResultIntent().getBooleanExtra("deleted", false));
        assertEquals(0, mUser.collections.size());
        assertEquals(0, mUser.recurringCollections.size());
        // No toast appeared anywhere in the flow.
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void aFollowedCollectionIsListedAndOpens() {
        User u = SignedIn.newUser(false);
        // another user's collection this user follows, as the server lists it
        JsonObject recipe = Backend.get().foods.recipes.get(0);
        JsonArray foods = new JsonArray();
        foods.add(Json.obj("id", 1, "resource_uri", Json.uri("collectionfood", 1), "amount", 1, "units", recipe.get("default_units"), "food", recipe));
        int id = Backend.get().newId();
        // Seeds a public collection authored by another user with is_followed true, before the
        // screen loads.
        u.collections.add(Json.obj("id", id, "resource_uri", Json.uri("foodcollection", id), "secret_url", "bakes-" + id, "title", "Ann's bakes", "description", "",
                "collection_image_url", "/site_media/collection_placeholder.jpg", "original_author", "ann", "num_followers", 1, "is_featured", false, "is_public", true, "is_followed", true, "foods", foods));
        open(SignedIn.signIn(u));
        assertEquals(View.GONE, mScreen.findViewById(R.id.followedCollectionsEmptyView).getVisibility());
        // The followed collection does not add to the own list, which keeps its single add card.
        assertEquals(1, ((RecyclerView) mScreen.findViewById(R.id.collectionsMyRecyclerView)).getAdapter().getItemCount());

        View bakes = card(R.id.collectionsFollowedRecyclerView, 0);
        assertEquals("Ann's bakes", ((TextView) bakes.findViewById(R.id.collectionPreviewTitle)).getText().toString());
        bakes.findViewById(R.id.collectionPreviewWrapper).performClick();
        CollectionDetailsActivity followed = details();
        assertEquals("Ann's bakes", followed.getTitle().toString());
        // One food gives two rows, the same one-extra-row rule as for featured collections.
        assertEquals(2, ((ListView) followed.findViewById(R.id.list)).getAdapter().getCount());
    }
}
