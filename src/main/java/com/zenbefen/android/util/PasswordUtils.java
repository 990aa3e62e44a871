package com.zenbefen.android.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords never leave the app in clear text: login, sign-up and reset send a salted SHA-256
 * hash instead, with the normalised login as salt, so the same account always gives the same hash.
 */
public final class PasswordUtils {

    private PasswordUtils() {
    }

    /**
     * Base64 (no line breaks) of SHA-256(password bytes, then SHA-256 of the salt), all UTF-8.
     */
    public static String hash(String password, String salt) {
        try {
            MessageDigest saltDigest = MessageDigest.getInstance("SHA-256");
            byte[] saltHash = saltDigest.digest(salt.getBytes(StandardCharsets.UTF_8));

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(password.getBytes(StandardCharsets.UTF_8));
            digest.update(saltHash);
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every platform provides SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
