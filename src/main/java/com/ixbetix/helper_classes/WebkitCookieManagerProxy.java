package com.ixbetix.helper_classes;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Proxies CookieManager (java.net) operations to android.webkit.CookieManager
 *
 * This means that cookies are shared between web views and the rest of the application.
 */
public class WebkitCookieManagerProxy extends CookieManager
{
    private android.webkit.CookieManager mWebkitCookieManager;


    /**
     * Create a cookie manager proxy.
     */
    public WebkitCookieManagerProxy()
    {
        // A null policy makes the java.net.CookieManager superclass fall back to its default
        // policy.
        this(null, null);
    }


    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException
    {
        // Null arguments throw, as the java.net.CookieHandler contract requires. put, by contrast,
        // ignores them.
        if ((uri == null) || (requestHeaders == null))
        {
            throw new IllegalArgumentException("Argument is null");
        }

        String url = uri.toString();
        Map<String, List<String>> headersMap = new HashMap<String, List<String>>();
        String cookie = mWebkitCookieManager.getCookie(url);
        if (cookie != null)
        {
            // The whole webkit cookie string, e.g. "a=1; b=2", becomes a single Cookie header
            // value.
            List<String> cookieList = Arrays.asList(cookie);
            headersMap.put("Cookie", cookieList);
        }

        return headersMap;
    }


    @Override
    public CookieStore getCookieStore()
    {
        // Cookies live only in the webkit store, so callers that need a CookieStore fail here.
        throw new UnsupportedOperationException();
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException
    {
        if ((uri == null) || (responseHeaders == null))
            return;

        // save our url once
        String url = uri.toString();

        // go over the headers
        for (String headerKey : responseHeaders.keySet())
        {
            // ignore headers which aren't cookie related
            if ((headerKey == null) || ((!headerKey.equalsIgnoreCase("Set-Cookie2")) && (!headerKey.equalsIgnoreCase("Set-Cookie"))))
            {
                continue;
            }

            // process each of the headers
            for (String headerValue : responseHeaders.get(headerKey))
            {
                mWebkitCookieManager.setCookie(url, headerValue);
            }
        }
    }

    // the cookie store argument is ignored; cookies are kept by the webkit cookie manager
    public WebkitCookieManagerProxy(final CookieStore cookieStore, final CookiePolicy cookiePolicy)
    {
        // A null store makes the superclass create its own in-memory store. The overridden get and
        // put never read it.
        super(null, cookiePolicy);
        mWebkitCookieManager = android.webkit.CookieManager.getInstance();

    }
}
