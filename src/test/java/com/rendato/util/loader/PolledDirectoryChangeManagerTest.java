/*
 * Drives PolledDirectoryChangeManager by calling scanDirectory by hand and records each listener
 * callback as text. Each scan that finds a difference is expected to report it between a begin and
 * an end callback. A scan that finds no difference reports nothing at all. The last steps check
 * that a listener removed and added again is called once per change.
 */
package com.rendato.util.loader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Directory scans report files added, changed and removed since the last scan.
 */
public class PolledDirectoryChangeManagerTest {

    /**
     * Keeps each callback as a string in arrival order, so a whole scan can be compared with one
     * assertEquals.
     */
    static class Recorder implements DirectoryChangeListener {
        final List<String> events = new ArrayList<String>();

        public void beginDirectoryChange(File directory) {
            events.add("begin");
        }

        public void endDirectoryChange(File directory) {
            events.add("end");
        }

        public void fileAdded(File file) {
            events.add("added " + file.getName());
        }

        public void fileRemoved(File file) {
            events.add("removed " + file.getName());
        }

        public void fileChanged(File file) {
            events.add("changed " + file.getName());
        }
    }

    @Test
    void scansReportDifferences(@TempDir Path dir) throws IOException {
        // The file exists before the manager is built, yet the first scan is expected to report it
        // as added.
        Files.write(dir.resolve("a.xml"), new byte[] { 1 });
        PolledDirectoryChangeManager manager = new PolledDirectoryChangeManager(dir.toFile(), null, 60000);
        Recorder recorder = new Recorder();
        manager.addDirectoryChangeListener(recorder);

        manager.scanDirectory();
        assertEquals(List.of("begin", "added a.xml", "end"), recorder.events);

        recorder.events.clear();
        manager.scanDirectory();
        assertEquals(List.of(), recorder.events);

        // a.xml grows from one byte to two, so the next scan is expected to see it changed; in the
        // expected list the change comes before the addition.
        Files.write(dir.resolve("a.xml"), new byte[] { 1, 2 });
        Files.write(dir.resolve("b.xml"), new byte[] { 3 });
        manager.scanDirectory();
        assertEquals(List.of("begin", "changed a.xml", "added b.xml", "end"), recorder.events);

        recorder.events.clear();
        Files.delete(dir.resolve("a.xml"));
        manager.scanDirectory();
        assertEquals(List.of("begin", "removed a.xml", "end"), recorder.events);

        // removed and added again before a scan: each later change is reported to it once
        manager.removeDirectoryChangeListener(recorder);
        manager.addDirectoryChangeListener(recorder);
        // This scan finds nothing new; clearing afterwards makes the next assertion cover only
        // c.xml.
        manager.scanDirectory();
        recorder.events.clear();
        Files.write(dir.resolve("c.xml"), new byte[] { 4 });
        manager.scanDirectory();
        // A single 'added' entry shows the listener is called once, not once per time it was
        // added.
        assertEquals(List.of("begin", "added c.xml", "end"), recorder.events);
    }
}
