/*
 * Robolectric tests that launch ActivitySplash against files written through ServerTestBase and
 * check the country gate. They check which features data and IP lookups lead to the captcha, to
 * the not-available dialog, or straight on to the next activity. Each test adjusts the files,
 * launches, then polls with waitFor until the dialog, text or started activity it expects appears.
 * Captchas are recognised as android.app.AlertDialog instances; the not-available dialog is a
 * shown dialog of another class that carries its string.
 */
package com.garderen.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.garderen.labs.activities.ActivitySplash;
import com.garderen.labs.databases.prefs.SharedPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The features file, the IP lookup against "countries", the one-time captcha. */
@RunWith(RobolectricTestRunner.class)
public class CountryGateTest extends ServerTestBase {

    private static final String FEATURES = "mirror-one.example/json/features.json";
    private static final String FEATURES_TWO = "mirror-two.example/features.json";

    /**
     * Set by launch; setup takes the splash through create, start and resume.
     */
    private ActivityController<ActivitySplash> splash;

    @Before
    public void endConfigAtMain() throws IOException {
        // A config status outside the rotating codes goes straight on to the next screen.
        write("mirror-two.example/GardeRen-config-v1.json.status", "418");
        // update.json gets the same status; featuresFailingOnBothMirrorsGoesToUpdate deletes this
        // status file to get a 404 instead.
        write("mirror-two.example/update.json.status", "418");
    }

    private void launch() {
        splash = Robolectric.buildActivity(ActivitySplash.class).setup();
    }

    private long captchasShown() {
        // Counts every AlertDialog shown so far, not just the latest, so a captcha shown twice
        // counts as 2.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).count();
    }

    private boolean notAvailableShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Looks only at the latest dialog, so a captcha shown after the not-available dialog makes
        // this false.
        return dialog != null && dialog.isShowing() && !(dialog instanceof AlertDialog)
                && hasText(dialog.getWindow().getDecorView(), context.getString(R.string.dialog_app_not_available));
    }

    private void writeCountries(String countries) throws IOException {
        // A null argument leaves the countries key out; writeCountries("[\"ES\"]") writes
        // {"version": 20250105, "countries": ["ES"]}.
        String json = "{\"version\": 20250105" + (countries == null ? "" : ", \"countries\": " + countries) + "}";
        write(FEATURES, json);
        // Both mirrors get the same data, so the result does not depend on which one is read.
        write(FEATURES_TWO, json);
    }

    @Test
    public void tableCountryPassesCaptchaOnceThenGoesOn() throws Exception {
        launch();
        assertTrue(waitFor(() -> captchasShown() == 1));
        ActivitySplash first = splash.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> nextStartedActivity() != null));
        // Passing the captcha is stored in SharedPref.
        assertTrue(new SharedPref(context).getVerification());
        // The controller holds a different activity instance afterwards, and the count staying at
        // 1 shows that it did not ask again.
        assertNotSame(first, splash.get());
        assertEquals(1, captchasShown());
    }

    @Test
    public void closingCaptchaShowsRetrySnackbar() throws Exception {
        launch();
        assertTrue(waitFor(() -> captchasShown() == 1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String text = context.getString(R.string.snackbar_captcha);
        assertTrue(waitFor(() -> hasText(splash.get().getWindow().getDecorView(), text)));
        assertFalse(new SharedPref(context).getVerification());
        // The splash stays put: no activity was started.
        assertNull(nextStartedActivity());
    }

    @Test
    public void otherCountryGetsNotAvailable() throws Exception {
        write("ip-countries.txt", "127.0.0.0/8 FR France\n");
        launch();
        assertTrue(waitFor(this::notAvailableShown));
        // Refused before any captcha is shown.
        assertEquals(0, captchasShown());
    }

    @Test
    public void countriesIgnoreCaseAndBlanks() throws Exception {
        // The only usable entries are lowercase and padded, and the launch must still reach the
        // captcha.
        writeCountries("[\"\", \" fr\", \" es \"]");
        launch();
        assertTrue(waitFor(() -> captchasShown() == 1));
    }

    @Test
    public void missingCountriesIsNotAvailable() throws Exception {
        // Features data without a countries key, on both mirrors.
        writeCountries(null);
        launch();
        assertTrue(waitFor(this::notAvailableShown));
    }

    @Test
    public void featuresFailingOnBothMirrorsGoesToUpdate() throws Exception {
        delete(FEATURES);
        delete(FEATURES_TWO);
        delete("mirror-two.example/update.json");
        delete("mirror-two.example/update.json.status");
        write("drive.google.com/EXAMPLE_FILE_ID_1.json.status", "418");
        launch();
        // update.json is missing: its 404 rotates to server 1 (config v1 would have answered 418).
        assertTrue(waitFor(() -> nextStartedActivity() != null));
        assertEquals(1, context.getSharedPreferences("SERVER_PREFS", Context.MODE_PRIVATE).getInt("SELECTED_SERVER_INDEX", 0));
        assertEquals(0, captchasShown());
    }

    @Test
    public void featuresFileThatIsNotJsonGoesOnToTheConfig() throws Exception {
        // Only the first mirror's file is replaced.
        write(FEATURES, "<html></html>");
        launch();
        assertTrue(waitFor(() -> nextStartedActivity() != null));
        assertEquals(0, captchasShown());
    }

    /** A first IP lookup that answers only when told: the splash waits for it off the UI thread. */
    @Test
    public void ipLookupLeavesTheUiThreadFree() throws Exception {
        CountDownLatch accepted = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 lets the system pick a free port; the socket has a backlog of 1 and is bound to
        // loopback only.
        try (ServerSocket lookup = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Points the first IP lookup at this socket through the verify_ip_url setting.
            context.getSharedPreferences("blog_setting", Context.MODE_PRIVATE).edit()
                    .putString("verify_ip_url", "http://localhost:" + lookup.getLocalPort() + "/").commit();
            new Thread(() -> {
                try (Socket socket = lookup.accept()) {
                    accepted.countDown();
                    // Holds the connection open, for up to 30 seconds, until the test releases the
                    // answer.
                    answer.await(30, TimeUnit.SECONDS);
                    String body = "{\"cc\": \"ES\"}";
                    // A minimal HTTP response; body.length() equals its byte count because the
                    // body is ASCII.
                    socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length()
                            + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
                } catch (IOException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }).start();
            launch();
            assertTrue(waitFor(() -> accepted.getCount() == 0));
            // While the lookup hangs, no dialog may appear yet.
            assertNull(ShadowDialog.getLatestDialog());
            answer.countDown();
            // Once ES comes back, the captcha follows.
            assertTrue(waitFor(() -> captchasShown() == 1));
        } finally {
            // Released again in finally so that a failed assertion does not leave the server
            // thread waiting out its 30 seconds; a second countDown at zero has no effect.
            answer.countDown();
        }
    }

    @Test
    public void olderVersionSkipsCountryCheck() throws Exception {
        write("ip-countries.txt", "127.0.0.0/8 FR France\n");
        // Only mirror one gets this lower version, with ES allowed while the lookup file says FR.
        write(FEATURES, "{\"version\": 20250104, \"countries\": [\"ES\"]}");
        launch();
        assertTrue(waitFor(() -> nextStartedActivity() != null));
        // No country code is stored, and neither the captcha nor the refusal appears: the country
        // check was skipped.
        assertNull(new SharedPref(context).getCountryCode());
        assertEquals(0, captchasShown());
        assertFalse(notAvailableShown());
    }
}
