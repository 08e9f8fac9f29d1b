package ai.norlafen.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ai.norlafen.android.utils.PasswordStrength;
import ai.norlafen.android.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the vault's add form rests on: the strength levels behind "weakorstrong", and the password rule. */
@RunWith(RobolectricTestRunner.class)
public class VaultRulesTest {

    @Test
    public void strengthLevelsAndTheWeakFlagSentWithACredential() {
        assertEquals(PasswordStrength.WEAK, PasswordStrength.calculateStrength("Abcdef1!x"));          // 9 chars
        assertEquals(PasswordStrength.STRONG, PasswordStrength.calculateStrength("Abcdefg1!x"));       // 10
        assertEquals(PasswordStrength.STRONG, PasswordStrength.calculateStrength("Abcdefghijkl1!x"));  // 15
        assertEquals(PasswordStrength.VERY_STRONG, PasswordStrength.calculateStrength("Abcdefghijklm1!x"));
        // Ten or more characters lacking one class are medium.
        for (String missing : new String[]{"abcdefgh1!", "ABCDEFGH1!", "Abcdefghi!", "Abcdefghi1"}) {
            assertEquals(missing, PasswordStrength.MEDIUM, PasswordStrength.calculateStrength(missing));
        }
        // A second digit or symbol is no lower-case letter.
        assertEquals(PasswordStrength.MEDIUM, PasswordStrength.calculateStrength("QWERTYUI12!!"));
        // weakorstrong is true for weak and medium passwords only.
        assertTrue(Util.passwordStrength("Abcdef1!x"));
        assertTrue(Util.passwordStrength("abcdefgh1!"));
        assertFalse(Util.passwordStrength("Abcdefg1!x"));
        assertFalse(Util.passwordStrength("Abcdefghijklm1!x"));
    }

    @Test
    public void validPasswordNeedsLeadingUpperDigitLowerSymbolAndEightToFifty() {
        assertTrue(Util.isValidPassword("Abcdef1@"));
        assertTrue(Util.isValidPassword("A1@" + "b".repeat(47)));
        String[] invalid = {null, "", "abcdef1@", "1Abcdef@", "Abcdefg@", "ABCDEF1@", "Abcdefg1",
                "Abcdef1!", "Abcd 1@xy", "Abc1@xy", "A1@" + "b".repeat(48)};
        for (String p : invalid) {
            assertFalse(String.valueOf(p), Util.isValidPassword(p));
        }
    }
}
