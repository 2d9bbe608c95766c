package vn.dravatra.background.removebg;

/**
 * Build constants of the application.
 */
public final class BuildConfig {

    public static final String APPLICATION_ID = "com.cut.paste.background.changer";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 85;
    public static final String VERSION_NAME = "6.8.5";
}
