package com.rendato.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * AESEncryption's command line form "decrypt &lt;file&gt; &lt;param&gt;": it finds the param in
 * the file and prints the decrypted value after it. main only runs with CA_SPEC set, so it runs in
 * a child JVM.
 */
class AESEncryptionTest {

    @TempDir
    Path dir;

    private static String run(String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String[] cmd = new String[args.length + 4];
        cmd[0] = java;
        cmd[1] = "-cp";
        // the child needs AESEncryption, the Encryptor and commons-codec
        cmd[2] = location(AESEncryption.class) + File.pathSeparator + location(com.ca.sam.util.Encryptor.class)
            + File.pathSeparator + location(org.apache.commons.codec.binary.Base64.class);
        cmd[3] = AESEncryption.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        pb.environment().put("CA_SPEC", "1");
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        p.waitFor();
        return out;
    }

    private static String location(Class<?> c) throws Exception {
        return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    }

    @Test
    void decryptsTheParamOfAFile() throws Exception {
        String stored = AESEncryption.byteArrToString(new AESEncryption().encrypt("db-secret".toCharArray()));
        Path file = dir.resolve("app.properties");
        Files.write(file, Arrays.asList("user= sam", "pwd= " + stored + " "), StandardCharsets.UTF_8);

        assertEquals("db-secret", run("decrypt", file.toString(), "pwd="));
        assertEquals("token= not found in " + file, run("decrypt", file.toString(), "token="));
    }
}
