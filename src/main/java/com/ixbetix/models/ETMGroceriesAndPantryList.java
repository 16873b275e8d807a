/*
 * Keeps one process-wide groceries and pantry list. It is filled by parsing JSON that JavaScript
 * bridge handlers return, and local edits are mirrored to the server by evaluating JavaScript
 * through the same bridge. Download, reset and eaten-food updates all pass their response to
 * parseGroceryData, which replaces the shared instance and then reports success or failure to the
 * callback. A static listener clears the shared instance on the "logout" event. Instance methods
 * change the local grocery and pantry lists and send the matching move, clear or remove request,
 * and none of them waits for a reply from the server.
 */
package com.ixbetix.models;

import android.os.Handler;
import android.os.Looper;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.SharedWebViewApplication;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.helper_interfaces.GroceriesAndPantryCallback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Date;

public class ETMGroceriesAndPantryList {

    private static final String TAG = "GPList";

    /**
     * Direction arguments for the JavaScript moveFoods call; the same keys serve single-item moves
     * and whole-list moves.
     */
    private static final String MOVE_GROCERY_TO_PANTRY_JS_KEY = "grocery_to_pantry";
    private static final String MOVE_PANTRY_TO_GROCERY_JS_KEY = "pantry_to_grocery";

    /**
     * List keys for the JavaScript deleteFoods call that clears a whole list.
     */
    private static final String CLEAR_PANTRY_LIST_JS_KEY = "pantry";
    private static final String CLEAR_GROCERY_LIST_JS_KEY = "grocery";

    /**
     * Property names placed into the JavaScript expression that looks up a single item to destroy,
     * so they must match collection names on ETM.groceries_and_pantry.
     */
    private static final String REMOVE_FROM_PANTRY_LIST_JS_KEY = "pantry_list";
    private static final String REMOVE_FROM_GROCERY_LIST_JS_KEY = "grocery_list";

