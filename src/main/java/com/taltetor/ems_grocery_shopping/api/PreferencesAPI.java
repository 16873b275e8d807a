/*
 * Stores and reads the app's persisted settings by key through EMSPreferences, always passing the
 * application context from EMSAPI. A few flags (database upgrade, session change, cloud sync,
 * meal, shopping list and recipe box refresh) are not stored here but forwarded straight to
 * EMSAPI. Every key is a private string constant, and each preference getter pairs one key with a
 * fallback value for when nothing is stored. resetAll and clearNeededPrefForLogout each remove a
 * fixed set of keys, so a key left out of a list keeps its value across that call.
 */
package com.taltetor.ems_grocery_shopping.api;

public class PreferencesAPI {

    /**
     * The string values, not the constant names, are what gets persisted: renaming a constant is
     * harmless, but changing a value leaves anything stored under the old key unreachable.
     */
    private static final String DeliveryOption = "deliveryOption";
    private static final String DeliveryOptionData = "deliveryOptionData";
    private static final String DeliveryZipCode = "deliveryZipCode";
    private static final String StoreName = "storeName";

    /**
     * These two constants are lower-case, so their setters name the parameter with a trailing 1 to
     * avoid shadowing the static field.
     */
    private static final String lastBootstrapSuccessful = "lastBootstrapSuccessful";
    private static final String lastMenuHistoryCheck = "lastMenuHistoryCheck";
    /**
     * Unlike the other keys, the customer email and ID keys are package-qualified strings, and
     * neither appears in the resetAll or logout removal lists.
     */
    private static final String KEY_CUSTOMER_EMAIL = "com.taltetor.ems_grocery_shopping.api.customerEmail";
    private static final String KEY_CUSTOMER_ID = "com.taltetor.ems_grocery_shopping.api.customerId";
    private static final String LastCloudSyncTimestamp = "lastCloudSyncDownloadTimestamp";
    private static final String LastLoggedInUser = "lastLoggedInUser";
    private static final String RecentlyViewedPlan1 = "RecentlyViewedPlan1";
    private static final String RecentlyViewedPlan2 = "RecentlyViewedPlan2";
    private static final String RecipeBoxTimeStamp = "recipeBoxTimestamp";
    private static final String SignificantEventCount = "significantEventCount";
    private static final String TimeToExpireCurrentCustomMenu = "askToExpireCurrentCustomMenu";
    private static final String IsAnimationHintShown = "isAnimationHintShown";
    /**
     * The stored key carries a suffix, so a different suffix would start again from showWhatsNew's
     * true fallback whatever was stored before.
     */
    private static final String ShowWhatsNew = "showWhatsNew4_0";
    private static final String ShowAddAllMealsAlertBox = "showAddAllMealsAlertBox";
    private static final String UserPassword = "userPassword";
    private static final String AllowAutoLogin = "allowAutoLogin";
    private static final String ShowSampleDeleteMeal = "showSampleDeleteMeal";
    private static final String ShowHelpPopupInMealPlan = "showHelpPopupInMealPlan";
    private static final String ShowHelpPopupInYourMealPlans = "showHelpPopupInYourMealPlans";
    private static final String ShowFindDeliveryOptions = "showFindDeliveryOptions";
    private static final String HasMealPlansChanged = "hasMealPlansChanged";

    /**
     * The two help-popup keys share one stem and differ only by the trailing 1 or 2, so the two
     * flags are stored independently.
     */
    private static final String ShowHelpPopupsStartShopping = "ShowHelpPopupsStartShopping1";
    private static final String ShowHelpPopupsShopping = "ShowHelpPopupsStartShopping2";

    public static boolean allowAutoLogin() {
        // Reads false until setAllowAutoLogin stores a value, and again after resetAll removes it.
        return EMSPreferences.getBoolean(EMSAPI.getApplicationContext(), AllowAutoLogin, false);
    }

