/*
 * Holds fixed build constants for this release build: the application id, build type, flavor and
 * version code and name, with debug turned off.
 */
package com.pelverix;

public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelverix.xsmfyd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vest_mfyd_trunk";
  public static final int VERSION_CODE = 5436;
  public static final String VERSION_NAME = "5.43.6";
}
