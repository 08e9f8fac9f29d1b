/*
 * Checks the web sign-in flow in AuthActivity's LoginWebviewFragment. A script message with an oid
 * signs the user in, stores the encrypted login and caches decrypted credentials. The sign-out
 * page's message clears them, and a rejected token or an unreadable stored login returns to
 * sign-in. The tests stand in for the page by calling the fragment's JavaScript bridge and firing
 * the WebViewClient's page-finished callback directly, then idling the main looper. Two users'
 * credentials are seeded before each test, so each oid must see only its own row.
 */
package ai.norlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.service.NorlafenAutofillService;
import ai.norlafen.android.ui.AuthActivity;
import ai.norlafen.android.ui.LoginWebviewFragment;
import ai.norlafen.android.ui.SearchFragment;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.MyPreferences;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import backend.BackendServer;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/** Jobs 4-6: web sign-in, sign-out through the sign-in service's page, session expiry. */
public class SignInTest extends AppTestBase {

    /**
     * ann-oid and bob-oid sign in as users 1 and 2, as the user-id checks show. One credential
     * each lets the cache checks tell whose list was loaded.
     */
    @Before
    public void seedCredentials() {
        seedCredential("ann@mail.example", "https://mail.example", "ann", "Ann-secret1", null);
        seedCredential("bob@mail.example", "https://shop.example", "bob", "Bob-secret1", null);
    }

    @Test
    public void webSignInStoresTheLoginFetchesTheCacheAndShowsTheVault() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // Before sign-in, the menus, footer and add button are all hidden.
        assertTrue(menus(activity, View.GONE));
        WebView web = pageShown(activity, Constants.uRLwinkLogin);

        page(web).sendMessage("{\"oid\":\"ann-oid\"}");
        waitFor(() -> vaultShown(activity) && cachedUsernames().contains("ann"));

