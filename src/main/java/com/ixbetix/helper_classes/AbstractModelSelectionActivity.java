/*
 * Activity that lets the user pick one item from a list and returns the choice to its caller. It
 * reads the starting resource URI from the intent extras, keeps the current pick, and updates the
 * activity result on every pick. The result is RESULT_CANCELED when the pick equals the starting
 * URI, or RESULT_OK with the URI under NEW_RESOURCE_URI_KEY otherwise. The confirm menu action
 * finishes with that result, and the pick is kept across recreation through the saved-state
 * bundle. Subclasses build the adapter and decide whether to show a tooltip.
 */
package com.ixbetix.helper_classes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.ixbetix.R;
import com.ixbetix.activities.HomeBackButtonActivity;
import com.ixbetix.helper_interfaces.GenericModelSelectionItemInterface;

public abstract class AbstractModelSelectionActivity<T extends GenericModelSelectionItemInterface> extends HomeBackButtonActivity
        implements GenericModelSelectionAdapter.GenericModelSelectionAdapterInterface<T>,
        AdapterView.OnItemClickListener {

    public final static String INITIAL_RESOURCE_URI = "initialResourceUri";
    public final static String NEW_RESOURCE_URI_KEY = "new";
    private final static String SELECTED_RESOURCE_URI = "selected";


    protected GenericModelSelectionAdapter<T> mAdapter;
    protected ListView mListView;
    protected String mInitialResourceUri;
    protected String mSelectedResourceUri;

    private boolean mIsResumed;

    private void setItemAsSelection(String selectedResourceUri) {
        mSelectedResourceUri = selectedResourceUri;

        // The argument must be non-null; onCreate checks for null before calling this. Example:
        // with initial "a", picking "b" gives RESULT_OK with "b", and picking "a" again goes back
        // to RESULT_CANCELED.
        if (mSelectedResourceUri.equals(mInitialResourceUri)) {
            // Nothing has changed
            setResult(RESULT_CANCELED);
        } else {
            // there's a new resource URI to return
            Intent data = new Intent();
            data.putExtra(NEW_RESOURCE_URI_KEY, mSelectedResourceUri);
            setResult(RESULT_OK, data);
        }
    }

    private void showRestoreDialog(final T item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Item marked as deleted");
        builder.setMessage("Undo the delete?");
        builder.setPositiveButton("Undo", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                item.undoDeletion();
                mAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        builder.create().show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_selection);

        mListView = (ListView) findViewById(R.id.list);

        Bundle intentExtras = getIntent().getExtras();
        // getExtras() is used without a null check, so the launching intent must carry extras; a
        // missing key leaves the initial URI null.
        mInitialResourceUri = intentExtras.getString(INITIAL_RESOURCE_URI);

        if (savedInstanceState == null) {
            mSelectedResourceUri = mInitialResourceUri;
        } else {
            // The result is applied again because a recreated activity starts with no result set.
            // A null saved pick leaves the result untouched.
            mSelectedResourceUri = savedInstanceState.getString(SELECTED_RESOURCE_URI);
            if (mSelectedResourceUri != null) {
                setItemAsSelection(mSelectedResourceUri);
            }
        }

        // Runs after the selection is known, so the subclass's adapter can read
        // mSelectedResourceUri.
        initializeAdapter();
    }

    protected abstract void initializeAdapter();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_confirm, menu);
        return true;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GenericModelSelectionItemInterface genericModelSelectionItem = mAdapter.getItem(position);
        if (genericModelSelectionItem.isMarkedForDeletion()) {
            // Deleted items are not selectable; the user is offered an undo first, and a restored
            // item must be tapped again to select it.
            showRestoreDialog((T) genericModelSelectionItem);
        } else {
            setItemAsSelection(genericModelSelectionItem.getResourceUri());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_confirm) {
            // Null only when no initial URI was given and nothing has been picked yet.
            if (mSelectedResourceUri == null) {
                Toast.makeText(this, R.string.nothingIsSelected, Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Cleared before the pause so a delayed tooltip callback that fires after leaving the
        // screen does nothing.
        mIsResumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;

        TooltipHelper.showTooltipDelayedIfEnabled(this, new TooltipHelper.TooltipCallback() {
            @Override
            public void showTooltipCallback() {
                // The callback may run some time after onResume, so the flag is checked at that
                // point.
                if (mIsResumed) {
                    // If the user has exited this activity, don't show a tooltip
                    showTooltipIfNecessary();
                }
            }
        });
    }

    protected abstract void showTooltipIfNecessary();

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Null is stored as is; onCreate then skips re-applying the result.
        outState.putString(SELECTED_RESOURCE_URI, mSelectedResourceUri);
    }
}
