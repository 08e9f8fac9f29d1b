/*
 * Robolectric tests drive AuthActivity's SearchFragment through its Mine, Sharing and Vulnerable
 * tabs and its add-password form, against the backend held by AppTestBase. Each test seeds
 * credentials built by cred through seed, then signs ann in and opens the vault with openVault. It
 * then acts with click, debounce or setText and checks the list as drawn by rows(), the tab
 * counters and the toasts. The settle and waitFor helpers let the app's requests finish before a
 * check. annOnServer reads back what was stored through the app's own NetworkCall.
 */
package ai.norlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ai.norlafen.android.model.UserCredentialGet;
import ai.norlafen.android.ui.AuthActivity;
import ai.norlafen.android.ui.SearchFragment;
import ai.norlafen.android.utils.Constants;
import ai.norlafen.android.utils.RSA;
import ai.norlafen.android.service.network.NetworkCall;

import android.content.res.Configuration;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 7-10: the vault's SearchFragment in AuthActivity against the backend stand-in. */
public class VaultTabsTest extends AppTestBase {
    /**
     * ANN is the signed-in user whose entries fill Mine. BOB's entries must stay out of Mine, and
     * he is the other side of every share.
     */
    private static final String ANN = "ann@mail.example";
    private static final String BOB = "bob@mail.example";
    /**
     * The controller is kept so a test can apply a configuration change or recreate the activity.
     */
    private ActivityController<AuthActivity> controller;
    private AuthActivity activity;
    /**
     * This is the SearchFragment's view. Every lookup through click and rows() is scoped to it, so
     * activity-level views such as the FAB must be found on the activity.
     */
    private View root;

    /** One seed credential: owner e-mail, url, username, tags, weak_or_strong, disable. */
    private String cred(String owner, String url, String user, String tags, boolean weak, boolean disable) {
        // Passwords are stored as the app sends them: RSA-encrypted with the signed-in user's key.
        String pw = RSA.getInstance().encryptWithPublicKey("Pw-" + user, "", context);
        // The values are spliced in unescaped, so url, username and tags must not contain quotes
        // or backslashes. tags stays a comma-separated string, and the two flags go out as bare
        // JSON booleans.
        return String.format("{\"owner\":\"%s\",\"url\":\"%s\",\"username\":\"%s\",\"password\":\"%s\","
                + "\"tags\":\"%s\",\"weak_or_strong\":%s,\"disable\":%s}", owner, url, user, pw, tags, weak, disable);
    }

    private void seed(String shares, String... creds) {
        // Credentials are numbered from 0 in argument order within this call; a share's
        // "credential" field refers to that index.
        backend.seed("{\"credentials\":[" + String.join(",", creds) + "],\"shares\":[" + shares + "]}");
    }

