/*
 * Holds process-wide singletons for the app: one invisible WebView with its composite client, a
 * JavaScript bridge built on them, an analytics tracker and the application context. onCreate
 * stores the context first, because the static helpers that follow read it. It then sets up
 * Picasso and the crash screen, replays a saved log into Crashlytics, sets the analytics dispatch
 * period and registers the custom form cell types. The WebView and bridge are built lazily on
 * first request, and the bridge request builds the WebView if needed. The public gclid and
 * referrer values are not assigned here; they are read only once, as cookies, when the WebView is
 * first created.
 */
package com.ixbetix;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import com.ixbetix.activities.ErrorActivity;
import com.ixbetix.activities.entry.EntryLoadingActivity;
import com.ixbetix.events.JSErrorEvent;
import com.ixbetix.forms.cells.FormAverageStatsCell;
import com.ixbetix.forms.cells.FormBorderRadioGroupCell;
import com.ixbetix.forms.cells.FormCenterTitleCell;
import com.ixbetix.forms.cells.FormDirectionInlineFieldCell;
import com.ixbetix.forms.cells.FormDoubleTitleFieldCell;
import com.ixbetix.forms.cells.FormEditDoubleGTEZeroInlineFieldCell;
import com.ixbetix.forms.cells.FormEditDoubleGTEZeroInlineFieldCellNoError;
import com.ixbetix.forms.cells.FormEditIntegerGTEZeroInlineFieldCell;
import com.ixbetix.forms.cells.FormEditPositiveDoubleInlineFieldCell;
import com.ixbetix.forms.cells.FormEditPositiveIntegerInlineFieldCell;
import com.ixbetix.forms.cells.FormEditTextAdjustCursorFieldCell;
import com.ixbetix.forms.cells.FormEditTextAdjustCursorInlineFieldCell;
import com.ixbetix.forms.cells.FormEditTextAnimatedHintCell;
import com.ixbetix.forms.cells.FormEmailAdjustCursorInlineFieldCell;
import com.ixbetix.forms.cells.FormEmailEditTextAnimatedHintCell;
import com.ixbetix.forms.cells.FormFoodIngredientInlineFieldCell;
import com.ixbetix.forms.cells.FormFutureDateDialogInlineFieldCell;
import com.ixbetix.forms.cells.FormHeightPickerInlineFieldCell;
import com.ixbetix.forms.cells.FormHorizontalBorderRadioGroupCell;
import com.ixbetix.forms.cells.FormHtmlBooleanInlineFieldCell;
import com.ixbetix.forms.cells.FormIngredientStatsInlineFieldCell;
import com.ixbetix.forms.cells.FormLeftoversChainInlineFieldCell;
import com.ixbetix.forms.cells.FormMultiSelectorDialogInlineCell;
import com.ixbetix.forms.cells.FormOrangeButtonInlineFieldCell;
import com.ixbetix.forms.cells.FormPasswordEditTextAnimatedHintCell;
import com.ixbetix.forms.cells.FormRangeEditTextFieldCell;
import com.ixbetix.forms.cells.FormRangeSeekBarFieldCell;
import com.ixbetix.forms.cells.FormRecurringCollectionInlineFieldCell;
import com.ixbetix.forms.cells.FormRecurringFoodInlineFieldCell;
import com.ixbetix.forms.cells.FormSavedPlanInlineFieldCell;
import com.ixbetix.forms.cells.FormServingSizeInlineFieldCell;
import com.ixbetix.forms.cells.FormSimpleFoodInlineFieldCell;
import com.ixbetix.forms.cells.FormWeightGoalRateTextInlineFieldCell;
import com.ixbetix.forms.cells.FormWeightTextInlineFieldCell;
import com.ixbetix.helper_classes.CompositeWebViewClient;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quemb.qmbform.CellViewFactory;
import com.squareup.picasso.Picasso;
import com.sromku.simple.storage.SimpleStorage;
import com.sromku.simple.storage.Storage;

import org.greenrobot.eventbus.EventBus;

