/*
 * Loads the product list and the list of products that can be resubmitted for a request.
 * listProductsResourceOkHttp sends an OkHttp GET to the Products endpoint, maps its options array
 * to Option objects and reports through ProductRepositoryCallback. resubmitList posts a serialized
 * Resubmit through the shared Volley queue from RequestSingleton, maps the string-encoded response
 * array to ResubmitProduct objects and reports through ProductResubmitRepositoryCallback. The two
 * flows use separate listeners, so setting one does not affect the other.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.RequestSingleton;
import rs.tellera.dsadocuments.models.Option;
import rs.tellera.dsadocuments.models.Resubmit;
import rs.tellera.dsadocuments.models.ResubmitProduct;
import rs.tellera.dsadocuments.models.Server;

public class ProductRepository extends RaiffRepository {
    private ProductRepositoryCallback callback;

    /**
     * Listener used only by resubmitList.
     */
    private ProductResubmitRepositoryCallback resubmitCallback;

    public void setCallback(ProductRepositoryCallback callback) {
        this.callback = callback;
    }

    public void setResubmitCallback(ProductResubmitRepositoryCallback resubmitCallback) {
        this.resubmitCallback = resubmitCallback;
    }
    private static final String TAG = "ProductRepository";

    public ProductRepository(Context context) {
        super(context);
    }

    public void listProductsResourceOkHttp(String username, String channelCode) {

        String url = baseUrl + "/Products";
        ArrayList<Option> products = new ArrayList<Option>();
        Log.d(TAG, url);
        // No method is set on the builder, so this is OkHttp's default GET, carrying a JSON
        // Content-Type header.
        Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("Authorization", "Basic " + this.getToken())
                .build();

        try {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Qualified for the same reason as in GoodsRepository: the Callback's own
                    // onFailure(Call, IOException) hides the outer method.
                    ProductRepository.this.onFailure(e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The status code is not checked. A missing options key or a non-JSON body
                    // falls to the catch and reports error_api.
                    try {
                        String responseBody = response.body().string();
                        Log.d(TAG, response.toString());
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        JSONArray optionsArray = jsonResponse.getJSONArray("options");

                        // Loop through the options and deserialize them into Option objects
                        for (int i = 0; i < optionsArray.length(); i++) {
                            JSONObject jsonObject = optionsArray.getJSONObject(i);

                            Option product = gson.fromJson(jsonObject.toString(), Option.class);
                            products.add(product);
                        }
                        // The list itself is passed on, so an empty options array gives an empty
                        // list.
                        onSuccess(products);

                    } catch (Exception exception) {
                        exception.printStackTrace();
                        ProductRepository.this.onFailure(context.getResources().getString(R.string.error_api));
                    }
                }
            });
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            exception.printStackTrace();
            onFailure(exception.getMessage());
        }
    }

    /**
     * The path and the JSON of a Resubmit built from requestId, username and channelCode go to
     * postParams together with Server.DSA. The request itself is always sent to apiUrl.
     */
    public void resubmitList(String username, String channelCode, String requestId) {
        String url = "/applications/resubmitlist";
        Resubmit resubmit = new Resubmit(requestId, username, channelCode);
        String jsonString = gson.toJson(resubmit);
        ArrayList<ResubmitProduct> products = new ArrayList<ResubmitProduct>();
        Log.d(TAG, "request: " + jsonString);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST,
                this.apiUrl, this.postParams(url, jsonString, Server.DSA), new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject resultResponse) {
                try {
                    // getErrorMessage decides the outcome: null means the reply is usable, and any
                    // other value goes to the listener as the failure text.
                    String errorMessage = getErrorMessage(resultResponse);
                    Log.d(TAG, resultResponse.toString());
                    if (errorMessage == null) {
                        // The response field holds a JSON array encoded as a string, e.g.
                        // {"response":"[{...}]"}, so it is read as text and parsed a second time.
                        String jsonArrayString = resultResponse.getString("response");
                        JSONArray jsonArray = new JSONArray(jsonArrayString);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            ResubmitProduct product = gson.fromJson(jsonObject.toString(), ResubmitProduct.class);
                            products.add(product);
                        }
                        onSuccessResubmit(products);
                    } else {
                        onFailureResubmit(errorMessage);
                    }
                } catch (Exception exception) {
                    // A missing response field, invalid array text or a Gson mapping error all end
                    // here with the generic error_api message.
                    exception.printStackTrace();
                    onFailureResubmit(context.getResources().getString(R.string.error_api));
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The inherited getError turns transport and HTTP errors into text.
                onFailureResubmit(getError(volleyError));
            }
        });


        // Volley starts with a 6000 ms timeout, retries at most twice, and each retry adds the
        // current timeout times 2. The attempts therefore wait up to 6000, 18000 and 54000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(6000,
                2, 2));
        RequestSingleton.getInstance(context).
                addToRequestQueue(jsonObjectRequest);
    }

    public void listProductsResource() {
        // Passes a null username and the channel code "0".
        this.listProductsResourceOkHttp(null, "0");
    }

    private void onSuccess(ArrayList<Option> products) {
        if (this.callback != null) {
            this.callback.onProductsSuccess(products);
        }
    }

    /**
     * Protected, so subclasses can change how list failures are reported. Without a listener, both
     * outcomes are dropped.
     */
    protected void onFailure(String errorMessage) {
        if (this.callback != null) {
            this.callback.onProductsFailure(errorMessage);
        }
    }


    private void onSuccessResubmit(ArrayList<ResubmitProduct> products) {
        if (this.resubmitCallback != null) {
            this.resubmitCallback.onResubmitProductsSuccess(products);
        }
    }

    protected void onFailureResubmit(String errorMessage) {
        if (this.resubmitCallback != null) {
            this.resubmitCallback.onResubmitProductsFailure(errorMessage);
        }
    }

    /**
     * Methods are called on OkHttp's callback thread.
     */
    public interface ProductRepositoryCallback {
        void onProductsSuccess(ArrayList<Option> products);

        void onProductsFailure(String errorMessage);
    }


    /**
     * Called from resubmitList's Volley listeners.
     */
    public interface ProductResubmitRepositoryCallback {
        void onResubmitProductsSuccess(ArrayList<ResubmitProduct> products);

        void onResubmitProductsFailure(String errorMessage);
    }
}
