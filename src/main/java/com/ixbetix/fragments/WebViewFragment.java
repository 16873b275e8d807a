/*
 * Fragment that shows a web page in a WebView and can run an extra script after each page finishes
 * loading. The factory methods store the url and optional script in the arguments bundle;
 * onCreateView reads them back, hides the progress wrapper once loading finishes, and enables
 * JavaScript and DOM storage so both the pages and the injected script can run.
 */
package com.ixbetix.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbetix.R;

public class WebViewFragment extends BaseFragment {
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    public static WebViewFragment newInstance(String url, String js) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("js", js);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_webview, container, false);

        WebView myWebView = (WebView) rootView.findViewById(R.id.webView);
        // Held in a final local so the anonymous client can hide it.
        final View progressBar = rootView.findViewById(R.id.webViewProgressBarWrapper);

        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hide the progress bar when the webpage has finished loading.
                progressBar.setVisibility(View.GONE);
                if (getArguments() != null && getArguments().containsKey("js")) {
                    // The js argument goes through loadUrl, so a javascript: string runs in the
                    // current page; this happens after every finished page, not only the first.
                    view.loadUrl(getArguments().getString("js"));
                }
            }
        });

        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // Without arguments nothing is loaded and the WebView stays blank.
        if (getArguments() != null) {
            myWebView.loadUrl(getArguments().getString("url"));
        }

        return rootView;
    }
}