    /**
     * Gets the customer email address.
     *
     * @return Email address.
     */
    public static String getCustomerEmail() {
        return EMSPreferences.getString(EMSAPI.getApplicationContext(), KEY_CUSTOMER_EMAIL, null);
    }

    /**
     * Gets the customer ID.
     *
     * @return Customer ID.
     */
    public static String getCustomerId() {
        return EMSPreferences.getString(EMSAPI.getApplicationContext(), KEY_CUSTOMER_ID, null);
    }

    /**
     * Package-private, so only the api package reads it; -1 means no delivery option is stored,
     * for example after clearNeededPrefForLogout or resetAll removes the key.
     */
    static long getDeliveryOption() {
        return EMSPreferences.getLong(EMSAPI.getApplicationContext(), DeliveryOption, -1);
    }

    static String getDeliveryOptionData() {
        // Reads null when unset; this key is removed only by clearDeliveryOptionData, not by
        // resetAll or the logout clearing.
        return EMSPreferences.getString(EMSAPI.getApplicationContext(), DeliveryOptionData,null);
    }

    static String getDeliveryZipCode() {
        return EMSPreferences.getString(EMSAPI.getApplicationContext(), DeliveryZipCode,"");
    }

    public static long getLastCloudSyncTimestamp() {
        return EMSPreferences.getLong(EMSAPI.getApplicationContext(), LastCloudSyncTimestamp, 0);
    }

    public static String getLastLoggedInUser() {
        return EMSPreferences.getString(EMSAPI.getApplicationContext(), LastLoggedInUser, "");
    }

    public static int getRecentlyViewedPlan1() {
        // Read as a long and narrowed to int: a stored 42 returns 42, a value above
        // Integer.MAX_VALUE wraps to a negative number, and an unset key gives 0.
        return (int) EMSPreferences.getLong(EMSAPI.getApplicationContext(), RecentlyViewedPlan1, 0);
    }

    public static int getRecentlyViewedPlan2() {
        // Same narrowing as getRecentlyViewedPlan1; both plan keys are removed on logout by
        // clearNeededPrefForLogout.
        return (int) EMSPreferences.getLong(EMSAPI.getApplicationContext(), RecentlyViewedPlan2, 0);
    }

    public static long getRecipeBoxTimestamp() {
        return EMSPreferences.getLong(EMSAPI.getApplicationContext(), RecipeBoxTimeStamp, 0);
    }

    public static int getSignificantEventCount() {
        return EMSPreferences.getInteger(EMSAPI.getApplicationContext(), SignificantEventCount, 0);
    }

    public static String getStoreName() {
        return EMSPreferences.getString(EMSAPI.getApplicationContext(), StoreName, "");
    }

    public static boolean isAnimationHintShown() {
        return EMSPreferences.getBoolean(EMSAPI.getApplicationContext(), IsAnimationHintShown, false);
    }

    public static boolean isDbUpgraded() {
        // Delegates to EMSAPI rather than EMSPreferences, so resetAll does not affect this flag.
        return EMSAPI.isDbUpgraded();
    }

    public static boolean isSessionModifed() {
        return EMSAPI.isSessionModified();
    }

    /**
     * Removes every listed key in one call, after which the getters return their fallbacks:
     * showWhatsNew, both help-popup getters and wasLastBootstrapSuccessful read true again, while
     * counts and timestamps read 0. Customer email and ID, delivery option data, the recently
     * viewed plans and the menu history check are not listed and keep their values.
     */
    public static void resetAll() {
        EMSPreferences.remove(EMSAPI.getApplicationContext(), SignificantEventCount, ShowWhatsNew, IsAnimationHintShown,
                ShowAddAllMealsAlertBox, TimeToExpireCurrentCustomMenu,
                LastLoggedInUser, AllowAutoLogin, UserPassword, LastCloudSyncTimestamp, ShowHelpPopupInMealPlan,
                ShowHelpPopupInYourMealPlans, ShowSampleDeleteMeal, RecipeBoxTimeStamp, HasMealPlansChanged,
                lastBootstrapSuccessful, ShowFindDeliveryOptions,  DeliveryOption, DeliveryZipCode,
                ShowHelpPopupsStartShopping,ShowHelpPopupsShopping,StoreName);
    }

