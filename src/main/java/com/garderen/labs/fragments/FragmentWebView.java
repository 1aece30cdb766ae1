/*
 * Hosts one web page inside MainActivity and rewrites that page using a remote JSON feature
 * config. The page title, type and address come from the fragment arguments. initComponents
 * configures the web view, then loadData either loads the address or, when offline, shows a
 * no-network layout whose retry button calls refreshData. For each resource request, the inner
 * MyWebViewClient downloads the config, keeps its selectors and hide scripts in fields, and writes
 * derived URL patterns and selectors into SharedPref. It then answers the request with an empty,
 * blurred or normal response. When a page finishes, a script built from those fields is injected,
 * and the age-verification or unlock dialogs may appear depending on SharedPref flags.
 */
package com.garderen.labs.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.garderen.labs.R;
import com.garderen.labs.activities.ActivitySettings;
import com.garderen.labs.activities.MainActivity;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.listener.DrawerStateListener;
import com.garderen.labs.listener.WebViewOnTouchListener;
import com.garderen.labs.utils.MyFragment;
import com.garderen.labs.utils.Tools;
import com.garderen.labs.webview.AdvancedWebView;
import com.garderen.labs.webview.VideoEnabledWebChromeClient;
import com.garderen.labs.webview.VideoEnabledWebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdvancedWebView.Listener so the custom web view can report page start and download
 * requests back here; initComponents registers it through webView.setListener(activity, this).
 */
public class FragmentWebView extends MyFragment implements AdvancedWebView.Listener {

    /**
     * rootView is the inflated fragment layout that initView searches; onDestroyView clears it.
     * parentView is the activity's non-video layout, looked up once in onCreateView.
     */
    View rootView, parentView;
    /**
     * Set by a cast in onAttach, so the fragment can only be attached to a MainActivity. Several
     * methods still check it for null before touching the activity.
     */
    private MainActivity activity;
    private LinearProgressIndicator progressBar;
    private LinearLayout lytProgress;
    AdvancedWebView webView;
    private View lytNoPage, lytNoNetwork;
    Button btnRetry, btnUnlock;
    TextView textBlock;
    SharedPref sharedPref;

    /**
     * Comma-joined selector list built from the config's "fragment" array and passed to
     * querySelectorAll in onPageFinished. Until the first config is parsed it is null, and
     * jsString turns that into the JavaScript string "null".
     */
    private String classFragments;
    /**
     * Comma-joined selector list from "borderexclude"; elements matching it are skipped when
     * onPageFinished rounds element corners.
     */
    private String classBorder;
    /**
     * JavaScript statements built from "disableelements" and "disabletext". Both start empty so
     * the page script is still valid before any config has been parsed.
     */
    private String scriptHideElements = "";
    private String scriptHideText = "";
    /**
     * Menu selectors and attributes read from the config. Which config keys fill searchMainMenu
     * and searchMainMenuActive depends on SharedPref.getMainSearch at parse time.
     */
    private String searchMainMenu;
    private String searchMainMenuActive;
    private String searchMainMenuTwoId;
    private String searchMainMenuTwoAttribute;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Filled from the arguments in onCreate. pageUrl is the first address loaded and the fallback
     * for refreshData and the age dialog.
     */
    String pageUrl;
    String pageType;
    String pageTitle;

    private Toolbar toolbar;
    TextView toolbar_title;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other activity type, which makes every
        // later activity call a MainActivity call.
        activity = (MainActivity) context;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = new SharedPref(activity);
        setHasOptionsMenu(true);
        // Keeps this instance, and so its config fields and page arguments, across configuration
        // changes. The view hierarchy and web view are still rebuilt.
        setRetainInstance(true);
        if (getArguments() != null) {
            pageTitle = getArguments().getString("name");
            pageType = getArguments().getString("type");
            if (pageType.equals("assets")) {
                pageUrl = "file:///android_asset/" + getArguments().getString("url");
            } else {
                pageUrl = getArguments().getString("url");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, container, false);
        parentView = activity.findViewById(R.id.main_non_video_layout);
        // initView must run first, because setupToolbar uses the toolbar and title views that
        // initView looks up.
        initView();
        setupToolbar();
        return rootView;
    }

