/*
 * Hashes bytes with MD5 and writes the 16-byte digest as 32 lower-case hex characters.
 */
package com.ZalteZa.wxpay;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helper: the MD5 of the bytes as lower-case hex.
 */
public class a {

    public static String a(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 keeps negative bytes as two digits; for example, -1 gives
                // "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
