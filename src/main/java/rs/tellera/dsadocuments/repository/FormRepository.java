/*
 * Talks to the backend's form endpoints over OkHttp: getForm posts a request and turns the JSON
 * reply into a Form, and send uploads one page of a filled form as a multipart body together with
 * its attached files. Both calls are asynchronous, and their results reach the listener set
 * beforehand with setCallback or setSendCallback on OkHttp's worker thread; with no listener set,
 * the result is dropped. The base URL, HTTP client, Gson instance, context and token are inherited
 * from RaiffRepository. Failures of send are reported to Crashlytics with request details through
 * recordExceptionInFirebase.
 */
package rs.tellera.dsadocuments.repository;

import android.content.Context;
import android.text.format.Formatter;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import rs.tellera.dsadocuments.FileManager;
import rs.tellera.dsadocuments.R;
import rs.tellera.dsadocuments.SecurityHelper;
import rs.tellera.dsadocuments.UploadSession;
import rs.tellera.dsadocuments.models.Field;
import rs.tellera.dsadocuments.models.Form;

public class FormRepository extends RaiffRepository {
    /**
     * Receives the outcome of getForm. It is read when the reply arrives, so it has to be set
     * before getForm is called.
     */
    private FormRepositoryListener callback;
    private static final String TAG = "FormRepository";

    private FormRepositorySaveListener saveCallback;

    /**
     * Receives the outcome of send, including decryption failures that stop the send before any
     * request is made.
     */
    private FormRepositorySendListener sendCallback;

    private CoreSenderListener coreSendCallback;
    public FormRepository(Context context) {
        super(context);
    }

    public void setCallback(FormRepositoryListener callback) {
        this.callback = callback;
    }

    public void setSaveCallback(FormRepositorySaveListener callback) {
        this.saveCallback = callback;
    }


    public void setSendCallback(FormRepositorySendListener callback) {
        this.sendCallback = callback;
    }

    public void setCoreSendCallback(CoreSenderListener cb) {
        this.coreSendCallback = cb;
    }

