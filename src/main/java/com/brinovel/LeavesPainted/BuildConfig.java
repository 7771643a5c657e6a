package com.brinovel.LeavesPainted;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.brinovel.LeavesPainted";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ralneza";
  public static final int VERSION_CODE = 4440000;
  public static final String VERSION_NAME = "4.44.0";
}
