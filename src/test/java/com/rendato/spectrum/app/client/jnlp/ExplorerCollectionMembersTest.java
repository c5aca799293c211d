
package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.clickLater;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static com.rendato.spectrum.app.client.jnlp.ExplorerCollectionsTest.paths;
import static com.rendato.spectrum.app.client.jnlp.ExplorerFavoritesTest.enabledItem;
import static com.rendato.spectrum.app.client.jnlp.ExplorerFavoritesTest.popupItem;
import static com.rendato.spectrum.app.client.jnlp.ExplorerHierarchyTest.expandAll;
import static com.rendato.spectrum.app.client.jnlp.ExplorerSearchesTest.field;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerTabRenderContext;
import com.rendato.spectrum.app.topo.client.hierarchy.ExplorerTreeTabPanel;
import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.topo.common.collections.ClientCollectionUpdate;
import com.rendato.spectrum.app.topo.common.collections.CustomCollection;
import com.rendato.spectrum.app.topo.common.hierarchy.ClientHierarchyUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A user who may manage collections removes Web Shop, a static member, from Shop and
 * pastes it back into Shop, whose duplicate in Local collects it, and into Remote systems, which
 * has a duplicate in Remote only (one made in Local once the user agrees); Database, which the
 * criteria of Applications pick, the console refuses to remove. The stand-in's collections follow,
 * and so does Shop's copy in the folder Operations. The members outlive the hierarchy's purge.
 * (A class of its own: a second console in the test VM of ExplorerCollectionsTest names no model.)
 */
@Timeout(240)
class ExplorerCollectionMembersTest {

    @Test
    void staticMembersAreRemovedAndPasted() throws Throwable {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/collections.xml", "keeper", "keeper")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            String webShop = "Collections/Shop/Web Shop model", copy = "Collection Folders/Operations/Shop/Web Shop model";
            waitFor(() -> { expandAll(explorer); return paths(explorer).containsAll(Arrays.asList(webShop, copy)); }, () -> "explorer: " + onEdt(() -> paths(explorer)));
            console.answer = 0;
            clickLater(item(explorer, webShop, "Remove"));
            // Shop's copy in the folder Operations follows
            waitFor(() -> !paths(explorer).contains(webShop) && !paths(explorer).contains(copy), () -> "explorer: " + onEdt(() -> paths(explorer)));
            for (String collection : new String[] { "Collections/Shop", "Collections/Remote systems" }) {
                SwingUtilities.invokeAndWait(enabledItem(explorer, "Web Shop", "Copy")::doClick);
                clickLater(item(explorer, collection, "Paste"));
                waitFor(() -> { expandAll(explorer); return paths(explorer).contains(collection + "/Web Shop model"); },
                        () -> "explorer: " + onEdt(() -> paths(explorer)) + " messages: " + console.messages);
            }
            assertTrue(onEdt(() -> paths(explorer)).contains(copy));
            clickLater(item(explorer, "Collections/Applications/Database model", "Remove"));
            waitFor(() -> console.messages.stream().anyMatch(m -> m.contains("filled by its criteria")), () -> "messages: " + console.messages);
            assertTrue(onEdt(() -> paths(explorer)).contains("Collections/Applications/Database model"));

            Map<String, CustomCollection> held = new HashMap<String, CustomCollection>();
            for (CustomCollection c : ((ClientCollectionUpdate) HttpUtils.getObject("topo/getCollections?user.name=keeper", null, true)).getNewCollectionList())
                held.put(c.getName(), c);
            CsModelHandle shop = new CsModelHandle(0x10000000000001L);
            assertTrue(held.get("Shop").isStaticMember(shop) && held.get("Remote systems").isStaticMember(shop)
                       && held.get("Remote systems").getDuplicateMHs().length == 2, "held: " + held);

            // the hierarchy's initial data again (as after a reconnect), naming no model: its timer
            // purges the landscapes' models it did not name, not the collections' members
            HierarchyTreeModel model = (HierarchyTreeModel) ContextFactory.getContextObject(HierarchyTreeModel.ATTRIBUTE_NAME, "global", console.context);
            SwingUtilities.invokeAndWait(() -> {
                model.dataUpdated(new ClientHierarchyUpdate());
                Timer purge = field(model, "updateTimer");
                purge.stop();
                purge.getActionListeners()[0].actionPerformed(null);
            });
            List<String> after = onEdt(() -> paths(explorer));
            assertTrue(!after.contains("Local (0x10000000000000)/Web Shop model") && after.containsAll(Arrays.asList(webShop, copy)), "explorer: " + after);
        }
    }

    /** The pop-up item of the row at the path, once the explorer has taken the row as its context. */
    private static JMenuItem item(JTreeTable explorer, String path, String item) throws Exception {
        ExplorerTabRenderContext context = field(onEdt(() -> SwingUtilities.getAncestorOfClass(ExplorerTreeTabPanel.class, explorer)), "expRenderContext");
        int row = onEdt(() -> paths(explorer).indexOf(path));
        SwingUtilities.invokeAndWait(() -> explorer.setSelectionRow(row));
        waitFor(() -> context.getCurrentTreePath() != null
                      && context.getCurrentTreePath().getLastPathComponent() == explorer.getPathForRow(row).getLastPathComponent(), () -> path + " not the context");
        return onEdt(() -> popupItem(explorer, row, item));
    }
}
