/*
 * Encrypts and decrypts bytes with AES, using a key derived from a string. cipher builds the
 * Cipher for either mode, so both directions derive the key the same way. encrypt passes failures
 * to its caller, while decrypt turns any failure, such as a wrong key or corrupted data, into
 * null.
 */
package com.renretra.core;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a key made from a string (its MD5 digest)
 */
public final class CipherUtil {

    public static byte[] encrypt(byte[] data, String key) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data);
    }

    /**
     * @return the plain bytes, null when the data can't be decrypted with the key
     */
    public static byte[] decrypt(byte[] data, String key) {
        try {
            return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        // The MD5 digest is 16 bytes, so the key is AES-128; the same string, taken as UTF-8,
        // always gives the same key.
        byte[] digest = MessageDigest.getInstance(EncryptorType.MD5.name()).digest(key.getBytes(StandardCharsets.UTF_8));
        // Only the algorithm name is given, so the mode and padding are the provider's defaults,
        // and both directions get the same ones.
        Cipher cipher = Cipher.getInstance(EncryptorType.AES.name());
        cipher.init(mode, new SecretKeySpec(digest, EncryptorType.AES.name()));
        return cipher;
    }
}
