/*
 * Drives the program's own model and relation repositories and checks that an opened console's
 * explorer tree follows each change. Once the sample models show, a new model is created and
 * associated with Web Shop, Database is destroyed, and a second destroy of it must report an
 * error. Every check polls with waitFor over rows and expandAll, helpers the other explorer tests
 * import too.
 */
package com.rendato.spectrum.app.client.jnlp;

import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.find;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.onEdt;
import static com.rendato.spectrum.app.client.jnlp.ConsoleUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.rendato.spectrum.app.console.client.ConsoleView;
import com.rendato.spectrum.app.swing.tab.TabbedPane;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.Association;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The explorer behind the console's licence check follows the store. A model
 * created through the program's model repository and put into Web Shop through its relation
 * repository (a containment relation) appears beneath Web Shop; a model destroyed leaves the tree;
 * destroying it again is refused.
 */
@Timeout(240)
class ExplorerHierarchyTest {

    /**
     * Handle of the landscape the explorer labels "Local (0x10000000000000)"; the new model is
     * created with it.
     */
    private static final long LOCAL = 0x10000000000000L;

    @Test
    void theExplorerFollowsModelsCreatedContainedAndDestroyed() throws Exception {
        try (ConsoleUnderTest console = ConsoleUnderTest.start("/standin/sample-data.xml", "admin", "admin")) {
            ConsoleView view = console.openConsole();
            TabbedPane navigation = (TabbedPane) view.navigationWindow.getContentPanel();
            // The first navigation tab is selected before the lookup so that the tree found is the
            // explorer's.
            SwingUtilities.invokeAndWait(() -> navigation.getTabbedPane().setSelectedIndex(0));
            JTreeTable explorer = find(navigation, JTreeTable.class);
            // Expanding inside the polled condition also expands rows that arrived since the
            // previous poll, so the wait ends once all three models are visible.
            waitFor(() -> { expandAll(explorer); return rows(explorer).containsAll(List.of("Web Shop", "Database", "Web Server")); },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));

            ModelRepository models = (ModelRepository) ContextFactory.getContextObject(
                "com.rendato.topo.ModelRepository", "global", console.context);
            RelationRepository relations = (RelationRepository) ContextFactory.getContextObject(
                "com.rendato.topo.RelationRepository", "global", console.context);
            UserSecurityManager userSec = (UserSecurityManager) ContextFactory.getContextObject(
                "com.rendato.UserSecurityManager", "global", console.context);

            // an application "Cache" contained by Web Shop
            List<Attribute> attrs = new ArrayList<Attribute>();
            attrs.add(new Attribute<String>(0x1006e, "Cache"));
            attrs.add(new Attribute<Integer>(0x11ee8, 3));
            // A null errorMsg is taken as success, after which getMH gives the new model's handle.
            ModelActionResults<?> created = models.createModel(new ModelCreateRequest(0x10002, LOCAL, attrs), userSec);
            assertNull(created.errorMsg, "create: " + created);
            CsModelHandle cache = created.getMH();
            assertNotNull(cache, "created model");
            // Web Shop's handle comes first and the new model's second; the wait below only asks
            // that Cache's row come after Web Shop's.
            relations.createAssociation(new Association(0x4, new CsModelHandle(0x10000000000001L), cache), userSec, null, null);
            waitFor(() -> { expandAll(explorer); return rows(explorer).indexOf("Cache") > rows(explorer).indexOf("Web Shop")
                                                         && rows(explorer).indexOf("Web Shop") >= 0; },
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));

            // Database destroyed: its row goes, the others stay
            List<CsModelHandle> database = List.of(new CsModelHandle(0x10000000000002L));
            // Each destroy call gets its own ArrayList built from the one-handle list, so both
            // calls name the same model.
            ModelActionResults<?> destroyed = models.destroyModels(new ArrayList<CsModelHandle>(database), userSec);
            assertNull(destroyed.errorMsg, "destroy: " + destroyed);
            // Also requiring the other rows guards against a tree that merely emptied.
            waitFor(() -> !rows(explorer).contains("Database") && rows(explorer).containsAll(List.of("Web Shop", "Web Server", "Cache")),
                    () -> "explorer rows: " + onEdt(() -> rows(explorer)));
            // a model no longer there cannot be destroyed again
            ModelActionResults<?> again = models.destroyModels(new ArrayList<CsModelHandle>(database), userSec);
            // The refusal may sit on the first per-model entry or, with no entries, on the result
            // itself; whichever applies must be non-null.
            assertNotNull(again.size() > 0 ? ((ModelActionResults<?>) again.get(0)).errorMsg : again.errorMsg, "destroyed twice: " + again);
        }
    }

    /** The explorer's rows as shown (their first cells). */
    static List<String> rows(JTreeTable tree) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < tree.getRowCount(); i++) {
            rows.add(String.valueOf(tree.getValueAt(i, 0)));
        }
        return rows;
    }

    /** Expands every row, those shown as it goes included. */
    static void expandAll(JTreeTable tree) {
        // getRowCount is read again on every pass and expanded children appear after their parent,
        // so rows revealed at row i are reached later in the same loop: a root holding A, which
        // holds B, shows A on pass 0 and B on pass 1.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }
}
