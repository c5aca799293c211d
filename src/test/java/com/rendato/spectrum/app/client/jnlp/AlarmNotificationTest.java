package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.preferences.PreferenceDialog;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.util.StandardLabels;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The new-alarm notification as its user sets it: the console behind its licence check
 * against the sample data file, View → Preferences, then alarms raised at the server.
 */
@Timeout(300)
class AlarmNotificationTest {

    private static final String NO_AUDIO = "AudioClip.play(): The audio format is not supported";

    private static ConsoleUnderTest console;
    private static ConsoleView view;

    @BeforeAll
    static void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        view = console.openConsole();
        // the splash's question, a minute after the start, whether to keep waiting: yes
        console.answer = 0;
    }

    @AfterAll
    static void close() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /**
     * The Alarms group's sound preference with Critical and Major checked is saved to the
     * stand-in; a new minor alarm (its box left off) pops up unspoken, a new critical one pops up and
     * is spoken (with no audio device, the player's own error). With the pop-up preference switched
     * off, a new major alarm is spoken without a pop-up.
     */
    @Test
    void newAlarmsAreSpokenAsThePreferenceSays() throws Exception {
        JTreeTable explorer = find(view.navigationWindow.getContentPanel(), JTreeTable.class);
        waitFor(() -> explorer.getRowCount() > 0, () -> "no explorer rows");

        Window dialog = preference("Speak the new alarms of these severities");
        for (String severity : List.of("Critical", "Major")) {
            waitFor(() -> all(dialog, JLabel.class).stream().anyMatch(l -> severity.equals(l.getText()) && l.isShowing()),
                    () -> "no " + severity + " box");
            SwingUtilities.invokeAndWait(() -> all(dialog, JLabel.class).stream().filter(l -> severity.equals(l.getText()))
                    .map(l -> search(l.getParent(), JCheckBox.class)).findFirst().get().setSelected(true));
        }
        clickLater(button(dialog, StandardLabels.OK));
        waitFor(() -> !dialog.isShowing(), () -> "the window stayed open");
        String saved = new org.jdom.output.XMLOutputter().outputString(console.server.getStore().getPreferences("User:admin"));
        assertTrue(saved.matches("(?s).*name=\"critical\"[^>]*val=\"true\".*") && saved.matches("(?s).*name=\"minor\"[^>]*val=\"false\".*"), saved);

        List<String> logged = new CopyOnWriteArrayList<String>();
        org.apache.log4j.Logger.getLogger("com.rendato.log.error").addAppender(new org.apache.log4j.AppenderSkeleton() {
            protected void append(org.apache.log4j.spi.LoggingEvent event) { logged.add(event.getRenderedMessage()); }
            public void close() { }
            public boolean requiresLayout() { return false; }
        });
        raise("6", "1", "Cache cold", "The cache of the web server is cold");
        Thread.sleep(2000);
        assertTrue(!logged.contains(NO_AUDIO), "a minor alarm was spoken: " + logged);
        raise("7", "3", "Disk failed", "The disk of the database failed");
        // the clips are played through Java Sound; with no audio device, the player's own error
        boolean noAudio = javax.sound.sampled.AudioSystem.getSourceLineInfo(new javax.sound.sampled.Line.Info(javax.sound.sampled.SourceDataLine.class)).length == 0;
        if (noAudio) {
            waitFor(() -> logged.contains(NO_AUDIO), () -> "logged: " + logged);
        }

        // the pop-up switched off: a new major alarm is spoken, but pops up no more
        Window again = preference("Show a pop-up for new alarms");
        waitFor(() -> button(again, "Show a pop-up for new alarms") != null, () -> "no pop-up box");
        SwingUtilities.invokeAndWait(() -> button(again, "Show a pop-up for new alarms").doClick());
        clickLater(button(again, StandardLabels.OK));
        waitFor(() -> !again.isShowing(), () -> "the window stayed open");
        long spoken = logged.stream().filter(NO_AUDIO::equals).count();
        console.server.getStore().raiseAlarm(alarm("8", "2", "Disk slow", "The disk of the database is slow"));
        if (noAudio) {
            waitFor(() -> logged.stream().filter(NO_AUDIO::equals).count() > spoken, () -> "the major alarm was not spoken");
        }
        Thread.sleep(1000);
        assertTrue(!onEdt(AlarmNotificationTest::popups).contains("The disk of the database is slow"), onEdt(AlarmNotificationTest::popups));
    }

    /** Opens View → Preferences and selects the preference of the label. */
    private static Window preference(String label) throws Exception {
        clickLater(menuItem(view.getJMenuBar(), "Preferences..."));
        Window dialog = waitForWindow(PreferenceDialog.class);
        JTreeTable prefs = onEdt(() -> search(dialog, JTreeTable.class));
        waitFor(() -> {
            for (int r = 0; r < prefs.getRowCount(); r++) {
                prefs.expandRow(r);
                if (label.equals(String.valueOf(prefs.getValueAt(r, 0)))) {
                    prefs.setRowSelectionInterval(r, r);
                    return true;
                }
            }
            return false;
        }, () -> "no preference " + label);
        return dialog;
    }

    /** Raises an alarm of the severity on the database at the server and waits for its pop-up. */
    private static void raise(String id, String severity, String type, String title) throws Exception {
        console.server.getStore().raiseAlarm(alarm(id, severity, type, title));
        waitFor(() -> popups().contains(title), () -> "no pop-up of " + title + ": " + onEdt(AlarmNotificationTest::popups));
    }

    /** An alarm of the severity on the database, as the data file writes it. */
    private static org.jdom.Element alarm(String id, String severity, String type, String title) throws Exception {
        return new org.jdom.input.SAXBuilder().build(new java.io.StringReader(
                "<alarm id='" + id + "' model='0x10000000000002'><attr id='0x11f56'>" + severity + "</attr><attr id='0x12b4c'>" + type
                + "</attr><attr id='0x12948'>" + title + "</attr><attr id='0x11f9c'>3</attr>"
                + "<attr id='0x12b99'>false</attr><attr id='0x12b9a'>false</attr></alarm>")).getRootElement();
    }

    /** The texts of the showing new-alarm pop-ups, white space as single blanks. */
    private static String popups() {
        StringBuilder text = new StringBuilder();
        for (Window w : Window.getWindows()) {
            if (w.getClass().getName().endsWith("NotificationDialog$FadeFrame") && w.isShowing()) {
                all(w, javax.swing.text.JTextComponent.class).forEach(t -> text.append(t.getText()));
                all(w, JLabel.class).forEach(l -> text.append(l.getText()));
            }
        }
        return text.toString().replaceAll("\\s+", " ");
    }
}
