/*
 * Wraps NetworkAsyncTaskRunner for callers. Each call builds a new runner, executes it, then
 * blocks the calling thread in get() until the background work ends. commonCall reports the
 * outcome through NetworkResponse, calling onSuccess for a non-null result and onFailed otherwise.
 * The Wait variants return the JsonBase directly, or null. Only postCall passes a context through,
 * so only it can give the runner a context.
 */
package ai.norlafen.android.service.network;

import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.utils.MyPreferences;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

public final class NetworkCall {
    // constants
    public final static String GET = "GET";
    /**
     * These constants are also the case labels the runner switches on, so both sides share them.
     */
    public final static String POST = "POST";

    /**
     * Passes a null context, so the GET context block below never runs and the runner keeps its
     * no-arg constructor.
     */
    public void getCall(String url, String clazzName, NetworkResponse networkResponse) {
        commonCall(null, NetworkCall.GET, url, "", clazzName, networkResponse);
    }

    public void postCall(Context context, String url, String data, String clazzName, NetworkResponse networkResponse) {
        commonCall(context, NetworkCall.POST, url, data, clazzName, networkResponse);
    }


    /**
     * The callbacks run on the calling thread, after get() returns.
     */
    public void commonCall(Context context, String method, String url, String data, String clazzName, NetworkResponse networkResponse) {

        // This default runner stays in use when the context is null or when decrypting or parsing
        // the stored key throws.
        NetworkAsyncTaskRunner networkAsyncTaskRunner = new NetworkAsyncTaskRunner();
        switch (method) {
            case GET:
                if (context != null) {
                    try {
                        // The decrypted value is only parsed here; the runner reads the token
                        // again itself in doInBackground.
                        String result = EncryptionUtils.decrypt(context, MyPreferences.getInstance(context).getStoreUserKey());
                        UserLoginGet userLoginGet = new Gson().fromJson(result, UserLoginGet.class);
                        HashMap<String, String> headers = new HashMap<>();
                        // The runner sends this empty header map.
                        networkAsyncTaskRunner = new NetworkAsyncTaskRunner(context, headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Three arguments: for GET the class name sits at index 2.
                networkAsyncTaskRunner.execute(NetworkCall.GET, url, clazzName);
                break;
            case POST:
                if (context != null) {
                    try {
                        String result = EncryptionUtils.decrypt(context, MyPreferences.getInstance(context).getStoreUserKey());
                        UserLoginGet userLoginGet = new UserLoginGet();
                        if (result != null) {
                            userLoginGet = new Gson().fromJson(result, UserLoginGet.class);
                        }
                        if (result != null) {
                            userLoginGet.getData().getToken();
                        }

                        HashMap<String, String> headers = new HashMap<>();
                        // Replaces the default runner with one holding the context and an empty
                        // map, so that runner's map lacks the Accept header.
                        networkAsyncTaskRunner = new NetworkAsyncTaskRunner(context, headers);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Four arguments: the body at index 2 and the class name at index 3.
                networkAsyncTaskRunner.execute(NetworkCall.POST, url, data, clazzName);
                break;
            default:
                // Any other method string starts no task.
                break;
        }

        JsonBase result = null;
        try {
             // Blocks until doInBackground returns; the runner catches its own errors, so normally
             // this yields the parsed object or null.
             result = networkAsyncTaskRunner.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Null covers every runner failure, such as a non-2xx reply, a 401, a parse error or an
        // unmatched class name; all of them reach onFailed.
        if (result != null) {
            networkResponse.onSuccess(result);
        } else {
            networkResponse.onFailed();
        }
    }

    public JsonBase getCallWait(String url, String clazzName) {
        return commonCallWait(NetworkCall.GET, url, "", clazzName);
    }

    public JsonBase postCallWait(String url, String data, String clazzName) {
        return commonCallWait(NetworkCall.POST, url, data, clazzName);
    }

    /**
     * Always uses the no-arg runner, so the runner has no context and only the Accept header.
     */
    public JsonBase commonCallWait(String method, String url, String data, String clazzName) {

        Log.d("commonCallWait: ", "from commonCallWait === ");
            NetworkAsyncTaskRunner networkAsyncTaskRunner = new NetworkAsyncTaskRunner();
        switch (method) {
            case GET:
                networkAsyncTaskRunner.execute(NetworkCall.GET, url, clazzName);
                break;
            case POST:
                networkAsyncTaskRunner.execute(NetworkCall.POST, url, data, clazzName);
                break;
            default:
                break;
        }


        try {
            return networkAsyncTaskRunner.get();
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // any other failure also yields no result
        }
        // Reached only after one of the catches above.
        return null;
    }
}
