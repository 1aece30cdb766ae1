/*
 * Covers what ActivitySplash decides around the config fetch: theme and language on start, premium
 * expiry, the VPN check, the biometric lock, and the redirect screen opened when the served config
 * is switched off. Every test marks verification passed first, sets prefs or Robolectric shadows
 * for the gate under test, launches the splash, then waits for a started screen, a biometric
 * prompt or finishing. Paths that end in System.exit run inside exits(), which turns the exit into
 * an exception so the JVM keeps running and the status can be checked.
 */
package com.garderen.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import com.garderen.labs.activities.ActivityRedirect;
import com.garderen.labs.activities.ActivitySplash;
import com.garderen.labs.databases.prefs.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;

import java.nio.file.Files;
import java.security.Permission;

/** ActivitySplash's own gates; the redirect screen it opens when the config says so. */
@RunWith(RobolectricTestRunner.class)
public class SplashGateTest extends ServerTestBase {

    private final SharedPref sharedPref = new SharedPref(context);
    private final SharedPreferences prefs = context.getSharedPreferences("blog_setting", Context.MODE_PRIVATE);

    @Before
    public void captchaPassed() {
        sharedPref.saveVerification(true);
    }

    private Intent started() {
        return shadowOf((Application) context).getNextStartedActivity();
    }

    private ActivitySplash launch() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    /** Premium for a day, with leftMillis left. */
    private void premium(long leftMillis) {
        // Activation lies a day minus leftMillis before now, so premium ends leftMillis from now;
        // -1000 means it ended a second ago.
        prefs.edit().putLong("coupon_duration", 86_400_000L).commit();
        sharedPref.savePremium(true);
        sharedPref.savePremiumActivationDate(System.currentTimeMillis() - 86_400_000L + leftMillis);
    }

