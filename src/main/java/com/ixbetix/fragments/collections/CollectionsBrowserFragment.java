/*
 * Shows three horizontal lists of food collections (featured, the user's own, and followed) and
 * lets the user open a collection or create a new one. The download started in onCreate and the
 * view creation in onCreateView can finish in either order, so displayCollectionsAfterLoading is
 * called from both the download callback and onViewCreated, and it builds the adapters only once
 * both have happened. Opening a collection asks the shared JavaScript bridge for the full object
 * and then starts the details activity. A new collection goes through the same path after it is
 * inserted at index 0 of the shared "my collections" model. A successful return from the details
 * activity forces a fresh download, which rebuilds all three lists.
 */
package com.ixbetix.fragments.collections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixbetix.AppHelpers;
import com.ixbetix.R;
import com.ixbetix.activities.collections.CollectionDetailsActivity;
import com.ixbetix.dialogs.CollectionInfoDialogFragment;
import com.ixbetix.dialogs.TimeoutLoadingDialogFragment;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_classes.collections.AbstractCollectionHandler;
import com.ixbetix.helper_classes.collections.FeaturedCollectionBrowserHandler;
import com.ixbetix.helper_classes.collections.FollowedCollectionBrowserHandler;
import com.ixbetix.helper_classes.collections.MyCollectionBrowserHandler;
import com.ixbetix.helper_classes.collections.MyCollectionHandler;
import com.ixbetix.helper_interfaces.Callback;
import com.ixbetix.libraries.WebViewJavascriptBridge;
import com.ixbetix.models.ETMBrowseCollectionsModels;
import com.ixbetix.models.ETMCollectionList;
import com.ixbetix.recyclerView_parts_advanced.adapters.collections.CollectionPreviewAdapter;
import com.ixbetix.recyclerView_parts_advanced.scrollListeners.ShadowTopAndBottomScrollListener;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.collections.CollectionAddHolder;
import com.ixbetix.recyclerView_parts_advanced.viewHolders.collections.CollectionPreviewHolder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