    public static void setAllowAutoLogin(boolean allowAutoLogin) {
        EMSPreferences.putBoolean(EMSAPI.getApplicationContext(), AllowAutoLogin, allowAutoLogin);
    }

    public static void setCloudSyncCompleted(boolean cloudSyncCompleted) {
        // Forwarded to EMSAPI; it does not write LastCloudSyncTimestamp, which
        // setLastCloudSyncTimestamp stores separately.
        EMSAPI.setCloudSyncCompleted(cloudSyncCompleted);
    }

    /**
     * Sets the customer email address.
     *
     * @param emailAddress Email address.
     */
    public static void setCustomerEmail(String emailAddress) {
        EMSPreferences.putString(EMSAPI.getApplicationContext(), KEY_CUSTOMER_EMAIL, emailAddress);
    }

    /**
     * Sets the customer ID.
     *
     * @param customerId Customer ID.
     */
    public static void setCustomerId(String customerId) {
        EMSPreferences.putString(EMSAPI.getApplicationContext(), KEY_CUSTOMER_ID, customerId);
    }

    public static void setDbUpgraded(boolean dbUpgraded) {
        EMSAPI.setDbUpgraded(dbUpgraded);
    }

    /**
     * Removes only the delivery option data, leaving the option ID and zip code in place.
     */
    static void clearDeliveryOptionData() {
        EMSPreferences.remove(EMSAPI.getApplicationContext(), DeliveryOptionData);
    }

    public static void clearNeededPrefForLogout()
    {
        // Removes the delivery option, zip code and both recently viewed plans, so
        // getDeliveryOption then reads -1 and getDeliveryZipCode an empty string; the stored
        // password and auto-login flag are left in place.
        EMSPreferences.remove(EMSAPI.getApplicationContext(), DeliveryOption, DeliveryZipCode,RecentlyViewedPlan1, RecentlyViewedPlan2);
    }

    static void setDeliveryOption(long id) {
        EMSPreferences.putLong(EMSAPI.getApplicationContext(), DeliveryOption, id);
    }

    static void setDeliveryOptionData(String data) {
        EMSPreferences.putString(EMSAPI.getApplicationContext(), DeliveryOptionData, data);
    }

    static void setDeliveryZipCode(String zipCode) {
        EMSPreferences.putString(EMSAPI.getApplicationContext(), DeliveryZipCode, zipCode);
    }

    public static void setHasMealPlansChanged(boolean hasMealPlansChanged) {
        EMSPreferences.putBoolean(EMSAPI.getApplicationContext(), HasMealPlansChanged, hasMealPlansChanged);
    }

    public static void setIsAnimationHintShown(boolean isAnimationHintShown) {
        EMSPreferences.putBoolean(EMSAPI.getApplicationContext(), IsAnimationHintShown, isAnimationHintShown);
    }

    public static void setLastBootstrapSuccessful(boolean lastBootstrapSuccessful1)
    {
        // A stored false makes wasLastBootstrapSuccessful return false until it is overwritten or
        // removed by resetAll.
        EMSPreferences.putBoolean(EMSAPI.getApplicationContext(), lastBootstrapSuccessful, lastBootstrapSuccessful1);
    }

    public static void setLastCloudSyncTimestamp(long cloudSyncTimestamp) {
        EMSPreferences.putLong(EMSAPI.getApplicationContext(), LastCloudSyncTimestamp, cloudSyncTimestamp);
    }

