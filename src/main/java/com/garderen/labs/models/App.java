/*
 * Plain data holder for the config's "app" object, filled by Gson and copied field by field into
 * SharedPref by AdsManager.saveConfig. The boolean fields switch features on or off, and the
 * strings carry addresses and texts.
 */
package com.garderen.labs.models;

/**
 * Field names are the JSON keys of the config's "app" object, the same keys SharedPref.saveConfig
 * stores them under.
 */
public class App {

    /**
     * status is not among the values AdsManager.saveConfig passes on.
     */
    public boolean status;
    public boolean toolbar;
    public boolean navigation_drawer;
    public boolean language_mode;
    public boolean dark_mode;
    public boolean biometric_mode;
    public boolean geolocation;
    public boolean cache;
    public boolean open_link_in_external_browser;
    public boolean zoom_controls;
    public boolean server_visibility;
    public boolean favorite_visibility;
    public boolean download_visibility;
    public boolean verification_emulator;
    public boolean verification_adblock;
    public boolean verification_vpn;
    public boolean coupon_active;
    public boolean main_search;
    public boolean safe_mode;
    public String code_unlock;
    public String coupon_code;
    public long coupon_duration;
    public String user_agent;
    public String facebook_url;
    public String instagram_url;
    public String tiktok_url;
    public String spotify_url;
    public String youtube_url;
    public String whatsapp_url;
    public String telegram_url;
    public String url_features;
    public String url_features_two;
    public String verify_ip_url;
    public String verify_ip_two_url;
    public String verify_ad_one;
    public String verify_ad_two;
    public String disclaimer_url;
    public String privacy_policy_url;
    public String faq_url;
    public String more_apps_url;
    public String redirect_url;

}
