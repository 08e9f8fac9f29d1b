/*
 * Runs one HTTP GET or POST on an AsyncTask background thread and parses the JSON reply into a
 * JsonBase subtype picked by a class-name argument. The Authorization token comes from decrypting
 * the stored user key and parsing it as UserLoginGet. A 401 reply sends a "CUSTOM_ACTION"
 * broadcast. Credential lists have each password replaced by its RSA-decrypted form before they
 * are returned. NetworkCall creates a new runner per request and reads the result with get(); any
 * failure yields null.
 */
package ai.norlafen.android.service.network;

import ai.norlafen.android.MainApplication;
import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserCredentialCreate;
import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.model.UserKeysModal;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.model.UserTagsGet;
import ai.norlafen.android.utils.MyPreferences;
import ai.norlafen.android.utils.RSA;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Takes string varargs, reports no progress and yields a JsonBase; as with any AsyncTask, an
 * instance can be executed only once.
 */
public class NetworkAsyncTaskRunner extends AsyncTask<String, String, JsonBase> {
    /**
     * Media type for POST bodies; OkHttp encodes the body string as UTF-8 for it.
     */
    public static final MediaType JSON = MediaType.get("application/json");
    /**
     * Result slot. It starts null, so a reply whose class name matches no branch is returned as
     * null.
     */
    JsonBase message = null;
    /**
     * This runner's own headers, set by its constructor.
     */
    private Map<String, String> headers;
    /**
     * Null when the no-arg constructor is used; decrypt, the RSA call and the broadcast then all
     * receive null.
     */
    private Context mContext;


    /**
     * Sets only the Accept header and leaves the context null.
     */
    public NetworkAsyncTaskRunner() {
        headers = new HashMap<>();
        headers.put("Accept", "application/json");
    }

    /**
     * Uses the given map as this runner's headers as it is. The Accept header is not added.
     */
    public NetworkAsyncTaskRunner(Context context, Map<String, String> header) {
        // Keeps the caller's map itself, so later changes the caller makes to it also affect this
        // runner.
        headers = header;
        mContext = context;
    }

