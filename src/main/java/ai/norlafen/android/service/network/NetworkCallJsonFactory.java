/*
 * Parses a JSON string into one of three JsonBase types, chosen by a case-insensitive match on the
 * fully qualified class name.
 */
package ai.norlafen.android.service.network;

import ai.norlafen.android.model.JsonBase;
import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.model.UserTagsGet;

import com.google.gson.Gson;

public final class NetworkCallJsonFactory {

    /**
     * For example, UserTagsGet.class.getName() parses into UserTagsGet, while a simple name like
     * "UserTagsGet" matches no branch and gives null.
     */
    public JsonBase convert(String value, String className) {
        if (UserLoginGet.class.getName().equalsIgnoreCase(className)) {
            return new Gson().fromJson(value, UserLoginGet.class);
        } else if (UserCredentialGet.class.getName().equalsIgnoreCase(className)) {
            return new Gson().fromJson(value, UserCredentialGet.class);
        }
        else if (UserTagsGet.class.getName().equalsIgnoreCase(className)) {
            return new Gson().fromJson(value, UserTagsGet.class);
        }else {
            return null;
        }

    }
}
