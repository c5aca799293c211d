package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.rows;
import static com.rendato.spectrum.app.client.jnlp.ExplorerSearchesTest.field;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.preferences.ClientPreferenceManager;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerTabRenderContext;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerTreeTabPanel;
import com.rendato.spectrum.app.topo.client.hierarchy.ModelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.SelectFavoritesFolderDialog;
import com.rendato.spectrum.app.topo.client.hierarchy.UserHierarchyTreeModel;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.treetable.TreeTableModel;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import standin.server.Store;

import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Behind the console's licence check, models picked in the explorer are added to the Favorites
 * folder (pop-up item "Add to Favorites", the folder chosen in its dialog, or a new folder made there),
 * shown there (opening Favorites logs no error) and kept in the user's preferences, from which they are read again with
 * their models; OK with no folder chosen is refused, a folder
 * without a name is not made. A service copied is pasted into a favorites folder, a model cut
 * from it and pasted back, another removed from Favorites, and the folder deleted (pop-up items
 * Copy, Cut, Paste, Remove, Delete); an application cannot be copied.
 */
@Timeout(240)
class ExplorerFavoritesTest {

    @Test
    void modelsAreAddedToFavorites() throws Exception {
        Store store;
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/two-landscapes.xml", "admin", "admin")) {
            store = console.server.getStore();
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            waitFor(() -> { expandAll(explorer); return rows(explorer).containsAll(List.of("Favorites", "Web Shop", "Database")); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));

            // Web Shop and Database: pop-up item "Add to Favorites", the Favorites folder chosen, OK;
            // the first time OK with no folder chosen is refused
            for (String model : List.of("Web Shop", "Database")) {
                // the item is enabled once the explorer has taken the selection as its context
                JMenuItem add = enabledItem(explorer, model, "Add to Favorites");
                assertTrue(add.isEnabled(), "Add to Favorites on " + model);
                SwingUtilities.invokeLater(add::doClick);
                SelectFavoritesFolderDialog dialog = waitForWindow(SelectFavoritesFolderDialog.class);
                JTree folders = find(dialog, JTree.class);
                if (model.equals("Web Shop")) {
                    SwingUtilities.invokeAndWait(() -> { folders.clearSelection(); button(dialog, "OK").doClick(); });
                    waitFor(() -> console.messages.stream().anyMatch(m -> m.contains("Choose a folder")), () -> "messages: " + console.messages);
                    SwingUtilities.invokeAndWait(() -> folders.setSelectionRow(0));
                } else {
                    // New Folder: an empty name makes none; "Shops" is made in Favorites and chosen
                    console.answer = 0;
                    for (String name : List.of("", "Shops")) {
                        console.input = name;
                        int shown = console.messages.size();
                        clickLater(button(dialog, "New Folder..."));
                        waitFor(() -> console.messages.size() > shown, () -> "no folder name asked for");
                    }
                    console.answer = -1;
                    waitFor(() -> folders.getRowCount() == 2 && "Shops".equals(String.valueOf(folders.getPathForRow(1).getLastPathComponent())),
                            () -> "folders: " + folders.getRowCount());
                    SwingUtilities.invokeAndWait(() -> folders.setSelectionRow(1));
                }
                SwingUtilities.invokeAndWait(() -> button(dialog, "OK").doClick());
                waitFor(() -> !dialog.isShowing(), () -> "dialog still open");
            }
            // Favorites opened (Web Shop's node there a copy of the explorer's): no stack overflow logged
            PrintStream log = System.err;
            ByteArrayOutputStream logged = new ByteArrayOutputStream();
            System.setErr(new PrintStream(logged, true));
            try {
                waitFor(() -> favorites(explorer).equals(List.of("Web Shop", "Shops", "Database")), () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            } finally {
                System.setErr(log);
            }
            assertFalse(logged.toString().contains("StackOverflowError"), logged.toString());

            // once saved (20 seconds after the first change), the user's preferences the stand-in keeps
            // are read again as a user's explorer tree reads them: the same models (full handles), Shops
            // holding Database, then Web Shop
            waitFor(() -> new XMLOutputter().outputString(console.server.getStore().getPreferences("User:admin")).contains("<m o="), () -> "not saved");
            ClientPreferenceManager saved = new ClientPreferenceManager(console.context, ClientPreferenceManager.getUserContextName("admin"));
            saved.start(console.context);
            console.context.setObject(UserHierarchyTreeModel.PREF_MGR_PARAMETER_NAME, "request", saved);
            UserHierarchyTreeModel again = (UserHierarchyTreeModel) ContextFactory.getContextObject(UserHierarchyTreeModel.ATTRIBUTE_NAME, "session", console.context);
            waitFor(() -> Collections.list(again.getFavoritesFolder().preorderEnumeration()).stream().skip(1)
                          .map(n -> n.getParent() + "/" + (n instanceof ModelHierarchyTreeNode ? ((ModelHierarchyTreeNode) n).getUserObject() : n)).toList()
                          .equals(List.of("Favorites/Shops", "Shops/0x10000000000002", "Favorites/0x10000000000001")),
                    () -> "read again: " + Collections.list(again.getFavoritesFolder().preorderEnumeration()));

            // Copy is off for an application, which no explorer action copies; Web Shop (a service)
            // copied in Local is pasted into Shops
            assertFalse(enabledItem(explorer, "Database", "Copy").isEnabled(), "Copy of an application");
            for (String[] step : new String[][] { {"Web Shop", "Copy"}, {"Shops", "Paste"} }) {
                JMenuItem item = enabledItem(explorer, step[0], step[1]);
                assertTrue(item.isEnabled(), step[1] + " on " + step[0]);
                SwingUtilities.invokeAndWait(item::doClick);
            }
            waitFor(() -> favorites(explorer).equals(List.of("Web Shop", "Shops", "Database", "Web Shop")), () -> "explorer rows: " + onEdt(() -> rows(explorer)));

            // Database cut from Shops (which holds it once more when pasted back; Favorites itself
            // takes no paste); Web Shop removed from Favorites; then Shops deleted with what it holds
            // (each confirmed; clicked later, as each opens a modal dialog)
            console.answer = 0;
            clickLater(onEdt(() -> popupItem(explorer, rows(explorer).indexOf("Database"), "Cut")));
            waitFor(() -> favorites(explorer).equals(List.of("Web Shop", "Shops", "Web Shop")), () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            JMenuItem paste = enabledItem(explorer, "Shops", "Paste");
            SwingUtilities.invokeAndWait(paste::doClick);
            waitFor(() -> favorites(explorer).size() == 4 && favorites(explorer).contains("Database"), () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            clickLater(onEdt(() -> popupItem(explorer, rows(explorer).indexOf("Web Shop"), "Remove")));
            waitFor(() -> favorites(explorer).get(0).equals("Shops"), () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            clickLater(enabledItem(explorer, "Shops", "Delete"));
            waitFor(() -> favorites(explorer).isEmpty(), () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            console.answer = -1;
            assertTrue(console.messages.stream().anyMatch(m -> m.startsWith("Confirm Remove")) && console.messages.stream().anyMatch(m -> m.startsWith("Confirm Delete")),
                       "messages: " + console.messages);
        }
        // the favorites not yet saved are saved as the console stops
        String saved = new XMLOutputter().outputString(store.getPreferences("User:admin"));
        assertTrue(saved.contains("<favorites") && !saved.contains("Shops") && !saved.contains("<m o="), saved);
    }

    /** The rows below Favorites, up to the landscape Local. */
    private static List<String> favorites(JTreeTable explorer) {
        expandAll(explorer);
        List<String> rows = rows(explorer);
        return rows.subList(rows.indexOf("Favorites") + 1, rows.indexOf("Local (0x10000000000000)"));
    }

    /** The pop-up item of the last row of the name, once the explorer has taken the row as its context. */
    static JMenuItem enabledItem(JTreeTable explorer, String row, String item) throws Exception {
        ExplorerTreeTabPanel panel = onEdt(() -> (ExplorerTreeTabPanel) SwingUtilities.getAncestorOfClass(ExplorerTreeTabPanel.class, explorer));
        TreeTableModel model = field(panel, "tableModel");
        ExplorerTabRenderContext context = field(panel, "expRenderContext");
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(rows(explorer).lastIndexOf(row)));
        waitFor(() -> context.getCurrentTreePath() != null && context.getCurrentTreePath().getLastPathComponent()
                      == model.getNodeForRowIndex(rows(explorer).lastIndexOf(row)).getDataNode(), () -> row + " not the explorer's context");
        return onEdt(() -> popupItem(explorer, rows(explorer).lastIndexOf(row), item));
    }

    /** Right-clicks the row and answers the pop-up's item of that text (on the event thread). */
    static JMenuItem popupItem(JTreeTable tree, int index, String item) {
        tree.getSelectionModel().setSelectionInterval(index, index);
        Rectangle r = tree.getCellRect(index, 0, true);
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
            tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
                                              r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
        }
        List<String> seen = new ArrayList<String>();
        for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
            for (MenuElement i : e instanceof JPopupMenu ? e.getSubElements() : new MenuElement[0]) {
                if (i instanceof JMenuItem && item.equals(((JMenuItem) i).getText())) {
                    return (JMenuItem) i;
                }
                seen.add(i instanceof JMenuItem ? ((JMenuItem) i).getText() : String.valueOf(((Component) i).getName()));
            }
        }
        throw new AssertionError("no pop-up item " + item + " on " + rows(tree).get(index) + ": " + seen);
    }
}
