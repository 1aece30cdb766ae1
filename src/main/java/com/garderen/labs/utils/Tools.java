/*
 * Static helpers shared by the activities and fragments: applying the stored theme, language and
 * bar colours, toolbar setup, connectivity and VPN checks, storage and location permission
 * requests, saving pages into SharedPreferences files, and handing URLs to downloads, other apps,
 * the store or the share sheet. Settings are read through a fresh SharedPref on each call, so the
 * class keeps no state of its own. Theme and language must run before an activity's
 * setContentView, and permission answers return to the caller's onRequestPermissionsResult with
 * the two request codes defined here.
 */
package com.garderen.labs.utils;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.garderen.labs.BuildConfig;
import com.garderen.labs.R;
import com.garderen.labs.databases.prefs.SharedPref;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class Tools {

    /**
     * Links containing one of these always leave the app for the external browser.
     */
    public static final String[] LINKS_OPENED_IN_EXTERNAL_BROWSER = {
            "play.google.com",
            "//t.me/",
            "//wa.me/"
    };

    /**
     * Links containing one of these stay in the web view even when the config opens other links
     * in the external browser.
     */
    public static final String[] LINKS_OPENED_IN_INTERNAL_WEBVIEW = {
            "mirror-one.example",
            "mirror-two.example"
    };

    // FragmentWebView.onRequestPermissionsResult handles both codes.
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    /**
     * Passed as the requestCode, so the result callback can tell a location answer from a storage
     * one.
     */
    public static final int REQUEST_ACCESS_LOCATION = 103;

    /**
     * Matched, in lower case and after a dot, against the end of the URL's path by
     * isDownloadableFile.
     */
    private static final String[] DOWNLOADABLE_EXTENSIONS = {
            "pdf", "zip", "rar", "7z", "apk", "mp3", "mp4", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "epub", "cbz", "cbr"
    };

    /**
     * Prefixes, not full names: tun matches tun0, tun1 and so on.
     */
    private static final String[] VPN_INTERFACES = {"tun", "ppp", "pptp", "ipsec", "l2tp", "wg"};

    /**
     * Call before setContentView so the inflated layout takes the theme.
     */
    public static void getTheme(Activity activity) {
        SharedPref sharedPref = new SharedPref(activity);
        // Only the theme is chosen here; the bar colours are set separately by setNavigation.
        if (sharedPref.getIsDarkTheme()) {
            activity.setTheme(R.style.AppDarkTheme);
        } else {
            activity.setTheme(R.style.AppTheme);
        }
    }

    @SuppressWarnings("deprecation")
    public static void applySelectedLanguage(Context context) {
        // The stored value is used as a language code; an unknown code still builds a Locale, and
        // resources fall back to their defaults.
        Locale locale = new Locale(new SharedPref(context).getLanguageSelect());
        // Setting the JVM default also changes locale-dependent formatting elsewhere in the
        // process, such as String.format without an explicit locale.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // updateConfiguration changes this context's resources in place, so views inflated
        // afterwards use the new locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void fullScreenMode(Activity activity, boolean show) {
        if (show) {
            // Passing the same value as the mask sets only the fullscreen bit and leaves the other
            // window flags alone.
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setNavigation(Activity activity) {
        Window window = activity.getWindow();
        // The bar colours follow the same dark flag that getTheme reads, so bars and theme match.
        if (new SharedPref(activity).getIsDarkTheme()) {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.color_dark_status_bar));
            window.setNavigationBarColor(ContextCompat.getColor(activity, R.color.color_dark_background));
        } else {
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.color_light_status_bar));
            window.setNavigationBarColor(ContextCompat.getColor(activity, R.color.color_light_background));
        }
    }

    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar, String title, boolean backButton) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            // backButton controls both the up arrow and whether the home button is clickable.
            actionBar.setDisplayHomeAsUpEnabled(backButton);
            actionBar.setHomeButtonEnabled(backButton);
        }
    }

    public static void postDelayed(Runnable runnable, int millis) {
        // A new main-looper Handler on each call; the runnable runs on the UI thread after millis
        // and cannot be cancelled, since the handler is not returned.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, millis);
    }

    /**
     * True when a network interface of a VPN (tun0, ppp0, ...) is up. It reads the interfaces of
     * the device, so it needs no Context.
     */
    public static boolean isVpnConnectionAvailable() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only interfaces that are up are checked, so an idle tun0 does not count.
                if (networkInterface.isUp()) {
                    String name = networkInterface.getName();
                    for (String prefix : VPN_INTERFACES) {
                        if (name.startsWith(prefix)) {
                            return true;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to read the interfaces is logged and treated as no VPN.
            Log.e("TAG", "SocketException", e);
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // null means no active network; a network that exists but is not connected also gives
        // false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns whether the app may write to shared storage: always from Android 10 on, where the
     * permission no longer applies (the manifest asks for it up to API 28 only). Before that it
     * returns whether it is granted, and asks for it when not (the answer comes to the fragment's
     * onRequestPermissionsResult with REQUEST_WRITE_EXTERNAL_STORAGE).
     */
    @SuppressWarnings("deprecation")
    public static boolean checkPermissionWriteExternalStorage(Fragment fragment) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            // False means a request is now pending; the caller should wait for the result callback
            // rather than proceed.
            return false;
        }
        return true;
    }

    /**
     * Activity variant: the answer goes to the activity's onRequestPermissionsResult instead of a
     * fragment's.
     */
    public static boolean checkPermissionWriteExternalStorage(Activity activity) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
            return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static void checkPermissionAccessLocation(Fragment fragment) {
        // Asks only when not yet granted and returns nothing; the caller learns the outcome from
        // the REQUEST_ACCESS_LOCATION callback.
        if (ContextCompat.checkSelfPermission(fragment.requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_ACCESS_LOCATION);
        }
    }

    /**
     * Decodes each Base64 entry; a null array gives an empty list.
     */
    public static List<String> decodeBase64Urls(JSONArray base64Urls) {
        List<String> urls = new ArrayList<>();
        if (base64Urls != null) {
            for (int i = 0; i < base64Urls.length(); i++) {
                // optString gives an empty string for a missing entry; invalid Base64 makes
                // Base64.decode throw IllegalArgumentException, which is not caught here.
                urls.add(new String(Base64.decode(base64Urls.optString(i), Base64.DEFAULT)));
            }
        }
        return urls;
    }

    /**
     * Stores the page the way ActivityHistory reads it.
     */
    public static void addHistory(Activity activity, WebView webView) {
        // The result of savePage is dropped, so a page without a URL is simply not recorded.
        savePage(activity, webView, "my_history");
    }

    /**
     * Stores the page as ActivityHistory and ActivityFavorites read their files: the title maps
     * to the URL, and title + "_server" to the 1-based number of the selected server. A page
     * without a title is stored under its URL. Returns false when there is no page to store.
     */
    public static boolean savePage(Activity activity, WebView webView, String prefsName) {
        String url = webView.getUrl();
        if (url == null || url.isEmpty()) {
            return false;
        }
        String title = webView.getTitle();
        // Titles are keys, so saving two pages with the same title keeps only the later URL and
        // server.
        if (title == null || title.isEmpty()) {
            title = url;
        }
        // The stored index is 0-based with default 0 and is saved plus one: index 2 is written as
        // "3", and no stored index gives "1".
        int selectedServerIndex = activity.getSharedPreferences("SERVER_PREFS", Context.MODE_PRIVATE).getInt("SELECTED_SERVER_INDEX", 0);
        SharedPreferences.Editor editor = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(title, url);
        editor.putString(title + "_server", String.valueOf(selectedServerIndex + 1));
        // apply returns at once and writes in the background, so true means the entry is staged,
        // not yet on disk.
        editor.apply();
        return true;
    }

    @SuppressWarnings("deprecation")
    public static void hideSystemUI(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly before hiding them again; the
        // LAYOUT flags lay content out as if the bars were absent, so it does not jump when they
        // appear.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @SuppressWarnings("deprecation")
    public static void showSystemUI(Activity activity) {
        // SYSTEM_UI_FLAG_VISIBLE clears every flag that hideSystemUI set, in one call.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * Hands the file to the system's DownloadManager, which saves it in Downloads.
     */
    public static void downloadFile(Context context, String url, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        // The notification stays after completion so the user can open the file from it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the system service carries on with the download even after the
        // app closes.
        downloadManager.enqueue(request);
    }

    public static String getFileName(String url) {
        // With no Content-Disposition or MIME type given, the name is guessed from the URL's last
        // path segment, with a generic name as the fallback.
        return URLUtil.guessFileName(url, null, null);
    }

    public static boolean isDownloadableFile(String url) {
        // Query and fragment are cut off first: a URL ending in /file.PDF?x=1 lowercases to a path
        // ending in /file.pdf and matches, while /page?f=a.pdf does not, because only the part
        // before ? is checked.
        String path = url.toLowerCase(Locale.ROOT).split("[?#]")[0];
        for (String extension : DOWNLOADABLE_EXTENSIONS) {
            if (path.endsWith("." + extension)) {
                return true;
            }
        }
        return false;
    }

    public static void startIntentChooserActivity(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // createChooser shows the app picker even when a default handler exists.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.complete_action)));
    }

    /**
     * Opens the app named by "package=" in the URL, or its store page when it is not installed.
     */
    public static void startExternalApplication(Context context, String url) {
        // The name runs from just after package= up to the first &, ; or #, so
        // ;package=com.a.b;end gives com.a.b. Without package=, indexOf gives -1 and the substring
        // starts at index 7, taking the tail of the URL.
        String packageName = url.substring(url.indexOf("package=") + "package=".length()).split("[&;#]")[0];
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        } else {
            // No launch intent means the app is missing or has no launcher entry; either way its
            // store page opens.
            openStorePage(context, packageName);
        }
    }

    public static void startWebActivity(Context context, String url) {
        // No chooser and no catch: if no app handles the URL, startActivity throws
        // ActivityNotFoundException to the caller.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Hands a URL of another scheme (mailto:, tel:, intent:, ...) to the app that takes it. Returns
     * false when none does or the URL cannot be read.
     */
    public static boolean startIntentActivity(Context context, String url) {
        try {
            Intent intent;
            // intent: URLs carry a whole serialized Intent, which parseUri rebuilds; any other
            // scheme becomes a plain VIEW of the URL.
            if (url.startsWith("intent:")) {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            context.startActivity(intent);
            return true;
        } catch (URISyntaxException | ActivityNotFoundException e) {
            Log.e("TAG", "Cannot open " + url, e);
            return false;
        }
    }

    public static void shareApp(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        // The store link is built from this package name, so it points at whatever application id
        // the build uses.
        intent.putExtra(Intent.EXTRA_TEXT, text + "\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName());
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.btn_share)));
    }

    public static void rateApp(Activity activity) {
        // Opens the store app when one is installed, otherwise the store's web page.
        openStorePage(activity, activity.getPackageName());
    }

    public static void showAboutDialog(Activity activity) {
        new MaterialAlertDialogBuilder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(activity.getString(R.string.msg_about_version) + " " + BuildConfig.VERSION_NAME)
                .setPositiveButton(activity.getString(R.string.dialog_option_ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    private static void openStorePage(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
