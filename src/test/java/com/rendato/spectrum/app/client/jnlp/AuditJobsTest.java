package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.invoke;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ca.sam.client.alarm.console.QueueManager;
import com.ca.sam.client.escalation.EscalationPolicyManager;
import com.ca.sam.common.escalation.EscalationPolicy;
import com.ca.sam.client.audit.AlarmAuditSubview;
import com.ca.sam.client.audit.AuditResultsPanel;
import com.ca.sam.client.audit.AuditorMainFrame;
import com.ca.sam.client.audit.CIAuditSubview;
import com.rendato.spectrum.app.alarm.client.group.JAlarmListPanel;
import com.rendato.spectrum.app.alarm.client.util.AlarmDetailsWindow;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.search.SearchTreeToolBar;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.Window;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;

/**
 * The audit jobs behind the console's licence check, on the stand-in's sample audit records:
 * the Audit Log window and its searches, an alarm's and its CI's audit trails, and audit records
 * written by the alert queue manager and read back.
 */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AuditJobsTest {

    private static ConsoleUnderTest console;
    private static ConsoleView view;

    @BeforeAll
    static void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        view = console.openConsole();
    }

    @AfterAll
    static void closeConsole() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /** Tools → Audit Log lists the audit searches; each runs over the store's audit records. */
    @Test
    @Order(1)
    void auditLogRunsItsSearches() throws Exception {
        invoke(menuItem(view.getJMenuBar(), "Audit Log"));
        AuditorMainFrame frame = waitForWindow(AuditorMainFrame.class);
        JTreeTable searches = find(frame, JTreeTable.class);
        waitFor(() -> cells(searches, 0).containsAll(List.of("Audit", "Service and CI Changes", "Changes by operator")),
                () -> "audit searches: " + cells(searches, 0));

        JTable results = run(frame, searches, "Service and CI Changes");
        waitFor(() -> cells(results, 3).equals(List.of("Service created", "Description changed", "Maintenance on")),
                () -> "results: " + cells(results, 3) + " messages " + console.messages);
        run(frame, searches, "Changes by operator");
        waitFor(() -> cells(results, 1).equals(List.of("operator", "operator"))
                && cells(results, 2).equals(List.of("Database", "Database down")),
                () -> "results: " + cells(results, 2) + " messages " + console.messages);

        // the Audit folder is no search: Run stays off for it
        SearchTreeToolBar toolBar = find(frame, SearchTreeToolBar.class);
        SwingUtilities.invokeAndWait(() -> searches.getSelectionModel().setSelectionInterval(row(searches, "Audit"), row(searches, "Audit")));
        assertTrue(!onEdt(() -> toolBar.getComponent(0).isEnabled()), "Run is on for the Audit folder");
        SwingUtilities.invokeAndWait(frame::exit);
    }

    /**
     * The alarm list's pop-up Audit Trail shows the alarm's audit records in the Audit Log;
     * the alarm details show the audit trails of the alarm and of its CI; an alarm without records
     * shows none.
     */
    @Test
    @Order(2)
    void alarmAndCIAuditTrails() throws Exception {
        JTable alarms = find(find(view, JAlarmListPanel.class), JTable.class);
        popup(alarms, "Database down", "Audit Trail");
        AuditorMainFrame frame = waitForWindow(AuditorMainFrame.class);
        JTable results = find(find(frame, AuditResultsPanel.class), JTable.class);
        waitFor(() -> cells(results, 3).equals(List.of("Acknowledged")), () -> "alarm audit: " + cells(results, 3));
        popup(alarms, "Slow responses", "Audit Trail");
        waitFor(() -> results.getRowCount() == 0 && frame.isShowing(), () -> "alarm 2 audit: " + cells(results, 3));
        SwingUtilities.invokeAndWait(frame::exit);

        popup(alarms, "Database down", "Details");
        AlarmDetailsWindow details = waitForWindow(AlarmDetailsWindow.class);
        waitFor(() -> search(details, AlarmAuditSubview.class) != null && search(details, CIAuditSubview.class) != null, () -> "no audit sub-views");
        JTable alarmTrail = find(find(details, AlarmAuditSubview.class), JTable.class);
        JTable ciTrail = find(find(details, CIAuditSubview.class), JTable.class);
        waitFor(() -> cells(alarmTrail, 3).equals(List.of("Acknowledged"))
                && cells(ciTrail, 3).equals(List.of("Description changed", "Maintenance on")),
                () -> "trails: " + cells(alarmTrail, 3) + " " + cells(ciTrail, 3));
        SwingUtilities.invokeAndWait(details::dispose);
    }

    /**
     * The escalation policy manager writes an audit record of each policy it saves or
     * deletes; the Audit Log's search of policy records reads them back.
     */
    @Test
    @Order(3)
    void policyManagerWritesAuditRecordsReadBack() throws Exception {
        EscalationPolicyManager policies = (EscalationPolicyManager) ContextFactory.getContextObject(
                EscalationPolicyManager.class.getName(), "global", console.context);
        EscalationPolicy oncall = policy(policies, "Page the on-call team");
        oncall.setDescription("Critical alarms on the shop and its database");
        assertNull(policies.savePolicy(oncall));
        assertNull(policies.deletePolicy(policy(policies, "Open a ticket")));

        invoke(menuItem(view.getJMenuBar(), "Audit Log"));
        AuditorMainFrame frame = waitForWindow(AuditorMainFrame.class);
        JTreeTable searches = find(frame, JTreeTable.class);
        waitFor(() -> row(searches, "Escalation Policy Changes") >= 0, () -> "audit searches: " + cells(searches, 0));
        JTable results = run(frame, searches, "Escalation Policy Changes");
        waitFor(() -> cells(results, 2).equals(List.of("Page the on-call team", "Open a ticket")) && cells(results, 1).equals(List.of("admin", "admin"))
                && cells(results, 3).get(0).startsWith("Policy update - ") && cells(results, 3).get(1).equals("Policy deleted"),
                () -> "results: " + cells(results, 2) + cells(results, 3) + " messages " + console.messages);
    }

    /** The queue manager writes an audit record of a queue it deletes; the Audit Log's search of queue records reads it back. */
    @Test
    @Order(4)
    void queueManagerWritesAuditRecordsReadBack() throws Exception {
        QueueManager queues = (QueueManager) ContextFactory.getContextObject(QueueManager.ATTRIBUTE_NAME, QueueManager.ATTRIBUTE_SCOPE, console.context);
        assertNull(queues.deleteQueue(queues.getAllQueues().stream().filter(q -> q.getQueueName().equals("Database alarms")).findFirst().get()));

        invoke(menuItem(view.getJMenuBar(), "Audit Log"));
        AuditorMainFrame frame = waitForWindow(AuditorMainFrame.class);
        JTreeTable searches = find(frame, JTreeTable.class);
        waitFor(() -> row(searches, "Alert Queue Changes") >= 0, () -> "audit searches: " + cells(searches, 0));
        JTable results = run(frame, searches, "Alert Queue Changes");
        waitFor(() -> cells(results, 2).equals(List.of("Database alarms")) && cells(results, 3).equals(List.of("Queue deleted")),
                () -> "results: " + cells(results, 2) + cells(results, 3) + " messages " + console.messages);
    }

    private static EscalationPolicy policy(EscalationPolicyManager policies, String name) {
        return policies.getAllPolicies().stream().filter(p -> p.getName().equals(name)).findFirst().get();
    }

    /** Runs the search of the title in the Audit Log window; its results table. */
    private static JTable run(AuditorMainFrame frame, JTreeTable searches, String title) throws Exception {
        SearchTreeToolBar toolBar = find(frame, SearchTreeToolBar.class);
        SwingUtilities.invokeAndWait(() -> {
            searches.getSelectionModel().setSelectionInterval(row(searches, title), row(searches, title));
            ((AbstractButton) toolBar.getComponent(0)).doClick();
        });
        return find(find(frame, AuditResultsPanel.class), JTable.class);
    }

    /** Opens the pop-up menu of the table's row showing the text and clicks its first item of the text later. */
    private static void popup(JTable table, String rowText, String item) throws Exception {
        JPopupMenu menu = openPopup(table, rowText);
        JMenuItem found = onEdt(() -> all(menu, JMenuItem.class).stream().filter(i -> item.equals(i.getText()) && i.isEnabled()).findFirst().orElse(null));
        assertNotNull(found, "no pop-up item " + item);
        SwingUtilities.invokeLater(found::doClick);
    }

    /**
     * Selects the table's row showing the text and opens its pop-up menu as a right click does
     * (written here once: ConsoleUnderTest has no pop-up helper; the other area tests use it too).
     */
    static JPopupMenu openPopup(JTable table, String rowText) throws Exception {
        waitFor(() -> row(table, rowText) >= 0, () -> rowText + " not in " + cells(table, 0));
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                all(w, JPopupMenu.class).forEach(p -> p.setVisible(false));
            }
            int r = row(table, rowText);
            table.setRowSelectionInterval(r, r);
            java.awt.Rectangle cell = table.getCellRect(r, 0, true);
            table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK,
                    cell.x + 2, cell.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
        });
        AtomicReference<JPopupMenu> found = new AtomicReference<JPopupMenu>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                for (JPopupMenu p : all(w, JPopupMenu.class)) {
                    if (p.isShowing()) {
                        found.set(p);
                    }
                }
            }
            return found.get() != null;
        }, () -> "no pop-up menu on " + rowText);
        return found.get();
    }
}
