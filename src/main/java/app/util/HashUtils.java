/*
 * Turns strings into MD5 digests written as lowercase hexadecimal text.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash helpers.
 */
public class HashUtils {

    /**
     * Returns a lowercase hexadecimal MD5 digest for the provided input.
     */
    public static String md5(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null value throws NullPointerException here.
            digest.update(value.getBytes());
            byte[] bytes = digest.digest();
            StringBuffer buffer = new StringBuffer();
            for (int index = 0; index < bytes.length; index++) {
                // Masking turns the signed byte into 0 to 255 and %02x pads to two digits, so byte
                // -1 becomes ff and 16 digest bytes give 32 characters.
                buffer.append(String.format("%02x", bytes[index] & 0xff));
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException exception) {
            exception.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers get an empty string.
        return "";
    }
}
