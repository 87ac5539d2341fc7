/*
 * Shared base for repositories that talk to the backend over HTTP. The constructor builds one
 * OkHttp client with a cookie jar kept in SharedPreferences, a Gson instance and a fake-response
 * helper, and reads a login token from resources. Subclasses build request envelopes with
 * getParams or postParams, read the session token with getToken, and turn failures into
 * user-facing text with getError or the JSON message helpers. On 401 or 403, getError also opens
 * the login screen.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import rs.tellera.dsadocuments.FakeResponse;
import rs.tellera.dsadocuments.LoginActivity;
import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.SessionSingleton;
import rs.tellera.dsadocuments.Settings;

/**
 * Package-private, so only classes in this package can extend or use it directly.
 */
class RaiffRepository {
    protected String baseUrl = Settings.BASE_URL;
    protected final Context context;
    protected Gson gson;
    protected String apiUrl;
    protected String apiFormUrl;
    protected String loginToken;
    protected FakeResponse fakeResponse;
    /**
     * Content type for JSON request bodies, shared by all instances.
     */
    static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
    OkHttpClient client;
    ClearableCookieJar cookieJar;

    RaiffRepository(Context context) {
        this.loginToken = context.getResources().getString(R.string.login_token);
        this.context = context;
        fakeResponse = new FakeResponse(context);
        gson = new Gson();
        // Cookies are cached in memory and stored through SharedPreferences, so a session cookie
        // outlives this object and the process.
        cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(context));
        // Connect, write and read are each allowed 300 seconds, and a failed connection is not
        // retried automatically.
        client = new OkHttpClient.Builder()
                .connectTimeout(300, TimeUnit.SECONDS)
                .writeTimeout(300, TimeUnit.SECONDS)
                .readTimeout(300, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .cookieJar(cookieJar)
                .build();

        // In fake-response mode the base, API and form URLs each get "fail" appended after the
        // client is built.
        if (Settings.USE_FAKE_RESPONSE) {
            this.baseUrl += "fail";
            this.apiUrl += "fail";
            this.apiFormUrl += "fail";
        }
    }

    /**
     * Returns the top-level "message" only when it is present, non-empty and not the literal text
     * "null". Otherwise it returns null, so callers can fall through to other sources. A JSON read
     * error is recorded to Crashlytics and yields the generic API error string.
     */
    protected String getErrorMessage(JSONObject response) {
        try {
            if (response.has("message")
                    && response.get("message").toString().length() > 0
                    && !"null".equals(response.get("message").toString())) {
                return response.get("message").toString();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            return context.getResources().getString(R.string.error_api);
        }

        return null;
    }
    /**
     * Checks the top-level message first. For
     * {"response":"{\"error-code\":5,\"error-message\":\"Denied\"}"} it returns "Denied". An
     * error-code of "0" or "null" means no error and gives null.
     */
    protected String getInnerExceptionErrorMessage(JSONObject response) {
        String message;
        try {
            message = getErrorMessage(response);
            if(message != null)
                return message;
            if (response.has("response")) {
                // The value is re-parsed from its string form, so it works whether "response"
                // holds a nested object or a JSON-encoded string.
                JSONObject jsonObject = new JSONObject(response.get("response").toString());
                if (jsonObject.has("error-code")) {
                    if(!"0".equals(jsonObject.get("error-code").toString()) && !"null".equals(jsonObject.get("error-code").toString())) {
                        // getString throws if "error-message" is missing, which lands in the catch
                        // and returns the generic API error.
                        message = jsonObject.getString("error-message");
                        if(message != null && message.length() > 0)
                            return message;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return context.getResources().getString(R.string.error_api);
        }

        return null;
    }

    /**
     * Maps a Volley failure to a localized message. Anything unmatched, such as a 502, keeps the
     * "unknown" text.
     */
    protected String getError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        String message = context.getResources().getString(R.string.error_api_unknown);
        if (networkResponse == null) {
            // VolleyError : TimeoutError
            if (error.getClass().equals(TimeoutError.class)) {
                message = context.getResources().getString(R.string.error_api_request_timeout);
            }
            // VolleyError : NoConnectionError
            else if (error.getClass().equals(NoConnectionError.class)) {
                message = context.getResources().getString(R.string.error_api_failed_to_connect_to_server);
            }
        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
            // HTTP Status Code : 404
            message = context.getResources().getString(R.string.error_api_resource_not_found);
        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED
                || networkResponse.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
            // HTTP Status Code : 401, 403
            message = context.getResources().getString(R.string.error_api_unauthorized);

            // The early return means authorization failures are neither printed, sent to
            // Crashlytics nor logged.
            logout(message);
            return message;

        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            // HTTP Status Code : 400
            message = context.getResources().getString(R.string.error_api_status_code_400);
        } else if (networkResponse.statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            // HTTP Status Code : 500
            message = context.getResources().getString(R.string.error_api);
        }

        error.printStackTrace();
        FirebaseCrashlytics.getInstance().recordException(error);
        Log.i("Error", message);

        return message;
    }
    /**
     * Opens LoginActivity and passes the message in the "errorMessage" extra for display.
     */
    protected void logout(String errorMessage) {
        Intent i = new Intent(context, LoginActivity.class);
        i.putExtra("errorMessage", errorMessage);
        context.startActivity(i);
    }

    /**
     * Builds a JSON envelope with the target url, method GET and server name. A put failure is
     * only printed, and the object is still returned.
     */
    protected JSONObject getParams(String url, String server) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.put("method", "GET");
            json.put("server", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Same envelope as getParams, with method POST plus the content string as the request body.
     */
    protected JSONObject postParams(String url, String content, String server) {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("url", url);
            json.put("method", "POST");
            json.put("content", content);
            json.put("server", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The token comes from the session singleton each time, so it reflects the current login.
     */
    protected String getToken() {
        return SessionSingleton.getInstance(context).getToken();
    }
}
