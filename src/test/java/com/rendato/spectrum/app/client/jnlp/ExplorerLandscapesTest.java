package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.click;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static com.rendato.spectrum.app.client.jnlp.ExplorerContentsTest.names;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.rows;
import static com.rendato.spectrum.app.client.jnlp.ExplorerSearchesTest.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.search.JSearchResultsPanel;
import com.rendato.spectrum.app.topo.client.util.SelectLandscapesTable;
import com.rendato.spectrum.app.topo.client.util.ShowHideLandscapesDialog;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Behind the console's licence check, on two landscapes, the console built while the event
 * thread is busy (as on a loaded machine) knows the landscapes, and the explorer shows each landscape's
 * application beneath that landscape. A search asks which landscapes to
 * search (ShowHideLandscapesDialog): Remote moved to "Do not search" finds Local's application
 * only; none searched finds nothing; "Do not ask again" searches both and keeps the choice in the
 * user's preferences. The landscape picker (SelectLandscapesTable) lists both landscapes, and those
 * checked stay checked when the service states change.
 */
@Timeout(240)
class ExplorerLandscapesTest {

    @Test
    void theLandscapesToSearchArePicked() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/two-landscapes.xml", "admin", "admin")) {
            SwingUtilities.invokeLater(() -> { try { Thread.sleep(1500); } catch (InterruptedException e) { } });
            ConsoleView view = console.openConsole();
            assertFalse(console.messages.stream().anyMatch(m -> m.contains("No landscape is defined.")), "messages: " + console.messages);
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            waitFor(() -> { expandAll(explorer); return parent(explorer, "Database").startsWith("Local (")
                                                         && parent(explorer, "Mainframe").startsWith("Remote ("); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)) + ", Mainframe beneath "
                          + onEdt(() -> parent(explorer, "Mainframe")) + ", Database beneath " + onEdt(() -> parent(explorer, "Database")));

            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(navigation.getTabbedPane().indexOfTab("Searches")));
            JTreeTable searches = find(navigation, JTreeTable.class);
            waitFor(() -> { expandAll(searches); return rows(searches).contains("All Applications"); },
                    () -> "search rows: " + onEdt(() -> rows(searches)));
            SwingUtilities.invokeAndWait(() -> contents.getTabbedPane().setSelectedIndex(contents.getTabbedPane().indexOfTab("Search Results")));
            JTable results = find(find(contents, JSearchResultsPanel.class), JTable.class);

            // Remote moved out of the landscapes searched
            ShowHideLandscapesDialog dialog = ask(navigation, searches);
            JLeftRightList lists = find(dialog, JLeftRightList.class);
            JList<?> searched = lists.getRightJList();
            SwingUtilities.invokeAndWait(() -> searched.setSelectedIndex(String.valueOf(searched.getModel().getElementAt(0)).startsWith("Remote") ? 0 : 1));
            click(dialog, "Remove the selected items");
            click(dialog, "OK");
            waitFor(() -> names(results).equals(List.of("Database")), () -> "results: " + onEdt(() -> names(results)));

            // none searched: nothing found
            dialog = ask(navigation, searches);
            click(dialog, "Remove all items");
            click(dialog, "OK");
            waitFor(() -> console.messages.stream().anyMatch(m -> m.contains("No models match the search.")), () -> "messages: " + console.messages);

            // both, and not asked again
            dialog = ask(navigation, searches);
            SwingUtilities.invokeAndWait(find(dialog, JCheckBox.class)::doClick);
            click(dialog, "OK");
            waitFor(() -> names(results).equals(List.of("Database", "Mainframe")), () -> "results: " + onEdt(() -> names(results)));
            waitFor(() -> new XMLOutputter().outputString(console.server.getStore().getPreferences("User:admin"))
                              .matches("(?s).*<prompt-search-boundry[^>]*>false<.*"),
                    () -> "the choice was not kept");

            // the landscape picker lists both landscapes; checked, they stay checked when the service states change
            SelectLandscapesTable picker = onEdt(() -> new SelectLandscapesTable(console.context));
            waitFor(() -> { picker.selectAllLandscapes(true); return picker.getSelectedLandscapeIDs().length == 2; },
                    () -> "landscapes: " + onEdt(() -> picker.getManagedTableModel().getRowCount()));
            long[] checked = onEdt(picker::getSelectedLandscapeIDs);
            ServiceStateTableModel states = (ServiceStateTableModel) ContextFactory.getContextObject("ServiceStateTableModel", "global", console.context);
            SwingUtilities.invokeAndWait(states::changeRows);
            assertArrayEquals(checked, onEdt(picker::getSelectedLandscapeIDs));
        }
    }

    /** The explorer row the row of the name is beneath, or "" without such a row. */
    private static String parent(JTreeTable explorer, String name) {
        int row = rows(explorer).indexOf(name);
        return row < 0 ? "" : String.valueOf(explorer.getPathForRow(row).getParentPath().getLastPathComponent());
    }

    /** Runs the search All Applications, which asks for the landscapes to search. */
    private static ShowHideLandscapesDialog ask(TabbedPane navigation, JTreeTable searches) throws Exception {
        run(navigation, searches, "All Applications");
        ShowHideLandscapesDialog dialog = waitForWindow(ShowHideLandscapesDialog.class);
        waitFor(() -> button(dialog, "OK") != null, () -> "no OK");
        return dialog;
    }
}
