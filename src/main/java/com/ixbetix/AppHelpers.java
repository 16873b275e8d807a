/*
 * Static helpers used across the app: calendar-day comparisons and locale-aware date strings,
 * number formatting, OkHttp request building, WebView cookie access, GIF setup and small UI
 * actions. The three fetch methods ask the web page for data through the shared JavaScript bridge,
 * store the parsed result in the model classes' shared lists, and set a volatile flag so later
 * calls report success at once until resetStaticFlags clears them. setSharedJSBridge must run
 * before any fetch, since the bridge is dereferenced directly. Requests read the csrftoken cookie
 * from the WebView CookieManager, so that cookie must exist before buildCSRFPostRequest returns a
 * request instead of null.
 */
package com.ixbetix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.activities.entry.LoginOrSignupActivity;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.WebviewCookieHandler;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMBrowseCollectionsModels;
import com.ixbetix.models.ETMCustomFoodsList;
import com.ixbetix.models.ETMCustomRecipesList;
import com.ixbetix.models.ETMFavoriteFoodsList;
import com.ixbetix.models.ETMUserProfile;
import com.ixbetix.models.wrapper_models.ETMCustomFoodAndRecipesWrapper;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.JsonParseException;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.sromku.simple.storage.Storage;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public class AppHelpers {

    /**
     * Cache flags for the three fetch methods; volatile because they are set inside bridge
     * callbacks and read by other callers, and each turns true only after a successful parse.
     */
    private static volatile boolean fetchedFavorites = false;
    private static volatile boolean fetchedCustomFoodsAndRecipes = false;
    private static volatile boolean fetchedCollectionFoods = false;

    /**
     * Compares calendar days in the default time zone, ignoring time of day; a null argument
     * throws IllegalArgumentException rather than counting as earlier or equal.
     */
    public static boolean isFirstDayBeforeOrEqualToSecondDay(final Date date1, final Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        final Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        final Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return isFirstDayBeforeOrEqualToSecondDay(cal1, cal2);
    }

    private static boolean isFirstDayBeforeOrEqualToSecondDay(final Calendar cal1, final Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Era, then year, then day of year: the last day of one year against the first day of the
        // next returns true at the year check, before the day numbers (365 vs 1) are ever
        // compared.
        if (cal1.get(Calendar.ERA) < cal2.get(Calendar.ERA)) return true;
        if (cal1.get(Calendar.ERA) > cal2.get(Calendar.ERA)) return false;
        if (cal1.get(Calendar.YEAR) < cal2.get(Calendar.YEAR)) return true;
        if (cal1.get(Calendar.YEAR) > cal2.get(Calendar.YEAR)) return false;
        return cal1.get(Calendar.DAY_OF_YEAR) <= cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True when both instants fall on the same calendar day in the default time zone, whatever
     * their times of day.
     */
    public static boolean isSameDay(final Date date1, final Date date2) {
        if (date1 == null || date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        final Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);
        final Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(final Date date) {
        return isSameDay(date, new Date());
    }
    /**
     * Shifts the current instant back one day, so any time during yesterday matches.
     */
    public static boolean isYesterday(final Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);
        return isSameDay(date, yesterday.getTime());
    }

    /**
     * Same as isYesterday with the current instant shifted one day ahead.
     */
    public static boolean isTomorrow(final Date date) {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(new Date());
        tomorrow.add(Calendar.DATE, 1);
        return isSameDay(date, tomorrow.getTime());
    }

    /**
     * Does nothing when the descriptor is null; title and message are string resource ids, and a
     * new dialog is built on each help press, with an OK button whose null listener just dismisses
     * it.
     */
    public static void addFormHelpButtonDialog(final Context context, RowDescriptor lastDescriptor, final int title, final int message) {
        if(lastDescriptor != null) {
            lastDescriptor.setHelpPressedListener(new RowDescriptor.HelpPressedListener() {
                @Override
                public void helpPressed() {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setTitle(title);
                    dialogBuilder.setMessage(message);
                    dialogBuilder.setPositiveButton(R.string.okButtonText, null);
                    dialogBuilder.show();
                }
            });
        }
    }

    /**
     * Drawables with no intrinsic size (non-positive width or height) are rendered into a 1x1
     * bitmap instead, since a bitmap cannot be created with zero size.
     */
    public static BitmapDrawable drawableToBitmapDrawable(Drawable drawable) {
        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Bounds cover the whole canvas so the drawable fills the bitmap exactly.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return new BitmapDrawable(SharedWebViewApplication.getSharedContext().getResources(), bitmap);
    }

    /**
     * Each value goes into its own file at the root of internal storage, as the directory argument
     * is null.
     */
    public static void logUserInformationToInternalStorage(final String userEmail, final String userId, final String userName) {
        final Storage simpleStorage = com.sromku.simple.storage.SimpleStorage.getInternalStorage(SharedWebViewApplication.getSharedContext());

        simpleStorage.createFile(null, "etm_email_log.txt", userEmail);
        simpleStorage.createFile(null, "etm_user_id_log.txt", userId);
        simpleStorage.createFile(null, "etm_username_log.txt", userName);
    }

    /**
     * Each entry is prefixed with the default locale's date-time string; the file is created empty
     * first so appendFile has a target.
     */
    public static void logToInternalStorage(Context context, String message) {
        String currentDate = DateFormat.getDateTimeInstance().format(new Date());
        final Storage simpleStorage = com.sromku.simple.storage.SimpleStorage.getInternalStorage(context);
        String internalFileName = "etm_log.txt";
        if (!simpleStorage.isFileExist(null, internalFileName)) {
            simpleStorage.createFile(null, internalFileName, "");
        }

        simpleStorage.appendFile(null, internalFileName, currentDate + ":  " + message);
    }

    /**
     * Sets the field named by the row's tag to the row's value; the field must be declared on the
     * object's own class, not a superclass, be accessible from here and accept the value's type,
     * otherwise the exception is reported and false is returned.
     */
    public static boolean setFormValues(Object object, RowDescriptor rowDescriptor) {
        try {
            Field field = object.getClass().getDeclaredField(rowDescriptor.getTag());
            field.set(object, rowDescriptor.getValueData());
        } catch (Exception exception) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(exception);
            Log.e("AppHelpers", "setFormValues: ", exception);
            return false;
        }
        return true;
    }

    /**
     * Tries each start position from the last one that fits down to 0 with a case-insensitive
     * regionMatches; an empty search string always matches, and a search longer than str never
     * does because the loop starts below 0. Example: "Apple" and "PL" check position 3, then match
     * at 2.
     */
    public static boolean containsIgnoreCase(String str, String searchStr)     {
        if (str == null || searchStr == null) return false;

        final int length = searchStr.length();
        if (length == 0) {
            return true;
        }

        for (int i = str.length() - length; i >= 0; i--) {
            if (str.regionMatches(true, i, searchStr, 0, length)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts LoginOrSignupActivity with disableAutoLogin set, then finishAffinity closes this
     * activity and those below it in the task, so back does not return into them.
     */
    public static void backDownToLoginOrSignup(Activity activity) {
        Intent intent = new Intent(activity, LoginOrSignupActivity.class);
        intent.putExtra("disableAutoLogin", true);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    /**
     * On first call asks the page's loadCustomFoodsAndRecipes handler and stores both lists from
     * one wrapper; on a JsonParseException the flag stays false so the next call asks again. Once
     * fetched, success is reported at once without touching the bridge.
     */
    public static void fetchCustomFoodsAndRecipes(final Callback callback) {
        if(!fetchedCustomFoodsAndRecipes) {
            getSharedJSBridge().callHandler("loadCustomFoodsAndRecipes", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                @Override
                public void callback(String data) {
                    try {
                        ETMCustomFoodAndRecipesWrapper wrapper =
                                GsonHelper.fromJson(data, ETMCustomFoodAndRecipesWrapper.class);
                        ETMCustomFoodsList.setSharedCustomFoodsList(wrapper.customFoods);
                        ETMCustomRecipesList.setSharedCustomRecipesList(wrapper.customRecipes);
                        // Set only after both shared lists are stored, so a parse failure leaves
                        // it false.
                        fetchedCustomFoodsAndRecipes = true;
                        callback.success();
                    } catch (JsonParseException jsonParseException) {
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(jsonParseException);
                        callback.failure();
                    }


                }
            });
        } else  {
            callback.success();
        }
    }

    /**
     * Same caching pattern as fetchCustomFoodsAndRecipes, using the loadFavorites handler and
     * storing a single favorites list.
     */
    public static void fetchFavorites(final Callback callback) {
        if(!fetchedFavorites) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("About to download favorite foods");
            getSharedJSBridge().callHandler("loadFavorites", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                @Override
                public void callback(String data) {
                    try {
                        ETMFavoriteFoodsList.setSharedFavoriteFoodsList((ETMFavoriteFoodsList)
                                GsonHelper.fromJson(data, ETMFavoriteFoodsList.class));
                        fetchedFavorites = true;
                        callback.success();
                    } catch (JsonParseException jsonParseException) {
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(jsonParseException);
                        callback.failure();
                    }
                }
            });
        } else  {
            callback.success();
        }
    }

    /**
     * forceFetch bypasses the flag and re-queries loadCollections even after a successful fetch;
     * the parsed model stores itself through setSharedCollections.
     */
    public static void fetchCollectionFoods(final Callback callback, boolean forceFetch) {
        if(!fetchedCollectionFoods || forceFetch) {
            getSharedJSBridge().callHandler("loadCollections", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
                @Override
                public void callback(String data) {
                    try {
                        ((ETMBrowseCollectionsModels)
                                GsonHelper.fromJson(data, ETMBrowseCollectionsModels.class)).setSharedCollections();
                        fetchedCollectionFoods = true;
                        callback.success();
                    } catch (JsonParseException jsonParseException) {
                        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(jsonParseException);
                        callback.failure();
                    }
                }
            });
        } else  {
            callback.success();
        }
    }

    /**
     * Maps the profile's 0-based day number to a Calendar DAY_OF_WEEK value: 0 gives 2 (MONDAY), 5
     * gives 7 (SATURDAY), 6 gives 1 (SUNDAY).
     */
    private static int convertDayIntFromJsToJava(int dayNumber) {
        return ((dayNumber + 1) % 7) + 1;
    }

    /**
     * Returns the last second of the coming shopping day, today included when it matches. Example:
     * today is Thursday (5) and the shopping day is Tuesday (3); 5 > 3 so the target becomes 10,
     * and 5 days are added to reach next Tuesday at 23:59:59.
     */
    public static Date getNextGroceryShoppingDay() {
        final int groceryShoppingDayJs = ETMUserProfile.getSharedProfile().shoppingDay;
        int groceryShoppingDay = convertDayIntFromJsToJava(groceryShoppingDayJs);
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Wrapping by a week keeps the offset non-negative; when the days are equal the offset is
        // 0 and today is used.
        if (currentDay > groceryShoppingDay) {
            groceryShoppingDay += 7;
        }
        calendar.add(Calendar.DAY_OF_WEEK, groceryShoppingDay - currentDay);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    /**
     * Each date-string method builds a fresh formatter with the app resources' configured locale,
     * so month names follow that locale.
     */
    public static String getDateStringWithDashes(Date date) {
        SimpleDateFormat formatter =
                new SimpleDateFormat("yyyy-MM-dd", SharedWebViewApplication.getSharedContext().getResources().getConfiguration().locale);
        return formatter.format(date);
    }

    public static String getDateStringWithSlashes(Date date) {
        SimpleDateFormat formatter =
                new SimpleDateFormat("MM/dd/yyyy", SharedWebViewApplication.getSharedContext().getResources().getConfiguration().locale);
        return formatter.format(date);
    }

    /**
     * Appends the ordinal suffix to the day number, so day 3 ends in "3rd" and day 12 in "12th".
     */
    public static String getDateStringWithMonthName(Date date) {
        SimpleDateFormat formatter =
                new SimpleDateFormat("MMM d", SharedWebViewApplication.getSharedContext().getResources().getConfiguration().locale);
        return formatter.format(date) + suffixForDayInDate(date);
    }

    public static String getDateStringWithMonthNameDash(Date date) {
        SimpleDateFormat formatter =
                new SimpleDateFormat("MMM-d", SharedWebViewApplication.getSharedContext().getResources().getConfiguration().locale);
        return formatter.format(date);
    }

    /**
     * 11 to 13 are tested first because their last digit would otherwise give "st", "nd" or "rd";
     * 21 gives "st", 22 gives "nd", 13 gives "th".
     */
    public static String suffixForDayInDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int i = calendar.get(Calendar.DATE);

        if (i >= 11 && i <= 13) {
            return "th";
        }

        switch (i % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    private static Intent rateIntentForUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, context.getPackageName())));
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        intent.addFlags(flags);
        return intent;
    }

    /**
     * Tries the market: scheme first; when no activity handles it, ActivityNotFoundException falls
     * back to the same page over http.
     */
    public static void sendUserToEtmPlayStore(Context context) {
        try {
            context.startActivity(rateIntentForUrl(context, "market://details"));
        } catch (ActivityNotFoundException e) {
            context.startActivity(rateIntentForUrl(
                    context, "http://play.google.com/store/apps/details"));
        }
    }

    /**
     * Copies only public, non-final, non-static fields declared directly on the source's runtime
     * class; inherited fields are not copied. The destination must have those fields, as the same
     * class or a subclass, or field.set throws. Access failures are reported and rethrown.
     */
    public static void copyFields(Object source, Object destination) throws IllegalAccessException {
        Class classSource = source.getClass();
        Field[] fields = classSource.getDeclaredFields();
        for (Field field : fields) {
            if (Modifier.isFinal(field.getModifiers()) || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            if (!Modifier.isPublic(field.getModifiers())) {
                continue;
            }
            try {
                field.set(destination, field.get(source));
            } catch (IllegalAccessException e) {
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                throw e;
            }
        }

    }

    /**
     * Uses the view's window token, so it hides the keyboard for the window that view belongs to.
     */
    public static void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager)
                SharedWebViewApplication.getSharedContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Whole numbers (fraction at most 0.001) print with no decimals: 2.0005 gives "2", while 2.5
     * goes through formatStringFromNumber and gives "2.5".
     */
    public static String formatAmountString(double amount) {
        double amountWholeDouble = (int) amount;
        if ((amount - amountWholeDouble) > 0.001) {
            return formatStringFromNumber(amount);
        }
        return String.valueOf((int) amount);
    }

    /**
     * Rounds to significant digits by size: 2 below 10, 3 below 1000, 4 otherwise. 3.14159 gives
     * "3.1", 123.456 gives "123", 1234.56 gives "1235"; 1200.0 strips to 1.2E+3 internally and
     * toPlainString prints "1200".
     */
    public static String formatStringFromNumber(double inputNumber) {
        BigDecimal bigDecimal = new BigDecimal(inputNumber);
        if (inputNumber < 10.0) {
            bigDecimal = bigDecimal.round(new MathContext(2));
        } else if (inputNumber < 1000.0) {
            bigDecimal = bigDecimal.round(new MathContext(3));
        } else {
            bigDecimal = bigDecimal.round(new MathContext(4));
        }

        return bigDecimal.stripTrailingZeros().toPlainString();
    }

    public static String formatGrams(double grams) {
        return formatStringFromNumber(grams) + "g";
    }

    /**
     * Each request built here carries the csrftoken cookie value as X-CSRFToken, the base URL as
     * referer and an os header.
     */
    private static Request.Builder addHeaders(Request.Builder builder) {
        return builder.header("X-CSRFToken", getCsrfToken())
                .header("referer", AppServerUrl.getAppBaseUrl()).header("os", "android");
    }

    public static Request buildCSRFGetRequest(HttpUrl baseUrl) {
        return addHeaders(new Request.Builder().url(baseUrl).get()).build();
    }

    public static Request buildCSRFGetRequest(String relativePath) {
        return addHeaders(
                new Request.Builder().url(AppServerUrl.getAppBaseUrl() + relativePath).get()).build();
    }

    /**
     * Returns null when no csrftoken cookie is found, so callers must check before sending;
     * otherwise adds device model, os and SDK level to the caller's form builder before building.
     */
    public static Request buildCSRFPostRequest(String relativePath, FormBody.Builder bodyBuilder) {
        if (getCsrfToken() != null) {
            bodyBuilder.add("device", Build.MODEL);
            bodyBuilder.add("os", "android");
            bodyBuilder.add("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
            return addHeaders(
                    new Request.Builder().url(AppServerUrl.getAppBaseUrl() +
                            relativePath).post(bodyBuilder.build())).build();
        } else {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("Null CSRFToken in buildCSRFPostRequest");
            return null;
        }
    }

    /**
     * An empty value with Max-Age=0 makes the cookie manager expire that cookie for the URL.
     */
    public static void deleteCookie(String baseUrl, String cookieName) {
        String cookiesString = cookieName + "=; Max-Age=0";
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(baseUrl, cookiesString);
    }

    private static void setCookie(String baseUrl, String cookieString) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(baseUrl, cookieString);
    }

    /**
     * The manager returns "name=value; name2=value2"; each part containing cookieName is split on
     * "=" and its second piece kept, so the last matching part wins. Example: "csrftoken=abc;
     * sessionid=xyz" with "csrftoken" gives "abc". Returns null when nothing matches or there are
     * no cookies.
     */
    private static String getCookie(String baseUrl, String cookieName) {
        CookieManager cookieManager = CookieManager.getInstance();
        String allCookies = cookieManager.getCookie(baseUrl);

        String value = null;
        if (allCookies != null) {
            String[] temp = allCookies.split(";");
            for (String ar1 : temp) {
                if (ar1.contains(cookieName)) {
                    String[] temp1 = ar1.split("=");
                    value = temp1[1];
                }
            }
        } else {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("null cookies in getCookie");
        }

        return value;
    }

    private static String getCsrfToken() {
        return getCookie(AppServerUrl.getAppBaseUrl(), "csrftoken");
    }

    /**
     * Title-cases the first character at the start and after each whitespace and lowercases the
     * rest: "hELLO wORLD" gives "Hello World". Null returns null; whitespace is kept as is.
     */
    public static String capitalize(String str) {
        if (str == null) {
            return null;
        }
        int strLen = str.length();
        StringBuilder buffer = new StringBuilder(strLen);
        boolean capitalizeNext = true;
        for (int i = 0; i < strLen; i++) {
            char ch = str.charAt(i);

            if (Character.isWhitespace(ch)) {
                buffer.append(ch);
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer.append(Character.toTitleCase(ch));
                capitalizeNext = false;
            } else {
                buffer.append(Character.toLowerCase(ch));
            }
        }
        return buffer.toString();
    }

    /**
     * A new logger is created on each call from the given context.
     */
    public static void logCustomFacebookEvent(Context context, String eventName) {
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent(eventName);
    }

    /**
     * Clears all three fetch flags so the next fetch calls query the bridge again; the old values
     * are logged first.
     */
    public static void resetStaticFlags() {
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("Resetting static flags. fetchedFavorites = " + fetchedFavorites + ", fetchedCustomFoodsAndRecipes = " + fetchedCustomFoodsAndRecipes +
        ", fetchedCollectionFoods = " + fetchedCollectionFoods);
        fetchedFavorites = false;
        fetchedCustomFoodsAndRecipes = false;
        fetchedCollectionFoods = false;
    }

    public static boolean hasFetchedFavorites() {
        return fetchedFavorites;
    }

    public static boolean hasFetchedCustomFoodsAndRecipes() {
        return fetchedCustomFoodsAndRecipes;
    }

    public static boolean hasFetchedCollectionFoods() {
        return fetchedCollectionFoods;
    }

    /**
     * Shared across calls and created lazily; its from and with settings persist from one build to
     * the next.
     */
    private static GifDrawableBuilder sharedGifBuilder;

    /**
     * Synchronized so concurrent first calls create only one builder; decoding uses a pool of 5
     * threads.
     */
    private static synchronized GifDrawableBuilder getSharedGifBuilder() {
        if(sharedGifBuilder == null) {
            GifDrawableBuilder gifBuilder = new GifDrawableBuilder();
            gifBuilder.threadPoolSize(5);
            sharedGifBuilder = gifBuilder;
        }

        return sharedGifBuilder;
    }

    public static void setGifDrawable(ImageView imageView, int resourceId, int numLoops, boolean stopAnimationOnStart) {
        GifDrawableBuilder gifBuilder = getSharedGifBuilder();
        try {
            // The raw resource stream is set on the shared builder each call, replacing the
            // previous call's source.
            gifBuilder.from(imageView.getContext().getResources().openRawResource(resourceId));

            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof GifDrawable) {
                // Reuse the GIF drawable already shown in the view
                GifDrawable oldGifDrawable = (GifDrawable) drawable;
                gifBuilder.with(oldGifDrawable);
            } else {
                // Clears any drawable an earlier call left on the shared builder, so an unrelated
                // GIF is not reused.
                gifBuilder.with((GifDrawable) null);
            }

            GifDrawable newGifDrawable = gifBuilder.build();
            // Pausing right after build keeps the GIF from animating until it is started.
            if(stopAnimationOnStart) {
                newGifDrawable.pause();
            }
            newGifDrawable.setLoopCount(numLoops);
            imageView.setImageDrawable(newGifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Null until setSharedJSBridge is called; every fetch method reads it.
     */
    private static WebViewJavascriptBridge sSharedJSBridge;

    public static WebViewJavascriptBridge getSharedJSBridge() {
        return sSharedJSBridge;
    }

    /**
     * Drops pending response callbacks but keeps the bridge itself set.
     */
    public static void resetSharedJSBridge() {
        if(sSharedJSBridge != null) {
            sSharedJSBridge.purgeResponseCallbacks();
        }
    }

    public static void setSharedJSBridge(WebViewJavascriptBridge jsBridge) {
        sSharedJSBridge = jsBridge;
    }

    /**
     * Cookies come from WebviewCookieHandler; 10 s connect and read timeouts, HTTP/1.1 only, and a
     * pool keeping zero idle connections for 1 ns, so connections are not kept for reuse between
     * requests.
     */
    public static OkHttpClient createOkHttpClient() {
        return new OkHttpClient.Builder().cookieJar(new WebviewCookieHandler())
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .retryOnConnectionFailure(true).readTimeout(10000L, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(0, 1L, TimeUnit.NANOSECONDS))
                .build();
    }

    /**
     * Writes sessionid into the CookieManager for the base URL, the same store getCookie reads.
     */
    public static void setSessionCookie(String sessionId) {
        setCookie(AppServerUrl.getAppBaseUrl(), "sessionid=" + sessionId);
    }
}
