/*
 * Wraps a WebView so that page start, finish, error, download and kept-out URL events reach one
 * Listener as well as whatever WebViewClient the app sets. Every client passed to
 * setWebViewClient, including the plain one installed by init, is put inside
 * ListenerWebViewClient, which forwards to that client and tells the listener. The host activity
 * is held weakly and is needed to start the file picker. VideoEnabledWebChromeClient calls
 * showFileChooser, and the host must pass the picker's result back through onActivityResult, which
 * hands it to the waiting page callback.
 */
package com.garderen.labs.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

/**
 * A WebView that reports page events to a Listener. Every client given to setWebViewClient is
 * wrapped, so the listener keeps getting its calls beside the client's own.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);

        void onPageFinished(String url);

        void onPageError(int errorCode, String description, String failingUrl);

        void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent);

        /**
         * The client kept this URL out of the web view (it was handed elsewhere).
         */
        void onExternalPageRequest(String url);
    }

    /**
     * Marks the picker's result; onActivityResult ignores results with any other code, so a host
     * can pass all its results here.
     */
    private static final int REQUEST_CODE_FILE_PICKER = 51426;

    /**
     * Held weakly so the view does not keep a finished activity alive; showFileChooser gives up
     * when it has been cleared or setListener was never called.
     */
    private WeakReference<Activity> activity;
    private Listener listener;
    /**
     * The page's pending file callback; at most one is kept, and it is cleared once it has been
     * given a value.
     */
    private ValueCallback<Uri[]> fileCallback;
    /**
     * Package-visible so VideoEnabledWebChromeClient can read it when a page asks for the
     * location.
     */
    boolean geolocationEnabled;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Goes through the overridden setWebViewClient, so listener events fire even if the app
        // never sets a client of its own.
        setWebViewClient(new WebViewClient());
        setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            if (listener != null) {
                // URLUtil derives the suggested name from the URL, Content-Disposition and MIME
                // type; downloads that arrive before setListener are dropped.
                listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType, contentLength, contentDisposition, userAgent);
            }
        });
    }

    public void setListener(Activity activity, Listener listener) {
        this.activity = new WeakReference<>(activity);
        this.listener = listener;
    }

    /**
     * Lets pages ask for the location (VideoEnabledWebChromeClient answers their prompt with it).
     */
    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
        geolocationEnabled = enabled;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new ListenerWebViewClient(client));
    }

    /**
     * Opens the system file picker for a page's file input. The picker is started from the
     * listener when it is a fragment, so its result reaches that fragment's onActivityResult,
     * which passes it to onActivityResult here.
     */
    @SuppressWarnings("deprecation")
    boolean showFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        Activity host = activity == null ? null : activity.get();
        if (host == null) {
            return false;
        }
        // If a page asks again before the last pick returned, the older callback gets null, so
        // that earlier request ends as cancelled.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
        }
        fileCallback = callback;
        try {
            if (listener instanceof Fragment) {
                ((Fragment) listener).startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
            } else {
                host.startActivityForResult(params.createIntent(), REQUEST_CODE_FILE_PICKER);
            }
            // True tells WebView that the callback will be answered later through
            // onActivityResult.
            return true;
        } catch (ActivityNotFoundException e) {
            // No app can pick files: the new callback is dropped without a value and false is
            // returned.
            fileCallback = null;
            return false;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_PICKER && fileCallback != null) {
            // parseResult turns the result code and intent into the chosen URIs, giving null when
            // the pick was cancelled.
            fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            // Cleared so that a second result with the same code is not delivered again.
            fileCallback = null;
        }
    }

    public void onDestroy() {
        // Loading is stopped before destroy; the view must not be used after this call.
        stopLoading();
        destroy();
    }

    /**
     * Forwards the callbacks the app's clients override to the client, and tells the listener.
     * The request forms of onReceivedError (main frame) and shouldOverrideUrlLoading reach the
     * String forms below.
     */
    private class ListenerWebViewClient extends WebViewClient {

        /**
         * Must not be null, because every forwarded call uses it. Callbacks not overridden in this
         * class get WebViewClient's defaults, not this client's.
         */
        private final WebViewClient client;

        ListenerWebViewClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return client.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The listener hears of the start before the client does; the same order holds for
            // finish and error.
            if (listener != null) {
                listener.onPageStarted(url, favicon);
            }
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(url);
            }
            client.onPageFinished(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) {
                listener.onPageError(errorCode, description, failingUrl);
            }
            client.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Only the URL is passed on, so the client cannot tell a main-frame request from
            // others here.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // True from the client means the web view does not load the URL; only then is the
            // listener told, as an external request.
            boolean handled = client.shouldOverrideUrlLoading(view, url);
            if (handled && listener != null) {
                listener.onExternalPageRequest(url);
            }
            return handled;
        }
    }
}
