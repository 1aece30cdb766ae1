/*
 * Wraps the ad network SDK for one activity and checks the stored ad status and premium flag
 * before every load. Interstitial and rewarded ads are loaded ahead, and flags set by the SDK's
 * success and failure callbacks record whether one is ready. The show methods check those flags,
 * and interstitials also count calls so that only every interval-th one shows. The save methods
 * copy a fetched config into SharedPref and AdsPref, which that check and the placements later
 * read.
 */
package com.garderen.labs.utils;

import android.app.Activity;

import com.adnetwork.sdk.AdNetwork;
import com.garderen.labs.databases.prefs.AdsPref;
import com.garderen.labs.databases.prefs.SharedPref;
import com.garderen.labs.models.Ads;
import com.garderen.labs.models.App;

/**
 * Ads come from the ad network only while the config's ad status is on and the user is not
 * premium. Otherwise every load does nothing and the app-open step completes at once.
 */
public class AdsManager {

    private final Activity activity;
    private final AdsPref adsPref;
    private final SharedPref sharedPref;
    private boolean interstitialLoaded = false;
    private int interstitialInterval;
    /**
     * Counts showInterstitialAd calls made while an ad is loaded; it resets after each show.
     */
    private int interstitialCounter = 0;
    private boolean rewardedLoaded = false;
    /**
     * Callbacks stored by loadRewardedAd; they run before the ones passed to showRewardedAd.
     */
    private Runnable rewardedOnComplete;
    private Runnable rewardedOnDismiss;

    public AdsManager(Activity activity) {
        this.activity = activity;
        this.adsPref = new AdsPref(activity);
        this.sharedPref = new SharedPref(activity);
    }

    private boolean isAdsOn() {
        // Read on every call, so a change to the stored settings applies to the next load without
        // a new AdsManager.
        return adsPref.getAdStatus() && !sharedPref.getPremium();
    }

    public void initializeAd() {
        if (isAdsOn()) {
            AdNetwork.initialize(activity);
        }
    }

    /** onComplete runs once the ad is dismissed, or at once when there is no ad to show. */
    public void loadAppOpenAd(boolean onStart, Runnable onComplete) {
        // Ads off or onStart false both take the else branch, so onComplete runs before this
        // method returns.
        if (isAdsOn() && onStart) {
            AdNetwork.loadAd(activity, AdNetwork.APP_OPEN,
                    () -> AdNetwork.showAd(activity, AdNetwork.APP_OPEN, null, onComplete),
                    onComplete);
        } else {
            onComplete.run();
        }
    }

    public void loadInterstitialAd(boolean enabled, int interval) {
        if (isAdsOn() && enabled) {
            interstitialInterval = interval;
            AdNetwork.loadAd(activity, AdNetwork.INTERSTITIAL, () -> interstitialLoaded = true, () -> interstitialLoaded = false);
        }
    }

    /** Shows the loaded interstitial on every interval-th call. */
    public void showInterstitialAd() {
        // The pre-increment counts this call before comparing: with interval 3 and an ad loaded,
        // calls 1 and 2 pass and call 3 shows it; with interval 0 or 1 every call while loaded
        // shows it. While no ad is loaded the counter does not move.
        if (interstitialLoaded && ++interstitialCounter >= interstitialInterval) {
            interstitialCounter = 0;
            // Cleared so the same ad is not shown twice.
            interstitialLoaded = false;
            AdNetwork.showAd(activity, AdNetwork.INTERSTITIAL, null, null);
        }
    }

    /** onComplete and onDismiss are the loaded ad's own reward and dismiss callbacks. */
    public void loadRewardedAd(boolean enabled, Runnable onComplete, Runnable onDismiss) {
        if (isAdsOn() && enabled) {
            rewardedOnComplete = onComplete;
            rewardedOnDismiss = onDismiss;
            AdNetwork.loadAd(activity, AdNetwork.REWARDED, () -> rewardedLoaded = true, () -> rewardedLoaded = false);
        }
    }

    /** Without a loaded rewarded ad, onError runs at once. */
    public void showRewardedAd(Runnable onComplete, Runnable onDismiss, Runnable onError) {
        if (rewardedLoaded) {
            // Cleared before showing, so a second call during the ad goes to onError.
            rewardedLoaded = false;
            AdNetwork.showAd(activity, AdNetwork.REWARDED, () -> {
                // The load-time callbacks run before the show-time ones; loadRewardedAd stores
                // them before rewardedLoaded can turn true.
                rewardedOnComplete.run();
                onComplete.run();
            }, () -> {
                rewardedOnDismiss.run();
                onDismiss.run();
            });
        } else {
            onError.run();
        }
    }

    public void destroyRewardedAd() {
        // Resetting the flag makes later showRewardedAd calls fall to onError until another load
        // succeeds.
        rewardedLoaded = false;
        AdNetwork.destroyAd(AdNetwork.REWARDED);
    }

    public void saveConfig(SharedPref sharedPref, App app) {
        // Arguments follow SharedPref.saveConfig's parameter order; many neighbours share a type,
        // so a swapped pair would still compile.
        sharedPref.saveConfig(
                app.toolbar, app.navigation_drawer, app.language_mode, app.dark_mode, app.biometric_mode, app.geolocation,
                app.cache, app.open_link_in_external_browser, app.zoom_controls, app.server_visibility, app.favorite_visibility,
                app.download_visibility, app.verification_emulator, app.verification_adblock, app.verification_vpn, app.coupon_active,
                app.main_search, app.safe_mode, app.code_unlock, app.coupon_code, app.coupon_duration, app.user_agent,
                app.facebook_url, app.instagram_url, app.tiktok_url, app.spotify_url, app.youtube_url, app.whatsapp_url, app.telegram_url,
                app.url_features, app.url_features_two, app.verify_ip_url, app.verify_ip_two_url, app.verify_ad_one, app.verify_ad_two,
                app.disclaimer_url, app.privacy_policy_url, app.faq_url, app.more_apps_url, app.redirect_url);
    }

    public void saveAds(AdsPref adsPref, Ads ads) {
        adsPref.saveAds(ads.ad_status, ads.interstitial_ad_interval);
    }

    public void saveAdsPlacement(AdsPref adsPref, Ads.Placement placement) {
        adsPref.saveAdsPlacement(placement.banner_home, placement.interstitial_drawer_menu, placement.rewarded_post_details,
                placement.app_open_ad, placement.app_open_ad_on_start);
    }

}
