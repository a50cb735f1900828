package com.dalbevel.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String API_KEY = "YOUR_API_KEY";
  public static final String ENVIRONMENT = "prod";
  public static final String APPLICATION_ID = "com.dalbevel.goalie";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "totalGoalie";
  public static final int VERSION_CODE = 1004;
  public static final String VERSION_NAME = "1.0.0";
}
