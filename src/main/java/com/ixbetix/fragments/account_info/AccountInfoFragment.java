/*
 * Account settings screen built from a navigation menu whose contents depend on the shared account
 * and profile: free users get an upgrade entry, and premium users get a menu chosen by which store
 * holds their subscription. onCreateView picks and decorates the menu and records the subscription
 * source in two flags; onNavigationItemSelected reads those flags and opens a web page in
 * WebViewActivity, the store listing, or the premium slideshow.
 */
package com.ixbetix.fragments.account_info;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixbetix.AppHelpers;
import com.ixbetix.AppServerUrl;
import com.ixbetix.R;
import com.ixbetix.activities.WebViewActivity;
import com.ixbetix.activities.whats_in_premium.WhatsInPremiumSlideShowActivity;
import com.ixbetix.fragments.BaseFragment;
import com.ixbetix.models.ETMAccount;
import com.ixbetix.models.ETMUserProfile;
import com.google.android.material.navigation.NavigationView;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

public class AccountInfoFragment extends BaseFragment implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Set in onCreateView from the profile's subscription map and read when the
     * manage-subscription item is tapped; both stay false until the view is built.
     */
    private boolean mIosSubscription = false;
    private boolean mAndroidSubscription = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_info, container, false);

        NavigationView navigationView = (NavigationView) rootView.findViewById(R.id.accountMenu);

        // Only premium accounts consult the subscription map; a non-null end date for a store
        // marks that store as the subscription source.
        if (ETMAccount.getSharedAccount().isPremium) {
            if (ETMUserProfile.getSharedProfile().subscription != null) {
                if (ETMUserProfile.getSharedProfile().subscription.get("ios_subscription_end") != null) {
                    mIosSubscription = true;
                }
                if (ETMUserProfile.getSharedProfile().subscription.get("android_subscription_end") != null) {
                    mAndroidSubscription = true;
                }
            }
            // iOS takes precedence when both end dates are present, and the instructions view then
            // shows the iOS-specific string.
            if (mIosSubscription) {
                navigationView.inflateMenu(R.menu.account_info_subscriber_ios);

                TextView changeSubscriptionInstructionsView = (TextView) rootView.findViewById(R.id.changeSubscriptionInstructions);
                changeSubscriptionInstructionsView.setText(getString(R.string.accountInfoIosSubscription));
                changeSubscriptionInstructionsView.setVisibility(View.VISIBLE);
            } else if (mAndroidSubscription) {
                navigationView.inflateMenu(R.menu.account_info_subscriber_android);

                TextView changeSubscriptionInstructionsView = (TextView) rootView.findViewById(R.id.changeSubscriptionInstructions);
                // INVISIBLE rather than GONE, so the text keeps its space in the layout.
                changeSubscriptionInstructionsView.setVisibility(View.INVISIBLE);
            } else {
                // Premium accounts with neither store end date get the menu containing an
                // unsubscribe item, whose icon is set here.
                navigationView.inflateMenu(R.menu.account_info_subscriber);

                MenuItem manageSubscription = navigationView.getMenu().findItem(R.id.unsubscribe);
                manageSubscription.setIcon(
                    AppHelpers.drawableToBitmapDrawable(
                        new IconicsDrawable(getActivity())
                            .icon(GoogleMaterial.Icon.gmd_cancel)
                            .actionBar()
                    )
                );

                TextView changeSubscriptionInstructionsView = (TextView) rootView.findViewById(R.id.changeSubscriptionInstructions);
                changeSubscriptionInstructionsView.setVisibility(View.VISIBLE);
            }

        } else {
            navigationView.inflateMenu(R.menu.account_info_free);

            MenuItem becomePremium = navigationView.getMenu().findItem(R.id.whatsPremium);
            becomePremium.setIcon(
                AppHelpers.drawableToBitmapDrawable(
                    new IconicsDrawable(
                        getActivity())
                        .icon(GoogleMaterial.Icon.gmd_info)
                        .actionBar()
                )
            );
        }

        // These lookups run for every menu variant, so each inflated menu must contain email and
        // changePassword items or findItem returns null.
        MenuItem emailItem = navigationView.getMenu().findItem(R.id.email);
        emailItem.setTitle(ETMAccount.getSharedAccount().email);

        MenuItem changePasswordItem = navigationView.getMenu().findItem(R.id.changePassword);
        String socialAuthName = ETMUserProfile.getSharedProfile().socialAuthName;
        // For a social login the item is relabelled as disconnecting from that provider; an empty
        // name keeps the menu's own title.
        if (socialAuthName != null && !socialAuthName.isEmpty()) {
            changePasswordItem.setTitle(getString(R.string.accountInfoDisconnect, socialAuthName));
        }
        changePasswordItem.setIcon(
            AppHelpers.drawableToBitmapDrawable(
                new IconicsDrawable(getActivity())
                    .icon(GoogleMaterial.Icon.gmd_lock)
                    .actionBar()
            )
        );

        navigationView.setNavigationItemSelectedListener(this);

        return rootView;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Built up front with no extras; the web view cases add url and title, the store case
        // abandons it, and whatsPremium replaces it.
        Intent i = new Intent(getActivity(), WebViewActivity.class);

        switch (menuItem.getItemId()) {
            case R.id.changePassword:
                String socialAuthProvider = ETMUserProfile.getSharedProfile().socialAuthProvider;
                String socialAuthName = ETMUserProfile.getSharedProfile().socialAuthName;
                // A provider of null or the string false means a password login; otherwise the
                // provider is embedded in the path, e.g. google gives the base URL plus
                // disconnect-google/?app=true.
                if (socialAuthProvider == null || socialAuthProvider.equals("false")) {
                    i.putExtra("url", AppServerUrl.getAppBaseUrl() + "user/password/change/");
                    i.putExtra("title", getString(R.string.accountInfoChangePassword));
                } else {
                    i.putExtra("url", AppServerUrl.getAppBaseUrl() + "disconnect-" + socialAuthProvider + "/?app=true");
                    i.putExtra("title", getString(R.string.accountInfoDisconnect, socialAuthName));
                }
                break;
            case R.id.email:
                i.putExtra("url", AppServerUrl.getAppBaseUrl() + "email/");
                i.putExtra("title", getString(R.string.accountInfoManageEmail));
                break;
            case R.id.manageSubscription:
                // Only Android subscriptions open the store page, trying the market: scheme first
                // and falling back to the web listing when no app handles it; the web view intent
                // is never started on this path.
                if (mAndroidSubscription) {
                    String appPackageName = getContext().getPackageName();
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                    }
                }
                return false;
            case R.id.unsubscribe:
                i.putExtra("url", AppServerUrl.getAppBaseUrl() + "unsubscribe/");
                i.putExtra("title", getString(R.string.accountInfoUnsubscribe));
                break;
            case R.id.whatsPremium:
                // Replaces the web view intent entirely, so no url or title extras are sent.
                i = new Intent(getActivity(), WhatsInPremiumSlideShowActivity.class);
                break;
            default:
                return false;
        }

        startActivity(i);
        // Returns false in every case, so the tapped item is never shown as selected.
        return false;
    }
}