    @Override
    protected JsonBase doInBackground(String... strings) {
        // strings[0] method type
        // strings[1] url
        // strings[2] class name for GET, data for POST
        // strings[3] class name for POST
        try {
            // A null decrypt result gives an empty token. A non-null result that fails to parse,
            // or that has no data, throws into the outer catch and the call returns null.
            String result = EncryptionUtils.decrypt(mContext, MyPreferences.getInstance(mContext).getStoreUserKey());
            String token = "";
            UserLoginGet userLoginGet = new UserLoginGet();
            Gson gsonInit = new Gson();
            if (result != null) {
                userLoginGet = gsonInit.fromJson(result, UserLoginGet.class);
            }
            if (result == null) {
                token = "";
            } else {
                token = userLoginGet.getData().getToken();
            }
            // Builds a new client per call with 20 s connect, read and write timeouts.
            // RequestHeadersInterceptor adds this runner's headers.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(new RequestHeadersInterceptor(headers))
                    .build();


            // A method string other than GET or POST matches no case, so no request is sent and
            // null is returned.
            switch (strings[0]) {
                case NetworkCall.GET:
                    // The raw token is the whole header value, with no scheme prefix; it is empty
                    // when no key is stored.
                    Request request = new Request.Builder()
                            .addHeader("Authorization", token)
                            .url(strings[1])
                            .build();

                    // try-with-resources closes the response, freeing the connection even when
                    // parsing throws.
                    try (Response response = client.newCall(request).execute()) {
                        // A 401 first broadcasts, then also fails isSuccessful below, so the
                        // result is null; for example, an expired token gives a broadcast plus a
                        // null result.
                        if (response.code() == 401) {
                            sendBroadCastMessage(mContext);
                        }
                        if (!response.isSuccessful()) {
                            message = null;
                        } else {
                            String responseData = response.body().string();
                            // Compares fully qualified class names, ignoring case; a simple name
                            // such as "UserTagsGet" matches nothing.
                            if (strings[2].equalsIgnoreCase(UserTagsGet.class.getName())) {
                                Gson gson = new Gson();
                                message = gson.fromJson(responseData, UserTagsGet.class);

                            } else if (strings[2].equalsIgnoreCase(UserKeysModal.class.getName())) {
                                Gson gson = new Gson();
                                message = gson.fromJson(responseData, UserKeysModal.class);

                            } else if (strings[2].equalsIgnoreCase(UserCredentialGet.class.getName())) {
                                Gson gson = new Gson();
                                UserCredentialGet credentialgetModel = gson.fromJson(responseData, UserCredentialGet.class);
                                // Passwords are decrypted only when the reply reports success;
                                // otherwise the model is returned as received.
                                if (credentialgetModel.getSuccess()) {
                                    for (UserCredentialGet.Datum datum : credentialgetModel.getData()) {
                                        if (datum.getObject() != null) {
                                            Log.d("TAG", "doInBackground: start password decrypt ====");

                                            // If decryption throws for one entry, the inner catch
                                            // turns the whole reply into null, not just that
                                            // entry.
                                            String updatedPasw = RSA.getInstance().decryptWithPrivateKey(datum.getObject().getPassword(), "", mContext);
                                            datum.getObject().setPassword(updatedPasw);
                                            Log.d("TAG", "doInBackground: End password decrypt ====");
                                        }


                                    }

                                }
                                // Set whether or not success was reported, so callers must check
                                // getSuccess themselves.
                                message = credentialgetModel;
                            }
                        }
                    } catch (Exception ex) {
                        message = null;
                    }
                    break;

                case NetworkCall.POST:
                    try {
                        // For POST, strings[2] is the ready-made JSON body sent as it is.
                        RequestBody body = RequestBody.create(strings[2], JSON);
                        Request requestPost = new Request.Builder()
                                .url(strings[1])
                                .addHeader("Authorization", token)
                                .post(body)
                                .build();

                        try (Response response = client.newCall(requestPost).execute()) {

                            if (response.code() == 401) {
                                sendBroadCastMessage(mContext);
                            }
                            if (!response.isSuccessful()) {
                                message = null;
                            } else {
                                String responseData = response.body().string();

                                // For POST the class name moves to strings[3], because strings[2]
                                // carries the body.
                                if (strings[3].equalsIgnoreCase(UserCredentialGet.class.getName())) {
                                    Gson gson = new Gson();
                                    UserCredentialGet credentialgetModel = gson.fromJson(responseData, UserCredentialGet.class);
                                    if (credentialgetModel.getSuccess()) {
                                        for (UserCredentialGet.Datum datum : credentialgetModel.getData()) {
                                            if (datum.getObject() != null) {
                                                String updatedPasw = RSA.getInstance().decryptWithPrivateKey(datum.getObject().getPassword(), "", mContext);
                                                datum.getObject().setPassword(updatedPasw);

                                            }


                                        }
                                    }


                                    message = credentialgetModel;

                                } else if (strings[3].equalsIgnoreCase(UserCredentialCreate.class.getName())) {
                                    Gson gson = new Gson();
                                    message = gson.fromJson(responseData, UserCredentialCreate.class);

                                } else if (strings[3].equalsIgnoreCase(UserLoginGet.class.getName())) {
                                    // The raw reply is saved before parsing and through the
                                    // application instance, so it is stored even when mContext is
                                    // null or parsing later throws.
                                    MyPreferences.getInstance(MainApplication.getInstance()).saveLoginResp(responseData);
                                    Gson gson = new Gson();
                                    message = gson.fromJson(responseData, UserLoginGet.class);
                                }
                            }

                        }
                    } catch (Exception ex) {
                        // Only logged; message was not set on this path, so null is returned.
                        ex.printStackTrace();
                    }


                    break;
            }
        } catch (Exception ex) {
            // Covers the token step and any failure outside the per-method handlers.
            message = null;
        }
        return message;
    }

    @Override
    protected void onPostExecute(JsonBase s) {
        // Does nothing beyond the base class; NetworkCall takes the result from get() rather than
        // from this callback.
        super.onPostExecute(s);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Sends an implicit broadcast with action "CUSTOM_ACTION" and no extras; runners without a
     * context only log.
     */
    public void sendBroadCastMessage(Context context) {
        if (context != null) {
            Intent intent = new Intent("CUSTOM_ACTION");
            context.sendBroadcast(intent);
        } else {
            Log.e("NetworkAsyncTaskRunner", "Context is null, cannot send broadcast");
        }
    }
}
