/*
 * Chrome client for VideoEnabledWebView that shows load progress and swaps the page layout for a
 * page's full-screen view and back. It answers geolocation prompts from the web view's
 * geolocationEnabled and hands file inputs to showFileChooser. videoView and videoViewCallback
 * hold the full-screen view between onShowCustomView and onHideCustomView. The optional fullscreen
 * callback hears of each switch after the layouts have changed.
 */
package com.garderen.labs.webview;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.google.android.material.progressindicator.LinearProgressIndicator;

/**
 * Drives the progress bar and shows a page's full-screen video in videoLayout in place of
 * nonVideoLayout.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View nonVideoLayout;
    private final ViewGroup videoLayout;
    private final View loadingView;
    private final VideoEnabledWebView webView;
    private final LinearProgressIndicator progressBar;
    /**
     * Set while a full-screen view is shown; onHideCustomView uses it to tell a real hide from a
     * stray one.
     */
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View nonVideoLayout, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView, LinearProgressIndicator progressBar) {
        this.nonVideoLayout = nonVideoLayout;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
        this.webView = webView;
        this.progressBar = progressBar;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setProgress(newProgress);
        // At 40 the bar shows 40 and is visible; at 100 it turns INVISIBLE, which keeps its space
        // in the layout.
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        // INVISIBLE rather than GONE keeps the page's layout in place while the video covers it.
        nonVideoLayout.setVisibility(View.INVISIBLE);
        // The full-screen view fills videoLayout.
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A hide with no full-screen view shown is ignored, so repeated calls do nothing.
        if (videoView == null) {
            return;
        }
        videoLayout.setVisibility(View.GONE);
        videoLayout.removeView(videoView);
        nonVideoLayout.setVisibility(View.VISIBLE);
        // Kept in a local because the fields are cleared before it is called.
        CustomViewCallback callback = videoViewCallback;
        // Cleared first: the callback may lead the page to call onHideCustomView again.
        videoView = null;
        videoViewCallback = null;
        callback.onCustomViewHidden();
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        return loadingView;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Allows or denies according to the web view's geolocationEnabled; retain is false, so the
        // answer is not remembered and each prompt is answered again.
        callback.invoke(origin, webView.geolocationEnabled, false);
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // True only when a picker was started; false when there is no host activity or no app can
        // pick files.
        return webView.showFileChooser(filePathCallback, fileChooserParams);
    }
}
