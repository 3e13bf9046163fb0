package com.lanlator.restaurant;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean Release = true;
  public static final String APPLICATION_ID = "com.liveexpress.merchants";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "liveexpress";
  public static final int VERSION_CODE = 6331;
  public static final String VERSION_NAME = "3.9.5";
}
