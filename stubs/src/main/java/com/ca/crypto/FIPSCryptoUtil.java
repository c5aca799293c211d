/*
 * Stand-in for FIPSCryptoUtil of the maker's crypto library (com.ca.crypto), which no reachable
 * registry serves. Encrypts with AES-256/GCM through javax.crypto. The key is kept in the file named
 * by the system property com.ca.crypto.keyfile (default .fipscrypto.key in the user's home),
 * made with a random key on first use. The result is Base64 of the 12-byte IV and the cipher text.
 */
package com.ca.crypto;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FIPSCryptoUtil {

    private static final SecureRandom random = new SecureRandom();

    FIPSCryptoUtil() {
    }

    public String encrypt(String text) throws GeneralSecurityException, IOException {
        byte[] iv = new byte[12];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }

    private static synchronized byte[] key() throws GeneralSecurityException, IOException {
        File file = new File(System.getProperty("com.ca.crypto.keyfile",
                new File(System.getProperty("user.home"), ".fipscrypto.key").getPath()));
        if (!file.exists()) {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, random);
            Files.write(file.toPath(), generator.generateKey().getEncoded());
        }
        return Files.readAllBytes(file.toPath());
    }
}