public class SharedWebViewApplication extends Application {
    /**
     * Set only inside getSharedWebView, so it is null until the WebView exists; the bridge must be
     * given this same client instance.
     */
    private static CompositeWebViewClient sharedCompositeWebViewClient;
    private static WebViewJavascriptBridge sharedJSBridge;

    private static WebView sharedWebView;

    /**
     * Each non-null value is passed whole as a cookie string for the app base URL. It is applied
     * only while the WebView is first built, so a value set afterwards does not reach the existing
     * view.
     */
    public static String gclid,referrer;

    /**
     * Null until onCreate runs, so getDefaultTracker, relinkCrashlytics and setIsApplicationActive
     * depend on onCreate having run first.
     */
    private static Context sharedContext;

    /**
     * Starts as true, so a first call of setIsApplicationActive(true) logs nothing; only changes
     * of state are logged.
     */
    private static boolean sIsApplicationActive = true;

    private static Tracker mTracker;

    /**
     * Returns the builder without applying it; onCreate calls apply. On a crash it shows
     * ErrorActivity with the carrot drawable, no error details and no restart button, and uses
     * EntryLoadingActivity as the restart target.
     */
    public static CaocConfig.Builder getCaocConfigBuilder() {
        CaocConfig.Builder builder = CaocConfig.Builder.create();
        builder.backgroundMode(0);
        builder.showErrorDetails(false);
        builder.showRestartButton(false);
        builder.restartActivity(EntryLoadingActivity.class);
        builder.errorDrawable(Integer.valueOf(R.drawable.error_carrot));
        builder.errorActivity(ErrorActivity.class);

        return builder;

    }

    /**
     * Returns true when either static is null. It also returns true before the first
     * initializeSharedJSBridge call, or when the WebView exists but the bridge was never built.
     */
    public static boolean memoryWasReclaimed() {
        boolean viewIsValid = (sharedWebView != null);
        boolean bridgeIsValid = (sharedJSBridge != null);
        boolean applicationIsStillRunning = (viewIsValid && bridgeIsValid);
        return !applicationIsStillRunning;
    }

    /**
     * Locks on the class object, not the instance that getSharedWebView locks on. It reads the
     * shared context, so it must not run before onCreate.
     */
    synchronized public static Tracker getDefaultTracker() {
        if(mTracker == null) {
            GoogleAnalytics mGoogleAnalyticsInstance = GoogleAnalytics.getInstance(getSharedContext());
            mTracker = mGoogleAnalyticsInstance.newTracker(R.xml.tracker);
        }
        return mTracker;
    }

