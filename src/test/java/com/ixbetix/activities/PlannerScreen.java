/*
 * Test helpers that find and drive the planner's views the way a user would. The planner fragment,
 * its RecyclerView and the meal adapter inside the adapter wrappers are looked up from the
 * activity on every call, so nothing is cached between calls. Row texts are read only after the
 * list is forced to a 1000 by 20000 pixel layout, so rows exist as child views without a real
 * screen. Menu and row taps are followed by idling the main looper, so posted work runs before the
 * caller asserts. Form helpers take the first ListView in the content view, lay it out whole,
 * match cells by their row descriptor's tag, and end typing by firing the focus-loss listener.
 */
package com.ixbetix.activities;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.ixbetix.R;
import com.ixbetix.SignedIn;
import com.ixbetix.fragments.recyclerView_advanced.AbstractMealFragment;
import com.ixbetix.recyclerView_parts_advanced.adapters.meals.AbstractMealAdapter;
import com.quemb.qmbform.view.FormBaseCell;

import java.util.ArrayList;
import java.util.List;

/** What a user of the planner sees and taps, for the planner's tests. */
public final class PlannerScreen {
    private PlannerScreen() {
    }

    /**
     * Returns the first fragment of the support fragment manager that is an AbstractMealFragment.
     * The activity must be a FragmentActivity or the cast throws; if no such fragment is attached,
     * the test fails with an AssertionError.
     */
    static AbstractMealFragment planner(Activity main) {
        for (Object f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof AbstractMealFragment) {
                return (AbstractMealFragment) f;
            }
        }
        throw new AssertionError("no planner");
    }

    static RecyclerView list(Activity main) {
        return main.findViewById(R.id.shadowRecyclerView);
    }

    /**
     * The list's adapter sits inside wrapper adapters, so findWrappedAdapter walks down the
     * wrapper chain to the AbstractMealAdapter.
     */
    static AbstractMealAdapter adapter(Activity main) {
        return WrapperAdapterUtils.findWrappedAdapter(list(main).getAdapter(), AbstractMealAdapter.class);
    }

    /** The texts of the named views of the visible rows, e.g. R.id.rowItemName for the foods. */
    static List<String> texts(Activity main, int id) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = list(main);
        // Forces an exact measure and layout so the RecyclerView creates a child for every row
        // that fits in 20000 pixels, not just one screenful; rows below that height would not be
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a view of that id, such as headers, are skipped, so the result holds
            // one text per matching row, in display order.
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The row showing text, in the list laid out whole. */
    public static View row(Activity main, String text) {
        // Called only for its layout pass, so every row has a child view to search; the returned
        // texts are discarded.
        texts(main, R.id.rowItemName);
        RecyclerView list = list(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches the text in any TextView anywhere inside the row, not only the name view;
            // the first matching row in display order wins.
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Depth-first search of v and its descendants for a TextView whose text equals text exactly;
     * contentEquals compares against the CharSequence directly.
     */
    private static boolean holds(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return true;
        }
        // The instanceof test in the loop condition stops the loop at once for a plain view, so a
        // leaf is only checked itself.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (holds(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void tab(Activity main, int index) {
        ((TabLayout) main.findViewById(R.id.plannerTabLayout)).getTabAt(index).select();
        // Blocks until the planner fragment's view is visible, so the tab switch has taken effect
        // before the caller reads rows.
        SignedIn.waitUntil(() -> planner(main).getView().getVisibility() == View.VISIBLE);
    }

    static boolean shown(Activity main, int id) {
        View v = main.findViewById(id);
        // isShown also requires every ancestor to be visible, so a view inside a hidden container
        // counts as not shown.
        return v != null && v.isShown();
    }

    static void menu(Activity main, int id) {
        // Runs the click through the activity's options-menu handling; idling the main looper then
        // runs whatever that handler posted.
        shadowOf(main).clickMenuItem(id);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the item of the popup menu (a meal's ⋮ menu) showing now. */
    static void popupItem(int id) throws Exception {
        // The popup sits in its own window, not in the activity's, so WindowManagerGlobal's list
        // of root views is read by reflection and the last root is taken as the newest window, the
        // popup.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(global);
        ListView list = find((View) roots.get(roots.size() - 1));
        assertNotNull("no popup menu", list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a MenuItemImpl, so items are matched by their menu id, not by
            // position.
            if (((MenuItemImpl) list.getAdapter().getItem(i)).getItemId() == id) {
                // No row view is passed; position i serves as both the position and the id.
                list.performItemClick(null, i, i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item");
    }

    /** The cell of a form's row, in the form laid out whole. */
    static FormBaseCell<?> cell(Activity a, String tag) {
        // The first ListView in the content view, depth first, is taken as the form.
        ListView form = find(a.findViewById(android.R.id.content));
        form.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        form.layout(0, 0, 1000, 20000);
        for (int i = 0; i < form.getChildCount(); i++) {
            // Only FormBaseCell children are compared, by their row descriptor's tag; the first
            // match wins.
            if (form.getChildAt(i) instanceof FormBaseCell && tag.equals(((FormBaseCell<?>) form.getChildAt(i)).getRowDescriptor().getTag())) {
                return (FormBaseCell<?>) form.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + tag);
    }

    static void tapRow(Activity a, String tag) {
        FormBaseCell<?> cell = cell(a, tag);
        ListView form = (ListView) cell.getParent();
        // Clicks through the ListView so its item-click listener gets the cell's adapter position,
        // as a real tap would.
        form.performItemClick(cell, form.getPositionForView(cell), 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static void type(Activity a, String tag, String text) {
        EditText edit = findEdit(cell(a, tag));
        edit.setText(text);
        // Calls the focus listener directly with hasFocus false, as if the field had just lost
        // focus, so code that reads the value then sees the new text; the field must have a focus
        // listener set.
        edit.getOnFocusChangeListener().onFocusChange(edit, false);
    }

    /**
     * Returns the first EditText at or under v, depth first, or null if there is none.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = findEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first ListView at or under v, depth first, or null if there is none.
     */
    private static ListView find(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