    public static void setLastLoggedInUser(String lastLoggedInUser) {
        EMSPreferences.putString(EMSAPI.getApplicationContext(), LastLoggedInUser, lastLoggedInUser);
    }

    public static void setLastMenuHistoryCheck(long lastMenuHistoryCheck1)
    {
        EMSPreferences.putLong(EMSAPI.getApplicationContext(), lastMenuHistoryCheck, lastMenuHistoryCheck1);
    }

    public static void setMealUpdated(boolean mealUpdated) {
        // This and setRefreshRecipeBoxView, setSessionModified and setShoppingListUpdated only
        // forward to EMSAPI and write no preference key.
        EMSAPI.setMealUpdated(mealUpdated);
    }

    public static void setRecipeBoxTimestamp(long recipeBoxTimeStamp) {
        EMSPreferences.putLong(EMSAPI.getApplicationContext(), RecipeBoxTimeStamp, recipeBoxTimeStamp);
    }

    public static void setRefreshRecipeBoxView(boolean refreshRecipeBoxView) {
        EMSAPI.setRefreshRecipeBoxView(refreshRecipeBoxView);
    }

    public static void setSessionModified(boolean sessionModifed) {
        EMSAPI.setSessionModified(sessionModifed);
    }

    public static void setShoppingListUpdated(boolean shoppingListUpdated) {
        EMSAPI.setShoppingListUpdated(shoppingListUpdated);
    }

    public static void setShowHelpPopupsShopping(boolean showHelpPopupsShopping) {
        EMSPreferences.putBoolean(EMSAPI.getApplicationContext(), ShowHelpPopupsShopping, showHelpPopupsShopping);
    }

    public static void setShowHelpPopupsStartShopping(boolean showHelpPopupsStartShopping) {
        EMSPreferences.putBoolean(EMSAPI.getApplicationContext(), ShowHelpPopupsStartShopping, showHelpPopupsStartShopping);
    }

    public static void setShowWhatsNew(boolean showWhatsNew) {
        EMSPreferences.putBoolean(EMSAPI.getApplicationContext(), ShowWhatsNew, showWhatsNew);
    }

    public static void setSignificantEventCount(int significantEventCount) {
        EMSPreferences.putInteger(EMSAPI.getApplicationContext(), SignificantEventCount, significantEventCount);
    }

    public static void setStoreName(String storeName) {
        EMSPreferences.putString(EMSAPI.getApplicationContext(), StoreName, storeName);
    }

    public static void setTimeToExpireCurrentCustomMenu(long timeToExpireCurrentCustomMenu) {
        EMSPreferences.putLong(EMSAPI.getApplicationContext(), TimeToExpireCurrentCustomMenu, timeToExpireCurrentCustomMenu);
    }

    public static void setUserPassword(String userPassword) {
        EMSPreferences.putString(EMSAPI.getApplicationContext(), UserPassword, userPassword);
    }

    public static boolean shouldShowHelpPopupsShopping(){
        // Falls back to true, so the shopping help popups show until false is stored through
        // setShowHelpPopupsShopping.
        return EMSPreferences.getBoolean(EMSAPI.getApplicationContext(), ShowHelpPopupsShopping, true);
    }

    public static boolean shouldShowHelpPopupsStartShopping(){
        return EMSPreferences.getBoolean(EMSAPI.getApplicationContext(), ShowHelpPopupsStartShopping, true);
    }

    public static boolean showWhatsNew() {
        // Falls back to true, so the what's-new content shows until setShowWhatsNew(false) is
        // stored, and again after resetAll.
        return EMSPreferences.getBoolean(EMSAPI.getApplicationContext(), ShowWhatsNew, true);
    }

    public static boolean wasLastBootstrapSuccessful()
    {
        // Reads true before any result is stored, so a fresh install, or a state after resetAll,
        // counts as a successful last bootstrap.
        return EMSPreferences.getBoolean(EMSAPI.getApplicationContext(), lastBootstrapSuccessful, true);
    }

}
