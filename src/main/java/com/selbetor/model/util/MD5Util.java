/*
 * Hashes text with MD5 and renders the 16-byte digest as 32 hex digits with no separator; the two
 * public methods differ only in the charset that turns the text into bytes.
 */
package com.selbetor.model.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as 32 lower-case hex digits. */
public class MD5Util {

    /** Digest of the text's bytes in the platform charset. */
    public static String md5(String text) {
        return md5(text, Charset.defaultCharset());
    }

    /**
     * Fixed UTF-8 bytes, so the digest doesn't depend on the device's default charset.
     */
    public static String md5UTF8(String text) {
        return md5(text, StandardCharsets.UTF_8);
    }

    private static String md5(String text, Charset charset) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            return DataUtil.toHex(digest, "");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is unchecked and callers need no
            // catch.
            throw new IllegalStateException(e);
        }
    }
}
