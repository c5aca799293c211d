package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.button;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitForWindow;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.rows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.SelectFavoritesFolderDialog;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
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
 * TOP-02: behind the console's licence check, models picked in the explorer are added to the Favorites
 * folder (pop-up item "Add to Favorites", the folder chosen in its dialog, or a new folder made there),
 * shown there and kept in the user's preferences; OK with no folder chosen is refused, a folder
 * without a name is not made.
 */
@Timeout(240)
class ExplorerFavoritesTest {

    @Test
    void modelsAreAddedToFavorites() throws Exception {
        Store store;
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            store = console.server.getStore();
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            waitFor(() -> { expandAll(explorer); return rows(explorer).containsAll(List.of("Favorites", "Web Shop", "Checkout", "Database")); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));

            // Web Shop and Database: pop-up item "Add to Favorites", the Favorites folder chosen, OK;
            // the first time OK with no folder chosen is refused
            for (String model : List.of("Web Shop", "Database")) {
                // the item is enabled once the explorer has taken the selection as its context
                waitFor(() -> popupItem(explorer, model, "Add to Favorites").isEnabled(), () -> "Add to Favorites disabled on " + model);
                JMenuItem add = onEdt(() -> popupItem(explorer, model, "Add to Favorites"));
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
            waitFor(() -> { expandAll(explorer); List<String> rows = rows(explorer);
                            return rows.indexOf("Favorites") >= 0 && rows.indexOf("Web Shop") != rows.lastIndexOf("Web Shop")
                                && rows.indexOf("Shops") > 0 && rows.get(rows.indexOf("Shops") + 1).equals("Database"); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));
        }
        // the favorites not yet saved are saved as the console stops
        String saved = new XMLOutputter().outputString(store.getPreferences("User:admin"));
        assertTrue(saved.contains("<m o=\"" + new CsModelHandle(0x10000000000001L) + "\""), saved);
        assertTrue(saved.matches("(?s).*<f n=\"Shops\"[^>]*>\\s*<m o=\"" + new CsModelHandle(0x10000000000002L) + "\".*"), saved);
    }

    /** Right-clicks the (last) row of the name and answers the pop-up's item of that text (on the event thread). */
    private static JMenuItem popupItem(JTreeTable tree, String row, String item) {
        int index = rows(tree).lastIndexOf(row);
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
                seen.add(String.valueOf(((Component) i).getName()));
            }
        }
        throw new AssertionError("no pop-up item " + item + " on " + row + ": " + seen);
    }
}
