package com.ixbetix.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixbetix.SharedWebViewApplication;

/**
 * The signed-in account, as the login reply gives it. isPremium is the server's word. The user
 * name, password and session are kept in the account preferences for the next start.
 */
public class ETMAccount {
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";
    private static final String SESSION = "session";

    private static ETMAccount sharedAccount;

    public String userName;
    public String password;
    public String email;
    public String planType;
    public String authenticationType;
    public Boolean active;
    public boolean isPremium;

    public static SharedPreferences getAccountPreferences() {
        return SharedWebViewApplication.getSharedContext().getSharedPreferences("accountPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Never null: before a login it holds the stored user name and password, if any.
     */
    public static ETMAccount getSharedAccount() {
        if (sharedAccount == null) {
            SharedPreferences preferences = getAccountPreferences();
            sharedAccount = new ETMAccount();
            sharedAccount.userName = preferences.getString(USER_NAME, null);
            sharedAccount.password = preferences.getString(PASSWORD, null);
        }
        return sharedAccount;
    }

    public static void setSharedAccount(ETMAccount account) {
        sharedAccount = account;
        getAccountPreferences().edit().putString(USER_NAME, account.userName).putString(PASSWORD, account.password).apply();
    }

    /**
     * Forgets the account, its stored credentials and the session.
     */
    public static void removeAccounts() {
        sharedAccount = null;
        getAccountPreferences().edit().remove(USER_NAME).remove(PASSWORD).remove(SESSION).apply();
    }

    public static String getSession() {
        return getAccountPreferences().getString(SESSION, null);
    }

    public static void setSession(String session) {
        getAccountPreferences().edit().putString(SESSION, session).apply();
    }

    public boolean hasValidUsername() {
        return userName != null && !userName.isEmpty();
    }

    public boolean hasValidPassword() {
        return password != null && !password.isEmpty();
    }
}
