/*
 * Static helpers for the server protocol code: hex and SHA-1 digests, an RC4 keystream cipher,
 * Base64-to-UTF-8 decoding and Gson parsing. sha1StrLowerCase builds on byte2HexStr, and the other
 * methods stand alone.
 */
package com.calmeto.smartclient.utils;

import android.util.Base64;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Formatting, hashing and cipher helpers for the server protocol.
 */
public final class Misc {
    /**
     * The class holds only static methods, so it cannot be instantiated from outside.
     */
    private Misc() {
    }

    /** String.format with ASCII digits; surplus arguments are ignored. */
    public static String printf2Str(String fmt, Object... args) {
        return String.format(Locale.ROOT, fmt, args);
    }

    public static String sha1StrLowerCase(byte[] data) {
        try {
            // SHA-1 gives 20 bytes, so the result is 40 lower-case hex digits. Every Java platform
            // must provide SHA-1, so the catch only rethrows.
            return byte2HexStr(MessageDigest.getInstance("SHA-1").digest(data)).toLowerCase(Locale.ROOT);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** RC4 of data under key; the same call decrypts. */
    public static byte[] rc4enc(byte[] key, byte[] data) {
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) s[i] = i;
        // Key schedule: each key byte, cycled by i % key.length, drives one of 256 swaps. An empty
        // key throws ArithmeticException.
        for (int i = 0, j = 0, t; i < 256; i++) {
            j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
            t = s[i]; s[i] = s[j]; s[j] = t;
        }
        byte[] out = new byte[data.length];
        // i and j start at 0 on each call, so every call begins the keystream afresh and no state
        // carries over between calls.
        for (int n = 0, i = 0, j = 0, t; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + s[i]) & 0xff;
            t = s[i]; s[i] = s[j]; s[j] = t;
            out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xff]);
        }
        return out;
    }

    /** Upper-case hex. */
    public static String byte2HexStr(byte[] data) {
        StringBuilder b = new StringBuilder();
        // x & 0xff keeps negative bytes from sign-extending, so byte -1 becomes 255 and prints as
        // "FF".
        for (byte x : data) b.append(String.format(Locale.ROOT, "%02X", x & 0xff));
        return b.toString();
    }

    public static String base64dec(String text) {
        // Bad Base64 input makes Base64.decode throw IllegalArgumentException, which is not caught
        // here.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public static <T> T json2type(String json, Type type) {
        // A new Gson is made per call. A null or empty json gives null.
        return new Gson().fromJson(json, type);
    }
}
