package ai.norlafen.android.service;

/**
 * Receives the answer of the sign-out page: "logout" once signed out, "cancel" otherwise.
 */
public interface OneListener {

    public void onMessage(String message);
}
