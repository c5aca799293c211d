package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ExplorerContentsTest.names;
import static com.rendato.spectrum.app.client.jnlp.ExplorerFavoritesTest.enabledItem;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.FolderHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.topo.client.hierarchy.ModelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.NewFolderAction;
import com.rendato.spectrum.app.topo.client.list.TopologyListTabPanel;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.awt.event.ActionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Behind the console's licence check, a user who may view global collections and the
 * collection hierarchy sees in the explorer the store's collections (Shop, Remote systems) with
 * their members, Applications with the models its criteria pick, and the collection folders (Operations, beneath it Remote) holding them; a member
 * no landscape holds is shown as destroyed. A user who may manage the hierarchy makes a folder in it
 * and, from the pop-up of a folder's collection, removes the collection from the folder.
 */
@Timeout(240)
class ExplorerCollectionsTest {

    @Test
    void theExplorerShowsTheGlobalCollectionsAndTheirFolders() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/collections.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            List<String> shown = List.of("Collections/Shop/Web Shop model", "Collections/Shop/Database model",
                "Collections/Applications/Database model", "Collections/Applications/Mainframe model",
                "Collections/Remote systems/Mainframe model", "Collection Folders/Operations/Shop/Database model",
                "Collection Folders/Operations/Remote/Remote systems/Mainframe model");
            waitFor(() -> { expandAll(explorer); return paths(explorer).containsAll(shown); },
                    () -> "explorer: " + onEdt(() -> paths(explorer)));
            assertFalse(onEdt(() -> paths(explorer)).contains("Collections/Applications/Web Shop model"));

            // the member no landscape holds: a row marked destroyed (model status 4)
            CsModelHandle missing = new CsModelHandle(0x20000000000099L);
            waitFor(() -> {
                for (int i = 0; i < explorer.getRowCount(); i++) {
                    Object node = explorer.getPathForRow(i).getLastPathComponent();
                    if (node instanceof ModelHierarchyTreeNode && missing.equals(((ModelHierarchyTreeNode) node).getUserObject()))
                        return Integer.valueOf(4).equals(((ModelHierarchyTreeNode) node).getValueByAttrID(65660));
                }
                return false;
            }, () -> "explorer: " + onEdt(() -> paths(explorer)));

            // the folder Collections picked, the List tab lists each collection's home model
            TabbedPane contents = (TabbedPane) view.contentsWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(paths(explorer).indexOf("Collections")));
            waitFor(() -> {
                        contents.getTabbedPane().setSelectedIndex(contents.getTabbedPane().indexOfTab("List"));
                        TopologyListTabPanel list = ConsoleUnderTest.search(contents, TopologyListTabPanel.class);
                        JTable table = list == null ? null : ConsoleUnderTest.search(list, JTable.class);
                        return table != null && names(table).equals(List.of("Applications", "Remote systems", "Shop"));
                    }, () -> "contents: " + console.messages);

            // New Folder on Operations under Collection Folders (the action as the program builds it
            // for a selected folder): an empty name makes none; "Night shift" goes to the stand-in as
            // the collection feed's hierarchy update, which the store keeps and the reply tells back
            HierarchyTreeModel treeModel = (HierarchyTreeModel) ContextFactory.getContextObject(
                HierarchyTreeModel.ATTRIBUTE_NAME, "global", console.context);
            FolderHierarchyTreeNode operations = onEdt(() -> {
                for (int i = 0; i < treeModel.getCollectionHierarchyFolder().getChildCount(); i++)
                    if ("Operations".equals(treeModel.getCollectionHierarchyFolder().getChildAt(i).toString()))
                        return (FolderHierarchyTreeNode) treeModel.getCollectionHierarchyFolder().getChildAt(i);
                return null;
            });
            NewFolderAction newFolder = onEdt(() -> new NewFolderAction(operations, treeModel));
            assertTrue(newFolder.isEnabled());
            console.answer = 0;
            for (String name : new String[] { "", "Night shift" }) {
                int asked = console.messages.size();
                console.input = name;
                SwingUtilities.invokeLater(() -> newFolder.actionPerformed(new ActionEvent(explorer, ActionEvent.ACTION_PERFORMED, null)));
                waitFor(() -> console.messages.size() > asked, () -> "no name asked: " + console.messages);
            }
            waitFor(() -> { expandAll(explorer); return paths(explorer).contains("Collection Folders/Operations/Night shift"); },
                    () -> "explorer: " + onEdt(() -> paths(explorer)));
            assertEquals(3, (int) onEdt(operations::getChildCount), "Operations: Shop, Remote, Night shift");
            assertTrue(console.messages.get(console.messages.size() - 1).startsWith("New Folder"), "messages: " + console.messages);

            // The pop-up of a collection's member (its Remove off: no privilege to manage
            // collections) and of a folder's collection, whose Remove, confirmed, takes Remote
            // systems out of Remote at the stand-in, as its reply tells back
            assertFalse(enabledItem(explorer, "Web Shop", "Remove").isEnabled(), "Remove from Shop");
            JMenuItem remove = enabledItem(explorer, "Remote systems", "Remove");
            assertTrue(remove.isEnabled(), "Remove from Remote");
            clickLater(remove);
            waitFor(() -> { expandAll(explorer); return !paths(explorer).contains("Collection Folders/Operations/Remote/Remote systems")
                                                     && paths(explorer).contains("Collection Folders/Operations/Remote"); },
                    () -> "explorer: " + onEdt(() -> paths(explorer)));
            assertTrue(console.messages.get(console.messages.size() - 1).startsWith("Confirm Remove"), "messages: " + console.messages);
        }
    }

    /** Each row's path beneath the explorer's root, its nodes' texts joined by "/". */
    static List<String> paths(JTreeTable tree) {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            TreePath path = tree.getPathForRow(i);
            StringBuilder text = new StringBuilder();
            for (int j = 1; j < path.getPathCount(); j++)
                text.append(j > 1 ? "/" : "").append(path.getPathComponent(j));
            paths.add(text.toString());
        }
        return paths;
    }
}
