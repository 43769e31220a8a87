package com.ralmeno.hrn;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.ralmeno.hrn";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 3101;
    public static final String VERSION_NAME = "1.27.1";
}
