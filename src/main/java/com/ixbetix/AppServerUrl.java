/*
 * Server flags and URL helpers; the base URL comes from the app.base.url system property with a
 * built-in default, and hostname and scheme are split from it.
 */
package com.ixbetix;

public class AppServerUrl {

    public static boolean CLEAR_CACHE = false;

    public static boolean CLEAR_SESSION_COOKIE = true;

    // Impersonate
    public static final String IMPERSONATE = null;
    public static boolean UNIMPERSONATE = false;

    public static String getAppHostname() {
        String appBaseUrl = getAppBaseUrl();
        return appBaseUrl.split(":")[1].replaceAll("^/+", "").split("/")[0];
    }

    public static String getAppScheme() {
        String appBaseUrl = getAppBaseUrl();
        return appBaseUrl.split(":")[0];
    }

    public static String getAppBaseUrl() {
         return System.getProperty("app.base.url", "https://www.ixbetix.com/");
    }
}
