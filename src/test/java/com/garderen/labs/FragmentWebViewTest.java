/*
 * Drives the web view fragment inside MainActivity by calling its client callbacks directly:
 * offline handling, request interception, the age notice and history entry, the unlock dialog,
 * link routing, progress and full-screen video, the secure window flag and downloads. Each test
 * saves a config through SharedPref and may set home patterns or flags, then start stores a single
 * "url" menu item and builds MainActivity. The web view client and chrome client are taken from
 * the Robolectric shadow, and requests are hand-built, so each callback runs with exactly the
 * state the test set up. SharedPref and the activity share the application context, so flags saved
 * before or after start are what the fragment reads on each call.
 */
package com.garderen.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garderen.labs.activities.ActivityFavorites;
import com.garderen.labs.activities.ActivityHistory;
import com.garderen.labs.activities.MainActivity;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.databases.sqlite.DbNavigation;
import com.garderen.labs.models.Navigation;
import com.garderen.labs.webview.AdvancedWebView;
import com.garderen.labs.webview.VideoEnabledWebChromeClient;
import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.util.Collections;
import java.util.Map;

import localserver.LocalServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * FragmentWebView as MainActivity hosts it, with its first menu stored in table "menu".
 */
@RunWith(RobolectricTestRunner.class)
// Robolectric's Conscrypt resets its handshake with the local HTTPS server; the JDK's TLS reaches it.
@SuppressWarnings("deprecation")
public class FragmentWebViewTest {

    private static final String HOME = "https://mirror-two.example/pages/home.html";
    /**
     * Matches the manga alternative of the pattern set by homePatterns, which the age notice test
     * needs.
     */
    private static final String MANGA = "https://mirror-two.example/manga/one.html";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Uses the application context the activity also uses, so values saved here are the ones the
     * fragment reads.
     */
    private final SharedPref sharedPref = new SharedPref(context);
    private MainActivity activity;
    private AdvancedWebView webView;
    private WebViewClient client;

    @Before
    public void config() {
        // External browser off by default; the routing test saves again with it on.
        saveConfig(false);
    }

    private void saveConfig(boolean openLinkInExternalBrowser) {
        // The eighth argument is the external-browser switch, and "4321" is the code the unlock
        // dialog accepts in the load error test.
        sharedPref.saveConfig(true, true, false, false, false, false, true, openLinkInExternalBrowser, false, true, true, true,
                false, false, false, false, true, true, "4321", "", 0L, "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    private void start(String url) {
        Navigation navigation = new Navigation();
        navigation.name = "Home";
        navigation.type = "url";
        navigation.url = url;
        // The menu item must be stored before the activity is built, because MainActivity loads
        // its url on start.
        new DbNavigation(context).addListCategory(Collections.singletonList(navigation), "menu");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the work posted during setup run, so the web view already holds its client and
        // first load.
        idle();
        webView = activity.findViewById(R.id.webView);
        client = shadowOf(webView).getWebViewClient();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static WebResourceRequest request(String url) {
        // Every request is a main-frame GET without redirect, gesture or headers; only the url
        // differs between calls.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void homePatterns() {
        // The homes pattern lists two path alternatives under the same host group as the home
        // pattern.
        sharedPref.saveHomeUrl("https://(mirror-two.example)/.*");
        sharedPref.saveHomesUrl("https://(mirror-two.example)/(manga|chapter)/.*");
    }

    @Test
    public void offlineShowsNoNetworkViewAndRetryLoadsThePage() {
        // A null active network means offline, so start shows the no-network layout and loads
        // nothing.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        start(HOME);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_no_network).getVisibility());
        assertNull(shadowOf(webView).getLastLoadedUrl());

        // With a connected wifi network set, retry hides the layout and loads the menu url, with
        // mixed content never allowed.
        shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_no_network).getVisibility());
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
    }

