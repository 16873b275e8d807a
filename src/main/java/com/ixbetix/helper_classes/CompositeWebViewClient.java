package com.ixbetix.helper_classes;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixbetix.helper_interfaces.OnPageFinishedObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * The one WebViewClient of the shared WebView; it tells every observer added here when a page
 * has finished loading.
 */
public class CompositeWebViewClient extends WebViewClient {

    private final List<OnPageFinishedObserver> mOnPageFinishedObservers = new ArrayList<>();

    public void addOnPageFinishedObserver(OnPageFinishedObserver observer) {
        mOnPageFinishedObservers.add(observer);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        for (OnPageFinishedObserver observer : mOnPageFinishedObservers) {
            observer.notify(view, url);
        }
    }
}
