/*
 * Receives the web view and URL once a page has finished loading.
 */
package com.ixbetix.helper_interfaces;

import android.webkit.WebView;

public interface OnPageFinishedObserver {

    void notify(WebView webView, String url);

}
