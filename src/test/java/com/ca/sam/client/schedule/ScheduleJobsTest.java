package com.ca.sam.client.schedule;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.cells;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.invoke;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.menuItem;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.select;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest;
import com.rendato.spectrum.app.client.jnlp.ScheduleDialog;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JInputTextField;
import com.rendato.util.resource.ResourceManager;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.Timeout;

/**
 * Maintenance schedules (SCH-01 ... SCH-04) behind the console's licence check, against the server
 * stand-in with the sample data file (ConsoleUnderTest opens the console view as the program opens it
 * once the check has passed).
 */
@Timeout(240)
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ScheduleJobsTest {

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

    /** Clicks the button later and returns the "title: message" of the message dialog the closer then closes. */
    private String messageAfter(AbstractButton button) throws Exception {
        int seen = console.messages.size();
        clickLater(button);
        waitFor(() -> console.messages.size() > seen, () -> "no message dialog");
        return console.messages.get(seen);
    }

    /**
     * SCH-01 from Tools > Maintenance Schedules: the data file's two schedules listed; the one assigned
     * to a service cannot be deleted; a schedule created (first with a description that is too long,
     * which the dialog refuses); the unassigned one deleted after the confirmation.
     */
    @Test
    void schedulesListedCreatedAndDeleted() throws Exception {
        invoke(menuItem(view.getJMenuBar(), ResourceManager.getString("com.rendato.spectrum.app.console.client.menu.Schedules", null)));
        SchedulesDialog dialog = waitForWindow(SchedulesDialog.class);
        JTable table = find(dialog, JTable.class);
        waitFor(() -> cells(table, 1).containsAll(List.of("Weekly backup window", "Nightly patching", "Discovery Hours")) && table.getRowCount() == 3,
                () -> "schedule rows: " + onEdt(() -> cells(table, 1)));
        assertTrue(onEdt(() -> cells(table, 0)).stream().anyMatch(n -> n.startsWith("Every  week on Mon from ")),
                   "names: " + onEdt(() -> cells(table, 0)));
        AbstractButton delete = onEdt(() -> button(dialog, ResourceManager.getString(SchedulesDialog.class, "delScheduleTT")));
        select(table, "Weekly backup window");
        waitFor(() -> !delete.isEnabled(), () -> "delete enabled for a schedule in use");

        clickLater(onEdt(() -> button(dialog, ResourceManager.getString(SchedulesDialog.class, "newScheduleTT"))));
        ScheduleDialog create = waitForWindow(ScheduleDialog.class);
        JTextField description = find(find(create, JInputTextField.class), JTextField.class);
        SwingUtilities.invokeAndWait(() -> description.setText("x".repeat(300)));
        console.answer = 0;
        String refusal = messageAfter(onEdt(() -> button(create, StandardLabels.OK)));
        assertTrue(refusal.contains("300"), "the too long description is refused: " + refusal);
        assertTrue(onEdt(create::isShowing));
        SwingUtilities.invokeAndWait(() -> description.setText("Quarterly audit"));
        clickLater(onEdt(() -> button(create, StandardLabels.OK)));
        waitFor(() -> !create.isShowing(), () -> "create dialog still open");
        waitFor(() -> cells(table, 1).contains("Quarterly audit") && table.getRowCount() == 4,
                () -> "schedule rows: " + onEdt(() -> cells(table, 1)));

        select(table, "Nightly patching");
        waitFor(delete::isEnabled, () -> "delete disabled for an unassigned schedule");
        messageAfter(delete);
        waitFor(() -> !cells(table, 1).contains("Nightly patching") && table.getRowCount() == 3,
                () -> "schedule rows: " + onEdt(() -> cells(table, 1)));
        SwingUtilities.invokeAndWait(dialog::dispose);
    }
}
