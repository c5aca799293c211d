/*
 * Exercises the installer helpers through their public calls. FileIOApp reads an input script,
 * takes replacements and writes the result with dumpDataToAppropriateFile, and ScriptFileParser
 * then reads values back from the written file. The dialog and label tests run the GUI code on
 * other threads and poll the window list until the window they expect is showing. They then
 * inspect its component tree with the recursive helpers lines and find. The class-level timeout of
 * 60 seconds bounds any of these waits that never ends.
 */
package com.rendato.util.install;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The installer's utilities: a script's placeholders replaced and written to the output file,
 * a value read back, the message dialog answering with the pressed button, and the multi-line
 * label demo splitting its text into lines.
 */
@Timeout(60)
class InstallerUtilitiesTest {

    /**
     * JUnit gives each test a fresh temporary directory in this field, so the scripts one test
     * writes are not seen by another.
     */
    @TempDir
    Path dir;

    @Test
    void fileIsRewrittenWithItsPlaceholdersReplaced() throws Exception {
        Path in = dir.resolve("start.sh.in");
        Path out = dir.resolve("start.sh");
        // The PORT line starts with two spaces, and the host placeholder follows '-Dhost=' after a
        // space, so the expected output can show a whole-line replacement next to a token
        // replacement.
        Files.write(in, Arrays.asList("#!/bin/sh", "  PORT=@PORT@", "java -Dhost= @HOST@ -jar app.jar"), StandardCharsets.UTF_8);

        FileIOApp app = new FileIOApp(in.toString(), out.toString());
        app.searchAndReplace("@HOST@", "db.local");
        // A null search key is expected to change nothing: the output differs from the input only
        // by the two other replacements.
        app.searchAndReplace(null, "ignored");
        app.searchAndReplaceLine("PORT=", "PORT=8080");
        app.dumpDataToAppropriateFile();

        // Expected result: the '#!/bin/sh' line is untouched, the whole indented PORT line becomes
        // 'PORT=8080', and only the @HOST@ token changes on the third line.
        assertEquals(Arrays.asList("#!/bin/sh", "PORT=8080", "java -Dhost= db.local -jar app.jar"),
            Files.readAllLines(out, StandardCharsets.UTF_8));
        // The input still has its three lines, so the rewrite went only to the output path.
        assertEquals(3, Files.readAllLines(in, StandardCharsets.UTF_8).size());

        ScriptFileParser script = new ScriptFileParser(out.toString());
        // searchAndReturnValue gives what follows the key on its line ('PORT=8080' gives '8080');
        // searchAndReturnNextToken skips the space after '-Dhost=' and returns the next token.
        assertEquals("8080", script.searchAndReturnValue("PORT="));
        assertEquals("db.local", script.searchAndReturnNextToken("-Dhost="));
        // A key found on no line yields null.
        assertNull(script.searchAndReturnValue("USER="));
        // The value after '-jar' keeps its leading space, hence the trim.
        assertEquals("app.jar", script.searchAndReturnValue("-jar").trim());

        // a replacement value holding '$' is written as it stands
        FileIOApp again = new FileIOApp(out.toString());
        // The search text is a regular expression with its dot escaped; the assertion below
        // expects the '$' in the replacement to appear literally rather than be read as a group
        // reference.
        again.searchAndReplaceMatch("app\\.jar", "$APP_HOME/app.jar");
        // Built with one path, FileIOApp writes back to the file it read, so the third line of
        // that same file is what changes.
        again.dumpDataToAppropriateFile();
        assertEquals("java -Dhost= db.local -jar $APP_HOME/app.jar", Files.readAllLines(out, StandardCharsets.UTF_8).get(2));
    }

    @Test
    void inputThatIsMissingLeavesTheOutputFileAlone() throws Exception {
        Path out = dir.resolve("start.sh");
        // The output file exists before the writers run, so the test can show it still holds its
        // two lines after both fail to find their input.
        Files.write(out, Arrays.asList("#!/bin/sh", "PORT=8080"), StandardCharsets.UTF_8);

        ScriptFileParser script = new ScriptFileParser(dir.resolve("missing.sh.in").toString(), out.toString());
        // Both ScriptFileParser and FileIOApp get an input path that does not exist;
        // dumpDataToAppropriateFile is expected neither to throw nor to touch the output.
        script.dumpDataToAppropriateFile();
        new FileIOApp(dir.resolve("missing.sh.in").toString(), out.toString()).dumpDataToAppropriateFile();

        assertEquals(Arrays.asList("#!/bin/sh", "PORT=8080"), Files.readAllLines(out, StandardCharsets.UTF_8));
    }

