/*
 * Builds an empty trust store with the KeyStore API and a second store with two RSA key pairs
 * through the JDK's keytool program, and exports one certificate from that second store. It then
 * drives KeyStoreWrapper through importing the certificate and the other store, saving under a new
 * password, and reloading. Each wrapper call's boolean result is checked, and a final reload with
 * the old password must yield no aliases.
 */
package com.rendato.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The key-store wrapper imports a certificate file and another key store's entries, saves under
 * a new password and reloads; a wrong password loads nothing.
 */
class KeyStoreWrapperTest {

    @TempDir
    Path dir;

    /**
     * Runs the keytool next to the running JVM. Its merged output is drained before waitFor so
     * that the child cannot block on a full pipe, and any exit code other than 0 fails the test.
     */
    private static void keytool(String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }

    @Test
    void importsSavesAndReloads() throws Exception {
        String trust = dir.resolve("trust.jks").toString();
        KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading from a null stream creates an empty store, which is then written to trust.jks
        // under the password changeit.
        empty.load(null, null);
        try (FileOutputStream out = new FileOutputStream(trust)) {
            empty.store(out, "changeit".toCharArray());
        }
        String other = dir.resolve("other.jks").toString();
        keytool("-genkeypair", "-keystore", other, "-storepass", "secret1", "-keypass", "secret1", "-alias", "web",
            "-dname", "CN=web.example", "-keyalg", "RSA", "-keysize", "2048");
        keytool("-genkeypair", "-keystore", other, "-storepass", "secret1", "-keypass", "secret1", "-alias", "mail",
            "-dname", "CN=mail.example", "-keyalg", "RSA", "-keysize", "2048");
        String cert = dir.resolve("web.cer").toString();
        keytool("-exportcert", "-keystore", other, "-storepass", "secret1", "-alias", "web", "-file", cert);

        KeyStoreWrapper wrapper = new KeyStoreWrapper(trust, null);
        assertTrue(wrapper.importCert(cert, "web-ca", false));
        // A certificate file that does not exist gives false rather than an exception.
        assertFalse(wrapper.importCert(dir.resolve("none.cer").toString(), "none", false));
        assertTrue(wrapper.importFromKeystore(other, "secret1"));
        // The reload below reads trust.jks with n3w-pass, which shows this save wrote back to the
        // file the wrapper was loaded from.
        assertTrue(wrapper.saveKeystore(null, "n3w-pass"));

        KeyStoreWrapper reloaded = new KeyStoreWrapper(trust, "n3w-pass");
        List<String> aliases = Collections.list(reloaded.getAliases());
        Collections.sort(aliases);
        // web-ca comes from the certificate file, and mail and web come from other.jks. The
        // aliases are sorted because the enumeration order is not fixed.
        assertEquals(List.of("mail", "web", "web-ca"), aliases);
        assertTrue(reloaded.aliasExist("web-ca"));

        // After the save, the old password no longer opens the store, and getAliases returns null
        // instead of throwing.
        assertNull(new KeyStoreWrapper(trust, "changeit").getAliases());
    }
}
