package com.taltetor.ems_grocery_shopping.utility;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.taltetor.ems_grocery_shopping.api.EMSAPI;
import com.taltetor.ems_grocery_shopping.gui.controls.EMSProgressDialog;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The class represents the android helper/utility methods
 */
@SuppressWarnings({"SameParameterValue", "deprecation"})
public class AndroidHelper {

    /**
     * Method used to convert the drawable to grayscale
     *
     * @param context    the application context
     * @param fromDrawId the drawable id which need to be converted to grayscale drawable
     * @return the grayscale drawable of the input drawable
     */
    public static Drawable convertDrawableToGrayScale(Context context, int fromDrawId) {
        // The drawable is resolved with no theme. A null result passes through as null.
        Resources resources = context.getResources();
        Drawable drawable = ResourcesCompat.getDrawable(resources, fromDrawId, null);
        return convertDrawableToGrayScale(drawable);
    }

    // Does nothing when the view isn't found. A null typeface keeps the current font.
    public static void setText(View rootView, int textViewId, int textId, Typeface typeface) {
        TextView textView = rootView.findViewById(textViewId);
        if (textView != null) {
            textView.setText(textId);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * Method used to set the text on the TextView associated with the rootView
     *
     * @param rootView the view for which the textView has to be searched for and set
     * @param textViewId the identifier of the TextView which needs to be set the text
     * @param text the text which need to to be set on the TextView
     */
    public static void setText(final View rootView, final int textViewId, final String text) {
        // A null typeface leaves the font unchanged.
        setText(rootView, textViewId, text, null);
    }

    /**
     * Method used to set the text on the TextView associated with the rootView
     *
     * @param rootView the view for which the textView has to be searched for and set
     * @param textViewId the identifier of the TextView which needs to be set the text
     * @param text the text which need to to be set on the TextView
     * @param typeface the type face which will be applied to the text view
     */
    public static void setText(final View rootView, final int textViewId, final String text, final Typeface typeface) {
        // -1 tells the five-argument overload to leave the text color alone.
        setText(rootView, textViewId, text, typeface, -1);
    }

    /**
     * Method used to convert the drawable to grayscale
     *
     * @param drawable the drawable which need to be converted to grayscale drawable
     * @return the grayscale drawable of the input drawable
     */
    public static Drawable convertDrawableToGrayScale(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            // mutate() gives this drawable its own state, so the filter doesn't tint other
            // drawables loaded from the same resource. SRC_IN paints every opaque pixel light gray
            // and keeps its alpha.
            drawable = drawable.mutate();
            drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }

    // The alpha argument is passed to setTextColor as a full ARGB color. -1 skips it, which means
    // opaque white (0xFFFFFFFF, also -1) can't be applied here.
    public static void setText(View rootView, int textViewId, String string, Typeface typeface, int alpha) {
        TextView textView = rootView.findViewById(textViewId);
        if (textView != null) {
            textView.setText(string);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }
            if (alpha != -1) {
                textView.setTextColor(alpha);
            }
        }
    }

    /**
     * Capitalize only the first letter in the String.
     *
     * @param input the String that needs first letter capitalized
     */
    public static String capitalizeFirstLetter(String input) {
        // Needs at least one character: an empty string throws StringIndexOutOfBoundsException and
        // null throws NullPointerException. Case follows the default locale, e.g. "hELLO" becomes
        // "Hello".
        return input.substring(0, 1).toUpperCase() + input.substring(1).toLowerCase();
    }

    // Null becomes "" and text without either spelling comes back unchanged. Both "HEB" and
    // "H-E-B" become "H.E.B".
    public static String changeHEBContentDescription(String text) {
        if (text == null || !(text.trim().contains("HEB") || text.trim().contains("H-E-B"))) {
            return (text == null) ? "" : text;
        }
        return text.replace("HEB", "H.E.B").replace("H-E-B", "H.E.B");
    }

    /**
     * Convert reference color identifier to color identifier
     *
     * @param referenceColorId the reference color identifier
     * @return the color identifier
     */
    public static int convertReferenceIdToColorId(final int referenceColorId) {
        // Resolves the color resource to an ARGB int against the application context, not an
        // activity theme.
        return ContextCompat.getColor(EMSAPI.getApplicationContext(), referenceColorId);
    }

    public static String convertToString(CharSequence charSequence) {
        // Null becomes the four-character string "null", not "".
        return String.valueOf(charSequence);
    }

    /**
     * Create an actionbar programmatically
     *
     * @param activity The activity where we have our actionbar
     * @param layoutResource The resource that holds the Layout that is pushed to the actionbar
     */
    public static ActionBar createActionBar(final AppCompatActivity activity, final int layoutResource) {
        // Inflated with no parent, so layout_* attributes on the layout's root are ignored.
        // Returns null when the activity has no support action bar; the view is still inflated but
        // unused.
        ViewGroup view = (ViewGroup) activity.getLayoutInflater().inflate(layoutResource, null);
        ActionBar theActionBar = activity.getSupportActionBar();
        if (theActionBar != null) {
            theActionBar.setDisplayShowHomeEnabled(false);
            theActionBar.setDisplayShowTitleEnabled(false);
            theActionBar.setDisplayShowCustomEnabled(true);
            theActionBar.setCustomView(view);
        }
        return theActionBar;
    }

    /**
     * Method used to enable or disable the view
     *
     * @param rootView the root view for which the view search will be done
     * @param viewId   the view id which either need to be enabled or disabled
     * @param enabled  true if the view has to be enabled, false otherwise
     */
    public static void enableView(View rootView, int viewId, boolean enabled) {
        // A null root or a missing view is a no-op.
        if (rootView != null) {
            View view = rootView.findViewById(viewId);
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Method used to find the TextView having the text from the rootView and all its children
     *
     * @param rootView the view for which the textView has to be searched for
     * @param text     the text which needs to find the textView
     * @return TextView representing the text
     */
    public static View findChildWithTextView(View rootView, String text) {
        // Returns the first exact, case-sensitive match in traversal order, or null.
        ArrayList<View> views = getAllChildren(rootView);
        if (views != null) {
            for (View view : views) {
                if ((view != null) && (view instanceof  TextView)) {
                    TextView textView = (TextView)view;
                    if (TextUtils.equals(textView.getText().toString(), text)) {
                        return textView;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This method return a ArrayList with every descedant
     * view of the passed param view
     * @param v the base view
     * @return ArrayList of all the descendant
     */
    public static ArrayList<View> getAllChildren(View v) {
        // A view that isn't a ViewGroup, including null, comes back as a one-element list holding
        // just itself.
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }
        ArrayList<View> result = new ArrayList<>();
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            ArrayList<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            viewArrayList.addAll(getAllChildren(child));
            result.addAll(viewArrayList);
        }
        return result;

    }

    /**
     * Method used to hide the progress dialog
     *
     * @param progressDialog the progress dialog to be hidden
     */
    public static void hideProgressDialog(EMSProgressDialog progressDialog) {
        // Safe to call with null or with a dialog that is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public static boolean isAccessibilityON(Context context) {
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // True only when accessibility is on and touch exploration is also enabled.
        return am.isEnabled() && am.isTouchExplorationEnabled();

    }

    /**
     * Checks for valid collection
     *
     * @param list the input Collection object
     * @return true if the collection has elements, false otherwise
     */
    public static boolean isValidCollection(Collection list) {
        // Null and empty both give false.
        return list != null && !list.isEmpty();
    }

    /**
     * Method used to load layout from the resource
     *
     * @param layoutResource the layout resource to be loaded
     * @return the View loaded from the layout resource
     */
    public static View loadLayout(int layoutResource) {
        // Inflated with the application context and no parent, so no activity theme applies and
        // root layout_* attributes are ignored.
        return ((LayoutInflater) EMSAPI.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResource, null);
    }

    /**
     * Method used to replace abbreviations
     *
     * @param text the text for which the abbreviations need to be replaced.
     * @return the text having full words instead of abbreviations.
     */
    public static String replaceAbbreviations(String text) {
        // Null becomes "". "tsp" and "tbsp" need a space on both sides, so they stay unchanged at
        // the ends of the string or before punctuation. Example: "1 tsp salt" becomes "1 teaspoon
        // salt".
        if (text == null)
            return "";
        if (text.contains(" tsp ")) {
            text = text.replaceAll(" tsp ", " teaspoon ");
        }
        if (text.contains(" Tbsp ") || text.contains(" tbsp ")) {
            text = text.replaceAll(" tbsp ", " tablespoon ").replaceAll(" Tbsp ", " tablespoon ");
        }
        // Matches anywhere, even inside a longer word.
        if (text.contains("pkg")) {
            text = text.replace("pkg", "package");
        }
        // For example, "8-oz can" becomes "8 ounce can".
        if (text.contains("-oz")) {
            text = text.replace("-oz", " ounce");
        }
        // Any word starting with "lb" after a space is affected: " lbs" becomes " pounds".
        if (text.contains(" lb")) {
            text = text.replace(" lb", " pound");
        }
        return text;
    }

    /**
     * Method used to set image
     * NOTE: it will not throw any exception.
     *
     * @param rootView    the view for which the imageView has to be searched for and set
     * @param imageViewId the identifier for the imageView
     * @param imageId     the identifier for the image which need to be set
     */
    public static void setImage(final View rootView, final int imageViewId, final int imageId) {
        // A null root, a missing view or a non-ImageView id is printed and swallowed.
        try {
            ImageView imageView = rootView.findViewById(imageViewId);
            imageView.setImageResource(imageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method used to set the specified font to the TextView
     *
     * @param rootView   the root view for which the textView has to be searched for
     * @param textViewId the identifier for the textView
     * @param typeface   the type face which need to be associated with the textView
     */
    public static void setTextViewFont(final View rootView, final int textViewId, final Typeface typeface) {
        if (rootView != null) {
            TextView textView = (TextView) rootView.findViewById(textViewId);
            if (textView != null) {
                textView.setTypeface(typeface);
            }
        }
    }

    /**
     * Method used to set the toggle image
     *
     * @param rootView   the view for which the imageView has to be searched for and set
     * @param imageViewId the identifier of the imageView
     * @param onId   the identifier of the image for the imageView when it is in on state.
     * @param offId  the identifier of the image for the imageView when it is in off state.
     * @param on    the status of the imageView. If it is true, will consider onId image, otherwise offId.
     */
    public static void setToggledImage(final View rootView, final int imageViewId, final int onId, final int offId, boolean on) {
        try {
            // When the root isn't itself an ImageView, the view is looked up by id and the method
            // recurses once. A missing view then fails on the null lookup, and that failure is
            // swallowed below.
            if (rootView instanceof ImageView) {
                int imageId = on ? onId : offId;
                ((ImageView) rootView).setImageResource(imageId);
            } else {
                setToggledImage((ImageView) rootView.findViewById(imageViewId), imageViewId, onId, offId, on);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method used to set the toggle TextView text color
     *
     * @param rootView   the view for which the textView has to be searched for and set
     * @param textViewId the identifier of the textView
     * @param onId   the identifier of the color for the textView when it is in on state.
     * @param offId  the identifier of the color for the textView when it is in off state.
     * @param on     the status of the textView. If it is true, will consider onId color, otherwise offId color
     */
    public static void setToggledTextColor(final View rootView, final int textViewId, final int onId, final int offId, final boolean on) {
        // rootView must be non-null. onId and offId are color resources, resolved against the
        // application context.
        TextView textView = rootView.findViewById(textViewId);
        if (textView != null) {
            int typeId = on ? convertReferenceIdToColorId(onId) : convertReferenceIdToColorId(offId);
            textView.setTextColor(typeId);
        }
    }

    /**
     * Method used to setup or update the touch listener for the child view of the rootView
     *
     * @param rootView   the root view for which the child view has to be searched for
     * @param viewId     the view id which needs to be associated with the touch listener
     * @param touchEvent the touch event object which needs to be associated with the view
     */
    public static void setUpTouchListener(View rootView, int viewId, View.OnTouchListener touchEvent) {
        if (rootView != null) {
            View v = rootView.findViewById(viewId);
            if (v != null) {
                v.setOnTouchListener(touchEvent);
            }
        }
    }

    /**
     * Method used to show or hide the view
     *
     * @param rootView the root view for which the view search will be done
     * @param viewId   the view id which either need to be shown or hidden
     * @param visible  true if the view has to be show, false for hidden
     */
    public static void setVisibility(View rootView, int viewId, boolean visible) {
        if (rootView != null) {
            // GONE removes the view from layout entirely instead of leaving blank space.
            // Invalidation only happens when showing.
            int visibility = !visible ? View.GONE : View.VISIBLE;
            View view = rootView.findViewById(viewId);
            if (view != null) {
                view.setVisibility(visibility);
                if (visible) {
                    view.invalidate();
                }
            }
        }
    }

    /**
     * Shows the progress dialog
     *
     * @param activity the activity for which the progress dialog will displayed for
     * @param message  the message which needs to be displayed while the dialog is shown.
     * @return an instance of the progress dialog
     */
    public static EMSProgressDialog showProgressDialog(Activity activity, String message) {
        EMSProgressDialog progressDialog = new EMSProgressDialog(activity);
        progressDialog.show(activity, "", message, true);
        return progressDialog;
    }

    /**
     * Method used to show or hide the view
     *
     * @param rootView the root view for which the view search will be done
     * @param viewId   the view id which either need to be shown or hidden
     * @param visible  true if the view has to be show, false for hidden
     */
    public static void showView(ViewGroup rootView, int viewId, boolean visible) {
        if (rootView != null) {
            View view = rootView.findViewById(viewId);
            if (view != null) {
                // Same as setVisibility but takes a ViewGroup and never invalidates.
                if (visible)
                    view.setVisibility(View.VISIBLE);
                else
                    view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Method to sleep the current thread to for the number of milliseconds
     *
     * @param millis the number of milliseconds
     */
    public static void sleep(final int millis) {
        try {
            // Blocks the calling thread. An interrupt ends the sleep early, and the interrupt flag
            // is left cleared.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // no need to really worry
        }
    }

    public static void underlineText(View rootView, int textViewId) {
        TextView textView = rootView.findViewById(textViewId);
        if (textView != null) {
            // OR keeps the existing paint flags, such as anti-aliasing.
            textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }
    }
}
