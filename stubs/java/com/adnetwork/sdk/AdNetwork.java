// Stand-in for the outside ad network SDK (not available here): it never has an ad to give.
package com.adnetwork.sdk;

import android.app.Activity;
import android.content.Context;

public class AdNetwork {

    public static final String APP_OPEN = "app_open";
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARDED = "rewarded";

    public static void initialize(Context context) {
    }

    /** Every request fails at once: there is no ad to give. */
    public static void loadAd(Context context, String format, Runnable onLoaded, Runnable onFailed) {
        onFailed.run();
    }

    /** Shows nothing; a loaded ad never exists. */
    public static void showAd(Activity activity, String format, Runnable onReward, Runnable onDismiss) {
    }

    public static void destroyAd(String format) {
    }

}
