/*
 * Fetches goods options for a product from the backend's Options endpoint with OkHttp and hands
 * them to a GoodsRepositoryCallback. getGoodsOkHttp builds a urlencoded POST, and Gson maps each
 * item of the reply's options array into an Option. onSuccess or onFailure then forwards the
 * result to the listener if one is set, on OkHttp's worker thread.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.models.Option;
import rs.tellera.dsadocuments.models.Product;

public class GoodsRepository extends RaiffRepository {

    /**
     * Should be set before getGoodsOkHttp is called; with none set, results are dropped.
     */
    private GoodsRepositoryCallback callback;
    private static final String TAG = "GoodsRepository";

    public GoodsRepository(Context context) {
        super(context);
    }

    public void setCallback(GoodsRepositoryCallback callback) {
        this.callback = callback;
    }


    /**
     * A null productCode leaves out the value field entirely rather than sending it empty.
     */
    public void getGoodsOkHttp(String productCode) {
        String url = baseUrl + "/Options";
        Log.d(TAG, "request: " + url);

        // Building the FormBody for application/x-www-form-urlencoded
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("url", "/goods")
                .add("name", "Goods");

        if (productCode != null) {
            formBuilder.add("value", productCode);
        }


        RequestBody body = formBuilder.build();

        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Authorization", "Basic " + this.getToken())
                .post(body)  // The POST request with the form data
                .build();

        // Created per call and filled only inside this call's response handler.
        ArrayList<Option> goods = new ArrayList<Option>();
        try {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Qualified because inside the anonymous Callback the name onFailure refers to
                    // its own onFailure(Call, IOException), which hides the outer overload.
                    GoodsRepository.this.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The status code is not checked. Any reply whose body lacks an options array
                    // ends in the catch below.
                    try {
                        String responseBody = response.body().string();
                        Log.d(TAG, response.toString());
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        JSONArray optionsArray = jsonResponse.getJSONArray("options");

                        // Loop through the options and deserialize them into Option objects
                        for (int i = 0; i < optionsArray.length(); i++) {
                            JSONObject jsonObject = optionsArray.getJSONObject(i);

                            Option good = gson.fromJson(jsonObject.toString(), Option.class);
                            goods.add(good);
                        }
                        // An empty options array yields an empty array, not a failure.
                        onSuccess(goods.toArray(new Option[0]));
                    } catch (Exception exception) {
                        // Parsing errors report the generic error_api text and, unlike transport
                        // failures, are not recorded to Crashlytics.
                        exception.printStackTrace();
                        GoodsRepository.this.onFailure(context.getResources().getString(R.string.error_api));
                    }
                }
            });
        } catch (Exception exception) {
            // Only synchronous errors from creating or enqueuing the call arrive here.
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            onFailure(exception.getMessage());
        }
    }


    private void onSuccess(Option[] goods) {
        if (this.callback != null) {
            this.callback.onGoodsSuccess(goods);
        }
    }

    private void onFailure(String errorMessage) {
        if (this.callback != null) {
            this.callback.onGoodsFailure(errorMessage);
        }
    }

    /**
     * All methods are invoked on OkHttp's callback thread.
     */
    public interface GoodsRepositoryCallback {
        void onGoodsSuccess(Option[] goods);

        void onGoodsFailure(String errorMessage);

        void onGoodsSuccessProduct(Product product);
    }
}
