/*
 * Callbacks for login and logout, a button being shown, picking a credential's username and
 * password, registration start and end, and opening a search screen.
 */
package ai.norlafen.android.service;

public interface EventListener {

    public abstract void onLoginDone();
    public abstract void onLogout();

    public abstract void onShowButton();

    public void onItemSelection(String username, String password);

    public void onStartRegistration();

    public void onRegistrationDone();

    public void loadSearchScreen();
}
