/*
 * Hashes the given bytes with MD5 and returns the 16-byte digest as 32 lowercase hexadecimal
 * characters.
 */
package com.solsano.mlyx.wxapi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of bytes as lowercase hex (WeChat pay signs and nonces)
 */
public class Md5Utils {

    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte such as -1 into 255, so it prints as "ff",
                // and every byte gives exactly two digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
