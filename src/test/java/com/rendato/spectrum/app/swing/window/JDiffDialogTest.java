/*
 * Runs JDiffDialog.main on a thread of its own with two temporary files and finds its windows
 * through Window.getWindows. It polls until a showing dialog of the right class and title prefix
 * appears. Components are gathered by walking the dialog's container tree: labels of the form
 * "Word: number" are read as the legend, and buttons are pressed by their text on the event
 * thread. An exit-refusing SecurityManager is installed only around the GUI test, and the usage
 * test captures System.out instead.
 */
package com.rendato.spectrum.app.swing.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.rendato.spectrum.app.swing.util.StandardLabels;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * JDiffDialog's main compares two files through diff and shows the differences with their
 * counts; identical files give a message instead, and a missing argument the usage. main ends
 * the VM once the window is closed; the test keeps its VM by refusing that exit.
 */
@Timeout(60)
class JDiffDialogTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    /**
     * Depth first: each child is added before its own children, so the list ends up holding every
     * component at any depth.
     */
    private static void collect(Container c, List<Component> all) {
        for (Component child : c.getComponents()) {
            all.add(child);
            if (child instanceof Container)
                collect((Container) child, all);
        }
    }

    /**
     * Polls up to 150 times at 100 ms, about 15 seconds. It looks for a showing window of exactly
     * this class, not a subclass, whose title starts with the given text, and returns null if none
     * appears.
     */
    private static Dialog waitForDialog(String title, Class<?> type) throws Exception {
        for (int i = 0; i < 150; i++) {
            for (Window w : Window.getWindows())
                if (w.getClass() == type && w.isShowing() && ((Dialog) w).getTitle().startsWith(title))
                    return (Dialog) w;
            Thread.sleep(100);
        }
        return null;
    }

    /**
     * Clicks the first AbstractButton with exactly this text, on the event thread, and waits for
     * the click to finish; throws if no button matches.
     */
    private static void press(Dialog dialog, String text) throws Exception {
        List<Component> all = new ArrayList<Component>();
        collect(dialog, all);
        for (Component c : all)
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                SwingUtilities.invokeAndWait(((AbstractButton) c)::doClick);
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** Runs main in a thread of its own; its closing System.exit is refused. */
    private static Thread startMain(String... args) {
        Thread main = new Thread(() -> {
            try {
                // When the exit at the end of main is refused, the SecurityException ends main
                // here, so the thread ends.
                JDiffDialog.main(args);
            } catch (SecurityException exitRefused) {
                // main is done
            }
        });
        main.start();
        return main;
    }

    @Test
    @SuppressWarnings("removal")
    void showsTheDifferencesOfTwoFiles() throws Exception {
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything, so only checkExit differs from having no manager:
        // every System.exit becomes a SecurityException that carries its status.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            showDifferences();
        } finally {
            // Restored even when the GUI test fails, so the refusal of exit does not outlive this
            // test.
            System.setSecurityManager(previous);
        }
    }

    private void showDifferences() throws Exception {
        Path left = dir.resolve("left.txt");
        Path right = dir.resolve("right.txt");
        // One line changes (beta to BETA) and one is appended. Which of Added or Removed counts
        // the extra line depends on direction, so either is accepted below.
        Files.write(left, Arrays.asList("alpha", "beta", "gamma"), StandardCharsets.UTF_8);
        Files.write(right, Arrays.asList("alpha", "BETA", "gamma", "delta"), StandardCharsets.UTF_8);

        Thread main = startMain(left.toString(), right.toString());
        // The diff window is matched by its exact class, JDiffDialog.
        Dialog dialog = waitForDialog("Differences", JDiffDialog.class);
        assertNotNull(dialog);
        List<Component> all = new ArrayList<Component>();
        collect(dialog, all);
        List<String> legend = new ArrayList<String>();
        // Legend labels are those whose whole text is a word, a colon, a space and a number, such
        // as "Changed: 1".
        for (Component c : all)
            if (c instanceof JLabel && ((JLabel) c).getText() != null && ((JLabel) c).getText().matches("\\w+: \\d+"))
                legend.add(((JLabel) c).getText());
        assertTrue(legend.contains("Changed: 1"), legend.toString());
        assertTrue(legend.contains("Removed: 1") || legend.contains("Added: 1"), legend.toString());
        // Closing the dialog lets main go on to its exit; join waits up to 10 seconds, and the
        // thread must be gone by then.
        press(dialog, StandardLabels.CLOSE);
        main.join(10000);
        assertFalse(main.isAlive());

        // A file compared with itself gives a message in a plain JDialog; the exact-class match
        // then picks that message and not a JDiffDialog.
        Thread same = startMain(left.toString(), left.toString());
        Dialog message = waitForDialog("Differences", javax.swing.JDialog.class);
        assertNotNull(message);
        all.clear();
        collect(message, all);
        // The message text may sit in a label or in a text component, so both kinds are searched.
        assertTrue(all.stream().anyMatch(c -> c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains("No differences")
            || c instanceof javax.swing.text.JTextComponent && ((javax.swing.text.JTextComponent) c).getText().contains("No differences")));
        // OK closes the message so that main can finish.
        press(message, "OK");
        same.join(10000);
    }

    @Test
    void oneFileGivesTheUsage() {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Output goes to an autoflushing buffer and is restored in finally, so later output
        // reaches the console again.
        System.setOut(new PrintStream(buf, true));
        try {
            // With one argument main prints the usage and returns; no exit guard is installed
            // here, so this path must not call System.exit.
            JDiffDialog.main(new String[] {"left.txt"});
        } finally {
            System.setOut(out);
        }
        // trim removes the surrounding whitespace, such as the line ending, before the exact
        // comparison.
        assertEquals("usage: JDiffDialog file1 file2", buf.toString().trim());
    }
}
