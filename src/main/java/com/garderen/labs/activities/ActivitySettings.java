/*
 * Builds the settings screen, whose rows read and write flags in SharedPref and then restart or
 * recreate the app when a change must take effect. onCreate applies the theme and language before
 * setupView inflates the layout, and initView then wires every row: the theme and lock switches,
 * notification settings, the download path label, cache size and clearing, and rows shown only
 * when verification and unlock flags allow them. The age and server rows pass through showRewarded
 * and showRewardedServer, which use a per-feature press counter and earned flag to choose between
 * a rewarded ad, an interstitial fallback or the real picker. Server, language, age and coupon
 * changes end in restartApp, which relaunches the launch activity and finishes this one.
 */
package com.garderen.labs.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.garderen.labs.BuildConfig;
import com.garderen.labs.R;
import com.garderen.labs.databases.prefs.AdsPref;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.fragments.FragmentWebView;
import com.garderen.labs.utils.AdsManager;
import com.garderen.labs.utils.Tools;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Objects;
import java.util.Random;

import org.apache.commons.io.FileUtils;

public class ActivitySettings extends AppCompatActivity {
    SharedPref sharedPref;
    AdsPref adsPref;
    AdsManager adsManager;
    LinearLayout parentView;
    MaterialSwitch switchTheme, switchLock;
    /**
     * Holds whichever bottom sheet btnServers or showLanguage built last; their row listeners
     * dismiss through this field, so opening a new sheet replaces the reference.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * txtCacheSize is written by initializeCache at startup and reset to zero by clearCache;
     * txtPath only shows the Downloads folder path.
     */
    TextView txtCacheSize, txtPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setupView inflates the layout, so whatever Tools.getTheme and
        // applySelectedLanguage set is already in place when the views are created.
        Tools.getTheme(this);
        // sharedPref must exist before setupView, because initView reads it for almost every row.
        sharedPref = new SharedPref(this);
        Tools.applySelectedLanguage(this);
        setupView();

