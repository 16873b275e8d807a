/*
 * Shows one-time onboarding tooltips anchored to views, and records in the "tooltips" shared
 * preferences which ones the user has dismissed. Callers either schedule a callback through
 * showTooltipDelayedIfEnabled or pass a screen's root view and a key-ordered map to
 * showTooltipFromMapIfNecessary, which picks the first pending entry. Both paths reach
 * showTooltip, which waits for layout if needed and then builds the tooltip in createTooltip. A
 * touch that closes a tooltip marks its key done and, at most once per process, may offer a
 * snackbar whose dialog turns all tooltips on or off. The drawer-open flag on
 * AbstractDrawerActivity suppresses tooltips while the drawer is showing.
 */
package com.ixbetix.helper_classes;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.R;
import com.ixbetix.activities.drawer.AbstractDrawerActivity;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.LinkedHashMap;
import java.util.Map;

public class TooltipHelper
{
    private static final String TAG                                    = "TooltipHelper";
    /**
     * Name of the shared preferences file and also, inside it, the key of the global on/off flag;
     * the per-tooltip keys and the snackbar key live in the same file.
     */
    private static final String SHOW_TOOLTIPS_KEY                      = "tooltips";
    /**
     * Preference key that keeps its default of true until the user answers the turn-off dialog;
     * after that the snackbar is not offered again.
     */
    private static final String STOP_SHOWING_TOOLTIPS_SNACKBAR_KEY     = "snackbar";
    /**
     * Delay in milliseconds passed to postDelayed in showTooltipDelayedIfEnabled.
     */
    private static final int    TOOLTIP_DELAY_TIME                     = 20;

    /**
     * Each TOOLTIP_ value is a preference key: a stored false means that tooltip has been
     * dismissed, and an absent key counts as not yet seen.
     */
    public static final String TOOLTIP_VIEW_CALENDAR                   = "calendar";
    public static final String TOOLTIP_REGENERATE                      = "regenerate";
    public static final String TOOLTIP_NEW_PLAN                        = "newPlan";
    public static final String TOOLTIP_MEAL_SWIPE_REFRESH              = "mealRefresh";
    public static final String TOOLTIP_MEAL_EATEN                      = "mealEaten";
    public static final String TOOLTIP_VIEW_ALTERNATIVES               = "alternatives";
    public static final String TOOLTIP_EDIT_MEAL_TYPE                  = "editMealType";
    public static final String TOOLTIP_FULL_NUTRITION                  = "nutrition";
    public static final String TOOLTIP_EDIT_MACROS                     = "macros";
    public static final String TOOLTIP_DRAG_FOOD                       = "dragFood";
    public static final String TOOLTIP_DELETE_FOOD                     = "deleteFood";
    public static final String TOOLTIP_GROCERY_SWIPE_TO_PANTRY         = "groceryToPantry";
    public static final String TOOLTIP_PANTRY_SWIPE_TO_GROCERY         = "pantryToGrocery";
    public static final String TOOLTIP_GROCERY_DELETE_FOOD             = "groceryDelete";
    public static final String TOOLTIP_PANTRY_DELETE_FOOD              = "pantryDelete";
    public static final String TOOLTIP_EDIT_NUTRITION_PROFILE          = "editNutritionProfile";


    // map tells which tooltip to show in what position
    public static final Map<String, TooltipData> PLANNER_CONTENT_TOOLTIPS;

