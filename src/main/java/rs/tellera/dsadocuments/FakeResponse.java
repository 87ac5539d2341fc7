package rs.tellera.dsadocuments;

import android.content.Context;

/**
 * Kept by every repository for Settings.USE_FAKE_RESPONSE.
 */
public class FakeResponse {
    private final Context context;

    public FakeResponse(Context context) {
        this.context = context;
    }
}
