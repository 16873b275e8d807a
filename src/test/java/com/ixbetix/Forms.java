package com.ixbetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quemb.qmbform.descriptor.RowDescriptor;

import org.robolectric.shadows.ShadowDialog;

/** A user's hands on a form (QMBForm in a ListView): the cell of a row by its tag, typing into it, tapping it. */
public final class Forms {
    private Forms() {
    }

    public static View cell(ListView list, String tag) {
        return list.getAdapter().getView(position(list, tag), null, list);
    }

    /** Types the text into the row's field and leaves the field, which hands the value to the form. */
    public static void type(ListView list, String tag, String text) {
        EditText field = cell(list, tag).findViewById(R.id.editText);
        field.setText(text);
        field.getOnFocusChangeListener().onFocusChange(field, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void tap(ListView list, String tag) {
        int position = position(list, tag);
        list.performItemClick(cell(list, tag), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a picker row and picks the option shown with the text. */
    public static void choose(ListView list, String tag, String option) {
        tap(list, tag);
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            if (option.equals(options.getAdapter().getItem(i).toString())) {
                options.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** Taps the option with the text among the row's own buttons (a radio group). */
    public static void pick(ListView list, String tag, String option) {
        for (View v = find(cell(list, tag), option); v != null; v = (View) v.getParent()) {
            if (v.hasOnClickListeners()) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + option);
    }

    /** The texts the row's cell shows, one after another. */
    public static String texts(ListView list, String tag) {
        StringBuilder texts = new StringBuilder();
        collect(cell(list, tag), texts);
        return texts.toString();
    }

    private static void collect(View v, StringBuilder texts) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) v).getText()).append(' ');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int position(ListView list, String tag) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RowDescriptor && tag.equals(((RowDescriptor<?>) item).getTag())) {
                return i;
            }
        }
        throw new AssertionError("no row " + tag);
    }
}