    static
    {
        // LinkedHashMap keeps insertion order, which showTooltipFromMapIfNecessary relies on:
        // entries are offered top to bottom, so regenerate comes first and delete-food last.
        PLANNER_CONTENT_TOOLTIPS = new LinkedHashMap<>();
        PLANNER_CONTENT_TOOLTIPS.put(TOOLTIP_REGENERATE, new TooltipData(R.id.plannerRegenerate, R.string.tooltipRegenerate, Tooltip.Gravity.BOTTOM));
        PLANNER_CONTENT_TOOLTIPS.put(TOOLTIP_MEAL_SWIPE_REFRESH, new TooltipData(R.id.mealSwipeRow, R.string.tooltipMealRefresh, Tooltip.Gravity.BOTTOM));
        PLANNER_CONTENT_TOOLTIPS.put(TOOLTIP_MEAL_EATEN, new TooltipData(R.id.mealRowCheckmark, R.string.tooltipMealEaten, Tooltip.Gravity.BOTTOM));
        PLANNER_CONTENT_TOOLTIPS.put(TOOLTIP_VIEW_ALTERNATIVES, new TooltipData(R.id.mealMenuButton, R.string.tooltipViewAlternatives, Tooltip.Gravity.BOTTOM));
        PLANNER_CONTENT_TOOLTIPS.put(TOOLTIP_VIEW_CALENDAR, new TooltipData(R.id.plannerTabBorder, R.string.tooltipViewCalendar, Tooltip.Gravity.TOP));
        PLANNER_CONTENT_TOOLTIPS.put(TOOLTIP_FULL_NUTRITION, new TooltipData(R.id.dietStatsHeader, R.string.tooltipFullNutrition, Tooltip.Gravity.BOTTOM));
        PLANNER_CONTENT_TOOLTIPS.put(TOOLTIP_EDIT_MACROS, new TooltipData(R.id.selectNutritionProfile, R.string.tooltipEditMacros, Tooltip.Gravity.BOTTOM));
        // Drag and delete share the same anchor row; because only the first pending entry is
        // shown, the delete tip appears only after the drag tip has been dismissed.
        PLANNER_CONTENT_TOOLTIPS.put(TOOLTIP_DRAG_FOOD, new TooltipData(R.id.foodSwipeRow, R.string.tooltipDragFood, Tooltip.Gravity.BOTTOM));
        PLANNER_CONTENT_TOOLTIPS.put(TOOLTIP_DELETE_FOOD, new TooltipData(R.id.foodSwipeRow, R.string.tooltipDeleteFood, Tooltip.Gravity.BOTTOM));
    }

    // Remembers whether the "turn off tips" snackbar has already been shown,
    // so it is shown only once.
    private static boolean hasShownSnackbar                = false;

    // Class that stores the tooltip data necessary for initializing the tooltip
    private static class TooltipData
    {
        /**
         * Resource id looked up under the parent view passed to showTooltipFromMapIfNecessary.
         */
        private final int mViewId;
        /**
         * String resource id used both as the tooltip text and as the tooltip's identity for
         * Tooltip.remove.
         */
        private final int mTooltipTextId;
        private final Tooltip.Gravity mGravity;

        TooltipData(int viewId, int tooltipTextId, Tooltip.Gravity gravity)
        {
            mTooltipTextId = tooltipTextId;
            mViewId = viewId;
            mGravity = gravity;
        }
    }


    /**
     * Implemented by screens that know which tooltip to show; invoked on the main thread after the
     * short delay in showTooltipDelayedIfEnabled.
     */
    public interface TooltipCallback
    {
        void showTooltipCallback();
    }


    /**
     * Builds and shows a tooltip at once, assuming the view already has its final position;
     * showTooltip ensures this by deferring to the layout pass when needed.
     */
    private static void createTooltip(final View view, final int tooltipTextId, Tooltip.Gravity gravity, final String tooltipViewedKey)
    {
        if(view == null)
        {
            return;
        }

        final Context context = view.getContext();

        // log tooltip
        FirebaseCrashlytics.getInstance().log("About to add tooltip: " + tooltipViewedKey);

        // The text id doubles as the tooltip id, so any tooltip already showing with the same text
        // is removed first and two copies never stack.
        Tooltip.remove(context, tooltipTextId);
        // The anchor is a fixed screen point taken now; if the view moves later, the tooltip does
        // not follow it.
        final Point point = getAnchorPoint(view, gravity);
        Tooltip.Builder builder = new Tooltip.Builder(tooltipTextId);
        builder.anchor(point, gravity);
        Tooltip.ClosePolicy config = new Tooltip.ClosePolicy();
        config.insidePolicy(true, true);
        config.outsidePolicy(true, false);
        builder.closePolicy(config, 0L);

        builder.withCallback(new Tooltip.Callback()
        {
            @Override
            public void onTooltipClose(Tooltip.TooltipView tooltip, boolean fromUser, boolean containsTouch)
            {
                //if closing tip from user, assume we want to stop displaying tip
                if(containsTouch)
                {
                    // Only closes reported with containsTouch set record the key as complete;
                    // other closes leave it true, so the tooltip can be offered again on a later
                    // call.
                    markTooltipAsComplete(context, tooltipViewedKey);

                    // show snackbar if necessary
                    if (!hasShownSnackbar)
                    {
                        showSnackbarIfNecessary(view);
                        // The static flag limits the snackbar check to once per process; the
                        // preference read inside showSnackbarIfNecessary stops it for good once
                        // the dialog is answered.
                        hasShownSnackbar = true;
                    }
                }
            }

            @Override
            public void onTooltipFailed(Tooltip.TooltipView tooltip)
            {
            }

            @Override
            public void onTooltipHidden(Tooltip.TooltipView tooltip)
            {
            }

            @Override
            public void onTooltipShown(Tooltip.TooltipView tooltip)
            {
                if (tooltip != null)
                {
                    // -1 is the ARGB int 0xFFFFFFFF, opaque white, the same value as Color.WHITE;
                    // the colour is set both here and right after show().
                    tooltip.setTextColor(-1);
                }
            }
        });

        builder.withArrow(false);

        builder.withStyleId(R.style.ETMTooltipStyle);

        builder.text(context.getString(tooltipTextId));
        // The tooltip appears one second after show() is called.
        builder.showDelay(1000L);
        builder.build();

        Tooltip.TooltipView tip = Tooltip.make(context, builder);
        tip.show();
        tip.setTextColor(-1);

        // log tooltip
        FirebaseCrashlytics.getInstance().log("Showing tooltip: " + tooltipViewedKey);
    }


