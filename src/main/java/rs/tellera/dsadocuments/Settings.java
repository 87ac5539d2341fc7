package rs.tellera.dsadocuments;

public class Settings {
    /**
     * Not final, so it can be changed at run time; false by default.
     */
    public static boolean USE_FAKE_RESPONSE = false;

    /**
     * The DSA API that every repository calls; BuildConfig's address unless the start changes it.
     */
    public static String BASE_URL = BuildConfig.BASE_URL;
}
