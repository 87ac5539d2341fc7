package rs.tellera.dsadocuments;

public class Settings {
    /**
     * Not final, so it can be changed at run time; false by default.
     */
    public static boolean USE_FAKE_RESPONSE = false;
}
