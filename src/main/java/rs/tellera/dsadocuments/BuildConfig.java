package rs.tellera.dsadocuments;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "rs.example.dsa";
  public static final String BUILD_TYPE = "production";
  public static final String BASE_URL = "https://dsa-api.example";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "3.1.3";
}
