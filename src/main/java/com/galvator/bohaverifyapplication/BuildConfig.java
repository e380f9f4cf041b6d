package com.galvator.bohaverifyapplication;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galvator.bohaverifyapplication";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 421000;
  public static final String VERSION_NAME = "4.2.1";
}
