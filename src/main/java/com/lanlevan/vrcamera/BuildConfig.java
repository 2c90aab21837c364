package com.lanlevan.vrcamera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanlevan.vrcamera";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplay";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "1.2.2";
  public static final boolean IS_DEBUG_LOGGING = false;
}
