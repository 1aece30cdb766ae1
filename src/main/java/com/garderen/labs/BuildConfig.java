package com.garderen.labs;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garderen.labs";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 20250105;
    public static final String VERSION_NAME = "2025.01.05";
}
