/*
 * Runs the app's launch gate and then fetches the remote configuration before opening the main
 * screen. The steps run in this order: an optional VPN check, an optional biometric unlock, a
 * feature file that sets a minimum version and the allowed countries, a one-time hCaptcha, and
 * then a Retrofit call for the config on a rotating list of servers. Network work runs on
 * short-lived single-thread executors, and each result comes back through runOnUiThread before the
 * next step starts. The jsonVersion and serversTried fields carry state between steps. After a
 * config failure the code can retry on another server or give up, and giving up goes straight to
 * the main screen with whatever config was saved before.
 */
package com.garderen.labs.activities;

import static androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static androidx.biometric.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.hcaptcha.sdk.HCaptcha;
import com.hcaptcha.sdk.HCaptchaConfig;
import com.hcaptcha.sdk.HCaptchaError;
import com.hcaptcha.sdk.HCaptchaException;
import com.hcaptcha.sdk.HCaptchaSize;
import com.hcaptcha.sdk.HCaptchaTokenResponse;
import com.garderen.labs.BuildConfig;
import com.garderen.labs.Config;
import com.garderen.labs.R;
import com.garderen.labs.callbacks.CallbackConfig;
import com.garderen.labs.databases.prefs.AdsPref;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.databases.sqlite.DbNavigation;
import com.garderen.labs.models.Ads;
import com.garderen.labs.models.App;
import com.garderen.labs.models.Navigation;
import com.garderen.labs.models.Slider;
import com.garderen.labs.rests.RestAdapter;
import com.garderen.labs.utils.AdsManager;
import com.garderen.labs.utils.Tools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Ends its work either by starting ActivityRedirect, ActivitySlider or MainActivity and finishing
 * itself, or by closing the whole app from a blocking dialog or a biometric error.
 */
public class ActivitySplash extends AppCompatActivity {

    public static final String TAG = "SplashActivity";

    App app;

    Ads ads;

    Call<CallbackConfig> callbackConfigCall = null;

    AdsManager adsManager;

    DbNavigation dbNavigation;

    AdsPref adsPref;

    SharedPref sharedPref;

    /**
     * Set from BuildConfig in onCreate and compared with jsonVersion to choose between the update
     * path and the normal config path.
     */
    private int versionCode;
    private int jsonVersion; // Version del archivo json remoto
    private int serversTried; // Config servers that answered a listed error in this launch

    List<Navigation> navigationList = new ArrayList<>();

    List<Slider> sliders = new ArrayList<>();

    /**
     * Created on the first showHCaptcha call and reused by the snackbar retry, so its listeners
     * are attached only once.
     */
    private HCaptcha hCaptcha;

    // Claves de sitio estáticas para hCaptcha
    private static final String H_SITE_KEY = "YOUR_HCAPTCHA_SITE_KEY";

