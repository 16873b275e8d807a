/*
 * Static entry point for the connected delivery partner: it maps partners to banner drawables,
 * classifies web-view URLs and cookies against a partner's token lists, runs zip-code and partner
 * checks on background tasks, and uploads cart or checkout content. A single
 * ConnectedRetailerCache holds the selected partner's details and retailer info. It restores them
 * from preferences when the class loads and tracks whether the selection is stored and whether it
 * can be undone. A selection is made with setDeliveryOption and is then either stored with
 * setConnectedToDeliveryOption or reverted with undoSetDeliveryOption to the last stored choice.
 * Uploads go through S3FileUploader, which first asks Boss for upload data, then hands the content
 * to FileUploader and reports the outcome to AnalyticsAPI.
 */
package com.taltetor.ems_grocery_shopping.api;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.taltetor.ems_grocery_shopping.R;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartner;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerDetails;
import com.taltetor.ems_grocery_shopping.api.delivery.DeliveryPartnerPageType;
import com.taltetor.ems_grocery_shopping.api.services.GroceryDeliveryService;
import com.taltetor.ems_grocery_shopping.api.tasks.GroceryDeliveryTask;
import com.taltetor.ems_grocery_shopping.constants.EMSAPIHelper;
import com.taltetor.ems_grocery_shopping.datasource.network.async.BossDownloader;
import com.taltetor.ems_grocery_shopping.datasource.network.async.FileUploader;
import com.taltetor.ems_grocery_shopping.datasource.network.boss.Boss;
import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.public_api.EMSMessage;
import com.taltetor.ems_grocery_shopping.public_api.EMSRetailerAvailabilityListener;
import com.taltetor.ems_grocery_shopping.public_api.EMSRetailerInfo;
import com.taltetor.ems_grocery_shopping.utility.Async;
import com.taltetor.ems_grocery_shopping.utility.DateUtility;
import com.taltetor.ems_grocery_shopping.utility.JSON;
import com.taltetor.ems_grocery_shopping.utility.LogWrapper;
import com.taltetor.ems_grocery_shopping.utility.StringUtility;

import java.util.ArrayList;

public class GroceryDeliveryAPI
{
    /**
     * Shared by every static method below, and most of its methods synchronize on it, so
     * background callbacks and the UI thread read one consistent selection.
     */
    private static final ConnectedRetailerCache connectedRetailerCache = new ConnectedRetailerCache();

    /**
     * Runs once when the class is first loaded, so any stored selection is in memory before the
     * first static call returns.
     */
    static
    {
        connectedRetailerCache.restoreFromStorage();
    }

    /**
     * Returns the banner drawable id for a partner. Any partner without a case, such as None,
     * leaves -1, so callers must check for -1 before loading the resource.
     */
    public static int getBannerLogo(DeliveryPartner vendor)
    {
        int filename = -1;

        switch (vendor)
        {
            case Instacart:
                filename = R.drawable.instacart_banner_40;
                break;
            case AmazonFresh:
                filename = R.drawable.amazonfresh_banner_40;
                break;
            case Walmart:
                filename = R.drawable.walmart_banner_40;
                break;
            case Shipt:
                filename = R.drawable.shipt_banner_40;
                break;
            case Kroger:
                filename = R.drawable.kroger_banner_40;
                break;
            case FredMeyer:
                filename = R.drawable.fredmeyer_banner_40;
                break;
            case Frys:
                filename = R.drawable.frys_banner_40;
                break;
            case Smiths:
                filename = R.drawable.smiths_banner_40;
                break;
            case Ralphs:
                filename = R.drawable.ralphs_banner_40;
                break;
            case PickNSave:
                filename = R.drawable.picknsave_banner_40;
                break;
            case KingSoopers:
                filename = R.drawable.kingsoopers_banner_40;
                break;
            case Albertsons:
                filename = R.drawable.albertsons_banner_40;
                break;
            case Safeway:
                filename = R.drawable.safeway_banner_40;
                break;
            case HEB:
                filename = R.drawable.heb_banner_40;
                break;
        }

        return filename;
    }

