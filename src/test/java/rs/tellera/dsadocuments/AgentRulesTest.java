package rs.tellera.dsadocuments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.PointOfSale;
import rs.tellera.dsadocuments.repository.AgentRepository;

/**
 * How AgentRepository reads the API's answers, and what SessionSingleton keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentRulesTest extends TestSupport {
    private final MockWebServer api = new MockWebServer();
    private final AtomicReference<Object> result = new AtomicReference<>();
    private AgentRepository repository;

    @Before
    public void pointAtMockApi() throws Exception {
        api.start();
        Settings.BASE_URL = api.url("").toString().replaceAll("/$", "");
        repository = new AgentRepository(app);
        repository.setLoginCallback(new AgentRepository.LoginCallback() {
            public void onLoginSuccess(Agent agent) { result.set(agent); }
            public void onLoginFailed(String errorMessage) { result.set(errorMessage); }
        });
        repository.setSalesPointValidateCallback(new AgentRepository.SalesPointValidateCallback() {
            public void onSalesPointValidateSuccess() { result.set("valid"); }
            public void onSalesPointValidateFailure(String[] errorMessages) { result.set(errorMessages); }
        });
    }

    @After
    public void stopMockApi() throws Exception {
        api.shutdown();
    }

    private Object answer(int code, String body, Runnable call) {
        result.set(null);
        api.enqueue(new MockResponse().setResponseCode(code).setBody(body));
        call.run();
        waitUntil(() -> result.get() != null);
        return result.get();
    }

    private Object login(int code, String body) {
        return answer(code, body, () -> repository.agentLogin("marko", "1"));
    }

    private Object salesPoint(String body) {
        return answer(200, body, () -> repository.salesPointValidate("101", "marko"));
    }

    @Test
    public void loginAnswers() throws Exception {
        assertEquals("Servis nije dostupan", login(500, "Servis nije dostupan"));
        assertEquals("Blokiran korisnik", login(200, "{\"message\":\"Blokiran korisnik\"}"));
        assertEquals("<html>gateway</html>", login(502, "<html>gateway</html>"));

        Agent agent = (Agent) login(200, "{\"username\":\"marko\",\"message\":null,\"authorization\":\"t-1\"}");
        assertEquals("marko", agent.getUsername());
        assertEquals("t-1", SessionSingleton.getInstance(app).getToken());
        assertEquals("Basic " + app.getString(R.string.login_token), api.takeRequest().getHeader("Authorization"));
    }

    @Test
    public void salesPointAnswers() {
        assertEquals("valid", salesPoint("[]"));
        assertArrayEquals(new String[]{"a", "b"}, (String[]) salesPoint("[\"a\",\"b\"]"));
        assertArrayEquals(new String[]{app.getString(R.string.error_api_unknown)}, (String[]) salesPoint("{}"));
    }

    @Test
    public void sessionKeepsTokenUntilCleared() {
        SessionSingleton session = SessionSingleton.getInstance(app);
        assertEquals("", session.getToken());
        session.saveToken("t-2");
        session.setAgent(new Agent());
        session.setPointOfSale(new Gson().fromJson("{\"pointOfSalesId\":\"7\"}", PointOfSale.class));
        assertEquals("t-2", session.getToken());
        session.clear();
        assertNull(session.getAgent());
        assertNull(session.getPointOfSale());
        assertEquals("", session.getToken());
    }
}
