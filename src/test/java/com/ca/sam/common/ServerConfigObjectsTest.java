/*
 * Checks three server config objects against files in a fresh temporary directory for each test.
 * UnpendPropsCfg is obtained through ContextFactory with the custom-root parameter pointing at
 * that directory, so it reads UnpendPropsConfig.xml when it starts; it is then changed, saved to
 * another file and read back. JSWEmailConfig edits a property file in place. SafeObjectInputStream
 * is fed bytes from serialize to show it reads only the class named to it.
 */
package com.ca.sam.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server's config objects: the unpend properties read from the custom directory when the
 * context object starts and saved back; the e-mail settings of the service wrapper changed in
 * place; the deserialiser that admits only the global-default classes.
 */
class ServerConfigObjectsTest {

    @TempDir
    Path dir;

    @Test
    void unpendPropertiesAreReadAtStartAndSaved() throws Exception {
        // The policy is enabled, severity change is "All", the alert user attribute number is 3,
        // and ClearAssigned is true.
        Files.write(dir.resolve("UnpendPropsConfig.xml"), Arrays.asList("<PendingClearModeUpdatePolicy enabled=\"true\">",
            "  <UnPendWhen><Severity change=\"All\">true</Severity><AlertUserAttribute number=\"3\">true</AlertUserAttribute></UnPendWhen>",
            "  <WhenUnPended><ClearAssigned>true</ClearAssigned></WhenUnPended>",
            "</PendingClearModeUpdatePolicy>"), StandardCharsets.UTF_8);
        DefaultApplicationContext context = new DefaultApplicationContext();
        // The custom-root parameter is what directs the config object to this temporary directory.
        context.setParameter("com.rendato.spectrum.root.custom", ApplicationContext.APPLICATION_SCOPE, dir.toString());
        ContextFactory.registerContextObject(UnpendPropsCfg.ATTRIBUTE_NAME, UnpendPropsCfg.class);
        UnpendPropsCfg cfg = (UnpendPropsCfg) ContextFactory.getContextObject(UnpendPropsCfg.ATTRIBUTE_NAME,
            UnpendPropsCfg.ATTRIBUTE_SCOPE, context);

        // The values come from the file: change="All" sets SevALL but not SevUP, and number="3"
        // gives 3.
        assertTrue(cfg.isConfigured());
        assertTrue(cfg.getbUnPendEnabled());
        assertTrue(cfg.getSevALL());
        assertFalse(cfg.getSevUP());
        assertEquals(3, cfg.getUserAttribNum());
        assertTrue(cfg.getClearAssigned());

        cfg.setSevUP(true);
        cfg.setUserAttribNum(0);
        Path saved = dir.resolve("saved.xml");
        // save answers null when it succeeds; readConfigFile then answers true and loads the
        // changed values back.
        assertNull(cfg.save(saved.toString()));
        assertTrue(cfg.readConfigFile(saved.toString()));
        assertTrue(cfg.getSevUP());
        assertEquals(0, cfg.getUserAttribNum());
        assertTrue(cfg.getClearAssigned());

        // a missing file leaves the object unconfigured
        assertFalse(cfg.readConfigFile(dir.resolve("none.xml").toString()));
    }

    @Test
    void emailSettingsAreChangedInPlace() throws Exception {
        // The file holds a comment, the SMTP host, the sender, a commented-out jvm_restart line, a
        // line for an unlisted event, and a trailing empty line.
        Files.write(dir.resolve(JSWEmailConfig.CFG_FILE_NAME), Arrays.asList("# e-mail on JVM events",
            "wrapper.event.default.email.smtp.host=mail.local",
            "wrapper.event.default.email.sender=ops@local",
            "#wrapper.event.jvm_restart.email=TRUE",
            "wrapper.event.unknown.email=TRUE",
            ""), StandardCharsets.UTF_8);
        JSWEmailConfig cfg = new JSWEmailConfig(dir.toString());
        assertTrue(cfg.load(false));
        assertTrue(cfg.setProperty(JSWEmailConfig.EVENT.DEFAULT, JSWEmailConfig.PARAM.email_smtp_host, "smtp.example"));
        assertTrue(cfg.setProperty(JSWEmailConfig.EVENT.jvm_restart, JSWEmailConfig.PARAM.email, Boolean.FALSE));
        // jvm_kill has no line in the file, and setProperty answers false for it.
        assertFalse(cfg.setProperty(JSWEmailConfig.EVENT.jvm_kill, JSWEmailConfig.PARAM.email, Boolean.TRUE));
        assertTrue(cfg.save());

        List<String> lines = Files.readAllLines(dir.resolve(JSWEmailConfig.CFG_FILE_NAME), StandardCharsets.UTF_8);
        // Changed lines are rewritten as " key = value" with a leading space. The sender key comes
        // out as ...email.from. The commented jvm_restart line keeps its # but takes the new value
        // false. The comment, the unlisted event and the empty line are left as they were.
        assertEquals(Arrays.asList("# e-mail on JVM events",
            " wrapper.event.default.email.smtp.host = smtp.example",
            " wrapper.event.default.email.from = ops@local",
            "#wrapper.event.jvm_restart.email = false",
            "wrapper.event.unknown.email=TRUE",
            ""), lines);

        // With no config file in that directory, load answers false.
        assertFalse(new JSWEmailConfig(dir.resolve("none").toString()).load(false));
    }

    private static byte[] serialize(Object o) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(buf)) {
            out.writeObject(o);
        }
        return buf.toByteArray();
    }

    /**
     * The first case names Report and reads a Report constant back. The second names Report but
     * supplies a Date, which is refused. The third names no class at all, so even the Report bytes
     * are refused.
     */
    @Test
    void onlyGlobalDefaultClassesAreRead() throws Exception {
        String name = GlobalDefaults.Report.class.getName();
        Object report = GlobalDefaults.Report.values()[0];
        try (SafeObjectInputStream in = new SafeObjectInputStream(new ByteArrayInputStream(serialize(report)))) {
            in.setClassNameToDeserialize(name);
            assertEquals(report, in.readObject());
        }
        try (SafeObjectInputStream in = new SafeObjectInputStream(new ByteArrayInputStream(serialize(new Date())))) {
            in.setClassNameToDeserialize(name);
            assertThrows(InvalidClassException.class, in::readObject);
        }
        try (SafeObjectInputStream in = new SafeObjectInputStream(new ByteArrayInputStream(serialize(report)))) {
            assertThrows(InvalidClassException.class, in::readObject);
        }
    }
}
