/*
 * Hashes UTF-8 text into lower-case hex. sign uses MD5, and NutsGameUtils.getSha1 goes through the
 * same digest with SHA-1.
 */
package com.weltario.play.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MacUtils {
    /** Lower-case hex MD5 of the UTF-8 text (the init.do "mac"). */
    public static String sign(String text) {
        return digest("MD5", text);
    }

    static String digest(String algorithm, String text) {
        try {
            byte[] d = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // "%02x" gives each byte exactly two hex digits, so a 16-byte MD5 becomes 32
            // characters and a 20-byte SHA-1 becomes 40.
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
