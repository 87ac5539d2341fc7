package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.AndroidKeyStoreProvider;
import stubs.DsaApiServer;

/**
 * What the tests share: the stand-in DSA API with the app pointed at it, the device's keystore,
 * fresh singletons for each test's new application, and waiting on the paused main looper.
 */
public abstract class TestSupport {
    static DsaApiServer server;
    /** What next() started, to pause and resume it as the system would. */
    static final Map<Activity, ActivityController<?>> started = new HashMap<>();

    Application app;

    @Before
    public void setUpApp() throws Exception {
        if (server == null) {
            server = new DsaApiServer(new File("stubs/dsa-data.json"), Files.createTempDirectory("dsa-uploads").toFile());
            server.start(0);
        }
        AndroidKeyStoreProvider.install();
        Settings.BASE_URL = server.url();
        for (Class<?> singleton : new Class<?>[]{SessionSingleton.class, FileManager.class, UploadSession.class}) {
            java.lang.reflect.Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // FileProvider keeps the first application's folders; each test has new ones.
        java.lang.reflect.Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
    }

    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The launcher activity the manifest names, as the device starts it. */
    LoginActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /** Waits for the activity that `from` starts, then starts it the way the system would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.put(controller.get(), controller);
        return controller.get();
    }

    /** Signs in through the launcher with a one-point-of-sale agent and opens the main screen. */
    MainActivity signIn(String username, String otp) {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.otp)).setText(otp);
        login.findViewById(R.id.loginButton).performClick();
        return next(login, MainActivity.class);
    }

    void assertSignedOut(Activity screen) {
        menu(screen, R.id.action_signOut);
        next(screen, LoginActivity.class);
        SessionSingleton session = SessionSingleton.getInstance(app);
        assertNull(session.getAgent());
        assertNull(session.getPointOfSale());
        assertEquals("", session.getToken());
    }

    /** Lays a list out on a tall screen, so that every row is a child view. */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    static void menu(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Toolbar toolbar = activity.findViewById(R.id.my_toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
    }

    static Dialog waitForDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog with a message, closes it and returns that message. */
    static String waitForPopup() {
        Dialog dialog = waitForDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertNotNull(message);
        dialog.dismiss();
        return message.getText().toString();
    }
}
