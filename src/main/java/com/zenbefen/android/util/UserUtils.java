package com.zenbefen.android.util;

import com.zenbefen.android.model.auth.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers around the logged-in user.
 */
public final class UserUtils {

    private UserUtils() {
    }

    /**
     * An id for the user that does not reveal the login: the hex SHA-256 of the login and server,
     * so the same account on the same server always gets the same id.
     */
    public static String getUserId(User user) {
        String source = user.login + "@" + user.server;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(source.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