    /** The texts of the label lines (AWT labels on Windows, Swing labels elsewhere). */
    private static List<String> lines(Container c) {
        List<String> texts = new ArrayList<String>();
        // Walks the tree depth-first in component order, so labels inside nested panels are listed
        // in place; the dialog test compares the result as an ordered list.
        for (java.awt.Component child : c.getComponents()) {
            if (child instanceof Label)
                texts.add(((Label) child).getText());
            else if (child instanceof JLabel)
                texts.add(((JLabel) child).getText());
            else if (child instanceof Container)
                texts.addAll(lines((Container) child));
        }
        return texts;
    }

    /**
     * Collects every descendant of the given type, depth-first, into the caller's list and returns
     * the first one, or null when none was found; callers pass an empty list and read it
     * afterwards.
     */
    private static <T> T find(Container c, Class<T> type, List<T> all) {
        for (java.awt.Component child : c.getComponents()) {
            if (type.isInstance(child))
                all.add(type.cast(child));
            if (child instanceof Container)
                find((Container) child, type, all);
        }
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * Polls all windows every 100 ms, up to 100 times or about ten seconds, for a showing Dialog
     * with exactly this title; returns null if none appears, which the first caller checks with
     * assertNotNull.
     */
    private static Dialog showing(String title) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                    return (Dialog) w;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    void messageDialogAnswersWithThePressedButton() throws Exception {
        // showAndWait blocks until a button is pressed, so it runs on a pool thread and its answer
        // is read from the future after the click.
        CompletableFuture<String> answer = CompletableFuture.supplyAsync(
            () -> MessageDialog.showAndWait("Install", "Replace the existing files?\nThey will be lost.", "Yes,No,Cancel"));
        Dialog dialog = showing("Install");
        assertNotNull(dialog);
        assertEquals(Arrays.asList("Replace the existing files?", "They will be lost."), lines(dialog));
        List<Button> buttons = new ArrayList<Button>();
        find(dialog, Button.class, buttons);
        assertEquals(3, buttons.size());
        // The click is sent to the second button as an ActionEvent on the event dispatch thread,
        // with command 'No'; the expected answer is that same command.
        SwingUtilities.invokeAndWait(() -> buttons.get(1).dispatchEvent(
            new java.awt.event.ActionEvent(buttons.get(1), java.awt.event.ActionEvent.ACTION_PERFORMED, "No")));
        assertEquals("No", answer.get(10, TimeUnit.SECONDS));

        // one button without the delimiter: its label is padded
        CompletableFuture<String> ok = CompletableFuture.supplyAsync(() -> MessageDialog.showAndWait("Done", "Installed.", "OK"));
        Dialog done = showing("Done");
        List<Button> one = new ArrayList<Button>();
        find(done, Button.class, one);
        // The command of the single button is read from the button itself; the answer comes back
        // with five spaces on each side of 'OK'.
        SwingUtilities.invokeAndWait(() -> one.get(0).dispatchEvent(new java.awt.event.ActionEvent(one.get(0),
            java.awt.event.ActionEvent.ACTION_PERFORMED, one.get(0).getActionCommand())));
        assertEquals("     OK     ", ok.get(10, TimeUnit.SECONDS));
    }

    @Test
    void multilineLabelDemoShowsItsLinesAndThenTheNewText() throws Exception {
        // MultilineLabel.main runs on its own thread, because the test checks the first texts
        // while it runs and joins it afterwards.
        Thread demo = new Thread(() -> MultilineLabel.main(new String[0]));
        demo.start();
        Frame frame = null;
        // Same polling as showing: up to 100 tries, 100 ms apart, for a showing frame titled 'Test
        // Frame'.
        for (int i = 0; i < 100 && frame == null; i++) {
            for (Frame f : Frame.getFrames())
                if ("Test Frame".equals(f.getTitle()) && f.isShowing())
                    frame = f;
            Thread.sleep(100);
        }
        assertNotNull(frame);
        // The demo text is expected split into four labels, one of them holding a single space.
        assertEquals(Arrays.asList("Hello", "World.", " ", "This is line 2! And it's cool, cause it's working the way I want!"), lines(frame));
        // After main returns, or after 15 seconds, the first label is expected to read 'Ok!'.
        demo.join(15000);
        assertEquals("Ok!", lines(frame).get(0));
        // Disposing the frame keeps it from showing in later scans of Frame.getFrames().
        frame.dispose();
    }
}
