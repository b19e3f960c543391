package com.obdetia.dualiplugr;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obdetia.dualiplugr";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dual";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.3";
  public static final boolean isLogEnable = true;
  public static final boolean isReleaseLogEnable = true;
  public static final String[] bleModelList = {"Dual BT"};
  public static final String[] onewayModelList = {};
  public static final String[] twowayModelList = {};
  public static final int buildNumber = 4;
}
