/*
 * Drives each screen AuthActivity can host (registration, e-mail login, logout, add, and the
 * native auth web view) by building the activity with Robolectric, swapping the fragment into
 * groupArea, typing into fields and clicking buttons. It then checks error lines, toasts, the
 * fragment now shown, stored preferences and what the backend holds. Clicks drain the main looper
 * so that posted work and fragment transactions finish before assertions run. Each test calls
 * start() before anything else, because host, shown, str and recordAttached read the activity it
 * sets. rawPost reads the backend directly to see what the app actually sent.
 */
package ai.norlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norlafen.android.auth.EncryptionUtils;
import ai.norlafen.android.model.UserLoginGet;
import ai.norlafen.android.model.UserTagsGet;
import ai.norlafen.android.service.NorlafenAutofillService;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.ui.AddFragment;
import ai.norlafen.android.ui.AuthActivity;
import ai.norlafen.android.ui.AuthFragment;
import ai.norlafen.android.ui.LoginFragment;
import ai.norlafen.android.ui.LoginWebviewFragment;
import ai.norlafen.android.ui.LogoutFragment;
import ai.norlafen.android.ui.RegistrationFragment;
import ai.norlafen.android.ui.SearchAdapter;
import ai.norlafen.android.ui.SearchFragment;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.MyPreferences;
import ai.norlafen.android.utils.RSA;
import ai.norlafen.android.utils.customview.tooltip.ToolTipDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.service.autofill.Dataset;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import host.AutofillFramework;
import host.LoginFormActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11-15: the screens AuthActivity hosts on request, each in its groupArea with AuthActivity as listener. */
public class HostedScreensTest extends AppTestBase {

    /**
     * Set by start(); host, shown, str and recordAttached all dereference it, so every test must
     * call start() before using them.
     */
    private AuthActivity activity;