    /**
     * Shared instance returned by getCurrentGroceriesAndPantryList; parseGroceryData assigns it on
     * every non-empty response, and the logout listener sets it back to null.
     */
    private static ETMGroceriesAndPantryList currentGroceriesAndPantryList;
    /**
     * When the logout event fires, this drops the shared instance, after which isNull returns true
     * until the next response is parsed.
     */
    private static transient ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
        @Override
        public void modelEventOccurred(Object obj) {
            currentGroceriesAndPantryList = null;
        }
    };

    public ETMGroceryObjectList groceryList;
    public ETMGroceryObjectList pantryList;

    public Date currentStartDate;
    public Date currentEndDate;

    static {
        // Runs once, when the class is initialized, so the logout listener is registered only
        // after something first uses this class.
        ModelEventHandler.registerForCustomEvent("logout", logoutListener);
    }

    private static void clearAllFromListOnServer(String listKey) {
        // For CLEAR_GROCERY_LIST_JS_KEY this produces
        // ETM.groceries_and_pantry.deleteFoods("grocery"); no response callback is passed, so the
        // result is never checked.
        String runJSFormatString = "ETM.groceries_and_pantry.deleteFoods(\"%s\")";
        String runJSString = String.format(runJSFormatString, listKey);
        WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
        bridge.callHandler("eval", runJSString);
    }

    /**
     * Adds every object of every category in the source to the target through the target's
     * addGroceryObject; the source is left unchanged.
     */
    private static void copyGroceryObjects(ETMGroceryObjectList fromGroceryList, ETMGroceryObjectList toGroceryList) {
        for (int i = 0; i < fromGroceryList.categoryMapSize(); i++) {
            for (ETMGroceryObject groceryObject : fromGroceryList.getGroceryObjectsAtIndex(i)) {
                toGroceryList.addGroceryObject(groceryObject);
            }
        }
    }

    /**
     * Calls the loadGroceriesAndPantry handler with no arguments and hands the reply to
     * parseGroceryData, which updates the shared instance before the callback runs.
     */
    public static void downloadGroceriesAndPantry(final GroceriesAndPantryCallback callback) {
        WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
        bridge.callHandler("loadGroceriesAndPantry", null, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                ETMGroceriesAndPantryList.parseGroceryData(data, callback);
            }
        });
    }

    public static ETMGroceriesAndPantryList getCurrentGroceriesAndPantryList() {
        return currentGroceriesAndPantryList;
    }

    /**
     * True until a response has been parsed, and again after logout.
     */
    public static boolean isNull() {
        return currentGroceriesAndPantryList == null;
    }

    /**
     * Moves every item at once: moveFoods gets only the direction, whereas the single-item variant
     * adds a one-element URI array.
     */
    private static void moveAllGroceriesInDirectionOnServer(String direction) {
        String runJSFormatString = "ETM.groceries_and_pantry.moveFoods(\"%s\")";
        String runJSString = String.format(runJSFormatString, direction);
        WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
        bridge.callHandler("eval", runJSString);
    }

    private static void moveGroceryItemInDirectionOnServer(String direction, String groceryUri) {
        String runJSFormatString = "ETM.groceries_and_pantry.moveFoods(\"%s\", [\"%s\"])";
        // With MOVE_GROCERY_TO_PANTRY_JS_KEY and a URI of "/x" this yields
        // moveFoods("grocery_to_pantry", ["/x"]).
        String runJSString = String.format(runJSFormatString, direction, groceryUri);
        WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
        bridge.callHandler("eval", runJSString);
    }

    /**
     * A null or empty response posts a localized download error to the main thread, a response
     * that fails to parse goes to failure with its double quotes stripped, and any other response
     * posts success to the main thread.
     */
    private static void parseGroceryData(String jsonData, final GroceriesAndPantryCallback callback) {
        // If the data was successfully returned
        if (jsonData != null && !jsonData.isEmpty()) {
            try {
                // The shared instance is replaced before the date checks, so callers see the new
                // lists even when a date is missing.
                currentGroceriesAndPantryList = GsonHelper.fromJson(jsonData, ETMGroceriesAndPantryList.class);

                // A missing date does not fail the parse; the raw JSON is logged and a non-fatal
                // exception is recorded.
                if (currentGroceriesAndPantryList.currentStartDate == null) {
                    FirebaseCrashlytics.getInstance().log(jsonData);
                    Exception e = new Exception("Current start date was null");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                if (currentGroceriesAndPantryList.currentEndDate == null) {
                    FirebaseCrashlytics.getInstance().log(jsonData);
                    Exception e = new Exception("Current end date was null");
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            catch (JsonParseException e) {
                // The returned data is the error message
                callback.failure(jsonData.replaceAll("\"",""));
                // Unlike the other two outcomes, this failure is delivered on the thread the
                // bridge callback ran on, not posted to the main looper.
                return;
            }

            // Finish up the successful parsing of the groceries and pantry
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Posted to the main looper, so it runs on the main thread after
                    // parseGroceryData has returned.
                    callback.success();
                }
            });
            return;
        }

        // If no data was returned, then finish with an error
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No context is passed in, so the application's shared context supplies the
                // localized message.
                callback.failure(SharedWebViewApplication.getSharedContext().getString(R.string.downloadGroceriesError));
            }
        });
    }

    private static void removeGroceryItemFromListOnServer(String listKey, String groceryUri) {
        String runJSFormatString = "ETM.groceries_and_pantry.%s.get(\"%s\").destroy()";
        // For the grocery key and a URI of "/u" this yields
        // ETM.groceries_and_pantry.grocery_list.get("/u").destroy().
        String runJSString = String.format(runJSFormatString, listKey, groceryUri);
        WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
        bridge.callHandler("eval", runJSString);
    }

    /**
     * Rebuilds the lists for a new date range through the resetGroceries handler; the reply goes
     * through parseGroceryData and replaces the shared instance.
     */
    public static void resetGroceriesAndPantry(Date startDate, Date endDate, final GroceriesAndPantryCallback callback) {
        // The data that we are passing to the server
        // dateRange should be the start and end date separated by a " - "
        LinkedTreeMap<String, Object> postData = new LinkedTreeMap<>();

        String newDateRange = AppHelpers.getDateStringWithSlashes(startDate) + " - " + AppHelpers.getDateStringWithSlashes(endDate);
        postData.put("date_range", newDateRange);

        // Call the JavaScript method
        WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
        bridge.callHandler("resetGroceries", postData, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String data) {
                ETMGroceriesAndPantryList.parseGroceryData(data, callback);
            }
        });
    }

    public static void updateLastEatenFoods(final GroceriesAndPantryCallback callback) {
        WebViewJavascriptBridge bridge = AppHelpers.getSharedJSBridge();
        // Unlike the other two loaders, this passes a WVJBUiThreadResponseCallback; the reply is
        // still parsed by parseGroceryData.
        bridge.callHandler("removeEatenFoods", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                ETMGroceriesAndPantryList.parseGroceryData(data, callback);
            }
        });
    }

    /**
     * The server request is sent first and not awaited, so the local list is emptied whether or
     * not the server delete succeeds.
     */
    public void clearAllFromGroceries() {
        // Send the clear request to the server
        clearAllFromListOnServer(CLEAR_GROCERY_LIST_JS_KEY);

        // Remove all of the objects from the grocery category map
        groceryList.clearCategoryMap();
    }

    /**
     * Pantry counterpart of clearAllFromGroceries, using the pantry list key.
     */
    public void clearAllFromPantry() {
        // Send the clear request to the server
        clearAllFromListOnServer(CLEAR_PANTRY_LIST_JS_KEY);

        // Remove all of the objects from the pantry category map
        pantryList.clearCategoryMap();
    }

    /**
     * The copy must happen before the clear, or nothing would be left to add to the pantry; the
     * server is told in between and not awaited.
     */
    public void moveAllFromGroceryToPantry() {
        // Add all of the groceries to the pantry
        copyGroceryObjects(groceryList, pantryList);

        moveAllGroceriesInDirectionOnServer(MOVE_GROCERY_TO_PANTRY_JS_KEY);

        // Remove all of the objects from the groceries category map
        groceryList.clearCategoryMap();
    }

    /**
     * Mirror of moveAllFromGroceryToPantry: copy the pantry into the groceries, tell the server,
     * then empty the pantry.
     */
    public void moveAllFromPantryToGrocery() {
        // Add all of the pantry items to the grocery list
        copyGroceryObjects(pantryList, groceryList);

        moveAllGroceriesInDirectionOnServer(MOVE_PANTRY_TO_GROCERY_JS_KEY);

        // Remove all of the objects from the pantry category map
        pantryList.clearCategoryMap();
    }

    // Moves the grocery object from the grocery list to the pantry list
    public void moveGroceryObjectFromGroceryToPantry(int categoryIndex, int itemIndex) {
        // Remove the object from the groceries
        ETMGroceryObject groceryObject = groceryList.removeGroceryItemFromCategoryWithIndex(categoryIndex, itemIndex);

        // Add the grocery object to the pantry
        pantryList.addGroceryObject(groceryObject);

        // The URI of the object just removed is sent, so the server moves the same item that moved
        // locally.
        moveGroceryItemInDirectionOnServer(MOVE_GROCERY_TO_PANTRY_JS_KEY, groceryObject.resourceUri);
    }

    // Moves the grocery object from the pantry list to the grocery list
    public void moveGroceryObjectFromPantryToGrocery(int categoryIndex, int itemIndex) {
        // Remove the object from the pantry
        ETMGroceryObject groceryObject = pantryList.removeGroceryItemFromCategoryWithIndex(categoryIndex, itemIndex);

        // Add the grocery object to the groceries
        groceryList.addGroceryObject(groceryObject);

        // Same ordering as the grocery-to-pantry move: local remove, local add, then the server
        // request.
        moveGroceryItemInDirectionOnServer(MOVE_PANTRY_TO_GROCERY_JS_KEY, groceryObject.resourceUri);
    }

    /**
     * Removes the item locally, then destroys it on the server through the grocery_list
     * collection; unlike a move, it is not added to the other list.
     */
    public void removeGroceryObjectFromGroceries(int categoryIndex, int itemIndex) {
        ETMGroceryObject groceryObject = groceryList.removeGroceryItemFromCategoryWithIndex(categoryIndex, itemIndex);
        removeGroceryItemFromListOnServer(REMOVE_FROM_GROCERY_LIST_JS_KEY, groceryObject.resourceUri);
    }

    /**
     * Pantry counterpart of removeGroceryObjectFromGroceries, using the pantry_list collection.
     */
    public void removeGroceryObjectFromPantry(int categoryIndex, int itemIndex) {
        ETMGroceryObject groceryObject = pantryList.removeGroceryItemFromCategoryWithIndex(categoryIndex, itemIndex);
        removeGroceryItemFromListOnServer(REMOVE_FROM_PANTRY_LIST_JS_KEY, groceryObject.resourceUri);
    }
}
