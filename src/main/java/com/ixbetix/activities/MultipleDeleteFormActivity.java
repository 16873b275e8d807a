/*
 * Abstract form activity that lets the user select several form rows through the contextual action
 * mode. onCreate puts the inherited list view into multiple-choice mode with this class as its
 * listener. The edit menu item starts the mode, which inflates the delete menu, hands the mode to
 * the form manager and shows the subclass's title. Each check change recounts the selected rows
 * for the title, and ending the mode tells the form manager to leave action mode.
 */
package com.ixbetix.activities;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.ixbetix.R;
import com.ixbetix.helper_classes.AbstractFormActivity;
import com.quemb.qmbform.descriptor.RowDescriptor;

public abstract class MultipleDeleteFormActivity extends AbstractFormActivity implements AbsListView.MultiChoiceModeListener {
	/**
	 * Returns the string used for the default action bar title, when no items are selected
	 * @return Action bar title string resource ID
	 */
	protected abstract int getActionModeTitleStringId();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Set up the multiple choice mode
		mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
		mListView.setMultiChoiceModeListener(this);
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		getMenuInflater().inflate(R.menu.menu_delete, menu);
		mFormManager.enableActionMode(mode, this);
		mode.setTitle(getActionModeTitleStringId());
		return true;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_edit, menu);
		return true;
	}
	
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mFormManager.disableActionMode();
	}
	
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// Recounts over the whole adapter on every change; only rows with a descriptor that are
		// checked and show an action-mode checkbox count, so three checked rows where one hides
		// its checkbox give 2.
		int selectedCount = 0;
		for (int i = 0; i < mListView.getAdapter().getCount(); i++) {
			RowDescriptor checkedItem = mFormManager.getRowDescriptorForPosition(i);
			boolean checkedState = mListView.isItemChecked(i);
			if (checkedItem != null && checkedState && checkedItem.showsActionModeCheckbox()) {
				selectedCount += 1;
			}
		}
		
		if (selectedCount > 0) {
			// The count is joined directly to the string with no separator added here.
			mode.setTitle(selectedCount + getString(R.string.actionModeNumSelectedTitle));
		} else {
			// With nothing counted, the subclass's default title is shown again.
			mode.setTitle(getActionModeTitleStringId());
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_edit:
                // Start the contextual action mode with this activity as the callback
				mListView.startActionMode(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
	}
	
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returns false because the menu is never changed after creation.
		return false;
	}
}
