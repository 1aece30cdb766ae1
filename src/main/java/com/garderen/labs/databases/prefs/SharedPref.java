/*
 * Stores the app's settings in one private SharedPreferences file, with a save or set method and a
 * get method for each key. Every write goes through one Editor that lives as long as the object,
 * and each write ends with apply, so the new value can be read at once while the disk write
 * finishes later. Getters fall back to hard-coded defaults when a key was never written.
 * saveConfig writes a batch of flags, strings and one long in a single apply, and separate getters
 * read them back. canDownload and incrementDownloadCount share a counter and a reset timestamp to
 * enforce a daily download quota, and the slider list is kept as a Gson JSON string.
 */
package com.garderen.labs.databases.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garderen.labs.models.Slider;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A setter and its getter are linked only by their key string, so both must spell it the same way,
 * for example "PremiumUnlock" in savePremium and getPremium.
 */
public class SharedPref {

    Context context;
    private final SharedPreferences preferences;
    /**
     * Each setter puts its values on this shared Editor and then calls apply, so no pending edit
     * is left over for a later, unrelated apply to commit.
     */
    private final SharedPreferences.Editor editor;

    public SharedPref(Context context) {
        this.context = context;
        // Any other code that reads these keys must open the same "blog_setting" file, or it will
        // see none of these values.
        this.preferences = context.getSharedPreferences("blog_setting", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    public Boolean getIsDarkTheme() {
        // Until setIsDarkTheme has been called, the default comes from the "dark_mode" flag that
        // saveConfig stores. If neither key exists, the result is false.
        return preferences.getBoolean("theme", getDarkMode());
    }

    public void setIsDarkTheme(Boolean value) {
        editor.putBoolean("theme", value);
        // apply updates the in-memory values right away and writes to disk in the background, so
        // an immediate getIsDarkTheme sees the new value.
        editor.apply();
    }

    public void saveLockApp(Boolean isLockApp) {
        editor.putBoolean("LockApp", isLockApp);
        editor.apply();
    }

    public Boolean getLockApp() {
        return preferences.getBoolean("LockApp", false);
    }

    public void saveBiometricLock(Boolean isAppOnLock) {
        editor.putBoolean("BiometricLock", isAppOnLock);
        editor.apply();
    }

    public Boolean getBiometricLock() {
        return preferences.getBoolean("BiometricLock", false);
    }

    public void setLanguageSelect(String selectedLanguage) {
        editor.putString("selectedLanguage", selectedLanguage);
        editor.apply();
    }

    public String getLanguageSelect() {
        // Returns "es" when no language has been saved.
        return preferences.getString("selectedLanguage", "es");
    }

    public void savePrivacyDialog(Boolean isPrivacyDialog) {
        editor.putBoolean("PrivacyDialog", isPrivacyDialog);
        editor.apply();
    }

    public Boolean getPrivacyDialog() {
        return preferences.getBoolean("PrivacyDialog", false);
    }

    public void saveVerification(Boolean isVerification) {
        editor.putBoolean("isVerified", isVerification);
        editor.apply();
    }

    public Boolean getVerification() {
        return preferences.getBoolean("isVerified", false);
    }

    public void saveMenuOptions(Boolean isMenuOption) {
        editor.putBoolean("menuOptions", isMenuOption);
        editor.apply();
    }

    public Boolean getMenuOptions() {
        return preferences.getBoolean("menuOptions", false);
    }

    public void saveUnlock(Boolean isUnlock) {
        editor.putBoolean("isUnlock", isUnlock);
        editor.apply();
    }

    public Boolean getUnlock() {
        return preferences.getBoolean("isUnlock", false);
    }

    public void saveCountryCode(String countryCode) {
        editor.putString("countryCode", countryCode);
        editor.apply();
    }

    public String getCountryCode() {
        // Defaults to null, not an empty string, so callers must check for null before using the
        // code.
        return preferences.getString("countryCode", null);
    }

    public void saveHomeUrl(String homeURL) {
        editor.putString("homeURL", homeURL);
        editor.apply();
    }

    public void saveHomesUrl(String homesURL) {
        editor.putString("homesURL", homesURL);
        editor.apply();
    }

    public void saveMangaUrl(String mangaURL) {
        editor.putString("mangaURL", mangaURL);
        editor.apply();
    }

    public void saveCapituloUrl(String capituloURL) {
        editor.putString("capituloURL", capituloURL);
        editor.apply();
    }

    public String getHomeUrl() {
        // The URL and selector getters default to an empty string, so a key that was never saved
        // reads as "" rather than null.
        return preferences.getString("homeURL", "");
    }

    public String getHomesUrl() {
        return preferences.getString("homesURL", "");
    }

    public String getMangaUrl() {
        return preferences.getString("mangaURL", "");
    }

    public String getCapituloUrl() {
        return preferences.getString("capituloURL", "");
    }

    public void saveElementImagesSelector(String elementImages) {
        editor.putString("elementImages", elementImages);
        editor.apply();
    }

    public String getElementImagesSelector() {
        return preferences.getString("elementImages", "");
    }

    public void saveElementChapterSelector(String elementChapter) {
        editor.putString("elementChapter", elementChapter);
        editor.apply();
    }

    public String getElementChapterSelector() {
        return preferences.getString("elementChapter", "");
    }

    public void saveElementImageTag(String elementImage) {
        editor.putString("elementImage", elementImage);
        editor.apply();
    }

    public String getElementImageTag() {
        return preferences.getString("elementImage", "");
    }

    public void savemayorDeEdad(Boolean mayorDeEdad) {
        editor.putBoolean("mayorDeEdad", mayorDeEdad);
        editor.apply();
    }

    public Boolean getmayorDeEdad() {
        return preferences.getBoolean("mayorDeEdad", false);
    }

    public void savePremium(Boolean isPremium) {
        // "PremiumUnlock" and "PremiumUnlockExpired" are separate keys, and neither setter changes
        // the other, so both can be true at the same time.
        editor.putBoolean("PremiumUnlock", isPremium);
        editor.apply();
    }

    public Boolean getPremium() {
        return preferences.getBoolean("PremiumUnlock", false);
    }

    public void savePremiumActivationDate(long activationDate) {
        // The long is stored exactly as given. getPremiumActivationDate returns 0 when nothing has
        // been saved.
        editor.putLong("PremiumActivationDate", activationDate);
        editor.apply();
    }

    public long getPremiumActivationDate() {
        return preferences.getLong("PremiumActivationDate", 0L);
    }

    public void savePremiumExpired(Boolean isPremiumExpired) {
        editor.putBoolean("PremiumUnlockExpired", isPremiumExpired);
        editor.apply();
    }

    public Boolean getPremiumExpired() {
        return preferences.getBoolean("PremiumUnlockExpired", false);
    }

    public void saveRewardedAdd(Boolean isRewardedAdd) {
        // The boolean "RewardedAdd" and "RewardedAddServer" keys are independent of the integer
        // "InAppRewardedAdd" and "InAppRewardedAddServer" counters further down.
        editor.putBoolean("RewardedAdd", isRewardedAdd);
        editor.apply();
    }

    public Boolean getRewardedAdd() {
        return preferences.getBoolean("RewardedAdd", false);
    }

    public void saveRewardedAddServer(Boolean isRewardedAddServer) {
        editor.putBoolean("RewardedAddServer", isRewardedAddServer);
        editor.apply();
    }

    public Boolean getRewardedAddServer() {
        return preferences.getBoolean("RewardedAddServer", false);
    }

    public void savecodeUser(String codeUser) {
        editor.putString("codeUser", codeUser);
        editor.apply();
    }

    public String getcodeUser() {
        // Like the country code, this defaults to null when unset.
        return preferences.getString("codeUser", null);
    }

    public void incrementDownloadCount() {
        // Reads the current count (0 if absent) and writes count + 1. Because apply updates memory
        // at once, canDownload sees the new count on its next read.
        int count = preferences.getInt("download_count", 0);
        editor.putInt("download_count", count + 1);
        editor.apply();
    }

    /**
     * Only checks the quota and never raises the count. The count grows only through
     * incrementDownloadCount, so callers must call that after each download for the limit to
     * apply.
     */
    public boolean canDownload(boolean isPremium) {
        // When no reset has ever happened, this is 0, so the first call always takes the reset
        // branch below.
        long lastResetTime = preferences.getLong("last_reset_time", 0L);
        // Premium users get 50 downloads per window and everyone else gets 10.
        int downloadLimit = isPremium ? 50 : 10;
        long currentTime = System.currentTimeMillis();
        // Reset the counter once a day has passed since the last reset
        if (currentTime - lastResetTime > 86400000) {
            // The timestamp and the zeroed count go into one apply, so they are updated together.
            editor.putLong("last_reset_time", currentTime);
            editor.putInt("download_count", 0);
            editor.apply();
            // Returns true without reading the count, since the count was just set to 0 and both
            // limits are above 0.
            return true;
        }
        int count = preferences.getInt("download_count", 0);
        // For example, a non-premium user with a count of 9 gets true and one with a count of 10
        // gets false. A premium user is refused only from a count of 50.
        return count < downloadLimit;
    }

    public Integer getLastItemPosition() {
        // The primitive int is boxed to Integer, and it defaults to 0 when unset.
        return preferences.getInt("item_position", 0);
    }

    public void setLastItemPosition(int position) {
        editor.putInt("item_position", position);
        editor.apply();
    }

    public Boolean getIsNotificationOn() {
        // Notifications count as on until a value is saved.
        return preferences.getBoolean("notification", true);
    }

    public void setIsNotificationOn(Boolean value) {
        editor.putBoolean("notification", value);
        editor.apply();
    }

    /** Config */
    public void saveConfig(
            boolean toolbar, boolean navigationDrawer, boolean languageMode, boolean darkMode, boolean biometricMode, boolean geolocation,
            boolean cache, boolean openLinkInExternalBrowser, boolean builtInZoomControls, boolean serverVisibility, boolean favoriteVisibility,
            boolean downloadVisibility, boolean verificationEmulator, boolean verificationAdblock, boolean verificationVpn, boolean couponActive,
            boolean mainSearch, boolean safeMode, String codeUnlock, String couponCode, Long couponDuration, String UserAgent,
            String urlFacebook, String urlInstagram, String urlTiktok, String urlSpotify, String urlYoutube, String urlWhatsApp, String urlTelegram,
            String urlFeatures, String urlFeaturesTwo, String verifyIp, String verifyIpTwo, String verifyAdOne, String verifyAdTwo,
            String urlDisclaimer, String urlPrivacyPolicy, String urlFAQ, String urlMoreApps, String urlRedirect) {
        // These snake_case keys are separate entries from the camelCase ones above, so
        // "biometric_mode" and "BiometricLock" never affect each other. All keys below are
        // committed by the single apply at the end.
        editor.putBoolean("toolbar", toolbar);
        editor.putBoolean("navigation_drawer", navigationDrawer);
        editor.putBoolean("language_mode", languageMode);
        editor.putBoolean("dark_mode", darkMode);
        editor.putBoolean("biometric_mode", biometricMode);
        editor.putBoolean("geolocation", geolocation);
        editor.putBoolean("cache", cache);
        editor.putBoolean("open_link_in_external_browser", openLinkInExternalBrowser);
        editor.putBoolean("zoom_controls", builtInZoomControls);
        editor.putBoolean("server_visibility", serverVisibility);
        editor.putBoolean("favorite_visibility", favoriteVisibility);
        editor.putBoolean("download_visibility", downloadVisibility);
        editor.putBoolean("verification_emulator", verificationEmulator);
        editor.putBoolean("verification_adblock", verificationAdblock);
        editor.putBoolean("verification_vpn", verificationVpn);
        editor.putBoolean("coupon_active", couponActive);
        editor.putBoolean("main_search", mainSearch);
        editor.putBoolean("safe_mode", safeMode);
        // Passing null to putString removes the key, so the matching getter then returns its
        // default, "" in these cases.
        editor.putString("code_unlock", codeUnlock);
        editor.putString("coupon_code", couponCode);
        // putLong takes a primitive long, so a null couponDuration is unboxed and throws a
        // NullPointerException before apply runs, and none of this batch is saved.
        editor.putLong("coupon_duration", couponDuration);
        editor.putString("user_agent", UserAgent);
        editor.putString("facebook_url", urlFacebook);
        editor.putString("instagram_url", urlInstagram);
        editor.putString("tiktok_url", urlTiktok);
        editor.putString("spotify_url", urlSpotify);
        editor.putString("youtube_url", urlYoutube);
        editor.putString("whatsapp_url", urlWhatsApp);
        editor.putString("telegram_url", urlTelegram);
        editor.putString("url_features", urlFeatures);
        editor.putString("url_features_two", urlFeaturesTwo);
        editor.putString("verify_ip_url", verifyIp);
        editor.putString("verify_ip_two_url", verifyIpTwo);
        editor.putString("verify_ad_one", verifyAdOne);
        editor.putString("verify_ad_two", verifyAdTwo);
        editor.putString("disclaimer_url", urlDisclaimer);
        editor.putString("privacy_policy_url", urlPrivacyPolicy);
        editor.putString("faq_url", urlFAQ);
        editor.putString("more_apps_url", urlMoreApps);
        editor.putString("redirect_url", urlRedirect);
        // One apply commits the whole batch, so a read on this process after this call sees every
        // new value, not a partial set.
        editor.apply();
    }

    /** Toolbar */
    public boolean getToolbar() { return preferences.getBoolean("toolbar", true); }

    /** Navigation Drawer */
    public boolean getNavigationDrawer() { return preferences.getBoolean("navigation_drawer", true); }

    /** Language Mode */
    public boolean getLanguageMode() { return preferences.getBoolean("language_mode", false); }

    /** Biometric Mode */
    public boolean getBiometricMode() { return preferences.getBoolean("biometric_mode", false); }

    /** Dark Mode */
    public boolean getDarkMode() { return preferences.getBoolean("dark_mode", false); }

    /** Geolocation */
    public boolean getGeolocation() { return preferences.getBoolean("geolocation", true); }

    /** Cache */
    public boolean getCache() { return preferences.getBoolean("cache", true); }

    /** Open Link In External Browser */
    public boolean getOpenLinkInExternalBrowser() { return preferences.getBoolean("open_link_in_external_browser", true); }

    /** Built-in Zoom Controls */
    public boolean getBuiltInZoomControls() { return preferences.getBoolean("zoom_controls", false); }

    /** Server Visibility */
    public boolean getServerVisibility() { return preferences.getBoolean("server_visibility", true); }

    /** Favorite Visibility */
    public boolean getFavoriteVisibility() { return preferences.getBoolean("favorite_visibility", true); }

    /** Download Visibility */
    public boolean getDownloadVisibility() { return preferences.getBoolean("download_visibility", true); }

    /** Verification Emulator */
    public boolean getVerificationEmulator() { return preferences.getBoolean("verification_emulator", true); }

    /** Verification AdBlock */
    public boolean getVerificationAdblock() { return preferences.getBoolean("verification_adblock", true); }

    /** Verification VPN */
    public boolean getVerificationVpn() { return preferences.getBoolean("verification_vpn", true); }

    /** Coupon Active */
    public boolean getCouponActive() { return preferences.getBoolean("coupon_active", true); }

    /** Main Search */
    public boolean getMainSearch() { return preferences.getBoolean("main_search", true); }

    /** Safe Mode */
    public boolean getSafeMode() { return preferences.getBoolean("safe_mode", true); }

    /** Code Unlock */
    public String getCodeUnlock() { return preferences.getString("code_unlock", ""); }

    /** Coupon Code */
    public String getCouponCode() { return preferences.getString("coupon_code", ""); }

    /** Coupon Duration */
    public long getCouponDuration() { return preferences.getLong("coupon_duration", 0); }

    /** User Agent */
    public String getUserAgent() { return preferences.getString("user_agent", ""); }

    /** Facebook URL */
    public String getFacebookUrl() { return preferences.getString("facebook_url", ""); }

    /** Instagram URL */
    public String getInstagramUrl() { return preferences.getString("instagram_url", ""); }

    /** TikTok URL */
    public String getTikTokUrl() { return preferences.getString("tiktok_url", ""); }

    /** Spotify URL */
    public String getSpotifyUrl() { return preferences.getString("spotify_url", ""); }

    /** Youtube URL */
    public String getYoutubeUrl() { return preferences.getString("youtube_url", ""); }

    /** WhatsApp URL */
    public String getWhatsappUrl() { return preferences.getString("whatsapp_url", ""); }

    /** Telegram URL */
    public String getTelegramUrl() { return preferences.getString("telegram_url", ""); }

    /** Features URL */
    public String getURLFeatures() { return preferences.getString("url_features", ""); }

    /** Features Two URL */
    public String getURLFeaturesTwo() { return preferences.getString("url_features_two", ""); }

    /** Verify Ip URL */
    public String getVerifyIp() { return preferences.getString("verify_ip_url", ""); }

    /** Verify Ip Two URL */
    public String getVerifyIpTwo() { return preferences.getString("verify_ip_two_url", ""); }

    /** Verify Ad One URL */
    public String getVerifyAdOne() { return preferences.getString("verify_ad_one", ""); }

    /** Verify Ad Two URL */
    public String getVerifyAdTwo() { return preferences.getString("verify_ad_two", ""); }

    /** Disclaimer URL */
    public String getDisclaimerUrl() { return preferences.getString("disclaimer_url", ""); }

    /** Privacy Policy URL */
    public String getPrivacyPolicyUrl() { return preferences.getString("privacy_policy_url", ""); }

    /** FAQ URL */
    public String getFaqUrl() { return preferences.getString("faq_url", ""); }

    /** More Apps URL */
    public String getMoreAppsUrl() { return preferences.getString("more_apps_url", ""); }

    /** Redirect URL */
    public String getRedirectUrl() { return preferences.getString("redirect_url", ""); }

    /** Font */
    public Integer getFontSize() {
        // Returns 2 when no size has been saved.
        return preferences.getInt("font_size", 2);
    }
    public void updateFontSize(int fontSize) {
        // Any int is stored as given, with no range check here.
        editor.putInt("font_size", fontSize);
        editor.apply();
    }
    /** In-App Review Token */
    public Integer getInAppReviewToken() {
        // Defaults to 0 until updateInAppReviewToken stores a value.
        return preferences.getInt("InAppReviewToken", 0);
    }

    public void updateInAppReviewToken(int token) {
        editor.putInt("InAppReviewToken", token);
        editor.apply();
    }

    /** In-App Rewarded Add */
    public Integer getInAppRewardedAdd() {
        // Defaults to 0. The value is replaced on each update, not added to.
        return preferences.getInt("InAppRewardedAdd", 0);
    }

    public void updateInAppRewardedAdd(int value) {
        editor.putInt("InAppRewardedAdd", value);
        editor.apply();
    }

    /** In-App Rewarded Add Server */
    public Integer getInAppRewardedAddServer() {
        // Kept under its own key, separate from "InAppRewardedAdd", and also defaults to 0.
        return preferences.getInt("InAppRewardedAddServer", 0);
    }

    public void updateInAppRewardedAddServer(int value) {
        editor.putInt("InAppRewardedAddServer", value);
        editor.apply();
    }

    /** Intro Slider */
    public Boolean getIntroSliderStatus() {
        // "intro_slider_status" and "intro_slider" are two independent keys, and both default to
        // true.
        return preferences.getBoolean("intro_slider_status", true);
    }

    public void setIntroSliderStatus(Boolean value) {
        editor.putBoolean("intro_slider_status", value);
        editor.apply();
    }

    public Boolean getIsShowIntroSlider() {
        // Setting this key does not change getIntroSliderStatus, and setting that one does not
        // change this.
        return preferences.getBoolean("intro_slider", true);
    }

    public void setIsShowIntroSlider(Boolean value) {
        editor.putBoolean("intro_slider", value);
        editor.apply();
    }

    public void saveSliderList(List<Slider> sliderList) {
        Gson gson = new Gson();
        // The whole list is serialized to one JSON string, so each save replaces the earlier list
        // completely.
        String json = gson.toJson(sliderList);
        editor.putString("intro_slider_list", json);
        editor.apply();
    }

    public List<Slider> getSliderList() {
        Gson gson = new Gson();
        // Returns null when no list has been saved.
        String json = preferences.getString("intro_slider_list", null);
        // The anonymous TypeToken subclass keeps the ArrayList<Slider> generic type, so Gson
        // builds Slider objects instead of generic maps.
        Type type = new TypeToken<ArrayList<Slider>>() {}.getType();
        // With a null string, Gson returns null, so this method returns null rather than an empty
        // list when nothing was saved. Callers must check for null.
        return gson.fromJson(json, type);
    }

}
