/*
 * Leftovers chain list held in one static shared instance. A fetch asks the JavaScript side for
 * the list and replaces the instance with the Gson-parsed result. A delete removes matching chains
 * locally, then asks the JavaScript side to delete them too. A logout event empties the shared
 * list. A fetch swaps in a new object, so a reference taken earlier from the getter still points
 * to the old list.
 */
package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.ModelEventHandler;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ETMLeftoversChainList extends ArrayList<ETMLeftoversChain> {
    private static final String TAG = ETMLeftoversChainList.class.getSimpleName();

    private static ETMLeftoversChainList sharedLeftoversChainList = new ETMLeftoversChainList();

    //Go through local array to delete
    //Go through Js bridge to delete
    public static void deleteLeftoversChainsWithResourceUris(Collection<String> resourceUris) {
        // Each URI removes at most one local chain, the first match.
        for (String resourceUri : resourceUris) {
            removeLeftoversChainWithResourceUri(resourceUri);
        }

        LinkedTreeMap messageMap = new LinkedTreeMap();
        // The whole collection goes to the JavaScript side in one bridge call with no reply
        // callback.
        messageMap.put("resource_uris_to_delete", resourceUris);
        AppHelpers.getSharedJSBridge().callHandler("deleteLeftoversChains", messageMap);
    }

    public static ETMLeftoversChainList getSharedLeftoversChainList() {
        return sharedLeftoversChainList;
    }

    public static void fetchLeftoversChainList(final Callback callback) {
        AppHelpers.getSharedJSBridge().callHandler("loadLeftoversChainList", null, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String leftoversChainListJsonString) {
                // A null or empty reply, or the literal "blank", counts as failure: the shared
                // list stays as it was and the caller's failure callback runs.
                if (leftoversChainListJsonString == null || leftoversChainListJsonString.isEmpty() || leftoversChainListJsonString.equals("blank")) {
                    FirebaseCrashlytics.getInstance().log("Null or blank data in loadLeftoversChainList");
                    Exception ex = new Exception();
                    FirebaseCrashlytics.getInstance().recordException(ex);
                    callback.failure();
                    return;
                }

                FirebaseCrashlytics.getInstance().log("Successfully downloaded leftovers chain list");
                // Replaces the shared instance instead of refilling the old one.
                sharedLeftoversChainList = GsonHelper.fromJson(leftoversChainListJsonString, ETMLeftoversChainList.class);
                callback.success();
            }
        });
    }

    private static void removeLeftoversChainWithResourceUri(String resourceUri) {
        Iterator<ETMLeftoversChain> leftoversChainIterator = sharedLeftoversChainList.iterator();
        int i = 0;

        // The counter tracks the iterator's position so remove(i) hits the matched chain. The loop
        // stops right after, because advancing an ArrayList iterator after a list remove throws
        // ConcurrentModificationException.
        while (leftoversChainIterator.hasNext()) {
            ETMLeftoversChain leftoversChain = leftoversChainIterator.next();
            if (leftoversChain.resourceUri.equals(resourceUri)) {
                sharedLeftoversChainList.remove(i);
                break;
            }
            i++;
        }
    }

    private static ModelEventHandler.ModelEventListener logoutListener = new ModelEventHandler.ModelEventListener() {
        @Override
        public void modelEventOccurred(Object modelEventInfo) {
            sharedLeftoversChainList.clear();
        }
    };

    static {
        // Static initializers run in textual order, so logoutListener is already assigned when it
        // is registered here.
        ModelEventHandler.registerForCustomEvent("logout", logoutListener);
    }
}
