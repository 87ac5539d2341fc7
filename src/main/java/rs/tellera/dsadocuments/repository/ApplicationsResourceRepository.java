/*
 * Uploads an application-resource request as JSON and turns the reply into a list of
 * ApplicationResource objects. The request is serialized with gson and posted with the session
 * token. The asynchronous response is screened for 401 and 500 codes before
 * handleApplicationsResourceResponse decides between an error object and a resource array. Results
 * go to the listeners registered through the two setCallback overloads: failures reach both, while
 * successes reach only the list listener. The callbacks run on OkHttp's background thread.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.models.ApplicationResource;
import rs.tellera.dsadocuments.models.ApplicationResourceRequest;
import rs.tellera.dsadocuments.models.Option;

public class ApplicationsResourceRepository extends RaiffRepository {
    private static final String TAG = "ApplicationsResourceRepository";
    private ApplicationsResourceCallback callback;
    private ApplicationResourceCallback callbackSingleResource;
    private RequestCancelCallback requestCancelCallback;

    public ApplicationsResourceRepository(Context context) {
        super(context);
    }

    public void setRequestCancelCallback(RequestCancelCallback requestCancelCallback) {
        this.requestCancelCallback = requestCancelCallback;
    }

    public void setCallback(ApplicationsResourceCallback callback) {
        this.callback = callback;
    }

    /**
     * The overload is chosen by the static type of the argument, so an object that implements both
     * interfaces must be cast to pick one.
     */
    public void setCallback(ApplicationResourceCallback callback) {
        this.callbackSingleResource = callback;
    }

    public void listApplicationsResourceOkHttp(ApplicationResourceRequest applicationsResourceRequest) {

        String url = baseUrl + "/Requests/Upload";

        // The whole request object is logged to Crashlytics as JSON before it is sent.
        String jsonStringObject = gson.toJson(applicationsResourceRequest);

        FirebaseCrashlytics.getInstance().log("REQUEST: " + jsonStringObject);


        RequestBody body = RequestBody.create(jsonStringObject, RaiffRepository.MEDIA_TYPE_JSON);

        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + getToken())
                .post(body)
                .build();

        try {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    ApplicationsResourceRepository.this.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String responseBody = "";
                        if (response.body() != null) {
                            responseBody = response.body().string();
                        }

                        FirebaseCrashlytics.getInstance().log("ApplicationsResourceRepository response: " + responseBody);

                        // Checked before the 500 case, so a 401 yields the localized not-signed-in
                        // text instead of the body.
                        if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ApplicationsResourceRepository.this.onFailure(context.getResources().getString(R.string.not_signed_in_401));
                            return;
                        }

                        // A 500 with a body forwards the server text. Other status codes,
                        // including a 500 with an empty body, go to the body parser.
                        if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR && !responseBody.isEmpty()) {
                            ApplicationsResourceRepository.this.onFailure(responseBody);
                            return;
                        }

                        handleApplicationsResourceResponse(responseBody);

                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        ApplicationsResourceRepository.this.onFailure(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            onFailure(e.getMessage());
        }
    }

    /**
     * Tries the body as a JSON object first and reads it as an array only when that parse throws.
     * "[{...},{...}]" is not an object, so the array branch builds two ApplicationResource entries
     * and reports them. "[]" reports an empty list, and plain text fails both parses and reports
     * error_api.
     */
    private void handleApplicationsResourceResponse(String responseBody) {

        ArrayList<ApplicationResource> applicationResources = new ArrayList<>();
        Log.d(TAG, responseBody);

        // An object response carries an error; a list of resources comes as an array
        try {
            JSONObject response = new JSONObject(responseBody);
            String errorMessage = getErrorMessage(response);
            if (errorMessage != null) {
                // The raw body is recorded as a new exception, so error replies appear in
                // Crashlytics.
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException(responseBody));
                onFailure(errorMessage);
            }
        } catch (JSONException ex) {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(responseBody);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Each element is turned back into text so that gson can map it onto
                    // ApplicationResource.
                    ApplicationResource applicationsResource = gson.fromJson(jsonObject.toString(), ApplicationResource.class);
                    applicationResources.add(applicationsResource);
                }

                onSuccess(applicationResources);
            } catch (Exception e1) {
                e1.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e1);
                onFailure(context.getResources().getString(R.string.error_api));
            }
        }
    }


    /**
     * Notifies whichever listeners are set, both list and single-resource, so a failure reaches
     * both.
     */
    private void onFailure(String error) {

        if (callback != null) {
            callback.onApplicationsResourceFailure(error);
        }

        if (callbackSingleResource != null) {
            callbackSingleResource.onApplicationResourceFailure(error);
        }
    }

    /**
     * Only the list listener receives upload results.
     */
    private void onSuccess(ArrayList<ApplicationResource> applicationResources) {
        if (callback != null) {
            callback.onApplicationsResourceSuccess(applicationResources);
        }
    }

    private void onSuccessSingle(ArrayList<Option> keysAndValues) {
        if (callbackSingleResource != null) {
            callbackSingleResource.onApplicationResourceSuccess(keysAndValues);
        }
    }

    public interface ApplicationsResourceCallback {
        void onApplicationsResourceSuccess(ArrayList<ApplicationResource> applicationResources);

        void onApplicationsResourceFailure(String err);
    }

    public interface ApplicationResourceCallback {
        void onApplicationResourceSuccess(ArrayList<Option> previewResponse);

        void onApplicationResourceFailure(String err);
    }

    public interface RequestCancelCallback {
        void onRequestCancelSuccess();

        void onRequestCancelFailure(String error);
    }
}
