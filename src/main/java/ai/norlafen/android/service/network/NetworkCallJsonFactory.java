package ai.norlafen.android.service.network;

import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.model.UserTagsGet;

import com.google.gson.Gson;

/**
 * Parses a JSON string into the model named by its fully qualified class name, ignoring case, and
 * unknown names give null. Unlike the network path, credential passwords are not decrypted here.
 */
public final class NetworkCallJsonFactory {

    /**
     * Gson returns null for an empty string, so empty input also yields null.
     */
    public JsonBase convert(String value, String className) {
        if (UserLoginGet.class.getName().equalsIgnoreCase(className)) {
            Gson gson = new Gson();
            UserLoginGet login = gson.fromJson(value, UserLoginGet.class);
            return login;
        } else if (UserCredentialGet.class.getName().equalsIgnoreCase(className)) {
            Gson gson = new Gson();
            UserCredentialGet credentialGet = gson.fromJson(value, UserCredentialGet.class);
            return credentialGet;
        }
        else if (UserTagsGet.class.getName().equalsIgnoreCase(className)) {
            Gson gson = new Gson();
            UserTagsGet tagsGet = gson.fromJson(value, UserTagsGet.class);
            return tagsGet;
        }else {
            return null;
        }

    }
}
