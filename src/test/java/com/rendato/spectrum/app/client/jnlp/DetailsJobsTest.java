package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.row;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.search;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ca.sam.client.detail.ConnectorInfoTableSubview;
import com.ca.sam.client.detail.EscSubview;
import com.ca.sam.client.detail.MaintenanceScheduleSubview;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The details sub-views (DET) behind the console's licence check: a model picked in the explorer,
 * its sub-views in the Details pane's Information tab, on the stand-in's sample data.
 */
@Timeout(300)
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
    void schedulesAndPoliciesOfAService() throws Exception {
        List<Component> payroll = show("Payroll");
        JTable schedules = table(payroll, MaintenanceScheduleSubview.class);
        waitFor(() -> cells(schedules, 0).equals(List.of("Weekly backup window")), () -> "Payroll schedules: " + cells(schedules, 0));
        JTable policies = table(payroll, EscSubview.class);
        waitFor(() -> cells(policies, 0).contains("Open a ticket"), () -> "Payroll policies: " + cells(policies, 0));
        JTable none = table(show("Web Shop"), MaintenanceScheduleSubview.class);
        waitFor(() -> none.getRowCount() == 0, () -> "Web Shop schedules: " + cells(none, 0));
    }

    /** Selects the model's explorer row and shows the Details pane's Information tab; its sub-views. */
    private static List<Component> show(String model) throws Exception {
        waitFor(() -> {
            for (int i = 0; i < explorer.getRowCount(); i++) {
                explorer.expandRow(i);
            }
            return row(explorer, model) >= 0;
        }, () -> "explorer rows: " + cells(explorer, 0));
        List<JSummaryDetailsPanel> before = onEdt(() -> all(details, JSummaryDetailsPanel.class));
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
