package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.select;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;

import com.ca.sam.client.detail.ConnectorInfoTableSubview;
import com.ca.sam.client.detail.EscSubview;
import com.ca.sam.client.detail.MaintenanceScheduleSubview;
import com.ca.sam.client.detail.NotebookSubview;
import com.ca.sam.client.detail.SecuritySubview;
import com.rendato.spectrum.app.admin.client.hierarchy.SelectUserDialog;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;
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
 * The details sub-views (DET) behind the console's licence check: a model picked in the explorer,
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

    /** DET-08: a CI's connectors, the data file's connectors of the model; a CI without any lists none. */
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

    /** DET-01: a CI's notebook sheets with its class's properties; a service without one (no sheets) shows its class's columns only. */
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

    /** DET-05, DET-07: a service's maintenance schedules and escalation policies. */
    @Test
    @Order(2)
    void schedulesAndPoliciesOfAService() throws Exception {
        show("Payroll");
        JTable schedules = table(MaintenanceScheduleSubview.class);
        waitFor(() -> cells(schedules, 0).equals(List.of("Weekly backup window")), () -> "Payroll schedules: " + cells(schedules, 0));
        JTable policies = table(EscSubview.class);
        waitFor(() -> cells(policies, 0).contains("Open a ticket"), () -> "Payroll policies: " + cells(policies, 0));
        show("Checkout");
        JTable none = table(MaintenanceScheduleSubview.class);
        waitFor(() -> none.getRowCount() == 0, () -> "Checkout schedules: " + cells(none, 0));
    }

    /**
     * DET-04: Add gives a group access to a CI (picked in the user dialog), Remove takes it back once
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
        waitFor(() -> cells(groups, 0).contains("Operators"), () -> "access after Add: " + cells(groups, 0) + " " + console.messages);
        // shown again, the access comes from the group as the server now sends it
        show("Database");
        subview(SecuritySubview.class);
        show("Web Server");
        SecuritySubview again = subview(SecuritySubview.class);
        JTable granted = table(SecuritySubview.class);
        waitFor(() -> cells(granted, 0).contains("Operators"), () -> "access shown again: " + cells(granted, 0));

        select(granted, "Operators");
        console.answer = 0;
        AbstractButton removeAgain = command(again, StandardLabels.REMOVE);
        waitFor(removeAgain::isEnabled, () -> "Remove off with Operators selected");
        clickLater(removeAgain);
        waitFor(() -> !cells(granted, 0).contains("Operators"), () -> "access after Remove: " + cells(granted, 0) + " " + console.messages);
        console.answer = -1;
        show("Database");
        subview(SecuritySubview.class);
        show("Web Server");
        JTable revoked = table(SecuritySubview.class);
        Thread.sleep(500);
        waitFor(() -> !cells(revoked, 0).contains("Operators"), () -> "access shown after Remove: " + cells(revoked, 0));
    }

    /** The sub-view's tool bar button of the action command. */
    private static AbstractButton command(Component subview, String actionCommand) throws Exception {
        return onEdt(() -> all(subview, AbstractButton.class).stream().filter(b -> actionCommand.equals(b.getActionCommand())).findFirst().get());
    }

    /** Selects the model's explorer row and shows the Details pane's Information tab. */
    private static void show(String model) throws Exception {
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
            int info = details.getTabbedPane().indexOfTab("Information");
            if (info >= 0 && details.getTabbedPane().getSelectedIndex() != info) {
                details.getTabbedPane().setSelectedIndex(info);
            }
            return info >= 0;
        }, () -> model + ": no Information tab");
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
