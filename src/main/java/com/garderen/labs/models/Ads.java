/*
 * Gson target for the config's "ads" object: the global switch, the interstitial interval and the
 * per-placement switches, which AdsManager copies into AdsPref.
 */
package com.garderen.labs.models;

public class Ads {

    public boolean ad_status;
    public int interstitial_ad_interval;
    public Placement placement;

    public static class Placement {

        public boolean banner_home;
        public boolean interstitial_drawer_menu;
        public boolean rewarded_post_details;
        public boolean app_open_ad;
        public boolean app_open_ad_on_start;

    }

}
