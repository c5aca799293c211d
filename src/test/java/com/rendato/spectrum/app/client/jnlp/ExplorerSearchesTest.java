package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.search.JSearchResultsPanel;
import com.rendato.spectrum.app.topo.client.search.SearchTreeToolBar;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * TOP-09: the console's Search tab behind its licence check, against the stand-in's sample data:
 * the search tree shows the configured searches, and running one shows the store's models that
 * pass its criteria in the Search Results tab.
 */
@Timeout(240)
class ExplorerSearchesTest {

    @Test
    void aConfiguredSearchRunsOverTheStoresModels() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(3));
            JTreeTable searches = find(navigation, JTreeTable.class);
            waitFor(() -> { expandAll(searches); return rows(searches).containsAll(List.of("Models", "All Services", "All Applications")); },
                    () -> "search rows: " + onEdt(() -> rows(searches)));

            SwingUtilities.invokeAndWait(() -> contents.getTabbedPane().setSelectedIndex(1));
            JSearchResultsPanel resultsPanel = find(contents, JSearchResultsPanel.class);
            run(navigation, searches, "All Applications");
            JTable results = find(resultsPanel, JTable.class);
            waitFor(() -> names(results).equals(List.of("Database", "Web Server")),
                    () -> "results: " + onEdt(() -> names(results)) + " messages " + console.messages);
            run(navigation, searches, "All Services");
            waitFor(() -> names(results).equals(List.of("Web Shop")),
                    () -> "results: " + onEdt(() -> names(results)) + " messages " + console.messages);
        }
    }

    /** Selects the search's row and presses the tab's run button. */
    private static void run(TabbedPane navigation, JTreeTable searches, String title) throws Exception {
        SearchTreeToolBar toolBar = find(navigation, SearchTreeToolBar.class);
        SwingUtilities.invokeAndWait(() -> {
            int row = rows(searches).indexOf(title);
            searches.getSelectionModel().setSelectionInterval(row, row);
            ((AbstractButton) toolBar.getComponent(0)).doClick();
        });
    }

    private static List<String> names(JTable table) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < table.getRowCount(); i++) {
            names.add(String.valueOf(table.getValueAt(i, 0)));
        }
        names.sort(null);
        return names;
    }

    private static List<String> rows(JTreeTable tree) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(String.valueOf(tree.getValueAt(i, 0)));
        }
        return rows;
    }

    private static void expandAll(JTreeTable tree) {
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }
}
