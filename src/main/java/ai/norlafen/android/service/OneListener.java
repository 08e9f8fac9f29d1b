package ai.norlafen.android.service;

/**
 * Single-method callback that receives a from string.
 */
public interface OneListener {

    public void onelisten(String from);
}