        // Inicializar AdsManager y cargar anuncios
        adsManager = new AdsManager(this);
        adsPref = new AdsPref(this);
        adsManager.initializeAd();
        adsManager.loadInterstitialAd(adsPref.getIsInterstitialDrawerMenu(), adsPref.getInterstitialAdIntervalOnDrawerMenu());
        // The reward callback here only logs; the flags that unlock the age and server rows are
        // saved by the callbacks passed to showRewardedAd later.
        adsManager.loadRewardedAd(adsPref.getIsRewardedPostDetails(), () -> Log.d("RewardedAd", "Recompensa conseguida"), () -> {});

    }

    private void setupView() {
        setContentView(R.layout.activity_settings);
        Tools.setNavigation(this);
        setupToolbar();
        initView();
    }

    public void setupToolbar() {
        Tools.setupToolbar(this, findViewById(R.id.toolbar), getString(R.string.txt_title_settings), true);
    }

    private void initView() {
        parentView = findViewById(R.id.parent_view);
        switchTheme = findViewById(R.id.switch_theme);
        // The saved state is applied before the listener is attached, so restoring it does not
        // trigger a restart.
        switchTheme.setChecked(sharedPref.getIsDarkTheme());
        switchTheme.setOnCheckedChangeListener((buttonView, b) -> {
            sharedPref.setIsDarkTheme(b);
            // With the lock and biometric mode both on, the whole app is relaunched; otherwise
            // MainActivity is started after 250 ms with CLEAR_TOP, which removes activities above
            // an existing MainActivity, this one included.
            if (sharedPref.getLockApp() && sharedPref.getBiometricMode()) {
                restartApp();
            } else {
                // Utiliza un Handler para retrasar el inicio de la actividad
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }, 250);
            }
        });

        View btnSwitchTheme = findViewById(R.id.btn_switch_theme);
        // The manual theme row is hidden whenever getDarkMode is true, leaving the switch state
        // untouched.
        if (sharedPref.getDarkMode()) {
            btnSwitchTheme.setVisibility(View.GONE);
        } else {
            btnSwitchTheme.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_switch_theme).setOnClickListener(v -> {
            // Tapping the row flips the switch; setChecked fires the switch listener, which saves
            // the same value again and navigates away, so the save here is repeated there.
            if (switchTheme.isChecked()) {
                sharedPref.setIsDarkTheme(false);
                switchTheme.setChecked(false);
            } else {
                sharedPref.setIsDarkTheme(true);
                switchTheme.setChecked(true);
            }
        });

        findViewById(R.id.btn_notification).setOnClickListener(v -> {
            Intent intent = new Intent();
            // Both branches use the same action; on Android O and later the package goes in the
            // standard extra, while older builds get the "app_package" and "app_uid" extras
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, BuildConfig.APPLICATION_ID);
            } else {
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", BuildConfig.APPLICATION_ID);
                intent.putExtra("app_uid", getApplicationInfo().uid);
            }
            startActivity(intent);
        });

        txtPath = findViewById(R.id.txt_path);
        File folder;
        // From Android R the public Downloads directory is asked for directly; older builds join
        // the external storage root with the Downloads name. The path is only displayed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        } else {
            folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        }
        String path = folder.getAbsolutePath();
        txtPath.setText(path);


        txtCacheSize = findViewById(R.id.txt_cache_size);
        // initializeCache writes into txtCacheSize, so the view must be looked up first.
        initializeCache();

        findViewById(R.id.lyt_clear_cache).setOnClickListener(v -> clearCache());

        // With verification off, every gated row is hidden. With it on, the lock row also needs
        // strong biometrics or a device credential to be usable, most rows need their own flag
        // plus getUnlock, the age row shows only until age is confirmed, and the coupon row also
        // hides once premium is active.
        if (sharedPref.getVerification()) {
            BiometricManager bm = BiometricManager.from(this);
            if (bm.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG | BiometricManager.Authenticators.DEVICE_CREDENTIAL) == BiometricManager.BIOMETRIC_SUCCESS) {
                findViewById(R.id.btn_switch_lock).setVisibility((sharedPref.getBiometricMode() && sharedPref.getUnlock()) ? View.VISIBLE : View.GONE);
            } else {
                findViewById(R.id.btn_switch_lock).setVisibility(View.GONE);
            }

            findViewById(R.id.btn_language).setVisibility((sharedPref.getLanguageMode() && sharedPref.getUnlock()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.btn_servers).setVisibility((sharedPref.getServerVisibility() && sharedPref.getUnlock()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.btn_age).setVisibility((!sharedPref.getmayorDeEdad()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.btn_coupon).setVisibility((sharedPref.getCouponActive() && sharedPref.getUnlock() && !sharedPref.getPremium()) ? View.VISIBLE : View.GONE);
            findViewById(R.id.btn_path).setVisibility((sharedPref.getDownloadVisibility() && sharedPref.getUnlock()) ? View.VISIBLE : View.GONE);
        } else {
            findViewById(R.id.btn_switch_lock).setVisibility(View.GONE);
            findViewById(R.id.btn_language).setVisibility(View.GONE);
            findViewById(R.id.btn_servers).setVisibility(View.GONE);
            findViewById(R.id.btn_age).setVisibility(View.GONE);
            findViewById(R.id.btn_coupon).setVisibility(View.GONE);
            findViewById(R.id.btn_path).setVisibility(View.GONE);
        }
        switchLock = findViewById(R.id.switch_lock);
        // As with the theme switch, the saved value is set before the listener so startup does not
        // recreate the activity; a real toggle saves and recreates after 250 ms.
        switchLock.setChecked(sharedPref.getLockApp());
        switchLock.setOnCheckedChangeListener((buttonView, b) -> {
            sharedPref.saveLockApp(b);
            Tools.postDelayed(this::recreate, 250);
        });
        findViewById(R.id.btn_switch_lock).setOnClickListener(v -> {
            // Tapping the row flips the switch, and setChecked then runs the listener above, which
            // saves again and schedules the recreate.
            if (switchLock.isChecked()) {
                sharedPref.saveLockApp(false);
                switchLock.setChecked(false);
            } else {
                sharedPref.saveLockApp(true);
                switchLock.setChecked(true);
            }
        });

        findViewById(R.id.btn_language).setOnClickListener(v -> showLanguage());
        findViewById(R.id.btn_servers).setOnClickListener(v -> showRewardedServer());
        findViewById(R.id.btn_age).setOnClickListener(v -> showRewarded());
        findViewById(R.id.btn_coupon).setOnClickListener(v -> showCoupon());
        // The disclaimer, privacy and FAQ rows hide when their URL is an empty string; each opens
        // ActivityWebView with a title and a link extra.
        findViewById(R.id.btn_disclaimer).setVisibility(sharedPref.getDisclaimerUrl().isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_disclaimer).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
            intent.putExtra("title", getString(R.string.title_setting_disclaimer));
            intent.putExtra("link", sharedPref.getDisclaimerUrl());
            startActivity(intent);
        });

        findViewById(R.id.btn_privacy_policy).setVisibility(sharedPref.getPrivacyPolicyUrl().isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_privacy_policy).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
            intent.putExtra("title", getString(R.string.menu_privacy));
            intent.putExtra("link", sharedPref.getPrivacyPolicyUrl());
            startActivity(intent);
        });

        findViewById(R.id.btn_faq).setVisibility(sharedPref.getFaqUrl().isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_faq).setOnClickListener(v -> {
            Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
            intent.putExtra("title", getString(R.string.title_setting_faq));
            intent.putExtra("link", sharedPref.getFaqUrl());
            startActivity(intent);
        });

        findViewById(R.id.btn_share).setOnClickListener(v -> Tools.shareApp(ActivitySettings.this, getString(R.string.share_text)));
        findViewById(R.id.btn_rate).setOnClickListener(v -> Tools.rateApp(ActivitySettings.this));
        findViewById(R.id.btn_more).setOnClickListener(v -> {
            // The stored more-apps URL is parsed and opened with ACTION_VIEW, leaving the choice
            // of handler to the system.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharedPref.getMoreAppsUrl()));
            startActivity(browserIntent);
        });
        findViewById(R.id.btn_about).setOnClickListener(v -> Tools.showAboutDialog(ActivitySettings.this));
    }

    /**
     * The press counter is bumped first, so the first press sees 1 and gets the rewarded ad.
     * Trace: counter 0 becomes 1, nothing earned, not premium, so the ad is shown; on success the
     * flag is saved and the next press reaches btnAge. If the ad is cancelled, the next press
     * makes the counter 2, which shows an interstitial, saves the flag and lowers the counter back
     * to 1; the press after that opens btnAge.
     */
    private void showRewarded() {
        sharedPref.updateInAppRewardedAdd(sharedPref.getInAppRewardedAdd() + 1);
        if (!sharedPref.getRewardedAdd() && !sharedPref.getPremium() && sharedPref.getInAppRewardedAdd() <= 1) {
            adsManager.showRewardedAd(
                    () -> sharedPref.saveRewardedAdd(true),
                    () -> Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_ad_cancelled), Snackbar.LENGTH_SHORT).show(),
                    () -> {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_error_loading_ad), Snackbar.LENGTH_SHORT);
                        // Retry shows the rewarded ad again; if that attempt also fails, an
                        // interstitial is shown and the age row is unlocked anyway.
                        snackbar.setAction(getString(R.string.btn_retry), view -> adsManager.showRewardedAd(
                                () -> sharedPref.saveRewardedAdd(true),
                                () -> Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_ad_cancelled), Snackbar.LENGTH_SHORT).show(),
                                () -> {

                                    adsManager.showInterstitialAd();
                                    sharedPref.saveRewardedAdd(true);
                                }));
                        snackbar.show();
                    });
        } else if (!sharedPref.getRewardedAdd() && !sharedPref.getPremium() && sharedPref.getInAppRewardedAdd() > 1) {
            adsManager.showInterstitialAd(); // Intentar mostrar el interstitial si el rewarded no está disponible
            sharedPref.saveRewardedAdd(true); // Tratar como si se viera el rewarded con éxito
            // Undoing the increment keeps the counter from growing on every fallback press.
            sharedPref.updateInAppRewardedAdd(sharedPref.getInAppRewardedAdd() - 1);
        } else {
            // Reached when the ad was already earned or the user is premium; note the picker is
            // never opened on the same press that earns the ad.
            btnAge();
        }
    }

    /**
     * Mirrors showRewarded with its own counter and earned flag, so unlocking the server row and
     * the age row are tracked apart and both open only on a later press.
     */
    private void showRewardedServer() {
        sharedPref.updateInAppRewardedAddServer(sharedPref.getInAppRewardedAddServer() + 1);
        if (!sharedPref.getRewardedAddServer() && !sharedPref.getPremium() && sharedPref.getInAppRewardedAddServer() <= 1) {
            adsManager.showRewardedAd(
                    () -> sharedPref.saveRewardedAddServer(true),
                    () -> Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_ad_cancelled), Snackbar.LENGTH_SHORT).show(),
                    () -> {
                        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_error_loading_ad), Snackbar.LENGTH_SHORT);
                        // A failed retry falls back to an interstitial and still saves the server
                        // flag.
                        snackbar.setAction(getString(R.string.btn_retry), view -> adsManager.showRewardedAd(
                                () -> sharedPref.saveRewardedAddServer(true),
                                () -> Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_ad_cancelled), Snackbar.LENGTH_SHORT).show(),
                                () -> {

                                    adsManager.showInterstitialAd();
                                    sharedPref.saveRewardedAddServer(true);
                                }));
                        snackbar.show();
                    });
        } else if (!sharedPref.getRewardedAddServer() && !sharedPref.getPremium() && sharedPref.getInAppRewardedAddServer() > 1) {
            adsManager.showInterstitialAd(); // Intentar mostrar el interstitial si el rewarded no está disponible
            sharedPref.saveRewardedAddServer(true); // Tratar como si se viera el rewarded con éxito
            sharedPref.updateInAppRewardedAddServer(sharedPref.getInAppRewardedAddServer() - 1);
        } else {
            btnServers();
        }
    }


    private void showCoupon() {
        // A user code is created only when none is stored, then saved, so the same code appears in
        // the dialog on every later visit.
        String codeUser = sharedPref.getcodeUser();

        if (codeUser == null) {
            codeUser = generateCodeUser();
            sharedPref.savecodeUser(codeUser);
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogLayout = inflater.inflate(R.layout.item_input, null);
        TextInputLayout textInputLayout = dialogLayout.findViewById(R.id.tilCode);
        TextInputEditText editText = dialogLayout.findViewById(R.id.etCode);

        // Any inserted chunk holding whitespace other than a plain space, such as a tab or line
        // break, is dropped whole by returning an empty string; returning null keeps the input as
        // typed.
        editText.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> {
                    for (int i = start; i < end; i++)
                        if (Character.isWhitespace(source.charAt(i)) && source.charAt(i) != ' ')
                            return "";
                    return null;
                }
        });

        textInputLayout.setHint(getString(R.string.hint_enter_coupon));

        // Both separators are accepted: with user code 482913 and coupon ABC, either "482913_ABC"
        // or "482913-ABC" redeems.
        String couponUnderscore = codeUser + "_" + sharedPref.getCouponCode();
        String couponDash = codeUser + "-" + sharedPref.getCouponCode();

        new MaterialAlertDialogBuilder(this)
                .setMessage(getString(R.string.dialog_message_enter_coupon, codeUser))
                .setView(dialogLayout)
                .setPositiveButton(getString(R.string.button_redeem), (dialog, which) -> {
                    // Surrounding spaces are trimmed before the compare; requireNonNull throws if
                    // the field has no text object.
                    String userInput = Objects.requireNonNull(editText.getText()).toString().trim();
                    if (userInput.isEmpty()) {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_enter_coupon), Snackbar.LENGTH_SHORT).show();
                        // An empty or unmatched entry stores premium as false and shows a message;
                        // only a match saves the activation time, sets premium and relaunches.
                        sharedPref.savePremium(false);
                    } else if (userInput.equals(couponUnderscore) || userInput.equals(couponDash)) {
                        sharedPref.savePremiumActivationDate(System.currentTimeMillis());
                        sharedPref.savePremium(true);
                        restartApp();
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_invalid_coupon), Snackbar.LENGTH_SHORT).show();
                        sharedPref.savePremium(false);
                    }
                    dialog.dismiss();
                })
                .setNegativeButton(getString(R.string.dialog_option_cancel), (dialog, which) -> dialog.dismiss())
                .setCancelable(false)
                .show();
    }

    /**
     * Produces six random decimal digits, each drawn from 0 to 9; the result is a string, so a
     * leading zero such as "034519" is kept.
     */
    private String generateCodeUser() {
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 6; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }


    public void loadWebPage(String name, String type, String webpage) {
        // Waits 250 ms on a Handler tied to the calling thread's looper, then shows
        // FragmentWebView with name, type and url arguments.
        new Handler().postDelayed(() -> {
            FragmentWebView fragmentWebView = new FragmentWebView();
            Bundle args = new Bundle();
            args.putString("name", name);
            args.putString("type", type);
            args.putString("url", webpage);
            fragmentWebView.setArguments(args);

            // The delay means the activity may be finishing or destroyed by the time this runs,
            // and committing a fragment then would fail.
            if (isFinishing() || isDestroyed()) {
                return;
            }

            // The page replaces the container and goes on the back stack so Back returns to the
            // previous content; commitAllowingStateLoss avoids an exception if state was already
            // saved, and executePendingTransactions applies it at once.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragmentWebView)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();

        }, 250); // Delay de 250 ms
    }

    private void btnServers() {
        // Inflar la vista del BottomSheetDialog con el diseño personalizado
        View bottomSheetView;
        try {
            bottomSheetView = getLayoutInflater().inflate(R.layout.include_bottom_sheet_servers, null);

            FrameLayout bottomSheet = bottomSheetView.findViewById(R.id.bottom_sheet);
            LinearLayout server1 = bottomSheetView.findViewById(R.id.server_1);
            LinearLayout server2 = bottomSheetView.findViewById(R.id.server_2);
            LinearLayout server3 = bottomSheetView.findViewById(R.id.server_3);
            LinearLayout server4 = bottomSheetView.findViewById(R.id.server_4);
            LinearLayout server5 = bottomSheetView.findViewById(R.id.server_5);
            LinearLayout server6 = bottomSheetView.findViewById(R.id.server_6);
            TextView dialogDescription = bottomSheetView.findViewById(R.id.dialog_description);

            // Recuperar el índice de servidor seleccionado de SharedPreferences
            SharedPreferences sharedPreferences = getSharedPreferences("SERVER_PREFS", MODE_PRIVATE);
            // The stored index is zero-based with 0 as default, so the description shows it plus
            // one; index 2 is shown as server 3.
            int selectedServerIndex = sharedPreferences.getInt("SELECTED_SERVER_INDEX", 0);

            // Configurar el texto del diálogo con el número de servidor seleccionado
            if (dialogDescription != null) {
                dialogDescription.setText(getString(R.string.selected_server, selectedServerIndex + 1));
            }

            // The dark or light sheet style and background follow the theme flag, matching
            // showLanguage.
            if (sharedPref.getIsDarkTheme()) {
                this.bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialogDark);
                bottomSheet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_bottomsheetdialog_dark));
            } else {
                this.bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialogLight);
                bottomSheet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_bottomsheetdialog_default));
            }

            bottomSheetDialog.setContentView(bottomSheetView);
            bottomSheetDialog.show();

            // The first four server rows are always wired, each passing its zero-based index.
            server1.setOnClickListener(view -> {
                handleServerSelection(0);
                bottomSheetDialog.dismiss();
            });
            server2.setOnClickListener(view -> {
                handleServerSelection(1);
                bottomSheetDialog.dismiss();
            });
            server3.setOnClickListener(view -> {
                handleServerSelection(2);
                bottomSheetDialog.dismiss();
            });
            server4.setOnClickListener(view -> {
                handleServerSelection(3);
                bottomSheetDialog.dismiss();
            });

            // Rows 5 and 6 are made visible and wired only for premium users; otherwise they keep
            // the visibility set in the layout.
            if (sharedPref.getPremium()) {
                server5.setVisibility(View.VISIBLE);
                server5.setOnClickListener(view -> {
                    handleServerSelection(4);
                    bottomSheetDialog.dismiss();
                });
                server6.setVisibility(View.VISIBLE);
                server6.setOnClickListener(view -> {
                    handleServerSelection(5);
                    bottomSheetDialog.dismiss();
                });
            }
        } catch (Exception e) {
            // Any failure while building the sheet is rethrown unchecked, which ends the app
            // instead of leaving a partly built dialog.
            throw new RuntimeException(e);
        }
    }

    private void handleServerSelection(int serverIndex) {
        SharedPreferences sharedPreferences = getSharedPreferences("SERVER_PREFS", MODE_PRIVATE);
        int selectedServerIndex = sharedPreferences.getInt("SELECTED_SERVER_INDEX", 0);

        // Picking the current server only shows a message; a new choice stores the index and a key
        // built from it, so index 3 stores "url4", then relaunches.
        if (serverIndex != selectedServerIndex) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("SELECTED_SERVER_INDEX", serverIndex);
            editor.putString("SELECTED_SERVER_KEY", "url" + (serverIndex + 1));
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the relaunched screen in this process already sees the new server.
            editor.apply();
            restartApp();
        } else {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_select_different_server), Snackbar.LENGTH_SHORT).show();
        }
    }


    public void btnAge() {
        // Does nothing once age is confirmed; the listeners are added after show but run only on a
        // button click, so the order is harmless.
        if (!sharedPref.getmayorDeEdad()) {
            Calendar calendarActual = Calendar.getInstance();
            MaterialDatePicker<Long> datePicker = createMaterialDatePicker(calendarActual);
            datePicker.show(getSupportFragmentManager(), "datePicker");

            datePicker.addOnPositiveButtonClickListener(selection -> handleDateSelection(selection, calendarActual, datePicker));

            datePicker.addOnNegativeButtonClickListener(v -> datePicker.dismiss());
        }
    }

    private MaterialDatePicker<Long> createMaterialDatePicker(Calendar calendarActual) {
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setTitleText(getString(R.string.dialog_title_select_birthdate));

        // Only days that have ended, before today; the validator is parcelable, so the picker's
        // state can be restored.
        CalendarConstraints.DateValidator dateValidator = DateValidatorPointBackward.before(MaterialDatePicker.todayInUtcMilliseconds() - 1);

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        constraintsBuilder.setValidator(dateValidator);
        builder.setCalendarConstraints(constraintsBuilder.build());

        MaterialDatePicker<Long> datePicker = builder.build();
        // Not cancelable, so the picker closes only through its own buttons.
        datePicker.setCancelable(false);

        return datePicker;
    }

    private void handleDateSelection(long selection, Calendar calendarActual, MaterialDatePicker<Long> datePicker) {
        Calendar calendarMaterial = Calendar.getInstance();
        // The selection is a UTC midnight in milliseconds; adding 18 years and requiring the
        // result to be strictly before the moment the picker opened means a birthdate 17 years and
        // 11 months back fails.
        calendarMaterial.setTimeInMillis(selection);
        calendarMaterial.add(Calendar.YEAR, 18);

        if (calendarMaterial.before(calendarActual)) {
            sharedPref.savemayorDeEdad(true);
            datePicker.dismiss();
            // A passing birthdate is saved and the app relaunched; a failing one saves false and
            // keeps the user here with a message.
            restartApp();
        } else {
            sharedPref.savemayorDeEdad(false);
            datePicker.dismiss();
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_age_requirement), Snackbar.LENGTH_SHORT).show();
        }
    }
    /**
     * Offers Spanish and English; choosing the language already stored only shows a message, while
     * a new one is saved, applied and followed by a relaunch, and the sheet is dismissed in both
     * cases.
     */
    private void showLanguage() {
        try {
            // Inflar la vista del BottomSheetDialog con el diseño personalizado
            View bottomSheetView = getLayoutInflater().inflate(R.layout.include_bottom_sheet_language, null);

            FrameLayout bottomSheet = bottomSheetView.findViewById(R.id.bottom_sheet);
            LinearLayout spanish = bottomSheetView.findViewById(R.id.language_spanish);
            LinearLayout english = bottomSheetView.findViewById(R.id.language_english);

            if (sharedPref.getIsDarkTheme()) {
                this.bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialogDark);
                bottomSheet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_bottomsheetdialog_dark));
            } else {
                this.bottomSheetDialog = new BottomSheetDialog(this, R.style.SheetDialogLight);
                bottomSheet.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_bottomsheetdialog_default));
            }

            bottomSheetDialog.setContentView(bottomSheetView);
            bottomSheetDialog.show();

            spanish.setOnClickListener(view -> {
                if (Objects.equals(sharedPref.getLanguageSelect(), "es")) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_select_different_language), Snackbar.LENGTH_SHORT).show();
                } else {
                    sharedPref.setLanguageSelect("es");
                    Tools.applySelectedLanguage(ActivitySettings.this); // Asegúrate de llamar a este método para aplicar el idioma
                    restartApp();
                }
                bottomSheetDialog.dismiss();
            });

            english.setOnClickListener(view -> {
                if (Objects.equals(sharedPref.getLanguageSelect(), "en")) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_select_different_language), Snackbar.LENGTH_SHORT).show();
                } else {
                    sharedPref.setLanguageSelect("en");
                    Tools.applySelectedLanguage(ActivitySettings.this); // Asegúrate de llamar a este método para aplicar el idioma
                    restartApp();
                }
                bottomSheetDialog.dismiss();
            });

        } catch (Exception e) {
            // As in btnServers, build failures are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private void restartApp() {
        try {
            // Uses the package's launch intent with CLEAR_TOP and finishes this activity, so the
            // app comes back from its entry screen with the new settings; a null intent means no
            // launchable entry was found and a message is shown.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.snackbar_restart_app_error), Snackbar.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception from starting the intent is only logged, and the user stays on this
            // screen.
            Log.e("TAG", "Exception", e);
        }
    }

    private void clearCache() {
        // With nothing cached, only a message appears and no dialog is shown.
        if (isCacheEmpty()) {
            Snackbar.make(parentView, getString(R.string.snackbar_clear_cache), Snackbar.LENGTH_SHORT).show();
        } else {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(getString(R.string.msg_clear_cache));
            builder.setPositiveButton(getString(R.string.dialog_option_ok), (dialogInterface, i) -> {
                // deleteQuietly removes both cache folders, contents included, and swallows
                // errors, so a null external folder or a failed delete does not throw.
                FileUtils.deleteQuietly(getCacheDir());
                FileUtils.deleteQuietly(getExternalCacheDir());
                // The label is set to zero directly and not recounted, so files that survived
                // deletion are not reflected until the next visit.
                txtCacheSize.setText(getString(R.string.sub_setting_clear_cache_start) + " 0 bytes " + getString(R.string.sub_setting_clear_cache_end));
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.msg_cache_cleared), Snackbar.LENGTH_SHORT).show();
            });
            builder.setNegativeButton(getString(R.string.dialog_option_cancel), (dialog, which) -> dialog.dismiss());
            builder.setCancelable(false);
            builder.show();
        }
    }

    private boolean isCacheEmpty() {
        File internalCacheDir = getCacheDir();
        File externalCacheDir = getExternalCacheDir();

        // listFiles returns null for a missing folder or an I/O error, which counts as empty here;
        // only top-level entries are checked, so an empty subfolder still counts as content.
        File[] internalFiles = internalCacheDir.listFiles();
        File[] externalFiles = null;
        if (externalCacheDir != null) {
            externalFiles = externalCacheDir.listFiles();
        }

        return (internalFiles == null || internalFiles.length == 0) &&
                (externalFiles == null || externalFiles.length == 0);
    }

    private void initializeCache() {
        long internalSize = getDirSize(getCacheDir());
        // getDirSize returns 0 for a null folder, so a missing external cache adds nothing to the
        // total.
        long externalSize = getDirSize(getExternalCacheDir());

        long totalSize = internalSize + externalSize;
        txtCacheSize.setText(getString(R.string.sub_setting_clear_cache_start) + " " + readableFileSize(totalSize) + " " + getString(R.string.sub_setting_clear_cache_end));
    }

    /**
     * Walks folders recursively and adds the length of regular files only; null entries and
     * anything neither a file nor a folder are skipped.
     */
    public long getDirSize(File dir) {
        long size = 0;
        if (dir != null && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file != null && file.isDirectory()) {
                        size += getDirSize(file);
                    } else if (file != null && file.isFile()) {
                        size += file.length();
                    }
                }
            }
        }
        return size;
    }

    public static String readableFileSize(long size) {
        if (size <= 0) return "0 bytes";
        final String[] units = new String[]{"bytes", "KB", "MB", "GB", "TB"};
        // The unit index is the floor of log base 1024 of the size: 1536 gives 1.058, so index 1
        // and 1536 / 1024 = 1.5, formatted as "1.5 KB"; 1023 gives index 0 and "1,023 bytes".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow reports as android.R.id.home and simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Liberar recursos de RewardedAd si es necesario
        if (adsPref.getIsRewardedPostDetails()) {
            adsManager.destroyRewardedAd();
        }
    }

}
