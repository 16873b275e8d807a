/*
 * Sets up a given WebView (JavaScript, DOM storage, wide viewport, no file access, a trimmed user
 * agent) and reports its page lifecycle to a Listener through the inner WebViewClient and
 * WebChromeClient. Page script calls back into the app through callToMobileApp, exposed as
 * window.taltetor, which forwards to the JavaScriptCallback set last. loadUrl with
 * purgeBackHistory stores a target in clearHistoryOnUrl. History updates move that target to the
 * newest URL, and onPageFinished clears the back history when the target finishes loading. Until
 * then canGoBack reports false.
 */
package com.taltetor.ems_grocery_shopping.gui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;

import com.taltetor.ems_grocery_shopping.public_api.EMSGroceryConnect;
import com.taltetor.ems_grocery_shopping.utility.LogWrapper;

public class WebViewWrapper implements ValueCallback<String> {
    /**
     * A single slot that injectJavascript and setJsCallback both overwrite. callToMobileApp reads
     * it, possibly from a thread other than the UI thread.
     */
    private JavaScriptCallback jsCallback;
    /**
     * When non-null, a history purge is pending, and the value is the URL whose finished load
     * triggers clearHistory().
     */
    private String clearHistoryOnUrl = null;
    private Listener listener;
    private WebView myWebView = null;

    public interface JavaScriptCallback {
        void onJavascriptResult(String html);
    }

    public interface HtmlDataCallback {
        void onHtmlBody(String html);
    }

    public interface HtmlLocalStorageCallback {
        void onGetLocalStorage(String key, String value);
    }

    public interface Listener {
        void onPageUpdateHistory(String url);
        void onPageStarted(String url, Bitmap favIcon);
        void onPageFinished(String url, String cookie);
        void onPageError(int errorCode, String description, String failingUrl);
        void onPageLoadResource(String url);
    }

    public void loadUrl(String webUrl, boolean purgeBackHistory) {
        Log.d("wv_loadUrl", webUrl);
        try
        {
            if (webUrl != null && !webUrl.isEmpty() &&
                    !(webUrl.startsWith("http://") || webUrl.startsWith("https://"))) {
                webUrl = "https://" + webUrl;
            }
            if (webUrl != null && !webUrl.isEmpty()) {
                if (purgeBackHistory) {
                    // Set before loading, so the history and finish callbacks caused by this load
                    // already see the pending purge.
                    clearHistoryOnUrl = webUrl;
                }
                myWebView.loadUrl(webUrl);
            }
        }
        catch(Exception ex){
            // Resets the pending purge when loading throws; otherwise canGoBack would keep
            // returning false.
            if (purgeBackHistory) {
                clearHistoryOnUrl = null;
            }
            Log.e("wv_loadUrl", "loadUrl failed: " + webUrl, ex);
        }
    }
    public void loadUrl(String webUrl) { this.loadUrl(webUrl, false); }

    @Override
    public void onReceiveValue(String value) {}

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public WebViewWrapper(WebView webView, Listener listener, Context context) {
        myWebView = webView;
        this.listener = listener;
        // Turns on remote debugging only when the app's FLAG_DEBUGGABLE bit is set. A null context
        // turns it off. The setting is static and applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);

        final String LOG_TAG = "WebViewWrapper";

        LogWrapper.v(LOG_TAG, "Original user-agent: " + webSettings.getUserAgentString());
        String updatedUserAgent = getSanitizedUserAgent(webSettings.getUserAgentString());
        webSettings.setUserAgentString(updatedUserAgent);
        LogWrapper.v(LOG_TAG, "Updated  user-agent: " + webSettings.getUserAgentString());

        myWebView.setWebChromeClient(new WebChromeClientImpl());
        // Page script sees this object as window.taltetor. Only methods marked
        // @JavascriptInterface, here callToMobileApp, can be called from it.
        myWebView.addJavascriptInterface(this, "taltetor");
        myWebView.setWebViewClient(new WebViewClientImpl());
    }

    /***
     * @brief   Remove the "Build/", "Version/" and "wv" parts of a user-agent string.
     *
     * @param userAgent String The user-agent to filter keywords from.
     * @return String   The filtered user-agent string.
     */
    private String getSanitizedUserAgent(String userAgent) {
        // Splits on runs of whitespace and drops each segment starting with "Build/", "Version/"
        // or "wv". If a dropped segment held the closing parenthesis, the parenthesis is put back.
        // Example: "A/1 (B; C Build/D; wv) E/2 Version/4.0 F/3" gives "A/1 (B; C) E/2 F/3".
        final String[] agentSegments = userAgent.split("\\s+");

        StringBuilder resultingAgent = new StringBuilder(userAgent.length());
        for (String agentSegment : agentSegments) {
            if(!agentSegment.startsWith("Build/") && !agentSegment.startsWith("Version/") && !agentSegment.startsWith("wv")) {
                resultingAgent.append(agentSegment).append(" ");
            } else if (agentSegment.contains(")")) {
                // Be sure to properly close the segment's parentheses if we're here.
                if (resultingAgent.length() > 0 && resultingAgent.charAt(resultingAgent.length() - 1) == ' ') {
                    resultingAgent.deleteCharAt(resultingAgent.length() - 1);
                }
                resultingAgent.append(") ");
            }
        }
        // Removes the single space left after the last kept segment.
        if (resultingAgent.length() > 0 && resultingAgent.charAt(resultingAgent.length() - 1) == ' ') {
            resultingAgent.deleteCharAt(resultingAgent.length() - 1);
        }
        return resultingAgent.toString();
    }