    @JavascriptInterface
    @SuppressLint("SetJavaScriptEnabled")
    public synchronized WebView getSharedWebView() {
        if(sharedWebView == null) {
            FirebaseCrashlytics.getInstance().log("Creating webView");
            // Built once and reused: every later call returns this same instance, so the settings
            // below apply to every page it loads.
            sharedWebView = new WebView(this);
            sharedWebView.setVisibility(View.INVISIBLE);

            // Kept in a static field so that initializeSharedJSBridge can pass this exact client
            // to the bridge.
            sharedCompositeWebViewClient = new CompositeWebViewClient();
            sharedWebView.setWebViewClient(sharedCompositeWebViewClient);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging follows the debuggable flag of the build. For example, a
                // release build without the flag gets false. The call needs API 19, hence the
                // KITKAT guard.
                WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            // A cookie failure is recorded as a non-fatal exception, so the WebView is still
            // configured and returned.
            try {
                if(referrer!=null) {
                    CookieManager.getInstance().setCookie(AppServerUrl.getAppBaseUrl(), referrer);
                }
                if(gclid!=null) {
                    CookieManager.getInstance().setCookie(AppServerUrl.getAppBaseUrl(), gclid);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }




            WebSettings webSettings = sharedWebView.getSettings();
            // JavaScript and DOM storage are turned on for this reused view; UTF-8 is the fallback
            // encoding for pages that do not declare one.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");

        }

        return sharedWebView;
    }

    /**
     * Uses the same instance lock as getSharedWebView, which is reentrant, so the nested call
     * cannot deadlock. Java evaluates arguments left to right: getSharedWebView() runs first and
     * sets sharedCompositeWebViewClient before the second argument is read.
     */
    synchronized public WebViewJavascriptBridge initializeSharedJSBridge() {
        if(sharedJSBridge == null) {
            FirebaseCrashlytics.getInstance().log("Creating js bridge");
            sharedJSBridge = new WebViewJavascriptBridge(getSharedWebView(), sharedCompositeWebViewClient, null);
            // Each message from the page under "logErrors" is written to logcat and recorded as a
            // non-fatal JSErrorException. A JSErrorEvent is then posted on the default EventBus.
            // The response callback is never called, so the page gets no reply.
            sharedJSBridge.registerHandler("logErrors", new WebViewJavascriptBridge.WVJBHandler() {
                @Override
                public void handle(String s, WebViewJavascriptBridge.WVJBResponseCallback wvjbResponseCallback) {
                    Log.e("ETMJsError", "JS Error occurred = " + s);
                    FirebaseCrashlytics.getInstance().recordException(new JSErrorException(s));
                    EventBus.getDefault().post(new JSErrorEvent());
                }
            });
            // Runs only when the bridge is first created, so AppHelpers is given the bridge just
            // once.
            AppHelpers.setSharedJSBridge(sharedJSBridge);
        }
        return sharedJSBridge;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, because the Picasso setup, relinkCrashlytics and later static helpers
        // read this context.
        sharedContext = getApplicationContext();

        Picasso.Builder builder = new Picasso.Builder(sharedContext);
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and keeps no alpha. A
        // 1000×1000 image then takes about 2 MB rather than 4 MB. The singleton must be set before
        // anything asks Picasso for its default instance.
        builder.defaultBitmapConfig(Bitmap.Config.RGB_565);
        Picasso.setSingletonInstance(builder.build());

        CaocConfig.Builder caocBuilder = getCaocConfigBuilder();
        caocBuilder.apply();

        // Sends to Crashlytics any log kept by an earlier run, before this run writes new entries.
        relinkCrashlytics();

        // Queued analytics hits are sent every 60 seconds.
        GoogleAnalytics.getInstance(this).setLocalDispatchPeriod(60);

        FirebaseCrashlytics.getInstance().log("Application onCreate " + SharedWebViewApplication.class.getSimpleName());


        // Done at startup so that any form built later can resolve these string keys to cell
        // classes.
        registerCustomRowDescriptors();
    }

    public static Context getSharedContext() {
        return sharedContext;
    }

    /**
     * Maps each string key to the cell class that CellViewFactory uses for rows of that type.
     */
    private void registerCustomRowDescriptors() {
        //weight stuff
        CellViewFactory.addFormRowDescriptor("weightInline", FormWeightTextInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("weightGoalRateInline", FormWeightGoalRateTextInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("heightPickerInline", FormHeightPickerInlineFieldCell.class);


        //number fields
        CellViewFactory.addFormRowDescriptor("editPositiveDoubleInline", FormEditPositiveDoubleInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("editPositiveIntegerInline", FormEditPositiveIntegerInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("editIntegerGTEZeroInline", FormEditIntegerGTEZeroInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("editNumberGTEZeroInline", FormEditDoubleGTEZeroInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("editGTEZeroNoError", FormEditDoubleGTEZeroInlineFieldCellNoError.class);

        //Edit text
        CellViewFactory.addFormRowDescriptor("editTextAdjustCursorInline", FormEditTextAdjustCursorInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("editTextAdjustCursor", FormEditTextAdjustCursorFieldCell.class);
        CellViewFactory.addFormRowDescriptor("emailAdjustCursorInline", FormEmailAdjustCursorInlineFieldCell.class);

        //Range editors
        CellViewFactory.addFormRowDescriptor("rangeSeekBar", FormRangeSeekBarFieldCell.class);
        CellViewFactory.addFormRowDescriptor("rangeEditText", FormRangeEditTextFieldCell.class);


        //future date inline
        CellViewFactory.addFormRowDescriptor("futureDateInline", FormFutureDateDialogInlineFieldCell.class);


        //recipe, share form
        CellViewFactory.addFormRowDescriptor("recurringFood", FormRecurringFoodInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("recurringCollection", FormRecurringCollectionInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("simpleFood", FormSimpleFoodInlineFieldCell.class);



        //recommendations
        CellViewFactory.addFormRowDescriptor("savedPlan", FormSavedPlanInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("htmlBooleanInline", FormHtmlBooleanInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("servingSizeInline", FormServingSizeInlineFieldCell.class);

        //Action button inline
        CellViewFactory.addFormRowDescriptor("orangeButtonInline", FormOrangeButtonInlineFieldCell.class);


        //ingredients and stats
        CellViewFactory.addFormRowDescriptor("ingredient", FormFoodIngredientInlineFieldCell.class); //food ingredient
        CellViewFactory.addFormRowDescriptor("direction", FormDirectionInlineFieldCell.class);
        CellViewFactory.addFormRowDescriptor("ingredientStats", FormIngredientStatsInlineFieldCell.class);

        CellViewFactory.addFormRowDescriptor("multiSelector", FormMultiSelectorDialogInlineCell.class);

        CellViewFactory.addFormRowDescriptor("leftoversChainCell", FormLeftoversChainInlineFieldCell.class);

        //radio
        CellViewFactory.addFormRowDescriptor("radio", FormBorderRadioGroupCell.class);
        CellViewFactory.addFormRowDescriptor("horizontalRadio", FormHorizontalBorderRadioGroupCell.class);

        CellViewFactory.addFormRowDescriptor("textInputWrapped", FormEditTextAnimatedHintCell.class);
        CellViewFactory.addFormRowDescriptor("emailTextInputWrapped", FormEmailEditTextAnimatedHintCell.class);
        CellViewFactory.addFormRowDescriptor("passwordTextInputWrapped", FormPasswordEditTextAnimatedHintCell.class);
        CellViewFactory.addFormRowDescriptor("centerTitle", FormCenterTitleCell.class);
        CellViewFactory.addFormRowDescriptor("averageStats",FormAverageStatsCell.class);
        CellViewFactory.addFormRowDescriptor("doubleTitle", FormDoubleTitleFieldCell.class);

    }

    /**
     * Static synchronized, so calls from several threads are serialized. A change is logged both
     * to Crashlytics and to internal storage. For example, going from true to false logs
     * "Application is active:false" once, and a second false call logs nothing.
     */
    public static synchronized void setIsApplicationActive(boolean v){
        if(v!=sIsApplicationActive) {
            //log whether application is active or not
            FirebaseCrashlytics.getInstance().log("Application is active:" + v);
            AppHelpers.logToInternalStorage(sharedContext,"Application is active:" + v);
        }
        sIsApplicationActive = v;
    }

    /**
     * Needs the shared context, so it can only run after onCreate has stored it.
     */
    public static void relinkCrashlytics() {
        Storage simpleStorage = SimpleStorage.getInternalStorage(getSharedContext());
        if(simpleStorage.isFileExist(null,"etm_log.txt")) {
            String value = simpleStorage.readTextFile(null, "etm_log.txt");
            // The whole stored text becomes one Crashlytics log line, and the file is then deleted
            // so the same text is not sent twice.
            FirebaseCrashlytics.getInstance().log("Stored log: "+value);
            simpleStorage.deleteFile(null, "etm_log.txt");
        }
        // Unlike the log file, the user id file is kept, so every call sets the same user id
        // again.
        if(simpleStorage.isFileExist(null,"etm_user_id_log.txt")) {
            String value = simpleStorage.readTextFile(null, "etm_user_id_log.txt");
            FirebaseCrashlytics.getInstance().setUserId(value);
        }
    }

}
