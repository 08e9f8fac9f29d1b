package ai.norlafen.android.auth;

import ai.norlafen.android.MainApplication;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text kept on the device, such as the stored login response, with AES-GCM. The 256-bit
 * key is made on first use and kept in the app's private preferences, so text encrypted in one
 * run can be decrypted in the next. Output is Base64 of the 12-byte IV followed by the cipher text
 * and tag.
 */
public final class EncryptionUtils {

    private static final String TAG = EncryptionUtils.class.getSimpleName();
    private static final String KEY_FILE = "encryption-key";
    private static final String KEY_NAME = "aes_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    /**
     * The key last loaded, used when a caller passes no context and no application is running.
     */
    private static SecretKey sKey;

    private EncryptionUtils() {
    }

    /**
     * Encrypts plainText with the app key. The context may be null once the app has started.
     */
    public static String encrypt(Context context, String plainText) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(context), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] out = ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array();
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    /**
     * Reverses encrypt. Returns null for null or empty input, and for text that was not made
     * with this app's key or was altered since, so such text reads as nothing stored.
     */
    public static String decrypt(Context context, String cipherText) {
        if (TextUtils.isEmpty(cipherText)) {
            return null;
        }
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            GCMParameterSpec spec = new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH);
            cipher.init(Cipher.DECRYPT_MODE, key(context), spec);
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w(TAG, "decrypt: cannot decrypt stored text", e);
            return null;
        }
    }

    /**
     * Loads the key from the preferences of the given context, else of the running application,
     * creating and saving it the first time. With neither, the key loaded earlier is used.
     */
    private static synchronized SecretKey key(Context context) throws GeneralSecurityException {
        Context app = context != null
                ? context.getApplicationContext() : MainApplication.getInstance();
        if (app == null) {
            if (sKey == null) {
                throw new IllegalStateException("No context to load the encryption key from");
            }
            return sKey;
        }
        SharedPreferences prefs = app.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
        String stored = prefs.getString(KEY_NAME, null);
        if (stored == null) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            stored = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            prefs.edit().putString(KEY_NAME, stored).commit();
        }
        sKey = new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        return sKey;
    }
}