    /**
     * Sets up theme, language, layout and ads, then takes one of three exits: a VPN dialog that
     * closes the app, a biometric prompt, or the country check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Tools.getTheme(this);

        Tools.fullScreenMode(this, true);

        // Apply selected language
        sharedPref = new SharedPref(this);
        Tools.applySelectedLanguage(this);

        setContentView(R.layout.activity_splash);

        // Configure navigation
        Tools.setNavigation(this);

        // The logo fades between 20% and 100% opacity and reverses each cycle. A repeat count of
        // 100 gives 101 runs of 800 ms, about 81 seconds of pulsing, which covers the network
        // steps that follow.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);

        alphaAnimation.setDuration(800);
        alphaAnimation.setRepeatCount(100);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setRepeatMode(Animation.REVERSE);

        findViewById(R.id.logo).startAnimation(alphaAnimation);

        dbNavigation = new DbNavigation(this);

        adsManager = new AdsManager(this);
        adsManager.initializeAd();

        adsPref = new AdsPref(this);

        versionCode = BuildConfig.VERSION_CODE;

        // Set background based on theme
        View splashView = findViewById(R.id.splash_view);
        splashView.setBackgroundResource(sharedPref.getIsDarkTheme() ? R.color.color_dark_toolbar : R.color.color_light_primary);

        // Verificar si la suscripci√≥n ha expirado
        if (sharedPref.getPremium() && isPremiumExpired(sharedPref.getPremiumActivationDate())) {
            // Both flags are written so later screens can tell an expired subscription from one
            // that never existed.
            sharedPref.savePremium(false);
            sharedPref.savePremiumExpired(true); // Indicar que la suscripci√≥n ha expirado
        }

        // Ejecutar si verification vpn esta activada
        if (sharedPref.getVerificationVpn()) {
            // The dialog cannot be cancelled, so while a VPN is up the only way forward is OK,
            // which ends every task and the process. The biometric step never runs in that case.
            if (Tools.isVpnConnectionAvailable()) {
                new MaterialAlertDialogBuilder(this)
                        .setTitle(getString(R.string.vpn_detected))
                        .setMessage(getString(R.string.close_vpn))
                        .setPositiveButton(getString(R.string.dialog_option_ok), (dialogInterface, i) -> {
                            finishAffinity();
                            System.exit(0);
                        })
                        .setCancelable(false)
                        .show();
            } else {
                checkBiometricAuthentication();
            }
        } else {
            checkBiometricAuthentication();
        }

    }

    /**
     * Asks for biometric unlock when the app lock is enabled, then continues with the country check.
     **/
    private void checkBiometricAuthentication() {
        // Strong biometrics or the device PIN, pattern or password both count, so a phone with
        // only a screen lock can still pass the prompt.
        BiometricManager biometricManager = BiometricManager.from(this);
        int canAuthenticate = biometricManager.canAuthenticate(BIOMETRIC_STRONG | DEVICE_CREDENTIAL);

        // The prompt appears only when both lock settings are on and the device can authenticate.
        // Otherwise the else branch marks the lock as passed and moves on to the country check.
        if (sharedPref.getLockApp() && sharedPref.getBiometricMode() && canAuthenticate == BiometricManager.BIOMETRIC_SUCCESS) {
            Executor executor = ContextCompat.getMainExecutor(this);

            // Callbacks arrive on the main executor, so they may touch views and start the next
            // step directly. Each rejected attempt builds and shows a new prompt.
            BiometricPrompt biometricPrompt = new BiometricPrompt(this, executor, new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                    super.onAuthenticationSucceeded(result);
                    sharedPref.saveBiometricLock(true);
                    checkCountries();
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                    // Reiniciar bucle biometrico
                    checkBiometricAuthentication();
                }

                @Override
                public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                    // Cancellation reports here, as does lockout, so either closes the app.
                    super.onAuthenticationError(errorCode, errString);
                    // Guardar en las opciones compartidas la verificación caduca
                    sharedPref.saveBiometricLock(false);
                    // Cerrar la aplicación
                    finishAffinity();
                    System.exit(0);
                }
            });

            // No negative button is set, which the builder allows because DEVICE_CREDENTIAL is
            // among the allowed authenticators.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getString(R.string.title_biometric_lock_app))
                    .setSubtitle(getString(R.string.subtitle_biometric_lock_app))
                    .setAllowedAuthenticators(BIOMETRIC_STRONG | DEVICE_CREDENTIAL)
                    .build();

            biometricPrompt.authenticate(promptInfo);
        } else {
            // Without the lock, or on a device that cannot authenticate, the lock flag is still
            // saved as passed so it reads the same as after a successful prompt.
            sharedPref.saveBiometricLock(true);
            checkCountries();
        }
    }

    /**
     * Tries the stored feature URL, then the second one. Each falls back to a built-in address
     * when its preference is null or empty. When both fail, it goes straight to requestConfig and
     * skips the version, country and captcha checks.
     */
    private void checkCountries() {
        String urlFeatures = sharedPref.getURLFeatures() != null && !sharedPref.getURLFeatures().isEmpty()
                ? sharedPref.getURLFeatures()
                : "https://mirror-one.example/json/features.json";
        String urlFeaturesTwo = sharedPref.getURLFeaturesTwo() != null && !sharedPref.getURLFeaturesTwo().isEmpty()
                ? sharedPref.getURLFeaturesTwo()
                : "https://mirror-two.example/features.json";

        // The second load starts only inside the first load's onFailure, so the two mirrors are
        // tried one after the other and never at the same time.
        loadJsonFromUrl(urlFeatures, new JsonLoadCallback() {
            @Override
            public void onSuccess(String jsonResponse) {
                handleJsonResponse(jsonResponse);
            }

            @Override
            public void onFailure() {
                loadJsonFromUrl(urlFeaturesTwo, new JsonLoadCallback() {
                    @Override
                    public void onSuccess(String jsonResponse) {
                        handleJsonResponse(jsonResponse);
                    }

                    @Override
                    public void onFailure() {
                        requestConfig();
                    }
                });
            }
        });
    }

    /**
     * Each call makes its own executor. shutdown right after execute lets the queued task finish
     * but accepts no more work, so the thread ends once the download and hand-off are done.
     */
    private void loadJsonFromUrl(String url, JsonLoadCallback callback) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            String jsonResponse = loadJsonFromUrl(url);
            // The result is posted to the UI thread because the callbacks lead on to dialogs,
            // captcha and activity changes.
            runOnUiThread(() -> {
                if (jsonResponse != null) {
                    callback.onSuccess(jsonResponse);
                } else {
                    callback.onFailure();
                }
            });
        });
        executor.shutdown();
    }

    /**
     * Blocking download that returns the whole body as text. It returns null on a non-2xx status,
     * a missing body or an IOException, and the async wrapper treats every null as a failure.
     */
    private String loadJsonFromUrl(String url) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        // try-with-resources closes the response, and with it the connection, on every path
        // including the early return.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    return body.string();
                }
                Log.e(TAG, "Response body is null for URL: " + url);
            } else {
                Log.e(TAG, "Request failed for URL: " + url + " with code: " + response.code());
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException occurred for URL: " + url, e);
        }
        return null;
    }

    /**
     * Result hand-off for the async loadJsonFromUrl. Exactly one method is called per load, always
     * on the UI thread.
     */
    private interface JsonLoadCallback {
        void onSuccess(String jsonResponse);
        void onFailure();
    }

    /**
     * Reads the feature file. A malformed body is logged and falls back to requestConfig, the same
     * as a failed download.
     */
    private void handleJsonResponse(String jsonResponse) {
        try {
            JSONObject jsonObject = new JSONObject(jsonResponse);
            // optInt gives 0 when "version" is missing. Any positive versionCode then counts as
            // newer, and the update path is taken.
            jsonVersion = jsonObject.optInt("version");

            // Example: versionCode 12 and version 10 in the file skips the country and captcha
            // checks. After the splash delay requestConfig runs, and with the default server index
            // it picks the update address because jsonVersion was kept in the field.
            if (versionCode > jsonVersion) {
                Tools.postDelayed(this::requestConfig, Config.DELAY_SPLASH);
            } else {
                // A missing "countries" key leaves this null, and isCountrySupported then rejects
                // every country, so the app shows the not-available dialog.
                JSONArray countryArray = jsonObject.optJSONArray("countries");
                // The lookups wait on the network, so they run off the UI thread.
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    String countryCode = getCountryCode();
                    runOnUiThread(() -> {
                        // Captcha runs only until it has passed once, because a stored
                        // verification flag goes straight to the config request.
                        if (isCountrySupported(countryCode, countryArray)) {
                            if (!sharedPref.getVerification()) {
                                showHCaptcha();
                            } else {
                                Tools.postDelayed(this::requestConfig, Config.DELAY_SPLASH);
                            }
                        } else {
                            showErrorDialogAndClose();
                        }
                    });
                });
                executor.shutdown();
            }
        } catch (JSONException e) {
            Log.e("TAG", "JSONException", e);
            requestConfig();
        }
    }

    /**
     * Matching ignores case and surrounding spaces on both sides. For example, " us" matches an
     * entry of "US ". An invalid code or a missing array counts as not supported.
     */
    private boolean isCountrySupported(String countryCode, JSONArray countryArray) {
        if (!isValidCountryCode(countryCode) || countryArray == null) {
            return false;
        }

        countryCode = countryCode.trim().toUpperCase();
        Set<String> countrySet = extractCountries(countryArray);
        return countrySet.contains(countryCode);
    }

    /**
     * Blank or missing entries are dropped, and the rest are normalised the same way as the device
     * code so the lookup is a plain set membership test.
     */
    private Set<String> extractCountries(JSONArray countryArray) {
        Set<String> countrySet = new HashSet<>();
        for (int i = 0; i < countryArray.length(); i++) {
            String country = countryArray.optString(i);
            if (isValidCountry(country)) {
                countrySet.add(country.trim().toUpperCase());
            }
        }
        return countrySet;
    }

    private boolean isValidCountry(String country) {
        return country != null && !country.trim().isEmpty();
    }

    private boolean isValidCountryCode(String countryCode) {
        return countryCode != null && !countryCode.trim().isEmpty();
    }

    /**
     * Runs on a background thread because the IP lookup blocks. A valid result is saved and
     * uppercased. When no valid code is found, the stored code is checked again, and the last step
     * can return null, which isCountrySupported rejects.
     */
    private String getCountryCode() {
        String countryCode = getCountryCodeFromIpAddress();
        if (isValidCountryCode(countryCode)) {
            sharedPref.saveCountryCode(countryCode);
            return countryCode.toUpperCase();
        }
        countryCode = sharedPref.getCountryCode();
        if (isValidCountryCode(countryCode)) {
            return countryCode.toUpperCase();
        }

        return restartCountryCodeRetrieval();
    }

    /**
     * Second pass over the same sources in the opposite order, stored code first and then a
     * network lookup. A code found here is also saved.
     */
    private String restartCountryCodeRetrieval() {
        String countryCode = sharedPref.getCountryCode();
        if (isValidCountryCode(countryCode)) {
            return countryCode.toUpperCase();
        }
        countryCode = getCountryCodeFromIpAddress();
        if (isValidCountryCode(countryCode)) {
            sharedPref.saveCountryCode(countryCode);
            return countryCode.toUpperCase();
        }
        return null;
    }

    /**
     * A stored code wins whenever it is non-null, so the network is only asked on a launch that
     * has nothing saved. A stored but blank code is returned as is and then rejected by the
     * caller's validity check.
     */
    private String getCountryCodeFromIpAddress() {
        String countryCode = sharedPref.getCountryCode();
        if (countryCode != null) {
            return countryCode;
        }

        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // future.get blocks the calling thread until the lookup ends. Here that caller is
            // already a background thread, so the UI thread does not wait. Any exception,
            // including an interrupt, is logged and turns into null.
            Future<String> future = executor.submit(this::fetchCountryCode);
            return future.get();
        } catch (Exception e) {
            Log.e("TAG", "Exception", e);
        } finally {
            executor.shutdown();
        }
        return null;
    }

    /**
     * Asks two IP lookup services in turn, each with a stored URL or a Config default. The first
     * answer is read from "cc" and the second from "country". The second answer, when present,
     * replaces and saves the first.
     */
    private String fetchCountryCode() {
        String urlString = sharedPref.getVerifyIp() != null && !sharedPref.getVerifyIp().isEmpty()
                ? sharedPref.getVerifyIp()
                : Config.URL_VERIFY_IP;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(urlString)
                .build();

        String countryCode;
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            String responseBody = response.body() != null ? response.body().string() : null;
            if (responseBody == null) {
                return null;
            }
            JSONObject jsonObject = new JSONObject(responseBody);
            // getString throws when "cc" is missing, and the catch below turns that into null
            // without trying the second service.
            countryCode = jsonObject.getString("cc");
            // Only this exact value is saved and returned right away. Any other code from the
            // first service goes through the second lookup.
            if (countryCode.equals("XX")) {
                sharedPref.saveCountryCode(countryCode);
                return countryCode;
            }
        } catch (IOException | JSONException e) {
            Log.e("TAG", "IOException | JSONException", e);
            return null;
        }

        // Second lookup; on failure the code from the first lookup is returned
        urlString = sharedPref.getVerifyIpTwo() != null && !sharedPref.getVerifyIpTwo().isEmpty()
                ? sharedPref.getVerifyIpTwo()
                : Config.URL_VERIFY_IP_TWO;
        request = new Request.Builder()
                .url(urlString)
                .build();
        // A non-2xx status or an empty body from the second service leaves the first code in
        // place. It is not saved at this point.
        try (Response response = client.newCall(request).execute()) {
            if (response.isSuccessful()) {
                String responseBody = response.body() != null ? response.body().string() : null;
                if (responseBody != null) {
                    JSONObject jsonObject = new JSONObject(responseBody);
                    countryCode = jsonObject.getString("country");
                    sharedPref.saveCountryCode(countryCode);
                }
            }
        } catch (IOException e) {
            Log.e("TAG", "IOException", e);
        } catch (JSONException e) {
            Log.e("TAG", "IOException | JSONException", e);
            return null;
        }

        // Holds the second service's code when that call worked, otherwise the first service's
        // code.
        return countryCode;
    }

    /**
     * Shown when the device's country is not in the allowed list. It cannot be dismissed, and OK
     * closes every task and the process.
     */
    private void showErrorDialogAndClose() {
        new MaterialAlertDialogBuilder(this)
                .setMessage(getString(R.string.dialog_app_not_available))
                .setPositiveButton(getString(R.string.dialog_option_ok), (dialog, which) -> {
                    finishAffinity();
                    System.exit(0);
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Compared in the same time base as System.currentTimeMillis. For example, activation at 1,000
     * with a duration of 500 counts as expired from 1,500 on, including exactly 1,500.
     */
    private boolean isPremiumExpired(long premiumActivationDate) {
        long currentTime = System.currentTimeMillis();

        long couponDuration = sharedPref.getCouponDuration();

        return currentTime >= premiumActivationDate + couponDuration;
    }

    /**
     * Tokens are given the largest possible lifetime, and the SDK retries by itself only after a
     * session timeout. Any other captcha error reaches the failure listener.
     */
    private HCaptchaConfig getConfig() {
        // Creando y configurando las opciones deseadas de HCaptchaConfig
        return HCaptchaConfig.builder()
                .siteKey(H_SITE_KEY)                                                                             // Agregar clave de sitio a la configuración
                .tokenExpiration(Integer.MAX_VALUE)                                                              // Establecer el tiempo de caducidad del token
                .size(HCaptchaSize.COMPACT)                                                                      // Establecer tamaño -> (HCaptchaSize.COMPACT / HCaptchaSize.NORMAL / HCaptchaSize.INVISIBLE)
                .diagnosticLog(false)                                                                   // Desactivar registro de diagnóstico
                .retryPredicate((config, e) -> e.getHCaptchaError() == HCaptchaError.SESSION_TIMEOUT)           // Condición para reintentar la verificación de hCaptcha
                .build();                                                                                             // Llamada integrada para construir
    }

    /**
     * The first call creates the client, starts verification and attaches listeners. Later calls,
     * such as the snackbar retry, reuse that client so the listeners are not added twice.
     */
    public void showHCaptcha() {
        if (hCaptcha != null) {
            hCaptcha.verifyWithHCaptcha();
        } else {
            hCaptcha = HCaptcha.getClient(this);
            hCaptcha = hCaptcha.verifyWithHCaptcha(getConfig());
            setupClient(hCaptcha);
        }
    }

    private void setupClient(HCaptcha hcaptcha) {
        hcaptcha.addOnSuccessListener((HCaptchaTokenResponse response) -> {
            // recreate runs onCreate again. This time the saved flag sends handleJsonResponse
            // straight to requestConfig, so the gate checks before the captcha run once more.
            sharedPref.saveVerification(true);
            recreate();
        }).addOnFailureListener((HCaptchaException e) -> {
            // After a failure the splash stays on screen until the user taps retry in the
            // snackbar. No timer moves the flow on.
            showCaptchaSnackbar();
            sharedPref.saveVerification(false);
        }).addOnOpenListener(() -> Log.d("hCaptcha", "hCaptcha is now visible."));
    }

    private void showCaptchaSnackbar() {
        sharedPref.saveVerification(false);
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_captcha), Snackbar.LENGTH_SHORT);
        snackbar.setAction(getString(R.string.btn_retry), v -> showHCaptcha());
        snackbar.show();
    }

    /**
     * Chooses the config URL on a background thread, then starts the Retrofit call on the UI
     * thread. The server index comes from its own preferences file, and handleAPIRequestError
     * moves it on.
     */
    private void requestConfig() {
        SharedPreferences sharedPreferences = getSharedPreferences("SERVER_PREFS", MODE_PRIVATE);
        int selectedServerIndex = sharedPreferences.getInt("SELECTED_SERVER_INDEX", 0);
        // Create an ExecutorService to manage background threads
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Submit a task to the executor
        executorService.submit(() -> {
            // Index 0 keeps this default, chosen by version and language. Indexes 1 to 5 replace
            // it in the switch below, even when the update address was chosen.
            // calculateNextServerIndex yields 4 and 5 only for premium users.
            try {
                // Default configuration URL, or the update URL if a new version is available
                String jsonURL = versionCode > jsonVersion
                        ? "https://mirror-two.example/update.json"
                        : sharedPref.getLanguageSelect().equals("es")
                        ? "https://mirror-two.example/GardeRen-config-v1.json"
                        : "https://mirror-two.example/GardeRen-config-v1-en.json";
                // Check language select and API selection
                if (sharedPref.getLanguageSelect().equals("es")) {
                    // Any language other than "es" uses the English list in the else branch.
                    switch (selectedServerIndex) {
                        case 1:
                            jsonURL = "https://drive.google.com/file/d/EXAMPLE_FILE_ID_1/view";
                            break;
                        case 2:
                            jsonURL = "https://mirror-two.example/GardeRen-config-v3.json";
                            break;
                        case 3:
                            jsonURL = "https://drive.google.com/file/d/EXAMPLE_FILE_ID_3/view";
                            break;
                        case 4:
                            jsonURL = "https://mirror-two.example/GardeRen-config-v5.json";
                            break;
                        case 5:
                            jsonURL = "https://drive.google.com/file/d/EXAMPLE_FILE_ID_5/view";
                            break;
                    }
                } else {
                    switch (selectedServerIndex) {
                        case 1:
                            jsonURL = "https://drive.google.com/file/d/EXAMPLE_FILE_ID_1_EN/view";
                            break;
                        case 2:
                            jsonURL = "https://mirror-two.example/GardeRen-config-v3-en.json";
                            break;
                        case 3:
                            jsonURL = "https://drive.google.com/file/d/EXAMPLE_FILE_ID_3_EN/view";
                            break;
                        case 4:
                            jsonURL = "https://mirror-two.example/GardeRen-config-v5-en.json";
                            break;
                        case 5:
                            jsonURL = "https://drive.google.com/file/d/EXAMPLE_FILE_ID_5_EN/view";
                            break;
                    }
                }
                // Update UI on the main thread
                String finalJsonURL = jsonURL;
                runOnUiThread(() -> {
                    requestAPI(finalJsonURL);
                    Log.d(TAG, "Start request config");
                });
            } catch (Exception e) {
                // Any exception here, for example from the language lookup, retries the whole
                // method on the UI thread with no limit.
                Log.e("TAG", "Exception", e);
                // Update UI on the main thread
                runOnUiThread(this::requestConfig);
            } finally {
                // Shutdown the executor to release resources
                executorService.shutdown();
            }
        });
    }

    /**
     * Turns a URL into a Retrofit call. Drive share links become a file-ID request, other http(s)
     * links are fetched directly, and any other string is treated as a file ID itself.
     */
    private void requestAPI(String url) {
        // Determine the appropriate API call based on the URL
        if (url.startsWith("http://") || url.startsWith("https://")) {
            if (url.contains("drive.google.com")) {
                // If the URL is from Google Drive, extract the file ID
                String[] segments = url.replace("https://", "").replace("http://", "").split("/");
                if (segments.length > 3) {
                    String fileId = segments[3]; // The file ID is usually the fourth segment
                    // Create an API call using the extracted file ID and enqueue the call
                    callbackConfigCall = RestAdapter.createApi().getDriveJsonFileId(fileId);
                } else {
                    // Log an error if the file ID is null
                    Log.e(TAG, "Google Drive File ID is null");
                    showAppOpenAdIfAvailable(false);
                    return;
                }
            } else {
                // If the URL is not from Google Drive, create an API call using the URL and enqueue the call
                callbackConfigCall = RestAdapter.createApi().getJsonUrl(url);
            }
        } else {
            // If the URL does not start with "http://" or "https://", create an API call using the URL and enqueue the call
            callbackConfigCall = RestAdapter.createApi().getDriveJsonFileId(url);
        }

        // Enqueue the API call and asynchronously execute the callback
        callbackConfigCall.enqueue(new Callback<CallbackConfig>() {
            @Override
            public void onResponse(@NonNull Call<CallbackConfig> call, @NonNull retrofit2.Response<CallbackConfig> response) {
                // Check if the response is successful
                if (response.isSuccessful()) {
                    CallbackConfig data = response.body();
                    if (data != null) {
                        // If the response body is not null, display the results
                        displayApiResults(data);
                    } else {
                        // If the response body is null, log an error and show an app open ad if available
                        Log.e(TAG, "Response body is null");
                        showAppOpenAdIfAvailable(false);
                    }
                } else {
                    // Log the response code for non-successful responses
                    int statusCode = response.code();
                    // Only the listed 4xx and 5xx codes move to the next server. Any other failing
                    // code, like a network failure or a missing body, goes on to the main screen
                    // without a new config.
                    switch (statusCode) {
                        case HttpURLConnection.HTTP_BAD_REQUEST:
                        case HttpURLConnection.HTTP_UNAUTHORIZED:
                        case HttpURLConnection.HTTP_FORBIDDEN:
                        case HttpURLConnection.HTTP_NOT_FOUND:
                        case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                        case HttpURLConnection.HTTP_CONFLICT:
                        case HttpURLConnection.HTTP_GONE:
                        case 429: // Too Many Requests
                        case HttpURLConnection.HTTP_INTERNAL_ERROR:
                        case HttpURLConnection.HTTP_BAD_GATEWAY:
                        case HttpURLConnection.HTTP_UNAVAILABLE:
                        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                        case HttpURLConnection.HTTP_VERSION:
                            Log.e(TAG, "API call failed with response code: " + statusCode);
                            handleAPIRequestError();
                            break;
                        default:
                            Log.e(TAG, "Unexpected response code: " + statusCode);
                            showAppOpenAdIfAvailable(false);
                            break;
                    }
                }
            }

            // Connection and parse errors land here. No other server is tried for these.
            @Override
            public void onFailure(@NonNull Call<CallbackConfig> call, @NonNull Throwable t) {
                // If the API call fails, log an error and show an app open ad if available
                Log.e(TAG, "API call failed", t);
                showAppOpenAdIfAvailable(false);
            }
        });
    }

    /**
     * The new index is persisted before retrying, so the next launch starts from the server to try
     * next. Once every server has failed in this launch, the flow goes on without a config.
     */
    private void handleAPIRequestError() {
        // Steps the server index forward, wrapping back to 0, and saves it before retrying. A
        // later launch then starts from the server that comes after the one that failed.
        SharedPreferences sharedPreferences = getSharedPreferences("SERVER_PREFS", MODE_PRIVATE);
        int selectedServerIndex = sharedPreferences.getInt("SELECTED_SERVER_INDEX", 0);
        boolean isPremium = sharedPref.getPremium();

        // Calculate the next server index in a circular manner
        selectedServerIndex = calculateNextServerIndex(selectedServerIndex, isPremium);

        // Save the updated server index to SharedPreferences
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply writes in the background, and the same preference object already shows the new
        // index when requestConfig reads it again straight after.
        editor.putInt("SELECTED_SERVER_INDEX", selectedServerIndex);
        editor.apply();

        // Retry the request with the updated configuration, while a server is left untried
        if (++serversTried < (isPremium ? 6 : 4)) {
            // With serversTried starting at 0, a non-premium launch makes at most four requests in
            // a row and a premium one at most six. The last listed error then goes to the main
            // screen.
            requestConfig();
        } else {
            showAppOpenAdIfAvailable(false);
        }
    }

    /**
     * Saves every part of the config: app settings, ads, ad placement, intro slides and menu. It
     * then either continues to the main screen or goes to the redirect screen when the app status
     * is off.
     */
    private void displayApiResults(CallbackConfig callbackConfig) {
        if (callbackConfig != null) {
            app = callbackConfig.app;
            ads = callbackConfig.ads;
            navigationList = callbackConfig.menus;
            sliders = callbackConfig.intro.sliders;
            sharedPref.setIntroSliderStatus(callbackConfig.intro.status);
            sharedPref.saveSliderList(sliders);
            adsManager.saveConfig(sharedPref, app);
            adsManager.saveAds(adsPref, ads);
            adsManager.saveAdsPlacement(adsPref, ads.placement);
            // The menu table is cleared before the status check, so a suspended app is left with
            // an empty menu. A live app refills the table after 100 ms, before the ad or the next
            // screen.
            dbNavigation.truncateTableMenu("menu");
            if (app.status) {
                Tools.postDelayed(() -> {
                    dbNavigation.addListCategory(navigationList, "menu");
                    showAppOpenAdIfAvailable(adsPref.getIsAppOpen());
                }, 100);
                Log.d(TAG, "App status is live");
            } else {
                // A suspended app goes to the redirect screen. The new menu and the main screen
                // are skipped.
                startActivity(new Intent(getApplicationContext(), ActivityRedirect.class));
                finish();
                Log.d(TAG, "App status is suspended");
            }
            Log.d(TAG, "initialize success");
        } else {
            Log.d(TAG, "initialize failed");
            showAppOpenAdIfAvailable(false);
        }
    }

    /**
     * Every path ends in startMainActivity. An app open ad is loaded first only when the caller
     * asks for one, app open ads are on, and the user is not premium. In that case the ad manager
     * calls startMainActivity when it is done.
     */
    private void showAppOpenAdIfAvailable(boolean show) {
        if (show) {
            if (adsPref.getIsAppOpen() && !sharedPref.getPremium()) {
                adsManager.loadAppOpenAd(adsPref.getIsAppOpenAdOnStart(), this::startMainActivity);
            } else {
                startMainActivity();
            }
        } else {
            startMainActivity();
        }
    }

    private void startMainActivity() {
        // The intro slider opens only when the config enabled it and the user's show-intro flag is
        // still set. Otherwise the main screen opens. finish removes the splash from the back
        // stack.
        startActivity(sharedPref.getIntroSliderStatus() ? (sharedPref.getIsShowIntroSlider() ? new Intent(getApplicationContext(), ActivitySlider.class) : new Intent(getApplicationContext(), MainActivity.class)) : new Intent(getApplicationContext(), MainActivity.class));
        finish();
    }

    /**
     * Wraps at the size of the server list, which is 6 for premium and 4 otherwise. For example, a
     * non-premium index of 3 becomes 4, which wraps to 0. A stored index above the range also
     * wraps to 0.
     */
    private int calculateNextServerIndex(int currentIndex, boolean isPremium) {
        // Calculate the next server index in a circular manner
        currentIndex++;
        // Check if the next index exceeds the bounds of the server array
        return isPremium ? (currentIndex >= 6 ? 0 : currentIndex) : (currentIndex >= 4 ? 0 : currentIndex);
    }
}
