/*
 * Tests ManageServerConfig.setPassword on a four-line XML file that writeConfig builds in a
 * temporary directory. The marker "<dbPassword>" picks the line that holds the encrypted password.
 * One test checks that this line gets the new value and the other lines are kept. The other test
 * checks that a wrong old password throws and the file is unchanged.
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
 * Changing the password of a server configuration file: the line at the marker gets the new
 * encrypted password once the old one is checked; a wrong old password leaves the file alone.
 */
class ManageServerConfigTest {

    @TempDir
    Path dir;

    /**
     * Overwrites server.xml in the test's own directory, so each test starts from the same four
     * lines with the password encrypted as the code under test expects.
     */
    private Path writeConfig(String oldPassword) throws Exception {
        Path file = dir.resolve("server.xml");
        Files.write(file, Arrays.asList("<config>",
            "  <dbPassword>" + Encryptor.getInstance().encrypt(oldPassword) + "</dbPassword>",
            "  <dbUser>sam</dbUser>",
            "</config>"), StandardCharsets.UTF_8);
        return file;
    }

    @Test
    void changesThePasswordAtTheMarker() throws Exception {
        Path file = writeConfig("old-pw");
        SAMObjs so = new SAMObjs(file.toString(), "<dbPassword>");

        new ManageServerConfig().setPassword(so, "old-pw", "new-pw", Encryptor.getInstance().encrypt("new-pw"), null);

        List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        // Still four lines: the rewrite must neither add nor drop lines.
        assertEquals(4, lines.size());
        // The stored value is the text between the first '>' and the last '<' of the second line,
        // that is, inside <dbPassword>...</dbPassword>.
        String stored = lines.get(1).substring(lines.get(1).indexOf('>') + 1, lines.get(1).lastIndexOf('<'));
        assertEquals("new-pw", EncryptDecrypt.initDecryptor(stored));
        assertEquals("  <dbUser>sam</dbUser>", lines.get(2));
    }

    @Test
    void refusesAWrongOldPassword() throws Exception {
        Path file = writeConfig("old-pw");
        List<String> before = Files.readAllLines(file, StandardCharsets.UTF_8);
        SAMObjs so = new SAMObjs(file.toString(), "<dbPassword>");

        assertThrows(Exception.class, () -> new ManageServerConfig().setPassword(so, "guess", "new-pw",
            Encryptor.getInstance().encrypt("new-pw"), null));
        // Equal line lists before and after show that the refusal came before any write.
        assertEquals(before, Files.readAllLines(file, StandardCharsets.UTF_8));
    }
}
