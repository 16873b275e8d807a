/*
 * Holds the configuration for one grocery delivery site and sorts the URLs visited on that site
 * into page types. fromJSON binds a new instance to a DeliveryPartner and copies values from a
 * JSON object through the setters. It reads the optional search variants and the
 * integratedShopping node, then fills the token lists through the static addTokens helper, which
 * hands each value to the instance addTokens. getPageType later tests a URL against the stored
 * paths and regexes in a fixed order. The token lists and the trigger array are handed out
 * directly by their getters, so callers share them with the instance.
 */
package com.taltetor.ems_grocery_shopping.api.delivery;

import android.text.TextUtils;
import android.util.Log;

import com.taltetor.ems_grocery_shopping.utility.JSON;
import com.taltetor.ems_grocery_shopping.utility.StringUtility;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Instances are mutable, and every setter replaces its field without validation, so values set
 * after fromJSON override the JSON.
 */
public class DeliveryPartnerDetails {
    /**
     * These flags default to false. fromJSON sets most of them from the JSON, but
     * useDoubleUrlEncodingForSearchQuery and useAffiliateUrlForSearchQuery stay false unless both
     * of their paired keys are present.
     */
    private boolean shouldCheckForLoginComplete, isPromoted, isEnabled, useDoubleUrlEncodingForSearchQuery, useAffiliateUrlForSearchQuery, useSearchInjection, useUnloadCheckoutJS, useCartCompleteJS, debugAllUrls, debugCheckoutUrls, requiresStoreName, useSearchQuery, showSingleStartShoppingButton, includeUsernameMD5Hash, forceLoginAfterCreateAccount;
    private boolean useAuthKeyForLogin = false;
    private int version, priority;
    /**
     * Each string stays null until set. getPageType guards every path with isValidString and
     * TextUtils.isEmpty before using it, so an unset path is skipped and never matches.
     */
    private String name, displayName, homePage, promotedText, launchPage, thingsToKnow, description, bucket, baseUrl, searchPage, productPage, checkoutPage, purchasedPage, loginPage, chooseStorePage, chooseStoreURLRegex, chooseStoreRegex, searchQuery, searchQueryForAffiliate, searchQueryForDoubleUrlEncoding, addToCartJS, loginCleanupJS, createAccount, createAccountPageV2, promotedButton, spaceSeparator, unloadCheckoutJS, searchInjection, cartCompleteJS, authKey, authValue, loginForceRedirect, leftOfStoreName, rightOfStoreName;
    private JSON sourceJSON, apiCalls;
    private DeliveryPartner partner;
    /**
     * This flag has no setter; only fromJSON writes it, from integratedShopping.isEnabled.
     */
    private boolean integratedShoppingSupported = false;
    private String integratedShoppingShopRecipePath;
    private String integratedShoppingCheckoutUrl;
    /**
     * Stays null when the JSON has no checkoutTriggerUrl entries;
     * isIntegratedShoppingCheckoutTriggerUrl treats null as having no triggers.
     */
    private String[] integratedShoppingCheckoutTriggerUrls;
    /**
     * Each token list starts empty and is appended to by addTokens. Duplicates are kept in arrival
     * order.
     */
    private ArrayList<String> loginTokens = new ArrayList<>();
    private ArrayList<String> preCheckoutTokens = new ArrayList<>();
    private ArrayList<String> checkoutTokens = new ArrayList<>();
    private ArrayList<String> orderDetailsTokens = new ArrayList<>();
    private ArrayList<String> orderWizardBeginTokens = new ArrayList<>();
    private ArrayList<String> orderCompleteTokens = new ArrayList<>();
    private ArrayList<String> authTokens = new ArrayList<>();
    /**
     * Holds integers parsed from the string tokens filed under "notLoggedInCodes".
     */
    private ArrayList<Integer> vendorAPILoggedInErrorCodes = new ArrayList<>();

