/*
 * Runs CatalystRegistry.updateResourceInRegistry against a notification resource written into a
 * JUnit temporary directory, then reads the file back and checks each tns element. The system
 * properties set before each test point the registry root and the crypto key file into that
 * directory, and they are cleared afterwards so later tests do not inherit them.
 */
package com.ca.sam.common.catalyst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SMTP settings of a registry resource are rewritten in place, the password encrypted; an
 * empty password is stored empty, and a resource the registry lacks is not written.
 */
class CatalystRegistryTest {

    @TempDir
    Path dir;

    @BeforeEach
    void registry() {
        // Set before any update call; the registry:/usm/notification.xml name resolves under this
        // root, which is where the test writes the file.
        System.setProperty("com.ca.ssa.registry.dir", dir.resolve("registry").toString());
        System.setProperty("com.ca.crypto.keyfile", dir.resolve("crypto.key").toString());
    }

    @AfterEach
    void clear() {
        System.clearProperty("com.ca.ssa.registry.dir");
        System.clearProperty("com.ca.crypto.keyfile");
    }

    private static String element(String xml, String name) {
        // The greedy group is enough here because each element sits on its own line and '.' does
        // not cross line breaks; if the element is missing, the failure message is the whole XML.
        Matcher m = Pattern.compile("<tns:" + name + ">(.*)</tns:" + name + ">").matcher(xml);
        assertTrue(m.find(), xml);
        return m.group(1);
    }

    @Test
    void smtpSettingsAreStoredInTheRegistry() throws Exception {
        Path resource = dir.resolve("registry/usm/notification.xml");
        Files.createDirectories(resource.getParent());
        Files.write(resource, ("<tns:notification xmlns:tns=\"urn:usm\">\n  <tns:smtpHost>old.host</tns:smtpHost>\n"
            + "  <tns:smtpPassword></tns:smtpPassword>\n  <tns:mailFrom>a@old</tns:mailFrom>\n  <tns:mailTo>b@old</tns:mailTo>\n"
            + "  <tns:retries>3</tns:retries>\n</tns:notification>\n").getBytes(StandardCharsets.UTF_8));

        CatalystRegistry.updateResourceInRegistry("registry:/usm/notification.xml", "smtp.example", "s3cret", "ops@example", "team@example");
        String xml = new String(Files.readAllBytes(resource), StandardCharsets.UTF_8);
        assertEquals("smtp.example", element(xml, "smtpHost"));
        assertEquals("ops@example", element(xml, "mailFrom"));
        assertEquals("team@example", element(xml, "mailTo"));
        // retries is not among the update's arguments, so it shows that elements the call does not
        // touch are kept as they were.
        assertEquals("3", element(xml, "retries"));
        String stored = element(xml, "smtpPassword");
        // Only non-emptiness and the absence of the plain text are asserted; the exact encrypted
        // form is not.
        assertFalse(stored.isEmpty());
        assertFalse(stored.contains("s3cret"));

        // A password of a single space is written as an empty element.
        CatalystRegistry.updateResourceInRegistry("registry:/usm/notification.xml", "smtp2.example", " ", "ops@example", "team@example");
        xml = new String(Files.readAllBytes(resource), StandardCharsets.UTF_8);
        assertEquals("", element(xml, "smtpPassword"));
        assertEquals("smtp2.example", element(xml, "smtpHost"));

        assertThrows(FileNotFoundException.class, () -> CatalystRegistry.updateResourceInRegistry("registry:/usm/none.xml",
            "smtp.example", "s3cret", "ops@example", "team@example"));
        // Besides throwing, the call must not create a file for the resource it could not find.
        assertFalse(Files.exists(dir.resolve("registry/usm/none.xml")));
    }
}
