package com.dradaza.jump;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dradaza.jump";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 8175;
  public static final String VERSION_NAME = "2.153.1";
}
