/*
 * Form fragment that lets the user select several list rows for deletion. The edit item in the
 * options menu starts a contextual action mode on the list, which inflates a delete menu and hands
 * the mode to the form manager. While it runs, each check change recounts the selected rows to
 * update the title, and ending the mode tells the manager to disable it. Subclasses supply the
 * idle title.
 */
package com.ixbetix.fragments;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixbetix.R;
import com.ixbetix.helper_classes.AbstractFormFragment;
import com.quemb.qmbform.descriptor.RowDescriptor;

public abstract class MultipleDeleteFormFragment extends AbstractFormFragment implements AbsListView.MultiChoiceModeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the edit item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.menu_delete, menu);
        mFormManager.enableActionMode(actionMode, this);
        // The title starts as the subclass's idle title until rows are checked.
        actionMode.setTitle(getActionModeTitleStringId());
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit, menu);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        mFormManager.disableActionMode();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Recounts over every adapter position instead of adjusting by the changed row, counting
        // only rows that have a descriptor and show an action-mode checkbox. E.g. three checked
        // rows, one without a checkbox, give a count of 2, shown as 2 followed by the suffix
        // string; a count of 0 restores the idle title.
        int numSelectedInputRows = 0;
        for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
            RowDescriptor rowDescriptor = mFormManager.getRowDescriptorForPosition(i);
            if (rowDescriptor != null &&
                mListView.isItemChecked(i) &&
                rowDescriptor.showsActionModeCheckbox()) {
                numSelectedInputRows++;
            }
        }

        if (numSelectedInputRows > 0) {
            mode.setTitle(numSelectedInputRows + getString(R.string.actionModeNumSelectedTitle));
        } else {
            mode.setTitle(getActionModeTitleStringId());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuItemId = item.getItemId();

        if (menuItemId == R.id.action_edit) {
            mListView.startActionMode(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework the action-mode menu was not changed.
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets several rows be checked at once, which the count in onItemCheckedStateChanged
        // relies on.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mListView.setMultiChoiceModeListener(this);
    }

    abstract protected int getActionModeTitleStringId();
}
