/*
 * Follows the app from ActivitySplash onwards: the intro slider, drawer menus, back handling, the
 * toolbar's favorite and settings items, the url checker dialog, the banner, and the FAQ page.
 * Verification is saved before every test so the splash continues to the next screen. next waits
 * for that start, takes the intent from the application's queue, checks its target and builds the
 * activity from it, so every screen receives what the one before it sent. main turns the intro
 * slider off first, so the splash goes straight to MainActivity.
 */
package com.garderen.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.garderen.labs.activities.ActivityFavorites;
import com.garderen.labs.activities.ActivitySettings;
import com.garderen.labs.activities.ActivitySlider;
import com.garderen.labs.activities.ActivitySplash;
import com.garderen.labs.activities.ActivityWebView;
import com.garderen.labs.activities.MainActivity;
import com.garderen.labs.databases.prefs.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen and its web view, reached from ActivitySplash with the local config server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTestBase {

    private SharedPref sharedPref;

    @Before
    public void passGate() {
        sharedPref = new SharedPref(context);
        sharedPref.saveVerification(true);
    }

    private <T extends Activity> T next(Class<T> type) throws InterruptedException {
        // The next screen is started asynchronously, so the test waits for a recorded start before
        // taking the intent.
        assertTrue(waitFor(() -> nextStartedActivity() != null));
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building the activity from the received intent passes its extras on, as a real launch
        // would.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private MainActivity main() throws InterruptedException {
        // Without this the first splash leads to the slider instead of MainActivity.
        sharedPref.setIsShowIntroSlider(false);
        Robolectric.buildActivity(ActivitySplash.class).setup();
        return next(MainActivity.class);
    }

    private String loaded(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The dialog runs its button's listener through the main looper. */
    private void click(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sliderLeadsToMainOnce() throws Exception {
        // The slider option is left unchanged here, and the first splash leads to the slider.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        ActivitySlider slider = next(ActivitySlider.class);
        ViewPager2 pager = slider.findViewById(R.id.view_pager_slider);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertTrue(hasText(pager, "Bienvenido"));
        slider.findViewById(R.id.btn_next).performClick();
        // Next moves to the second and last page and then hides itself, leaving get started as the
        // way on.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, slider.findViewById(R.id.btn_next).getVisibility());
        slider.findViewById(R.id.btn_get_started).performClick();
        next(MainActivity.class);
        assertTrue(slider.isFinishing());
        // After get started, a second splash goes straight to MainActivity, so the slider is shown
        // once.
        Robolectric.buildActivity(ActivitySplash.class).setup();
        next(MainActivity.class);
    }

    @Test
    public void drawerListsMenusAndOpensThem() throws Exception {
        MainActivity main = main();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigationView)).getMenu();
        // The drawer holds three items; the first loaded page is the home page.
        assertEquals(3, menu.size());
        assertEquals("Acerca de 1", menu.getItem(1).getTitle().toString());
        assertEquals("https://mirror-two.example/pages/home.html", loaded(main));
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        // Choosing the second item loads the asset about page, which happens asynchronously, so
        // the test waits for it.
        assertTrue(waitFor(() -> "file:///android_asset/about.html".equals(loaded(main))));
    }

    @Test
    public void backClosesDrawerThenAsksToExit() throws Exception {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens without animation; the first back press only closes it, and the second
        // shows the exit dialog.
        drawer.openDrawer(GravityCompat.START, false);
        main.getOnBackPressedDispatcher().onBackPressed();
        // No frames are drawn here, so the closing slide is stepped by hand
        assertTrue(waitFor(() -> {
            drawer.computeScroll();
            return !main.isDrawerOpen();
        }));
        main.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(hasText(dialog().getWindow().getDecorView(), main.getString(R.string.msg_dialog_exit)));
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void addsFavoriteAndOpensSettings() throws Exception {
        // The menu options flag makes the add-favorites item visible; the menu is rebuilt
        // asynchronously, so the test waits for that.
        sharedPref.saveMenuOptions(true);
        MainActivity main = main();
        main.invalidateOptionsMenu();
        assertTrue(waitFor(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_add_favorites).isVisible()));
        shadowOf(main).clickMenuItem(R.id.menu_add_favorites);
        assertEquals(main.getString(R.string.toast_added_to_favorites), ShadowToast.getTextOfLatestToast());
        ListView list = Robolectric.buildActivity(ActivityFavorites.class).setup().get().findViewById(R.id.listViewFavorites);
        // The favorite is saved right away, so a newly built favorites screen lists exactly one
        // row.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        next(ActivitySettings.class);
    }

    @Test
    public void urlCheckerLoadsTypedAddress() throws Exception {
        MainActivity main = main();
        WebView webView = main.findViewById(R.id.webView);
        // The url-checker target opens the dialog; confirming an empty field only shows a toast.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://mirror-two.example/?target=url-checker");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.toast_empty_url), ShadowToast.getTextOfLatestToast());
        main.urlChecker();
        dialog().findViewById(R.id.radio_button_http).performClick();
        ((TextView) dialog().findViewById(R.id.edt_url)).setText("mirror-two.example/pages/x.html");
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("http://mirror-two.example/pages/x.html", loaded(main));
    }

    @Test
    public void bannerHiddenWhileDialogShows() throws Exception {
        MainActivity main = main();
        View banner = main.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.urlChecker();
        // The banner is hidden while the url dialog shows and is visible again after the negative
        // button.
        assertEquals(View.GONE, banner.getVisibility());
        click(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void webViewScreenShowsFaq() throws Exception {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.menu_settings);
        next(ActivitySettings.class).findViewById(R.id.btn_faq).performClick();
        ActivityWebView page = next(ActivityWebView.class);
        // The settings FAQ button opens the web view screen titled with the FAQ string and loading
        // the FAQ page; the home item finishes it.
        assertEquals(page.getString(R.string.title_setting_faq), page.getSupportActionBar().getTitle().toString());
        assertEquals("https://mirror-two.example/pages/faq.html", loaded(page));
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
    }
}
