/*
 * A Robolectric test that follows a free user from the profile-completeness text in the drawer
 * header to the to-do list, and from one to-do to the screen it leads to. It checks the header's
 * percentage and opens the to-do screen through the header's profile button. It then finds a row
 * by title and taps through that to-do's dialog until the drawer activity shows the weight
 * fragment. The private row helper creates and binds a view holder for each position, so it finds
 * a row whether or not the list has laid it out.
 */
package com.ixbetix.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.activities.drawer.ConcreteDrawerActivity;
import com.ixbetix.fragments.user_profile.UpdateWeightFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileCompletenessActivityTest {
    @Test
    public void theToDoListTakesTheUserToTheScreenOfAToDo() {
        Activity main = SignedIn.freeUser();
        TextView percent = main.findViewById(R.id.drawerHeaderProfileCompletenessText);
        // The header text is filled in later, so the test waits for any text before comparing it.
        SignedIn.waitUntil(() -> percent.getText().length() > 0);
        assertEquals("Profile 10% complete", percent.getText().toString());

        // the drawer's animations don't run here: it opens and closes at once, which runs what the app deferred to the close
        DrawerLayout drawer = main.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.drawerHeaderProfileButton).performClick();
        drawer.closeDrawer(GravityCompat.START, false);
        ProfileCompletenessActivity todos = SignedIn.next(main, ProfileCompletenessActivity.class);
        RecyclerView list = todos.findViewById(R.id.shadowRecyclerView);
        // Waits until the adapter is set and has produced at least one child view before counting
        // items.
        SignedIn.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
        // a header, the 9 to-dos of a free user, a header and the finished sign-up
        assertEquals(12, list.getAdapter().getItemCount());
        row(list, "Set a weight goal").findViewById(R.id.todoBackground).performClick();
        // Idling lets the dialog fragment's transaction run, so the dialog can be found by its tag
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) todos).getSupportFragmentManager().findFragmentByTag("set_weight_goal");
        dialog.getDialog().findViewById(R.id.completenessButtonTakeMeThere).performClick();
        ConcreteDrawerActivity screen = SignedIn.next(todos, ConcreteDrawerActivity.class);
        assertTrue(screen.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof UpdateWeightFragment));
    }

    /** The row with the title, as the list binds it. */
    private static View row(RecyclerView list, String title) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int p = 0; p < adapter.getItemCount(); p++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(p));
            adapter.bindViewHolder(holder, p);
            TextView t = holder.itemView.findViewById(R.id.todoTitle);
            if (t != null && t.getText().toString().equals(title)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
