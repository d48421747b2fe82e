package kr.co.mivanex.gift.m;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "kr.co.mivanex.gift.m";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.10.3";
  public static final boolean LOG_DEBUG_MODE = false;
  public static final boolean LOG_DEBUG_WITH_ST₩ACKTRACE_MODE = false;
  public static final boolean LOG_CAT = false;
  public static final boolean LOG_FILE = false;
  public static final boolean MasAuth = Boolean.parseBoolean("true");
  public static final int VERSION_CODE = 123;
  // Fields from build type: release
}
