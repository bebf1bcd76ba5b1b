/*
 * Computes the checksum by joining the three strings in that order, hashing their UTF-8 bytes with
 * SHA-1 and returning the digest as 40 lowercase hex digits.
 */
package com.selbetor.ecgvideo.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Signature of a video-doctor request: hex SHA-1 of appSecret + nonce + curTime. */
public class CheckSumBuilder {

    public static String getCheckSum(String appSecret, String nonce, String curTime) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest((appSecret + nonce + curTime).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops a negative byte from sign-extending, so each byte gives
                // exactly two digits, e.g. -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
