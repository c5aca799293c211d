package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ExplorerContentsTest.names;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.rows;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.widget.AttributeFilterInputWidget;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.search.AbstractSearchPromptDialog;
import com.rendato.spectrum.app.topo.client.search.DefineNewSearchDialog;
import com.rendato.spectrum.app.topo.client.search.JSearchResultsPanel;
import com.rendato.spectrum.app.topo.client.search.OrganizeSearchesAction;
import com.rendato.spectrum.app.topo.client.search.OrganizeSearchesDialog;
import com.rendato.spectrum.app.topo.client.search.SaveSearchDialog;
import com.rendato.spectrum.app.topo.client.search.SearchPromptDialog;
import com.rendato.spectrum.app.topo.client.search.SearchTreeToolBar;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.common.SearchPromptData;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.MutableInt;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The console's Search tab behind its licence check, against the stand-in's sample data:
 * the search tree shows the configured searches, and running one shows the store's models that
 * pass its criteria in the Search Results tab; a search defined in the console runs, is saved in
 * the store and runs again from the tree; deleted in Organize Searches, it leaves the tree and the
 * store. A custom prompt dialog whose required value is missing stays open for it.
 */
@Timeout(240)
class ExplorerSearchesTest {

    @Test
    void searchesRunOverTheStoresModelsAndSavedOnesAreKept() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(3));
            JTreeTable searches = find(navigation, JTreeTable.class);
            waitFor(() -> { expandAll(searches); return rows(searches).containsAll(List.of("Models", "All Services", "All Applications")); },
                    () -> "search rows: " + onEdt(() -> rows(searches)));

            // run while the contents pane shows its first tab (Alarms), which takes the search's
            // context after the pane's delay; then Search Results chosen shows the results
            SwingUtilities.invokeAndWait(() -> contents.getTabbedPane().setSelectedIndex(0));
            run(navigation, searches, "All Applications");
            Thread.sleep(2000);
            SwingUtilities.invokeAndWait(() -> contents.getTabbedPane().setSelectedIndex(contents.getTabbedPane().indexOfTab("Search Results")));
            waitFor(() -> ConsoleUnderTest.search(contents, JSearchResultsPanel.class) != null, () -> "no results tab " + console.messages);
            JSearchResultsPanel resultsPanel = find(contents, JSearchResultsPanel.class);
            JTable results = find(resultsPanel, JTable.class);
            waitFor(() -> names(results).containsAll(List.of("Database", "Payroll Database", "Web Server")) && !names(results).contains("Web Shop"),
                    () -> "results: " + onEdt(() -> names(results)) + " messages " + console.messages);
            // each result's Type: its model type's name
            waitFor(() -> ConsoleUnderTest.cells(results, 1).stream().allMatch("Application"::equals),
                    () -> "types: " + onEdt(() -> ConsoleUnderTest.cells(results, 1)));
            run(navigation, searches, "All Services");
            waitFor(() -> names(results).containsAll(List.of("Checkout", "Payroll", "Web Shop")) && !names(results).contains("Database"),
                    () -> "results: " + onEdt(() -> names(results)) + " messages " + console.messages);

            // New Search on the Models folder opens the dialog that defines a search
            SearchTreeToolBar toolBar = find(navigation, SearchTreeToolBar.class);
            SwingUtilities.invokeAndWait(() -> {
                int row = rows(searches).indexOf("Models");
                searches.getSelectionModel().setSelectionInterval(row, row);
            });
            SwingUtilities.invokeLater(() -> ((AbstractButton) toolBar.getComponent(1)).doClick());
            DefineNewSearchDialog define = waitForWindow(DefineNewSearchDialog.class);

            // Run without a filter: the dialog says that no search is defined
            click(define, "applyBtn");
            String noSearch = ResourceManager.getString(DefineNewSearchDialog.class, "noSearch");
            waitFor(() -> console.messages.stream().anyMatch(m -> m.contains(noSearch)), () -> "messages " + console.messages);

            // a name that starts with "Web"; Run shows the two models so named
            AttributeFilterInputWidget filter = field(define, "attrFilterPanel");
            SwingUtilities.invokeAndWait(() -> filter.setFilterNode(new AttributeFilterAttrNode(0x1006e, "Web", "has-prefix")));
            click(define, "applyBtn");
            waitFor(() -> names(results).equals(List.of("Web Server", "Web Shop")),
                    () -> "results: " + onEdt(() -> names(results)) + " messages " + console.messages);

            // a value asked for when the search runs: "Data" finds Database and the queue Database alarms
            SwingUtilities.invokeAndWait(() -> ((AbstractButton) field(filter, "promptCB")).doClick());
            click(define, "applyBtn");
            SearchPromptDialog prompt = waitForWindow(SearchPromptDialog.class);
            SwingUtilities.invokeAndWait(() -> {
                Map<Integer, JComponent> inputs = field(prompt, "inputWidgets");
                ((JTextField) inputs.get(0)).setText("Data");
            });
            click(prompt, "okBtn");
            waitFor(() -> names(results).equals(List.of("Database", "Database alarms")),
                    () -> "results: " + onEdt(() -> names(results)) + " messages " + console.messages);
            SwingUtilities.invokeAndWait(() -> {
                ((AbstractButton) field(filter, "promptCB")).doClick();
                filter.setFilterNode(new AttributeFilterAttrNode(0x1006e, "Web", "has-prefix"));
            });

            // Save As names it, OK saves it in the Models folder
            click(define, "saveBtn");
            SaveSearchDialog save = waitForWindow(SaveSearchDialog.class);
            SwingUtilities.invokeAndWait(() -> ((JTextField) field(save, "nameField")).setText("Web models"));
            click(save, "okBtn");
            click(define, "okBtn");
            waitFor(() -> { expandAll(searches); return rows(searches).contains("Web models"); },
                    () -> "search rows: " + onEdt(() -> rows(searches)));
            // the store keeps it: the console's config now lists it
            waitFor(() -> consoleConfig().contains("<search-title>Web models</search-title>"),
                    () -> "console config without the saved search: " + consoleConfig());
            run(navigation, searches, "All Applications");
            waitFor(() -> names(results).containsAll(List.of("Database", "Payroll Database", "Web Server")) && !names(results).contains("Web Shop"), () -> "results: " + onEdt(() -> names(results)));
            run(navigation, searches, "Web models");
            waitFor(() -> names(results).equals(List.of("Web Server", "Web Shop")), () -> "results: " + onEdt(() -> names(results)));

            // Organize Searches: the saved search deleted, the tree and the store drop it
            OrganizeSearchesDialog organize = organize(toolBar);
            JTree folders = field(organize, "searchTree");
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < folders.getRowCount(); i++) {
                    folders.expandRow(i);
                }
                for (int i = 0; i < folders.getRowCount(); i++) {
                    if (String.valueOf(folders.getPathForRow(i).getLastPathComponent()).equals("Web models")) {
                        folders.setSelectionRow(i);
                    }
                }
            });
            click(organize, "deleteBtn");
            click(organize, "okBtn");
            waitFor(() -> !rows(searches).contains("Web models") && rows(searches).contains("All Services"),
                    () -> "search rows: " + onEdt(() -> rows(searches)));
            waitFor(() -> !consoleConfig().contains("Web models"), () -> "console config with the deleted search: " + consoleConfig());

            // Organize Searches: "All Services" renamed in place, then a new folder "All Services" made in Models
            OrganizeSearchesDialog reorganize = organize(toolBar);
            JTree refolders = field(reorganize, "searchTree");
            SwingUtilities.invokeAndWait(() -> {
                for (int i = 0; i < refolders.getRowCount(); i++) {
                    refolders.expandRow(i);
                }
                for (int i = 0; i < refolders.getRowCount(); i++) {
                    TreePath path = refolders.getPathForRow(i);
                    if (String.valueOf(path.getLastPathComponent()).equals("All Services")) {
                        refolders.getModel().valueForPathChanged(path, "Services renamed");
                    } else if (String.valueOf(path.getLastPathComponent()).equals("Models")) {
                        refolders.setSelectionRow(i);
                    }
                }
            });
            click(reorganize, "createBtn");
            Window create = waitForWindow(Class.forName(OrganizeSearchesDialog.class.getPackageName() + ".CreateFolderDialog").asSubclass(Window.class));
            SwingUtilities.invokeAndWait(() -> ((JTextField) field(create, "nameField")).setText("All Services"));
            click(create, "okBtn");
            click(reorganize, "okBtn");
            waitFor(() -> { expandAll(searches); return rows(searches).contains("Services renamed"); },
                    () -> "search rows: " + onEdt(() -> rows(searches)));
            waitFor(() -> consoleConfig().contains("Services renamed"), () -> "console config without the rename: " + consoleConfig());

            // a custom prompt dialog: OK with its required value missing says so, and the dialog
            // stays open for the value, not cancelled
            AbstractSearchPromptDialog custom = onEdt(() -> new AbstractSearchPromptDialog(results, "Custom", console.context,
                    List.of(new SearchPromptData(0, 0x1006e, "Name", null, true, null))) {
                private static final long serialVersionUID = 1L;
                protected Component createInputPanel(ApplicationContext context, List promptList) { return new JPanel(); }
                protected void prepareUserData() { }
            });
            SwingUtilities.invokeLater(() -> custom.setVisible(true));
            waitFor(() -> ConsoleUnderTest.button(custom, "OK") != null, () -> "no custom prompt");
            int said = console.messages.size();
            ConsoleUnderTest.clickLater(ConsoleUnderTest.button(custom, "OK"));
            waitFor(() -> console.messages.size() > said, () -> "messages " + console.messages);
            Thread.sleep(500);
            assertTrue(onEdt(custom::isShowing) && !custom.cancelled(), "messages " + console.messages);
        }
    }

    private static OrganizeSearchesDialog organize(SearchTreeToolBar toolBar) throws Exception {
        SwingUtilities.invokeLater(() -> {
            for (Component c : toolBar.getComponents()) {
                if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof OrganizeSearchesAction) {
                    ((AbstractButton) c).doClick();
                }
            }
        });
        return waitForWindow(OrganizeSearchesDialog.class);
    }

    /** The console sub-application's config file as the server sends it. */
    private static String consoleConfig() throws Exception {
        try {
            return String.valueOf(HttpUtils.getObject("common/findConfig?app=console", new String[] { "console-config.xml" },
                                                      (MutableInt) null, true));
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses the dialog's button as a click does; a modal dialog it opens does not hold the test. */
    private static void click(Object dialog, String button) throws Exception {
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(dialog, button)).doClick());
        Thread.sleep(300);
    }

    /** Selects the search's row and presses the tab's run button. */
    static void run(TabbedPane navigation, JTreeTable searches, String title) throws Exception {
        SearchTreeToolBar toolBar = find(navigation, SearchTreeToolBar.class);
        SwingUtilities.invokeAndWait(() -> {
            int row = rows(searches).indexOf(title);
            searches.getSelectionModel().setSelectionInterval(row, row);
            ((AbstractButton) toolBar.getComponent(0)).doClick();
        });
    }
}
