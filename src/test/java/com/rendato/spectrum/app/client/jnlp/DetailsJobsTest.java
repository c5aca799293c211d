package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.select;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;

import com.ca.sam.client.detail.ConnectorInfoTableSubview;
import com.ca.sam.client.detail.EscSubview;
import com.ca.sam.client.detail.MaintenanceScheduleSubview;
import com.ca.sam.client.detail.NotebookSubview;
import com.ca.sam.client.detail.SLASubview;
import com.ca.sam.client.detail.SecuritySubview;
import com.rendato.spectrum.app.admin.client.hierarchy.SelectUserDialog;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.List;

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
 * The details sub-views behind the console's licence check: a model picked in the explorer,
 * its sub-views in the Details pane's Information tab, on the stand-in's sample data.
 */
@Timeout(300)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DetailsJobsTest {

    private static ConsoleUnderTest console;
    private static TabbedPane details;
    private static JTreeTable explorer;
    private static TabbedPane contents;
    /** the sub-views showing before the last model was picked */
    private static List<JSummaryDetailsPanel> before = List.of();

    @BeforeAll
    static void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        ConsoleView view = console.openConsole();
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        details = (TabbedPane) view.detailsWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        explorer = find(navigation, JTreeTable.class);
        contents = (TabbedPane) view.contentsWindow.getContentPanel();
    }

    @AfterAll
    static void closeConsole() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /** A CI's connectors, the data file's connectors of the model; a CI without any lists none. */
    @Test
    @Order(1)
    void connectorsOfACI() throws Exception {
        show("Database");
        JTable connectors = table(ConnectorInfoTableSubview.class);
        waitFor(() -> cells(connectors, 0).equals(List.of("Syslog connector", "Console connector"))
                && cells(connectors, 2).equals(List.of("Syslog", "Console")),
                () -> "connectors: " + cells(connectors, 0));
        show("Web Server");
        JTable none = table(ConnectorInfoTableSubview.class);
        waitFor(() -> none.getRowCount() == 0, () -> "Web Server connectors: " + cells(none, 0));
    }

    /** A CI's notebook sheets with its class's properties; a service without one (no sheets) shows its class's columns only. */
    @Test
    @Order(4)
    void notebookOfACI() throws Exception {
        show("Database");
        JTable sheets = table(NotebookSubview.class);
        waitFor(() -> cells(sheets, 0).equals(List.of("Host log", "Inventory")) && cells(sheets, 2).equals(List.of("db-01.example.com", "Orders database")),
                () -> "notebook: " + cells(sheets, 0) + cells(sheets, 2));
        show("Checkout");
        waitFor(() -> all(details, NotebookSubview.class).stream().filter(Component::isShowing).flatMap(v -> all(v, JTable.class).stream())
                .anyMatch(t -> t.getRowCount() == 0 && t.getColumnName(2).equals("Label") && t.getColumnName(3).equals("Description")),
                () -> "Checkout notebook: " + all(details, NotebookSubview.class).stream().filter(Component::isShowing).flatMap(v -> all(v, JTable.class).stream()).map(t -> cells(t, 0)).toList());
    }

    /** A CI's reconciled property sheet, each property's value from the first of its notebook sheets that has it. */
    @Test
    @Order(7)
    void reconciledPropertiesOfACI() throws Exception {
        show("Database", "Properties");
        waitFor(() -> {
            details.getTabbedPane().setSelectedIndex(details.getTabbedPane().indexOfTab("Properties"));
            return search(details.getTabbedPane().getSelectedComponent(), JTable.class) != null;
        }, () -> "no properties");
        JTable props = find(details.getTabbedPane().getSelectedComponent(), JTable.class);
        waitFor(() -> row(props, "Label") >= 0 && "Orders database".equals(props.getValueAt(row(props, "Label"), 1))
                && "Console".equals(props.getValueAt(row(props, "MdrProduct"), 1)), () -> "properties: " + cells(props, 0) + cells(props, 1));
    }

    /** The SLAs related to a CI, with their state; a CI without SLAs lists none. */
    @Test
    @Order(6)
    void slasOfACI() throws Exception {
        show("Database");
        JTable slas = table(SLASubview.class);
        waitFor(() -> cells(slas, 0).equals(List.of("Orders availability")) && cells(slas, 2).equals(List.of("Active")),
                () -> "SLAs: " + cells(slas, 0) + cells(slas, 2));
        show("Web Server");
        JTable none = table(SLASubview.class);
        waitFor(() -> none.getRowCount() == 0, () -> "Web Server SLAs: " + cells(none, 0));
    }

    /**
     * A CI's staged properties (its instance ID among them); a value copied from the pop-up
     * menu reaches the clipboard; a blank value offers no copy.
     */
    @Test
    @Order(5)
    void stagedPropertiesAndCopy() throws Exception {
        show("Database", "Staged Properties");
        waitFor(() -> search(details.getTabbedPane().getSelectedComponent(), JTable.class) != null, () -> "no staged properties");
        JTable staged = find(details.getTabbedPane().getSelectedComponent(), JTable.class);
        waitFor(() -> row(staged, "Instance ID") >= 0 && "db-01".equals(staged.getValueAt(row(staged, "Instance ID"), 1)),
                () -> "staged: " + cells(staged, 0) + cells(staged, 1));
        JPopupMenu menu = AuditJobsTest.openPopup(staged, "Instance ID");
        JMenuItem copy = onEdt(() -> all(menu, JMenuItem.class).stream().filter(i -> StandardLabels.COPY.equals(i.getText())).findFirst().get());
        SwingUtilities.invokeAndWait(copy::doClick);
        assertEquals("db-01", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        JPopupMenu blank = AuditJobsTest.openPopup(staged, "Device ID");
        assertTrue(onEdt(() -> all(blank, JMenuItem.class).stream().noneMatch(i -> StandardLabels.COPY.equals(i.getText()))));
        SwingUtilities.invokeAndWait(() -> blank.setVisible(false));
    }

    /**
     * A service's maintenance schedules and escalation policies: the global one, and
     * for Web Shop first the one assigned to it, each with its state and type.
     */
    @Test
    @Order(2)
    void schedulesAndPoliciesOfAService() throws Exception {
        show("Payroll");
        JTable schedules = table(MaintenanceScheduleSubview.class);
        waitFor(() -> cells(schedules, 0).equals(List.of("Weekly backup window")), () -> "Payroll schedules: " + cells(schedules, 0));
        JTable policies = table(EscSubview.class);
        waitFor(() -> cells(policies, 0).contains("Open a ticket"), () -> "Payroll policies: " + cells(policies, 0));
        show("Web Shop");
        JTable assigned = table(EscSubview.class);
        waitFor(() -> cells(assigned, 0).equals(List.of("Page the on-call team", "Open a ticket"))
                && cells(assigned, 2).equals(List.of("Enabled", "Disabled")) && cells(assigned, 3).equals(List.of("Service", "Global")),
                () -> "Web Shop policies: " + cells(assigned, 0) + cells(assigned, 2) + cells(assigned, 3));
        show("Checkout");
        JTable none = table(MaintenanceScheduleSubview.class);
        waitFor(() -> none.getRowCount() == 0, () -> "Checkout schedules: " + cells(none, 0));
    }

    /**
     * Add gives a group access to a CI (picked in the user dialog), Remove takes it back once
     * confirmed; Remove is off while no group is selected.
     */
    @Test
    @Order(3)
    void grantAndRevokeAGroupsAccess() throws Exception {
        show("Web Server");
        SecuritySubview access = subview(SecuritySubview.class);
        JTable groups = table(SecuritySubview.class);
        AbstractButton add = command(access, StandardLabels.ADD);
        AbstractButton remove = command(access, StandardLabels.REMOVE);
        waitFor(() -> !cells(groups, 0).contains("Operators") && !remove.isEnabled(), () -> "access: " + cells(groups, 0));

        clickLater(add);
        SelectUserDialog pick = waitForWindow(SelectUserDialog.class);
        JTreeTable users = find(pick, JTreeTable.class);
        waitFor(() -> {
            for (int i = 0; i < users.getRowCount(); i++) {
                users.expandRow(i);
            }
            return row(users, "Operators") >= 0;
        }, () -> "user dialog rows: " + cells(users, 0));
        SwingUtilities.invokeAndWait(() -> users.getSelectionModel().setSelectionInterval(row(users, "Operators"), row(users, "Operators")));
        click(pick, StandardLabels.OK);
        // refreshed, the access comes from the group as the server now sends it
        refreshUntil(access, groups, true);

        select(groups, "Operators");
        console.answer = 0;
        waitFor(remove::isEnabled, () -> "Remove off with Operators selected");
        clickLater(remove);
        waitFor(() -> console.messages.stream().anyMatch(m -> m.startsWith("Remove: ")), () -> "no confirmation: " + console.messages);
        refreshUntil(access, groups, false);
        console.answer = -1;
    }

    /** Refreshes the access sub-view (as its refresh button does) until it lists Operators, or no longer does. */
    private static void refreshUntil(SecuritySubview access, JTable groups, boolean listed) throws Exception {
        int i = 0;
        do {
            SwingUtilities.invokeAndWait(access::refresh);
            Thread.sleep(500);
        } while (++i < 20 && onEdt(() -> cells(groups, 0).contains("Operators")) != listed);
        assertEquals(listed, onEdt(() -> cells(groups, 0).contains("Operators")), "access: " + onEdt(() -> cells(groups, 0)) + " " + console.messages);
    }

    /** The sub-view's tool bar button of the action command. */
    private static AbstractButton command(Component subview, String actionCommand) throws Exception {
        return onEdt(() -> all(subview, AbstractButton.class).stream().filter(b -> actionCommand.equals(b.getActionCommand())).findFirst().get());
    }

    /** Selects the model's explorer row and shows the Details pane's Information tab. */
    private static void show(String model) throws Exception {
        show(model, "Information");
    }

    /** Selects the model's explorer row and shows the Details pane's tab. */
    private static void show(String model, String tab) throws Exception {
        waitFor(() -> {
            for (int i = 0; i < explorer.getRowCount(); i++) {
                explorer.expandRow(i);
            }
            // the Details pane's Information tab shows for the Contents pane's List tab
            int list = contents.getTabbedPane().indexOfTab("List");
            if (list >= 0 && contents.getTabbedPane().getSelectedIndex() != list) {
                contents.getTabbedPane().setSelectedIndex(list);
            }
            return row(explorer, model) >= 0 && list >= 0;
        }, () -> "explorer rows: " + cells(explorer, 0));
        before = onEdt(() -> all(details, JSummaryDetailsPanel.class).stream().filter(Component::isShowing).toList());
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(row(explorer, model)));
        waitFor(() -> {
            int info = details.getTabbedPane().indexOfTab(tab);
            if (info >= 0 && details.getTabbedPane().getSelectedIndex() != info) {
                details.getTabbedPane().setSelectedIndex(info);
            }
            return info >= 0;
        }, () -> model + ": no tab " + tab);
    }

    /** The sub-view of the type shown for the model shown last (not one shown before it). */
    private static <T extends Component> T subview(Class<T> type) throws Exception {
        waitFor(() -> all(details, type).stream().anyMatch(v -> v.isShowing() && !before.contains(v)), () -> type.getSimpleName() + " not shown");
        return onEdt(() -> all(details, type).stream().filter(v -> v.isShowing() && !before.contains(v)).findFirst().get());
    }

    /** The table of the sub-view of the type shown last. */
    private static JTable table(Class<? extends Component> type) throws Exception {
        Component view = subview(type);
        waitFor(() -> search(view, JTable.class) != null, () -> type.getSimpleName() + " without its table");
        return find(view, JTable.class);
    }
}
