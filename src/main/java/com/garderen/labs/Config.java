/*
 * Holds feature switches, one delay value and remote endpoint addresses as public constants with
 * no methods or instance state.
 */
package com.garderen.labs;

/**
 * Each field is a static final primitive or string literal, so the compiler copies its value into
 * every class that reads it; changing one takes effect only after those classes are recompiled
 * too.
 */
public class Config {
    public static final boolean ENABLE_RTL_MODE = false;
    public static final boolean ENABLE_LINEAR_PROGRESS_INDICATOR = true;
    public static final boolean ENABLE_GDPR_UMP_SDK = true;
    public static final int DELAY_SPLASH = 10;
    public static final boolean SHOW_EXIT_DIALOG = true;
    public static final boolean FORCE_TO_SHOW_APP_OPEN_AD_ON_START = true;
    public static final String URL_UPDATE = "https://files.example/update.json";
    /**
     * Two IP lookup addresses on different hosts are kept side by side.
     */
    public static final String URL_VERIFY_IP = "https://api.myip.com/";
    public static final String URL_VERIFY_IP_TWO = "https://api.country.is/";
    /**
     * Numbered addresses come in pairs, each plain name matched by one ending in _EN; the series
     * alternates between JSON files and drive file views.
     */
    public static final String URL_1 = "https://files.example/app-config-v1.json";
    public static final String URL_1_EN = "https://files.example/app-config-v1-en.json";
    public static final String URL_2 = "https://drive.example/file/d/file-2/view";
    public static final String URL_2_EN = "https://drive.example/file/d/file-2-en/view";
    public static final String URL_3 = "https://files.example/app-config-v3.json";
    public static final String URL_3_EN = "https://files.example/app-config-v3-en.json";
    public static final String URL_4 = "https://drive.example/file/d/file-4/view";
    public static final String URL_4_EN = "https://drive.example/file/d/file-4-en/view";
    public static final String URL_5 = "https://files.example/app-config-v5.json";
    public static final String URL_5_EN = "https://files.example/app-config-v5-en.json";
    public static final String URL_6 = "https://drive.example/file/d/file-6/view";
    public static final String URL_6_EN = "https://drive.example/file/d/file-6-en/view";
    /**
     * Two feature-list addresses on different hosts name files with the same name.
     */
    public static final String URL_FEATURES_1 = "https://mirror.example/features.json";
    public static final String URL_FEATURES_2 = "https://files.example/features.json";
}