    @Test
    public void startAppliesThemeAndLanguageAndSettlesExpiredPremium() throws Exception {
        sharedPref.setIsDarkTheme(true);
        sharedPref.setLanguageSelect("en");
        premium(-1000);
        ActivitySplash splash = launch();
        assertEquals(R.style.AppDarkTheme, (int) shadowOf(splash).callGetThemeResId());
        assertEquals("en", splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // Expired premium is expected to be switched off and flagged as expired during the same
        // start.
        assertFalse(sharedPref.getPremium());
        assertTrue(sharedPref.getPremiumExpired());
        // The splash must still go on after settling premium.
        assertTrue(waitFor(() -> nextStartedActivity() != null));
    }

    @Test
    public void premiumNotYetExpiredStays() throws Exception {
        premium(60_000);
        ActivitySplash splash = launch();
        // Without the dark-theme pref the default theme is expected.
        assertEquals(R.style.AppTheme, (int) shadowOf(splash).callGetThemeResId());
        assertTrue(sharedPref.getPremium());
        assertFalse(sharedPref.getPremiumExpired());
        assertTrue(waitFor(() -> nextStartedActivity() != null));
    }

    /** No VPN interface is up in the test's own network namespace; the lock is on but not biometric. */
    @Test
    public void vpnCheckWithoutVpnAndLockWithoutBiometricModeGoOn() throws Exception {
        // The VPN check is turned back on over the base class's default, and only the biometric
        // mode flag is undone, so the lock is set but not biometric.
        prefs.edit().putBoolean("verification_vpn", true).commit();
        lockWithBiometrics();
        prefs.edit().putBoolean("biometric_mode", false).commit();
        launch();
        assertTrue(waitFor(() -> nextStartedActivity() != null));
        // Neither a dialog nor a biometric prompt may appear on the way through.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }

    private void lockWithBiometrics() {
        sharedPref.saveLockApp(true);
        prefs.edit().putBoolean("biometric_mode", true).commit();
        ShadowBiometricManager manager = Shadow.extract(context.getSystemService(BiometricManager.class));
        // The shadow reports strong biometrics as available, which the splash is expected to
        // require before it prompts.
        manager.setCanAuthenticate(true);
        manager.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG);
    }

    @Test
    public void biometricPromptHoldsTheStartUntilSuccess() throws Exception {
        lockWithBiometrics();
        launch();
        assertTrue(waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        // The prompt takes what the check took, so a device with only a PIN can pass it too.
        assertEquals(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL,
                ShadowBiometricPrompt.getCurrentPrompt().getAllowedAuthenticators());
        // One failed attempt starts nothing and leaves the biometric lock flag unset; success then
        // sets it and lets the start continue.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextStartedActivity());
        assertFalse(sharedPref.getBiometricLock());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        assertTrue(waitFor(() -> nextStartedActivity() != null));
        assertTrue(sharedPref.getBiometricLock());
    }

    @Test
    public void biometricErrorClosesTheApp() throws Throwable {
        lockWithBiometrics();
        // The flag is set beforehand to show that an error clears it.
        sharedPref.saveBiometricLock(true);
        ActivitySplash splash = launch();
        assertTrue(waitFor(() -> ShadowBiometricPrompt.getCurrentPrompt() != null));
        assertTrue(exits(() -> {
            // Cancelling is expected to finish the splash and exit with status 0; waitFor pumps
            // the looper so the error callback is delivered inside exits().
            ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled");
            waitFor(splash::isFinishing);
        }));
        assertTrue(splash.isFinishing());
        assertFalse(sharedPref.getBiometricLock());
        assertNull(nextStartedActivity());
    }

    @Test
    public void redirectOpensItsUrlOrRatingAndCloseEndsTheApp() throws Throwable {
        String config = "mirror-two.example/GardeRen-config-v1.json";
        // Flips the first status flag and fills the empty redirect_url in the test's copy, so the
        // splash opens the redirect screen with a target.
        write(config, Files.readString(data.resolve(config)).replaceFirst("\"status\": true", "\"status\": false")
                .replace("\"redirect_url\": \"\"", "\"redirect_url\": \"https://mirror-two.example/new.html\""));
        launch();
        assertTrue(waitFor(() -> nextStartedActivity() != null));
        Intent next = started();
        assertEquals(ActivityRedirect.class.getName(), next.getComponent().getClassName());
        // The redirect screen is built from the intent the splash sent, so it gets the same
        // extras.
        ActivityRedirect redirect = Robolectric.buildActivity(ActivityRedirect.class, next).setup().get();
        redirect.findViewById(R.id.btn_redirect).performClick();
        // The peek leaves the intent queued, so started() then removes that same view intent to
        // check its URL.
        assertEquals(Intent.ACTION_VIEW, nextStartedActivity().getAction());
        assertEquals("https://mirror-two.example/new.html", started().getDataString());
        // With the stored redirect_url cleared, the button is expected to fall back to the market
        // link for this package.
        prefs.edit().putString("redirect_url", "").commit();
        redirect.findViewById(R.id.btn_redirect).performClick();
        assertEquals("market://details?id=com.garderen.labs", started().getDataString());
        // Close is expected to finish the screen and exit with status 0.
        assertTrue(exits(() -> redirect.findViewById(R.id.btn_close).performClick()));
        assertTrue(redirect.isFinishing());
    }

    /** Runs the step with System.exit made to throw, so the JVM lives; true when it called exit(0). */
    private static boolean exits(ThrowingRunnable step) throws Throwable {
        SecurityManager previous = System.getSecurityManager();
        // The replacement allows every permission check, so only exit behaves differently while it
        // is installed.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }

            @Override public void checkExit(int status) {
                // The status goes into the message so the catch can tell exit(0) from other codes.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            step.run();
            // Reaching here means the step returned without calling exit.
            return false;
        } catch (SecurityException e) {
            return "exit 0".equals(e.getMessage());
        } finally {
            // The previous manager is restored even when the step throws, so later tests run with
            // normal exit behaviour.
            System.setSecurityManager(previous);
        }
    }
}