    /**
     * Routes one token to the list named by tokenType. A type with no matching case is dropped
     * silently, so a misspelled type loses its token without any error.
     */
    public void addTokens(String tokenType, String token) {
        switch (tokenType) {
            case "loginTokens":
                loginTokens.add(token);
                break;
            case "preCheckoutTokens":
                preCheckoutTokens.add(token);
                break;
            case "checkoutTokens":
                checkoutTokens.add(token);
                break;
            case "orderDetailsTokens":
                orderDetailsTokens.add(token);
                break;
            case "orderWizardBeginTokens":
                orderWizardBeginTokens.add(token);
                break;
            case "orderCompleteTokens":
                orderCompleteTokens.add(token);
                break;
            case "notLoggedInCodes":
                // Integer.valueOf parses decimal text, so "401" becomes 401; text that is not an
                // integer throws NumberFormatException and stops fromJSON.
                vendorAPILoggedInErrorCodes.add(Integer.valueOf(token));
                break;
        }
    }

    /**
     * Reads the array stored under tokenType, where each element carries its value under that same
     * key. For example, {"loginTokens":[{"loginTokens":"abc"}]} adds "abc" to loginTokens. A null
     * obj adds nothing.
     */
    private static void addTokens(JSON obj, String tokenType, DeliveryPartnerDetails details) {
        if (obj != null) {
            for (JSON s : obj.getArray(tokenType)) {
                String token = s.getString(tokenType);
                // Both checks must pass, so empty strings never reach the lists.
                if (StringUtility.isValidString(token) && !TextUtils.isEmpty(token))
                    details.addTokens(tokenType, token);
            }
        }
    }

    /**
     * Only the partner is set here; every other field keeps its default until the setters or
     * fromJSON assign it.
     */
    public DeliveryPartnerDetails(DeliveryPartner partner) {
        this.partner = partner;
    }

    public DeliveryPartner getPartner() {
        return partner;
    }

    /**
     * Enum constants are singletons, so == is an exact identity test against the partner.
     */
    public boolean isInstacart(){
        return partner == DeliveryPartner.Instacart;
    }

    @Override
    public String toString() {
        // Only name and displayName are printed, which keeps log lines short however large the
        // configuration is.
        return "DeliveryPartnerDetails{" +
                "name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                '}';
    }

    public boolean isShipt(){
        return partner == DeliveryPartner.Shipt;
    }

    /**
     * Base URL for the site
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * baseUrl is the last check in getPageType, so it catches any URL on the site that matches no
     * more specific path.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Space separator to use when joining words
     */
    public String getSpaceSeparator() {
        return spaceSeparator;
    }

    /**
     * fromJSON fills this from the key spaceSeparatorAndroid, not spaceSeparator.
     */
    public void setSpaceSeparator(String spaceSeparator) {
        this.spaceSeparator = spaceSeparator;
    }

    /**
     * The path of the search page
     */
    public String getSearchPage() {
        return searchPage;
    }

    public void setSearchPage(String searchPage) {
        this.searchPage = searchPage;
    }

    /**
     * The path to the product page
     */
    public String getProductPage() {
        return productPage;
    }

    public void setProductPage(String productPage) {
        this.productPage = productPage;
    }

    /**
     * The user friendly name of the site
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The name of the delivery partner
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Path to the checkout page
     */
    public String getCheckoutPage() {
        return checkoutPage;
    }

    public void setCheckoutPage(String checkoutPage) {
        this.checkoutPage = checkoutPage;
    }

    /**
     * Path to the purchased page
     */
    public String getPurchasedPage() {
        return purchasedPage;
    }

    public void setPurchasedPage(String purchasedPage) {
        this.purchasedPage = purchasedPage;
    }

    /**
     * Path to the login page
     */
    public String getLoginPage() {
        return loginPage;
    }

    public void setLoginPage(String loginPage) {
        this.loginPage = loginPage;
    }

