/*
 * Opens one page in an embedded web view with JavaScript on, under a toolbar whose title and up
 * arrow come from the launching intent; the up arrow simply finishes the activity.
 */
package com.garderen.labs.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.garderen.labs.R;
import com.garderen.labs.utils.Tools;

/**
 * Shows the page of the "link" extra under a toolbar titled by the "title" extra.
 */
public class ActivityWebView extends AppCompatActivity {

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        Tools.applySelectedLanguage(this);
        setContentView(R.layout.activity_webview);
        Tools.setNavigation(this);
        // The final true shows the up arrow, which arrives in onOptionsItemSelected as
        // android.R.id.home.
        Tools.setupToolbar(this, findViewById(R.id.toolbar), getIntent().getStringExtra("title"), true);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain client keeps the links inside this web view
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishing returns to whichever screen started this one; every other item is left to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