    private void start() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // layout and groupArea exist before any fragment is hosted.
        activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
    }

    /**
     * Replaces whatever groupArea holds. commitNow runs the transaction synchronously, so the
     * fragment's view exists when this returns and callers can look up its views at once.
     */
    private <F extends Fragment> F host(F fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.groupArea, fragment).commitNow();
        return fragment;
    }

    /**
     * The fragment currently in groupArea; tests use it to see which screen a button or callback
     * switched to.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.groupArea);
    }

    private void type(Fragment f, int id, String text) {
        ((EditText) f.requireView().findViewById(id)).setText(text);
    }

    /**
     * Looks the view up in the fragment's own view tree, so ids are resolved only within that
     * screen.
     */
    private void click(Fragment f, int id) {
        click(f.requireView().findViewById(id));
    }

    private static void click(View v) {
        // performClick returns true only when a click listener is attached, so a button with no
        // handler fails the test here.
        assertTrue(v.performClick());
        // Draining the main looper lets toasts, posted runnables and fragment changes caused by
        // the click happen before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The error line's text, or null when it is hidden. */
    private String error(Fragment f, int id) {
        TextView v = f.requireView().findViewById(id);
        // Visibility decides, not text: a hidden error line may still hold an older message, so
        // its text is read only while it is VISIBLE.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    private String str(int id) {
        return activity.getString(id);
    }

    /**
     * Fills all five registration fields in one call; tests pass deliberately bad values to
     * trigger each field's validation message.
     */
    private void fillRegistration(Fragment f, String first, String last, String phone, String email, String password) {
        type(f, R.id.edtFirstName, first);
        type(f, R.id.edtLastName, last);
        type(f, R.id.edtPhone, phone);
        type(f, R.id.edtEmail, email);
        type(f, R.id.edtPassword, password);
    }

    /** The backend's answer as stored, passwords undecrypted (the app's own runner would decrypt them). */
    private static JsonObject rawPost(String url, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The token is sent as the raw Authorization header value, with no scheme prefix.
        c.setRequestProperty("Authorization", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an HTTP error status, so a rejected query fails the test
        // instead of returning an object.
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- 11. registration

    @Test
    public void registrationRegistersTheUserAndReturnsToTheLoginCheck() {
        start();
        RegistrationFragment reg = host(new RegistrationFragment(activity));
        fillRegistration(reg, "Cara", "Diaz", "5550003333", "cara@mail.example", "Carapass#1");
        click(reg, R.id.btnRegistration);

        assertEquals(str(R.string.registration_success), ShadowToast.getTextOfLatestToast());
        assertTrue("onRegistrationDone: login check shows the sign-in page", shown() instanceof LoginWebviewFragment);
        // Logging in with the same e-mail and password through the app's own network layer proves
        // that the registration reached the backend, not just the screen.
        UserLoginGet login = (UserLoginGet) new NetworkCall().postCallWait(Constants.uRLuserLoginNew,
                "{\"email\":\"cara@mail.example\",\"password\":\"Carapass#1\"}", UserLoginGet.class.getName());
        assertTrue("the backend knows the new user", login != null && login.getSuccess());
    }

    @Test
    public void registrationChecksEveryFieldAndReportsATakenEmail() {
        start();
        RegistrationFragment reg = host(new RegistrationFragment(activity));
        // Empty form: each field shows its own "missing" message.
        click(reg, R.id.btnRegistration);
        assertEquals(str(R.string.first_name_is_missing), error(reg, R.id.txtFirstNameError));
        assertEquals(str(R.string.last_name_is_missing), error(reg, R.id.txtLastNameError));
        assertEquals(str(R.string.phone_number_is_missing), error(reg, R.id.txtPhoneError));
        assertEquals(str(R.string.email_is_missing), error(reg, R.id.txtEmailError));
        assertEquals(str(R.string.password_is_missing), error(reg, R.id.txtPasswordError));
        // No toast means validation stopped the request before any network call was made.
        assertNull("nothing sent", ShadowToast.getLatestToast());

        // Each value fails by one rule: two-letter names fall under the 3-character minimum, nine
        // phone digits fall short of ten, the e-mail has no top-level domain, and the password
        // starts with a lower-case letter.
        fillRegistration(reg, "Ca", "Di", "555000333", "cara@mail", "carapass#1");
        click(reg, R.id.btnRegistration);
        assertEquals(str(R.string.min_3_char_max_50_char), error(reg, R.id.txtFirstNameError));
        assertEquals(str(R.string.min_3_char_max_50_char), error(reg, R.id.txtLastNameError));
        assertEquals(str(R.string.ten_digit_validation), error(reg, R.id.txtPhoneError));
        assertEquals(str(R.string.email_is_not_valid), error(reg, R.id.txtEmailError));
        assertEquals("lower-case first letter", str(R.string.password_is_not_valid), error(reg, R.id.txtPasswordError));
        assertNull("nothing sent", ShadowToast.getLatestToast());

        // These values all pass validation but use the e-mail the login tests sign in with, so the
        // backend refuses the registration and the screen stays put.
        fillRegistration(reg, "Ann", "Lee", "5550001111", "ann@mail.example", "Annpass#1");
        click(reg, R.id.btnRegistration);
        assertNull("errors cleared", error(reg, R.id.txtFirstNameError));
        assertEquals(str(R.string.registration_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof RegistrationFragment);
    }

    @Test
    public void passwordTooltipShowsTheRulesAtTheIconAfterAFailedPassword() {
        start();
        RegistrationFragment reg = host(new RegistrationFragment(activity));
        View icon = reg.requireView().findViewById(R.id.ivPasswordTooltip);
        // Called directly rather than through click(), which would assert that a listener exists;
        // before a failed password the icon should show nothing.
        icon.performClick();
        assertNull("the icon is inert before a password fails", ShadowDialog.getLatestDialog());

        // Every field is valid except the password, which has no special character, so only the
        // password error line appears.
        fillRegistration(reg, "Cara", "Diaz", "5550003333", "cara@mail.example", "Carapass1");
        click(reg, R.id.btnRegistration);
        assertEquals("no special character", str(R.string.password_is_not_valid), error(reg, R.id.txtPasswordError));
        assertNull(error(reg, R.id.txtEmailError));
        assertNull(ShadowToast.getLatestToast());

        click(reg, R.id.ivPasswordTooltip);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ToolTipDialog);
        assertTrue(dialog.isShowing());
        TextView subtitle = dialog.findViewById(R.id.tooltip_subtitle);
        assertEquals(str(R.string.password_validation), subtitle.getText().toString());
        // The pointer should sit at the icon's horizontal centre and one icon height above its
        // top. For example, an icon at window (100, 400) sized 48x48 gives pointX 124 and pointY
        // 352.
        int[] at = new int[2];
        icon.getLocationInWindow(at);
        // A zero width would let the centre check pass at the icon's left edge, so layout must
        // already have run.
        assertTrue(icon.getWidth() > 0);
        assertEquals(at[0] + icon.getWidth() / 2, (int) ReflectionHelpers.getField(dialog, "pointX"));
        assertEquals(at[1] - icon.getHeight(), (int) ReflectionHelpers.getField(dialog, "pointY"));
    }

    // ---------------------------------------------------------------- 12. e-mail login

    @Test
    public void emailLoginSucceedsAndCallsOnLoginDone() {
        start();
        LoginFragment login = host(new LoginFragment(activity));
        type(login, R.id.edtUsername, "ann@mail.example");
        type(login, R.id.edtPassword, "Annpass#1");
        click(login, R.id.btnLogin);

        assertEquals(str(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // Polls until the search screen is hosted and both the top menus and the add button are
        // visible.
        waitFor(() -> shown() instanceof SearchFragment && activity.findViewById(R.id.llTopMenus).isShown()
                && activity.findViewById(R.id.fabAddPassword).isShown());
        MyPreferences prefs = MyPreferences.getInstance(context);
        // The stored login must not start with '{', so it is not plain JSON. Decrypting it yields
        // the login answer for user id 1.
        assertNotEquals("stored encrypted", '{', prefs.getStoreUserKey().charAt(0));
        assertEquals("1", new Gson().fromJson(EncryptionUtils.decrypt(context, prefs.getStoreUserKey()), UserLoginGet.class).getData().getId().toString());
        assertEquals("1", prefs.getUserId());
    }

    @Test
    public void emailLoginChecksItsFieldsRejectsAWrongPasswordAndOpensRegistration() {
        start();
        LoginFragment login = host(new LoginFragment(activity));
        click(login, R.id.btnLogin);
        assertEquals(str(R.string.email_is_missing), error(login, R.id.txtUsernameError));
        assertEquals(str(R.string.password_is_missing), error(login, R.id.txtPasswordError));

        // A malformed e-mail with a valid password shows only the e-mail error.
        type(login, R.id.edtUsername, "ann@");
        type(login, R.id.edtPassword, "Annpass#1");
        click(login, R.id.btnLogin);
        assertEquals(str(R.string.email_is_not_valid), error(login, R.id.txtUsernameError));
        assertNull(error(login, R.id.txtPasswordError));
        assertNull("nothing sent", ShadowToast.getLatestToast());

        type(login, R.id.edtUsername, "ann@mail.example");
        type(login, R.id.edtPassword, "Wrongpass#1");
        click(login, R.id.btnLogin);
        assertNull(error(login, R.id.txtUsernameError));
        assertEquals(str(R.string.invalid_login_details), ShadowToast.getTextOfLatestToast());
        // A rejected login leaves the shared login holder unset.
        assertNull(Constants.userLoginGet);
        assertTrue(shown() instanceof LoginFragment);

        // The login screen's registration button switches groupArea to the registration screen.
        click(login, R.id.btnRegistration);
        assertTrue(shown() instanceof RegistrationFragment);
    }

    // ---------------------------------------------------------------- 13. logout screen

    @Test
    public void logoutScreenClearsTheLoginAndShowsTheSignInPage() {
        // Signing in before start() makes the activity open already logged in, on the search
        // screen.
        signIn("ann-oid");
        start();
        assertTrue(shown() instanceof SearchFragment);
        LogoutFragment logout = host(new LogoutFragment(activity));
        // The log-out-all button stays hidden; only btnLogout is exercised here.
        assertEquals(View.GONE, logout.requireView().findViewById(R.id.btnLogoutAll).getVisibility());
        click(logout, R.id.btnLogout);

        MyPreferences prefs = MyPreferences.getInstance(context);
        assertFalse(prefs.getIsLoggedIn());
        assertTrue(TextUtils.isEmpty(prefs.getStoreUserKey()));
        assertTrue(shown() instanceof LoginWebviewFragment);
    }

    // ---------------------------------------------------------------- 14. add screen

    @Test
    public void addScreenSavesTheCredentialWithTheCheckedTagAndReturnsToSearch() throws Exception {
        // Encrypted with the app's RSA public key so the app can read the seeded credential. What
        // this credential contributes is its two tags, work and home.
        String stored = RSA.getInstance().encryptWithPublicKey("x", "", context);
        backend.seed("{\"credentials\":[{\"owner\":\"ann@mail.example\",\"url\":\"mail.example\",\"username\":\"ann\","
                + "\"password\":\"" + stored + "\",\"tags\":\"work,home\"}]}");
        // The token is kept for the direct rawPost queries at the end.
        String token = signIn("ann-oid").getData().getToken();
        // The add screen pre-fills its URL field with this package name, as asserted below.
        AuthActivity.setPackagename("com.shop.example");
        start();
        waitFor(() -> activity.findViewById(R.id.topadd).isShown());
        click(activity.findViewById(R.id.topadd));
        AddFragment add = (AddFragment) shown();
        EditText url = add.requireView().findViewById(R.id.edittext_url);
        assertEquals("com.shop.example", url.getText().toString());

        // One second of idling inside settle gives the screen time to load the tags and build a
        // chip for each.
        settle(() -> idleFor(1000));
        ChipGroup chips = add.requireView().findViewById(R.id.tag_group);
        assertEquals(2, chips.getChildCount());
        // Chips follow the seeded order work then home. The first is checked by default, and each
        // chip carries its tag Datum as its view tag.
        Chip work = (Chip) chips.getChildAt(0);
        Chip home = (Chip) chips.getChildAt(1);
        assertEquals("work", work.getText().toString());
        assertEquals("home", home.getText().toString());
        assertTrue(work.isChecked());
        assertFalse(home.isChecked());
        assertEquals("work", ((UserTagsGet.Datum) work.getTag()).getName());

        // Each pass fills all three fields, blanks one, and resets the toast record so the
        // blank_not_allowed toast seen comes from this click: three passes, three refusals.
        int[] fields = {R.id.edittext_username, R.id.edittext_pswd, R.id.edittext_url};
        for (int blank : fields) {
            type(add, R.id.edittext_username, "ann.shop");
            type(add, R.id.edittext_pswd, "Shop#pass1");
            type(add, R.id.edittext_url, "com.shop.example");
            type(add, blank, "");
            ShadowToast.reset();
            click(add, R.id.btn_save);
            assertEquals(str(R.string.blank_not_allowed), ShadowToast.getTextOfLatestToast());
        }
        // The loop's last pass left the URL field blank, so it is refilled before the real save.
        type(add, R.id.edittext_url, "com.shop.example");
        settle(() -> click(add, R.id.btn_save));
        assertEquals("Credential successfully added", ShadowToast.getTextOfLatestToast());
        // A further second of idling lets the screen return to search.
        idleFor(1000);
        assertTrue(shown() instanceof SearchFragment);

        // That app's next fill request offers the new credential.
        LoginFormActivity form = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
        Dataset offered = new AutofillFramework(Robolectric.setupService(NorlafenAutofillService.class))
                .fill(form, "com.shop.example", form.username).getDatasets().get(0);
        assertEquals(List.of("ann.shop", "Shop#pass1"), List.of(offered.getFieldValues().get(0).getTextValue().toString(),
                offered.getFieldValues().get(1).getTextValue().toString()));

        // Querying by tag work and text shop finds exactly the one credential just added.
        JsonObject list = rawPost(Constants.uRLuserCredentialGetNew, "{\"userid\":\"1\",\"tags\":\"work\",\"text\":\"shop\"}", token);
        assertEquals(1, list.getAsJsonArray("data").size());
        JsonObject saved = list.getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("com.shop.example", saved.get("url").getAsString());
        assertEquals("ann.shop", saved.get("username").getAsString());
        // The stored password is ciphertext, and the app's private key decrypts it back to the
        // typed value.
        String sent = saved.getAsJsonObject("object").get("password").getAsString();
        assertNotEquals("Shop#pass1", sent);
        assertEquals("Shop#pass1", RSA.getInstance().decryptWithPrivateKey(sent, "", context));
        // Querying the other tag, home, must find nothing for this text.
        assertEquals("unchecked tag not sent", 0, rawPost(Constants.uRLuserCredentialGetNew,
                "{\"userid\":\"1\",\"tags\":\"home\",\"text\":\"shop\"}", token).getAsJsonArray("data").size());
    }

    // ---------------------------------------------------------------- 15. AuthFragment

    private static final String AUTH_USER = "{\"users\":[{\"email\":\"user@mail.example\",\"password\":\"Userpass#1\","
            + "\"first_name\":\"Uma\",\"last_name\":\"Roe\",\"phone\":\"5550003333\",\"oid\":\"user@mail.example\"}]}";

    /** Fragments attached from now on (with no stored login the search screen's own calls get 401 and job 6 takes over). */
    private List<Fragment> recordAttached() {
        List<Fragment> attached = new ArrayList<>();
        // Passing false records only fragments of the activity's own manager, not children nested
        // inside them.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context c) {
                attached.add(f);
            }
        }, false);
        return attached;
    }

    @Test
    public void authFragmentSignsInByOidWhenThePageHasLoadedAndShowsSearch() throws Exception {
        backend.seed(AUTH_USER);
        // One credential for this user, so the search list shown after sign-in should hold exactly
        // one row.
        seedCredential("user@mail.example", "mail.example", "uma", "Uma#pw1", null);
        start();
        AuthFragment auth = host(new AuthFragment(activity));
        // Recording starts after the AuthFragment is hosted, so the list holds only what the
        // sign-in flow attaches.
        List<Fragment> attached = recordAttached();
        WebView web = auth.requireView().findViewById(R.id.webviewnative);
        // Two seconds of idling come before checking which URL the web view last loaded.
        idleFor(2000);
        assertEquals(Constants.uRLwinkLogin, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageFinished(web, Constants.uRLwinkLogin);
        // Two page-finished events, the second with a query string, must still produce exactly one
        // login-oid request to the backend.
        shadowOf(web).getWebViewClient().onPageFinished(web, Constants.uRLwinkLogin + "?step=2"); // a second page of the flow
        assertEquals(1, backend.received().stream().filter(r -> r.startsWith("POST user/login-oid ")).count());
        assertTrue(Constants.userLoginGet.getSuccess());
        assertEquals("3", Constants.userLoginGet.getData().getId().toString());
        // The login holder is set already, but the search screen is attached only after a further
        // second of idling.
        assertTrue(attached.isEmpty());
        settle(() -> idleFor(1000));
        assertEquals(1, attached.size());
        assertTrue(attached.get(0) instanceof SearchFragment);
        RecyclerView list = attached.get(0).requireView().findViewById(R.id.recyclerView);
        // Waits for the adapter to fill with the single seeded credential.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("uma", ((SearchAdapter) list.getAdapter()).getItem(0).getUsername());
        assertTrue("still signed in", shown() instanceof SearchFragment);
    }

    @Test
    public void authFragmentPageMessageShowsSearch() throws Exception {
        start();
        AuthFragment auth = host(new AuthFragment(activity));
        WebView web = auth.requireView().findViewById(R.id.webviewnative);
        List<Fragment> attached = recordAttached();
        // The bridge is fetched by its JavaScript name and sendMessage is invoked reflectively, as
        // it would be by the page's script.
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        bridge.getClass().getMethod("sendMessage", String.class).invoke(bridge, "{\"oid\":\"user@mail.example\"}");
        // Draining the looper lets the posted switch to the search screen run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(attached.get(0) instanceof SearchFragment);
    }
}
