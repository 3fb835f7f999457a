package com.evvenix.esports;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvenix.esports";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 100403;
  public static final String VERSION_NAME = "1.4.3";
  public static final boolean IS_LIBRARY = false;
}
