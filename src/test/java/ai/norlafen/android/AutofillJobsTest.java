/*
 * Drives the autofill service through three jobs, filling another app's login form, saving what
 * the user typed there and picking a credential in the vault, then checks the rules those jobs
 * rest on. Each test builds the form activity and an AutofillFramework around the service, signs
 * in through the base class and stores credentials on the test backend. It then asks the framework
 * to fill or save and checks the returned FillResponse, the vault activity's result Intent and the
 * backend's request log, whose entries are "METHOD route body" strings. Calls wrapped in settle
 * let the app's own threads finish before anything is checked.
 */
package ai.norlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.norlafen.android.model.UserCredentialCreate;
import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.service.NorlafenAutofillService;
import ai.norlafen.android.service.network.NetworkCall;
import ai.norlafen.android.ui.AuthActivity;
import ai.norlafen.android.ui.LoginWebviewFragment;
import ai.norlafen.android.ui.SearchAdapter;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.MyPreferences;
import ai.norlafen.android.utils.RSA;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.service.autofill.Dataset;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.view.autofill.AutofillId;
import android.view.autofill.AutofillManager;
import android.view.autofill.AutofillValue;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendServer;

import host.AutofillFramework;
import host.LoginFormActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1-3: fill, save and pick, with the requests built by the autofill framework stand-in from
 * another app's login form, through the app's own classes, against the backend stand-in.
 */
public class AutofillJobsTest extends AppTestBase {
    /**
     * The package name that fill and save requests give as the calling app. Tests expect
     * credentials stored under github.com or github.io to match it and gitlab.com or hub.com not
     * to, and a saved credential to be stored with this string as its url.
     */
    private static final String APP = "com.github.android";

    private LoginFormActivity form;
    private AutofillFramework framework;

