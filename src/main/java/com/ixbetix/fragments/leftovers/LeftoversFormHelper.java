/*
 * Deletes the leftover chains checked in a form's action mode: it removes their rows from the
 * form, deletes them by resource URI in one batched call, and then closes the action mode.
 */
package com.ixbetix.fragments.leftovers;

import android.view.ActionMode;

import com.ixbetix.models.ETMLeftoversChain;
import com.ixbetix.models.ETMLeftoversChainList;
import com.quemb.qmbform.FormManager;
import com.quemb.qmbform.descriptor.FormDescriptor;
import com.quemb.qmbform.descriptor.RowDescriptor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LeftoversFormHelper {

    public static boolean deleteSelectedLeftoverChainsInActionMode(ActionMode mode, FormManager formManager, FormDescriptor formDescriptor) {
        // A set, so the same URI is sent only once even if two checked rows hold it.
        Set<String> foodsToDelete = new HashSet<>();

        Collection<RowDescriptor>checkedDescriptors = formManager.getCheckedRowDescriptors();
        for (RowDescriptor rowDescriptor : checkedDescriptors) {
            // Checked rows whose value is not a leftover chain are skipped and stay in the form.
            if (rowDescriptor.getValueData() instanceof ETMLeftoversChain) {
                ETMLeftoversChain leftoversChain = (ETMLeftoversChain) rowDescriptor.getValueData();
                foodsToDelete.add(leftoversChain.resourceUri);
                formDescriptor.removeRow(rowDescriptor);
            }
        }

        // No delete call is made when no checked row held a chain.
        if (foodsToDelete.size() > 0) {
            ETMLeftoversChainList.deleteLeftoversChainsWithResourceUris(foodsToDelete);
        }

        // Close CAB
        mode.finish();
        // Always reports the event as handled, even when nothing was deleted.
        return true;
    }
}
