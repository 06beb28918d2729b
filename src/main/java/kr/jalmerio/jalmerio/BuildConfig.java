package kr.jalmerio.jalmerio;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean TO_PLAYSTORE = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "kr.jalmerio.jalmerio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "playStore";
  public static final int VERSION_CODE = 661;
  public static final String VERSION_NAME = "25.08.29";
  public static final String ENVIRONMENT = "production";
}