    @JavascriptInterface
    public void callToMobileApp(String jsonObject)
    {
        // The payload is passed to jsCallback unchanged. It is dropped silently when no callback
        // is set.
        LogWrapper.v("callToMobileApp", jsonObject);
        if (jsCallback != null)
        {
            jsCallback.onJavascriptResult(jsonObject);
        }
    }

    public boolean canGoBack(){
        // Special case, if we are trying to go back to purge history, act as if there is no place to go.
        if (clearHistoryOnUrl != null) {
            // This stays false until onPageFinished reaches the pending URL or loadUrl fails, so
            // tryToGoBack also refuses during that time.
            return false;
        }

        return myWebView.canGoBack();
    }

    public void getHtmlBody(HtmlDataCallback callback) {
        try {
            // The callback gets the result as a JSON value, so the HTML arrives quoted and
            // escaped. If evaluation throws, the callback is never called.
            myWebView.evaluateJavascript("(function(){return window.document.body.outerHTML;})();",
                    function -> {
                        callback.onHtmlBody(function);
                    });
        } catch (Exception ex) {
        }
    }

    /**
     * Same as getHtmlBody except the body tag itself is left out.
     */
    public void getInnerHtmlBody(HtmlDataCallback callback) {
        try {
            myWebView.evaluateJavascript("(function(){return window.document.body.innerHTML;})();",
                    function -> {
                        callback.onHtmlBody(function);
                    });
        } catch (Exception ex) {
        }
    }

    public void getLocalStorage(String key, HtmlLocalStorageCallback callback){
        try {
            // The value comes back JSON-encoded; a key that is not in localStorage yields the text
            // "null".
            String js = "(function(){return localStorage.getItem('" + key + "');})();";
            myWebView.evaluateJavascript(js,
                    value -> {
                        callback.onGetLocalStorage(key, value);
                    });
        } catch (Exception ex) {
        }
    }

    public String getUrl() {
        try {
            return myWebView.getUrl();
        } catch (Exception ex) {
            // Returns null instead of passing on any exception from the WebView.
            return null;
        }
    }

    public void injectJavascript(final String javascript, JavaScriptCallback callback){
        try {
            // The callback is stored before evaluation, so a callToMobileApp made by the injected
            // script reaches it. The script's own return value is only logged.
            jsCallback = callback;
            myWebView.evaluateJavascript(javascript, newVal -> {
                LogWrapper.v("injectJavascript", "injected complete!");
            });
        } catch (Exception ex) {
        }
    }

    public boolean onBackPressed() {
        try {
            // Goes back only if the WebView has focus. Without focus it returns false even when
            // history exists, leaving the caller to handle the back press.
            if (myWebView.isFocused() && myWebView.canGoBack()) {
                myWebView.goBack();
                return true;
            }
        } catch (Exception ex) {

        }
        return false;
    }

    public void setJsCallback(JavaScriptCallback jsCallback){
        this.jsCallback = jsCallback;
    }

    public void stop() {
        try {
            myWebView.stopLoading();
            // After destroy() the WebView must not be used again, so this wrapper cannot load more
            // pages.
            myWebView.destroy();
        } catch (Exception ex) {
        }
    }

