package com.ca.sam.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The password cipher: what it encrypts decrypts back, and what it did not encrypt is refused.
 */
class EncryptorTest {

    @Test
    void stringAndBytesRoundTrip() throws Exception {
        Encryptor enc = Encryptor.getInstance();
        String cipherText = enc.encrypt("s3cret pässword");
        assertNotEquals("s3cret pässword", cipherText);
        assertEquals("s3cret pässword", enc.decrypt(cipherText));
        // the string form is the Base64 of the byte form, so either side reads the other
        assertEquals("s3cret pässword", EncryptDecrypt.initDecryptor(cipherText));

        byte[] data = "abc".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(data, enc.decrypt(enc.encrypt(data)));
    }

    @Test
    void refusesWhatItDidNotEncrypt() {
        Encryptor enc = Encryptor.getInstance();
        assertThrows(Exception.class, () -> enc.decrypt("plain text"));
        assertThrows(Exception.class, () -> enc.decrypt(new byte[10]));
    }
}
