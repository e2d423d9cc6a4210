package com.zalvotor.tv;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.zalvotor.tv";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sideload";
    public static final int VERSION_CODE = 77;
    public static final String VERSION_NAME = "3.16.2";
    /**
     * Whether this build may update itself.
     */
    public static final boolean SELF_UPDATE_ENABLED = true;
}