    /**
     * Posts method and request as form fields, and also puts them, together with productCode and
     * requestId, in the query string. String.format inserts the values into the URL exactly as
     * they are passed. The reply is delivered later through callback.
     */
    public void getForm(String request, String productCode, String method, String requestId) {
        String url = baseUrl + "/Form";

        String apiUrl = String.format("%s?request=%s&productCode=%s&method=%s&requestId=%s", url, request, productCode, method, requestId);

        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("method", method)
                .add("request", request);


        RequestBody body = formBuilder.build();
        Request httpRequest = new Request.Builder()
                .url(apiUrl)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Authorization", "Basic " + this.getToken())
                .post(body)  // The POST request with the form data
                .build();

        try {
            Call call = client.newCall(httpRequest);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onFormFailed(e.getMessage());
                    }
                    FirebaseCrashlytics.getInstance().recordException(e);
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string for both the error
                    // check and the parsing.
                    String resultResponse = response.body().string();
                    // Only a 500 with a non-empty body counts as a server error here, and its raw
                    // text becomes the message. Every other status, including a 500 with an empty
                    // body, goes on to be parsed as a Form.
                    if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR && !resultResponse.isEmpty()) {
                        if (callback != null) {
                            callback.onFormFailed(resultResponse);
                        }
                        return;
                    }
                    handleFormResponse(resultResponse);
                }
            });
        } catch (Exception exception) {
            // Reached only if creating or enqueuing the call throws synchronously; network errors
            // arrive in onFailure above instead.
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (this.callback != null) {
                callback.onFormFailed(exception.getMessage());
            }
            exception.printStackTrace();
        }
    }

    /**
     * Turns the JSON text into a Form. Gson yields null for an empty body, which maps to the
     * generic error_api text. A Form whose getPages() is null is also treated as a failure, and
     * the listener receives the whole raw response string as the message.
     */
    private void handleFormResponse(String response) {
        Log.d(TAG, response);
        try {
            Form form = this.gson.fromJson(response, Form.class);
            if (form == null) {
                if (this.callback != null) {
                    this.callback.onFormFailed(context.getResources().getString(R.string.error_api));
                }
            } else {
                // With no listener the parsed form is discarded and the pages check is skipped.
                if (this.callback != null) {
                    if (form.getPages() == null) {
                        this.callback.onFormFailed(response);
                        return;
                    }
                    this.callback.onFormSuccess(form);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            if (this.callback != null) {
                this.callback.onFormFailed(e.getMessage());
            }
        }
    }

    /**
     * Result of getForm. Both methods are called on OkHttp's callback thread, so implementations
     * that touch views need to switch threads.
     */
    public interface FormRepositoryListener {
        void onFormSuccess(Form form);

        void onFormFailed(String errorMessage);
    }

    public interface FormRepositorySaveListener {
        void onSaveSuccess();

        void onSaveFailed(String[] errorMessages);
    }

    /**
     * Result of send. Every failure path in send passes an array holding exactly one message.
     */
    public interface FormRepositorySendListener {
        void onSendSuccess();

        void onSendFailure(String[] errorMessages);
    }

    public interface CoreSenderListener {
        void onSendSuccess();

        void onSendFailure(String errorMessages);
    }

    public class FormResponse {
        public String message;
        public String response;
    }

    /**
     * Sends one page of form as multipart data in this order: the fixed fields, each non-file
     * field, JmbgPotvrda, then the decrypted images and the PDFs of each file field. menica and
     * komentar overwrite the content of matching fields in the form's own Field objects, so the
     * caller's form keeps those values afterwards.
     */
    public void send(Form form, int pageNumber, String jmbgPotvrda, String menica, String komentar, String method, int coreId) {
        // Create the MultipartBody for form fields (non-file)
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        builder.addFormDataPart("formId", String.valueOf(form.getId()));
        builder.addFormDataPart("request", form.getZahtev());
        builder.addFormDataPart("pageNumber", String.valueOf(pageNumber));
        builder.addFormDataPart("method", method);
        // For example, a coreId of 0 or -1 sends no requestId part at all, though
        // recordExceptionInFirebase still logs the value.
        if (coreId>0) {
            builder.addFormDataPart("requestId", String.valueOf(coreId));
        }

        for (Field field : form.getFields()) {
            if (!Objects.equals(field.type.getNaziv(), "file")) {
                // Matched case-sensitively, unlike Menica and Komentar below. The field's own
                // content is never sent, because the part is always added once from the
                // jmbgPotvrda argument after the loop.
                if (Objects.equals(field.naziv, "JmbgPotvrda")) {
                    continue;
                }

                if (field.naziv.equalsIgnoreCase("Menica")) {
                    field.content = menica;
                }

                if (field.naziv.equalsIgnoreCase("Komentar")) {
                    field.content = komentar;
                }

                // A null content is sent as an empty part, so every non-file field name still
                // appears in the body.
                if (field.content == null) {
                    builder.addFormDataPart(field.naziv, "");
                } else {
                    builder.addFormDataPart(field.naziv, field.content);
                }
            }
        }

        builder.addFormDataPart("JmbgPotvrda", jmbgPotvrda);

        SecurityHelper securityHelper = new SecurityHelper(this.context);
        // Running total of decrypted image bytes only, since PDFs are not counted. It is logged
        // after each image and passed to Crashlytics on failure.
        long byteSize = 0;

        for (Field f : form.getFields()) {
            if (Objects.equals(f.type.getNaziv(), "file")) {
                // The identifier from UploadSession selects which stored file paths belong to this
                // field.
                String fileIdentifier = UploadSession.getInstance().getFileIdentifier(f);
                String[] files = FileManager.getInstance(this.context).getFilePaths(fileIdentifier);
                MediaType MEDIA_TYPE_JPG = MediaType.get("image/jpg");
                if (files.length > 0) {
                    // The index i runs over all paths of the field, so part names keep their
                    // position. With paths [image, pdf, image] for a field named Docs, the parts
                    // are Docs_0.jpg, Docs_1.pdf and Docs_2.jpg. Paths that are neither image nor
                    // PDF get no part.
                    for (int i = 0; i < files.length; i++) {
                        String file = files[i];
                        if (FileManager.getInstance(this.context).isImage(file)) {
                            String name = String.format("%s_%s.jpg", f.naziv, i);

                            try{
                                // Images are stored encrypted and are decrypted fully into memory
                                // before being attached. On failure the listener gets
                                // onSendFailure and nothing is sent.
                                byte [] decr=securityHelper.decryptFile(file);
                                // The total is cumulative: images of 300000 and 200000 bytes log
                                // 300000 and then 500000 bytes, formatted as short sizes.
                                byteSize += decr.length;
                                Log.d(TAG, "send: prepare file: " + name + " size: " + Formatter.formatShortFileSize(this.context, byteSize));

                                builder.addFormDataPart(f.naziv, name, RequestBody.create(MEDIA_TYPE_JPG,
                                        decr));
                            }catch (Exception e) {
                                e.printStackTrace();
                                String[] errorMessages = new String[]{e.getMessage()};
                                if (this.sendCallback != null) {
                                    this.sendCallback.onSendFailure(errorMessages);
                                }
                                return;
                            }
                        } else if (FileManager.getInstance(this.context).isPdf(file)) {
                            String name = String.format("%s_%s.pdf", f.naziv, i);
                            // PDFs are read through FileManager's method for unencrypted content,
                            // whereas images go through SecurityHelper.
                            builder.addFormDataPart(f.naziv, name, RequestBody.create(
                                    MediaType.parse("application/pdf"),
                                    FileManager
                                            .getInstance(this.context)
                                            .getFileContentWithoutEncryption(files[i])
                            ));
                        }
                    }
                }
            }
        }

        // Build the multipart request body
        RequestBody requestBody = builder.build();

        String url = baseUrl + "/Form/Send";
        // The query carries request, method and pageNumber again, alongside the same values in the
        // multipart body.
        String apiUrl = String.format("%s?request=%s&method=%s&pageNumber=%s", url, form.getZahtev(), method, String.valueOf(pageNumber));


        // Build the request with the POST method
        Request request = new Request.Builder()
                .url(apiUrl)
                .header("Content-Type", "application/x-www-form-urlencoded")
                .header("Authorization", "Basic " + getToken())
                .post(requestBody)  // The POST request with the form data
                .build();

        // Formatted once here because the anonymous callbacks can capture only effectively final
        // values, and byteSize changes above.
        String byteSizeStr = Formatter.formatShortFileSize(this.context, byteSize);

        try {
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Network failure: an empty response text is logged because no reply exists.
                    recordExceptionInFirebase("", e, method, coreId, form, byteSizeStr, pageNumber);
                    String[] errorMessages = new String[]{e.getMessage()};
                    if (sendCallback != null) {
                        sendCallback.onSendFailure(errorMessages);
                    }
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String resultResponse = response.body().string();
                    Log.d(TAG, resultResponse);
                    // Same 500 rule as getForm. This path reports the raw body and does not record
                    // anything to Crashlytics.
                    if (response.code() == HttpURLConnection.HTTP_INTERNAL_ERROR && !resultResponse.isEmpty()) {
                        if (sendCallback != null) {
                            sendCallback.onSendFailure(new String[]{resultResponse});
                        }
                        return;
                    }
                    try {

                        JsonObject jsonResponse = gson.fromJson(resultResponse, JsonObject.class);

                        JsonElement validateElement = jsonResponse.get("validate");

                        JsonArray validationsArray = jsonResponse.getAsJsonArray("validations");

                        // The send is rejected when validate holds any non-null value or
                        // validations has entries. The HTTP status plays no part in this decision,
                        // so any non-500 reply without them counts as success, e.g.
                        // {"validate":null,"validations":[]}.
                        boolean hasValidationErrors =
                                (validateElement != null && !validateElement.isJsonNull()) ||
                                        (validationsArray != null && validationsArray.size() > 0);

                        if (hasValidationErrors) {
                            StringBuilder validationMessage = new StringBuilder();

                            if (validateElement != null && !validateElement.isJsonNull()) {
                                // Example:
                                // {"validate":"Bad","validations":[{"key":"Ime","value":"required"}]}
                                // builds "BadIme: required\n", with the validate text followed
                                // directly by the list.
                                validationMessage.append(validateElement.getAsString());
                            }

                            if (validationsArray != null && validationsArray.size() > 0) {
                                for (JsonElement element : validationsArray) {
                                    JsonObject validationObject = element.getAsJsonObject();
                                    // Entries lacking a key or value fall back to placeholder text
                                    // instead of failing. An entry that is not an object throws
                                    // and is handled by the catch below.
                                    String key = validationObject.has("key") ? validationObject.get("key").getAsString() : "Unknown Key";
                                    String value = validationObject.has("value") ? validationObject.get("value").getAsString() : "Unknown Value";
                                    validationMessage.append(key).append(": ").append(value).append("\n");
                                }
                            }

                            // Validation failures are recorded to Crashlytics only when a listener
                            // is set.
                            if (sendCallback != null) {
                                recordExceptionInFirebase(resultResponse, new RuntimeException(validationMessage.toString()), method, coreId, form, byteSizeStr, pageNumber);
                                sendCallback.onSendFailure(new String[]{validationMessage.toString()});
                            }
                        } else {
                            if (sendCallback != null) {
                                sendCallback.onSendSuccess();
                            }
                        }

                    } catch (Exception e) {
                        // Reached when the body is not a JSON object or validations is not an
                        // array. An empty body parses to null and fails here too. The listener
                        // gets the raw body, not the exception text.
                        recordExceptionInFirebase(resultResponse, e, method, coreId, form, byteSizeStr, pageNumber);
                        String[] errorMessages = new String[]{resultResponse};
                        if (sendCallback != null) {
                            sendCallback.onSendFailure(errorMessages);
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception exception) {
            recordExceptionInFirebase("", exception, method, coreId, form, byteSizeStr, pageNumber);
            if (this.sendCallback != null) {
                this.sendCallback.onSendFailure(new String[]{exception.getMessage()});
            }
            exception.printStackTrace();
        }
    }

    /**
     * Serialises a request body to UTF-8 text through an in-memory buffer, returning an
     * explanatory string instead of throwing.
     */
    private String requestBodyToString(RequestBody requestBody) {
        try {
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            return buffer.readUtf8();
        } catch (IOException e) {
            return "Failed to parse request body: " + e.getMessage();
        }
    }

    /**
     * Crashlytics attaches custom log lines to the next recorded exception, so all context is
     * logged first and recordException is called last. form must be non-null because its id and
     * request are read.
     */
    private void recordExceptionInFirebase(String resultResponse, Exception exception, String method, int coreId, Form form, String byteSizeStr, int pageNumber) {
        FirebaseCrashlytics.getInstance().log("method: " + method);
        FirebaseCrashlytics.getInstance().log("requestId: " + String.valueOf(coreId));
        FirebaseCrashlytics.getInstance().log("response: " + resultResponse);
        FirebaseCrashlytics.getInstance().log("formId: " + String.valueOf(form.getId()));
        FirebaseCrashlytics.getInstance().log("request: " + form.getZahtev());
        FirebaseCrashlytics.getInstance().log("size: " + byteSizeStr);
        FirebaseCrashlytics.getInstance().log("pageNumber: " + String.valueOf(pageNumber));
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