    /***
     * @brief   if we can go back to the previous page, this method will direct the webview
     *          to do that and return true.  Otherwise, return false and do nothing.
     * @return  boolean true if there is a previous page, else false.
     */
    public boolean tryToGoBack(){
        // Unlike onBackPressed, there is no focus check here, and it honours a pending history
        // purge through canGoBack().
        if(this.canGoBack()){
            myWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    private class WebViewClientImpl extends WebViewClient {
        /**
         * These nanoTime stamps let the delayed finish callback detect that a new page started
         * after this one finished.
         */
        long pageStartTime;
        long pageFinishTime;
        /**
         * notLoading is false from a page start or navigation until a finish with no redirect.
         * redirected marks a navigation that arrived while a load was running, so the next finish
         * is not reported.
         */
        boolean notLoading = true;
        boolean redirected = false;

        /**
         * Only logs a description of the primary error and returns false, so every SSL error goes
         * to the fallback branch of onReceivedSslError.
         */
        private boolean shouldAllowSslError(SslError error) {
            String description;

            // SSL certificate error occurred
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    description = "The certificate is not yet valid";
                    break;
                case SslError.SSL_EXPIRED:
                    description = "The certificate has expired";
                    break;
                case SslError.SSL_IDMISMATCH:
                    description = "Hostname mismatch";
                    break;
                case SslError.SSL_UNTRUSTED:
                    description = "The certificate authority is not trusted";
                    break;
                case SslError.SSL_DATE_INVALID:
                    description = "The date of the certificate is invalid";
                    break;
                case SslError.SSL_INVALID:
                    description = "A generic error occurred";
                    break;
                default:
                    description = "The certificate is invalid";
                    break;
            }

            LogWrapper.v("SSL Cetificate Error", description);
            return false;
        }

        @Override
        public void doUpdateVisitedHistory(WebView wv, final String url, boolean isReload) {
            // While a purge is pending, each history update retargets it to the newest URL. For
            // example, loadUrl("a", true) redirecting to b sets the target to b, so the purge runs
            // when b finishes.
            if (clearHistoryOnUrl != null) {
                clearHistoryOnUrl = url;
            }
            Log.d("wv_doUpdate..History", "isReload: " + isReload + ", history size: " + myWebView.copyBackForwardList().getSize() + ", url: " + url);
            super.doUpdateVisitedHistory(wv, url, isReload);
            listener.onPageUpdateHistory(url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            listener.onPageLoadResource(url);
        }

        @Override
        public void onPageFinished(WebView wv, final String url) {
            // Example: page A starts (notLoading false), then a navigation arrives before A
            // finishes (redirected true). A's finish is not reported and the flag is cleared, so
            // the next finish is reported.
            if(!redirected) {
                notLoading = true;
            }
            if ( notLoading && !redirected) {
                // Only trigger the listener if we haven't had a redirect since the start.
                pageFinishTime = System.nanoTime();

                // The Handler uses this callback's thread, the UI thread. After one second, the
                // finish is reported only if no onPageStarted came in between. A start 0.4 s after
                // this finish makes pageStartTime larger, and the report is skipped.
                new Handler().postDelayed(() -> {
                    if(pageStartTime < pageFinishTime) {
                        // The cookie is read when the delayed task runs, not when the page
                        // finished.
                        String cookie = CookieManager.getInstance().getCookie(url);
                        listener.onPageFinished(url, cookie);
                    }
                }, 1000);
            } else {
                redirected = false;
            }

            // The history sizes are only used for the debug log.
            StringBuilder tmpMessage = new StringBuilder("History size: " + myWebView.copyBackForwardList().getSize());
            if (clearHistoryOnUrl != null && clearHistoryOnUrl.equals(url)) {
                myWebView.clearHistory();
                clearHistoryOnUrl = null;
                tmpMessage.append(". Attempting to clear history. New size: ").append(myWebView.copyBackForwardList().getSize());
            }
            Log.d("wv_onPageFinished", tmpMessage.append(". url: ").append(url).toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            notLoading = false;
            pageStartTime = System.nanoTime();
            listener.onPageStarted(url, favIcon);
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Reported only when every argument is non-null. The failing URL is the view's current
            // URL, not the URL of the request.
            if (listener != null && view != null && request != null && error != null) {
                listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()), view.getUrl());
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (shouldAllowSslError(error)) {
                handler.proceed();
            } else {
                // The load continues only for URLs containing the named host while the
                // configuration is in development mode. Otherwise it is cancelled and reported
                // with error code 7500 and the current URL.
                String errorUrl = error.getUrl();
                if (errorUrl != null && errorUrl.contains("cdn.outbound.io")
                        && EMSGroceryConnect.getConfiguration().isDevelopmentMode()) {
                    handler.proceed();
                } else {
                    handler.cancel();
                    listener.onPageError(7500, "SSL Certificate Error", getUrl());
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.d("wv_shouldOverrideUrl..", request.getUrl().toString());
            // Returning true cancels the load, so chrome-extension URLs never reach the WebView or
            // the listener.
            if (request.getUrl().getScheme().startsWith("chrome-extension")) {
                LogWrapper.v("WebViewWrapper", "shouldOverrideURLLoading skipping a 'chrome-extension://' load");
                return true;
            }
            // A navigation that starts before the current load finished counts as a redirect, so
            // that load's finish is not reported.
            if (!notLoading) {
                redirected = true;
            }
            notLoading = false;
            return false;
        }
    }

    private class WebChromeClientImpl extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Sends page console output to the verbose log, then keeps the default handling.
            LogWrapper.v("WebChromeClientImpl", cm.message());
            return super.onConsoleMessage(cm);
        }
    }
}
