/*
 * Rates a password into one of four levels, each carrying a string resource for its label and a
 * boolean that is true only for WEAK and MEDIUM. calculateStrength scans the characters once to
 * note which classes appear, then scores by length and by whether every required class was seen.
 */
package ai.norlafen.android.utils;

import ai.norlafen.android.R;

import android.content.Context;

public enum PasswordStrength {
    WEAK(R.string.password_strength_weak, true),
    MEDIUM(R.string.password_strength_medium, true),
    STRONG(R.string.password_strength_strong, false),
    VERY_STRONG(R.string.password_strength_very_strong, false);

    final int resId;
    final boolean status;

    static final boolean REQUIRE_SPECIAL_CHARACTERS = true;
    static final boolean REQUIRE_UPPER_CASE = true;
    static final boolean REQUIRE_DIGITS = true;
    static final boolean REQUIRE_LOWER_CASE = true;
    /**
     * Passwords shorter than 10 characters are always WEAK; more than 15 characters with all
     * required classes reach VERY_STRONG.
     */
    static final int REQUIRED_LENGTH = 10;
    static final int MAXIMUM_LENGTH = 15;

    PasswordStrength(int resId, boolean status) {
        this.resId = resId;
        this.status = status;
    }

    /**
     * Resolves the label through the given context's resources, so it follows that context's
     * locale.
     */
    public CharSequence getText(Context ctx) {
        return ctx.getText(resId);
    }

    public boolean getStatus() {
        return status;
    }

    public static PasswordStrength calculateStrength(String password) {
        int currentScore = 0;
        boolean sawUpper = false;
        boolean sawLower = false;
        boolean sawDigit = false;
        boolean sawSpecial = false;

        // password must be non-null. Each character sets at most one flag through the else-if
        // chain; a branch is skipped once its flag is set, so later characters of that class fall
        // through to tests that do not match them.
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);

            if (!sawSpecial && !Character.isLetterOrDigit(c)) {
                sawSpecial = true;
            } else if (!sawDigit && Character.isDigit(c)) {
                sawDigit = true;
            } else if (!sawUpper || !sawLower) {
                if (Character.isUpperCase(c)) {
                    sawUpper = true;
                } else if (Character.isLowerCase(c)) {
                    sawLower = true;
                }
            }
        }

        // Short passwords stay weak; long ones score by character classes and length
        if (password.length() >= REQUIRED_LENGTH) {
            // With every REQUIRE flag true, all four classes must appear; setting a flag to false
            // drops that class from the test.
            if ((!REQUIRE_SPECIAL_CHARACTERS || sawSpecial) &&
                    (!REQUIRE_UPPER_CASE || sawUpper) &&
                    (!REQUIRE_LOWER_CASE || sawLower) &&
                    (!REQUIRE_DIGITS || sawDigit)) {
                // Example: "Abcdefgh1!" has 10 characters and all classes, so it scores 2
                // (STRONG); six more letters make 16 characters and score 3; "abcdefghij" lacks
                // upper case, digit and special, so it scores 1 (MEDIUM).
                if (password.length() > MAXIMUM_LENGTH) {
                    currentScore = 3;
                } else {
                    currentScore = 2;
                }
            } else {
                currentScore = 1;
            }
        }

        switch (currentScore) {
            case 0: return WEAK;
            case 1: return MEDIUM;
            case 2: return STRONG;
            case 3: return VERY_STRONG;
            // The score is only ever 0 to 3, so this branch is not reached.
            default: return VERY_STRONG;
        }
    }
}
