/*
 * Drives the details window's managed toggle for two models of model-buttons.xml and checks each
 * change after reselecting the model. Selection goes through show, which polls until the
 * Information tab holds the expected enabled button next to a showing label with the model's name.
 * Each click goes through clickLater, and its outcome is awaited by polling for the button with
 * the other text. console.answer sets how the console answers its next prompt, and
 * console.messages collects the prompts it showed. The answer therefore has to be set before the
 * click it is meant for.
 */
package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.rows;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Behind the console's licence check, a model's Information shows the button that switches
 * it between managed and not managed (the default details view's toggle renderer, topo/writemodels):
 * Database's prompt closed unanswered writes nothing, answered Yes makes it not managed; Mainframe,
 * not managed, is managed at once; picked again, each shows its new value.
 */
@Timeout(240)
class ModelButtonsTest {

    /**
     * Both texts are matched exactly by button() and show, so any change to the renderer's labels
     * makes the waits below time out rather than fail an assertion.
     */
    static final String MANAGED = "Managed: stop managing", UNMANAGED = "Not managed: manage";

    @Test
    void theManagedButtonSwitchesTheModel() throws Exception {
        // The try-with-resources closes the console even when a wait times out.
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/model-buttons.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            TabbedPane details = (TabbedPane) view.detailsWindow.getContentPanel();
            // The explorer's JTreeTable is searched in the navigation pane's first tab, so that
            // tab is selected before find runs.
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            // expandAll is repeated on every poll, so nodes that are listed after the first poll
            // are expanded as well.
            waitFor(() -> { expandAll(explorer); return rows(explorer).contains("Mainframe"); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));

            show(explorer, details, "Database", MANAGED);
            // The button is fetched on the EDT and then clicked through clickLater, so the test
            // thread stays free to poll for the prompt's message while the prompt is open.
            clickLater(onEdt(() -> button(details, MANAGED)));
            waitFor(() -> console.messages.stream().anyMatch(m -> m.contains("Stop managing this model?")),
                    () -> "messages: " + console.messages);
            // The pause gives an unwanted write time to reach the details before the check that
            // Database still shows the managed text; without it, that check could pass too early.
            Thread.sleep(1000);
            waitFor(() -> button(details, MANAGED) != null, () -> "Database changed without a Yes");
            // With the answer set to 0, the next prompt gets the Yes that the class comment calls
            // for.
            console.answer = 0;
            clickLater(onEdt(() -> button(details, MANAGED)));
            waitFor(() -> button(details, UNMANAGED) != null, () -> "Database is still managed " + console.messages);

            // console.answer is still 0 here, so any prompt Mainframe's click raised would also be
            // answered Yes.
            show(explorer, details, "Mainframe", UNMANAGED);
            clickLater(onEdt(() -> button(details, UNMANAGED)));
            waitFor(() -> button(details, MANAGED) != null, () -> "Mainframe is still not managed " + console.messages);
            // both values come back from the store
            show(explorer, details, "Database", UNMANAGED);
            // Selecting each model again reloads its Information, so the texts seen here come from
            // the stored values and not from the button that was just clicked.
            show(explorer, details, "Mainframe", MANAGED);
        }
    }

    /** Picks the model in the explorer and waits for its Information to show the button. */
    private static void show(JTreeTable explorer, TabbedPane details, String model, String text) throws Exception {
        // The model is selected once, outside the poll; indexOf returns -1 for a name that is not
        // in the rows, so callers wait for the row to exist first.
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).indexOf(model)));
        waitFor(() -> {
                    // indexOfTab returns -1 until the details for the new selection offer an
                    // Information tab, so the poll switches to that tab only when it exists and is
                    // not already selected.
                    int info = details.getTabbedPane().indexOfTab("Information");
                    if (info >= 0 && details.getTabbedPane().getSelectedIndex() != info) {
                        details.getTabbedPane().setSelectedIndex(info);
                    }
                    // The showing label with the model's name ties the button to this model's
                    // details rather than to the details still left from the previous selection.
                    return button(details, text) != null && button(details, text).isEnabled()
                           && ConsoleUnderTest.all(details, JLabel.class).stream().anyMatch(l -> l.isShowing() && model.equals(l.getText()));
                },
                () -> model + ": no button " + text);
    }
}
