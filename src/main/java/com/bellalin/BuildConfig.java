package com.bellalin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bellalin.circuit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "circuit";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "2.7";
  // Fields from build type: release
  public static final boolean D = false;
}
