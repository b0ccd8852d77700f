package de.obnebex.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.salonbooking";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "edition";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "1.09";
}
