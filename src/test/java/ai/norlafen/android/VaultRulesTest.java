/*
 * Robolectric tests pin the password rules and the tag filter's selection. They call
 * PasswordStrength.calculateStrength, Util.passwordStrength, Util.isValidPassword and
 * SearchTagsAdapter directly, with no backend involved.
 */
package ai.norlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.norlafen.android.model.UserTagsGet;
import ai.norlafen.android.ui.SearchTagsAdapter;
import ai.norlafen.android.utils.PasswordStrength;
import ai.norlafen.android.utils.Util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the vault rests on: the strength levels behind "weakorstrong", the password rule, and the tag filter's selection. */
@RunWith(RobolectricTestRunner.class)
public class VaultRulesTest {

    @Test
    public void strengthLevelsAndTheWeakFlagSentWithACredential() {
        // All four character classes are present, so only length decides here: 9 gives WEAK, 10
        // and 15 give STRONG, and 16 gives VERY_STRONG.
        assertEquals(PasswordStrength.WEAK, PasswordStrength.calculateStrength("Abcdef1!x"));          // 9 chars
        assertEquals(PasswordStrength.STRONG, PasswordStrength.calculateStrength("Abcdefg1!x"));       // 10
        assertEquals(PasswordStrength.STRONG, PasswordStrength.calculateStrength("Abcdefghijkl1!x"));  // 15
        assertEquals(PasswordStrength.VERY_STRONG, PasswordStrength.calculateStrength("Abcdefghijklm1!x"));
        // Ten or more characters lacking one class are medium.
        for (String missing : new String[]{"abcdefgh1!", "ABCDEFGH1!", "Abcdefghi!", "Abcdefghi1"}) {
            // Each string has ten characters and lacks exactly one class, in the order upper,
            // lower, digit, symbol; it also serves as the failure message.
            assertEquals(missing, PasswordStrength.MEDIUM, PasswordStrength.calculateStrength(missing));
        }
        // A second digit or symbol is no lower-case letter.
        assertEquals(PasswordStrength.MEDIUM, PasswordStrength.calculateStrength("QWERTYUI12!!"));
        // weakorstrong is true for weak and medium passwords only.
        assertTrue(Util.passwordStrength("Abcdef1!x"));
        // abcdefgh1! is MEDIUM above, so ten characters still set the flag when a class is
        // missing.
        assertTrue(Util.passwordStrength("abcdefgh1!"));
        // STRONG is the lowest level that clears the flag.
        assertFalse(Util.passwordStrength("Abcdefg1!x"));
        assertFalse(Util.passwordStrength("Abcdefghijklm1!x"));
    }

    @Test
    public void aTappedTagTurnsEveryTagOfItsNameToTheInverseOfItsState() {
        // Two names differ only in case, and no tag starts selected.
        List<UserTagsGet.Datum> tags = new Gson().fromJson("[{\"name\":\"Work\",\"selected\":false},"
                + "{\"name\":\"work\",\"selected\":false},{\"name\":\"home\",\"selected\":false}]",
                new TypeToken<List<UserTagsGet.Datum>>() {}.getType());
        SearchTagsAdapter adapter = new SearchTagsAdapter(RuntimeEnvironment.getApplication(), item -> { });
        adapter.setSearch(tags);
        adapter.setSelected(tags.get(0));
        // Tapping Work also selected work but not home, so the name match ignores case; the names
        // come back comma-joined in list order.
        assertEquals("Work,work", adapter.getSelectedItems());
    }

    @Test
    public void validPasswordNeedsLeadingUpperDigitLowerSymbolAndEightToFifty() {
        assertTrue(Util.isValidPassword("Abcdef1@"));
        // The three required characters plus 47 make 50, the longest accepted.
        assertTrue(Util.isValidPassword("A1@" + "b".repeat(47)));
        // In order: null, empty, no upper case, digit first, no digit, no lower case, no symbol,
        // '!' where '@' passes, a space, seven characters, 51 characters.
        String[] invalid = {null, "", "abcdef1@", "1Abcdef@", "Abcdefg@", "ABCDEF1@", "Abcdefg1",
                "Abcdef1!", "Abcd 1@xy", "Abc1@xy", "A1@" + "b".repeat(48)};
        for (String p : invalid) {
            // String.valueOf turns the null entry into the message "null".
            assertFalse(String.valueOf(p), Util.isValidPassword(p));
        }
    }
}
