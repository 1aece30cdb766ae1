/*
 * Runs the splash screen's config fetch end to end and checks what it leaves behind. Each test
 * stores a server index in SERVER_PREFS and edits the served data copy through write(), either a
 * config body or its .status response code. It then launches ActivitySplash and reads the screen
 * it starts, plus what landed in SharedPref, AdsPref and the DbNavigation "menu" list.
 * passCountryGate runs before every test so the splash gets past verification and country, while
 * the base class has already copied fresh data and turned off the VPN check. serverIndex() and
 * menus() only mean something after launch(), since they read what the splash stored.
 */
package com.garderen.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.garderen.labs.activities.ActivityRedirect;
import com.garderen.labs.activities.ActivitySlider;
import com.garderen.labs.activities.ActivitySplash;
import com.garderen.labs.databases.prefs.AdsPref;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.databases.sqlite.DbNavigation;
import com.garderen.labs.models.Navigation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** The config step through ActivitySplash, against the local replacement of the config servers. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends ServerTestBase {

    /**
     * Both fields use the base class's context, which is already set because superclass field
     * initializers run before these.
     */
    private final SharedPref sharedPref = new SharedPref(context);
    private final DbNavigation dbNavigation = new DbNavigation(context);

    @Before
    public void passCountryGate() {
        sharedPref.saveVerification(true);
        sharedPref.saveCountryCode("ES");
    }

    @Test
    public void configIsStored() throws Exception {
        // Server index 0 with untouched data is expected to fetch successfully and move on to the
        // slider screen.
        assertEquals(ActivitySlider.class.getName(), launch(0));
        // Each stored menu row is flattened to name, type and url, so the order and every field of
        // all three entries are checked in one comparison.
        assertEquals("[Inicio 1 url https://mirror-two.example/pages/home.html, Acerca de 1 assets about.html, Ayuda 1 assets help.html]",
                dbNavigation.getAllMenu("menu").stream().map(n -> n.name + " " + n.type + " " + n.url).collect(Collectors.toList()).toString());
        assertFalse(sharedPref.getVerificationVpn());
        assertTrue(sharedPref.getBiometricMode());
        assertEquals(2592000000L, sharedPref.getCouponDuration());
        assertEquals("https://mirror-two.example/pages/faq.html", sharedPref.getFaqUrl());
        assertEquals("", sharedPref.getURLFeatures());
        assertEquals("Bienvenido", sharedPref.getSliderList().get(0).title);
        AdsPref adsPref = new AdsPref(context);
        assertTrue(adsPref.getAdStatus() && adsPref.getIsAppOpen() && adsPref.getIsBannerHome());
        assertEquals(3, adsPref.getInterstitialAdIntervalOnDrawerMenu());
    }

    @Test
    public void englishFetchesEnFile() throws Exception {
        // The language choice is expected to select a different config file, seen here through the
        // English first menu title.
        sharedPref.setLanguageSelect("en");
        launch(0);
        assertEquals("Home 1", menus().get(0));
    }

    @Test
    public void serverOneFetchesThroughDrive() throws Exception {
        // Index 1 is expected to fetch from a different source, told apart by the D1 menu title.
        launch(1);
        assertEquals("Inicio D1", menus().get(0));
    }

    @Test
    public void listedCodeRotatesServer() throws Exception {
        // A 404 from the file behind index 3 is one of the codes that makes the splash switch
        // servers; the test expects it to land on index 0 and load that menu.
        write("drive.google.com/EXAMPLE_FILE_ID_3.json.status", "404");
        launch(3);
        assertEquals(0, serverIndex());
        assertEquals("Inicio 1", menus().get(0));
    }

    @Test
    public void listedCodeRotatesPremiumServer() throws Exception {
        // A one-day coupon with activation now keeps the user premium through the launch, so the
        // rotation must choose among premium servers: index 4, whose first menu is Inicio 5, as
        // index 0 gives Inicio 1.
        context.getSharedPreferences("blog_setting", Context.MODE_PRIVATE).edit().putLong("coupon_duration", 86400000L).apply();
        sharedPref.savePremium(true);
        sharedPref.savePremiumActivationDate(System.currentTimeMillis());
        write("drive.google.com/EXAMPLE_FILE_ID_3.json.status", "503");
        launch(3);
        assertEquals(4, serverIndex());
        assertEquals("Inicio 5", menus().get(0));
    }

    @Test
    public void everyServerFailingGoesOnAfterOneRound() throws Exception {
        for (String config : List.of("mirror-two.example/GardeRen-config-v1.json", "drive.google.com/EXAMPLE_FILE_ID_1.json",
                "mirror-two.example/GardeRen-config-v3.json", "drive.google.com/EXAMPLE_FILE_ID_3.json")) {
            // Every listed config answers 503, so no fetch succeeds; the splash is expected to
            // stop after one round back at index 0, not loop, and still open the slider with no
            // menu stored.
            write(config + ".status", "503");
        }
        assertEquals(ActivitySlider.class.getName(), launch(0));
        assertEquals(0, serverIndex());
        assertTrue(menus().isEmpty());
    }

    @Test
    public void unlistedCodeGoesOn() throws Exception {
        // 418 is not a rotating code, so the splash is expected to give up on config without
        // leaving index 0 and still go on to the slider.
        write("mirror-two.example/GardeRen-config-v1.json.status", "418");
        assertEquals(ActivitySlider.class.getName(), launch(0));
        assertEquals(0, serverIndex());
        assertTrue(menus().isEmpty());
    }

    @Test
    public void statusFalseOpensRedirect() throws Exception {
        // A stale menu row is stored first so the test can see that a disabled config clears the
        // menu before the redirect screen opens.
        Navigation old = new Navigation();
        old.name = "Old";
        dbNavigation.addListCategory(List.of(old), "menu");
        String v1 = "mirror-two.example/GardeRen-config-v1.json";
        // Only the first status flag in the v1 file is flipped, and only in this test's own copy,
        // so other tests keep the original.
        write(v1, Files.readString(data.resolve(v1)).replaceFirst("\"status\": true", "\"status\": false"));
        assertEquals(ActivityRedirect.class.getName(), launch(0));
        assertTrue(menus().isEmpty());
    }

    /** Starts the app at the given server index; returns the class of the screen the splash opens. */
    private String launch(int serverIndex) throws InterruptedException {
        // apply() updates the in-memory prefs at once, so the splash reads this index even before
        // the disk write ends.
        context.getSharedPreferences("SERVER_PREFS", Context.MODE_PRIVATE).edit().putInt("SELECTED_SERVER_INDEX", serverIndex).apply();
        Robolectric.buildActivity(ActivitySplash.class).setup();
        // Waits for the splash's asynchronous work to start another screen; if nothing starts
        // within the base class's limit the test fails here rather than on a null intent.
        assertTrue(waitFor(() -> nextStartedActivity() != null));
        return nextStartedActivity().getComponent().getClassName();
    }

    private int serverIndex() {
        // -1 shows that no index was ever stored.
        return context.getSharedPreferences("SERVER_PREFS", Context.MODE_PRIVATE).getInt("SELECTED_SERVER_INDEX", -1);
    }

    private List<String> menus() {
        return dbNavigation.getAllMenu("menu").stream().map(n -> n.name).collect(Collectors.toList());
    }
}
