package com.rendato.util.environment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * InstallEnvironment's main prints the install environment read from oneclick_env.properties on
 * the class path, with the Tomcat root from catalina.home; without the file it says which file
 * it needs. main runs in a child JVM, as it is started.
 */
class InstallEnvironmentTest {

    @TempDir
    Path dir;

    private String run(Path extraClassPath) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String cp = (extraClassPath == null ? "" : extraClassPath + File.pathSeparator) + System.getProperty("java.class.path");
        Process p = new ProcessBuilder(java, "-Dcatalina.home=/opt/app/tomcat", "-cp", cp, InstallEnvironment.class.getName())
            .redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    @Test
    void printsTheEnvironmentOrNamesTheMissingFile() throws Exception {
        Files.write(dir.resolve("oneclick_env.properties"), Arrays.asList("JAVA_HOME=/opt/jre", "DB_PORT=3306"), StandardCharsets.ISO_8859_1);

        Set<String> printed = new TreeSet<String>(Arrays.asList(run(dir).trim().split("\\R")));
        assertEquals(new TreeSet<String>(List.of("DB_PORT = 3306", "JAVA_HOME = /opt/jre", "SPECROOT = /opt/app/tomcat",
            "TOMCAT_ROOT = /opt/app/tomcat")), printed);

        String missing = run(null);
        assertTrue(missing.contains("Resource file: oneclick_env.properties"), missing);
    }
}
