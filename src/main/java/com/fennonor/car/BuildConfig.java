package com.fennonor.car;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.rk.car";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorQdd";
  public static final int VERSION_CODE = 20181102;
  public static final String VERSION_NAME = "4.3.1";
}