    /**
     * Returns the horizontal centre of the view's visible on-screen area, with its top edge for
     * TOP gravity or its bottom edge for every other gravity. For a visible rect with left 10, top
     * 100, right 110 and bottom 150, BOTTOM gives (60, 150) and TOP gives (60, 100).
     */
    private static Point getAnchorPoint(View view, Tooltip.Gravity gravity)
    {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        int x = (int) rect.exactCenterX();
        int y = (gravity == Tooltip.Gravity.TOP ? rect.top : rect.bottom);

        return  new Point(x, y);
    }


    /**
     * Stores false under the tooltip's key, so shouldShowTooltip returns false for it from now on;
     * apply() writes to disk asynchronously, but the in-memory value changes at once.
     */
    public static void markTooltipAsComplete(Context context, String tooltipViewedKey)
    {
        context.getSharedPreferences(SHOW_TOOLTIPS_KEY, Context.MODE_PRIVATE)
             .edit()
             .putBoolean(tooltipViewedKey, false)
             .apply();
    }


    /**
     * The global flag takes precedence: when tooltips are disabled, every key reports false;
     * otherwise a key that was never marked defaults to true.
     */
    public static boolean shouldShowTooltip(Context context, String tooltipViewedKey)
    {
        if(!TooltipHelper.tooltipsEnabled(context))
        {
            return false;
        }

        return (context.getSharedPreferences(SHOW_TOOLTIPS_KEY, Context.MODE_PRIVATE)
                       .getBoolean(tooltipViewedKey, true));
    }