    /**
     * The connected partner is answered from the cached details, which came from the stored or
     * selected JSON. Any other partner is looked up through GroceryDeliveryService by enum name.
     * With nothing connected, getDeliveryOption() is None, so asking for None returns the cached
     * value, which is then null.
     */
    public static DeliveryPartnerDetails getGroceryVendor(DeliveryPartner deliveryOption)
    {
        // See if we've got one stored
        if (deliveryOption == GroceryDeliveryAPI.getDeliveryOption())
            return getDeliveryPartnerDetails();

        return GroceryDeliveryService.getDeliveryPartnerDetailsFromId(deliveryOption.name());
    }

    /**
     * Uses the current selection, so with no partner connected it asks for None and gets -1.
     */
    public static int getWhiteBannerLogo()
    {
        return getWhiteBannerLogo(getDeliveryOption());
    }

    /**
     * Same mapping as getBannerLogo but to the white banner drawables; unmatched partners give -1.
     */
    public static int getWhiteBannerLogo(DeliveryPartner vendor)
    {
        int filename = -1;

        switch (vendor)
        {
            case Instacart:
                filename = R.drawable.instacart_banner_white_25;
                break;
            case AmazonFresh:
                filename = R.drawable.amazonfresh_banner_white_25;
                break;
            case Walmart:
                filename = R.drawable.walmart_banner_white_25;
                break;
            case Shipt:
                filename = R.drawable.shipt_banner_white_25;
                break;
            case Kroger:
                filename = R.drawable.kroger_banner_white_25;
                break;
            case FredMeyer:
                filename = R.drawable.fredmeyer_banner_white_25;
                break;
            case Frys:
                filename = R.drawable.frys_banner_white_25;
                break;
            case Smiths:
                filename = R.drawable.smiths_banner_white_25;
                break;
            case Ralphs:
                filename = R.drawable.ralphs_banner_white_25;
                break;
            case PickNSave:
                filename = R.drawable.picknsave_banner_white_25;
                break;
            case KingSoopers:
                filename = R.drawable.kingsoopers_banner_white_25;
                break;
            case Albertsons:
                filename = R.drawable.albertsons_banner_white_25;
                break;
            case Safeway:
                filename = R.drawable.safeway_banner_white_25;
                break;
            case HEB:
                filename = R.drawable.heb_banner_white_25;
                break;
        }

        return filename;
    }

    /**
     * The string must match a DeliveryPartner constant name exactly, case included; otherwise
     * valueOf throws IllegalArgumentException.
     */
    public static DeliveryPartnerDetails getGroceryVendor(String vendor)
    {
        return GroceryDeliveryAPI.getGroceryVendor(DeliveryPartner.valueOf(vendor));
    }

    /**
     * Logo for the current selection; -1 when nothing is connected.
     */
    public static int getBannerLogo()
    {
        return getBannerLogo(getDeliveryOption());
    }

    /**
     * True when any non-empty token occurs as a substring of content. Empty tokens are skipped
     * because every string contains the empty string, so one empty token would match every URL. A
     * null or empty list gives false.
     */
    private static boolean containsToken(ArrayList<String> tokens, String content)
    {
        if (tokens != null && tokens.size() > 0)
            for (String token : tokens)
                if (!TextUtils.isEmpty(token) && content.contains(token))
                    return true;

        return false;
    }

    /**
     * Never null: the cache maps an empty selection to DeliveryPartner.None.
     */
    public static DeliveryPartner getDeliveryOption()
    {
        return connectedRetailerCache.getDeliveryPartner();
    }

    public static DeliveryPartnerDetails getDeliveryPartnerDetails()
    {
        return connectedRetailerCache.getDeliveryPartnerDetails();
    }

    public static EMSRetailerInfo getEMSRetailerInfo()
    {
        return connectedRetailerCache.getEmsRetailerInfo();
    }

