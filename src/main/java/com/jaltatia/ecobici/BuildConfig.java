package com.jaltatia.ecobici;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zaragoza.bizi";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "ecobicizaragoza";
    public static final int VERSION_CODE = 44;
    public static final String VERSION_NAME = "2.2.5";
}