    /**
     * The path to the choose store page
     */
    public String getChooseStorePage() {
        return chooseStorePage;
    }

    public void setChooseStorePage(String chooseStorePage) {
        this.chooseStorePage = chooseStorePage;
    }

    /**
     * URLs matching this regex are also treated as the choose store page
     */
    public String getChooseStoreURLRegex() {
        return chooseStoreURLRegex;
    }

    public void setChooseStoreURLRegex(String chooseStoreURLRegex) {
        // getPageType uses Pattern.matches, so this regex must match the whole URL, not just part
        // of it. A malformed pattern throws PatternSyntaxException only when getPageType reaches
        // it.
        this.chooseStoreURLRegex = chooseStoreURLRegex;
    }

    /**
     * URLs matching this regex are taken as the store being chosen on the site.
     */
    public String getChooseStoreRegex() {
        return chooseStoreRegex;
    }

    public void setChooseStoreRegex(String chooseStoreRegex) {
        // Also matched against the whole URL, but it is tested after chooseStoreURLRegex. A URL
        // matching both patterns is reported as ChooseStorePage, not StoreChosenPage.
        this.chooseStoreRegex = chooseStoreRegex;
    }

    public boolean isUseSearchQuery() {
        return useSearchQuery;
    }

    public void setUseSearchQuery(boolean useSearchQuery) {
        this.useSearchQuery = useSearchQuery;
    }

    /**
     * The query used to recognise a search term in the URL
     */
    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * The value may hold a "%s" placeholder. isSearchQuery strips it before matching, except when
     * double URL encoding is on.
     */
    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    /**
     * Set by fromJSON only when both useAffiliateUrlForSearchQuery and searchQueryForAffiliate are
     * present; otherwise it stays null.
     */
    public String getSearchQueryForAffiliate(){
        return searchQueryForAffiliate;
    }

    public void setSearchQueryForAffiliate(String searchQueryForAffiliate){
        this.searchQueryForAffiliate = searchQueryForAffiliate;
    }

    /**
     * Set by fromJSON only when both double-encoding keys are present; otherwise it stays null.
     */
    public String getSearchQueryForDoubleUrlEncodedSearches() {
        return searchQueryForDoubleUrlEncoding;
    }

    public void setSearchQueryForDoubleUrlEncodedSearches(String searchQueryForDoubleUrlEncoding) {
        this.searchQueryForDoubleUrlEncoding = searchQueryForDoubleUrlEncoding;
    }

    private boolean isSearchQuery(String url) {
        if (useDoubleUrlEncodingForSearchQuery)
            return url.contains(searchQuery);
        else
            return StringUtility.isValidString(searchQuery) && !TextUtils.isEmpty(searchQuery) && url.contains(searchQuery.replace("%s", ""));
    }

    public boolean isUseAffiliateUrlForSearchQuery() {
        return useAffiliateUrlForSearchQuery;
    }

    public void setUseAffiliateUrlForSearchQuery(boolean useAffiliateUrlForSearchQuery) {
        this.useAffiliateUrlForSearchQuery = useAffiliateUrlForSearchQuery;
    }

    public boolean isDoubleUrlEncodeSearches() {
        return useDoubleUrlEncodingForSearchQuery;
    }

    /**
     * Changing this flag changes how isSearchQuery, and through it getPageType, recognises search
     * URLs.
     */
    public void setDoubleUrlEncodeSearches(boolean useDoubleUrlEncodingForSearchQuery) {
        this.useDoubleUrlEncodingForSearchQuery = useDoubleUrlEncodingForSearchQuery;
    }

    public boolean isUseSearchInjection() {
        return useSearchInjection;
    }

    public void setUseSearchInjection(boolean useSearchInjection) {
        this.useSearchInjection = useSearchInjection;
    }

    /**
     * Code to inject into the search page
     */
    public String getSearchInjection() {
        return searchInjection;
    }

