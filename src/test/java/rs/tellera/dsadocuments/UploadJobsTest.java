/*
 * Follows a search row into UploadActivity and on to the DSA API's upload folder. openRow signs in
 * and opens a row, document and label read the laid-out document list, and photograph plays the
 * camera app by writing bytes to each capture intent's output URI. submit and confirm drive the
 * JMBG dialog. Photos sit in the app's files folder until a send succeeds; they are then deleted
 * there and found under the request's folder on the server.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;

/**
 * Jobs 6-8 from a row of the search: the request's documents, photographing them through the
 * camera app (played here by the test), and sending them to the stand-in DSA API.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest extends TestSupport {
    /**
     * Two different byte arrays, so each file the server stores can be matched to the page that
     * wrote it.
     */
    private static final byte[] PHOTO = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 'D', 'S', 'A', (byte) 0xFF, (byte) 0xD9};
    private static final byte[] PAGE_2 = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 'P', '2', (byte) 0xFF, (byte) 0xD9};

    /**
     * SearchJobsTest.rows is called before the child at index row is clicked; next then waits for
     * the UploadActivity that click starts and builds it.
     */
    private UploadActivity openRow(int row) {
        MainActivity main = signIn("marko", "111111");
        SearchJobsTest.rows(main, R.id.textView1);
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(row).performClick();
        return next(main, UploadActivity.class);
    }

    /**
     * The adapter is set only once the request has loaded, so it is awaited. The list is then laid
     * out tall so that the wanted row exists as a child view.
     */
    private View document(UploadActivity upload, int row) {
        RecyclerView documents = upload.findViewById(R.id.recyclerView);
        waitUntil(() -> documents.getAdapter() != null);
        layOut(documents);
        return documents.getChildAt(row);
    }

    private String label(UploadActivity upload, int row) {
        return ((TextView) document(upload, row).findViewById(R.id.textView)).getText().toString();
    }

    /** The camera button, the camera app writing each JPEG where it is asked to, and the back-out. */
    private void photograph(UploadActivity upload, int row, byte[]... photos) throws Exception {
        // With no photos yet, the row's image button opens CameraActivity.
        document(upload, row).findViewById(R.id.imageButton).performClick();
        CameraActivity camera = next(upload, CameraActivity.class);
        // CameraActivity asks for a capture straight away, and after each RESULT_OK it must ask
        // for another page instead of finishing.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        for (byte[] photo : photos) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
            // The test writes where a real camera app would, to the content URI passed in
            // EXTRA_OUTPUT.
            try (OutputStream out = app.getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(photo);
            }
            shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
            assertFalse(camera.isFinishing());
            capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        }
        // Cancelling the pending capture ends the series, and the camera screen finishes.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        // The return to UploadActivity is played out through the controller kept by next(). The
        // labels read afterwards expect the new photo counts.
        started.get(upload).pause().resume();
    }

    /**
     * The latest shown dialog is taken to be the confirmation that the submit item opens.
     */
    private AlertDialog submit(UploadActivity upload) {
        menu(upload, R.id.action_submit);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm(AlertDialog dialog, String jmbg) {
        ((EditText) dialog.findViewById(R.id.jmbg_edit_text)).setText(jmbg);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void photographDeleteAndSendTheRequestsDocuments() throws Exception {
        UploadActivity upload = openRow(0);
        // Opening row 0 first shows the request's note in a popup, which is closed before the list
        // is read.
        assertEquals("Dostaviti ličnu kartu", waitForPopup());
        assertEquals("Zahtev 5001", upload.getSupportActionBar().getTitle());
        // The star marks a required document.
        assertEquals("Lična karta *", label(upload, 0));
        assertEquals("Platni listić", label(upload, 1));

        menu(upload, R.id.action_submit);
        // Submitting before the required document has a photo names that document in the error.
        assertEquals("Lična karta: " + app.getString(R.string.obavezno_polje), waitForPopup());

        photograph(upload, 0, PHOTO);
        assertEquals("Lična karta * (1)", label(upload, 0));
        ImageButton bin = document(upload, 0).findViewById(R.id.imageButton);
        // Once a photo exists, the button shows the bin drawable, and clicking it removes the
        // photos and the count.
        assertEquals(R.drawable.ic_recycle_bin, shadowOf(bin.getDrawable()).getCreatedFromResId());
        bin.performClick();
        assertEquals("Lična karta *", label(upload, 0));
        photograph(upload, 0, PHOTO, PAGE_2);
        assertEquals("Lična karta * (2)", label(upload, 0));
        String[] stored = app.fileList();
        Arrays.sort(stored);
        // Stored names take the form request id, field, page index; the names are sorted so that
        // listing order does not matter.
        assertArrayEquals(new String[]{"FR-1001_LicnaKarta_0.jpg", "FR-1001_LicnaKarta_1.jpg"}, stored);
        // The kept file is not the bytes the camera wrote.
        assertTrue(!Arrays.equals(PHOTO, Files.readAllBytes(new File(app.getFilesDir(), stored[0]).toPath())));

        AlertDialog dialog = submit(upload);
        // This form has a comment field but no menica, so only the comment input is shown.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.komentar_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.menica_layout).getVisibility());
        confirm(dialog, "12345");
        // A 5-digit JMBG is rejected in the dialog itself, before anything is sent.
        assertEquals(app.getString(R.string.neispravan_jmbg), ((TextInputLayout) dialog.findViewById(R.id.jmbg_layout)).getError());

        confirm(dialog, "1502985715008");
        // A well-formed JMBG that does not match the request is refused by the server, and both
        // photos stay for another try.
        assertEquals("JmbgPotvrda: JMBG se ne poklapa sa zahtevom\n\n", waitForPopup());
        assertEquals(2, app.fileList().length);

        // The matching JMBG succeeds. The success popup's OK finishes the activity, removes the
        // local files and clears UploadSession's form.
        confirm(submit(upload), "0101990710006");
        assertEquals(app.getString(R.string.uspesno_slanje), ((TextView) waitForDialog().findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(upload::isFinishing);
        assertEquals(0, app.fileList().length);
        assertNull(UploadSession.getInstance().getForm());
        File sent = new File(server.getUploadFolder(), "FR-1001");
        // The server receives each page's original bytes; sets are compared so that page order
        // does not matter.
        assertEquals(Set.of(Arrays.toString(PHOTO), Arrays.toString(PAGE_2)), Set.of(
                Arrays.toString(Files.readAllBytes(new File(sent, "LicnaKarta_0.jpg").toPath())),
                Arrays.toString(Files.readAllBytes(new File(sent, "LicnaKarta_1.jpg").toPath()))));
    }

    @Test
    public void menicaIsAskedForWhenTheFormRequiresIt() throws Exception {
        // Row 1's form requires a menica number, so the comment input is hidden and an empty
        // menica blocks the send.
        UploadActivity upload = openRow(1);
        assertEquals("Ugovor *", label(upload, 0));
        photograph(upload, 0, PHOTO);
        AlertDialog dialog = submit(upload);
        assertEquals(View.GONE, dialog.findViewById(R.id.komentar_layout).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.menica_layout).getVisibility());
        confirm(dialog, "1502985715008");
        assertEquals(app.getString(R.string.obavezno_polje), ((TextInputLayout) dialog.findViewById(R.id.menica_layout)).getError());

        ((EditText) dialog.findViewById(R.id.menica_edit_text)).setText("M-1002");
        confirm(dialog, "1502985715008");
        assertEquals(app.getString(R.string.uspesno_slanje), ((TextView) waitForDialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(new File(server.getUploadFolder(), "FR-1002/Ugovor_0.jpg").exists());
    }

    @Test
    public void missingOrUnknownRequestAndSignOut() {
        signIn("marko", "111111");
        // Without extras, UploadActivity reports missing data, and submit then reports that no
        // form is loaded.
        UploadActivity empty = Robolectric.buildActivity(UploadActivity.class).setup().get();
        assertEquals(app.getString(R.string.missing_data), waitForPopup());
        menu(empty, R.id.action_submit);
        assertEquals(app.getString(R.string.form_missing), waitForPopup());

        Intent unknown = new Intent(app, UploadActivity.class)
                .putExtra(UploadActivity.ID_FRONTEND, "FR-0").putExtra(UploadActivity.METHOD, "UPLOAD");
        // An id the server does not know gives its not-found message, and sign-out must still work
        // from this screen.
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, unknown).setup().get();
        assertEquals("Zahtev FR-0 nije pronađen", waitForPopup());
        assertSignedOut(upload);
    }
}
