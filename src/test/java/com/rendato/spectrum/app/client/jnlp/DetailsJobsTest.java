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
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ca.sam.client.detail.ConnectorInfoTableSubview;
import com.ca.sam.client.detail.EscSubview;
import com.ca.sam.client.detail.MaintenanceScheduleSubview;
import com.ca.sam.client.detail.SecuritySubview;
import com.rendato.spectrum.app.admin.client.hierarchy.SelectUserDialog;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import java.awt.Component;
import java.util.ArrayList;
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

    @BeforeAll
    static void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        ConsoleView view = console.openConsole();
        TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
        details = (TabbedPane) view.detailsWindow.getContentPanel();
        SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
        explorer = find(navigation, JTreeTable.class);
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
        JTable connectors = table(show("Database"), ConnectorInfoTableSubview.class);
        waitFor(() -> cells(connectors, 0).equals(List.of("Syslog connector", "Console connector"))
                && cells(connectors, 2).equals(List.of("Syslog", "Console")),
                () -> "connectors: " + cells(connectors, 0));
        JTable none = table(show("Web Server"), ConnectorInfoTableSubview.class);
        waitFor(() -> none.getRowCount() == 0, () -> "Web Server connectors: " + cells(none, 0));
    }

    /** DET-05, DET-07: a service's maintenance schedules and escalation policies. */
    @Test
    @Order(2)
    void schedulesAndPoliciesOfAService() throws Exception {
        List<Component> payroll = show("Payroll");
        JTable schedules = table(payroll, MaintenanceScheduleSubview.class);
        waitFor(() -> cells(schedules, 0).equals(List.of("Weekly backup window")), () -> "Payroll schedules: " + cells(schedules, 0));
        JTable policies = table(payroll, EscSubview.class);
        waitFor(() -> cells(policies, 0).contains("Open a ticket"), () -> "Payroll policies: " + cells(policies, 0));
        JTable none = table(show("Web Shop"), MaintenanceScheduleSubview.class);
        waitFor(() -> none.getRowCount() == 0, () -> "Web Shop schedules: " + cells(none, 0));
    }

    /**
     * DET-04: Add gives a group access to a CI (picked in the user dialog), Remove takes it back once
     * confirmed; Remove is off while no group is selected.
     */
    @Test
    @Order(3)
    void grantAndRevokeAGroupsAccess() throws Exception {
        SecuritySubview access = (SecuritySubview) show("Web Server").stream().filter(SecuritySubview.class::isInstance).findFirst().get();
        JTable groups = table(List.of(access), SecuritySubview.class);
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
        SecuritySubview again = (SecuritySubview) show("Web Server").stream().filter(SecuritySubview.class::isInstance).findFirst().get();
        JTable granted = table(List.of(again), SecuritySubview.class);
        waitFor(() -> cells(granted, 0).contains("Operators"), () -> "access shown again: " + cells(granted, 0));

        select(granted, "Operators");
        console.answer = 0;
        AbstractButton removeAgain = command(again, StandardLabels.REMOVE);
        waitFor(removeAgain::isEnabled, () -> "Remove off with Operators selected");
        clickLater(removeAgain);
        waitFor(() -> !cells(granted, 0).contains("Operators"), () -> "access after Remove: " + cells(granted, 0) + " " + console.messages);
        console.answer = -1;
        show("Database");
        JTable revoked = table(show("Web Server"), SecuritySubview.class);
        Thread.sleep(500);
        waitFor(() -> !cells(revoked, 0).contains("Operators"), () -> "access shown after Remove: " + cells(revoked, 0));
    }

    /** The sub-view's tool bar button of the action command. */
    private static AbstractButton command(Component subview, String actionCommand) throws Exception {
        return onEdt(() -> all(subview, AbstractButton.class).stream().filter(b -> actionCommand.equals(b.getActionCommand())).findFirst().get());
    }

    /** Selects the model's explorer row and shows the Details pane's Information tab; its sub-views. */
    private static List<Component> show(String model) throws Exception {
        waitFor(() -> {
            for (int i = 0; i < explorer.getRowCount(); i++) {
                explorer.expandRow(i);
            }
            return row(explorer, model) >= 0;
        }, () -> "explorer rows: " + cells(explorer, 0));
        List<JSummaryDetailsPanel> before = onEdt(() -> all(details, JSummaryDetailsPanel.class).stream().filter(Component::isShowing).toList());
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(row(explorer, model)));
        List<Component> shown = new ArrayList<Component>();
        waitFor(() -> {
            int info = details.getTabbedPane().indexOfTab("Information");
            if (details.getTabbedPane().getSelectedIndex() != info) {
                details.getTabbedPane().setSelectedIndex(info);
            }
            shown.clear();
            for (JSummaryDetailsPanel p : all(details, JSummaryDetailsPanel.class)) {
                if (p.isShowing() && !before.contains(p)) {
                    shown.add(p);
                }
            }
            return !shown.isEmpty();
        }, () -> model + " not shown");
        return shown;
    }

    /** The table of the sub-view of the type among those shown. */
    private static JTable table(List<Component> shown, Class<? extends Component> subview) throws Exception {
        Component view = shown.stream().filter(subview::isInstance).findFirst().orElse(null);
        assertNotNull(view, subview.getSimpleName() + " not shown");
        waitFor(() -> search(view, JTable.class) != null, () -> subview.getSimpleName() + " without its table");
        return find(view, JTable.class);
    }
}
