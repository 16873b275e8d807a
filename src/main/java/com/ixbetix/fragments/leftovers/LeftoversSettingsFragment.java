/*
 * Settings screen for leftover chains. A switch turns the user's leftovers setting on or off and
 * pushes the change through the JS bridge, and the list of chains is fetched again on every
 * resume. onViewCreated looks up the empty view, the loading view and the preview button, which
 * onResume and toggleContentDisplay then rely on. After a successful fetch, the form's single
 * chain section is rebuilt and either the list or the empty view is shown. Tapping a row opens the
 * editor; a long press starts the multi-select action mode, whose delete action goes through
 * LeftoversFormHelper.
 */
package com.ixbetix.fragments.leftovers;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.leftovers.EditLeftoversChainFormActivity;
import com.ixbetix.activities.leftovers.LeftoversPreviewActivity;
import com.ixbetix.fragments.MultipleDeleteFormFragment;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.models.ETMLeftoversChain;
import com.ixbetix.models.ETMLeftoversChainList;
import com.ixbetix.models.ETMUserProfile;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.internal.LinkedTreeMap;
import com.quemb.qmbform.OnFormRowClickListener;
import com.quemb.qmbform.descriptor.FormItemDescriptor;
import com.quemb.qmbform.descriptor.OnFormRowLongClickListener;
import com.quemb.qmbform.descriptor.RowDescriptor;
import com.quemb.qmbform.descriptor.SectionDescriptor;
import com.quemb.qmbform.descriptor.Value;

import java.util.Map;

public class LeftoversSettingsFragment extends MultipleDeleteFormFragment {
    private ETMUserProfile mUserProfile;
    private ETMLeftoversChainList mLeftoversChainList;
    private View mEmptyView;
    private View mLoadingView;
    private Button mPreview;
    private SectionDescriptor mSectionDescriptor;


    /**
     * The row is keyed by the chain's resource URI and wraps the chain as its value, which is how
     * LeftoversFormHelper later recognises it through getValueData.
     */
    private void addLeftoverChainRow(final ETMLeftoversChain leftoversChain) {
        RowDescriptor rowDescriptor =
                RowDescriptor.newInstance(leftoversChain.resourceUri, "leftoversChainCell", null, new Value(leftoversChain));

        // Lets this row show a selection checkbox while the action mode is active.
        rowDescriptor.setShowsActionModeCheckbox(true);
        rowDescriptor.setOnFormRowClickListener(new OnFormRowClickListener() {
            @Override
            public void onFormRowClick(FormItemDescriptor formItemDescriptor) {
                Intent intent = new Intent(getContext(), EditLeftoversChainFormActivity.class);
                intent.putExtra("leftovers", leftoversChain);
                startActivity(intent);
            }
        });
        rowDescriptor.setOnFormRowLongClickListener(new OnFormRowLongClickListener() {
            @Override
            public void onFormRowLongClick(FormItemDescriptor rowDescriptor) {
                // The fragment itself is the action mode callback, so the delete menu item ends up
                // in onActionItemClicked.
                mListView.startActionMode(LeftoversSettingsFragment.this);
            }
        });

        mSectionDescriptor.addRow(rowDescriptor);
    }

    private void addLeftoverChains() {
        // The old section is removed first so that each resume replaces the chain rows instead of
        // adding a second copy of them.
        if (mSectionDescriptor != null) {
            mFormDescriptor.removeSection(mSectionDescriptor);
        }

        mSectionDescriptor = SectionDescriptor.newInstance("section",
                getString(R.string.leftoversPatternsSectionTitle));

        mFormDescriptor.addSection(mSectionDescriptor);

        // Rows follow the iteration order of the shared chain list.
        for (ETMLeftoversChain chain : mLeftoversChainList) {
            addLeftoverChainRow(chain);
        }
    }

    private void toggleContentDisplay() {
        // A list that is still null, because no fetch has succeeded yet, is treated like an empty
        // one and shows the empty view.
        if (mLeftoversChainList == null || mLeftoversChainList.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getActionModeTitleStringId() {
        return R.string.leftoverPatternsActionModeTitle;
    }

    /**
     * Intentionally empty: the form content is built in addLeftoverChains once the fetch succeeds.
     */
    @Override
    protected void initForm(Bundle savedInstanceState) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_leftovers_settings;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // After the delete, visibility is checked again against mLeftoversChainList.
        if (item.getItemId() == R.id.action_delete) {
            // Delete selected rows
            boolean handledEvent = LeftoversFormHelper.deleteSelectedLeftoverChainsInActionMode(mode, mFormManager, mFormDescriptor);
            toggleContentDisplay();
            return handledEvent;
        }

        // Returning false leaves other menu items to the default handling.
        return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add) {
            // Clicked add button
            startActivity(new Intent(getContext(), EditLeftoversChainFormActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The loading state is shown on each resume until the fetch callback replaces it.
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mListView.setVisibility(View.GONE);

        ETMLeftoversChainList.fetchLeftoversChainList(new Callback() {
            @Override
            public void success() {
                // The callback can arrive after the fragment was detached. getString and
                // getContext used further on need an attached fragment, so the result is dropped
                // and only logged.
                if (isAdded() == false) {
                    FirebaseCrashlytics.getInstance().log("Fragment not attached. Not adding leftovers chains");
                    return;
                }

                mLeftoversChainList = ETMLeftoversChainList.getSharedLeftoversChainList();
                addLeftoverChains();
                // The preview button stays invisible until the first successful fetch.
                mPreview.setVisibility(View.VISIBLE);

                toggleContentDisplay();
            }

            @Override
            public void failure() {
                // Nothing is shown for a detached fragment. When attached, a failure hides only
                // the loading view, so both the list and the empty view stay hidden.
                if (isAdded() == false) {
                    return;
                }

                Toast.makeText(getContext(), R.string.leftoversErrorDownload, Toast.LENGTH_SHORT).show();
                mLoadingView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The switch shows the profile value as it stood when the view was created.
        mUserProfile = ETMUserProfile.getSharedProfile();

        Switch enableLeftoversSwitch = view.findViewById(R.id.leftoversSettingsEnableSwitch);
        enableLeftoversSwitch.setChecked(mUserProfile.useLeftovers);
        enableLeftoversSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {

                // The local profile changes at once, and the map {"use_leftovers": enabled} is
                // sent to the bridge handler "updateLeftoverSettings" without waiting for a reply.
                mUserProfile.useLeftovers = enabled;
                Map<String, Object> map = new LinkedTreeMap<>();
                map.put("use_leftovers", enabled);

                AppHelpers.getSharedJSBridge().callHandler("updateLeftoverSettings", map);
            }
        });

        mEmptyView = view.findViewById(R.id.leftoversSettingsEmpty);
        mLoadingView = view.findViewById(R.id.leftoversSettingsLoading);

        mPreview = view.findViewById(R.id.previewLeftoversButton);
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LeftoversPreviewActivity.class);
                startActivity(intent);
            }
        });
        // INVISIBLE rather than GONE, so the button keeps its space in the layout while hidden.
        mPreview.setVisibility(View.INVISIBLE);
    }
}
