/*
 * Checks that ManageMTC finds the mtc_*.xml file next to the path it is given, records that file
 * in the SAMObjs, and replaces only the password value on the marked line. A second change with
 * the now outdated old password must throw and leave every line as it was.
 */
package com.ca.sam.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MTC password lives in the password attribute of the marked element of the directory's
 * mtc_*.xml file, whatever its node name: it is replaced once the old one is checked.
 */
class ManageMTCTest {

    @TempDir
    Path dir;

    @Test
    void changesThePasswordAttributeOfTheNodesFile() throws Exception {
        // A file without the mtc_ prefix sits in the same directory, so the lookup has to choose
        // by name.
        Files.write(dir.resolve("readme.txt"), Arrays.asList("not a config file"), StandardCharsets.UTF_8);
        Path file = dir.resolve("mtc_node7.xml");
        // The port attribute after the password lets the test see that only the value between the
        // quotes is replaced.
        Files.write(file, Arrays.asList("<mtc>", "  <connection user=\"sam\" password=\"" + Encryptor.getInstance().encrypt("old-pw")
            + "\" port=\"7070\"/>", "</mtc>"), StandardCharsets.UTF_8);
        // No file named mtc_.xml exists; the test later expects getFileLoc to name mtc_node7.xml.
        SAMObjs so = new SAMObjs(dir.resolve("mtc_.xml").toString(), "<connection ");

        new ManageMTC().setPassword(so, "old-pw", "new-pw", Encryptor.getInstance().encrypt("new-pw"), null);

        assertEquals(file.toString(), so.getFileLoc());
        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        String line = lines.get(1);
        // The split keeps the text between password=" and the next quote, which must decrypt to
        // new-pw.
        assertEquals("new-pw", EncryptDecrypt.initDecryptor(line.split("password=\"")[1].split("\"")[0]));
        assertEquals("\" port=\"7070\"/>", line.substring(line.lastIndexOf("\" port")));

        // The stored password is now new-pw, so old-pw fails the check.
        assertThrows(Exception.class, () -> new ManageMTC().setPassword(so, "old-pw", "x", Encryptor.getInstance().encrypt("x"), null));
        assertEquals(lines, Files.readAllLines(file, StandardCharsets.UTF_8));
    }
}
