/*
 * Exercises the settings screen row by row under Robolectric. Each test opens ActivitySettings and
 * clicks rows through click(), which idles the main looper so posted work runs. It then checks
 * prefs, the latest dialog, the next started intent, or text such as snackbars found in the
 * window. The @Before step stores a verified, unlocked state with language mode, a coupon suffix
 * and page URLs so the rows are reachable. Several flows end in assertRestarted, and open() can be
 * called again mid-test to rebuild the screen from the current prefs.
 */
package com.garderen.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.garderen.labs.activities.ActivitySettings;
import com.garderen.labs.activities.ActivitySplash;
import com.garderen.labs.activities.ActivityWebView;
import com.garderen.labs.activities.MainActivity;
import com.garderen.labs.databases.prefs.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

/** ActivitySettings' rows, sheets and gates. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTestBase {

    private static final String PAGES = "https://mirror-two.example/pages/";
    private final SharedPref sharedPref = new SharedPref(context);
    private final SharedPreferences prefs = context.getSharedPreferences("blog_setting", Context.MODE_PRIVATE);
    private ActivityController<ActivitySettings> controller;
    private ActivitySettings settings;

    @Before
    public void unlocked() {
        // commit() puts the values in place before any activity reads them; the GR25 coupon code
        // is the suffix redeem() later joins to the per-user code.
        prefs.edit().putBoolean("isVerified", true).putBoolean("isUnlock", true).putBoolean("language_mode", true).putString("coupon_code", "GR25").putString("disclaimer_url", PAGES + "disclaimer.html")
                .putString("more_apps_url", PAGES + "apps.html").commit();
    }

    private ActivitySettings open() {
        // Keeps both the controller, for lifecycle steps, and the activity; calling it again
        // replaces both with a fresh instance.
        return settings = (controller = Robolectric.buildActivity(ActivitySettings.class).setup()).get();
    }

    private void click(int id) {
        settings.findViewById(id).performClick();
        // Idling for zero time runs the tasks already due on the main looper without moving the
        // clock.
        idle(0);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private boolean shows(int text) {
        // Searches the whole decor view, so text in a snackbar inside the window is found as well
        // as row labels.
        return hasText(settings.getWindow().getDecorView(), settings.getString(text));
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private Intent started() {
        // Unlike the base class's peek, this removes the intent, so each call sees the next one
        // and null once none is left.
        return shadowOf((Application) context).getNextStartedActivity();
    }

    private SharedPreferences server() {
        return context.getSharedPreferences("SERVER_PREFS", Context.MODE_PRIVATE);
    }

    private void assertRestarted() {
        // A restart is expected to send the user back through the splash and close settings.
        assertEquals(ActivitySplash.class.getName(), started().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void themeSwitchOpensMainAndRowRestartsWhenLocked() {
        open();
        // Clicking the switch itself is expected to flip dark theme at once; the 300 ms idle then
        // lets the delayed start of the main screen fire.
        settings.findViewById(R.id.switch_theme).performClick();
        assertTrue(sharedPref.getIsDarkTheme());
        idle(300);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // With the app lock and biometric mode on, the row is expected to toggle back and restart
        // through the splash instead.
        sharedPref.saveLockApp(true);
        prefs.edit().putBoolean("biometric_mode", true).commit();
        click(R.id.btn_switch_theme);
        assertFalse(sharedPref.getIsDarkTheme());
        assertRestarted();
    }

    @Test
    public void appLockRowShownWithBiometricsAndToggles() {
        prefs.edit().putBoolean("biometric_mode", true).commit();
        // The shadow reports strong biometrics as available, which the lock row needs to show;
        // turning biometric_mode off and reopening is expected to hide it.
        ShadowBiometricManager biometrics = Shadow.extract(context.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        biometrics.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
        open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_switch_lock).getVisibility());
        click(R.id.btn_switch_lock);
        assertTrue(sharedPref.getLockApp());
        assertTrue(((CompoundButton) settings.findViewById(R.id.switch_lock)).isChecked());
        // Clicking the switch directly must also flip the stored lock, not only clicking its row.
        settings.findViewById(R.id.switch_lock).performClick();
        assertFalse(sharedPref.getLockApp());
        prefs.edit().putBoolean("biometric_mode", false).commit();
        assertEquals(View.GONE, open().findViewById(R.id.btn_switch_lock).getVisibility());
    }

    @Test
    public void notificationSettingsAndDownloadPath() {
        open();
        click(R.id.btn_notification);
        Intent intent = started();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("com.garderen.labs", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // The shown path is expected to be the public Downloads directory as Robolectric reports
        // it.
        assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                ((TextView) settings.findViewById(R.id.txt_path)).getText().toString());
    }

    @Test
    public void cacheClearedOnlyWhenNotEmpty() throws Exception {
        // The cache is emptied first so the first clear hits the empty case, which only shows a
        // snackbar and asks nothing.
        for (File file : context.getCacheDir().listFiles()) file.delete();
        open();
        click(R.id.lyt_clear_cache);
        assertTrue(shows(R.string.snackbar_clear_cache));
        File cached = new File(context.getCacheDir(), "page.bin");
        // 2048 zero bytes are expected to read as 2 KB; after confirming the dialog the same label
        // reads 0 bytes and the file is gone.
        Files.write(cached.toPath(), new byte[2048]);
        open();
        TextView size = settings.findViewById(R.id.txt_cache_size);
        assertEquals("Using 2 KB of cache", size.getText().toString());
        click(R.id.lyt_clear_cache);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(cached.exists());
        assertEquals("Using 0 bytes of cache", size.getText().toString());
        assertTrue(shows(R.string.msg_cache_cleared));
    }

    @Test
    public void languageSheetKeepsSameAndRestartsWithOther() {
        open();
        click(R.id.btn_language);
        // Picking Spanish is expected to count as keeping the current language: a snackbar shows
        // and nothing starts.
        dialog().findViewById(R.id.language_spanish).performClick();
        idle(0);
        assertTrue(shows(R.string.snackbar_select_different_language));
        assertNull(started());
        click(R.id.btn_language);
        dialog().findViewById(R.id.language_english).performClick();
        assertEquals("en", sharedPref.getLanguageSelect());
        // The default Locale is checked as well as the pref, since the choice is expected to be
        // applied before the restart.
        assertEquals("en", Locale.getDefault().getLanguage());
        assertRestarted();
    }

    @Test
    public void serverSheetBehindRewardedGate() {
        open();
        // The first click is expected to show the ad-error snackbar and no sheet; its action then
        // grants the server reward that opens the sheet.
        click(R.id.btn_servers);
        assertTrue(shows(R.string.snackbar_error_loading_ad));
        assertNull(dialog());
        click(com.google.android.material.R.id.snackbar_action);
        assertTrue(sharedPref.getRewardedAddServer());
        click(R.id.btn_servers);
        // Without premium the fifth server entry stays hidden.
        assertEquals(View.GONE, dialog().findViewById(R.id.server_5).getVisibility());
        // Server 1 is expected to be the current choice, so picking it only shows a snackbar.
        dialog().findViewById(R.id.server_1).performClick();
        idle(0);
        assertTrue(shows(R.string.snackbar_select_different_server));
        assertNull(started());
        click(R.id.btn_servers);
        dialog().findViewById(R.id.server_3).performClick();
        // Entries are numbered from 1 and indexes from 0: server_3 stores index 2 and key url3.
        assertEquals(2, server().getInt("SELECTED_SERVER_INDEX", 0));
        assertEquals("url3", server().getString("SELECTED_SERVER_KEY", ""));
        assertRestarted();
    }

    @Test
    public void premiumSheetOpensAtOnceWithServersFiveAndSix() {
        sharedPref.savePremium(true);
        sharedPref.setIsDarkTheme(true);
        open();
        click(R.id.btn_servers);
        // With premium the sheet opens without the ad gate, and server_6 maps to index 5.
        dialog().findViewById(R.id.server_6).performClick();
        assertEquals(5, server().getInt("SELECTED_SERVER_INDEX", 0));
        assertRestarted();
    }

    @SuppressWarnings("unchecked")
    private void pickBirthDate(int yearsAgo) throws Exception {
        // The picker is found by tag, so the age row must have been clicked to show it first.
        MaterialDatePicker<Long> picker = (MaterialDatePicker<Long>) settings.getSupportFragmentManager().findFragmentByTag("datePicker");
        Calendar date = Calendar.getInstance();
        date.add(Calendar.YEAR, -yearsAgo);
        // The private dateSelector field is read reflectively so a date yearsAgo years before now
        // can be set without tapping the calendar; confirming delivers it to the screen.
        Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
        selector.setAccessible(true);
        ((DateSelector<Long>) selector.get(picker)).setSelection(date.getTimeInMillis());
        picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        idle(0);
    }

    @Test
    public void ageRowBehindRewardedGateSavesOnlyAdults() throws Exception {
        open();
        // The first click shows the ad error, the second is expected to grant the age reward
        // without opening the picker, and only the third opens it.
        click(R.id.btn_age);
        assertTrue(shows(R.string.snackbar_error_loading_ad));
        click(R.id.btn_age);
        assertTrue(sharedPref.getRewardedAdd());
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("datePicker"));
        click(R.id.btn_age);
        // 17 years ago must fail the adult check and start nothing; 19 years ago later passes and
        // restarts.
        pickBirthDate(17);
        assertFalse(sharedPref.getmayorDeEdad());
        assertTrue(shows(R.string.snackbar_age_requirement));
        assertNull(started());
        click(R.id.btn_age);
        // The shown picker's state survives being parcelled, as on rotation or process restore.
        Bundle state = new Bundle();
        // State is saved through a real lifecycle pass, then written to a Parcel and read back so
        // only parcelable state reaches the new activity.
        controller.pause().stop().saveInstanceState(state).restart().resume();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // readBundle gets this class's loader so the parcelled values can be unmarshalled into the
        // rebuilt screen.
        ActivitySettings restored = Robolectric.buildActivity(ActivitySettings.class).setup(parcel.readBundle(getClass().getClassLoader())).get();
        assertNotNull(restored.getSupportFragmentManager().findFragmentByTag("datePicker"));
        pickBirthDate(19);
        assertTrue(sharedPref.getmayorDeEdad());
        assertRestarted();
    }

    private void redeem(String coupon) {
        click(R.id.btn_coupon);
        // Takes the latest dialog as the coupon dialog, so it must be the one the coupon row just
        // opened.
        AlertDialog dialog = (AlertDialog) dialog();
        ((TextView) dialog.findViewById(R.id.etCode)).setText(coupon);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void couponMakesPremiumInBothFormsOnly() {
        open();
        redeem("");
        assertTrue(shows(R.string.snackbar_enter_coupon));
        // The per-user code is expected to be six digits; a valid coupon joins it to the GR25
        // suffix with a hyphen or underscore, e.g. 123456-GR25.
        String code = sharedPref.getcodeUser();
        assertTrue(code.matches("\\d{6}"));
        // Joined with no separator the coupon is refused and premium stays off.
        redeem(code + "GR25");
        assertTrue(shows(R.string.snackbar_invalid_coupon));
        assertFalse(sharedPref.getPremium());
        // The dialog message is expected to show the user's code through its format argument.
        assertTrue(hasText(dialog().getWindow().getDecorView(), settings.getString(R.string.dialog_message_enter_coupon, code)));
        redeem(code + "-GR25");
        assertTrue(sharedPref.getPremium());
        // The activation date must be recent, within a minute of now.
        assertTrue(System.currentTimeMillis() - sharedPref.getPremiumActivationDate() < 60_000);
        assertRestarted();
        // Premium is cleared and the screen reopened so the underscore form, padded with spaces,
        // is tried from a non-premium state.
        sharedPref.savePremium(false);
        open();
        redeem(" " + code + "_GR25 ");
        assertTrue(sharedPref.getPremium());
    }

    @Test
    public void pagesShareRateMoreAndAbout() {
        // An empty faq_url is expected to hide the FAQ row.
        prefs.edit().putString("faq_url", "").commit();
        open();
        assertEquals(View.GONE, settings.findViewById(R.id.btn_faq).getVisibility());
        click(R.id.btn_disclaimer);
        Intent page = started();
        assertEquals(ActivityWebView.class.getName(), page.getComponent().getClassName());
        assertEquals(settings.getString(R.string.title_setting_disclaimer), page.getStringExtra("title"));
        assertEquals(PAGES + "disclaimer.html", page.getStringExtra("link"));
        click(R.id.btn_share);
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.garderen.labs"));
        click(R.id.btn_rate);
        assertEquals("market://details?id=com.garderen.labs", started().getDataString());
        click(R.id.btn_more);
        assertEquals(PAGES + "apps.html", started().getDataString());
        click(R.id.btn_about);
        // The about dialog is expected to show the version label and BuildConfig's version name
        // joined by one space.
        assertTrue(hasText(dialog().getWindow().getDecorView(), settings.getString(R.string.msg_about_version) + " " + BuildConfig.VERSION_NAME));
    }
}
