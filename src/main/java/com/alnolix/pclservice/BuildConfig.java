package com.alnolix.pclservice;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.alnolix.pclservice";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "2.20.00";
  public static final String LibraryTag = "PCLSERVICELIB";
  public static final String VersionAddon = "1.30.00";
  public static final Boolean isTestVersion = Boolean.parseBoolean("false");
  public static final Long LimitTimeUsed = 1684917050076L;
}