    /**
     * Small banner drawable per partner; unmatched partners give -1.
     */
    public static int getSmallBannerLogo(DeliveryPartner vendor)
    {
        int filename = -1;

        switch (vendor)
        {
            case Instacart:
                filename = R.drawable.instacart_banner_24;
                break;
            case AmazonFresh:
                filename = R.drawable.amazonfresh_banner_24;
                break;
            case Walmart:
                filename = R.drawable.walmart_banner_24;
                break;
            case Shipt:
                filename = R.drawable.shipt_banner_24;
                break;
            case Kroger:
                filename = R.drawable.kroger_banner_24;
                break;
            case FredMeyer:
                filename = R.drawable.fredmeyer_banner_24;
                break;
            case Frys:
                filename = R.drawable.frys_banner_24;
                break;
            case Smiths:
                filename = R.drawable.smiths_banner_24;
                break;
            case Ralphs:
                filename = R.drawable.ralphs_banner_24;
                break;
            case PickNSave:
                filename = R.drawable.picknsave_banner_24;
                break;
            case KingSoopers:
                filename = R.drawable.kingsoopers_banner_24;
                break;
            case Albertsons:
                filename = R.drawable.albertsons_banner_24;
                break;
            case Safeway:
                filename = R.drawable.safeway_banner_24;
                break;
            case HEB:
                filename = R.drawable.heb_banner_24;
                break;
        }

        return filename;
    }

    /**
     * Builds the upload file name from the shopping member id, the partner name and the current
     * timestamp. For example, member id 42, partner name x, timestamp 1000 and extension json give
     * 42-android-x-1000.json.
     */
    private static String getTargetS3Filename(DeliveryPartnerDetails deliveryPartnerDetails, String extension)
    {
        String prefix = EMSAPI.getMemberIdForShopping();
        long timeStamp = DateUtility.getTimestamp();

        return prefix + "-android-" + deliveryPartnerDetails.getName() + "-" + timeStamp + "." + extension;
    }

    /**
     * Returns null when the username is not a valid string. Otherwise it returns the md5 of the
     * lower-cased name, so names that differ only in case hash the same.
     */
    public static String getUserTrackingHash()
    {
        final String username = EMSAPI.getUsername();

        String hashedString = null;
        if (StringUtility.isValidString(username))
            hashedString =  StringUtility.md5(username.toLowerCase());

        return hashedString;
    }

    /**
     * Gets the name of the vendor currently being used in the session.
     *
     * @return The vendor display name.
     */
    public static String getVendorName()
    {
        DeliveryPartner deliveryOption = getDeliveryOption();
        DeliveryPartnerDetails deliveryPartnerDetails = getGroceryVendor(deliveryOption);
        // Details can be null, for example with no connection, where None maps to the empty cached
        // value; the display name then comes from GroceryDeliveryService instead.
        if (deliveryPartnerDetails != null)
            return deliveryPartnerDetails.getDisplayName();

        return GroceryDeliveryService.getVendorDisplayName(deliveryOption);
    }

