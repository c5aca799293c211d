package com.ca.sam.util;

/**
 * The decrypting side of the password utilities: reads back the passwords stored in the
 * configuration files.
 */
public class EncryptDecrypt {

    private EncryptDecrypt() {
    }

    /**
     * @param encrypted a password as the Encryptor stores it
     * @return the password in clear
     * @throws Exception when the value is not an encrypted password
     */
    public static String initDecryptor(String encrypted) throws Exception {
        return Encryptor.getInstance().decrypt(encrypted);
    }
}
