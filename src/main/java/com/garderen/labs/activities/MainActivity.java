/*
 * Main screen. A drawer lists the menus stored in the menu table, and each pick opens a fresh
 * FragmentWebView in the fragment container with that menu's name, type and URL. Ads are set up in
 * onCreate before any page loads, and the banner is hidden while a dialog is open and restored
 * when it is dismissed. Public methods cover the URL dialog, favorites, history, cache, restart,
 * toasts and the banner for callers outside this class. Back closes the drawer first, then either
 * asks before exiting or finishes.
 */
package com.garderen.labs.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.garderen.labs.Config;
import com.garderen.labs.R;
import com.garderen.labs.databases.prefs.AdsPref;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.databases.sqlite.DbNavigation;
import com.garderen.labs.fragments.FragmentWebView;
import com.garderen.labs.listener.DrawerStateListener;
import com.garderen.labs.models.Navigation;
import com.garderen.labs.utils.AdsManager;
import com.garderen.labs.utils.Tools;

import java.util.List;
import java.util.Objects;

import org.apache.commons.io.FileUtils;

/**
 * Hosts FragmentWebView. The drawer lists the menus stored in table "menu" and the first one
 * opens on start.
 */
public class MainActivity extends AppCompatActivity implements DrawerStateListener {

    SharedPref sharedPref;
    AdsPref adsPref;
    AdsManager adsManager;
    DrawerLayout drawerLayout;
    NavigationView navigationView;
    ActionBarDrawerToggle drawerToggle;
    View adView;
    List<Navigation> menus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tools.getTheme(this);
        sharedPref = new SharedPref(this);
        Tools.applySelectedLanguage(this);
        setContentView(R.layout.activity_main);
        Tools.setNavigation(this);

        // AdsManager reads the stored ad settings; with ads off or a premium user, the initialize
        // and load calls below do nothing.
        adsManager = new AdsManager(this);
        adsPref = new AdsPref(this);
        adsManager.initializeAd();
        // The drawer interstitial is loaded once here with the stored interval; each drawer pick
        // and each onLoadUrl call then counts toward it.
        adsManager.loadInterstitialAd(adsPref.getIsInterstitialDrawerMenu(), adsPref.getInterstitialAdIntervalOnDrawerMenu());

