/*
 * Drives the console's event management window end to end as JUnit 5 tests that run in a fixed
 * order and share one console session, one window reference and one dialog watcher. A daemon
 * thread polls the open dialogs on the Swing event thread. It answers them through callbacks that
 * the tests push with answer, and records every other option pane's title and text in messages
 * before disposing it; the tests then assert on messages. The helpers reach private fields by
 * reflection and run Swing calls through onEdt, and they click buttons that open dialogs with
 * invokeLater so the test thread is not held. Later tests rely on policies saved by the wizard
 * test, and the last test repoints frame to another window.
 */
package com.ca.sam.client.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.invoke;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;

import com.ca.sam.client.event.console.AbstractPolicyPage;
import com.ca.sam.client.event.console.CreatePolicy;
import com.ca.sam.client.event.console.EnrichConfig;
import com.ca.sam.client.event.console.EnrichPolicy;
import com.ca.sam.client.event.console.EventDeployPanel;
import com.ca.sam.client.event.console.EventExportPanel;
import com.ca.sam.client.event.console.EventPatternPanel;
import com.ca.sam.client.event.console.EventPolicyTabPanel;
import com.ca.sam.client.event.console.EventScopePanel;
import com.ca.sam.client.event.console.EventSummaryPanel;
import com.ca.sam.client.event.console.NormalizePolicy;
import com.ca.sam.client.event.console.ShowPolicy;
import com.ca.sam.client.event.console.StartPolicy;
import com.ca.sam.client.event.dialog.EventDialogAction;
import com.ca.sam.client.event.dialog.EventMainFrame;
import com.ca.sam.client.event.tree.EventTreeToolBar;
import com.ca.sam.common.event.PolicyRecord;
import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.print.PrintDialog;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The event management jobs on the sample data, behind the console's licence
 * check: the console view opened as the program opens it once the check has passed (its licence
 * roles cleared here), Tools - Event Management clicked, and each job reached through the window,
 * its tree tool bar, search panel and policy wizard; last the policy panel's developer frame.
 * Dialogs are answered by a watcher.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(240)
class EventManagementTest {

    /**
     * The running console, started once for the whole class and closed in close.
     */
    private static ConsoleUnderTest console;
    /**
     * The window that every helper searches (patternPanel, eventTable, treeRows and the others);
     * it holds the event management frame until the last test reassigns it to the developer frame,
     * so that test must stay last.
     */
    private static Window frame;
    /** what the test's PostScript printer printed */
    private static java.io.ByteArrayOutputStream printed;
    /** title and text of every message dialog that showed */
    private static final List<String> messages = new CopyOnWriteArrayList<String>();
    /** what the watcher does with a dialog holding the given panel class, before closing others */
    private static final List<Object[]> answers = new CopyOnWriteArrayList<Object[]>();
    /**
     * The thread running answerDialogs; it is a daemon so a failed teardown cannot keep the JVM
     * alive, and interrupting it ends its loop.
     */
    private static Thread watcher;

