package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.ModelHierarchyTreeNode;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * TOP-03: behind the console's licence check, a user who may view global collections and the
 * collection hierarchy sees in the explorer the store's collections (Shop, Remote systems) with
 * their members, Applications with the models its criteria pick, and the collection folders (Operations, beneath it Remote) holding them; a member
 * no landscape holds is shown as destroyed.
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
        }
    }

    /** Each row's path beneath the explorer's root, its nodes' texts joined by "/". */
    private static List<String> paths(JTreeTable tree) {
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