    @Before
    public void showTheOtherAppsForm() throws Exception {
        // setup() takes the activity through create, start and resume, so the username and
        // password views are attached and have autofill ids before any request names them.
        form = Robolectric.buildActivity(LoginFormActivity.class).setup().get();
        framework = new AutofillFramework(Robolectric.setupService(NorlafenAutofillService.class));
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    public void fillAnswersTheAppsCredentialsGoToVaultAndSaveInfo() throws Exception {
        // A credential shared with ann is cached with her own ones, and when she has none.
        seedCredential("bob@mail.example", "github.io", "bob", "Bob#gh3", "ann@mail.example");
        settle(() -> signIn("ann-oid"));
        assertEquals(1, MyPreferences.getInstance(context).getUserObject().size());
        // Two of ann's three credentials are on github.com and match the app; the gitlab.com one
        // must not. That is why exactly three credential rows come back, bob's shared github.io
        // one being the third.
        signInWith("github.com", "ann", "Ann#gh1", "github.com", "ann.work", "Work#gh2", "gitlab.com", "ann.lab", "Lab#gl3");

        // A one-element array lets the lambda hand the response out; settle then waits for the
        // threads the fill started, such as the most-used report checked at the end.
        FillResponse[] response = new FillResponse[1];
        settle(() -> response[0] = framework.fill(form, APP, form.username));

        List<Dataset> datasets = response[0].getDatasets();
        // Three matching credentials plus the Go to vault entry, which the test expects last.
        assertEquals(4, datasets.size());
        Set<Map<AutofillId, String>> offered = new HashSet<>();
        for (Dataset dataset : datasets.subList(0, 3)) {
            // Credential datasets carry their values directly, with no authentication step before
            // filling.
            assertNull(dataset.getAuthentication());
            Map<AutofillId, String> values = values(dataset);
            offered.add(values);
            // The drop-down row shows the username on top and a masked password below, never the
            // password itself.
            assertEquals(List.of(values.get(form.username.getAutofillId()), "********"), row(dataset));
        }
        // Compared as a set because the order of the three credential datasets is not fixed.
        assertEquals(Set.of(fields("ann", "Ann#gh1"), fields("ann.work", "Work#gh2"), fields("bob", "Bob#gh3")), offered);
        assertGoToVault(datasets.get(3));

        SaveInfo saveInfo = response[0].getSaveInfo();
        assertEquals(SaveInfo.SAVE_DATA_TYPE_USERNAME | SaveInfo.SAVE_DATA_TYPE_PASSWORD, saveInfo.getType());
        assertEquals(Set.of(form.username.getAutofillId(), form.password.getAutofillId()), Set.of(saveInfo.getRequiredIds()));

        // Exactly one most-used report per fill, naming the user id and the calling app.
        JSONObject session = onlyOne(received("POST credential/most-used"));
        assertEquals("1", session.getString("userid"));
        assertEquals(APP, session.getString("url"));
    }

    @Test
    public void saveCreatesThenUpdatesTheStoredCredentialThenSendsNothing() throws Exception {
        settle(() -> signIn("ann-oid"));
        addField(View.AUTOFILL_HINT_USERNAME); // a second user name field, left empty

        // The first save of a new url and username must create the credential, with the password
        // sealed so that the user's private key opens it to what was typed.
        typeAndSave("ann.hub", "First#pass1");
        JSONObject create = onlyOne(received("POST credential/create"));
        assertEquals("1", create.getString("userid"));
        assertEquals(APP, create.getString("url"));
        assertEquals("ann.hub", create.getString("username"));
        assertSealed("First#pass1", create.getJSONObject("object").getString("password"));

        // Same url and username with a new password must update rather than create. storedId finds
        // the id in the app's cache, so the earlier create must have added the entry there.
        typeAndSave("ann.hub", "Second#pass2");
        assertEquals(1, received("POST credential/create").size());
        JSONObject update = onlyOne(received("POST credential/update"));
        assertEquals(storedId(APP, "ann.hub"), update.getString("id"));
        assertEquals("1", update.getString("userid"));
        assertSealed("Second#pass2", update.getJSONObject("object").getString("password"));

        // Saving unchanged values sends neither request, so both counts stay at one.
        typeAndSave("ann.hub", "Second#pass2");
        assertEquals(1, received("POST credential/create").size());
        assertEquals(1, received("POST credential/update").size());
    }

    @Test
    public void vaultOpenedFromGoToVaultReturnsThePickedCredentialFromTheCache() throws Exception {
        signInWith("github.com", "ann", "Ann#gh1", "github.com", "ann.work", "Work#gh2");
        // Only requests logged after this count are searched below, so the check covers just what
        // the vault caused.
        int before = backend.received().size();

        AuthActivity vault = openVault();
        assertEquals(List.of("ann", "ann.work"), listed(vault));
        pick(vault, "ann.work");

        assertPicked(vault, "ann.work", "Work#gh2");
        // No credential fetch by id is sent, so the picked password came from the cache.
        assertTrue(backend.received().subList(before, backend.received().size()).stream()
                .noneMatch(request -> request.startsWith("GET credential/get/")));

        // On the Sharing tab a row is fetched by its url: one shared by ann (By me), one shared with her (With me).
        seedCredential("ann@mail.example", "bank.example", "ann.bank", "Bank#1", "bob@mail.example");
        seedCredential("bob@mail.example", "bob.example", "bob", "Bob#1", "ann@mail.example");
        // With only the Sharing tab tapped, the list holds what ann shared; tapping rbWithMe as
        // well lists what was shared with her.
        AuthActivity byMe = openVault(R.id.llSharingTab);
        assertEquals(List.of("ann.bank"), listed(byMe));
        pick(byMe, "ann.bank");
        assertPicked(byMe, "ann.bank", "Bank#1");
        AuthActivity withMe = openVault(R.id.llSharingTab, R.id.rbWithMe);
        assertEquals(List.of("bob"), listed(withMe));
        pick(withMe, "bob");
        assertPicked(withMe, "bob", "Bob#1");
    }

    // ---------------------------------------------------------------- the rules they rest on

    @Test
    public void signedOutOrWithoutAMatchOnlyGoToVaultIsOffered() throws Exception {
        // Not signed in: only Go to vault, no save info, and the save that follows must send
        // nothing.
        FillResponse signedOut = framework.fill(form, APP, form.username);
        assertEquals(1, signedOut.getDatasets().size());
        assertGoToVault(signedOut.getDatasets().get(0));
        assertNull(signedOut.getSaveInfo());
        typeAndSave("ann", "Typed#pw1");
        assertEquals("signed out, nothing reaches the backend", List.of(), backend.received());

        // Signed in with only a gitlab.com credential: nothing matches, yet save info is offered
        // again.
        signInWith("gitlab.com", "ann", "Ann#gl1");
        FillResponse noMatch = framework.fill(form, APP, form.username);
        assertEquals(1, noMatch.getDatasets().size());
        assertGoToVault(noMatch.getDatasets().get(0));
        assertNotNull(noMatch.getSaveInfo());
    }

    @Test
    public void onlyWholeDomainMatchesAreOfferedAndOtherFieldsAreLeftUnfilled() throws Exception {
        // A field whose hint is neither username nor password; the datasets must name it but give
        // it no value.
        EditText name = addField("name");
        signInWith("github.com", "ann", "Ann#gh1", "hub.com", "ann.hub", "Hub#1"); // hub: only a piece of github

        List<Dataset> datasets = framework.fill(form, APP, form.username).getDatasets();
        // The github.com credential and Go to vault only; hub.com is left out.
        assertEquals(2, datasets.size());
        // Map.of rejects null values, so a HashMap copy holds the name field's expected null.
        Map<AutofillId, String> filled = new HashMap<>(fields("ann", "Ann#gh1"));
        filled.put(name.getAutofillId(), null);
        assertEquals(filled, values(datasets.get(0)));
    }

    @Test
    public void aVaultStartedForADatasetsAuthenticationReturnsThatDataset() throws Exception {
        signInWith("github.com", "ann", "Ann#gh1");
        // The first dataset is ann's github.com credential. Its Intent is read back as the saved
        // Intent inside the pending one that Robolectric's IntentSender wraps.
        Dataset sealed = framework.fill(form, APP, form.username).getDatasets().get(0);
        Intent intent = shadowOf(((RoboIntentSender) AuthActivity.newIntentSenderForDataset(context, sealed))
                .getPendingIntent()).getSavedIntent();
        AuthActivity[] vault = new AuthActivity[1];
        settle(() -> vault[0] = Robolectric.buildActivity(AuthActivity.class, intent).setup().get());
        // Lays the list rows out, as openVault does.
        idleFor(100);

        pick(vault[0], "ann");
        assertPicked(vault[0], "ann", "Ann#gh1");
    }

    @Test
    public void aPickedCredentialMissingFromTheCacheIsFetchedById() throws Exception {
        signInWith("github.com", "ann", "Ann#gh1");
        create("github.com", "ann.new", "New#gh2"); // after the sign-in's fetch: not in the cache

        AuthActivity vault = openVault();
        // ann.new is listed although the cache lacks it. Picking it must send a fetch by id, which
        // the check after it looks for.
        assertEquals(List.of("ann", "ann.new"), listed(vault));
        String id = pick(vault, "ann.new");

        assertPicked(vault, "ann.new", "New#gh2");
        // contains compares whole entries, so the logged request must be exactly this string, with
        // nothing after the space.
        assertTrue(backend.received().contains("GET credential/get/" + id + " "));
    }

    @Test
    public void anExpiredSessionBroadcastsCustomActionShowsTheSignInPageAndFailsTheSave() throws Exception {
        settle(() -> signIn("ann-oid"));
        BackendServer.stop(); // the backend forgets every token
        backend = BackendServer.start(BackendServer.portFromBaseUrl(), SEED);

        // The stale token must leave the sign-in page in groupArea and send a CUSTOM_ACTION
        // broadcast.
        AuthActivity vault = openVault();
        assertTrue(vault.getSupportFragmentManager().findFragmentById(R.id.groupArea) instanceof LoginWebviewFragment);
        assertTrue(shadowOf((Application) context).getBroadcastIntents().stream()
                .anyMatch(sent -> "CUSTOM_ACTION".equals(sent.getAction())));

        // The save still posts a create; its rejection shows the failure toast.
        typeAndSave("ann", "Typed#pw1");
        assertEquals("Add credential failed", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.received().stream().anyMatch(request -> request.startsWith("POST credential/create ")));
    }

    // ---------------------------------------------------------------- helpers

    /** Adds an empty field with that autofill hint below the form's others. */
    private EditText addField(String autofillHint) {
        EditText field = new EditText(form);
        field.setAutofillHints(autofillHint);
        ((ViewGroup) form.username.getParent()).addView(field);
        return field;
    }

    /** Signs in, stores the credentials as the app sends them (url, username, password triples), signs in again. */
    private void signInWith(String... credentials) throws Exception {
        settle(() -> signIn("ann-oid"));
        // Arguments come in url, username, password triples; a length that is not a multiple of
        // three runs past the array.
        for (int i = 0; i < credentials.length; i += 3) create(credentials[i], credentials[i + 1], credentials[i + 2]);
        // The second sign-in fetches the cache again, now with the new credentials. >= allows
        // shared credentials cached alongside: in the first test nine strings give three creates,
        // and four cached items.
        settle(() -> signIn("ann-oid"));
        assertTrue(MyPreferences.getInstance(context).getUserObject().size() >= credentials.length / 3);
    }

    /** POST uRLuserCredentialCreate as the app sends it: the password sealed with the user's public key. */
    private void create(String url, String username, String password) throws JSONException {
        // Only the password is sealed, inside object; the outer username and url go as plain text.
        JSONObject object = new JSONObject().put("username", username)
                .put("password", RSA.getInstance().encryptWithPublicKey(password, "", context));
        JSONObject body = new JSONObject().put("userid", MyPreferences.getInstance(context).getUserId())
                .put("tags", "").put("username", username).put("url", url).put("disable", false)
                .put("weakorstrong", false).put("object", object);
        // Blocks for the reply; a null result fails the test, so every seeded create must succeed.
        assertNotNull(new NetworkCall().postCallWait(Constants.uRLuserCredentialCreate, body.toString(),
                UserCredentialCreate.class.getName()));
    }

    /** The framework asks to fill the form, the user types and leaves: the framework asks to save. */
    private void typeAndSave(String username, String password) throws Exception {
        // The fill comes before the typing, then a save request naming the password field.
        framework.fill(form, APP, form.username);
        form.username.setText(username);
        form.password.setText(password);
        // settle waits for the thread that sends the create or update, so its request is logged
        // before the caller counts.
        settle(() -> framework.save(form, APP, form.password));
    }

    /** The user picks "Go to vault" on the form: AuthActivity starts with that dataset's Intent; then taps those views. */
    private AuthActivity openVault(int... taps) throws Exception {
        Intent intent = goToVault(framework.fill(form, APP, form.username));
        AuthActivity[] vault = new AuthActivity[1];
        settle(() -> vault[0] = Robolectric.buildActivity(AuthActivity.class, intent).setup().get());
        // Each tap is settled, so the tab's requests end before the next tap or the checks.
        for (int tap : taps) settle(() -> vault[0].findViewById(tap).performClick());
        idleFor(100); // lays the rows out
        return vault[0];
    }

    /** The usernames of the vault's list rows, sorted. */
    private static List<String> listed(AuthActivity vault) {
        // Only rows the RecyclerView has laid out are its children, hence the idle in openVault.
        RecyclerView list = vault.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        List<String> usernames = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            usernames.add(((TextView) list.getChildAt(i).findViewById(R.id.user_name)).getText().toString());
        }
        // A null comparator sorts by String's natural order, so callers compare against
        // alphabetical lists.
        usernames.sort(null);
        return usernames;
    }

