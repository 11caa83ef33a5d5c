package studio.evlafen.appmystash;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "studio.evlafen.appmystash";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "2.0.2 (100.014)";
    public static final int VERSION_CODE = 14;
}
