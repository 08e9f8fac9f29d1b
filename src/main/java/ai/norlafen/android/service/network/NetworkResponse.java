package ai.norlafen.android.service.network;

import ai.norlafen.android.model.JsonBase;

/**
 * Result callback: onSuccess receives the parsed model, and onFailed carries no detail of the
 * cause.
 */
public interface NetworkResponse {

    // return success response
    public void onSuccess(JsonBase jsonBase);

    // return failed response
    public void onFailed();
}
