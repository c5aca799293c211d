package com.ca.sam.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The password cipher of the console and its server: AES-128 in CBC mode with PKCS5 padding and
 * a fresh random IV per value. The byte form gives the IV followed by the cipher text; the String
 * form is that, Base64 encoded, of the UTF-8 bytes of the text. Both sides use the one built-in
 * key, so whatever one of them stores (saved log-ins, connection passwords in the configuration
 * files, single sign-on redirects) the other reads back.
 */
public class Encryptor {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static final int IV_LENGTH = 16;

    private static final Encryptor INSTANCE = new Encryptor();

    private final SecretKeySpec key;

    private final SecureRandom random = new SecureRandom();

    private Encryptor() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("com.ca.sam.util.Encryptor".getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Encryptor getInstance() {
        return INSTANCE;
    }

    public String encrypt(String data) throws Exception {
        return Base64.getEncoder().encodeToString(encrypt(data.getBytes(StandardCharsets.UTF_8)));
    }

    public String decrypt(String data) throws Exception {
        return new String(decrypt(Base64.getDecoder().decode(data.trim())), StandardCharsets.UTF_8);
    }

    public byte[] encrypt(byte[] data) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(data);
        byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    /**
     * @throws Exception when data is not a value encrypt gave (too short, or a padding fault)
     */
    public byte[] decrypt(byte[] data) throws Exception {
        if (data == null || data.length < 2 * IV_LENGTH) {
            throw new IllegalArgumentException("not an encrypted value");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