    private static void showSnackbarIfNecessary(View view)
    {
        final Context context = view.getContext();

        // Defaults to true, so the snackbar is offered until toggleTooltipsEnabled has run once.
        boolean showSnackbar =  (context.getSharedPreferences(SHOW_TOOLTIPS_KEY, Context.MODE_PRIVATE)
                                        .getBoolean(STOP_SHOWING_TOOLTIPS_SNACKBAR_KEY, true));

        if(showSnackbar)
        {
            // -2: indefinite duration
            Snackbar snackbar = Snackbar.make(view, R.string.tooltipsSnackbarMessage, -2);
            snackbar.setAction(R.string.tooltipsSnackbarActionTitle,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // The dialog is built on the anchor view's context captured above.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.tooltipsDialogTitle);
                            builder.setMessage(R.string.tooltipsDialogMessage);

                            builder.setPositiveButton(R.string.tooltipsDialogKeepShowing,
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            // Either answer also clears the snackbar flag inside
                                            // toggleTooltipsEnabled, so the question is not asked
                                            // again whichever button is pressed.
                                            toggleTooltipsEnabled(context, true);
                                        }
                                    });

                            builder.setNegativeButton(R.string.tooltipsDialogStopShowing,
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int whichButton)
                                        {
                                            toggleTooltipsEnabled(context, false);
                                        }
                                    });

                            builder.show();

                        }
                    });


            // If the snackbar layout lacks this text view, findViewById returns null and
            // setTextColor throws; the exception is reported, and the snackbar is still shown with
            // its default text colour.
            try {
                TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
            }
            catch(Exception exception)
            {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }


            snackbar.show();
        }
    }


    /**
     * Entry point for a single tooltip; does nothing while the drawer is open. It does not consult
     * shouldShowTooltip, which the map path checks before calling here.
     */
    public static void showTooltip(final View view, final int tooltipTextId, Tooltip.Gravity gravity, final String tooltipViewedKey)
    {
        if(view == null || AbstractDrawerActivity.sDrawerIsOpen)
        {
            return;
        }

        //check if view has already been laid out
        if(ViewCompat.isLaidOut(view))
        {
            createTooltip(view, tooltipTextId, gravity, tooltipViewedKey);
        }
        else
        {
            // show the tooltip only after the view is laid out
            showTooltipAfterViewLayout(view, tooltipTextId, gravity, tooltipViewedKey);
        }
    }

    private static void showTooltipAfterViewLayout(final View view, final int tooltipTextId, Tooltip.Gravity gravity, final String tooltipViewedKey)
    {
        if(view == null)
            return;

        //if view layout hasn't happened yet, post a task to anchorView for after it has happened
        final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        // If the observer is no longer alive, the request is dropped and no tooltip appears.
        if (viewTreeObserver.isAlive())
        {
            // Dispatching here runs the listeners already registered; the listener added next is
            // not yet attached, so it waits for the next layout pass.
            viewTreeObserver.dispatchOnGlobalLayout();
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    final ViewTreeObserver vto = view.getViewTreeObserver();
                    if (!vto.isAlive())
                        return;

                    // Removing the listener before creating the tooltip makes it fire once, so a
                    // later layout pass never creates a second tooltip.
                    vto.removeOnGlobalLayoutListener(this);

                    createTooltip(view, tooltipTextId, gravity, tooltipViewedKey);
                }
            });
        }
    }

    /**
     * Checks the global flag and drawer state only when scheduling; they may change during the 20
     * ms before the callback runs on the main looper, and they are not checked again here.
     */
    public static void showTooltipDelayedIfEnabled(Context context, final TooltipCallback callback)
    {
        if(!TooltipHelper.tooltipsEnabled(context)  || AbstractDrawerActivity.sDrawerIsOpen)
        {
            return;
        }

        // wait a short time before showing the tooltip
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    callback.showTooltipCallback();
                }
            },
            TOOLTIP_DELAY_TIME
        );
    }

    public static void showTooltipFromMapIfNecessary(View parentView, Map<String, TooltipData> tooltipMap)
    {
        if (parentView == null)
        {
            return;
        }

        Context context = parentView.getContext();

        // only the first tooltip that should be shown is considered
        for(String tooltipViewedKey : tooltipMap.keySet())
        {
            // Iteration follows the map's order; the first key still pending ends the loop through
            // the return below, even if its view is not found, so later entries wait for another
            // call.
            if (!TooltipHelper.shouldShowTooltip(context, tooltipViewedKey))
            {
                continue;
            }

            TooltipData data = tooltipMap.get(tooltipViewedKey);
            View view = parentView.findViewById(data.mViewId);
            if (view != null)
            {
                // this function will check AbstractDrawerActivity.sDrawerIsOpen, for convenience.
                showTooltip(view, data.mTooltipTextId, data.mGravity, tooltipViewedKey);
            }
            return;
        }
    }

    /**
     * Sets the global on/off flag and, whatever its value, turns off the snackbar offer.
     */
    public static void toggleTooltipsEnabled(Context context, boolean toggle)
    {
        context.getSharedPreferences(SHOW_TOOLTIPS_KEY, Context.MODE_PRIVATE)
             .edit()
            .putBoolean(SHOW_TOOLTIPS_KEY, toggle)
            .putBoolean(STOP_SHOWING_TOOLTIPS_SNACKBAR_KEY, false)
            .apply();
    }

    /**
     * Reads the global flag, which defaults to true when it has never been set.
     */
    public static boolean tooltipsEnabled(Context context)
    {
        return (context.getSharedPreferences(SHOW_TOOLTIPS_KEY, Context.MODE_PRIVATE)
                       .getBoolean(SHOW_TOOLTIPS_KEY, true));
    }
}
