/*
 * Template leftovers chain info held in one static field that starts as null; each element is an
 * array of chain info. A fetch asks the JavaScript side for the template. A null, empty or "blank"
 * reply calls failure and leaves the field unchanged. Any other reply replaces the field with the
 * Gson-parsed list before success runs. Logout clears the list only if a fetch has already stored
 * one.
 */
package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

public class ETMMealLeftoversChainInfoList extends ArrayList<ETMMealLeftoversChainInfo[]> {
    private static final String TAG = "LeftoversChainInfoList";

    private static ETMMealLeftoversChainInfoList sharedChainInfoList;

    public static ETMMealLeftoversChainInfoList getTemplateChainInfoList() {
        // Returns null until a fetch has succeeded.
        return sharedChainInfoList;
    }

    public static void fetchTemplateChainInfo(final Callback callback) {
        AppHelpers.getSharedJSBridge().callHandler("getTemplateChainInfo", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String leftoversChainInfoJsonString) {
                if (leftoversChainInfoJsonString == null || leftoversChainInfoJsonString.isEmpty() || leftoversChainInfoJsonString.equals("blank")) {
                    FirebaseCrashlytics.getInstance().log("Null or blank data in loadLeftoversChainList");
                    Exception ex = new Exception();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    callback.failure();
                    return;
                }

                FirebaseCrashlytics.getInstance().log("Successfully downloaded template chain info");
                // Assigns a new list instead of filling the previous one, so earlier references
                // keep the old data.
                sharedChainInfoList = GsonHelper.fromJson(leftoversChainInfoJsonString, ETMMealLeftoversChainInfoList.class);
                callback.success();
            }
        });
    }

    private static ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
        @Override
        public void modelEventOccurred(Object modelEventInfo) {
            // the list only exists once the template chain info has been fetched
            if (sharedChainInfoList != null) {
                sharedChainInfoList.clear();
            }
        }
    };

    static {
        // The listener field is declared above this block, so it is already assigned when it is
        // registered.
        ModelEventHandler.registerForCustomEvent("logout", logoutListener);
    }
}