    private void initView() {
        lytProgress = rootView.findViewById(R.id.lyt_progress);
        progressBar = rootView.findViewById(R.id.progressBar);
        // The progress bar colour follows the theme flag once, at view creation; a later theme
        // change needs a new view.
        if (sharedPref.getIsDarkTheme()) {
            progressBar.setIndicatorColor(ContextCompat.getColor(activity, R.color.color_dark_toolbar));
        } else {
            progressBar.setIndicatorColor(ContextCompat.getColor(activity, R.color.color_light_primary));
        }
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.color_light_primary);
        swipeRefreshLayout.setRefreshing(false);
        webView = rootView.findViewById(R.id.webView);
        lytNoNetwork = rootView.findViewById(R.id.lyt_no_network);
        lytNoPage = rootView.findViewById(R.id.lyt_no_page);
        btnRetry = rootView.findViewById(R.id.btn_retry);
        btnUnlock = rootView.findViewById(R.id.btn_unlock);
        textBlock = rootView.findViewById(R.id.txt_block);
        // The unlock button is offered only when the user is flagged as adult and verification is
        // on; in every other case the no-page layout reads as a plain page-not-found message.
        if (sharedPref.getmayorDeEdad() && sharedPref.getVerification()) {
            btnUnlock.setVisibility(View.VISIBLE);
            textBlock.setText(getString(R.string.msg_unlock));
        } else {
            btnUnlock.setVisibility(View.GONE);
            textBlock.setText(getString(R.string.msg_page_not_found));
        }
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar_title = rootView.findViewById(R.id.toolbar_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters here: the drawer needs the toolbar from onCreateView, and restoreState
        // must run before loadData so a saved history is restored. initComponents must install the
        // clients before loadData calls loadUrl.
        super.onActivityCreated(savedInstanceState);
        if (sharedPref.getNavigationDrawer()) {
            activity.setupNavigationDrawer(toolbar);
        }
        if (savedInstanceState != null) {
            // Restores the back/forward history saved by onSaveInstanceState. loadData still calls
            // loadUrl(pageUrl) afterwards.
            webView.restoreState(savedInstanceState);
        }
        if (sharedPref.getGeolocation()) {
            Tools.checkPermissionAccessLocation(this);
        }
        initComponents();
        loadData();
        // Pull-to-refresh reloads the current address rather than pageUrl; see refreshData.
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);
    }

    /**
     * Holds an activity result that arrived while webView was null, so it can be replayed once a
     * permission is granted in onRequestPermissionsResult.
     */
    private int mStoredActivityRequestCode;
    private int mStoredActivityResultCode;
    private Intent mStoredActivityResultIntent;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (webView != null) {
            // The result goes to AdvancedWebView, which decides what the request code means.
            webView.onActivityResult(requestCode, resultCode, intent);
        } else {
            // Keep the result until the web view exists again
            mStoredActivityRequestCode = requestCode;
            mStoredActivityResultCode = resultCode;
            mStoredActivityResultIntent = intent;
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "WebViewFactoryMethodUseDetector", "ClickableViewAccessibility"})
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The saved web view state is what onActivityCreated hands to restoreState after the view
        // is recreated.
        super.onSaveInstanceState(outState);

        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the storage and location request codes replay a stored result. A stored result is
        // replayed on the first granted entry; after that the intent is cleared, so later granted
        // entries in the same array do nothing.
        if (requestCode == Tools.REQUEST_WRITE_EXTERNAL_STORAGE || requestCode == Tools.REQUEST_ACCESS_LOCATION) {
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_GRANTED) {
                    if (mStoredActivityResultIntent != null && webView != null) {
                        webView.onActivityResult(mStoredActivityRequestCode, mStoredActivityResultCode, mStoredActivityResultIntent);
                        mStoredActivityRequestCode = 0;
                        mStoredActivityResultCode = 0;
                        mStoredActivityResultIntent = null;
                    }
                }
            }
        }
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initComponents() {
        // HTTPS pages may not load HTTP sub-resources at all, whatever the page asks for.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // Safe Browsing can only be switched on from API 26 (O), where this setter was added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(true);
        }

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // CookieManager is process-wide, so accepting cookies here, including third-party ones for
        // this web view, affects every web view in the app.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        // DOM storage and the web database are enabled only together with the default cache mode.
        // With the cache preference off, the web view keeps its own defaults.
        if (sharedPref.getCache()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setDatabaseEnabled(true);
        }
        // An empty preference keeps the built-in user agent. getUserAgent must not return null,
        // because isEmpty is called on it.
        if (!sharedPref.getUserAgent().isEmpty()) {
            webView.getSettings().setUserAgentString(sharedPref.getUserAgent());
        }
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(sharedPref.getBuiltInZoomControls());
        // Routes AdvancedWebView's listener callbacks (onPageStarted, onDownloadRequested and the
        // empty ones below) to this fragment.
        webView.setListener(activity, this);

        // Geolocation is enabled both on the settings and on AdvancedWebView, which tracks the
        // flag separately; location permission was already requested in onActivityCreated.
        if (sharedPref.getGeolocation()) {
            webView.getSettings().setGeolocationEnabled(true);
            webView.setGeolocationEnabled(true);
        }
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        View nonVideoLayout = activity.findViewById(R.id.main_non_video_layout);
        ViewGroup videoLayout = activity.findViewById(R.id.main_video_layout);
        // VideoEnabledWebChromeClient moves full-screen video into the activity's video layout and
        // back, using loadingView while video buffers and progressBar for page progress. The cast
        // requires the layout's web view to be a VideoEnabledWebView.
        View loadingView = activity.getLayoutInflater().inflate(R.layout.lyt_progress, null);
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, (VideoEnabledWebView) webView, progressBar);
        webChromeClient.setOnToggledFullscreen(new WebViewToggledFullscreenCallback());
        webView.setWebChromeClient(webChromeClient);
        // Installed after setListener, so page loading, errors, request interception and link
        // routing all go through MyWebViewClient below.
        webView.setWebViewClient(new MyWebViewClient());
        // The activity is passed as the DrawerStateListener, so the back key can both navigate
        // history and talk to the drawer.
        webView.setOnKeyListener(new WebViewOnKeyDownListener(activity));
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new WebViewOnTouchListener());
    }

     private void loadData() {
        // When offline, the web view is hidden behind the no-network layout and the retry button
        // is armed. The page is not queued; it loads only when the user retries while online.
        if (activity != null) {
            if (Tools.isOnline(activity)) {
                webView.loadUrl(pageUrl);
            } else {
                showProgress(false);
                showSwipeRefresh(false);
                // The refresh spinner is cleared after a 1000 ms delay rather than at once.
                Tools.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
                lytNoNetwork.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                retryData();
            }
        }
    }

    /**
     * Works like loadData but reloads the address currently shown, so a user deep in a site stays
     * on that page. The web view stays hidden here and becomes visible again only when
     * MyWebViewClient.onPageFinished runs without an error.
     */
    public void refreshData() {
        if (activity != null) {
            if (Tools.isOnline(activity)) {
                showProgress(true);
                showSwipeRefresh(true);
                lytNoNetwork.setVisibility(View.GONE);
                lytNoPage.setVisibility(View.GONE);
                String reloadUrl = webView.getUrl();
                // getUrl is null or empty when nothing has loaded yet, for example after an
                // offline first attempt, so pageUrl is used instead.
                if (reloadUrl == null || reloadUrl.isEmpty()) {
                    reloadUrl = pageUrl;
                }
                webView.loadUrl(reloadUrl);
            } else {
                showProgress(false);
                showSwipeRefresh(false);
                lytNoNetwork.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                // Re-arms the retry button, so repeated offline refreshes keep the retry path
                // working.
                retryData();
            }
        }
    }

    private void retryData() {
        // Each call replaces the previous click listener instead of adding another.
        btnRetry.setOnClickListener(v -> refreshData());
    }


    /**
     * mSuccess links onReceivedError and onPageFinished. An error clears it so the finish handler
     * skips its page work, and the finish handler sets it back to true for the next load.
     */
    private class MyWebViewClient extends WebViewClient {

        private boolean mSuccess = true;

        // Loads the remote feature config, then blocks, blurs or passes the request based on it
        @SuppressLint("DiscouragedApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The web view calls this on a background thread, which is why the config download and
            // the blocking Glide call below can run here. Both preference addresses fall back to
            // built-in defaults when null or empty.
            String url = request.getUrl().toString();
            String jsonUrl1 = (sharedPref.getURLFeatures() == null || sharedPref.getURLFeatures().isEmpty())
                    ? "https://features-one.example/json/features.json"
                    : sharedPref.getURLFeatures();
            String jsonUrl2 = (sharedPref.getURLFeaturesTwo() == null || sharedPref.getURLFeaturesTwo().isEmpty())
                    ? "https://features-two.example/features.json"
                    : sharedPref.getURLFeaturesTwo();
            String[] jsonUrls = {jsonUrl1, jsonUrl2};
            String jsonString = null;
            // The second address is tried only when the first returns null, that is on a non-200
            // status or an I/O error. If both fail, parsing is skipped and only the home-address
            // check at the end applies, using patterns stored earlier.
            for (String jsonUrl : jsonUrls) {
                jsonString = loadJsonFromUrl(jsonUrl);
                if (jsonString != null) {
                    break;
                }
            }
            if (jsonString != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    JSONArray cssItems = jsonObject.optJSONArray("css");
                    // Only the first object of "css" is read. Fields whose arrays are missing keep
                    // their values from an earlier parse.
                    if (cssItems != null && cssItems.length() > 0) {
                        JSONObject cssItem = cssItems.optJSONObject(0);
                        JSONArray classFragmentsArray = cssItem.optJSONArray("fragment");
                        JSONArray classBorderArray = cssItem.optJSONArray("borderexclude");
                        if (classFragmentsArray != null) {
                            StringBuilder classFragmentsBuilder = new StringBuilder();
                            // The ", " separator turns the array into one selector list:
                            // ["div.ad", ".popup"] becomes "div.ad, .popup", which
                            // querySelectorAll accepts as a single argument.
                            for (int i = 0; i < classFragmentsArray.length(); i++) {
                                classFragmentsBuilder.append(classFragmentsArray.optString(i));
                                if (i < classFragmentsArray.length() - 1) {
                                    classFragmentsBuilder.append(", ");
                                }
                            }
                            classFragments = classFragmentsBuilder.toString();
                        }

                        if (classBorderArray != null) {
                            StringBuilder classBorderBuilder = new StringBuilder();
                            for (int i = 0; i < classBorderArray.length(); i++) {
                                classBorderBuilder.append(classBorderArray.optString(i));
                                if (i < classBorderArray.length() - 1) {
                                    classBorderBuilder.append(", ");
                                }
                            }
                            classBorder = classBorderBuilder.toString();
                        }

                        // The main-search flag picks between two key sets describing two menu
                        // layouts, and onPageFinished branches on the same flag.
                        if (sharedPref.getMainSearch()) {
                            searchMainMenu = cssItem.optString("searchmainmenu");
                            searchMainMenuActive = cssItem.optString("searchmainmenuactive");
                        } else {
                            searchMainMenu = cssItem.optString("searchmainmenutwo");
                            searchMainMenuActive = cssItem.optString("searchmainmenuactivetwo");
                        }

                        searchMainMenuTwoAttribute = cssItem.optString("searchmainmenutwoattribute");
                        searchMainMenuTwoId = cssItem.optString("searchmainmenutwoid");

                        StringBuilder scriptHideElementsBuilder = new StringBuilder();
                        JSONArray disableelements = cssItem.optJSONArray("disableelements");
                        if (disableelements != null && disableelements.length() > 0) {
                            for (int i = 0; i < disableelements.length(); i++) {
                                String item = disableelements.optString(i);
                                // Each item is "classNames index", split at the last space, so it
                                // must contain a space or substring(0, -1) throws. For "top banner
                                // 2", className is "top banner" and number is "2", giving
                                // document.getElementsByClassName("top banner")["2"].style.display
                                // = 'none'.
                                int lastSpaceIndex = item.lastIndexOf(" ");
                                String number = item.substring(lastSpaceIndex + 1);
                                String className = item.substring(0, lastSpaceIndex);
                                scriptHideElementsBuilder.append("        document.getElementsByClassName(")
                                        .append(jsString(className)).append(")[")
                                        .append(jsString(number)).append("].style.display = 'none';\n");
                            }
                        }
                        // Reassigned on every parse, so entries removed from the config stop being
                        // hidden on the next request.
                        scriptHideElements = scriptHideElementsBuilder.toString();

                        StringBuilder scriptHideTextBuilder = new StringBuilder();
                        JSONArray disableText = cssItem.optJSONArray("disabletext");
                        if (disableText != null && disableText.length() > 0) {
                            for (int i = 0; i < disableText.length(); i++) {
                                // Each item is "text tag", split at the last space. For "Read more
                                // a", every <a> whose trimmed textContent equals "Read more" is
                                // removed by the generated loop.
                                String item = disableText.optString(i).trim();
                                int lastSpaceIndex = item.lastIndexOf(" ");
                                String innerText = item.substring(0, lastSpaceIndex).trim();
                                String tagName = item.substring(lastSpaceIndex + 1).trim();
                                scriptHideTextBuilder.append("        var elements = document.getElementsByTagName(").append(jsString(tagName)).append(");\n");
                                scriptHideTextBuilder.append("        for (var i = 0; i < elements.length; i++) {\n");
                                scriptHideTextBuilder.append("            if (elements[i].textContent.trim() === ").append(jsString(innerText)).append(") {\n");
                                scriptHideTextBuilder.append("                elements[i].remove();\n");
                                scriptHideTextBuilder.append("            }\n");
                                scriptHideTextBuilder.append("        }\n");
                            }
                        }
                        scriptHideText = scriptHideTextBuilder.toString();

                        String savedElementImages;
                        String savedElementChapter;
                        String savedElementImageTag;

                        // Image and chapter selectors also come from one of two key sets. They are
                        // stored in SharedPref rather than in fields, so they outlive this
                        // fragment.
                        if (sharedPref.getMainSearch()) {
                            savedElementImages = cssItem.optString("elementimages");
                            savedElementChapter = cssItem.optString("elementchapter");
                            savedElementImageTag = cssItem.optString("elementimagetag");
                        } else {
                            savedElementImages = cssItem.optString("elementimagestwo");
                            savedElementChapter = cssItem.optString("elementchaptertwo");
                            savedElementImageTag = cssItem.optString("elementimagetagtwo");
                        }

                        // An empty config value never overwrites a stored selector.
                        // TextUtils.equals treats a null stored value as different, so the first
                        // non-empty value is always written.
                        if (!savedElementImages.isEmpty() && !TextUtils.equals(sharedPref.getElementImagesSelector(), savedElementImages)) {
                            sharedPref.saveElementImagesSelector(savedElementImages);
                        }

                        if (!savedElementChapter.isEmpty() && !TextUtils.equals(sharedPref.getElementChapterSelector(), savedElementChapter)) {
                            sharedPref.saveElementChapterSelector(savedElementChapter);
                        }

                        if (!savedElementImageTag.isEmpty() && !TextUtils.equals(sharedPref.getElementImageTag(), savedElementImageTag)) {
                            sharedPref.saveElementImageTag(savedElementImageTag);
                        }
                    }
                    JSONArray adUrls = jsonObject.optJSONArray("ads");
                    if (adUrls != null) {
                        for (int i = 0; i < adUrls.length(); i++) {
                            String adUrl = adUrls.optString(i);
                            if (url.contains(adUrl)) {
                                return new WebResourceResponse(null, null, null);
                            }
                        }
                    }
                    // These content rules apply only while the unlock preference is off. Domains
                    // in "domains" and "domainimages" are base64 and decoded by
                    // Tools.decodeBase64Urls.
                    if (!sharedPref.getUnlock()) {
                        JSONArray scripts = jsonObject.optJSONArray("content");
                        if (scripts != null && scripts.length() > 0) {
                            for (int i = 0; i < scripts.length(); i++) {
                                JSONObject script = scripts.optJSONObject(i);
                                JSONArray base64Urls = script.optJSONArray("domains");
                                JSONArray scriptUrls = script.optJSONArray("url");
                                JSONArray base64UrlsImages = script.optJSONArray("domainimages");
                                JSONArray scriptUrlsImages = script.optJSONArray("urlimage");
                                List<String> scriptDomains = Tools.decodeBase64Urls(base64Urls);
                                List<String> scriptDomainsImages = Tools.decodeBase64Urls(base64UrlsImages);
                                if (scriptUrls != null) {
                                    for (int j = 0; j < scriptDomains.size(); j++) {
                                        for (int k = 0; k < scriptUrls.length(); k++) {
                                            String scriptUrlString = scriptUrls.optString(k);
                                            String combinedUrl = scriptDomains.get(j) + scriptUrlString;
                                            if (url.matches(combinedUrl)) {
                                                return new WebResourceResponse(null, null, null);
                                            }
                                        }
                                    }
                                }
                                // Image rules run only when there is an activity for Glide and at
                                // least one decoded image domain. A matching image is fetched
                                // again through Glide, blurred and served in place of the
                                // original.
                                if (scriptUrlsImages != null && activity != null && !scriptDomainsImages.isEmpty()) {
                                    for (String baseURL : scriptDomainsImages) {
                                        for (int k = 0; k < scriptUrlsImages.length(); k++) {
                                            String scriptUrlString = scriptUrlsImages.optString(k);
                                            String combinedUrl = baseURL + scriptUrlString;
                                            if (url.matches(combinedUrl)) {
                                                // Serve a blurred copy of the matched image
                                                Bitmap bitmap;
                                                try {
                                                    // submit().get() blocks until the bitmap is decoded;
                                                    // that is acceptable only because this callback runs
                                                    // off the main thread. BlurTransformation(90) sets
                                                    // the blur radius.
                                                    bitmap = Glide.with(activity)
                                                            .asBitmap()
                                                            .load(url)
                                                            .transform(new BlurTransformation(90))
                                                            .submit()
                                                            .get();
                                                    try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                                                        // PNG is lossless, so the quality argument 100 has
                                                        // no effect; the bytes are wrapped in a stream that
                                                        // the web view reads as an image/png body.
                                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                                                        byte[] bitmapData = outputStream.toByteArray();
                                                        ByteArrayInputStream inputStream = new ByteArrayInputStream(bitmapData);
                                                        return new WebResourceResponse("image/png", null, inputStream);
                                                    } catch (IOException e) {
                                                        // Closing a ByteArrayOutputStream does not do I/O,
                                                        // but try-with-resources still requires this
                                                        // handler; any IOException is rethrown unchecked.
                                                        throw new RuntimeException(e);
                                                    }
                                                } catch (InterruptedException | ExecutionException e) {
                                                    Log.e("TAG", "InterruptedException | ExecutionException", e);
                                                    // A failed or interrupted download gives the page an
                                                    // empty body instead of the unblurred image.
                                                    return new WebResourceResponse(null, null, null);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs whatever the unlock state. getJSONArray and getJSONObject throw
                    // JSONException when "content" or its first "domains" is missing, so pattern
                    // derivation stops there and is logged below.
                    JSONArray dataArray = jsonObject.getJSONArray("content");
                    if (dataArray.length() > 0) {
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        JSONArray base64UrlsArray = dataObject.getJSONArray("domains");
                        JSONArray urlFiltersArray = dataObject.optJSONArray("subs");
                        StringBuilder finalHomeUrl = new StringBuilder("https://(");
                        for (int i = 0; i < base64UrlsArray.length(); i++) {
                            String encodedDomain = base64UrlsArray.getString(i);
                            String decodedDomain = new String(Base64.decode(encodedDomain, Base64.DEFAULT));
                            String domainWithPath = decodedDomain.replaceFirst("^https://", "");
                            String domainOnly = domainWithPath.replaceFirst("/.*$", "");
                            finalHomeUrl.append(domainOnly);

                            if (i < base64UrlsArray.length() - 1) {
                                finalHomeUrl.append("|");
                            }
                        }
                        finalHomeUrl.append(")");
                        // Joins the "subs" path segments the same way, for example
                        // "(manga|chapter)". With no subs the group is "()".
                        StringBuilder urlFiltersBuilder = new StringBuilder("(");
                        if (urlFiltersArray != null && urlFiltersArray.length() > 0) {
                            for (int i = 0; i < urlFiltersArray.length(); i++) {
                                urlFiltersBuilder.append(urlFiltersArray.getString(i));
                                if (i < urlFiltersArray.length() - 1) {
                                    urlFiltersBuilder.append("|");
                                }
                            }
                        }
                        urlFiltersBuilder.append(")");
                        final String homeUrl = finalHomeUrl + "/.*";
                        final String homesUrl = finalHomeUrl + "/" + urlFiltersBuilder + "/.*";
                        String searchBaseUrl;
                        if (urlFiltersArray != null && urlFiltersArray.length() > 0) {
                            searchBaseUrl = urlFiltersArray.optString(0) + "/.*";
                        } else {
                            searchBaseUrl = ".*";
                        }
                        final String mangaUrl = finalHomeUrl + "/" + searchBaseUrl;

                        String chapterBaseUrl;
                        if (urlFiltersArray != null && urlFiltersArray.length() > 1) {
                            chapterBaseUrl = urlFiltersArray.optString(1) + "/.*";
                        } else {
                            chapterBaseUrl = ".*";
                        }
                        final String capituloUrl = finalHomeUrl + "/" + chapterBaseUrl;

                        // Each pattern is written only when it changed, so repeated requests with
                        // the same config do not rewrite preferences.
                        if (!TextUtils.equals(sharedPref.getHomeUrl(), homeUrl)) {
                            sharedPref.saveHomeUrl(homeUrl);
                        }
                        if (!TextUtils.equals(sharedPref.getHomesUrl(), homesUrl)) {
                            sharedPref.saveHomesUrl(homesUrl);
                        }
                        if (!TextUtils.equals(sharedPref.getMangaUrl(), mangaUrl)) {
                            sharedPref.saveMangaUrl(mangaUrl);
                        }
                        if (!TextUtils.equals(sharedPref.getCapituloUrl(), capituloUrl)) {
                            sharedPref.saveCapituloUrl(capituloUrl);
                        }
                    }
                } catch (JSONException e) {
                    // After a parse error, the fields and stored patterns keep their previous
                    // values and the request still reaches the home-address check.
                    Log.e("TAG", "JSONException", e);
                }
            }
             // getHomeUrl must hold a non-null regex here. With verification off, every request
             // matching the home pattern gets an empty HTML page. The toast goes through
             // runOnUiThread because this method runs on a background thread.
             if (url.matches(sharedPref.getHomeUrl()) && !sharedPref.getVerification()) {
                if (activity != null) {
                    activity.runOnUiThread(() -> activity.showToast(getString(R.string.toast_verification_restart)));
                }
                return new WebResourceResponse("text/html", "UTF-8", new ByteArrayInputStream("".getBytes()));
            }

            // Returning the default response lets the web view load the resource normally.
            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Returns the response body for a 200 status, or null for any other status or an
         * IOException. readLine drops line breaks, so the body arrives joined into one line.
         */
        private String loadJsonFromUrl(String jsonUrl) {
            String jsonString = null;
            try {
                URL url = new URL(jsonUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    StringBuilder stringBuilder = new StringBuilder();
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                    }
                    jsonString = stringBuilder.toString();
                } else {
                    connection.disconnect();
                }
            } catch (IOException e) {
                 Log.e("TAG", "IOException", e);
            }
            return jsonString;
        }

        /**
         * The script is built from the fields as they are when the page finishes, so it reflects
         * the newest config parsed during that load. Preference booleans are concatenated as
         * JavaScript literals: with main search on, the branch reads "if (true) {". When locked,
         * the hide-element statements always run; when unlocked, they run only in safe mode. Every
         * element not matching classBorder gets a 5px corner radius, and all footer elements are
         * hidden.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // Script that cleans up the loaded page using the selectors from the feature config
            String allScript = "(function() {" +
                    "     var elementsFragments = document.querySelectorAll(" + jsString(classFragments) + ");" +
                    "    elementsFragments.forEach(function(element) { element.remove(); });" +
                    scriptHideText +
                    "    if (" + sharedPref.getMainSearch() + ") {" +
                    "    var searchMainMenuActive = document.querySelector(" + jsString(searchMainMenu) + ");" +
                    "    if (searchMainMenuActive) { searchMainMenuActive.classList.add(" + jsString(searchMainMenuActive) + "); }" +
                    "    } else {" +
                    "    var navbarButton = document.querySelector(" + jsString(searchMainMenu) + ");" +
                    "    if (navbarButton) {" +
                    "        navbarButton.classList.remove(" + jsString(searchMainMenuActive) + ");" +
                    "        navbarButton.setAttribute(" + jsString(searchMainMenuTwoAttribute) + ", 'true');" +
                    "        var navbarCollapse = document.getElementById(" + jsString(searchMainMenuTwoId) + ");" +
                    "        if (navbarCollapse) {" +
                    "            navbarCollapse.classList.add('in');" +
                    "            navbarCollapse.style.height = 'auto';" +
                    "        }" +
                    "    }" +
                    "    }" +
                    "    if (" + !sharedPref.getUnlock() + ") {" +
                     scriptHideElements +
                    "    } else {" +
                    "        if (" + sharedPref.getSafeMode() + ") {" +
                     scriptHideElements +
                    "        }" +
                    "    }" +
                    "    var elementsBorder = document.querySelectorAll('*');" +
                    "    elementsBorder.forEach(function(element) {" +
                    "        if (!element.matches(" + jsString(classBorder) + ")) {" +
                    "            element.style.borderRadius = '5px';" +
                    "        }" +
                    "    });" +
                    "    var footer = document.getElementsByTagName('footer');" +
                    "    for (var i = 0; i < footer.length; i++) {" +
                    "       footer[i].style.display = 'none';" +
                    "    }" +
                    "})()";
            // When the load reported an error, mSuccess is false, so the script, the reveal of the
            // web view and the dialogs are skipped for that page. It is then reset so the next
            // load starts clean.
            runTaskCallback(() -> {
                if (activity != null && mSuccess) {
                    webView.evaluateJavascript(allScript, null);
                    swipeRefreshLayout.setRefreshing(false);
                    webView.setVisibility(View.VISIBLE);
                    // Flushes cookies to persistent storage so sessions survive a restart.
                    CookieManager.getInstance().flush();
                    // The age dialog appears only on pages matching both the home pattern and the
                    // section pattern, and only while verification is on.
                    if (url.matches(sharedPref.getHomeUrl()) && sharedPref.getVerification() && url.matches(sharedPref.getHomesUrl()))
                    {
                        activity.runOnUiThread(() -> showAgeVerificationDialog());
                    }
                    // Once the user is flagged adult, the menu-options flag is set on the next
                    // successful page. invalidateOptionsMenu then rebuilds the menu against it.
                    if (sharedPref.getmayorDeEdad() && !sharedPref.getMenuOptions()) {
                        sharedPref.saveMenuOptions(true);
                    }
                    requireActivity().invalidateOptionsMenu();
                }
                mSuccess = true;
            });
        }

        /**
         * The deprecated four-argument overload reports unrecoverable errors for the main page. It
         * clears mSuccess and the menu-options flag, then hides the web view.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            runTaskCallback(() -> {
                if (activity != null) {
                    mSuccess = false;
                    sharedPref.saveMenuOptions(false);
                    showProgress(false);
                    swipeRefreshLayout.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
                    webView.setVisibility(View.GONE);
                    // While unlocked, the listed network-type errors show a non-cancelable
                    // server-unavailable dialog. Every other error, and every error while locked,
                    // shows the no-page layout. The banner ad is hidden while a dialog is open and
                    // shown again after it closes.
                    if (sharedPref.getUnlock() && (errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_BAD_URL || errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME || errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS || errorCode == WebViewClient.ERROR_IO)) {
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showBannerAd(false);
                        }
                        new MaterialAlertDialogBuilder(requireContext())
                                .setTitle(getString(R.string.dialog_server_unavailable))
                                .setMessage(getString(R.string.dialog_server_unavailable_message))
                                .setPositiveButton(getString(R.string.dialog_option_ok), (dialog, which) -> {
                                    dialog.dismiss();
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).showBannerAd(true);
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        lytNoPage.setVisibility(View.VISIBLE);
                        // The click handler is reinstalled on each error; the button itself is
                        // visible only when initView found the adult and verification flags set.
                        btnUnlock.setOnClickListener(btn -> {
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showBannerAd(false);
                            }
                            View viewInfo = LayoutInflater.from(activity).inflate(R.layout.item_input, null);
                            new MaterialAlertDialogBuilder(activity)
                                    .setTitle(getString(R.string.dialog_unlock_content))
                                    .setMessage(getString(R.string.dialog_unlock_content_message) + " " + activity.getString(R.string.app_name))
                                    .setView(viewInfo)
                                    .setPositiveButton(getString(R.string.btn_unlock), (dialog, which) -> {
                                        // The trimmed code is compared with
                                        // SharedPref.getCodeUnlock. An empty or wrong code shows a
                                        // toast and stores unlock as false.
                                        String enteredCode = Objects.requireNonNull(((TextInputEditText) viewInfo.findViewById(R.id.etCode)).getText()).toString().trim();
                                        if (enteredCode.isEmpty()) {
                                            activity.showToast(getString(R.string.toast_enter_code));
                                            sharedPref.saveUnlock(false);
                                        } else if (enteredCode.equals(sharedPref.getCodeUnlock())) {
                                            sharedPref.saveUnlock(true);
                                            lytNoPage.setVisibility(View.GONE);
                                            // On success the page is reloaded at once and again
                                            // after 2 s, and the web view is shown after 3 s. A
                                            // Handler with no looper argument uses the click
                                            // thread's looper, here the main thread.
                                            webView.reload();
                                            new Handler().postDelayed(() -> webView.reload(), 2000);
                                            new Handler().postDelayed(() -> webView.setVisibility(View.VISIBLE), 3000);
                                        } else {
                                            activity.showToast(getString(R.string.toast_invalid_code));
                                            sharedPref.saveUnlock(false);
                                        }
                                        dialog.dismiss();
                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).showBannerAd(true);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.dialog_option_cancel), (dialog, which) -> {
                                        dialog.dismiss();
                                        if (getActivity() instanceof MainActivity) {
                                            ((MainActivity) getActivity()).showBannerAd(true);
                                        }
                                    })
                                    .setCancelable(false)
                                    .show();
                        });
                    }
                }
            });
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The progress layout is shown at the start of every navigation this client sees. The
            // back-key listener hides it again.
            lytProgress.setVisibility(View.VISIBLE);
            // Downloads never load in the web view, since true is returned either way. Above API
            // 28 (P) no storage permission is checked; on older versions the download happens only
            // if Tools.checkPermissionWriteExternalStorage returns true.
            if (Tools.isDownloadableFile(url) || url.contains("?target=download")) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    activity.showToast(getString(R.string.msg_download));
                    Tools.downloadFile(activity, url, Tools.getFileName(url));
                } else if (Tools.checkPermissionWriteExternalStorage(FragmentWebView.this)) {
                    activity.showToast(getString(R.string.msg_download));
                    Tools.downloadFile(activity, url, Tools.getFileName(url));
                }
                return true;
            }
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Marker checks run in this order and the first match wins. A URL containing both
                // "target=image" and "package=" opens the chooser, not the external app.
                if (url.contains("target=video") || url.contains("target=audio") || url.contains("target=image")) {
                    Tools.startIntentChooserActivity(activity, url);
                    return true;
                } else if (url.contains("target=url-checker")) {
                    activity.urlChecker();
                    return true;
                } else if (url.contains("target=url-favorites")) {
                    activity.viewFavorites();
                    return true;
                } else if (url.contains("target=url-history")) {
                    activity.viewHistory();
                    return true;
                } else if (url.contains("target=delete-cache")) {
                    activity.deleteCache();
                    return true;
                } else if (url.contains("target=restart-app")) {
                    activity.restartApp();
                    return true;
                } else if (url.contains("?target=custom_tabs")) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    // The "?target=custom_tabs" marker is removed before the address is opened in
                    // a Custom Tab.
                    customTabsIntent.launchUrl(activity, Uri.parse(url.replace("?target=custom_tabs", "")));
                    return true;
                } else if (url.contains("package=")) {
                    Tools.startExternalApplication(activity, url);
                    return true;
                }
                // The activity is told about every http(s) address that passes the marker checks,
                // even ones then handed to an external browser.
                activity.onLoadUrl(url);
                boolean isLinkExternal = isLinkExternal(url);
                boolean isLinkInternal = isLinkInternal(url);
                boolean openLinkInExternalBrowser = sharedPref.getOpenLinkInExternalBrowser();
                // An address on the external list always leaves the app. An address on neither
                // list leaves only when the external-browser preference is on. Returning false
                // lets the web view load it itself.
                if (isLinkExternal || (!isLinkInternal && openLinkInExternalBrowser)) {
                    Tools.startWebActivity(activity, url);
                    return true;
                } else {
                    showProgress(true);
                    showSwipeRefresh(true);
                    return false;
                }
            } else if (url.startsWith("file://")) {
                activity.onLoadUrl(url);
                return false;
            }
            // Any other scheme is passed to Tools.startIntentActivity, whose result tells the web
            // view whether to skip the load.
            return Tools.startIntentActivity(getContext(), url);
        }
    }

    /**
     * String.valueOf maps null to "null" before quoting. JSONObject.quote adds the surrounding
     * quotes and escapes quotes, backslashes and control characters, so the config value a"b
     * becomes "a\"b" and stays within one JavaScript string literal.
     */
    private static String jsString(String value) {
        return JSONObject.quote(String.valueOf(value));
    }

    private void showProgress(boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // Hiding is delayed by 1000 ms on the main looper, so this can be called from
            // callbacks on any thread. INVISIBLE keeps the bar's layout space.
            new Handler(Looper.getMainLooper()).postDelayed(() -> progressBar.setVisibility(View.INVISIBLE), 1000);
        }
    }

    private void showSwipeRefresh(boolean show) {
    }

   /**
    * Not-adult users get a dialog that opens ActivitySettings and reloads pageUrl. Adult users get
    * a notice that reloads the page while menu options are still unset, and otherwise records the
    * page with Tools.addHistory.
    */
   private void showAgeVerificationDialog() {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showBannerAd(false);
        }
        if (!sharedPref.getmayorDeEdad()) {
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(getString(R.string.dialog_verify_age))
                    .setMessage(getString(R.string.dialog_content_warning_age))
                    .setPositiveButton(getString(R.string.dialog_button_verify), (dialog, which) -> {
                        // Posting with a zero delay moves the work after the click callback
                        // returns. webView is checked for null for stopLoading, but loadUrl relies
                        // on it still being set.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            if (webView != null) {
                                webView.stopLoading();
                            }
                            Intent intent = new Intent(getContext(), ActivitySettings.class);
                            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing settings activity in the
                            // task instead of stacking a new copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                             webView.loadUrl(pageUrl);
                            dialog.dismiss();
                            if (getActivity() instanceof MainActivity) {
                                ((MainActivity) getActivity()).showBannerAd(true);
                            }
                        }, 0);
                    })
                    .setCancelable(false)
                    .show();
        } else {
            new MaterialAlertDialogBuilder(activity)
                    .setTitle(getString(R.string.dialog_notice))
                    .setMessage(getString(R.string.dialog_content_warning))
                    .setPositiveButton(getString(R.string.dialog_option_ok), (dialog, which) -> {
                        dialog.dismiss();
                        if (getActivity() instanceof MainActivity) {
                            ((MainActivity) getActivity()).showBannerAd(true);
                        }
                        // The same adult and menu-options test as onPageFinished: the first
                        // confirmed page reloads so the menu can update, and later ones are added
                        // to history.
                        if (sharedPref.getmayorDeEdad() && !sharedPref.getMenuOptions()) {
                            webView.reload();
                        } else {
                            Tools.addHistory(activity, webView);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Called by VideoEnabledWebChromeClient when video enters or leaves full screen. System bars
     * are hidden while full screen and restored afterwards.
     */
    private class WebViewToggledFullscreenCallback implements VideoEnabledWebChromeClient.ToggledFullscreenCallback {

        @Override
        public void toggledFullscreen(boolean fullscreen) {
            if (activity != null) {
                if (fullscreen) {
                    Tools.hideSystemUI(activity);
                } else {
                    Tools.showSystemUI(activity);
                }
            }
        }
    }

    @SuppressLint("UnsafeImplicitIntentLaunch")
    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {
        // Download requests from AdvancedWebView check storage permission on every API level. The
        // link path in shouldOverrideUrlLoading skips that check above API 28.
        if (Tools.checkPermissionWriteExternalStorage(FragmentWebView.this)) {
            activity.showToast(getString(R.string.msg_download));
            Tools.downloadFile(activity, url, Tools.getFileName(url));
        }
    }

    /**
     * On pages matching the stored home pattern, FLAG_SECURE is set for users not flagged adult,
     * which blocks screenshots and screen recording of the window. It is cleared for adults and
     * for every other page. getHomeUrl must not be null here, since it is used as a regex.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        if (activity != null) {
            Window window = activity.getWindow();
            if (window != null) {
                if (url != null && url.matches(sharedPref.getHomeUrl())) {
                    if (sharedPref.getmayorDeEdad()) {
                        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    } else {
                        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
                    }
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }
        }
    }

    /**
     * Left empty; page finish and error handling happen in MyWebViewClient instead.
     */
    @Override
    public void onPageFinished(String url) {}

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onExternalPageRequest(String url) {}

    /**
     * Substring test against Tools.LINKS_OPENED_IN_EXTERNAL_BROWSER; an empty list returns false.
     */
    private boolean isLinkExternal(String url) {
        for (String linkUrl : Tools.LINKS_OPENED_IN_EXTERNAL_BROWSER) {
            if (url.contains(linkUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same test against the internal list. It only matters when the external-browser preference is
     * on.
     */
    private boolean isLinkInternal(String url) {
        for (String linkUrl : Tools.LINKS_OPENED_IN_INTERNAL_WEBVIEW) {
            if (url.contains(linkUrl)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The drawer listener is held through a WeakReference, so this listener does not keep the
     * activity alive after the web view outlives it.
     */
    public class WebViewOnKeyDownListener implements View.OnKeyListener {
        private final WeakReference<DrawerStateListener> mDrawerStateListener;

        public WebViewOnKeyDownListener(DrawerStateListener listener) {
            this.mDrawerStateListener = new WeakReference<>(listener);
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only ACTION_DOWN of the back key is handled and consumed. Other keys, key-up events,
            // and a cleared listener return false so default handling continues.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                WebView webView = (WebView) view;
                DrawerStateListener drawerStateListener = mDrawerStateListener.get();
                if (drawerStateListener != null && keyCode == KeyEvent.KEYCODE_BACK) {
                    // History goes back only while the drawer is closed. With the drawer open or
                    // no history, the activity decides, for example by closing the drawer or
                    // leaving the screen.
                    if (webView.canGoBack() && !drawerStateListener.isDrawerOpen()) {
                        webView.goBack();
                        lytProgress.setVisibility(View.GONE);
                    } else {
                        drawerStateListener.onBackButtonPressed();
                    }
                    return true;
                }
            }
            return false;
        }
    }

    private void setupToolbar() {
        // The built-in title is blanked so only the custom title view shows pageTitle.
        toolbar.setTitle("");
        toolbar_title.setText(pageTitle);
        activity.setSupportActionBar(toolbar);
        if (sharedPref.getToolbar()) {
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
        }
        if (sharedPref.getIsDarkTheme()) {
            toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_dark_toolbar));
            // setTheme changes the theme of the toolbar's context, which may be shared with the
            // activity. The light branch sets only the popup theme.
            toolbar.getContext().setTheme(R.style.ThemeOverlay_AppCompat_Dark);
            toolbar_title.setTextColor(ContextCompat.getColor(activity, R.color.color_dark_title_toolbar));
        } else {
            toolbar.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_light_primary));
            toolbar.setPopupTheme(R.style.ThemeOverlay_AppCompat_Light);
            toolbar_title.setTextColor(ContextCompat.getColor(activity, R.color.color_light_title_toolbar));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Forwarding pause and resume lets AdvancedWebView pause and resume its page while the
            // fragment is in the background.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView is nulled after destruction, so whichever of onDestroyView and onDestroy runs
        // first destroys it and the other skips it.
        if (webView != null) {
            webView.onDestroy();
            webView = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Because the instance is retained, onDestroyView runs on every configuration change. The
        // web view is destroyed here, and a new one comes from the re-inflated layout with its
        // history from the saved bundle.
        super.onDestroyView();
        if (webView != null) {
            webView.onDestroy();
            webView = null;
        }
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
