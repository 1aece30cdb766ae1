/*
 * Adds nothing to AdvancedWebView: each constructor passes straight to the matching parent one,
 * which runs init, so listener and client wrapping apply unchanged.
 */
package com.garderen.labs.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The web view of fragment_webview; VideoEnabledWebChromeClient shows its full-screen videos.
 */
public class VideoEnabledWebView extends AdvancedWebView {

    public VideoEnabledWebView(Context context) {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