        // The stored login decrypts to JSON with id 1 and a non-empty token.
        UserLoginGet stored = new Gson().fromJson(EncryptionUtils.decrypt(context, prefs().getStoreUserKey()), UserLoginGet.class);
        assertEquals("1", stored.getData().getId().toString());
        assertFalse(stored.getData().getToken().isEmpty());
        assertEquals("1", prefs().getUserId());
        // The private key is kept under USER_PRIVATE_KEY in the my-settings preferences and must
        // decrypt to a value.
        assertNotNull("the private key is stored encrypted", EncryptionUtils.decrypt(context,
                context.getSharedPreferences("my-settings", 0).getString("USER_PRIVATE_KEY", null)));
        UserCredentialGet.Datum cached = prefs().getUserObject().get(0);
        // The cache holds the password already decrypted, and holds only ann's row, not bob's.
        assertEquals("Ann-secret1", cached.getObject().getPassword());
        assertEquals(List.of("ann"), cachedUsernames());
    }

    @Test
    public void unknownOidShowsTheToastAndASecondTryWorks() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        WebView web = pageShown(activity, Constants.uRLwinkLogin);

        // An oid the backend does not know leaves the user on the sign-in page with nothing
        // stored.
        page(web).sendMessage("{\"oid\":\"nobody-oid\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.invalid_login_details), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().getIsLoggedIn());
        assertTrue(current(activity) instanceof LoginWebviewFragment);

        // The same web view and bridge still work for a second attempt.
        page(web).sendMessage("{\"oid\":\"bob-oid\"}");
        waitFor(() -> vaultShown(activity) && cachedUsernames().contains("bob"));
        assertEquals("2", prefs().getUserId());
    }

    @Test
    public void otherSitesGetNeitherTheSignInViewNorTheCameraAndMicrophone() {
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        WebView web = pageShown(activity, Constants.uRLwinkLogin);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false lets the WebView load the sign-out page itself; true stops navigation to an
        // unrelated host.
        assertFalse(client.shouldOverrideUrlLoading(web, link(Constants.WinkLogoutUrl)));
        assertTrue("not loaded where it could call the bridge", client.shouldOverrideUrlLoading(web, link("https://other.example/")));

        List<String> answers = new ArrayList<>();
        // A camera and microphone request from a foreign origin must be answered exactly once,
        // with a denial. Idling lets a posted answer run.
        shadowOf(web).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            @Override public Uri getOrigin() { return Uri.parse("https://other.example/"); }
            @Override public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE}; }
            @Override public void grant(String[] resources) { answers.add("granted"); }
            @Override public void deny() { answers.add("denied"); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("denied"), answers);
    }

    @Test
    public void signOutClearsTheLoginAndLoadsTheSignInPage() {
        AuthActivity activity = openSignedInAsAnn();
        // Waiting for the autofill list to fill makes the emptiness check after sign-out
        // meaningful.
        waitFor(() -> !NorlafenAutofillService.mainPasswordList.isEmpty());

        activity.findViewById(R.id.toplogout).performClick();
        assertTrue(menus(activity, View.GONE));
        WebView web = pageShown(activity, Constants.WinkLogoutUrl);
        // The exact text "logout success" clears the list, login flag, user id and stored login
        // before any idling.
        page(web).sendMessage("logout success");
        assertTrue(NorlafenAutofillService.mainPasswordList.isEmpty());
        assertFalse(prefs().getIsLoggedIn());
        assertEquals("", prefs().getUserId());
        // After clearing, the stored login no longer decrypts to anything.
        assertNull(EncryptionUtils.decrypt(context, prefs().getStoreUserKey()));

        // The page reloads the sign-out page, whose end loads the sign-in page.
        idleFor(1000);
        assertEquals(Constants.WinkLogoutUrl, shadowOf(web).getLastLoadedUrl());
        // Firing page-finished for the sign-out URL is what moves the view on to the sign-in URL a
        // second later.
        shadowOf(web).getWebViewClient().onPageFinished(web, Constants.WinkLogoutUrl);
        idleFor(1000);
        assertEquals(Constants.uRLwinkLogin, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aLogoutMessageWithoutSuccessReturnsToTheVault() {
        AuthActivity activity = openSignedInAsAnn();
        activity.findViewById(R.id.toplogout).performClick();
        WebView web = pageShown(activity, Constants.WinkLogoutUrl);

        // A message other than "logout success", here "logout", keeps the login and returns to the
        // vault.
        page(web).sendMessage("logout");
        waitFor(() -> vaultShown(activity));
        assertTrue(prefs().getIsLoggedIn());
        assertEquals("1", prefs().getUserId());
    }

    @Test
    public void anUnknownTokenBringsTheSignInPageBack() {
        AuthActivity activity = openSignedInAsAnn();

        // A restarted backend no longer knows the stored token: the next list request gets 401.
        BackendServer.stop();
        // Restarted on the same port with the base seed, so URLs still resolve but tokens issued
        // before are gone.
        backend = BackendServer.start(BackendServer.portFromBaseUrl(), SEED);
        // The search button triggers a new list request, which the restarted backend rejects.
        activity.findViewById(R.id.topsearch).performClick();
        waitFor(() -> current(activity) instanceof LoginWebviewFragment);
        assertTrue(menus(activity, View.GONE));
        // It first ends the sign-in service's session, then shows its sign-in page.
        WebView web = pageShown(activity, Constants.WinkLogoutUrl);
        shadowOf(web).getWebViewClient().onPageFinished(web, Constants.WinkLogoutUrl);
        idleFor(1000);
        assertEquals(Constants.uRLwinkLogin, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anUnreadableStoredLoginBringsTheSignInPageBack() {
        AuthActivity activity = openSignedInAsAnn();
        // A stored login that cannot be decrypted makes the next search fall back to the sign-in
        // page.
        prefs().setStoreUserKey("unreadable");

        ((EditText) activity.findViewById(R.id.searchView)).setText("ann");
        // Typing alone does not search; idling two seconds lets the debounced request fire.
        idleFor(2000); // the search's debounce
        waitFor(() -> current(activity) instanceof LoginWebviewFragment);
    }

    // ------------------------------------------------------------------ helpers

    /** A link the user follows in the web view. */
    private static WebResourceRequest link(String url) {
        // Marked as a main-frame user gesture that is not a redirect, like a tap on a link.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private AuthActivity openSignedInAsAnn() {
        signIn("ann-oid");
        // Timestamp taken before the activity is built, for the minimum-wait check below.
        long start = System.nanoTime();
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
        // The layout shows the menus at once; checkLoginStatus shows them again after 1 s.
        waitFor(() -> vaultShown(activity) && cachedUsernames().contains("ann")
                && System.nanoTime() - start > 1_200_000_000L);
        return activity;
    }

    private MyPreferences prefs() {
        return MyPreferences.getInstance(context);
    }

    private static Fragment current(AuthActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.groupArea);
    }

    /** The sign-in fragment is shown and, after its 1 s delay, has loaded url. */
    private static WebView pageShown(AuthActivity activity, String url) {
        idleFor(1000);
        Fragment shown = current(activity);
        // String.valueOf(shown) names the actual fragment in the failure message.
        assertTrue(String.valueOf(shown), shown instanceof LoginWebviewFragment);
        WebView web = shown.requireView().findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        return web;
    }

    /**
     * What the page's script calls (window.Android). A WebView calls it on its bridge thread, which
     * has a looper; here the test's main thread stands in: the code posts its screen work itself.
     */
    private static LoginWebviewFragment.WebAppInterface page(WebView web) {
        // The cast exposes sendMessage directly, so tests can call it as the page's script would.
        return (LoginWebviewFragment.WebAppInterface) shadowOf(web).getJavascriptInterface("Android");
    }

    /** The top menus, the footer and the add button all have this visibility. */
    private static boolean menus(AuthActivity activity, int visibility) {
        return activity.findViewById(R.id.llTopMenus).getVisibility() == visibility
                && activity.findViewById(R.id.footer).getVisibility() == visibility
                && activity.findViewById(R.id.fabAddPassword).getVisibility() == visibility;
    }

    private static boolean vaultShown(AuthActivity activity) {
        // The vault means the search screen is in groupArea with all the menus visible.
        return current(activity) instanceof SearchFragment && menus(activity, View.VISIBLE);
    }

    private List<String> cachedUsernames() {
        List<UserCredentialGet.Datum> cache = prefs().getUserObject();
        // A null cache counts as empty, so waitFor can poll before the first fetch has stored
        // anything.
        return cache == null ? List.of() : cache.stream().map(d -> d.getObject().getUsername()).collect(Collectors.toList());
    }
}
