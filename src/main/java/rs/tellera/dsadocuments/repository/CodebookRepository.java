/*
 * Loads codebook option lists from /Options/{path} and hands them to the registered
 * CodebookListener. getStatuses is the public entry point and fixes the path. getOptions sends an
 * authorized asynchronous GET, separates an error object from the expected array, maps each array
 * element to a Codebook with gson, and reports the list. Failures are reported through onFailure
 * with the server's error text, a network message or the localized error_api string.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.models.Codebook;

public class CodebookRepository extends RaiffRepository {

    private static final String TAG = "CodebookRepository";

    /**
     * Stays null until it is set; with no listener, results are discarded.
     */
    private CodebookListener callback = null;
    private ListListener listCallback = null;

    public void setListCallback(ListListener listCallback) {
        this.listCallback = listCallback;
    }

    public void setCallback(CodebookListener codebookCallback) {
        this.callback = codebookCallback;
    }


    public CodebookRepository(Context context) {
        super(context);
    }

    /**
     * Loads the status options, using SC2STOMN as the path key.
     */
    public void getStatuses() {
        getOptions("SC2STOMN");
    }

    private void getOptions(String path) {
        // Each call creates a new list, which the callback below fills on the background thread,
        // so separate requests never share results.
        ArrayList<Codebook> codebooks = new ArrayList<>();
        String url = baseUrl + "/Options/" + path;
        Request request = new Request.Builder()
                .url(url)
                .header("Authorization", "Basic " + getToken())
                .build();

        try {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    CodebookRepository.this.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String responseBody = response.body().string();

                        FirebaseCrashlytics.getInstance().log("Response: " + responseBody);

                        // The normal answer is an array of options; only an object carries an
                        // error message.
                        Object json = new JSONTokener(responseBody).nextValue();
                        // nextValue returns a JSONObject for "{...}" and a JSONArray for "[...]",
                        // and only an object is checked for an error message. An empty body makes
                        // nextValue throw, which ends in the outer catch with error_api.
                        String errorMessage = json instanceof JSONObject ? getErrorMessage((JSONObject) json) : null;
                        if (errorMessage != null) {

                            CodebookRepository.this.onFailure(errorMessage);
                            return;
                        }
                        try {
                            // An object without an error message also fails here because it is not
                            // an array, and it is reported as error_api.
                            JSONArray jsonArray = new JSONArray(responseBody);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                Codebook codebook = gson.fromJson(jsonObject.toString(), Codebook.class);
                                // Codebooks keep the order the server sent them in.
                                codebooks.add(codebook);
                            }

                            onSuccess(codebooks);
                        } catch (Exception e1) {
                            FirebaseCrashlytics.getInstance().recordException(e1);
                            e1.printStackTrace();
                            CodebookRepository.this.onFailure(context.getResources().getString(R.string.error_api));
                            return;
                        }


                    } catch (JSONException e1) {
                        // Reached when the body is not valid JSON at all, including an empty body.
                        FirebaseCrashlytics.getInstance().recordException(e1);
                        e1.printStackTrace();
                        CodebookRepository.this.onFailure(context.getResources().getString(R.string.error_api));
                    }
                }
            });
        } catch (Exception e) {
            // Covers errors raised while creating or enqueuing the call.
            e.printStackTrace();
            onFailure(e.getMessage());
        }
    }

    /**
     * Only the CodebookListener is notified.
     */
    private void onFailure(String error) {
        if (callback != null) {
            callback.onCodebookFailure(error);
        }
    }

    private void onSuccess(ArrayList<Codebook> codebooks) {
        if (callback != null) {
            callback.onCodebookSuccess(codebooks);
        }
    }

    public interface CodebookListener {
        void onCodebookSuccess(ArrayList<Codebook> codebooks);

        void onCodebookFailure(String error);
    }

    public interface ListListener {
        void onRelatedListSuccess(ArrayList<Codebook> codebooks);

        void onRelatedListFailure(String error);
    }
}