    /** Clicks the listed row of that username; returns the credential's id. */
    private static String pick(AuthActivity vault, String username) {
        RecyclerView list = vault.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (username.equals(((TextView) row.findViewById(R.id.user_name)).getText().toString())) {
                // The id comes from the adapter item at the row's adapter position, read before
                // the click finishes the activity.
                String id = ((SearchAdapter) list.getAdapter()).getItem(list.getChildAdapterPosition(row)).getId();
                row.performClick();
                // A pick must end the vault.
                assertTrue(vault.isFinishing());
                return id;
            }
        }
        throw new AssertionError("not listed: " + username);
    }

    private void assertPicked(AuthActivity vault, String username, String password) {
        assertEquals(Activity.RESULT_OK, shadowOf(vault).getResultCode());
        Dataset dataset = shadowOf(vault).getResultIntent()
                .getParcelableExtra(AutofillManager.EXTRA_AUTHENTICATION_RESULT, Dataset.class);
        assertEquals(fields(username, password), values(dataset));
    }

    private static Intent goToVault(FillResponse response) {
        List<Dataset> datasets = response.getDatasets();
        // Go to vault is expected as the last dataset.
        return AutofillFramework.authenticationIntent(datasets.get(datasets.size() - 1));
    }

    private void assertGoToVault(Dataset dataset) {
        assertEquals(List.of("Norlafen", "Go to vault"), row(dataset));
        assertEquals(Set.of(form.username.getAutofillId(), form.password.getAutofillId()), new HashSet<>(dataset.getFieldIds()));
        // Go to vault names both fields but fills neither; choosing it only starts AuthActivity.
        assertTrue(dataset.getFieldValues().stream().allMatch(value -> value == null));
        assertEquals(AuthActivity.class.getName(), AutofillFramework.authenticationIntent(dataset).getComponent().getClassName());
    }

    /** The dataset's presentation row as the autofill drop-down shows it: header and bottom text. */
    private List<String> row(Dataset dataset) {
        // Reads the first field's presentation, which must use the app's list-item layout.
        RemoteViews presentation = dataset.getFieldPresentation(0);
        assertEquals(R.layout.multidataset_service_list_item, presentation.getLayoutId());
        // apply inflates the RemoteViews into a real view under a throwaway parent, so its texts
        // can be read.
        View row = presentation.apply(context, new FrameLayout(context));
        return List.of(((TextView) row.findViewById(R.id.textheader)).getText().toString(),
                ((TextView) row.findViewById(R.id.textbottom)).getText().toString());
    }

    private static Map<AutofillId, String> values(Dataset dataset) {
        Map<AutofillId, String> values = new HashMap<>();
        // Ids and values are paired by index; a missing value maps to null, which HashMap accepts.
        for (int i = 0; i < dataset.getFieldIds().size(); i++) {
            AutofillValue value = dataset.getFieldValues().get(i);
            values.put(dataset.getFieldIds().get(i), value == null ? null : value.getTextValue().toString());
        }
        return values;
    }

    private Map<AutofillId, String> fields(String username, String password) {
        return Map.of(form.username.getAutofillId(), username, form.password.getAutofillId(), password);
    }

    private void assertSealed(String typed, String sent) {
        assertNotEquals(typed, sent);
        // Sealed means the sent text differs from the typed one yet opens to it with the user's
        // private key.
        assertEquals(typed, RSA.getInstance().decryptWithPrivateKey(sent, "", context));
    }

    /** The id of the app's cached credential (MyPreferences.getUserObject) with that url and username. */
    private String storedId(String url, String username) {
        for (UserCredentialGet.Datum datum : MyPreferences.getInstance(context).getUserObject()) {
            if (url.equals(datum.getUrl()) && username.equals(datum.getUsername())) return datum.getId();
        }
        throw new AssertionError("not cached: " + url + " " + username);
    }

    /** Bodies of the requests the backend received on that "METHOD route". */
    private List<JSONObject> received(String methodAndRoute) {
        List<JSONObject> bodies = new ArrayList<>();
        try {
            for (String request : backend.received()) {
                // Entries are "METHOD route body". The route plus one space is cut off and the
                // rest parsed, and the space keeps one route from matching a longer one.
                if (request.startsWith(methodAndRoute + " ")) bodies.add(new JSONObject(request.substring(methodAndRoute.length() + 1)));
            }
        } catch (JSONException e) {
            // A body that is not JSON fails the test rather than being skipped.
            throw new AssertionError(e);
        }
        return bodies;
    }

    private static JSONObject onlyOne(List<JSONObject> bodies) {
        assertEquals(1, bodies.size());
        return bodies.get(0);
    }
}
