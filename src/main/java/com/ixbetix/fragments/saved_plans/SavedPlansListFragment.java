/*
 * Shows the shared diet set list as one form section of checkable rows and lets the user delete
 * several of them at once. initForm must fetch the shared list before renderSavedPlans reads it.
 * Tapping a row only shows a "coming soon" dialog. A long press starts action mode with this
 * fragment as its callback. The delete action then removes the checked rows from the form and
 * deletes their sets in one call keyed by resource URI.
 */
package com.ixbetix.fragments.saved_plans;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.R;
import com.ixbetix.fragments.MultipleDeleteFormFragment;
import com.ixbetix.models.ETMDietPlanSet;
import com.ixbetix.models.ETMDietSetList;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.OnFormRowLongClickListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.ArrayList;

public class SavedPlansListFragment extends MultipleDeleteFormFragment {

    /* Variables */

    private ETMDietSetList mDietSetList;

    /* Lifecycle */

    @Override
    protected int getLayoutId() {
        return R.layout.default_form_layout_divider;
    }

    @Override
    protected void initForm(Bundle savedInstance) {
        // renderSavedPlans reads mDietSetList, so it has to be assigned first, or the loop there
        // would dereference null.
        mDietSetList = ETMDietSetList.getSharedDietSetList();
        renderSavedPlans();
    }

    /* Options Menu */

    @Override
    protected int getActionModeTitleStringId() {
        return R.string.savedPlansActionModeTitle;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        ArrayList<String> resourceUris = new ArrayList<>();
        // Only rows whose value is an ETMDietPlanSet are collected, and each is removed from the
        // form as its URI is gathered, so the list and the form change together.
        for (RowDescriptor toDelete : mFormManager.getCheckedRowDescriptors()) {
            if (toDelete.getValueData() instanceof ETMDietPlanSet) {
                resourceUris.add(((ETMDietPlanSet) toDelete.getValueData()).resourceUri);
                mFormDescriptor.removeRow(toDelete);
            }
        }
        // With nothing checked, the model delete call is skipped entirely.
        if (resourceUris.size() > 0) {
            ETMDietSetList.deleteDietSetsWithResourceUris(resourceUris);
        }
        // Action mode ends after any action item, whether or not anything was deleted.
        actionMode.finish();
        return true;
    }

    /* Render plans */

    public void renderSavedPlans() {
        // Each call appends a new section instead of replacing one, so calling it again would list
        // every plan twice.
        SectionDescriptor section = SectionDescriptor.newInstance("SAVED_PLANS");
        mFormDescriptor.addSection(section);
        for (int i = 0; i < mDietSetList.size(); i++) {
            ETMDietPlanSet dietPlanSet = mDietSetList.get(i);
            // The plan itself is the row value, so the delete action can recover its resource URI
            // from the checked row.
            RowDescriptor row = RowDescriptor.newInstance(dietPlanSet.resourceUri, "savedPlan", null, new Value<>(dietPlanSet));
            row.setShowsActionModeCheckbox(true);
            row.setOnFormRowClickListener(new OnFormRowClickListener() {
                @Override
                public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                    // Show alert dialog
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
                    dialog.setTitle(R.string.comingSoon);
                    dialog.setMessage(R.string.viewingMealPlansUnavailable);
                    dialog.setPositiveButton(R.string.okButtonText, null);
                    dialog.show();
                }
            });
            row.setOnFormRowLongClickListener(new OnFormRowLongClickListener() {
                @Override
                public void onFormRowLongClick(FormItemDescriptor formItemDescriptor) {
                    // Passing this fragment as the ActionMode callback routes the delete button to
                    // onActionItemClicked.
                    mListView.startActionMode(SavedPlansListFragment.this);
                }
            });
            section.addRow(row);
        }
    }
}
