/*
 * Calls the agent endpoints under baseUrl for login, logout, sales point validation and fetching a
 * message. Each public method builds an HTTP request and sends it asynchronously, using OkHttp for
 * the first three and the shared Volley queue for the message. It reports the outcome only through
 * the listener set with the matching setter, so that setter must be called before the response
 * arrives. OkHttp callbacks run on a background thread, so the login, logout and validation
 * listeners are invoked off the main thread. Login results pass through the private onSuccess and
 * onFailure helpers.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.RequestSingleton;
import rs.tellera.dsadocuments.SessionSingleton;
import rs.tellera.dsadocuments.Utility;
import rs.tellera.dsadocuments.models.Agent;

public class AgentRepository extends RaiffRepository {
    private static final String TAG = "AgentRepository";
    public static final MediaType JSON
            = MediaType.get("application/json; charset=utf-8");

    /**
     * Each listener stays null until its setter is called, and a null listener is skipped rather
     * than causing a failure.
     */
    private LoginCallback loginCallback = null;
    private LogoutCallback logoutCallback = null;
    private SalesPointValidateCallback salesPointValidateCallback = null;
    private MessageListener messageListener;

    public AgentRepository(Context context) {
        super(context);
    }

    public void setLoginCallback(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setLogoutCallback(LogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public void setSalesPointValidateCallback(SalesPointValidateCallback callback) {
        this.salesPointValidateCallback = callback;
    }

    public void setMessageListener(MessageListener listener) {
        this.messageListener = listener;
    }

    /**
     * Posts the username and one-time password as a URL-encoded form, authorized with loginToken
     * rather than getToken().
     */
    public void agentLogin(String username, String otp) {
        String url = baseUrl + "/login";

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("username", username)
                .add("password", otp);

        RequestBody body = formBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Authorization", "Basic " + loginToken)
                .post(body)
                .build();

        try {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    AgentRepository.this.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Defaults to an empty string, so a missing body still reaches the JSON parse.
                    // There "" throws JSONException and the login listener receives an empty
                    // message.
                    String responseBody = "";
                    if (response.body() != null) {
                        responseBody = response.body().string();
                    }

                    // A 500 with a body passes the server's text to the listener unchanged. A 500
                    // with an empty body falls through to JSON parsing instead.
                    if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR && !responseBody.isEmpty()) {
                        AgentRepository.this.onFailure(responseBody);
                        return;
                    }

                    try {
                        JSONObject obj = new JSONObject(responseBody);

                        handleAgentResponse(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON, such as a plain-text error page, is reported as
                        // the raw body text.
                        AgentRepository.this.onFailure(responseBody);
                    } catch (Throwable e) {
                        AgentRepository.this.onFailure(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            onFailure(e.getMessage());
        }
    }

    /**
     * Treats the object as an agent only when getErrorMessage finds no error. The authorization
     * token is saved to the session before the login listener runs, so the listener can already
     * use it.
     */
    private void handleAgentResponse(JSONObject response) throws JSONException {
        String errorMessage = getErrorMessage(response);
        if (errorMessage == null) {
            Agent agent = gson.fromJson(response.toString(), Agent.class);
            SessionSingleton.getInstance(context).saveToken(agent.getAuthorization());
            onSuccess(agent);
        } else {
            onFailure(errorMessage);
        }
    }

    /**
     * Sends a GET to /Logout and reports success on every path, including network failure and
     * exceptions. The logout listener therefore hears the same result whatever the server answers.
     */
    public void logout() {
        String url = baseUrl + "/Logout";
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + loginToken)
                .get()
                .build();

        try {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutSuccess();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Closes the response without reading it, which releases the connection as
                    // OkHttp requires for each response.
                    response.close();
                    if (logoutCallback != null) {
                        logoutCallback.onLogoutSuccess();
                    }
                }
            });
        } catch (Exception e) {
            if (logoutCallback != null) {
                logoutCallback.onLogoutSuccess();
            }
        }
    }

    /**
     * Posts an empty form to the sales point path, authorized with the session token from
     * getToken() rather than loginToken.
     */
    public void salesPointValidate(String salesPointId, String username) {
        // With salesPointId "12" and username "u1", the URL becomes baseUrl + "/SalesPoint/12/u1".
        String url = baseUrl + String.format("/SalesPoint/%s/%s", salesPointId, username);

        RequestBody formBody = new FormBody.Builder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Authorization", "Basic " + getToken())
                .post(formBody)
                .build();

        try {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // A network failure gets the generic error_api text wrapped in a one-element
                    // array, matching the array shape of server messages.
                    String[] message = new String[] { context.getResources().getString(R.string.error_api) };
                    if (salesPointValidateCallback != null) {
                        salesPointValidateCallback.onSalesPointValidateFailure(message);
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // A null body makes this throw, and the catch below turns that into the
                        // error_api_unknown message.
                        String body = response.body().string();
                        Log.d(TAG, "onResponse: " + body);
                        FirebaseCrashlytics.getInstance().log(url);
                        FirebaseCrashlytics.getInstance().log(body);

                        // The server answers with an array of error strings. "[]" means the sales
                        // point is valid, while ["x"] delivers x to the failure handler. Any other
                        // JSON shape fails to parse and lands in the catch.
                        String[] errorMessages = gson.fromJson(body, String[].class);

                        if (errorMessages != null && errorMessages.length > 0) {
                            if (salesPointValidateCallback != null) {
                                salesPointValidateCallback.onSalesPointValidateFailure(errorMessages);
                            }
                        } else {
                            if (salesPointValidateCallback != null) {
                                salesPointValidateCallback.onSalesPointValidateSuccess();
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        e.printStackTrace();
                        String[] message = new String[] { context.getResources().getString(R.string.error_api_unknown) };
                        if (salesPointValidateCallback != null) {
                            salesPointValidateCallback.onSalesPointValidateFailure(message);
                        }
                    }
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            String[] message = new String[] { context.getResources().getString(R.string.error_api) };
            if (salesPointValidateCallback != null) {
                salesPointValidateCallback.onSalesPointValidateFailure(message);
            }
            e.printStackTrace();
        }
    }

    /**
     * Fetches /Message through the shared Volley queue. No Authorization header is added to this
     * request.
     */
    public void getMessage() {
        String url = baseUrl + "/Message";

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.GET, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, response);
                        try {
                            JSONObject obj = new JSONObject(response);
                            // getString throws JSONException when the response key is missing;
                            // that is recorded and otherwise ignored. An empty message is also
                            // dropped, so the listener only receives non-empty text with HTML
                            // stripped.
                            String message = obj.getString("response");
                            if (message == null || message.length() == 0) {
                                return;
                            }

                            if (messageListener != null) {
                                messageListener.onMessageReceived(Utility.stripHtml(message));
                            }

                        } catch (JSONException e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A Volley error is only recorded, and no listener is told.
                FirebaseCrashlytics.getInstance().recordException(error);
            }
        });

        RequestSingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    /**
     * Both helpers notify only the login listener, so only the agentLogin path uses them.
     */
    private void onSuccess(Agent agent) {
        if (loginCallback != null) {
            loginCallback.onLoginSuccess(agent);
        }
    }

    private void onFailure(String message) {
        if (loginCallback != null) {
            loginCallback.onLoginFailed(message);
        }
    }

    public interface LoginCallback {
        public void onLoginSuccess(Agent agent);

        public void onLoginFailed(String errorMessage);
    }

    public interface LogoutCallback {
        public void onLogoutSuccess();

        public void onLogoutFailed(String errorMessage);
    }

    /**
     * The failure method receives either the server's messages as sent or a single localized text
     * for network and parsing errors.
     */
    public interface SalesPointValidateCallback {
        public void onSalesPointValidateSuccess();

        public void onSalesPointValidateFailure(String[] errorMessages);
    }

    public interface ForwardRequestListener {
        public void onForwardSuccess();
        public void onForwardFailure(String errorMessage);
    }

    public interface AgentsResponseListener {
        public void onAgentsLoaded(ArrayList<Agent> agents);
        public void onAgentsFailed(String errorMessage);
    }

    public interface MessageListener {
        public void onMessageReceived(String message);
    }
}
