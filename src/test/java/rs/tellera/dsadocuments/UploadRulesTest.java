/*
 * Checks the rules under the upload screen without driving any UI. UploadSession and FileManager
 * name and find photo files in the files folder, and SecurityHelper encrypts and decrypts them.
 * Form and Field read their JSON and survive a parcel, and FormRepository turns each HTTP answer
 * into a send callback. File tests create files directly with touch. The send test points
 * Settings.BASE_URL at a MockWebServer and queues one answer per send.
 */
package rs.tellera.dsadocuments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rs.tellera.dsadocuments.models.Field;
import rs.tellera.dsadocuments.models.Form;
import rs.tellera.dsadocuments.repository.FormRepository;

/**
 * The rules under the documents: where photos are kept and found, their encryption, how a form
 * reads its fields, and how the send's answers are read.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest extends TestSupport {
    /**
     * The first page holds text fields (two decimals, MENICA and JmbgPotvrda with old content);
     * the second page holds two required file fields, so getPages()[1] is the document page.
     */
    private static final String FORM = "{\"id\":7,\"request\":\"FR-1\",\"pages\":[{\"fields\":["
            + "{\"naziv\":\"Iznos\",\"type\":{\"naziv\":\"text\"},\"dataType\":\"decimal\",\"content\":\"1234.5\"},"
            + "{\"naziv\":\"Broj\",\"type\":{\"naziv\":\"text\"},\"dataType\":\"Decimal\",\"content\":\"nije broj\"},"
            + "{\"naziv\":\"MENICA\",\"type\":{\"naziv\":\"text\"},\"dataType\":\"string\"},"
            + "{\"naziv\":\"JmbgPotvrda\",\"type\":{\"naziv\":\"text\"},\"dataType\":\"string\",\"content\":\"stari\"}]},"
            + "{\"fields\":[{\"naziv\":\"Ugovor\",\"labela\":\"Ugovor\",\"type\":{\"naziv\":\"file\"},\"dataType\":\"string\",\"obavezno\":true},"
            + "{\"naziv\":\"Racun\",\"labela\":\"Račun\",\"type\":{\"naziv\":\"file\"},\"dataType\":\"string\",\"obavezno\":true}]}]}";

    private Form form() {
        return new Gson().fromJson(FORM, Form.class);
    }

    /**
     * Writes a one-byte file for each name, since the lookups go only by name.
     */
    private void touch(String... names) throws Exception {
        for (String name : names) {
            Files.write(new File(app.getFilesDir(), name).toPath(), new byte[]{1});
        }
    }

    @Test
    public void photosAreFoundByTheirRequestAndField() throws Exception {
        UploadSession session = UploadSession.getInstance();
        session.setIdFront("FR-1");
        Field[] documents = form().getPages()[1].getFileFields();
        session.setFields(documents);
        // The identifier is the request id, an underscore, and the field's naziv.
        assertEquals("FR-1_Ugovor", session.getFileIdentifier(documents[0]));

        touch("FR-1_Ugovor_0.jpg", "FR-1_Ugovor_1.pdf", "FR-1_Ugovor_2.txt", "FR-2_Ugovor_0.JPEG");
        // Two of the four files count for FR-1's Ugovor; the .txt file and the FR-2 file are left
        // out.
        assertEquals(2, session.numberOfFiles(app, documents[0]));
        FileManager files = FileManager.getInstance(app);
        // The full identifier finds only the .jpg, while the bare field name finds two paths.
        assertEquals(List.of(new File(app.getFilesDir(), "FR-1_Ugovor_0.jpg").getAbsolutePath()), Arrays.asList(files.getFilePaths("FR-1_Ugovor")));
        assertEquals(2, files.getFilePaths("Ugovor").length);
        // getId drops the page index and extension: FR-1_Ugovor_0.jpg gives FR-1_Ugovor.
        assertEquals("FR-1_Ugovor", files.getId("FR-1_Ugovor_0.jpg"));
        try {
            // validate throws for a required field that has no file, putting the field's labela in
            // the message; with Račun given a .png it passes.
            session.validate(app);
            throw new AssertionError("Račun has no photo");
        } catch (Exception e) {
            assertEquals("Račun: " + app.getString(R.string.obavezno_polje), e.getMessage());
        }
        touch("FR-1_Racun_0.png");
        session.validate(app);

        // deleteFiles removes FR-1's .jpg, .pdf and .png but keeps the .txt and the FR-2 file.
        files.deleteFiles("FR-1");
        assertEquals(List.of("FR-1_Ugovor_2.txt", "FR-2_Ugovor_0.JPEG"), Arrays.asList(app.fileList()));
    }

    @Test
    public void photosRoundTripThroughEncryption() throws Exception {
        File plain = new File(app.getCacheDir(), "photo.jpg");
        Files.write(plain.toPath(), "JPEG bytes".getBytes());
        String encrypted = new File(app.getFilesDir(), "FR-1_Ugovor_0.jpg").getAbsolutePath();
        SecurityHelper helper = new SecurityHelper(app);
        helper.encryptFile(plain.getAbsolutePath(), encrypted);
        // The encrypted file must not contain the plain text.
        assertFalse(new String(Files.readAllBytes(new File(encrypted).toPath())).contains("JPEG bytes"));
        assertArrayEquals("JPEG bytes".getBytes(), helper.decryptFile(encrypted));
        try {
            // encryptFile refuses to write over an existing file and throws IOException.
            helper.encryptFile(plain.getAbsolutePath(), encrypted);
            throw new AssertionError("an existing file must not be overwritten");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void formFieldsAndLookups() {
        Form form = form();
        Field[] fields = form.getFields();
        // getFields gathers both pages: 4 + 2 = 6 fields.
        assertEquals(6, fields.length);
        // Decimal content is reformatted with a dot for thousands, a comma for decimals and six
        // places, so 1234.5 becomes 1.234,500000; text that is not a number stays as written, even
        // when dataType is spelled Decimal.
        assertEquals("1.234,500000", fields[0].content);
        assertEquals("nije broj", fields[1].content);
        // MENICA is found by its naziv, and no field here serves as the comment field, so that
        // lookup gives null.
        assertEquals("MENICA", form.getMenicaField().naziv);
        assertNull(form.getKomentarField());
    }

    @Test
    public void fieldWidthOptionsAndParcel() {
        Field field = new Gson().fromJson("{\"naziv\":\"Tip\",\"type\":{\"naziv\":\"select\"},\"content\":\"B\","
                + "\"options\":[{\"key\":\"a\",\"value\":\"A\"},{\"key\":\"b\",\"value\":\"B\"}],"
                + "\"urlPoljeZaListe\":\"/lista\",\"poljeZaPovezaneListe\":\"Roba\",\"sirina\":\"5\"}", Field.class);
        // Content B equals the value of option index 1.
        assertEquals(1, field.getOptionPosition());
        // sirina 5 gives 240 and 4 gives 160; a missing value, 12, 13 or x all give 480.
        assertEquals(240, field.getWidth());
        String[] widths = {null, "4", "12", "13", "x"};
        int[] expected = {480, 160, 480, 480, 480};
        for (int i = 0; i < widths.length; i++) {
            Field sized = new Field();
            sized.sirina = widths[i];
            assertEquals(expected[i], sized.getWidth());
        }

        // Written to a Parcel and rewound with setDataPosition(0) before reading. The copy keeps
        // the list URL, the linked-list field, the type and the content.
        Parcel parcel = Parcel.obtain();
        field.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Field copy = Field.CREATOR.createFromParcel(parcel);
        assertEquals("/lista", copy.urlPoljeZaListe);
        assertEquals("Roba", copy.poljeZaPovezaneListe);
        assertEquals("select", copy.type.getNaziv());
        assertEquals(1, copy.getOptionPosition());
        copy.content = "z";
        // Content that matches no option gives -1.
        assertEquals(-1, copy.getOptionPosition());
    }

    @Test
    public void sendAnswers() throws Exception {
        MockWebServer api = new MockWebServer();
        api.start();
        // BASE_URL is set from the mock's URL with its trailing slash removed.
        Settings.BASE_URL = api.url("").toString().replaceAll("/$", "");
        AtomicReference<String> result = new AtomicReference<>();
        FormRepository repository = new FormRepository(app);
        repository.setSendCallback(new FormRepository.FormRepositorySendListener() {
            public void onSendSuccess() { result.set("sent"); }
            public void onSendFailure(String[] errorMessages) { result.set(String.join("|", errorMessages)); }
        });
        // Each row holds a status, a body and the expected result. A null validate with no
        // validations means success, a validate text is passed on, and each validation becomes
        // key: value plus a newline (Unknown Value when the value is missing). A 500 or a non-JSON
        // body is passed on as the raw body.
        String[][] answers = {
                {"200", "{\"validate\":null,\"validations\":[]}", "sent"},
                {"200", "{\"validate\":\"Zahtev je zaključan\",\"validations\":[]}", "Zahtev je zaključan"},
                {"200", "{\"validate\":null,\"validations\":[{\"key\":\"Iznos\",\"value\":\"Obavezno\"},{\"key\":\"Ugovor\"}]}", "Iznos: Obavezno\nUgovor: Unknown Value\n"},
                {"500", "Pad servisa", "Pad servisa"},
                {"200", "nije json", "nije json"},
        };
        for (String[] answer : answers) {
            // Cleared each round so that waitUntil waits for this send's own callback.
            result.set(null);
            api.enqueue(new MockResponse().setResponseCode(Integer.parseInt(answer[0])).setBody(answer[1]));
            repository.send(form(), 1, "0101990710006", "M-5", "", "UPLOAD", 0);
            waitUntil(() -> result.get() != null);
            assertEquals(answer[2], result.get());
        }
        // This is the first send's multipart body. JmbgPotvrda appears once even though the form
        // already has that field, the JMBG and menica values are present, and no requestId part is
        // sent.
        String sent = api.takeRequest().getBody().readUtf8();
        assertEquals(1, sent.split("name=\"JmbgPotvrda\"").length - 1);
        assertTrue(sent.contains("0101990710006"));
        assertTrue(sent.contains("M-5"));
        assertFalse(sent.contains("name=\"requestId\""));

        UploadSession.getInstance().setIdFront("FR-1");
        // With a photo file for FR-1 present, the result is not sent right after the call. Half a
        // second later the server has still seen only the five earlier requests, so this send made
        // none.
        touch("FR-1_Ugovor_0.jpg");
        result.set(null);
        api.enqueue(new MockResponse().setBody(answers[0][1]));
        repository.send(form(), 1, "0101990710006", "M-5", "", "UPLOAD", 0);
        assertNotEquals("sent", result.get());
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(answers.length, api.getRequestCount());
        api.shutdown();
    }
}