    public void setSearchInjection(String searchInjection) {
        this.searchInjection = searchInjection;
    }

    /**
     * Whether to check if login is complete
     */
    public boolean checkForLoginComplete() {
        return shouldCheckForLoginComplete;
    }

    public void setShouldCheckForLoginComplete(boolean shouldCheckForLoginComplete) {
        this.shouldCheckForLoginComplete = shouldCheckForLoginComplete;
    }

    /**
     * Version of the site details
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Whether the site is enabled
     */
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Priority of the site
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Notes about the site
     */
    public String getThingsToKnow() {
        return thingsToKnow;
    }

    public void setThingsToKnow(String thingsToKnow) {
        this.thingsToKnow = thingsToKnow;
    }

    /**
     * Description of the site
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The bucket this site belongs to
     */
    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    /**
     * Whether to promote the site to the user
     */
    public boolean isPromoted() {
        return isPromoted;
    }

    public void setPromoted(boolean promoted) {
        isPromoted = promoted;
    }

    /**
     * The url of the home page of the site
     */
    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    /**
     * The url of the initial page to launch
     */
    public String getLaunchPage() {
        return launchPage;
    }

    public void setLaunchPage(String launchPage) {
        this.launchPage = launchPage;
    }

    /**
     * The text of the promoted section
     */
    public String getPromotedText() {
        return promotedText;
    }

    public void setPromotedText(String promotedText) {
        this.promotedText = promotedText;
    }

    /**
     * The text of the promoted button
     */
    public String getPromotedButton() {
        return promotedButton;
    }

    public void setPromotedButton(String promotedButton) {
        this.promotedButton = promotedButton;
    }

    /**
     * The URL to open when creating a new account
     */
    public String getCreateAccount() {
        return createAccount;
    }

    public void setCreateAccount(String createAccount) {
        this.createAccount = createAccount;
    }

    /**
     * The URL to open when creating a new account V2
     */
    public String getCreateAccountPageV2() {
        return createAccountPageV2;
    }

    public void setCreateAccountPageV2(String createAccountPageV2) {
        this.createAccountPageV2 = createAccountPageV2;
    }

    /**
     * The JS to inject to add to the cart
     */
    public String getAddToCartJS() {
        return addToCartJS;
    }

    public void setAddToCartJS(String addToCartJS) {
        this.addToCartJS = addToCartJS;
    }

    public boolean useCartCompleteJS() {
        return useCartCompleteJS;
    }

    public void setUseCartCompleteJS(boolean useCartCompleteJS) {
        this.useCartCompleteJS = useCartCompleteJS;
    }

    /**
     * The JS to run when the cart is complete
     */
    public String getCartCompleteJS() {
        return cartCompleteJS;
    }

    public void setCartCompleteJS(String cartCompleteJS) {
        this.cartCompleteJS = cartCompleteJS;
    }

    public boolean useUnloadCheckoutJS() {
        return useUnloadCheckoutJS;
    }

    public void setUseUnloadCheckoutJS(boolean useUnloadCheckoutJS) {
        this.useUnloadCheckoutJS = useUnloadCheckoutJS;
    }

    /**
     * The JS to inject when a checkout page is navigated from
     */
    public String getUnloadCheckoutJS() {
        return unloadCheckoutJS;
    }

    public void setUnloadCheckoutJS(String unloadCheckoutJS) {
        this.unloadCheckoutJS = unloadCheckoutJS;
    }

    /**
     * The JS to run after sign in to perform any additional actions
     */
    public String getLoginCleanupJS() {
        return loginCleanupJS;
    }

    public void setLoginCleanupJS(String loginCleanupJS) {
        this.loginCleanupJS = loginCleanupJS;
    }

    public boolean shouldUseAuthKeyForLogin() {
        return useAuthKeyForLogin;
    }

