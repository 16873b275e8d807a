/*
 * OkHttp cookie jar backed by the WebView cookie manager singleton, so cookies set by HTTP
 * responses are visible to web views, and cookies set in web views are sent with HTTP requests.
 */
package com.ixbetix.helper_classes;

import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public final class WebviewCookieHandler implements CookieJar
{
    private CookieManager webviewCookieManager = CookieManager.getInstance();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url)
    {
        String urlString = url.toString();
        String cookiesString = webviewCookieManager.getCookie(urlString);

        if (cookiesString == null || cookiesString.isEmpty())
        {
            return Collections.emptyList();
        }
        else
        {
            // The manager returns all cookies for the URL as one string such as "a=1; b=2";
            // splitting on ";" yields "a=1" and " b=2", each is parsed against the request URL,
            // and any piece Cookie.parse rejects with null is dropped.
            String[] cookieHeaders = cookiesString.split(";");
            List<Cookie> cookies = new ArrayList<>(cookieHeaders.length);
            for (String header : cookieHeaders)
            {
                Cookie cookie = Cookie.parse(url, header);
                if (cookie != null)
                {
                    cookies.add(cookie);
                }
            }

            return cookies;
        }
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies)
    {
        String urlString = url.toString();
        for (Cookie cookie : cookies)
        {
            // Cookie.toString gives a Set-Cookie style string, including attributes such as domain
            // and path, which the webkit manager stores for this URL.
            webviewCookieManager.setCookie(urlString, cookie.toString());
        }
    }
}
