/*
 * Each save method stages its keys on one shared editor and commits them with apply; each getter
 * reads one key, with false or 0 as the default.
 */
package com.garderen.labs.databases.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the private "ads_setting" preferences file, written from the config's "ads" block by
 * AdsManager.saveAds and saveAdsPlacement. Until a config is saved, every ad is off.
 */
public class AdsPref {

    private final SharedPreferences preferences;
    /**
     * A single editor is kept for the object's life and reused by both save methods.
     */
    private final SharedPreferences.Editor editor;

    public AdsPref(Context context) {
        this.preferences = context.getSharedPreferences("ads_setting", Context.MODE_PRIVATE);
        this.editor = this.preferences.edit();
    }

    /**
     * apply returns at once and writes in the background, but getters on these preferences see the
     * new values immediately.
     */
    public void saveAds(boolean adStatus, int interstitialAdInterval) {
        editor.putBoolean("ad_status", adStatus);
        editor.putInt("interstitial_ad_interval", interstitialAdInterval);
        editor.apply();
    }

    public void saveAdsPlacement(boolean bannerHome, boolean interstitialDrawerMenu, boolean rewardedPostDetails, boolean appOpenAd, boolean appOpenAdOnStart) {
        editor.putBoolean("banner_home", bannerHome);
        editor.putBoolean("interstitial_drawer_menu", interstitialDrawerMenu);
        editor.putBoolean("rewarded_post_details", rewardedPostDetails);
        editor.putBoolean("app_open_ad", appOpenAd);
        editor.putBoolean("app_open_ad_on_start", appOpenAdOnStart);
        editor.apply();
    }

    public boolean getAdStatus() { return preferences.getBoolean("ad_status", false); }

    /**
     * The drawer interstitial reads the single stored interstitial_ad_interval, so it follows the
     * config's global interval; it is 0 until saved.
     */
    public int getInterstitialAdIntervalOnDrawerMenu() { return preferences.getInt("interstitial_ad_interval", 0); }

    public boolean getIsBannerHome() { return preferences.getBoolean("banner_home", false); }

    public boolean getIsInterstitialDrawerMenu() { return preferences.getBoolean("interstitial_drawer_menu", false); }

    public boolean getIsRewardedPostDetails() { return preferences.getBoolean("rewarded_post_details", false); }

    public boolean getIsAppOpen() { return preferences.getBoolean("app_open_ad", false); }

    public boolean getIsAppOpenAdOnStart() { return preferences.getBoolean("app_open_ad_on_start", false); }

}
