package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.AlarmJobsTest.selectTab;
import static com.rendato.spectrum.app.client.jnlp.AlarmJobsTest.tab;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ca.sam.common.GlobalDefaults;
import com.rendato.spectrum.app.alarm.client.group.AlarmMulticaster;
import com.rendato.spectrum.app.alarm.client.group.LightWeightAlarmTableModel;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.ModelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.list.TopologyListTabPanel;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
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
 * Root-cause and symptom alarms, the services impacted through a CI's alarms
 * and the alarm counts of the explorer's nodes as their user reaches them: the console behind its
 * licence check against the sample data file, whose "Slow responses" alarm on the web server is a
 * symptom of the "Database down" alarm on the database.
 */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AlarmCausesTest {

    private static ConsoleUnderTest console;
    private static TabbedPane navigation;
    private static TabbedPane contents;
    private static TabbedPane details;
    /** the List tab's table of Web Shop's members, once the CI tests have opened it */
    private static JTable members;

    @BeforeAll
    static void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        // the alarms of CIs in maintenance hidden, as the alarm lists read it when they open
        GlobalDefaults.Context.getHandler(console.context).setConfigValue(0x10000000000000L,
                GlobalDefaults.MaintenanceMode.HideAllAlertsFlag, "true");
        ConsoleView view = console.openConsole();
        // the splash's question, a minute after the start, whether to keep waiting: yes (closed, the console would exit)
        console.answer = 0;
        navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        contents = (TabbedPane) view.contentsWindow.getContentPanel();
        details = (TabbedPane) view.detailsWindow.getContentPanel();
        selectTab(navigation, 0);
    }

    @AfterAll
    static void close() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /**
     * The Root Cause tab of the slow responses lists the database being down, which has none;
     * the Symptoms tab of the database being down lists the slow responses.
     */
    @Test
    @Order(1)
    void rootCauseAndSymptomsOfTheSelectedAlarm() throws Exception {
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> explorer.getRowCount() > 0, () -> "no explorer rows");
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(0));
        selectTab(contents, 0);
        JTable alarms = find(contents, JTable.class);
        shows(alarms, "Slow responses", "Root Cause", List.of("Database down"));
        shows(alarms, "Database down", "Root Cause", List.of());
        shows(alarms, "Database down", "Symptoms", List.of("Slow responses"));
    }

    /**
     * The Root Cause tab of the web server (its alarm the slow responses) lists the database
     * being down; the Symptoms tab of the database lists the slow responses, its Root Cause tab none.
     */
    @Test
    @Order(3)
    void rootCauseAndSymptomsOnTheSelectedCI() throws Exception {
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> {
            for (int i = 0; i < explorer.getRowCount(); i++) {
                explorer.expandRow(i);
            }
            return treeRow(explorer, "Web Shop") >= 0;
        }, () -> "no Web Shop in the explorer");
        // the List tab, then Web Shop, whose members it lists
        selectTab(contents, onEdt(() -> tab(contents, "List")));
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(treeRow(explorer, "Web Shop")));
        waitFor(() -> search(contents, TopologyListTabPanel.class) != null, () -> "no list of Web Shop's members");
        members = find(find(contents, TopologyListTabPanel.class), JTable.class);
        shows(members, "Web Server", "Root Cause", List.of("Database down"));
        shows(members, "Database", "Symptoms", List.of("Slow responses"));
        shows(members, "Database", "Root Cause", List.of());
    }

    /**
     * The Impacted Services tab of the database (its alarm the database being down) lists
     * Web Shop, the service containing it.
     */
    @Test
    @Order(4)
    void servicesImpactedThroughACIsAlarms() throws Exception {
        shows(members, "Database", "Impacted Services", List.of("Web Shop"));
    }

    /**
     * The explorer counts the alarms below each node by severity (critical, major, minor):
     * Web Shop one critical (the database down) and one minor (the slow responses), the database
     * the critical one; a major alarm raised on the web server is counted there and on Web Shop.
     * The database shown again under a hidden Web Shop counts a major alarm raised on it.
     */
    @Test
    @Order(5)
    void alarmCountsPerTreeNode() throws Exception {
        JTreeTable explorer = find(navigation, JTreeTable.class);
        waitFor(() -> counts(explorer, "Web Shop").equals(List.of("1", "0", "1")), () -> "Web Shop: " + onEdt(() -> counts(explorer, "Web Shop")));
        assertEquals(List.of("1", "0", "0"), onEdt(() -> counts(explorer, "Database")));
        console.server.getStore().raiseAlarm(new org.jdom.input.SAXBuilder().build(new java.io.StringReader(
                "<alarm id='5' model='0x10000000000003'><attr id='0x11f56'>2</attr><attr id='0x12b4c'>Memory low</attr>"
                + "<attr id='0x12948'>The web server is short of memory</attr><attr id='0x11f9c'>5</attr>"
                + "<attr id='0x12b99'>false</attr><attr id='0x12b9a'>false</attr></alarm>")).getRootElement());
        waitFor(() -> counts(explorer, "Web Server").equals(List.of("0", "1", "1")) && counts(explorer, "Web Shop").equals(List.of("1", "1", "1")),
                () -> "Web Server: " + onEdt(() -> counts(explorer, "Web Server")) + ", Web Shop: " + onEdt(() -> counts(explorer, "Web Shop")));

        // the database and Web Shop hidden, then the database shown: Web Shop is shown with it, and
        // a major alarm raised on the database is counted there
        ModelHierarchyTreeNode database = (ModelHierarchyTreeNode) onEdt(() -> explorer.getPathForRow(treeRow(explorer, "Database")).getLastPathComponent());
        ModelHierarchyTreeNode webShop = (ModelHierarchyTreeNode) database.getParent();
        SwingUtilities.invokeAndWait(() -> { database.setVisible(false); webShop.setVisible(false); database.setVisible(true); });
        console.server.getStore().raiseAlarm(new org.jdom.input.SAXBuilder().build(new java.io.StringReader(
                "<alarm id='6' model='0x10000000000002'><attr id='0x11f56'>2</attr><attr id='0x12b4c'>Disk full</attr>"
                + "<attr id='0x12948'>The database disk is full</attr><attr id='0x11f9c'>6</attr>"
                + "<attr id='0x12b99'>false</attr><attr id='0x12b9a'>false</attr></alarm>")).getRootElement());
        waitFor(() -> counts(explorer, "Database").get(1).equals("1"),
                () -> "Database: " + onEdt(() -> counts(explorer, "Database")));
    }

    /**
     * Take Action... from the pop-up menu of the Root Cause tab's alarm (the database being down,
     * for the slow responses), whose table has no trouble ticket column, opens the action selection.
     */
    @Test
    @Order(2)
    void takeAnEscalationActionOnARootCauseAlarm() throws Exception {
        shows(find(contents, JTable.class), "Slow responses", "Root Cause", List.of("Database down"));
        JTable causes = find(details.getTabbedPane().getSelectedComponent(), JTable.class);
        List<Window> before = onEdt(() -> List.of(Window.getWindows()));
        SwingUtilities.invokeAndWait(() -> {
            causes.setRowSelectionInterval(0, 0);
            java.awt.Rectangle cell = causes.getCellRect(0, 0, true);
            causes.dispatchEvent(new MouseEvent(causes, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                    InputEvent.BUTTON3_DOWN_MASK, cell.x + 2, cell.y + 2, 1, true, MouseEvent.BUTTON3));
        });
        AtomicReference<JMenuItem> item = new AtomicReference<JMenuItem>();
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                for (JMenuItem i : all(w, JMenuItem.class)) {
                    if ("Take Action...".equals(i.getText()) && i.isShowing()) {
                        item.set(i);
                    }
                }
            }
            return item.get() != null;
        }, () -> "no Take Action... in the pop-up menu");
        SwingUtilities.invokeLater(item.get()::doClick);
        AtomicReference<Window> dialog = new AtomicReference<Window>();
        waitFor(() -> {
            Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing() && !before.contains(w)).forEach(dialog::set);
            return dialog.get() != null;
        }, () -> "no action selection dialog");
        SwingUtilities.invokeLater(dialog.get()::dispose);
    }

    /**
     * The alarm list of Payroll Database kept apart from the explorer's (as for a CI selected
     * outside the tree) lists an alarm on it and one naming it only as its significant model; it
     * empties while the CI is in maintenance, and lists both again once it is back in production.
     */
    @Test
    @Order(6)
    void aCIsAlarmListIsRefilledOnceItLeavesMaintenance() throws Exception {
        CsModelHandle payrollDatabase = new CsModelHandle(0x10000000000013L);
        for (String alarm : List.of("<alarm id='7' model='0x10000000000013'><attr id='0x12b4c'>Payroll disk full</attr><attr id='0x11f9c'>7</attr>",
                "<alarm id='8' model='0x10000000000003'><attr id='0x12b4c'>Payroll queries slow</attr><attr id='0x11f9c'>8</attr>"
                + "<attr id='0x12a56' type='handle'>0x10000000000013</attr>")) {
            console.server.getStore().raiseAlarm(new org.jdom.input.SAXBuilder().build(new java.io.StringReader(alarm
                    + "<attr id='0x12948'>Payroll</attr><attr id='0x11f56'>2</attr><attr id='0x12b99'>false</attr><attr id='0x12b9a'>false</attr></alarm>")).getRootElement());
        }
        LightWeightAlarmTableModel alarms = onEdt(() -> AlarmMulticaster.getClonedAlarmTableModel(payrollDatabase, console.context));
        waitFor(() -> alarms.getRowCount() == 2, () -> "alarms of Payroll Database: " + alarms.getRowCount());
        ModelRepository repository = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", console.context);
        repository.writeModel(payrollDatabase, AttributeID.OFFLINE, AdminStatusType.MAINTENANCE.ordinal(), null);
        waitFor(() -> alarms.getRowCount() == 0, () -> "alarms in maintenance: " + alarms.getRowCount());
        repository.writeModel(payrollDatabase, AttributeID.OFFLINE, AdminStatusType.OPERATIONAL.ordinal(), null);
        waitFor(() -> alarms.getRowCount() == 2, () -> "alarms back in production: " + alarms.getRowCount());
    }

    /** The node's alarm counts shown in the explorer's count columns. */
    private static List<String> counts(JTreeTable explorer, String node) {
        List<String> counts = new ArrayList<String>();
        for (int c = 1; c < explorer.getColumnCount(); c++) {
            counts.add(String.valueOf(explorer.getValueAt(treeRow(explorer, node), c)));
        }
        return counts;
    }

    /** Selects the row of the text in the table, then the details tab, and waits for it to list the alarms of the titles. */
    private static void shows(JTable table, String text, String title, List<String> titles) throws Exception {
        waitFor(() -> row(table, text) >= 0, () -> text + " not in " + cells(table, 0));
        int r = onEdt(() -> row(table, text));
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(r, r));
        waitFor(() -> tab(details, title) >= 0, () -> "no " + title + " tab");
        selectTab(details, onEdt(() -> tab(details, title)));
        SwingUtilities.invokeAndWait(() -> table.clearSelection());
        SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(r, r));
        JTable shown = find(details.getTabbedPane().getSelectedComponent(), JTable.class);
        waitFor(() -> shown.getRowCount() == titles.size() && titles.stream().allMatch(t -> row(shown, t) >= 0),
                () -> title + " of " + text + ": " + onEdt(() -> rows(shown)));
    }

    private static int treeRow(JTreeTable tree, String text) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            if (text.equals(String.valueOf(tree.getValueAt(i, 0)))) {
                return i;
            }
        }
        return -1;
    }

    private static List<List<String>> rows(JTable table) {
        List<List<String>> rows = new ArrayList<List<String>>();
        for (int r = 0; r < table.getRowCount(); r++) {
            List<String> cells = new ArrayList<String>();
            for (int c = 0; c < table.getColumnCount(); c++) {
                cells.add(String.valueOf(table.getValueAt(r, c)));
            }
            rows.add(cells);
        }
        return rows;
    }
}
