package ai.norlafen.android.service;

/**
 * Callback fired on an add-password event. isAdd is passed through unchanged.
 */
public interface FragmentCommunicator {

    public abstract void onAddPasswordEventCalled(boolean isAdd);
}