    /**
     * Runs once before any test: captures the printer output stream, starts the console on the
     * sample data, opens the console view and starts the dialog watcher before the menu is used,
     * so any dialog raised from then on is answered.
     */
    @BeforeAll
    static void openEventManagement() throws Exception {
        printed = ConsoleUnderTest.registerPrinter();
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        ConsoleView view = console.openConsole();
        console.stopClosing();
        // The watcher has to run before the first click, because dialogs shown on the event thread
        // would otherwise stay open unanswered.
        watcher = new Thread(EventManagementTest::answerDialogs, "dialog-answerer");
        watcher.setDaemon(true);
        watcher.start();
        // Tools - Event Management...
        Callable<JMenuItem> menuItem = () -> {
            JMenuBar bar = view.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                for (int j = 0; j < menu.getItemCount(); j++) {
                    // JMenu.getItem gives null for separators, hence the null check before the
                    // action is read.
                    if (menu.getItem(j) != null && menu.getItem(j).getAction() instanceof EventDialogAction) {
                        return menu.getItem(j);
                    }
                }
            }
            return null;
        };
        // The menu bar and its items can appear after openConsole returns, so the lookup is
        // retried until it finds the item.
        waitFor(() -> view.getJMenuBar() != null && menuItem.call() != null, () -> "no Event Management menu item");
        invoke(onEdt(menuItem));
        frame = waitForWindow(EventMainFrame.class);
    }

    /**
     * Interrupts the watcher first so it stops polling windows that the console's close is about
     * to dispose.
     */
    @AfterAll
    static void close() throws Exception {
        if (watcher != null) {
            watcher.interrupt();
        }
        if (console != null) {
            console.close();
        }
    }

    @Test
    @Order(1)
    void theWindowShowsSourcesSearchAndDetails() throws Exception {
        // Collects the titles of every tab of every tabbed pane in the frame, in the order all
        // returns the panes, so the assertion also checks the tab order.
        List<String> tabs = onEdt(() -> {
            List<String> titles = new ArrayList<String>();
            for (TabbedPane pane : all(frame, TabbedPane.class)) {
                for (int i = 0; i < pane.getTabbedPane().getTabCount(); i++) {
                    titles.add(pane.getTabbedPane().getTitleAt(i));
                }
            }
            return titles;
        });
        assertEquals(List.of("Sources", "Search", "Details"), tabs);
        assertTrue(onEdt(() -> ((EventMainFrame) frame).getTitle()).startsWith("Event Management"));
    }

    @Test
    @Order(2)
    void theTreeShowsSourcesSavedDeployedAndExternalPolicies() throws Exception {
        // The tree fills asynchronously; treeRows expands every row each time it is called, so
        // nested policies become visible while this waits.
        waitFor(() -> treeRows().containsAll(List.of("Event Sources", "Syslog_local@localhost", "Console_ops@db01",
                "Saved Policies", "Deployed Policies", "Nightly backup check", "External Policies", "Firewall drops")),
                () -> "tree rows: " + treeRows());
        List<String> rows = onEdt(EventManagementTest::treeRows);
        // the deployed external policy sits under its connector and in the deployed folder
        assertTrue(rows.indexOf("Nightly backup check") < rows.indexOf("Saved Policies"), rows.toString());
        assertTrue(rows.indexOf("Firewall drops") > rows.indexOf("External Policies"), rows.toString());
    }

    @Test
    @Order(3)
    void searchesMatchPatternsSourcesAndTimeRanges() throws Exception {
        // Each search call waits for the exact row count given as its last argument and returns
        // column 3 for normalized events.
        assertEquals(List.of("Disk /var 85% full on web01", "Disk /var 95% full on web01"), search("*disk*", "", "anyRB", false, 2));
        assertEquals(3, search("Severity=Minor", "", "anyRB", false, 3).size());
        // three failed logins within 30 seconds: one group
        assertEquals(3, search("failed login*", "", "occurRB", false, 3).size());
        assertEquals(List.of("A", "A", "A"), column(4));
        assertEquals(List.of("Disk /var 95% full on web01", "httpd stopped on web01"), search("disk", "httpd", "allRB", false, 2));
        // the default range is the last hour; the last 48 hours hold the start of the day before
        assertEquals(1, search("httpd", "", "anyRB", false, 1).size());
        // Sets the last-hours field to 48 directly on the scope panel's holder, widening the range
        // so the second httpd event falls inside it.
        timeRange(48, null, null);
        assertEquals(2, search("httpd", "", "anyRB", false, 2).size());
        long now = System.currentTimeMillis();
        // A last-hours value of 0 with explicit bounds: the range runs from 100000 seconds (about
        // 27.8 hours) before now to 2000 seconds (about 33 minutes) before now; the call after the
        // search puts the range back to one hour.
        timeRange(0, new Date(now - 100000 * 1000L), new Date(now - 2000 * 1000L));
        assertEquals(4, search("*", "", "anyRB", false, 4).size());
        timeRange(1, null, null);
        // a connector chosen in the tree is the search's only source
        selectTreeRow("Console_ops@db01");
        assertEquals(List.of("Database db01 not responding"), search("*", "", "anyRB", false, 1));
        selectTreeRow("Syslog_local@localhost");
        // Clearing everything after choosing the syslog connector leaves a search with no pattern;
        // the empty search that follows, with an expected count of 0, only waits 1.5 seconds.
        onEdt(() -> { ((AbstractButton) get(patternPanel(), "clearALLButton")).doClick(); return null; });
        search("", "", "anyRB", false, 0);
        // raw events: a regular expression found in a raw field (the raw source chosen in its dialog)
        answer(com.ca.sam.client.event.console.EventScopeSourceDialog.class, dialog -> {
            JTable table = search(dialog, JTable.class);
            if (table.getRowCount() > 0) {
                table.setRowSelectionInterval(0, 0);
                press(dialog, "OK");
            }
            return true;
        });
        // mistakes: All with one pattern; a raw pattern that is no regular expression
        messages.clear();
        search("disk", "", "allRB", false, 0);
        search("([a-", "", "anyRB", true, 0);
        // After the failed searches the status button carries the error count in its tooltip;
        // clicking it opens a dialog, so the click is queued with invokeLater and the watcher
        // records that dialog's text.
        AbstractButton status = (AbstractButton) get(patternPanel(), "statusButton");
        assertEquals("Search failed with 1 message(s)", onEdt(status::getToolTipText));
        SwingUtilities.invokeLater(status::doClick);
        waitFor(() -> messages.size() == 2, () -> "messages: " + messages);
        assertEquals("Search criteria required: <html>Enter a second pattern to match all patterns.</html>", messages.get(0));
        assertEquals("Error: Pattern 1: Illegal character range near index 4", messages.get(1));
        // Stop pressed as the search starts: the progress bar and the stop button go, the stop request is sent
        Object table = search(frame, com.ca.sam.client.event.console.EventTablePanel.class);
        // Fetch and Stop run in one event-thread task, so the stop button is checked and pressed
        // before the search can finish and hide it.
        onEdt(() -> {
            ((AbstractButton) get(patternPanel(), "nrmRB")).doClick();
            patternField(0).setText("*disk*");
            ((AbstractButton) get(patternPanel(), "fetchButton")).doClick();
            assertTrue(((Component) get(table, "stopButton")).isVisible());
            ((AbstractButton) get(table, "stopButton")).doClick();
            return null;
        });
        // Once stopped, neither the progress bar nor the stop button may stay visible.
        assertFalse(onEdt(() -> ((Component) get(table, "progressBar")).isVisible() || ((Component) get(table, "stopButton")).isVisible()));
        assertEquals(3, search("Failed password", "", "anyRB", true, 3).size());
    }

    @Test
    @Order(4)
    void theWizardSavesAndDeploysFilterEventAndNormalizePolicies() throws Exception {
        // normalize raw events: Severity is required, the Summary is computed by the server's functions
        wizard("NormLogin", "normRB", false, page -> {
            // The callback acts only on the normalize page; wizard hands it every page it reaches.
            if (page instanceof NormalizePolicy) {
                JTable table = search((Component) page, com.ca.sam.client.event.console.EventDisplayTable.class);
                // A one-element array so the lambda run on the event thread can report back the
                // row index of the Summary property.
                int[] summary = { -1 };
                onEdt(() -> {
                    for (int r = 0; r < table.getRowCount(); r++) {
                        String property = String.valueOf(table.getValueAt(r, 0));
                        if (property.startsWith("Severity")) {
                            // Rows are matched by prefix on column 0; Severity gets a fixed value
                            // and Summary a function expression, whose result appears in column 2
                            // as a preview.
                            table.setValueAt("Minor", r, 1);
                        } else if (property.startsWith("Summary")) {
                            table.setValueAt("fn:Upper(failed login)", r, 1);
                            summary[0] = r;
                        }
                    }
                    ((AbstractPolicyPage) page).checkContents();
                    return null;
                });
                // The preview is filled after checkContents, so this polls for the upper-cased
                // text rather than reading it once.
                waitFor(() -> "FAILED LOGIN".equals(table.getValueAt(summary[0], 2)), () -> "preview: " + table.getValueAt(summary[0], 2));
                // the events table, rebuilt for the search's result, is the only one the page holds
                assertEquals(1, (int) onEdt(() -> ((java.awt.Container) get(page, "patternPanel")).getComponentCount()));
            }
        });
        // The saved policy appears in the tree only after the wizard closes and the tree
        // refreshes.
        waitFor(() -> treeRows().contains("NormLogin"), () -> "tree rows: " + treeRows());
        onEdt(() -> { ((AbstractButton) get(patternPanel(), "nrmRB")).doClick(); return null; });
        // The wizard creates its policy from the current search, so the disk search is run before
        // the next wizard opens.
        search("*disk*", "", "anyRB", false, 2);
        // An empty name makes wizard stop after one Next and add the page's last visible label to
        // messages with a problem prefix.
        wizard("", "filterRB", false, null);
        waitFor(() -> messages.contains("problem: Enter a policy name."), () -> "messages: " + messages);
        Window w = onEdt(EventManagementTest::wizardWindow);
        // The wizard stopped on its first page, so it is cancelled here before the next one opens.
        press(w, "Cancel");
        wizard("DiskWatch", "filterRB", false, null);
        // The occurrence search gives the event policy its criteria; with deploy true, wizard
        // picks the deploy option and every source on its last page.
        search("failed login*", "", "occurRB", false, 3);
        wizard("LoginStorm", "eventRB", true, null);
        // Once deployed, the policy's name shows three times in the expanded tree.
        waitFor(() -> treeRows().stream().filter("LoginStorm"::equals).count() == 3, () -> "tree rows: " + treeRows());
        assertTrue(treeRows().contains("DiskWatch"));
    }

    @Test
    @Order(5)
    void openingASavedPolicyFillsTheSearchAndDeletingRemovesIt() throws Exception {
        // Selecting a saved policy loads its criteria into the search, so its pattern shows up in
        // the first field.
        selectTreeRow("DiskWatch");
        waitFor(() -> "*disk*".equals(patternField(0).getText()), () -> "pattern: " + patternField(0).getText());
        // This answer matches every option pane, so it returns false for anything but the delete
        // confirmation, leaving those dialogs to be recorded and disposed.
        answer(JOptionPane.class, dialog -> {
            boolean confirm = ((JDialog) dialog).getTitle().equals("Confirm Delete");
            if (confirm) {
                press(dialog, "Yes");
            }
            return confirm;
        });
        treeAction("DiskWatch", "EventTreeDeleteAction");
        waitFor(() -> !treeRows().contains("DiskWatch"), () -> "tree rows: " + treeRows());
    }

    @Test
    @Order(6)
    void anExternalPolicyIsDeployedToTheChosenSources() throws Exception {
        // Moves all connectors to the chosen side and confirms only once the left list holds both
        // sources; true is returned either way so the watcher does not dispose the dialog.
        answer(EventDeployPanel.class, dialog -> {
            JLeftRightList list = (JLeftRightList) get(get(search(dialog, EventDeployPanel.class), "clp"), "showHideConnectors");
            if (list.getLeftJList().getModel().getSize() == 2) {
                list.moveAllRight();
                press(dialog, "OK");
            }
            return true;
        });
        // Cleared so the deploy message asserted next can only come from this deployment.
        messages.clear();
        treeAction("Firewall drops", "EventTreeDeployAction");
        waitFor(() -> messages.contains("Deploy policy: <html>The policy was deployed.</html>"), () -> "messages: " + messages);
        waitFor(() -> treeRows().stream().filter("Firewall drops"::equals).count() == 3, () -> "tree rows: " + treeRows());
    }

    @Test
    @Order(7)
    void aPolicyIsExportedToAHostAndABlankHostIsRefused() throws Exception {
        // A one-element array lets the answer, registered once, pick up the host set for the
        // second export.
        String[] host = { "backup01" };
        answer(EventExportPanel.class, dialog -> {
            ((JTextField) get(search(dialog, EventExportPanel.class), "hostText")).setText(host[0]);
            press(dialog, "OK");
            return true;
        });
        messages.clear();
        treeAction("NormLogin", "EventTreeExportAction");
        waitFor(() -> messages.contains("Export policy: <html>The policy was exported.</html>"), () -> "messages: " + messages);
        // A single space as the host; the export is refused with the message awaited below.
        host[0] = " ";
        treeAction("NormLogin", "EventTreeExportAction");
        waitFor(() -> messages.contains("Export policy NormLogin: <html>Enter the host to export to.</html>"), () -> "messages: " + messages);
    }

    @Test
    @Order(8)
    void thePolicySummaryShows() throws Exception {
        // Records the summary dialog as its title followed by the list of its label texts, then
        // cancels it.
        answer(EventSummaryPanel.class, dialog -> {
            List<String> labels = new ArrayList<String>();
            for (JLabel label : all(dialog, JLabel.class)) {
                labels.add(label.getText());
            }
            messages.add(((JDialog) dialog).getTitle() + ": " + labels);
            press(dialog, "Cancel");
            return true;
        });
        treeAction("NormLogin", "EventTreeSummaryAction");
        waitFor(() -> messages.stream().anyMatch(m -> m.startsWith("Policy NormLogin: [") && m.contains("Query")),
                () -> "messages: " + messages);

        // printed: the summary's first button, then the print dialog's OK, to the test's PostScript printer
        answer(EventSummaryPanel.class, dialog -> {
            press(dialog, "Yes");
            return true;
        });
        treeAction("NormLogin", "EventTreeSummaryAction");
        // Yes on the summary opens the print dialog, which this waits for.
        PrintDialog print = waitForWindow(PrintDialog.class);
        messages.clear();
        // The OK press is queued because printing runs from the click; messages was cleared just
        // before, so a later Printing message belongs to this job.
        SwingUtilities.invokeLater(() -> press(print, StandardLabels.OK));
        // Polls up to 300 times at 100 ms, about 30 seconds, until the printer stream holds
        // anything.
        for (int i = 0; i < 300 && printed.size() == 0; i++) {
            Thread.sleep(100);
        }
        // ISO-8859-1 maps each byte to one character, so the stream's first bytes can be compared
        // to the PostScript header.
        assertTrue(printed.toString("ISO-8859-1").startsWith("%!PS"), "nothing printed: " + messages);
        waitFor(() -> messages.stream().anyMatch(m -> m.contains("Printing")), () -> "messages: " + messages);
    }

    @Test
    @Order(8)
    void theTreeToolBarsEditButtonOpensTheSelectedPolicy() throws Exception {
        selectTreeRow("NormLogin");
        // Opening the normalize policy puts its raw pattern back into the first field; clearing
        // the search then empties it, so the edit button must bring it back.
        waitFor(() -> "Failed password".equals(patternField(0).getText()), () -> "pattern: " + patternField(0).getText());
        onEdt(() -> { ((AbstractButton) get(patternPanel(), "clearALLButton")).doClick(); return null; });
        waitFor(() -> !"Failed password".equals(patternField(0).getText()), () -> "pattern: " + patternField(0).getText());
        // The edit button is found by its action's class among the buttons that are showing and
        // enabled, and null is returned when none is.
        AbstractButton edit = onEdt(() -> {
            for (AbstractButton b : all(frame, AbstractButton.class)) {
                if (b.getAction() instanceof com.ca.sam.client.event.tree.EventTreeRetrieveAction && b.isShowing() && b.isEnabled()) {
                    return b;
                }
            }
            return null;
        });
        assertNotNull(edit, "no enabled edit button on the tree tool bar");
        // Queued rather than clicked on the test thread, since the click loads the policy through
        // the event thread.
        SwingUtilities.invokeLater(edit::doClick);
        waitFor(() -> "Failed password".equals(patternField(0).getText()), () -> "pattern: " + patternField(0).getText());
    }

    @Test
    @Order(9)
    void afterARawSearchTheStopButtonShowsForANormalizedSearch() throws Exception {
        onEdt(() -> { ((AbstractButton) get(patternPanel(), "clearALLButton")).doClick(); return null; });
        // A raw search first, then a normalized one, so the stop button is checked in a normalized
        // search that follows a raw one.
        search("Failed password", "", "anyRB", true, 3);
        search("*disk*", "", "anyRB", false, 2);
        Object table = search(frame, com.ca.sam.client.event.console.EventTablePanel.class);
        // As in the search test, Fetch and Stop share one event-thread task so the stop button is
        // still showing when it is checked and pressed.
        onEdt(() -> {
            ((AbstractButton) get(patternPanel(), "fetchButton")).doClick();
            assertTrue(((Component) get(table, "stopButton")).isShowing());
            ((AbstractButton) get(table, "stopButton")).doClick();
            return null;
        });
    }

    @Test
    @Order(9)
    void detailsOfAConnectorAndOfAnEvent() throws Exception {
        selectTreeRow("Syslog_local@localhost");
        // The details table lists the selected connector's properties as name and value pairs,
        // read here as name=value strings.
        waitFor(() -> details().contains("State=Enabled") && details().contains("HostName=localhost"), () -> "details: " + details());
        onEdt(() -> { ((AbstractButton) get(patternPanel(), "clearALLButton")).doClick(); return null; });
        search("*disk*", "", "anyRB", false, 2);
        // Row 1 of the disk search is the second event; selecting it fills the details table with
        // that event's fields.
        onEdt(() -> { eventTable().setRowSelectionInterval(1, 1); return null; });
        waitFor(() -> details().contains("message=kernel: disk /var 95% full"), () -> "details: " + details());
    }

    @Test
    @Order(10)
    void anEnrichmentSourceIsTestedAndItsPasswordKeptEncrypted() throws Exception {
        // a new policy: the search cleared of the policy opened before
        onEdt(() -> { ((AbstractButton) get(patternPanel(), "clearALLButton")).doClick(); return null; });
        search("*disk*", "", "anyRB", false, 2);
        // Matches every option pane but answers only the connection test confirmation with Yes; it
        // returns false for the rest, so the test's result dialogs are recorded in messages.
        answer(JOptionPane.class, dialog -> {
            boolean test = ((JDialog) dialog).getTitle().equals("Test connection");
            if (test) {
                press(dialog, "Yes");
            }
            return test;
        });
        wizard("OwnerLookup", "enrichRB", false, page -> {
            if (page instanceof EnrichConfig) {
                // The presets combo box is filled asynchronously, so this polls up to 30 seconds
                // for at least two items before choosing one.
                JComboBox<?> presets = (JComboBox<?>) get(page, "preFill");
                for (int i = 0; i < 300 && onEdt(() -> presets.getItemCount()) < 2; i++) {
                    Thread.sleep(100);
                }
                onEdt(() -> { presets.setSelectedItem("Host owners"); return null; });
                // Choosing the preset fills the password field, checked here before the connection
                // tests.
                assertEquals("cmdb-read", onEdt(() -> ((JTextField) get(page, "userPass")).getText()));
                messages.clear();
                // test queues the click, so the result is awaited through the watcher's recorded
                // messages.
                test(page);
                waitFor(() -> messages.contains("Connection test: <html>The connection works.</html>"), () -> "messages: " + messages);
                onEdt(() -> { ((JTextField) get(page, "userPass")).setText("guess"); return null; });
                test(page);
                waitFor(() -> messages.contains("Connection test: <html>The connection failed.<br>Login refused for user cmdb</html>"),
                        () -> "messages: " + messages);
                // The right password is restored so the policy is saved with it.
                onEdt(() -> { ((JTextField) get(page, "userPass")).setText("cmdb-read"); return null; });
            }
        });
        waitFor(() -> treeRows().contains("OwnerLookup"), () -> "tree rows: " + treeRows());
        // editing it again: the saved password comes back encrypted and is shown decrypted
        selectTreeRow("OwnerLookup");
        // (under load the selected policy reaches the search later than the selection)
        waitFor(() -> onEdt(() -> {
            PolicyRecord loaded = (PolicyRecord) get(patternPanel(), "policyRecord");
            return loaded != null && "OwnerLookup".equals(loaded.getPolicyMap().get("PolicyName"));
        }), () -> "OwnerLookup not loaded into the search");
        // Filled once from the first enrichment page reached, through a one-element array so the
        // callback can write it.
        String[] shown = new String[1];
        // A null name keeps the loaded policy's name; the password shown on the page is compared
        // after the wizard finishes.
        wizard(null, "enrichRB", false, page -> {
            if (page instanceof EnrichConfig && shown[0] == null) {
                shown[0] = onEdt(() -> ((JTextField) get(page, "userPass")).getText());
            }
        });
        assertEquals("cmdb-read", shown[0]);
    }

    /** The policy panel's developer frame, opened in the console's JVM (it needs its "event" context), searches. */
    @Test
    @Order(11)
    void thePolicyPanelsDeveloperFrameSearches() throws Exception {
        // main may set another look and feel; the current one is kept so the last line can restore
        // it.
        String lookAndFeel = UIManager.getLookAndFeel().getClass().getName();
        // main is run on the event thread, and an exception is recorded in messages so the wait
        // below can report it.
        SwingUtilities.invokeLater(() -> {
            try {
                EventPolicyTabPanel.main(new String[0]);
            } catch (Exception e) {
                messages.add("main failed: " + e);
            }
        });
        // The developer frame is recognised as a showing JFrame whose content pane's first
        // component is the policy tab panel.
        waitFor(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> f.isShowing() && f instanceof JFrame
                && ((JFrame) f).getContentPane().getComponent(0) instanceof EventPolicyTabPanel), () -> "no developer frame: " + messages);
        // frame is repointed here so that search and the other helpers work inside the developer
        // frame.
        frame = onEdt(() -> Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f instanceof JFrame
                && ((JFrame) f).getContentPane().getComponent(0) instanceof EventPolicyTabPanel).findFirst().get());
        assertEquals(List.of("Disk /var 85% full on web01", "Disk /var 95% full on web01"), search("*disk*", "", "anyRB", false, 2));
        UIManager.setLookAndFeel(lookAndFeel);
    }

    // ---------------------------------------------------------------- driving the window

    private interface Page {
        /**
         * Called by wizard with each recognised page, before the wizard goes on; it may throw to
         * fail the test.
         */
        void on(Object page) throws Exception;
    }

    /** Answers a dialog; false leaves it to the watcher's plain handling. */
    private interface DialogAnswer {
        /**
         * Called by the watcher on the event thread with the dialog whose content matched.
         */
        boolean on(Window dialog) throws Exception;
    }

    /**
     * Pushes the answer to the front of the list, so the newest answer for a panel class is tried
     * first; answers are never removed, so they last for the rest of the run.
     */
    private static void answer(Class<?> content, DialogAnswer answer) {
        answers.add(0, new Object[] { content, answer });
    }

    /** Answers the dialogs: by the answers given, else records a message dialog's text and closes it. */
    private static void answerDialogs() {
        // Each pass checks every window inside one invokeAndWait, then sleeps 150 ms; an interrupt
        // during either ends the thread.
        while (!Thread.currentThread().isInterrupted()) {
            try {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window w : Window.getWindows()) {
                        // The wizard dialog is skipped so that wizard alone drives its pages.
                        if (!(w instanceof JDialog) || !w.isShowing() || wizardWindow() == w) {
                            continue;
                        }
                        // A dialog whose option pane holds a label containing Keep waiting is
                        // answered Yes at once, before any registered answer is tried.
                        JOptionPane pane = search(w, JOptionPane.class);
                        if (pane != null && pane.getMessage() instanceof Component
                            && all((Component) pane.getMessage(), JLabel.class).stream()
                                .anyMatch(l -> String.valueOf(l.getText()).contains("Keep waiting"))) {
                            press(w, "Yes");
                            continue;
                        }
                        boolean answered = false;
                        // Answers are tried newest first; the first one whose panel class is
                        // inside the dialog and which returns true ends the search, and an answer
                        // that throws is recorded and counts as false.
                        for (Object[] a : answers) {
                            if (search(w, (Class<?>) a[0]) != null) {
                                try {
                                    answered = ((DialogAnswer) a[1]).on(w);
                                } catch (Exception e) {
                                    messages.add("answer failed: " + e);
                                }
                                if (answered) {
                                    break;
                                }
                            }
                        }
                        // A dialog no answer took and still showing is recorded as its title, a
                        // colon and its text (joined label texts when the message is a component)
                        // and then disposed.
                        if (!answered && pane != null && w.isShowing()) {
                            Object m = pane.getMessage();
                            messages.add(((JDialog) w).getTitle() + ": " + (m instanceof Component ? labels((Component) m) : ConsoleUnderTest.text(m)));
                            w.dispose();
                        }
                    }
                });
                // Any other exception, such as a window closing while it is read, is swallowed and
                // the loop goes round again.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // a window closed while looked at: look again
            }
        }
    }

    /**
     * Joins the texts of every label under the component with no separator, in the order all
     * returns them.
     */
    private static String labels(Component c) {
        StringBuilder text = new StringBuilder();
        for (JLabel l : all(c, JLabel.class)) {
            text.append(l.getText());
        }
        return text.toString();
    }

    private static EventPatternPanel patternPanel() {
        return search(frame, EventPatternPanel.class);
    }

    private static JTextField patternField(int i) throws Exception {
        // patternFields is a private array on the pattern panel; index 0 is the first pattern and
        // index 1 the second.
        return ((JTextField[]) get(patternPanel(), "patternFields"))[i];
    }

    /** Runs a search as a user does; returns the Summary column (or the rows' first column for raw events). */
    private static List<String> search(String pattern1, String pattern2, String operator, boolean raw, int expected) throws Exception {
        // Kind, operator and patterns are set in three event-thread steps with 300 ms between
        // them, which gives the panel time to react to each radio button before the next step.
        onEdt(() -> {
            EventPatternPanel panel = patternPanel();
            ((AbstractButton) get(panel, raw ? "rawRB" : "nrmRB")).doClick();
            return null;
        });
        Thread.sleep(300);
        onEdt(() -> {
            ((AbstractButton) get(patternPanel(), operator)).doClick();
            return null;
        });
        Thread.sleep(300);
        onEdt(() -> {
            EventPatternPanel panel = patternPanel();
            JTextField[] fields = (JTextField[]) get(panel, "patternFields");
            fields[0].setText(pattern1);
            fields[1].setText(pattern2);
            ((AbstractButton) get(panel, "fetchButton")).doClick();
            return null;
        });
        // A positive count waits for exactly that many rows, and fails with the pattern, the row
        // count and the recorded messages; zero only waits 1.5 seconds, for searches expected to
        // fail or show nothing.
        if (expected > 0) {
            waitFor(() -> eventTable() != null && eventTable().getRowCount() == expected,
                    () -> pattern1 + ": rows " + (eventTable() == null ? null : eventTable().getRowCount()) + " messages " + messages);
        } else {
            Thread.sleep(1500);
        }
        // Raw events are read from column 0, normalized ones from column 3, the Summary column.
        return raw ? column(0) : column(3);
    }

    /**
     * The events table is the first showing table that is neither the tree table nor a two-column
     * table, the details table being the two-column one.
     */
    private static JTable eventTable() {
        for (JTable t : all(frame, JTable.class)) {
            if (t.isShowing() && !(t instanceof JTreeTable) && t.getColumnCount() != 2) {
                return t;
            }
        }
        return null;
    }

    /**
     * Returns an empty list when no events table is showing; each cell is turned into a string, so
     * an empty cell gives null as text.
     */
    private static List<String> column(int c) throws Exception {
        return onEdt(() -> {
            List<String> values = new ArrayList<String>();
            JTable t = eventTable();
            for (int r = 0; t != null && r < t.getRowCount(); r++) {
                values.add(String.valueOf(t.getValueAt(r, c)));
            }
            return values;
        });
    }

    private static List<String> details() throws Exception {
        // Every showing two-column table adds its rows as name=value; these are the details
        // tables.
        return onEdt(() -> {
            List<String> rows = new ArrayList<String>();
            for (JTable t : all(frame, JTable.class)) {
                if (t.isShowing() && t.getColumnCount() == 2) {
                    for (int r = 0; r < t.getRowCount(); r++) {
                        rows.add(t.getValueAt(r, 0) + "=" + t.getValueAt(r, 1));
                    }
                }
            }
            return rows;
        });
    }

    /**
     * Writes the time range straight into the scope panel's holder; set looks for each field only
     * in the holder's own class, not its superclasses.
     */
    private static void timeRange(int lastHours, Date start, Date end) throws Exception {
        onEdt(() -> {
            Object holder = get(search(frame, EventScopePanel.class), "timeRangeHolder");
            set(holder, "timeLast", lastHours);
            set(holder, "timeStart", start);
            set(holder, "timeEnd", end);
            return null;
        });
    }

    private static List<String> treeRows() throws Exception {
        return onEdt(() -> {
            JTreeTable tree = search(frame, JTreeTable.class);
            // getRowCount is read again on each pass and expanding a row adds its children below
            // it, so the children get expanded in turn and the whole tree ends up open.
            for (int i = 0; i < tree.getRowCount(); i++) {
                tree.expandRow(i);
            }
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < tree.getRowCount(); i++) {
                rows.add(String.valueOf(tree.getValueAt(i, 0)));
            }
            return rows;
        });
    }

    /**
     * When several rows have the same name, the first one in tree order is selected.
     */
    private static void selectTreeRow(String row) throws Exception {
        // a selection made while the tree's refresh chain still runs is ignored and then cleared
        waitFor(() -> treeRows().contains(row) && !search(frame, EventTreeToolBar.class).isRefreshInProgress(),
                () -> "tree rows: " + treeRows());
        onEdt(() -> {
            JTreeTable tree = search(frame, JTreeTable.class);
            // Clearing first makes the selection change even when the row was already selected, so
            // the selection listeners still see a new selection.
            tree.clearSelection();
            for (int i = 0; i < tree.getRowCount(); i++) {
                if (row.equals(String.valueOf(tree.getValueAt(i, 0)))) {
                    tree.setRowSelectionInterval(i, i);
                    break;
                }
            }
            return null;
        });
        // Gives the selection's listeners a second to load the policy or details before the caller
        // goes on.
        Thread.sleep(1000);
    }

    /** Selects the tree row and clicks the tool bar button of the action. */
    private static void treeAction(String row, String action) throws Exception {
        // Finds an enabled button whose action's simple class name matches, after the row is
        // selected.
        selectTreeRow(row);
        AbstractButton button = onEdt(() -> {
            for (AbstractButton b : all(frame, AbstractButton.class)) {
                if (b.getAction() != null && b.getAction().getClass().getSimpleName().equals(action) && b.isEnabled()) {
                    return b;
                }
            }
            return null;
        });
        assertNotNull(button, action + " is not enabled for " + row);
        // The click is queued because the action may open a modal dialog, which the watcher then
        // answers; the wait that follows lets it show.
        SwingUtilities.invokeLater(button::doClick);
        Thread.sleep(1500);
    }

    /**
     * The wizard is a showing dialog that holds the start page, or failing that any showing dialog
     * with a Finish button, which covers the pages after the start page.
     */
    private static Window wizardWindow() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing() && search(w, StartPolicy.class) != null) {
                return w;
            }
        }
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                for (JButton b : all(w, JButton.class)) {
                    if ("Finish".equals(b.getText())) {
                        return w;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Opens the policy wizard from the search ("Create Policy", "Edit Policy" or for raw events "Map
     * Events"), names the policy
     * (null: as loaded) and picks its action, then goes Next page by page (each page handed to
     * onPage first; deploy: all sources chosen) and finishes. An empty name stops at the first page.
     */
    private static void wizard(String name, String action, boolean deploy, Page onPage) throws Exception {
        // The click is queued since it opens the wizard; the button depends on whether the raw
        // events option is selected, and a failure is recorded in messages.
        SwingUtilities.invokeLater(() -> {
            try {
                boolean raw = ((AbstractButton) get(patternPanel(), "rawRB")).isSelected();
                ((AbstractButton) get(patternPanel(), raw ? "mapEventsButton" : "createPolicyButton")).doClick();
            } catch (Exception e) {
                messages.add("create policy failed: " + e);
            }
        });
        waitFor(() -> wizardWindow() != null, () -> "the wizard did not open");
        Window w = onEdt(EventManagementTest::wizardWindow);
        onEdt(() -> {
            StartPolicy start = search(w, StartPolicy.class);
            // A null name keeps the name the wizard was opened with, which is how an existing
            // policy is edited.
            if (name != null) {
                ((JTextField) get(start, "nameTF")).setText(name);
            }
            ((AbstractButton) get(start, action)).doClick();
            return null;
        });
        Thread.sleep(500);
        // The empty-name case presses Next only once and records the page's last visible label as
        // the problem, leaving the wizard open for the caller.
        if ("".equals(name)) {
            press(w, "Next >");
            Thread.sleep(1000);
            messages.add("problem: " + onEdt(() -> problem(w)));
            return;
        }
        // Presses Next at most eight times, stopping early once the policy display page is
        // showing; each page is looked for among the four page classes in that order and handed to
        // onPage.
        for (int i = 0; i < 8 && !onEdt(() -> search(w, ShowPolicy.class) != null && search(w, ShowPolicy.class).isShowing()); i++) {
            press(w, "Next >");
            Thread.sleep(1500);
            Object page = onEdt(() -> {
                for (Class<?> type : List.of(NormalizePolicy.class, EnrichConfig.class, EnrichPolicy.class, CreatePolicy.class)) {
                    Object p = search(w, type);
                    if (p != null && ((Component) p).isShowing()) {
                        return p;
                    }
                }
                return null;
            });
            if (page != null && onPage != null) {
                onPage.on(page);
            }
            // For deployment the deploy option is chosen on the create page and every source is
            // moved to the chosen side.
            if (page instanceof CreatePolicy && deploy) {
                onEdt(() -> {
                    ((AbstractButton) get(page, "deployRB")).doClick();
                    ((JLeftRightList) get(get(page, "clp"), "showHideConnectors")).moveAllRight();
                    return null;
                });
            }
        }
        press(w, "Finish");
        // The wizard is done when its window hides; otherwise the failure reports the last visible
        // label.
        waitFor(() -> !w.isShowing(), () -> "the wizard did not finish: " + onEdt(() -> problem(w)));
    }

    private static void test(Object enrichConfig) throws Exception {
        // Queued because the connection test opens dialogs; a failure is recorded in messages.
        SwingUtilities.invokeLater(() -> {
            try {
                ((AbstractButton) get(enrichConfig, "testButton")).doClick();
            } catch (Exception e) {
                messages.add("test failed: " + e);
            }
        });
    }

    private static String problem(Window w) {
        List<String> texts = new ArrayList<String>();
        for (JLabel l : all(w, JLabel.class)) {
            if (l.isShowing()) {
                texts.add(l.getText());
            }
        }
        // The last showing label is taken as the page's problem text; an empty string when no
        // label is showing.
        return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
    }

    /**
     * Clicks the first showing button whose text matches exactly: directly on the event thread,
     * otherwise queued, so the caller cannot rely on the click having run yet; with no match
     * nothing happens.
     */
    private static void press(Window w, String text) {
        for (JButton b : all(w, JButton.class)) {
            if (text.equals(b.getText()) && b.isShowing()) {
                if (SwingUtilities.isEventDispatchThread()) {
                    b.doClick();
                } else {
                    SwingUtilities.invokeLater(b::doClick);
                }
                return;
            }
        }
    }

    private static Object get(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses and reads the first declared
        // field of that name, whatever its access.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the field; the exception carries the
        // field name.
        throw new NoSuchFieldException(name);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // Unlike get, only the object's own class is searched, so the field must be declared
        // there.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Prefers the first showing component of the type, then the first one found even if hidden,
     * and null when there is none.
     */
    private static <T> T search(Component c, Class<T> type) {
        List<T> found = all(c, type);
        for (T t : found) {
            if (((Component) t).isShowing()) {
                return t;
            }
        }
        return found.isEmpty() ? null : found.get(0);
    }
}
