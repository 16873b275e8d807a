/*
 * Holds a shared list of saved diet plan sets and deletes a batch of them by resource URI.
 * Deletion first removes the matching entries from the shared list, then sends all the URIs to the
 * deleteDietSets bridge handler, whose reply is ignored.
 */
package com.ixbetix.models;

import com.ixbetix.AppHelpers;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;

public class ETMDietSetList extends ArrayList<ETMDietPlanSet> {
    /**
     * Null until setSharedDietSetList is called, and removal iterates it, so a list must be set
     * before deleteDietSetsWithResourceUris runs.
     */
    private static ETMDietSetList sharedDietSetList;

    public static void setSharedDietSetList(ETMDietSetList planSetList) {
        ETMDietSetList.sharedDietSetList = planSetList;
    }

    public static ETMDietSetList getSharedDietSetList() {
        return ETMDietSetList.sharedDietSetList;
    }

    public static void deleteDietSetsWithResourceUris(List<String> resourceUris) {
        for (String resourceUri : resourceUris) {
            removeSavedPlanWithResourceUri(resourceUri);
        }

        // now send the call to delete them
        LinkedTreeMap<String,Object> data = new LinkedTreeMap<>();
        // The whole URI list goes in one request under this key, so the batch is sent as a single
        // call.
        data.put("diet_set_resource_uris_to_delete", resourceUris);
        AppHelpers.getSharedJSBridge().callHandler("deleteDietSets", data, new WebViewJavascriptBridge.WVJBResponseCallback() {
            @Override
            public void callback(String dietSetResourceUri) {

            }
        });
    }

    private static void removeSavedPlanWithResourceUri(String dietSetResourceUri) {
        int i = 0;
        for (ETMDietPlanSet planSet : sharedDietSetList) {
            // Only the first matching plan set is removed, and break ends the loop right after the
            // removal.
            if (planSet.resourceUri.equals(dietSetResourceUri)) {
                sharedDietSetList.remove(i);
                break;
            }
            i++;
        }
    }
}
