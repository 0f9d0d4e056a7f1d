package com.kx.restaurant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.kx.ditanand";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "kxbdt";
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "1.0.0";
    //arealist的地址
    public static final String arealistUrl = "${arealistUrl}";
    //是否SDK模式
    public static final boolean sdk = false;
}
