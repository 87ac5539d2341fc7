package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends TestSupport {

    @Test
    public void launcherShowsTheSignInScreen() {
        LoginActivity login = launch();
        assertNotNull(login.findViewById(R.id.username));
        assertNotNull(login.findViewById(R.id.otp));
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());
    }
}