    /** Signs ann in and opens the vault, waiting until the start-up loads have landed. */
    private void openVault(String... expectedRows) throws Exception {
        // Sign-in and activity setup run inside settle, so the requests that setup starts have
        // been answered before the fragment is inspected.
        settle(() -> {
            signIn("ann-oid");
            controller = Robolectric.buildActivity(AuthActivity.class).setup();
            activity = controller.get();
        });
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.groupArea);
        assertTrue(shown instanceof SearchFragment);
        root = shown.requireView();
        ChipGroup chips = root.findViewById(R.id.tag_group);
        // The tag chips and the credential list load separately. Waiting for both keeps a later
        // chip or row update from landing mid-test.
        waitFor(() -> chips.getChildCount() > 0 && rows().equals(Arrays.asList(expectedRows)));
    }

    /** Lets the debounce time pass and waits for the requests it starts. */
    private static void debounce(long ms) throws Exception {
        settle(() -> idleFor(ms));
    }

    /** The list as drawn: "url / username" per row (empty while the list is hidden). */
    private List<String> rows() {
        // An empty result also matches a hidden list, so waitForRows() with no arguments accepts
        // either state.
        RecyclerView list = root.findViewById(R.id.recyclerView);
        List<String> out = new ArrayList<>();
        if (list.getVisibility() != View.VISIBLE) {
            return out;
        }
        // RecyclerView creates its child rows only after measure and layout. 6000 px is tall
        // enough for the few rows these tests seed, so every row becomes a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 6000);
        // Rows are read in child order, which is what the expected lists are written against.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.add(text(row, R.id.user_uri) + " / " + text(row, R.id.user_name));
        }
        return out;
    }

    private static String text(View parent, int id) {
        // The cast also works for RadioButton and Button, because both are TextViews; that is how
        // the tab labels and the generate button's text are read.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the view and waits for the requests it starts. */
    private void click(int id) throws Exception {
        // The lookup is scoped to root, so only views inside the fragment can be clicked this way.
        settle(() -> root.findViewById(id).performClick());
    }

    private void waitForRows(String... expected) {
        // Each poll re-measures the list, so rows added after the call are picked up.
        waitFor(() -> rows().equals(Arrays.asList(expected)));
    }

    /** ann's credentials on the server, passwords decrypted by the app's own network code. */
    private List<UserCredentialGet.Datum> annOnServer() {
        // The request names UserCredentialGet as the answer type and sends userid "1" as ann's id.
        // This endpoint's answer carries each entry's object with its username and password.
        UserCredentialGet got = (UserCredentialGet) new NetworkCall().postCallWait(Constants.uRLuserCredentialGetNew,
                "{\"userid\":\"1\"}", UserCredentialGet.class.getName());
        // The data comes back in creation order: the seeded entry at 0, then the entries this test
        // saves.
        return got.getData();
    }

    @Test
    public void mineTabListsOwnCredentialsSearchesAfterDebounceAndFiltersByCheckedChip() throws Exception {
        // ann has three active entries and one disabled one; bob's entry has a tag ann does not
        // use.
        seed("", cred(ANN, "bank.example", "ann.b", "money", false, false),
                cred(ANN, "mail.example", "ann.m", "work,money", false, false),
                cred(ANN, "shop.example", "ann.s", "work", false, false),
                cred(ANN, "old.example", "ann.o", "old", false, true),
                cred(BOB, "bob.example", "bob", "bobs", false, false));
        // Disabled and other users' entries are not listed.
        openVault("bank.example / ann.b", "mail.example / ann.m", "shop.example / ann.s");
        // The Mine counter counts only listed entries, so the disabled one is left out.
        assertEquals("(3)", text(root, R.id.txtMineValue));

        // Turning the phone keeps the vault's screen.
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        // The current configuration is copied, so the activity's own configuration object is not
        // changed.
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        // The same activity and the same fragment view after rotation show that the change was
        // handled without rebuilding the screen.
        assertSame(activity, controller.get());
        assertSame(root, activity.getSupportFragmentManager().findFragmentById(R.id.groupArea).getView());

        ((EditText) root.findViewById(R.id.searchView)).setText("shop");
        // At 1900 ms the search has not run yet, so all three rows remain. After 200 ms more (2100
        // in total) only shop matches, which puts the debounce between 1900 and 2100 ms.
        debounce(1900);
        assertEquals(3, rows().size());
        debounce(200);
        waitForRows("shop.example / ann.s");
        assertEquals("(1)", text(root, R.id.txtMineValue));

        ((EditText) root.findViewById(R.id.searchView)).setText("");
        // Clearing the text also goes through the debounce before the full list returns.
        debounce(2000);
        waitForRows("bank.example / ann.b", "mail.example / ann.m", "shop.example / ann.s");

        click(R.id.rbTagView);
        ChipGroup chips = root.findViewById(R.id.tag_group);
        assertEquals(View.VISIBLE, root.findViewById(R.id.hsvChip).getVisibility());
        assertEquals(View.VISIBLE, chips.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            names.add(((Chip) chips.getChildAt(i)).getText().toString());
        }
        // The chips follow the order in which tags first appear across ann's entries (bank: money,
        // mail: work, ...). They include old from the disabled entry and leave out bob's bobs.
        assertEquals(Arrays.asList("money", "work", "old"), names);
        // Index 1 is the work chip.
        chips.getChildAt(1).performClick();
        assertTrue(((Chip) chips.getChildAt(1)).isChecked());
        debounce(2000);
        // Only the two entries tagged work remain, and the counter follows the filtered list.
        waitForRows("mail.example / ann.m", "shop.example / ann.s");
        assertEquals("(2)", text(root, R.id.txtMineValue));

        // Restored by the system (after its process was ended), the vault builds its screen anew.
        settle(() -> activity = controller.recreate().get());
        // recreate destroys and rebuilds the activity, so only the fragment's presence can be
        // checked; the old root is not reused.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.groupArea) instanceof SearchFragment);
    }

    @Test
    public void sharingTabListsByMeAndWithMeWithTheirCounts() throws Exception {
        // By credential index: bank (0) and the disabled old (2) go to bob, and bob's own entry
        // (3) goes to ann.
        seed("{\"credential\":0,\"to\":\"" + BOB + "\"},{\"credential\":2,\"to\":\"" + BOB + "\"},"
                        + "{\"credential\":3,\"to\":\"" + ANN + "\"}",
                cred(ANN, "bank.example", "ann.b", "money", false, false),
                cred(ANN, "mail.example", "ann.m", "work", false, false),
                cred(ANN, "old.example", "ann.o", "old", false, true),
                cred(BOB, "bob.example", "bob", "bobs", false, false));
        // Mine still shows only ann's two active entries; the shares do not change it.
        openVault("bank.example / ann.b", "mail.example / ann.m");

        click(R.id.llSharingTab);
        assertEquals(View.VISIBLE, root.findViewById(R.id.radioGroupByWithMe).getVisibility());
        // The add-password form and the By me / With me radio group are not shown together.
        assertEquals(View.GONE, root.findViewById(R.id.llAddPassword).getVisibility());
        // Sharing keeps disabled entries.
        waitForRows("bank.example / ann.b", "old.example / ann.o");
        // The label count matches the list it selects.
        assertEquals("By me (2)", text(root, R.id.rbByMe));

        click(R.id.rbWithMe);
        waitForRows("bob.example / bob");
        assertEquals("With me (1)", text(root, R.id.rbWithMe));
        assertEquals("By me (2)", text(root, R.id.rbByMe));
        // The Sharing counter is the sum of both lists, 2 + 1.
        assertEquals("(3)", text(root, R.id.txtSharingValue));

        // Back on Sharing, the radio shows By me again, with its list.
        click(R.id.llMineTab);
        click(R.id.llSharingTab);
        // Leaving Sharing resets the radio, so returning shows By me whatever was chosen before.
        assertTrue(((RadioButton) root.findViewById(R.id.rbByMe)).isChecked());
        waitForRows("bank.example / ann.b", "old.example / ann.o");
        click(R.id.rbWithMe);
        waitForRows("bob.example / bob");
    }

    @Test
    public void vulnerableTabListsWeakOnlyAndSwitchesWeakAndCompromised() throws Exception {
        // bank is weak and active, mail is strong, and old is weak but disabled.
        seed("", cred(ANN, "bank.example", "ann.b", "money", true, false),
                cred(ANN, "mail.example", "ann.m", "work", false, false),
                cred(ANN, "old.example", "ann.o", "old", true, true));
        openVault("bank.example / ann.b", "mail.example / ann.m");

        click(R.id.llVulnerableTab);
        assertEquals(View.VISIBLE, root.findViewById(R.id.radioGroupWeakComp).getVisibility());
        // Weak entries are kept even when disabled; strong ones are dropped.
        waitForRows("bank.example / ann.b", "old.example / ann.o");
        // Both weak entries count on the tab, while the strong mail entry does not.
        assertEquals("(2)", text(root, R.id.txtVulnerableValue));
        assertEquals("Weak (2)", text(root, R.id.rbWeak));
        assertEquals("Compromised (0)", text(root, R.id.rbComp));

        // Compromised hides the list (no request); Weak shows the weak list again.
        click(R.id.rbComp);
        // Compromised sends no request, so the wait is only for the list to be hidden.
        waitFor(() -> root.findViewById(R.id.recyclerView).getVisibility() == View.GONE);
        assertEquals(View.GONE, root.findViewById(R.id.recyclerView).getVisibility());
        click(R.id.rbWeak);
        waitForRows("bank.example / ann.b", "old.example / ann.o");
    }

    @Test
    public void addPasswordFromFabChecksBlanksGeneratesAndSavesEncrypted() throws Exception {
        seed("", cred(ANN, "bank.example", "ann.b", "money", false, false));
        openVault("bank.example / ann.b");
        // Nothing is shared with or by ann here, so the Sharing list ends up empty or hidden.
        click(R.id.llSharingTab);
        waitForRows();

        View fab = activity.findViewById(R.id.fabAddPassword);
        // The FAB belongs to the activity layout, so it is checked there rather than through root.
        waitFor(() -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.llAddPassword).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.radioGroupByWithMe).getVisibility());
        // Opening the form swaps the radio group for the form, focuses the url field and brings
        // back ann's own list, even though the tab was Sharing.
        assertTrue(root.findViewById(R.id.edtUrl).hasFocus());
        waitForRows("bank.example / ann.b");

        EditText url = root.findViewById(R.id.edtUrl);
        EditText id = root.findViewById(R.id.edtId);
        EditText password = root.findViewById(R.id.edtPassword);
        // Each row leaves exactly one of url, id and password blank.
        String[][] blanks = {{"", "ann.n", "Pw"}, {"new.example", "", "Pw"}, {"new.example", "ann.n", ""}};
        for (String[] b : blanks) {
            url.setText(b[0]);
            id.setText(b[1]);
            password.setText(b[2]);
            // Counting toasts proves each click raised exactly one new toast, not just that the
            // text matches an old one.
            int toasts = ShadowToast.shownToastCount();
            click(R.id.btnSavePassword);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals("Blank fields are not allowed", ShadowToast.getTextOfLatestToast());
        }
        // No blank save reached the server; only the seeded entry is stored.
        assertEquals(1, annOnServer().size());

        password.setText("");
        click(R.id.btnGeneratePassword);
        // The generated password is shown as the button's own text.
        String generated = text(root, R.id.btnGeneratePassword);
        assertEquals(12, generated.length());
        // The lookaheads require at least one lower-case letter, one upper-case letter, one digit
        // and one other character anywhere in the 12.
        assertTrue(generated.matches("(?=.*[a-z])(?=.*[A-Z])(?=.*[0-9])(?=.*[^A-Za-z0-9]).*"));
        assertEquals(View.VISIBLE, root.findViewById(R.id.imgCopyPassword).getVisibility());
        click(R.id.imgShowHidePassword);
        click(R.id.imgCopyPassword);
        // The copy icon fills the password field with the generated text.
        assertEquals(generated, password.getText().toString());
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        click(R.id.imgShowHidePassword);
        // The show/hide icon alternates between the masking and the plain transformation on each
        // click.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(R.id.imgShowHidePassword);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        url.setText("new.example");
        id.setText("ann.n");
        click(R.id.btnSavePassword);
        assertEquals("Credential added successfully", ShadowToast.getTextOfLatestToast());
        // All three fields are empty after a successful save, since their concatenation is empty.
        assertEquals("", url.getText().toString() + id.getText() + password.getText());

        // Index 1 is the first entry this test saved, after the seeded one.
        UserCredentialGet.Datum saved = annOnServer().get(1);
        assertEquals("new.example", saved.getUrl());
        assertEquals("ann.n", saved.getObject().getUsername());
        // The app decrypted it with ann's private key, so it travelled RSA-encrypted.
        assertEquals(generated, saved.getObject().getPassword());
        // Twelve characters with all four classes are STRONG under the strength rules, so the weak
        // flag sent is false.
        assertFalse(saved.getWeak_or_strong());
        assertFalse(saved.getDisable());

        // 5000 ms covers the debounce and the refresh it starts, so the new entry appears in Mine.
        debounce(5000);
        waitForRows("bank.example / ann.b", "new.example / ann.n");
        assertEquals("(2)", text(root, R.id.txtMineValue));

        // Ten or more characters without lower case are weak, and listed under Vulnerable.
        url.setText("weak.example");
        id.setText("ann.w");
        // QWERTYUI12!! has no lower-case letter, so it is MEDIUM, which sets the weak flag.
        password.setText("QWERTYUI12!!");
        click(R.id.btnSavePassword);
        assertTrue(annOnServer().get(2).getWeak_or_strong());
        debounce(5000);
        idleFor(200); // the refresh's scroll back to the form
        click(R.id.llVulnerableTab);
        // Only the weak entry is listed, because the two saved before it are strong.
        waitForRows("weak.example / ann.w");

        // The user leaves the vault for the add screen before the save has been answered.
        click(R.id.llMineTab);
        url.setText("left.example");
        id.setText("ann.l");
        password.setText("Left#pass12");
        // The save and the switch to the add screen happen in one step. The pending transaction
        // runs at once, so the fragment is replaced before the save is answered.
        settle(() -> {
            root.findViewById(R.id.btnSavePassword).performClick();
            activity.findViewById(R.id.topadd).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
        });
        // The request still reached the server as ann's fourth entry; this reads the top-level
        // username rather than the object's.
        assertEquals("ann.l", annOnServer().get(3).getUsername());
    }
}
