package com.ca.sam.client.escalation;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.all;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.invoke;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.select;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;

import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.util.resource.ResourceManager;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;

/**
 * Escalation policies and actions (ESC-01 ... ESC-06) behind the console's licence check, against the server
 * stand-in with the sample data file (ConsoleUnderTest opens the console view as the program opens it
 * once the check has passed).
 */
@Timeout(240)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EscalationJobsTest {

    private ConsoleUnderTest console;
    private ConsoleView view;

    @BeforeAll
    void openConsole() throws Exception {
        console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin");
        view = console.openConsole();
    }

    @AfterAll
    void close() throws Exception {
        if (console != null) {
            console.close();
        }
    }

    /**
     * ESC-01 from Tools > Escalation Policies: the data file's two policies and two actions listed;
     * the action history of the selected policy within the last 24 hours (the default range), then
     * none for the other policy.
     */
    @Test
    void policiesAndActionsListedWithTheirHistory() throws Exception {
        invoke(menuItem(view.getJMenuBar(), ResourceManager.getString("com.rendato.spectrum.app.console.client.menu.EscalationPolicies", null)));
        EscalationPoliciesDialog dialog = waitForWindow(EscalationPoliciesDialog.class);
        JTable policies = onEdt(() -> all(dialog, JTable.class)).get(0);
        waitFor(() -> cells(policies, 0).containsAll(List.of("Page the on-call team", "Open a ticket")),
                () -> "policy rows: " + onEdt(() -> cells(policies, 0)));
        select(policies, "Page the on-call team");
        String historyTab = ResourceManager.getString(EscalationPoliciesDialog.class, "ActionHistory");
        SwingUtilities.invokeAndWait(() -> {
            for (JTabbedPane tabs : all(dialog, JTabbedPane.class)) {
                if (tabs.indexOfTab(historyTab) >= 0) {
                    tabs.setSelectedIndex(tabs.indexOfTab(historyTab));
                }
            }
        });
        JTable history = onEdt(() -> all(dialog, JTable.class)).stream().filter(t -> t.getColumnCount() == 7).findFirst().get();
        waitFor(() -> history.getRowCount() == 2, () -> "history rows: " + onEdt(() -> history.getRowCount()));
        select(policies, "Open a ticket");
        waitFor(() -> history.getRowCount() == 0, () -> "history rows: " + onEdt(() -> history.getRowCount()));

        // the disabled policy enabled: the enable button goes off, the disable button on
        AbstractButton enable = onEdt(() -> button(dialog, ResourceManager.getString(EscalationPoliciesDialog.class, "enablePolicies")));
        AbstractButton disable = onEdt(() -> button(dialog, ResourceManager.getString(EscalationPoliciesDialog.class, "disablePolicies")));
        waitFor(() -> enable.isEnabled() && !disable.isEnabled(), () -> "enable/disable for a disabled policy");
        clickLater(enable);
        waitFor(() -> !enable.isEnabled() && disable.isEnabled(), () -> "enable/disable after enabling");
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