    @Test
    public void featuresFileBlocksAdsAndLockedContentAndHoldsTheHomePage() {
        // With the local servers running, the first intercepted home request is held: the client
        // answers with its own text/html response and a restart toast, and saves the four
        // patterns.
        LocalServers.start();
        start(HOME);
        assertEquals(HOME, shadowOf(webView).getLastLoadedUrl());

        WebResourceResponse held = client.shouldInterceptRequest(webView, request(HOME));
        assertEquals("text/html", held.getMimeType());
        assertEquals(context.getString(R.string.toast_verification_restart), toast());
        assertEquals("https://(mirror-two.example)/.*", sharedPref.getHomeUrl());
        assertEquals("https://(mirror-two.example)/(manga|chapter)/.*", sharedPref.getHomesUrl());
        // The saved manga and chapter patterns each keep one of the two alternatives of the homes
        // pattern.
        assertEquals("https://(mirror-two.example)/manga/.*", sharedPref.getMangaUrl());
        assertEquals("https://(mirror-two.example)/chapter/.*", sharedPref.getCapituloUrl());

        WebResourceResponse ad = client.shouldInterceptRequest(webView, request("https://cdn.ads.example/banner.js"));
        // Ad requests are answered with an empty response, no mime type and no data, so the page
        // never gets the script.
        assertNull(ad.getMimeType());
        assertNull(ad.getData());
        // While unlock is false, a request for a locked path also gets the empty response.
        WebResourceResponse locked = client.shouldInterceptRequest(webView, request("https://mirror-two.example/locked/page.html"));
        assertNull(locked.getMimeType());

        sharedPref.saveVerification(true);
        // A null result lets the web view load the request itself, so once verification is saved
        // the home page is no longer held.
        assertNull(client.shouldInterceptRequest(webView, request(HOME)));
        sharedPref.saveUnlock(true);
        assertNull(client.shouldInterceptRequest(webView, request("https://mirror-two.example/locked/page.html")));
    }

