/*
 * Drives the sign-in screen from the launcher against accounts the DSA API server knows. Each test
 * waits on the main looper for the answer, then reads three things: the popups ShadowDialog
 * recorded, the intent queued as the next activity, and what SessionSingleton holds afterwards.
 * Sign-out is checked with assertSignedOut, which uses the toolbar's sign-out item on whichever
 * screen it is given.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Jobs 1-3 from the launcher against the stand-in DSA API: sign in, choose a point of sale, sign
 * out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest extends TestSupport {

    /**
     * Fills both fields of a fresh LoginActivity and taps login, returning without waiting;
     * callers wait through waitForPopup or next, because the server's answer arrives after the
     * click.
     */
    private LoginActivity submit(String username, String otp) {
        LoginActivity login = launch();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.otp)).setText(otp);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    @Test
    public void emptyFieldsShowBothPopups() {
        // With both fields empty, two required-field popups must appear, username first and OTP
        // second.
        LoginActivity login = submit("", "");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertEquals(2, dialogs.size());
        assertEquals(app.getString(R.string.korisnicko_ime_obavezno), ((TextView) dialogs.get(0).findViewById(android.R.id.message)).getText().toString());
        assertEquals(app.getString(R.string.otp_kod_obavezno), ((TextView) dialogs.get(1).findViewById(android.R.id.message)).getText().toString());
        // peekNextStartedActivity leaves any intent queued, so null here means the screen never
        // moved on.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void wrongCodeShowsTheServerMessage() {
        LoginActivity login = submit("marko", "999999");
        // The text is the server's message, not an app string, so it is compared literally.
        assertEquals("Pogrešno korisničko ime ili OTP kod", waitForPopup());
        assertNull(shadowOf(login).peekNextStartedActivity());
        // A rejected code must leave no agent in the session that setUpApp reset for this test.
        assertNull(SessionSingleton.getInstance(app).getAgent());
    }

    @Test
    public void agentWithoutPointsOfSaleStaysOnSignIn() {
        // petar signs in but has no points of sale, so the app reports an error and stays here.
        LoginActivity login = submit("petar", "333333");
        assertEquals("Agent nema prodajna mesta, greška", waitForPopup());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void agentWithOnePointOfSaleGoesStraightToTheSearchAndSignsOut() {
        // marko has exactly one point of sale, so no picker is shown and MainActivity follows the
        // login directly.
        MainActivity main = signIn("marko", "111111");
        SessionSingleton session = SessionSingleton.getInstance(app);
        assertEquals("marko", session.getAgent().getUsername());
        assertEquals("101", session.getPointOfSale().getPointOfSalesId());
        // Only a non-empty token is required; its value is not checked.
        assertTrue(session.getToken().length() > 0);
        assertSignedOut(main);
    }

    @Test
    public void agentChoosesAPointOfSaleThatTheServerAccepts() {
        // jelena has three points of sale, so the login leads to the picker instead.
        ProdajnoMestoActivity picker = next(submit("jelena", "222222"), ProdajnoMestoActivity.class);
        ListView list = picker.findViewById(R.id.list_view_prodajna_mesta);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bela tehnika Novi Sad", list.getAdapter().getItem(1));

        // Position 2 is a point of sale the server refuses; the refusal must leave the session
        // without a point of sale.
        list.performItemClick(null, 2, 2);
        assertEquals("\n Prodajno mesto 103 je zatvoreno", waitForPopup());
        assertNull(SessionSingleton.getInstance(app).getPointOfSale());

        // Position 1 is accepted, so the picker starts MainActivity and stores id 102.
        list.performItemClick(null, 1, 1);
        next(picker, MainActivity.class);
        assertEquals("102", SessionSingleton.getInstance(app).getPointOfSale().getPointOfSalesId());
    }

    @Test
    public void backOnThePickerAsksBeforeLeavingAndSignOutWorksThere() {
        ProdajnoMestoActivity picker = next(submit("jelena", "222222"), ProdajnoMestoActivity.class);
        // Back does not leave at once; it first asks in an AlertDialog.
        picker.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Da li želite da izađete iz aplikacije?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(picker::isFinishing);

        // A second login reaches the picker again, and signing out from there must clear the
        // session just as it does from the main screen.
        assertSignedOut(next(submit("jelena", "222222"), ProdajnoMestoActivity.class));
    }
}