    public void setUseAuthKeyForLogin(boolean useAuthKeyForLogin) {
        this.useAuthKeyForLogin = useAuthKeyForLogin;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getAuthValue() {
        return authValue;
    }

    public void setAuthValue(String authValue) {
        this.authValue = authValue;
    }

    public String getLoginForceRedirect() {
        return loginForceRedirect;
    }

    public void setLoginForceRedirect(String loginForceRedirect) {
        this.loginForceRedirect = loginForceRedirect;
    }

    public boolean isIncludeUsernameMD5Hash() {
        return includeUsernameMD5Hash;
    }

    public void setIncludeUsernameMD5Hash(boolean includeUsernameMD5Hash) {
        this.includeUsernameMD5Hash = includeUsernameMD5Hash;
    }

    /**
     * The API call definitions of the site
     */
    public JSON getApiCalls() {
        return apiCalls;
    }

    /**
     * Keeps the apiCalls node as a JSON object for callers; fromJSON separately reads the
     * not-logged-in codes from inside it.
     */
    public void setApiCalls(JSON apiCalls) {
        this.apiCalls = apiCalls;
    }

    /**
     * The source JSON to allow others to read undefined fields
     */
    public JSON getSourceJSON() {
        return sourceJSON;
    }

    public void setSourceJSON(JSON sourceJSON) {
        this.sourceJSON = sourceJSON;
    }

    /**
     * Returns null for null input. Otherwise it builds a fresh instance, so its token lists start
     * empty and are filled only from this JSON.
     */
    public static DeliveryPartnerDetails fromJSON(DeliveryPartner partner, JSON json) {
        if (json != null) {
            // Writes the entire configuration object to the verbose log on every call.
            Log.v("Grocery Delivery", "Json Data:- " + json.toString());
            DeliveryPartnerDetails details = new DeliveryPartnerDetails(partner);
            details.setName(json.getString("name"));
            details.setDisplayName(json.getString("displayName"));
            details.setBaseUrl(json.getString("baseUrl"));
            details.setLaunchPage(json.getString("launchPage"));
            details.setHomePage(json.getString("homePage"));
            details.setSearchPage(json.getString("searchPage"));
            details.setSpaceSeparator(json.getString("spaceSeparatorAndroid"));
            details.setProductPage(json.getString("productPage"));
            details.setLoginPage(json.getString("loginPage"));
            details.setCheckoutPage(json.getString("checkoutPage"));
            details.setPurchasedPage(json.getString("purchasedPage"));
            details.setChooseStorePage(json.getString("chooseStorePage"));
            details.setChooseStoreURLRegex(json.getString("chooseStoreURLRegex"));
            details.setChooseStoreRegex(json.getString("chooseStoreRegex"));
            details.setUseSearchQuery(json.getBoolean("useSearchQuery"));
            details.setSearchQuery(json.getString("searchQuery"));
            details.setUseSearchInjection(json.getBoolean("useSearchInjection"));
            details.setSearchInjection(json.getString("searchInjection"));
            details.setShouldCheckForLoginComplete(json.getBoolean("shouldCheckForLoginComplete"));
            details.setVersion(json.getInteger("version"));
            details.setEnabled(json.getBoolean("isEnabled"));
            details.setPriority(json.getInteger("priority"));
            details.setThingsToKnow(json.getString("thingsToKnow"));
            details.setDescription(json.getString("description"));
            details.setBucket(json.getString("bucket"));
            details.setPromoted(json.getBoolean("isPromoted"));
            details.setPromotedText(json.getString("promotedText"));
            details.setPromotedButton(json.getString("promotedButton"));
            // The key createAccountPage feeds the createAccount field, which getPageType uses to
            // detect SignUpPage.
            details.setCreateAccount(json.getString("createAccountPage"));
            details.setCreateAccountPageV2(json.getString("createAccountPageV2"));
            details.setAddToCartJS(json.getString("addToCartJS"));
            details.setCartCompleteJS(json.getString("cartCompleteJS"));
            details.setUseCartCompleteJS(json.getBoolean("useCartCompleteJS"));
            details.setUnloadCheckoutJS(json.getString("unloadCheckoutJS"));
            details.setUseUnloadCheckoutJS(json.getBoolean("useUnloadCheckoutJS"));
            details.setLoginCleanupJS(json.getString("loginCleanupJS"));
            details.setUseAuthKeyForLogin(json.getBoolean("useAuthKeyForLogin"));
            details.setAuthKey(json.getString("authKey"));
            // The auth value is read from the key authValue2.
            details.setAuthValue(json.getString("authValue2"));
            details.setRequiresStoreName(json.getBoolean("requiresStoreName"));
            details.setLeftOfStoreName(json.getString("leftOfStoreName"));
            details.setRightOfStoreName(json.getString("rightOfStoreName"));
            details.setDebugAllUrls(json.getBoolean("debugAllUrls"));
            details.setDebugCheckoutUrls(json.getBoolean("debugCheckoutUrls"));
            details.setShowSingleStartShoppingButton(json.getBoolean("showSingleStartShoppingButton"));
            details.setForceLoginAfterCreateAccount(json.getBoolean("forceLoginAfterCreateAccount"));
            details.setLoginForceRedirect(json.getString("loginForceRedirect"));
            details.setIncludeUsernameMD5Hash(json.getBoolean("includeUsernameMD5Hash"));
            details.setApiCalls(json.getNode("apiCalls"));
            details.setSourceJSON(json);
            // Both keys must exist. If only one is present, neither value is read and the flag
            // keeps its default of false.
            if (json.has("useDoubleUrlEncodingForSearchQuery")&&json.has("searchQueryForDoubleUrlEncoding")) {
                details.setDoubleUrlEncodeSearches(json.getBoolean("useDoubleUrlEncodingForSearchQuery"));
                details.setSearchQueryForDoubleUrlEncodedSearches(json.getString("searchQueryForDoubleUrlEncoding"));
            }
            // The same both-keys rule applies to the affiliate search setting.
            if (json.has("useAffiliateUrlForSearchQuery")&&json.has("searchQueryForAffiliate")) {
                details.setUseAffiliateUrlForSearchQuery(json.getBoolean("useAffiliateUrlForSearchQuery"));
                details.setSearchQueryForAffiliate(json.getString("searchQueryForAffiliate"));
            }
            // Integrated Shopping Data
            JSON integratedShoppingJSON = json.getNode("integratedShopping");
            // When the integratedShopping node is missing, integrated shopping stays unsupported
            // and its three fields stay null.
            if (integratedShoppingJSON != null) {
                details.integratedShoppingSupported = integratedShoppingJSON.getBoolean("isEnabled");
                // The recipe path, checkout URL and trigger URLs are read only when the node
                // reports isEnabled true.
                if (details.integratedShoppingSupported) {
                    details.integratedShoppingShopRecipePath = integratedShoppingJSON.getString("shopRecipePath");
                    details.integratedShoppingCheckoutUrl = integratedShoppingJSON.getString("checkoutUrl");
                    if (integratedShoppingJSON.has("checkoutTriggerUrl")) {
                        // Each array element holds its URL under the key checkoutTriggerUrl, the
                        // same name as the array itself.
                        ArrayList<JSON> checkoutTriggerUrlJsons = integratedShoppingJSON.getArray("checkoutTriggerUrl");
                        List<String> list = new LinkedList<>();
                        for (JSON checkoutTriggerUrlJson : checkoutTriggerUrlJsons) {
                            list.add(checkoutTriggerUrlJson.getString("checkoutTriggerUrl"));
                        }
                        // An empty array leaves the field null rather than an empty array, which
                        // keeps the null check in isIntegratedShoppingCheckoutTriggerUrl
                        // meaningful.
                        if (list.size() > 0)
                            details.integratedShoppingCheckoutTriggerUrls = list.toArray(new String[0]);
                    }

                }
            }
            // Each call reads one top-level array whose name is also the list name that the
            // instance addTokens expects.
            addTokens(json, "loginTokens", details);
            addTokens(json, "preCheckoutTokens", details);
            addTokens(json, "checkoutTokens", details);
            addTokens(json, "orderDetailsTokens", details);
            addTokens(json, "orderWizardBeginTokens", details);
            addTokens(json, "orderCompleteTokens", details);
            // Vendor API
            JSON vendoApiJson = json.getNodeFromPath("apiCalls.isLoggedIn.notLoggedInCodes");
            addTokens(vendoApiJson, "notLoggedInCodes", details);
            return details;
        } else return null;
    }

    public DeliveryPartnerPageType getPageType(String url) {
        if (isSearchQuery(url))
            return DeliveryPartnerPageType.SearchQuery;
        else if (StringUtility.isValidString(searchPage) && !TextUtils.isEmpty(searchPage) && url.contains(searchPage))
            return DeliveryPartnerPageType.SearchPage;
        else if (StringUtility.isValidString(productPage) && !TextUtils.isEmpty(productPage) && url.contains(productPage))
            return DeliveryPartnerPageType.ProductPage;
        else if (StringUtility.isValidString(checkoutPage) && !TextUtils.isEmpty(checkoutPage) && url.contains(checkoutPage))
            return DeliveryPartnerPageType.CheckoutPage;
        else if (StringUtility.isValidString(purchasedPage) && !TextUtils.isEmpty(purchasedPage) && url.contains(purchasedPage))
            return DeliveryPartnerPageType.PurchasedPage;
        else if (StringUtility.isValidString(loginPage) && !TextUtils.isEmpty(loginPage) && url.contains(loginPage))
            return DeliveryPartnerPageType.LoginPage;
        else if (StringUtility.isValidString(createAccount) && !TextUtils.isEmpty(createAccount) && url.contains(createAccount))
            return DeliveryPartnerPageType.SignUpPage;
        else if (StringUtility.isValidString(launchPage) && !TextUtils.isEmpty(launchPage) && url.contains(launchPage))
            return DeliveryPartnerPageType.LaunchPage;
        else if (StringUtility.isValidString(chooseStorePage) && !TextUtils.isEmpty(chooseStorePage) && url.contains(chooseStorePage))
            return DeliveryPartnerPageType.ChooseStorePage;
        else if (StringUtility.isValidString(chooseStoreURLRegex) && !TextUtils.isEmpty(chooseStoreURLRegex) && Pattern.matches(chooseStoreURLRegex, url))
            return DeliveryPartnerPageType.ChooseStorePage;
        else if (StringUtility.isValidString(chooseStoreRegex) && !TextUtils.isEmpty(chooseStoreRegex) && Pattern.matches(chooseStoreRegex, url))
            return DeliveryPartnerPageType.StoreChosenPage;
        else if (StringUtility.isValidString(baseUrl) && !TextUtils.isEmpty(baseUrl) && url.contains(baseUrl))
            return DeliveryPartnerPageType.BaseUrl;
        else
            return DeliveryPartnerPageType.UnknownPage;
    }

    /**
     * Whether a store name is required
     */
    public boolean requiresStoreName() {
        return requiresStoreName;
    }

    public void setRequiresStoreName(boolean requiresStoreName) {
        this.requiresStoreName = requiresStoreName;
    }

    /**
     *
     * @return Left text of store name
     */
    public String getLeftOfStoreName() {
        return leftOfStoreName;
    }

    public void setLeftOfStoreName(String leftOfStoreName) {
        this.leftOfStoreName = leftOfStoreName;
    }

    /**
     *
     * @return Right text of store name
     */
    public String getRightOfStoreName() {
        return rightOfStoreName;
    }

    public void setRightOfStoreName(String rightOfStoreName) {
        this.rightOfStoreName = rightOfStoreName;
    }

    /**
     * Whether to enable URL debugging
     */
    public boolean isDebugAllUrls() {
        return debugAllUrls;
    }

    public void setDebugAllUrls(boolean debugAllUrls) {
        this.debugAllUrls = debugAllUrls;
    }

    /**
     * Whether to enable URL debugging on checkout pages
     */
    public boolean isDebugCheckoutUrls() {
        return debugCheckoutUrls;
    }

    public void setDebugCheckoutUrls(boolean debugCheckoutUrls) {
        this.debugCheckoutUrls = debugCheckoutUrls;
    }

    /**
     * Whether to show the single button that navigates to the site
     */
    public boolean showSingleStartShoppingButton() {
        return showSingleStartShoppingButton;
    }

    public void setShowSingleStartShoppingButton(boolean showSingleStartShoppingButton) {
        this.showSingleStartShoppingButton = showSingleStartShoppingButton;
    }


    /**
     * Whether to login to the site after creating the account
     */
    public boolean isForceLoginAfterCreateAccount() {
        return forceLoginAfterCreateAccount;
    }

    public void setForceLoginAfterCreateAccount(boolean forceLoginAfterCreateAccount) {
        this.forceLoginAfterCreateAccount = forceLoginAfterCreateAccount;
    }

    /**
     * Whether the site is supported in integrated shopping
     */
    public boolean isIntegratedShoppingSupported() {
        // True only when fromJSON found an integratedShopping node whose isEnabled was true.
        return integratedShoppingSupported;
    }

    /**
     * Returns the live list, so anything a caller adds or removes changes this instance's tokens
     * too.
     */
    public ArrayList<String> getLoginTokens() { return loginTokens; }

    public ArrayList<String> getPreCheckoutTokens() { return preCheckoutTokens; }

    public ArrayList<String> getCheckoutTokens() { return checkoutTokens; }

    public ArrayList<String> getOrderDetailsTokens() { return orderDetailsTokens; }

    public ArrayList<String> getOrderWizardBeginTokens() { return orderWizardBeginTokens; }

    public ArrayList<String> getOrderCompleteTokens() { return orderCompleteTokens; }

    /**
     * Holds the codes parsed from apiCalls.isLoggedIn.notLoggedInCodes; the list is empty when
     * that path was absent.
     */
    public ArrayList<Integer> getVendorAPILoggedInErrorCodes() { return vendorAPILoggedInErrorCodes; }

    /**
     * The path of the shop recipe page for integrated shopping
     */
    public String getIntegratedShoppingShopRecipePath() {
        // Stays null unless integrated shopping was enabled in the JSON.
        return integratedShoppingShopRecipePath;
    }

    /**
     * The URLs that trigger the integrated shopping checkout
     */
    public String[] getIntegratedShoppingCheckoutTriggerUrls() {
        // Returns the stored array itself, or null when no trigger URLs were configured.
        return integratedShoppingCheckoutTriggerUrls;
    }

    public boolean isIntegratedShoppingCheckoutTriggerUrl(String url) {
        if (integratedShoppingCheckoutTriggerUrls != null) {
            // The URL is lower-cased once, outside the loop; each trigger is lower-cased on every
            // comparison.
            String lowerCaseUrl = url.toLowerCase();
            for (String checkoutUrl : integratedShoppingCheckoutTriggerUrls) {
                if (lowerCaseUrl.contains(checkoutUrl.toLowerCase()))
                    return true;
            }
        }
        // Reached when no triggers are configured or none occurs in the URL.
        return false;

    }

    /**
     * The checkout URL for integrated shopping
     */
    public String getIntegratedShoppingCheckoutUrl() {
        // Stays null unless integrated shopping was enabled in the JSON.
        return integratedShoppingCheckoutUrl;
    }

}
