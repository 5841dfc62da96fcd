package com.welneto.android.strykericv;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.welneto.android.strykericv";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 900;
  public static final String VERSION_NAME = "9.0";
}