public class CollectionsBrowserFragment extends BaseFragment implements CollectionPreviewHolder.CollectionPreviewHolderInterface,
        CollectionAddHolder.CollectionAddHolderInterface, CollectionInfoDialogFragment.CollectionInfoDialogInterface {

    private RecyclerView mFeaturedRecyclerView;
    private LinearLayoutManager mFeaturedManager;
    private View mFeaturedShadowLeft;
    private View mFeaturedShadowRight;

    private View mMyShadowLeft;
    private View mMyShadowRight;
    private RecyclerView mMyRecyclerView;
    private LinearLayoutManager mMyLayoutManager;
    private CollectionPreviewAdapter mMyAdapter;

    private  View mFollowedContent;
    private  View mFollowedEmpty;

    private View mFollowedShadowLeft;
    private View mFollowedShadowRight;
    private RecyclerView mFollowedRecyclerView;
    private LinearLayoutManager mFollowedManager;

    /**
     * True from the start of each download until it succeeds; a failed download leaves it true, so
     * the lists stay unbuilt until a later download succeeds.
     */
    private boolean mHasNotDownloadedCollections;

    /**
     * The forceDownload flag is passed straight to AppHelpers.fetchCollectionFoods; onCreate
     * passes false and a successful return from the details activity passes true.
     */
    private void downloadCollections(boolean forceDownload) {
        mHasNotDownloadedCollections = true;
        showSpinner(new TimeoutLoadingDialogFragment());
        AppHelpers.fetchCollectionFoods(new Callback() {
            @Override
            public void success() {
                mHasNotDownloadedCollections = false;
                // If the view does not exist yet, this call returns without doing anything and
                // onViewCreated builds the lists later.
                displayCollectionsAfterLoading();
                dismissSpinner();
            }
            @Override
            public void failure() {
                // On failure only the spinner is closed, so the three lists keep whatever adapters
                // they had, or none.
                dismissSpinner();
            }
        }, forceDownload);
    }

    private void displayCollectionsAfterLoading() {
        if (getView() == null || mHasNotDownloadedCollections) { // The view hierarchy must be setup by now
            return;
        }
        // Setup Featured Collections List
        CollectionPreviewAdapter featuredAdapter = new CollectionPreviewAdapter(new FeaturedCollectionBrowserHandler(), this);
        mFeaturedRecyclerView.setAdapter(featuredAdapter);
        // This method runs again after every reload, so the old shadow listener, which holds the
        // previous adapter, is removed first; otherwise listeners would pile up on each refresh.
        mFeaturedRecyclerView.clearOnScrollListeners();
        mFeaturedRecyclerView.addOnScrollListener(new ShadowTopAndBottomScrollListener(mFeaturedManager, mFeaturedShadowLeft, mFeaturedShadowRight, featuredAdapter));
        // Setup My Collections List
        mMyAdapter = new CollectionPreviewAdapter(new MyCollectionBrowserHandler(), this, this);
        mMyRecyclerView.setAdapter(mMyAdapter);
        mMyRecyclerView.clearOnScrollListeners();
        mMyRecyclerView.addOnScrollListener(new ShadowTopAndBottomScrollListener(mMyLayoutManager, mMyShadowLeft, mMyShadowRight, mMyAdapter));
        // Setup Followed Collections List
        CollectionPreviewAdapter followedAdapter = new CollectionPreviewAdapter(new FollowedCollectionBrowserHandler(), this);
        mFollowedRecyclerView.setAdapter(followedAdapter);
        mFollowedRecyclerView.clearOnScrollListeners();
        mFollowedRecyclerView.addOnScrollListener(new ShadowTopAndBottomScrollListener(mFollowedManager, mFollowedShadowLeft, mFollowedShadowRight, followedAdapter));
        updateFollowedContentView();
    }

    private void updateFollowedContentView() {
        // Reads the shared followed-collections model rather than the adapter, so the empty view
        // matches the data that was just downloaded.
        if (ETMBrowseCollectionsModels.getSharedFollowedCollections().isEmpty()) {
            mFollowedContent.setVisibility(View.GONE);
            mFollowedEmpty.setVisibility(View.VISIBLE);
        } else {
            mFollowedContent.setVisibility(View.VISIBLE);
            mFollowedEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A recreated fragment also downloads without forcing, so the lists are built only once
        // the shared models are known to be loaded.
        downloadCollections(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only finds views and attaches horizontal layout managers; adapters are attached later
        // because the data may not have arrived yet.
        View view = inflater.inflate(R.layout.fragment_collections_browser, container, false);

        // Setup Featured Collections RecyclerView
        mFeaturedRecyclerView = view.findViewById(R.id.collectionsFeaturedRecyclerView);
        mFeaturedManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFeaturedRecyclerView.setLayoutManager(mFeaturedManager);
        mFeaturedShadowLeft = view.findViewById(R.id.collectionsFeaturedShadowLeft);
        mFeaturedShadowRight = view.findViewById(R.id.collectionsFeaturedShadowRight);

        // Setup My Collections List
        mMyRecyclerView = view.findViewById(R.id.collectionsMyRecyclerView);
        mMyLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mMyRecyclerView.setLayoutManager(mMyLayoutManager);
        mMyShadowLeft = view.findViewById(R.id.collectionsMyShadowLeft);
        mMyShadowRight = view.findViewById(R.id.collectionsMyShadowRight);

        // Setup Followed Collections Recycler View
        mFollowedContent = view.findViewById(R.id.followedCollectionsContentView);
        mFollowedEmpty = view.findViewById(R.id.followedCollectionsEmptyView);
        mFollowedRecyclerView = view.findViewById(R.id.collectionsFollowedRecyclerView);
        mFollowedManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFollowedRecyclerView.setLayoutManager(mFollowedManager);
        mFollowedShadowLeft = view.findViewById(R.id.collectionsFollowedShadowLeft);
        mFollowedShadowRight = view.findViewById(R.id.collectionsFollowedShadowRight);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Covers the case where the download finished before the view existed, for example when
        // the data was already available.
        displayCollectionsAfterLoading();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.collection_browser, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionAddCollection) {
            openCreateNewCollectionDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openCreateNewCollectionDialog() {
        CollectionInfoDialogFragment collectionDialog = new CollectionInfoDialogFragment();
        // setTargetFragment gives the dialog a reference to this fragment, which implements
        // CollectionInfoDialogInterface, so the entered title and description come back through
        // setTitleAndDescription.
        collectionDialog.setTargetFragment(this, 126);
        collectionDialog.show(getFragmentManager(), "collectionDialog");
    }

    /**
     * The spinner is shown only when the caller has not already shown one; the callback always
     * dismisses it, whether it was opened here or by the caller.
     */
    private void openCollection(AbstractCollectionHandler collectionHandler, boolean showSpinner) {
        if (showSpinner) {
            showSpinner(new TimeoutLoadingDialogFragment());
        }
        Map<String, String> data = new HashMap<>();
        data.put("secret_url", collectionHandler.getCollectionList().secretUrl);
        AppHelpers.getSharedJSBridge().callHandler("loadCollectionObject", data, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                // A null or empty reply is only reported to Crashlytics; no activity is started
                // and the user stays on the browser.
                if (data != null && !data.isEmpty()) {
                    ETMCollectionList selectedList = GsonHelper.fromJson(data, ETMCollectionList.class);
                    Intent intent = new Intent(getContext(), CollectionDetailsActivity.class);
                    intent.putExtra("collection", selectedList);
                    intent.putExtra("owned", collectionHandler.collectionIsOwned());
                    // Request code 127 is the one onActivityResult checks before forcing a reload.
                    startActivityForResult(intent, 127);
                } else {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("null or empty in loadCollectionObject response data"));
                }
                dismissSpinner();
            }
        });
    }

    @Override
    public void clickedOnCollection(AbstractCollectionHandler collectionHandler) {
        openCollection(collectionHandler, true);
    }

    @Override
    public void setTitleAndDescription(final String title, String description) {
        showSpinner(new TimeoutLoadingDialogFragment());
        HashMap<String, String> data = new HashMap<>(2);
        data.put("title", title);
        data.put("description", description);

        AppHelpers.getSharedJSBridge().callHandler("createNewCollection", data, new WebViewJavascriptBridge.WVJBUiThreadResponseCallback() {
            @Override
            public void callback(String data) {
                // A reply made of the literal text "null" counts as blank, just like a null or
                // empty one, and produces an error toast.
                if (data == null || data.isEmpty() || data.equals("null")) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("createNewCollection blank data"));
                    Toast.makeText(getContext(), R.string.errorCreatingNewCollection, Toast.LENGTH_LONG).show();
                    dismissSpinner();
                    return;
                }
                ETMCollectionList newCollection = GsonHelper.fromJson(data, ETMCollectionList.class);
                // The new collection goes to index 0 of the shared list and the title map. If the
                // lists have not been built yet, mMyAdapter is null and only the model changes;
                // the adapter picks the item up when it is created.
                ETMBrowseCollectionsModels.getSharedMyCollections().add(0, newCollection);
                ETMBrowseCollectionsModels.addCollectionToTitleMap(newCollection);
                if (mMyAdapter != null) {
                    mMyAdapter.notifyItemInserted(0);
                    mMyLayoutManager.scrollToPosition(0);
                }
                // Index 0 is where the new collection was just inserted. false is passed because
                // this method already shows a spinner, and openCollection's callback closes it.
                openCollection(new MyCollectionHandler(0), false);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the details activity triggers a forced download, which replaces
        // all three adapters.
        if (requestCode == 127
                && resultCode == Activity.RESULT_OK) {
            downloadCollections(true);
        }
    }

    @Override
    public void addCollectionPressed() {
        openCreateNewCollectionDialog();
    }
}