        drawerLayout = findViewById(R.id.drawer_layout);
        // When the config turns the drawer off, LOCK_MODE_LOCKED_CLOSED keeps it shut so it cannot
        // be swiped open.
        drawerLayout.setDrawerLockMode(sharedPref.getNavigationDrawer() ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        navigationView = findViewById(R.id.navigationView);
        adView = findViewById(R.id.adView);

        // The item id is the menu's position in the list
        menus = new DbNavigation(this).getAllMenu("menu");
        for (int i = 0; i < menus.size(); i++) {
            navigationView.getMenu().add(Menu.NONE, i, i, menus.get(i).name);
        }
        navigationView.setNavigationItemSelectedListener(item -> {
            // Because ids equal list positions, the id indexes menus directly; the page is
            // swapped, the drawer closes, and an interstitial may show.
            loadWebPage(menus.get(item.getItemId()));
            drawerLayout.closeDrawer(GravityCompat.START);
            adsManager.showInterstitialAd();
            return true;
        });
        // A recreated activity keeps its retained fragment
        if (savedInstanceState == null && !menus.isEmpty()) {
            // Without saved state the first stored menu opens; an empty table leaves the container
            // without a page.
            loadWebPage(menus.get(0));
        }

        // Whether the banner actually appears depends on the stored ad settings checked in
        // showBannerAd.
        showBannerAd(true);

        // Back presses the web view does not take (it has no focus)
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBackButtonPressed();
            }
        });
    }

    /**
     * Each call builds a new fragment and replaces whatever is in the container without adding to
     * the back stack, so Back never returns to the previous menu's page.
     */
    private void loadWebPage(Navigation navigation) {
        FragmentWebView fragmentWebView = new FragmentWebView();
        Bundle args = new Bundle();
        args.putString("name", navigation.name);
        args.putString("type", navigation.type);
        args.putString("url", navigation.url);
        fragmentWebView.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragmentWebView).commit();
    }

    /**
     * Called by each new FragmentWebView with its own toolbar, so the previous toggle is dropped.
     */
    public void setupNavigationDrawer(Toolbar toolbar) {
        if (drawerToggle != null) {
            drawerLayout.removeDrawerListener(drawerToggle);
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState draws the drawer icon to match the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        // The favorites item shows only when both the menu-options flag and the
        // favorite-visibility flag are on.
        menu.findItem(R.id.menu_add_favorites).setVisible(sharedPref.getMenuOptions() && sharedPref.getFavoriteVisibility());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add_favorites) {
            addFavorite();
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(getApplicationContext(), ActivitySettings.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stored as ActivityFavorites reads it: title -> URL, title + "_server" -> 1-based server.
     */
    private void addFavorite() {
        // findViewById also searches the current fragment's views; null means no web view is in
        // the container yet, and savePage fails when the page has no URL.
        WebView webView = findViewById(R.id.webView);
        if (webView != null && Tools.savePage(this, webView, "my_favorites")) {
            showToast(getString(R.string.toast_added_to_favorites));
        } else {
            showToast(getString(R.string.toast_cannot_add_to_favorites));
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void urlChecker() {
        // Inflated with a null parent because the dialog, not a layout, hosts the view.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_url_checker, null);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        TextInputEditText edtUrl = view.findViewById(R.id.edt_url);
        // The banner is hidden while the dialog is open; the dismiss listener below shows it again
        // after OK, Cancel or an outside tap.
        showBannerAd(false);
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.menu_url))
                .setView(view)
                .setPositiveButton(getString(R.string.dialog_option_ok), (dialog, which) -> {
                    // requireNonNull throws if the field has no Editable; trim means input of only
                    // spaces counts as empty.
                    String address = Objects.requireNonNull(edtUrl.getText()).toString().trim();
                    if (address.isEmpty()) {
                        showToast(getString(R.string.toast_empty_url));
                    } else {
                        String scheme = radioGroup.getCheckedRadioButtonId() == R.id.radio_button_http ? "http://" : "https://";
                        // The current FragmentWebView's web view is part of this activity's views
                        WebView webView = findViewById(R.id.webView);
                        webView.loadUrl(scheme + address);
                    }
                })
                .setNegativeButton(getString(R.string.dialog_option_cancel), null)
                .setOnDismissListener(dialog -> showBannerAd(true))
                .show();
    }

    public void viewFavorites() {
        startActivity(new Intent(getApplicationContext(), ActivityFavorites.class));
    }

    public void viewHistory() {
        startActivity(new Intent(getApplicationContext(), ActivityHistory.class));
    }

    public void deleteCache() {
        // The web view's own cache is cleared only when a page is shown; the app cache directory
        // is deleted either way.
        WebView webView = findViewById(R.id.webView);
        if (webView != null) {
            webView.clearCache(true);
        }
        // deleteQuietly swallows failures instead of throwing, so the toast shows even if some
        // files remain.
        FileUtils.deleteQuietly(getCacheDir());
        showToast(getString(R.string.msg_cache_cleared));
    }

    public void restartApp() {
        // The launch intent restarts the app at its entry activity, and CLEAR_TOP removes
        // activities above it when it is already in the task.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            showToast(getString(R.string.toast_cannot_restart_app));
        }
    }

    /**
     * Called before a link opens; the interstitial shows at the interval AdsManager was loaded with.
     */
    public void onLoadUrl(String url) {
        // The url is not used; each call counts one step toward the interstitial interval.
        adsManager.showInterstitialAd();
    }

    public void showBannerAd(boolean show) {
        // All four must hold: the caller asks, ads are on, the home banner is enabled, and the
        // user is not premium; a premium user never sees it, whatever the config says.
        boolean visible = show && adsPref.getAdStatus() && adsPref.getIsBannerHome() && !sharedPref.getPremium();
        adView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isDrawerOpen() {
        // Only the start-edge drawer is checked, the same drawer every close call here targets.
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void onBackButtonPressed() {
        // An open drawer takes the press before any exit logic runs.
        if (isDrawerOpen()) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (Config.SHOW_EXIT_DIALOG) {
            showBannerAd(false);
            new MaterialAlertDialogBuilder(this)
                    .setMessage(getString(R.string.msg_dialog_exit))
                    .setPositiveButton(getString(R.string.dialog_option_exit), (dialog, which) -> finish())
                    .setNegativeButton(getString(R.string.dialog_option_cancel), null)
                    .setOnDismissListener(dialog -> showBannerAd(true))
                    .show();
        } else {
            finish();
        }
    }
}