    @Test
    public void ageNoticeRecordsTheHistoryEntryShownInActivityHistory() {
        homePatterns();
        sharedPref.saveVerification(true);
        sharedPref.savemayorDeEdad(true);
        start(MANGA);

        // A finished page matching the manga pattern, with verification and age both set, shows
        // the notice dialog.
        client.onPageFinished(webView, MANGA);
        idle();
        AlertDialog notice = latestDialog();
        assertTrue(notice.isShowing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Accepting the notice stores the page title mapped to its url in the history file, and
        // the history screen lists that title as its only row.
        assertEquals(MANGA, context.getSharedPreferences("my_history", Context.MODE_PRIVATE).getString(webView.getTitle(), null));
        ListView list = Robolectric.buildActivity(ActivityHistory.class).setup().get().findViewById(R.id.listViewHistory);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(webView.getTitle(), list.getAdapter().getItem(0));
    }

    private void unlockWith(String code) {
        // The unlock button sits in the no-page layout, so this works only after a load error has
        // shown it.
        activity.findViewById(R.id.btn_unlock).performClick();
        idle();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.etCode)).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void loadErrorShowsTheUnlockViewWhoseDialogTakesTheConfigCode() {
        sharedPref.saveVerification(true);
        sharedPref.savemayorDeEdad(true);
        start(HOME);

        // A host lookup error swaps the web view for the no-page layout.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "lookup", HOME);
        idle();
        View noPage = activity.findViewById(R.id.lyt_no_page);
        assertEquals(View.VISIBLE, noPage.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // An empty code and a wrong code each give their own toast and leave unlock false; the
        // config code saves unlock, hides the layout and reloads exactly once.
        unlockWith("");
        assertEquals(context.getString(R.string.toast_enter_code), toast());
        unlockWith("0000");
        assertEquals(context.getString(R.string.toast_invalid_code), toast());
        assertFalse(sharedPref.getUnlock());

        unlockWith("4321");
        assertTrue(sharedPref.getUnlock());
        assertEquals(View.GONE, noPage.getVisibility());
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    private boolean route(String url) {
        // True means the client handled the url itself and the web view does not load it.
        return client.shouldOverrideUrlLoading(webView, request(url));
    }

    @Test
    public void linksAreRoutedByTheirRules() {
        // Links to other hosts leave the app only when the external-browser switch is on.
        saveConfig(true);
        start(HOME);

        // A pdf link is enqueued with DownloadManager and a download toast is shown.
        assertTrue(route("https://mirror-two.example/files/book.pdf"));
        assertEquals(context.getString(R.string.msg_download), toast());
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // The target query parameter picks the action: video opens a chooser, the favorites and
        // history values open those screens, and delete-cache clears the cache with a toast.
        assertTrue(route("https://mirror-two.example/watch?target=video"));
        assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
        assertTrue(route("https://mirror-two.example/?target=url-favorites"));
        assertEquals(ActivityFavorites.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(route("https://mirror-two.example/?target=url-history"));
        assertEquals(ActivityHistory.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(route("https://mirror-two.example/?target=delete-cache"));
        assertEquals(context.getString(R.string.msg_cache_cleared), toast());
        // For custom tabs the url is opened without its target parameter.
        assertTrue(route("https://mirror-two.example/news?target=custom_tabs"));
        assertEquals("https://mirror-two.example/news", nextStarted().getDataString());
        // A package parameter opens the store details page for that package.
        assertTrue(route("https://mirror-two.example/open?package=com.other.app"));
        assertEquals("market://details?id=com.other.app", nextStarted().getDataString());
        assertTrue(route("https://play.google.com/store/apps/details?id=com.other.app"));
        assertEquals("https://play.google.com/store/apps/details?id=com.other.app", nextStarted().getDataString());
        assertTrue(route("https://other.example/page.html"));
        assertEquals("https://other.example/page.html", nextStarted().getDataString());
        // Pages on the same host and asset pages stay in the web view, so false is returned and
        // nothing is started.
        assertFalse(route("https://mirror-two.example/pages/next.html"));
        assertFalse(route("file:///android_asset/about.html"));
        assertTrue(route("mailto:team@garderen.example"));
        assertEquals("mailto:team@garderen.example", nextStarted().getDataString());
        // The queue of started activities is empty, so none of the routed links started an extra
        // activity.
        assertNull(nextStarted());

        assertTrue(route("https://mirror-two.example/?target=url-checker"));
        // The url checker shows a dialog with the address field, and restart-app finishes the
        // activity.
        assertTrue(latestDialog().findViewById(R.id.edt_url) != null);
        assertTrue(route("https://mirror-two.example/?target=restart-app"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressBarAndFullScreenVideo() {
        start(HOME);
        VideoEnabledWebChromeClient chrome = (VideoEnabledWebChromeClient) shadowOf(webView).getWebChromeClient();
        LinearProgressIndicator progressBar = activity.findViewById(R.id.progressBar);
        chrome.onProgressChanged(webView, 40);
        // A partial progress shows the bar with that value; reaching 100 makes it invisible rather
        // than gone.
        assertEquals(40, progressBar.getProgress());
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        chrome.onProgressChanged(webView, 100);
        assertEquals(View.INVISIBLE, progressBar.getVisibility());

        View video = new View(activity);
        // A one-element array lets the lambda record that the custom view callback was called.
        boolean[] hidden = {false};
        // Showing a custom view moves it into the video layout, hides the normal layout and sets
        // the full-screen flag on the decor view; hiding reverses every step and calls the
        // callback.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup videoLayout = activity.findViewById(R.id.main_video_layout);
        assertEquals(View.VISIBLE, videoLayout.getVisibility());
        assertEquals(videoLayout, video.getParent());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_non_video_layout).getVisibility());
        View decor = activity.getWindow().getDecorView();
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);

        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, videoLayout.getVisibility());
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_non_video_layout).getVisibility());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private boolean secure() {
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void homePagesAreSecureUntilOfAge() {
        homePatterns();
        start(HOME);
        // Starting a page that matches the home pattern sets the flag, another host clears it, and
        // once the user is saved as of age the home page no longer sets it.
        client.onPageStarted(webView, HOME, null);
        assertTrue(secure());
        client.onPageStarted(webView, "https://other.example/", null);
        assertFalse(secure());
        sharedPref.savemayorDeEdad(true);
        client.onPageStarted(webView, HOME, null);
        assertFalse(secure());
    }

    @Test
    public void downloadRequestFromThePageIsHandedToDownloadManager() {
        start(HOME);
        // A download started by the page, here audio with length 10, is enqueued once and gives
        // the download toast.
        shadowOf(webView).getDownloadListener().onDownloadStart("https://mirror-two.example/files/song.mp3", "agent", "", "audio/mpeg", 10);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(context.getString(R.string.msg_download), toast());
    }
}
