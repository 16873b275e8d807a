package com.ixbetix.libraries;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.ixbetix.helper_classes.CompositeWebViewClient;
import com.ixbetix.helper_classes.GsonHelper;
import com.ixbetix.helper_interfaces.OnPageFinishedObserver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app's side of the bridge to the page in a WebView. A message is a call
 * {handlerName, data, callbackId?} or a reply {responseId, responseData}.
 * To the page: WebViewJavascriptBridge._handleMessageFromNative(message) is evaluated in it
 * (messages sent before the first page has finished loading wait for it).
 * From the page: WVJBInterface.postMessage(JSON.stringify(message)).
 * data sent is the Java value as JSON (Gson); data and responseData received are handed over as
 * the string they are, other JSON values as their JSON text, null as null.
 * Handlers run on the main thread, response callbacks on the thread the reply comes in on
 * (WVJBUiThreadResponseCallbacks on the main thread).
 */
public class WebViewJavascriptBridge implements OnPageFinishedObserver {

    private static final String TAG = "WebViewJavascriptBridge";
    private static final String INTERFACE_NAME = "WVJBInterface";

    public interface WVJBHandler {
        void handle(String data, WVJBResponseCallback responseCallback);
    }

    public interface WVJBResponseCallback {
        void callback(String data);
    }

    /**
     * A response callback that is run on the main thread.
     */
    public interface WVJBUiThreadResponseCallback extends WVJBResponseCallback {
    }

    private final WebView mWebView;
    private final WVJBHandler mDefaultHandler;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVJBHandler> mHandlers = new ConcurrentHashMap<>();
    private final Map<String, WVJBResponseCallback> mResponseCallbacks = new ConcurrentHashMap<>();
    private final AtomicLong mLastCallbackId = new AtomicLong();
    // Main thread only; null once a page has finished loading
    private List<String> mStartupMessages = new ArrayList<>();

    /**
     * defaultHandler (may be null) gets the page's calls to handler names not registered.
     */
    public WebViewJavascriptBridge(WebView webView, CompositeWebViewClient webViewClient, WVJBHandler defaultHandler) {
        mWebView = webView;
        mDefaultHandler = defaultHandler;
        webViewClient.addOnPageFinishedObserver(this);
        webView.addJavascriptInterface(this, INTERFACE_NAME);
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName) {
        callHandler(handlerName, null, null);
    }

    public void callHandler(String handlerName, Object data) {
        callHandler(handlerName, data, null);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback responseCallback) {
        JsonObject message = new JsonObject();
        message.addProperty("handlerName", handlerName);
        message.add("data", GsonHelper.getGson().toJsonTree(data));
        if (responseCallback != null) {
            String callbackId = "java_cb_" + mLastCallbackId.incrementAndGet();
            mResponseCallbacks.put(callbackId, responseCallback);
            message.addProperty("callbackId", callbackId);
        }
        send(message);
    }

    /**
     * Drops the callbacks still waiting for a reply; their replies are then ignored.
     */
    public void purgeResponseCallbacks() {
        mResponseCallbacks.clear();
    }

    public boolean hasPendingCallbacks() {
        return !mResponseCallbacks.isEmpty();
    }

    @Override
    public void notify(WebView webView, String url) {
        if (mStartupMessages != null) {
            List<String> startupMessages = mStartupMessages;
            mStartupMessages = null;
            for (String message : startupMessages) {
                evaluate(message);
            }
        }
    }

    /**
     * Called by the page, on the WebView's JavaScript thread.
     */
    @JavascriptInterface
    public void postMessage(String messageJson) {
        JsonObject message = JsonParser.parseString(messageJson).getAsJsonObject();
        if (message.has("responseId")) {
            final WVJBResponseCallback responseCallback = mResponseCallbacks.remove(message.get("responseId").getAsString());
            final String responseData = asString(message.get("responseData"));
            if (responseCallback instanceof WVJBUiThreadResponseCallback) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        responseCallback.callback(responseData);
                    }
                });
            } else if (responseCallback != null) {
                responseCallback.callback(responseData);
            }
            return;
        }

        final String handlerName = asString(message.get("handlerName"));
        final String data = asString(message.get("data"));
        final String callbackId = asString(message.get("callbackId"));
        WVJBHandler registeredHandler = handlerName == null ? null : mHandlers.get(handlerName);
        final WVJBHandler handler = registeredHandler != null ? registeredHandler : mDefaultHandler;
        if (handler == null) {
            Log.e(TAG, "No handler for " + handlerName);
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.handle(data, new WVJBResponseCallback() {
                    @Override
                    public void callback(String responseData) {
                        if (callbackId != null) {
                            JsonObject reply = new JsonObject();
                            reply.addProperty("responseId", callbackId);
                            reply.addProperty("responseData", responseData);
                            send(reply);
                        }
                    }
                });
            }
        });
    }

    private static String asString(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private void send(JsonObject message) {
        final String messageJson = GsonHelper.getGson().toJson(message);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            sendOnMainThread(messageJson);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendOnMainThread(messageJson);
                }
            });
        }
    }

    private void sendOnMainThread(String messageJson) {
        if (mStartupMessages != null) {
            mStartupMessages.add(messageJson);
        } else {
            evaluate(messageJson);
        }
    }

    private void evaluate(String messageJson) {
        mWebView.evaluateJavascript("WebViewJavascriptBridge._handleMessageFromNative(" + messageJson + ");", null);
    }
}
