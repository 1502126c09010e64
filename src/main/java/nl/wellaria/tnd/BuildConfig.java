package nl.wellaria.tnd;

/**
 * The build's constants, as the Android build would generate them.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "nl.wellaria.tnd";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1616112000;
    public static final String VERSION_NAME = "1.0";

    private BuildConfig() {
    }
}
