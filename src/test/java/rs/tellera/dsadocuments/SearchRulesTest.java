package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rs.tellera.dsadocuments.adapters.ApplicationResourceAdapter;
import rs.tellera.dsadocuments.models.ApplicationResource;
import rs.tellera.dsadocuments.models.ApplicationResourceRequest;
import rs.tellera.dsadocuments.models.Codebook;
import rs.tellera.dsadocuments.repository.ApplicationsResourceRepository;
import rs.tellera.dsadocuments.repository.CodebookRepository;

/**
 * The rules under the search: the request's text, the checks on what the agent types, how a row
 * names its request and method, and how the list's answers are read.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest extends TestSupport {
    private final MockWebServer api = new MockWebServer();

    @After
    public void stopMockApi() throws Exception {
        api.shutdown();
    }

    @Test
    public void requestDatesAndPointOfSale() {
        ApplicationResourceRequest request = new ApplicationResourceRequest();
        request.setDateFrom(new GregorianCalendar(2024, 2, 5).getTime());
        request.setDateTo((java.util.Date) null);
        request.setPointOfSales("0101");
        assertEquals("05.03.2024", request.getDateFrom());
        assertNull(request.getDateTo());
        assertEquals(101, request.getPointOfSales());
        assertEquals("5.3.2024.", Utility.parseDate(new GregorianCalendar(2024, 2, 5).getTime()));
        try {
            ApplicationResourceRequest.requestForCoordinator("marko", "");
            throw new AssertionError("an empty point of sale must not parse");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void jmbgRules() {
        assertTrue(Validator.isJmbgValid("0101990710006"));
        assertTrue(Validator.isJmbgValid("2902012710006"));
        assertFalse(Validator.isJmbgValid("010199071000"));
        assertFalse(Validator.isJmbgValid("0a01990710006"));
        assertFalse(Validator.isJmbgValid("3102990710006"));
        assertFalse(Validator.isJmbgValid("0101099710006"));
    }

    @Test
    public void telephoneMailAndRegexRules() {
        assertTrue(Validator.isValidTelephone("+381641234567"));
        assertTrue(Validator.isValidTelephone("064/123-4567"));
        assertTrue(Validator.isValidTelephone("38111234567"));
        assertFalse(Validator.isValidTelephone("0641234"));
        assertFalse(Validator.isValidTelephone("1641234567"));
        assertFalse(Validator.isValidTelephone("06412a4567"));
        assertFalse(Validator.isValidTelephone(""));
        assertTrue(Validator.isValidMail("agent@banka.rs"));
        assertFalse(Validator.isValidMail("agent.banka.rs"));
        assertFalse(Validator.isValidMail(""));
        assertTrue(Validator.validateRegex("12345", "\\d+"));
        assertFalse(Validator.validateRegex("123a5", "\\d+"));
    }

    @Test
    public void rowMethodAndName() {
        ApplicationResource row = new ApplicationResource();
        int[] statuses = {ApplicationResource.ODSTAMPAN, ApplicationResource.DOPUNA_UGOVORNE_DOKUMENTACIJE,
                ApplicationResource.REWORK, ApplicationResource.UPLOAD_DOKUMENTACIJA, ApplicationResource.ODBIJEN_RESUBMIT, ApplicationResource.POSLAT};
        String[] methods = {"CONTRACT", "CONTRACT", "REWORK", "UPLOAD", "RESUBMIT", "UPDATE"};
        for (int i = 0; i < statuses.length; i++) {
            row.externalStatus = statuses[i];
            assertEquals(methods[i], row.getMethod());
        }
        assertEquals("", row.getFirstAndLastName());
        row.lastName = "Ilić";
        assertEquals(" Ilić", row.getFirstAndLastName());
        row.firstName = "Ivana";
        assertEquals("Ivana Ilić", row.getFirstAndLastName());
    }

    @Test
    public void listAnswers() throws Exception {
        api.start();
        Settings.BASE_URL = api.url("").toString().replaceAll("/$", "");
        AtomicReference<Object> result = new AtomicReference<>();
        ApplicationsResourceRepository repository = new ApplicationsResourceRepository(app);
        repository.setCallback(new ApplicationsResourceRepository.ApplicationsResourceCallback() {
            public void onApplicationsResourceSuccess(ArrayList<ApplicationResource> rows) { result.set(rows); }
            public void onApplicationsResourceFailure(String err) { result.set(err); }
        });
        Object[][] answers = {
                {401, "[]", app.getString(R.string.not_signed_in_401)},
                {500, "Baza nije dostupna", "Baza nije dostupna"},
                {200, "{\"message\":\"Neispravan filter\"}", "Neispravan filter"},
                {200, "nije json", app.getString(R.string.error_api)},
        };
        for (Object[] answer : answers) {
            result.set(null);
            api.enqueue(new MockResponse().setResponseCode((Integer) answer[0]).setBody((String) answer[1]));
            repository.listApplicationsResourceOkHttp(new ApplicationResourceRequest());
            waitUntil(() -> result.get() != null);
            assertEquals(answer[2], result.get());
        }
        result.set(null);
        api.enqueue(new MockResponse().setBody("[{\"idFrontend\":\"FR-9\",\"coreId\":9}]"));
        repository.listApplicationsResourceOkHttp(new ApplicationResourceRequest());
        waitUntil(() -> result.get() != null);
        ArrayList<?> rows = (ArrayList<?>) result.get();
        assertEquals("FR-9", ((ApplicationResource) rows.get(0)).idFrontend);
    }

    @Test
    public void aRecycledRowShowsOnlyItsOwnDate() {
        ApplicationResource dated = new ApplicationResource();
        dated.applicationDate = "05.03.2024";
        ApplicationResource undated = new ApplicationResource();
        undated.applicationDate = "";
        ArrayList<ApplicationResource> rows = new ArrayList<>(List.of(dated, undated));
        ApplicationResourceAdapter adapter = new ApplicationResourceAdapter(rows, null, position -> { });
        ApplicationResourceAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("05.03.2024", holder.getTextView2().getText().toString());
        adapter.onBindViewHolder(holder, 1);
        assertEquals("", holder.getTextView2().getText().toString());
    }

    @Test
    public void codebookAnswers() throws Exception {
        api.start();
        Settings.BASE_URL = api.url("").toString().replaceAll("/$", "");
        AtomicReference<Object> result = new AtomicReference<>();
        CodebookRepository repository = new CodebookRepository(app);
        repository.setCallback(new CodebookRepository.CodebookListener() {
            public void onCodebookSuccess(ArrayList<Codebook> codebooks) { result.set(codebooks); }
            public void onCodebookFailure(String error) { result.set(error); }
        });
        api.enqueue(new MockResponse().setBody("{\"message\":\"Nema šifarnika\"}"));
        repository.getStatuses();
        waitUntil(() -> result.get() != null);
        assertEquals("Nema šifarnika", result.get());
        result.set(null);
        api.enqueue(new MockResponse().setBody("[{\"code\":\"70\",\"description\":\"Upload dokumentacije\"}]"));
        repository.getStatuses();
        waitUntil(() -> result.get() != null);
        assertEquals("Upload dokumentacije", ((Codebook) ((ArrayList<?>) result.get()).get(0)).getDescription());
        assertEquals("/Options/SC2STOMN", api.takeRequest().getPath());
    }
}