    /**
     * Looks up the partners serving zipCode on a background task. The result is posted to the UI
     * thread only when both listener and activity are given, and only then is the zip code saved
     * and the search tracked.
     */
    public static void getZipCodeAvailability(final String zipCode, final Activity activity, final EMSRetailerAvailabilityListener listener)
    {
        final GroceryDeliveryTask task = new GroceryDeliveryTask(zipCode);
        Async.runSingleTask(task, (exception, t) ->
                {
                    if (listener != null && activity != null)
                    {
                        // Any exception thrown while posting to the UI thread is printed and not
                        // passed to the listener.
                        try
                        {
                            activity.runOnUiThread(() ->
                            {
                                if (exception != null)
                                {
                                    AnalyticsAPI.trackSearchedForDeliveryOptions(zipCode,false);
                                    listener.retailerAvailabilityError(exception);
                                }
                                else
                                {
                                    // The zip code is stored only after a successful lookup, and
                                    // before the listener runs, so the listener's code already
                                    // finds it stored.
                                    EMSAPI.setMemberZipcodeForShopping(zipCode);
                                    AnalyticsAPI.trackSearchedForDeliveryOptions(zipCode,true);
                                    // Partners are read from the task object captured above, not
                                    // from the callback's t argument.
                                    listener.retailerAvailabilityCompleted(task.getPartners());
                                }
                            });
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * deliveryPartnerDetails is required here and in the other token checks below; it is
     * dereferenced without a null check.
     */
    public static boolean isCheckoutPage(DeliveryPartnerDetails deliveryPartnerDetails, String url)
    {
        return containsToken(deliveryPartnerDetails.getCheckoutTokens(), url);
    }

    /**
     * Page classification is left to the partner details; only ChooseStorePage counts.
     */
    public static boolean isChooseStorePage(DeliveryPartnerDetails deliveryPartnerDetails, String url)
    {
        return (deliveryPartnerDetails.getPageType(url) == DeliveryPartnerPageType.ChooseStorePage);
    }

    /**
     * True after the selection has been written to preferences, restored from them or undone. A
     * new selection that has not been stored yet reads false.
     */
    public static boolean isConnectedToDeliveryOption()
    {
        return connectedRetailerCache.isPersisted();
    }

    /**
     * Null details, or a missing or empty login page, give false. Otherwise it is a plain
     * substring test of the URL against the login page value.
     */
    public static boolean isLogInPage(DeliveryPartnerDetails deliveryPartnerDetails, String url)
    {
        boolean isLoginPage = false;

        if (deliveryPartnerDetails != null)
        {
            String loginPage = deliveryPartnerDetails.getLoginPage();
            if (StringUtility.isValidString(loginPage) && !TextUtils.isEmpty(loginPage))
                isLoginPage = url.contains(loginPage);
        }

        return isLoginPage;
    }

    /**
     * Counts as logged in when any non-empty login token appears in the cookies CookieManager
     * holds for the partner's base URL, or in the URL itself. Either source alone is enough, and a
     * null cookie or URL is skipped. A null token list gives false.
     */
    public static boolean isLoggedIn(DeliveryPartnerDetails deliveryPartnerDetails, String url)
    {
        ArrayList<String> loginTokens = deliveryPartnerDetails.getLoginTokens();
        if (null != loginTokens)
        {
            String cookie = CookieManager.getInstance().getCookie(deliveryPartnerDetails.getBaseUrl());
            for (String token : loginTokens)
                if (!TextUtils.isEmpty(token) && ((null != cookie && cookie.contains(token)) || (null != url && url.contains(token))))
                    return true;
        }

        return false;
    }

    public static boolean isOrderComplete(DeliveryPartnerDetails deliveryPartnerDetails, String url)
    {
        return containsToken(deliveryPartnerDetails.getOrderCompleteTokens(), url);
    }

    public static boolean isOrderReviewPage(DeliveryPartnerDetails deliveryPartnerDetails, String url)
    {
        return containsToken(deliveryPartnerDetails.getOrderDetailsTokens(), url);
    }

    public static boolean isOrderWizard(DeliveryPartnerDetails deliveryPartnerDetails, String url)
    {
        return containsToken(deliveryPartnerDetails.getOrderWizardBeginTokens(), url);
    }

    public static boolean isPreCheckoutPage(DeliveryPartnerDetails deliveryPartnerDetails, String url)
    {
        return containsToken(deliveryPartnerDetails.getPreCheckoutTokens(), url);
    }

    /**
     * Both the SearchPage and SearchQuery page types count as search.
     */
    public static boolean isSearchPage(DeliveryPartnerDetails deliveryPartnerDetails, String url)
    {
        DeliveryPartnerPageType deliveryOptionPageType = deliveryPartnerDetails.getPageType(url);
        return (deliveryOptionPageType == DeliveryPartnerPageType.SearchPage) || (deliveryOptionPageType == DeliveryPartnerPageType.SearchQuery);
    }

    /**
     * Uploads the cart as a .json file with content type application/json; the outcome is reported
     * only to analytics.
     */
    public static void sendCartJson(DeliveryPartnerDetails deliveryPartnerDetails, String cartContentsJson)
    {
        GroceryDeliveryAPI.sendFileToS3(deliveryPartnerDetails, cartContentsJson, "application/json", "json");
    }

    public static void sendCheckoutList(DeliveryPartnerDetails deliveryPartnerDetails, String checkoutListHtml)
    {
        GroceryDeliveryAPI.sendFileToS3(deliveryPartnerDetails, checkoutListHtml, "text/html", "htm");
    }

    /**
     * Each call creates a new uploader with its own target file name. Success or failure goes to
     * AnalyticsAPI only and is never returned to the caller.
     */
    public static void sendFileToS3(DeliveryPartnerDetails deliveryPartnerDetails, String content, String contentType, String extension)
    {
        // Get the S3 upload url from Boss
        S3FileUploader uploader = new S3FileUploader(deliveryPartnerDetails, content, contentType, extension);

        // Will start the file upload process or will report to the analytics API if an error occurred
        uploader.requestUploadUrl();
    }

    /**
     * Writes the in-memory selection to preferences, or clears them if nothing is selected, and
     * drops any pending undo.
     */
    public static void setConnectedToDeliveryOption()
    {
        connectedRetailerCache.persistDeliveryOption();
    }

    /**
     * A null option disconnects and clears storage at once. A different partner is held in memory
     * but not stored. Selecting the partner already set changes nothing.
     */
    public static void setDeliveryOption(DeliveryPartnerDetails option)
    {
        connectedRetailerCache.setDeliveryOption(option);
    }

    /**
     * Reverts to the last stored selection that setDeliveryOption saved; does nothing if no undo
     * pair is pending.
     */
    public static void undoSetDeliveryOption()
    {
        connectedRetailerCache.undoSetDeliveryOption();
    }

    /**
     * Replaces the cached details and retailer info from the given JSON and always writes them to
     * preferences.
     */
    public static void updateDeliveryOptionData(DeliveryPartner option, JSON optionJSON, boolean fromLogin)
    {
        connectedRetailerCache.loadFromJSON(option, optionJSON, true);
    }

    /**
     * Checks one partner on a background task. On success the listener gets null instead of a
     * partner list. As with the zip-code lookup, nothing is reported unless both listener and
     * activity are given.
     */
    public static void validateDeliveryPartner(DeliveryPartner partner, final Activity activity, final EMSRetailerAvailabilityListener listener)
    {
        final GroceryDeliveryTask task = new GroceryDeliveryTask(partner);
        Async.runSingleTask(task, (exception, t) ->
        {
            if (listener != null && activity != null)
            {
                try
                {
                    activity.runOnUiThread(() ->
                    {
                        if (exception != null)
                            listener.retailerAvailabilityError(exception);
                        else
                            listener.retailerAvailabilityCompleted(null);
                    });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Holds the current selection plus one level of undo. persisted says whether the in-memory
     * selection matches what is stored. canUndo is true only while an undo pair is saved and no
     * later persist has run.
     */
    private static class ConnectedRetailerCache
    {
        private boolean canUndo;
        private DeliveryPartnerDetails deliveryPartnerDetails;
        private EMSRetailerInfo emsRetailerInfo;
        private boolean persisted;
        private DeliveryPartnerDetails undoDeliveryPartnerDetails;
        private EMSRetailerInfo undoEmsRetailerInfo;

        /**
         * Builds the details and the retailer info from the same JSON so both describe one
         * partner. Restoring passes saveToStorage false, because the data was just read from
         * storage.
         */
        private synchronized void loadFromJSON(DeliveryPartner retailer, JSON retailerOption, boolean saveToStorage)
        {
            deliveryPartnerDetails = DeliveryPartnerDetails.fromJSON(retailer, retailerOption);
            emsRetailerInfo = EMSRetailerInfo.fromJSON(retailer, retailerOption);

            if (saveToStorage)
                persistDeliveryOption();
        }

        /**
         * Preferences keep the partner as its enum ordinal plus the source JSON text, so
         * reordering DeliveryPartner constants would make a saved index restore a different
         * partner.
         */
        private synchronized void restoreFromStorage()
        {
            long deliveryIndex = PreferencesAPI.getDeliveryOption();
            if (deliveryIndex != -1L)
            {
                DeliveryPartner[] enumValues = DeliveryPartner.values();
                DeliveryPartner retailer = enumValues[(int)deliveryIndex];
                String retailerOptionData = PreferencesAPI.getDeliveryOptionData();
                if (retailerOptionData != null)
                {
                    JSON retailerOption = new JSON(retailerOptionData);
                    loadFromJSON(retailer, retailerOption, false);
                    persisted = true;
                    return;
                }

                // An index without data cannot be restored, so the index is reset to -1 and the
                // cache falls through to the empty state.
                PreferencesAPI.setDeliveryOption(-1L);
            }

            // Reached when nothing is stored or the data was missing; the cache starts empty and
            // not persisted.
            deliveryPartnerDetails = null;
            emsRetailerInfo = null;
            persisted = false;
        }

        /**
         * Only a stored selection is recorded for undo. For example, from a stored A, selecting B
         * and then C records A once, and undo still returns to A.
         */
        private synchronized void saveUndoData()
        {
            if (persisted)
            {
                undoDeliveryPartnerDetails = deliveryPartnerDetails;
                undoEmsRetailerInfo = emsRetailerInfo;
                canUndo = true;
            }
        }

        private synchronized void setDeliveryOption(DeliveryPartnerDetails deliveryPartnerDetails)
        {
            // Clearing is stored at once. persistDeliveryOption writes -1, clears the data and
            // sets canUndo false, so the undo pair saved just before cannot be used.
            if (deliveryPartnerDetails == null)
            {
                saveUndoData();

                this.deliveryPartnerDetails = null;
                this.emsRetailerInfo = null;

                persistDeliveryOption();
            }
            else if (this.deliveryPartnerDetails == null || this.deliveryPartnerDetails.getPartner() != deliveryPartnerDetails.getPartner())
            {
                saveUndoData();

                this.deliveryPartnerDetails = deliveryPartnerDetails;
                // Retailer info is rebuilt from the details' own source JSON so the two stay in
                // step. The new choice is not stored until persistDeliveryOption runs.
                this.emsRetailerInfo = EMSRetailerInfo.fromJSON(deliveryPartnerDetails.getPartner(), deliveryPartnerDetails.getSourceJSON());
                this.persisted = false;
            }
        }

        /**
         * Restores the saved pair in memory and marks it persisted; preferences are left as they
         * are.
         */
        private synchronized void undoSetDeliveryOption()
        {
            if (canUndo)
            {
                this.deliveryPartnerDetails = undoDeliveryPartnerDetails;
                this.emsRetailerInfo = undoEmsRetailerInfo;
                this.persisted = true;
                this.canUndo = false;
            }
        }

        /**
         * Maps an empty selection to DeliveryPartner.None so callers never get null.
         */
        public synchronized DeliveryPartner getDeliveryPartner()
        {
            return (deliveryPartnerDetails != null)
                    ? deliveryPartnerDetails.getPartner()
                    : DeliveryPartner.None;
        }

        public synchronized DeliveryPartnerDetails getDeliveryPartnerDetails()
        {
            return deliveryPartnerDetails;
        }

        public synchronized EMSRetailerInfo getEmsRetailerInfo()
        {
            return emsRetailerInfo;
        }

        public boolean isPersisted()
        {
            return persisted;
        }

        /**
         * Writes the ordinal and the source JSON text, or -1 and cleared data when nothing is
         * selected. Either way, the undo pair becomes unusable.
         */
        public synchronized void persistDeliveryOption()
        {
            if (deliveryPartnerDetails != null)
            {
                PreferencesAPI.setDeliveryOption((long)deliveryPartnerDetails.getPartner().ordinal());
                PreferencesAPI.setDeliveryOptionData(deliveryPartnerDetails.getSourceJSON().toString());

                persisted = true;
            }
            else
            {
                PreferencesAPI.setDeliveryOption(-1L);
                PreferencesAPI.clearDeliveryOptionData();
                persisted = false;
            }

            canUndo = false;
        }
    }

    /**
     * Uploads one piece of content in two steps: it asks the Boss endpoint for upload data, then
     * passes that data and the content to FileUploader. It implements both callback interfaces, so
     * the same object receives the outcome of each step.
     */
    private static class S3FileUploader extends Boss implements BossDownloader.Callback, FileUploader.Callback
    {
        JSON          bossResponse = new JSON();
        String        content;
        String        contentType;
        String        displayName;
        String        targetFileName;
        String        uploadUrl;

        public S3FileUploader(DeliveryPartnerDetails deliveryPartnerDetails, final String content, final String contentType, final String fileExtension)
        {
            super(true);

            this.contentType = contentType;
            this.displayName = deliveryPartnerDetails.getDisplayName();
            // The name, timestamp included, is fixed here, so the endpoint request and the later
            // analytics event name the same file.
            this.targetFileName = GroceryDeliveryAPI.getTargetS3Filename(deliveryPartnerDetails, fileExtension);
            this.content = content;

            // Boss API endpoint that returns the upload URL info
            this.uploadUrl = EMSAPIHelper.getGSDKReceiptUploadURLAPIEndpoint(EMSGroceryConnect.getConfiguration().getPartnerName(), targetFileName);
        }

        /**
         * This object is passed as the callback, so the result arrives in onBossDownloadSuccess or
         * onBossDownloadFailure.
         */
        protected void requestUploadUrl()
        {
            // Requests the S3 upload URL from Boss
            runDownloader(new BossDownloader(uploadUrl, bossResponse, this));
        }

        @Override
        public void onBossDownloadFailure(EMSMessage emsMessage, Exception e)
        {
            // Will report an error to the analytics API
            final String message = "Unable to retrieve the S3 upload URL from Boss";
            final String details = e.getMessage();
            LogWrapper.d("S3FileUploader", message + ". Message: " + details);
            AnalyticsAPI.trackGroceryCheckoutError(message, details);
        }

        /**
         * Progress updates are not used; only the final success or failure is acted on.
         */
        @Override
        public void onBossDownloadProcess(int i, JSON json)
        {
        }

        @Override
        public void onBossDownloadSuccess(int i, JSON json)
        {
            // Each failed check sets errorMessage instead of returning, so the block at the end
            // logs and reports it once. For example, status 500 gives "Unexpected status code 500
            // from boss server response".
            String errorMessage = null;
            LogWrapper.d("S3FileUploader", "Got response from Boss (S3 bucket info). Status: " + i);
            // The boss server response should have: status 200, message "OK" and some other data field
            if (i == 200)
            {
                String bossResponseMsg = json.getString("message");
                LogWrapper.d("S3FileUploader", "Message: " + bossResponseMsg);
                if (bossResponseMsg.equalsIgnoreCase("ok"))
                {
                    // The raw data string is handed to FileUploader as it is and is not parsed
                    // here.
                    String uploadInfoData = json.getString("data");
                    LogWrapper.d("S3FileUploader", "Data: " + uploadInfoData);
                    if (uploadInfoData != null)
                    {
                        // Uploads the file into an S3 bucket
                        FileUploader fileUploader = new FileUploader(uploadInfoData, content, contentType, this);
                        fileUploader.execute();
                    }
                    else
                        errorMessage = "Empty or null \"data\" field from boss server response";
                }
                else
                    errorMessage = "Unexpected value \"" + bossResponseMsg + "\" in \"message\" field from boss server response";
            }
            else
                errorMessage = "Unexpected status code " +  i + " from boss server response";

            if (errorMessage != null)
            {
                // Will report an error to the analytics API
                final String message = "Failed to upload Receipt file";
                LogWrapper.d("S3FileUploader", message + ". " + errorMessage);
                AnalyticsAPI.trackGroceryCheckoutError(message, errorMessage);
            }
        }

        @Override
        public void onUploadFailure(Exception e)
        {
            // Will report an error to the analytics API
            final String message = "Unable to upload receipt file to S3";
            final String details = e.getMessage();
            LogWrapper.d("S3FileUploader", message + ". Message: " + details);
            // The details are reported under the same message as Boss-response errors, so
            // analytics sees both failure kinds under one label; the local message goes only to
            // the log.
            AnalyticsAPI.trackGroceryCheckoutError("Failed to upload Receipt file", details);
        }

        @Override
        public void onUploadSuccess(String result)
        {
            LogWrapper.d("S3FileUploader", "Receipt file successfully uploaded to S3");
            // Will report the successful upload to the analytics API
            AnalyticsAPI.trackUploadedGroceryReceipt(displayName, targetFileName);
        }
    }

}
