/*
 * Single-method callback interface whose onComplete takes no arguments and returns nothing.
 */
package com.sylara.push.sdk.utils;

public interface OnNotificationClickListener {
    void onComplete();
}
