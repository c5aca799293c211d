/*
 * Compiles a Greeting class into the temporary directory with the system compiler, registers that
 * directory with FileClassLoaderManager and loads the class by name. It then recompiles Greeting
 * with a new text, renews the loader for that class file and checks that forName returns a
 * different Class that gives the new text. The system compiler must be present, so the test needs
 * a JDK to run.
 */
package com.rendato.util.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Classes are loaded from a watched directory's class files, and a changed class file is loaded
 * again in its new version once its loader is renewed.
 */
class FileClassLoaderManagerTest {

    @TempDir
    Path dir;

    private void compile(String greeting) throws Exception {
        Path src = dir.resolve("src/Greeting.java");
        Files.createDirectories(src.getParent());
        Files.write(src, ("public class Greeting implements java.util.function.Supplier<String> {"
            + " public String get() { return \"" + greeting + "\"; } }").getBytes(StandardCharsets.UTF_8));
        // run returns 0 on success; the null streams leave the compiler's messages on the standard
        // streams.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.resolve("classes").toString(), src.toString()));
    }

    @SuppressWarnings("unchecked")
    private static String greet(Class<?> c) throws Exception {
        // The loaded class is reached only through Supplier, a platform type, since Greeting is
        // compiled outside the test's class path.
        return ((Supplier<String>) c.getDeclaredConstructor().newInstance()).get();
    }

    @Test
    void classesAreLoadedFromTheDirectoryAndReloaded() throws Exception {
        compile("hello");
        File classes = dir.resolve("classes").toFile();
        FileClassLoaderManager.addDirectory(classes.getPath());

        Class<?> first = FileClassLoaderManager.forName("Greeting");
        assertEquals("hello", greet(first));

        compile("good morning");
        // forName is expected to give the new version only once reloadInstance has been called for
        // the changed class file.
        FileClassLoaderManager.reloadInstance(new File(classes, "Greeting.class"));
        Class<?> second = FileClassLoaderManager.forName("Greeting");
        assertNotSame(first, second);
        assertEquals("good morning", greet(second));

        // A name with no class file in the directory is expected to raise ClassNotFoundException.
        assertThrows(ClassNotFoundException.class, () -> FileClassLoaderManager.forName("Farewell"));
    }
}
