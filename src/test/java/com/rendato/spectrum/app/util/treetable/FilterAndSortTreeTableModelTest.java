/*
 * Checks a ColumnTreeTableModel that shows a MappedTreeModel as table rows: the root first, then
 * the children of expanded nodes, reordered by the sort columns and cut down by filters. setUp
 * builds a root "All" with three children, a two-column config, and a listener that records every
 * TableModelEvent in events. Tests change the tree only through MappedTreeModel insert, remove and
 * update calls and then check that the rows follow. Nodes are looked up by id through the tree's
 * path map, so each id must be unique in the tree.
 */
package com.rendato.spectrum.app.util.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.table.TableFilterHelper;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A tree table built from a table config over a MappedTreeModel: rows follow nodes inserted and
 * removed in the tree, expansion, the sort columns and the filter.
 */
class FilterAndSortTreeTableModelTest {
    private static final int NAME_ATTR = 0x1006e;
    private static final int COUNT_ATTR = 0x10001;

    private static final String TABLE_XML = "<table id='test-tree'><column-list>"
            + "<column><name>Name</name><content><attribute>0x1006e</attribute></content></column>"
            + "<column><name>Count</name><content><attribute>0x10001</attribute></content></column>"
            + "</column-list></table>";

    private AttributeColumnMap columnMap;
    private MappedTreeModel tree;
    private DefaultMutableAttributeTreeNode root;
    private ColumnTreeTableModel model;
    /**
     * Filled by the listener from setUp; a test clears it just before the action whose events it
     * counts.
     */
    private final List<TableModelEvent> events = new ArrayList<TableModelEvent>();

    @BeforeEach
    void setUp() throws Exception {
        DefaultApplicationContext context = new DefaultApplicationContext("test");
        Element tableElement = new SAXBuilder().build(new StringReader(TABLE_XML)).getRootElement();
        TableSpecification specification = new TableSpecification();
        specification.updateFromXML(tableElement, new TableModelParseContext(), new RefConfigFactory(context, "test"),
                null);
        TableConfig tableConfig = new TableConfig(specification, context);

        // Node values sit at the indexes of this map, NAME_ATTR then COUNT_ATTR; nodes and the
        // tree must share it so both find values at the same index.
        columnMap = new AttributeColumnMap();
        columnMap.add(NAME_ATTR);
        columnMap.add(COUNT_ATTR);
        root = node("root", "All", 0);
        tree = new MappedTreeModel(root);
        tree.setAttributeColumnMap(columnMap);
        // Inserted at tree indexes 0 to 2, giving the unsorted row order beta, alpha, gamma under
        // the root.
        tree.insertNodeInto(node("a", "beta", 3), root, 0);
        tree.insertNodeInto(node("b", "alpha", 1), root, 1);
        tree.insertNodeInto(node("c", "gamma", 2), root, 2);

        // Built after the tree is filled, so the first rows come from nodes that already exist;
        // the root's children show without any expand call.
        model = new ColumnTreeTableModel(tree, tableConfig, new ObjRowListRenderContext(context));
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                events.add(e);
            }
        });
    }

    private DefaultMutableAttributeTreeNode node(String id, String name, int count) {
        DefaultMutableAttributeTreeNode node = new DefaultMutableAttributeTreeNode(id, columnMap);
        node.setValueByAttrID(name, NAME_ATTR);
        node.setValueByAttrID(Integer.valueOf(count), COUNT_ATTR);
        return node;
    }

    private DefaultMutableAttributeTreeNode child(String id) {
        // Takes the first path the tree has mapped for the id and returns its last node, which is
        // the node with that id.
        return (DefaultMutableAttributeTreeNode) tree.getTreePaths(id)[0].getLastPathComponent();
    }

    private List<Object> names() {
        List<Object> values = new ArrayList<Object>();
        int column = model.findColumn("Name");
        for (int row = 0; row < model.getRowCount(); row++) {
            values.add(model.getValueAt(row, column));
        }
        return values;
    }

    @Test
    void rowsFollowTreeChangesInSortOrder() {
        assertEquals(List.of("All", "beta", "alpha", "gamma"), names());

        // Ascending by Name; the root stays at row 0 and only its children are reordered.
        model.setSortColumns("Name", true, null, true, null, true);
        assertEquals(List.of("All", "alpha", "beta", "gamma"), names());

        // an inserted node takes its sorted place, a removed one leaves
        tree.insertNodeInto(node("d", "delta", 5), root, 3);
        assertEquals(List.of("All", "alpha", "beta", "delta", "gamma"), names());
        tree.removeNodeFromParent(child("b"));
        assertEquals(List.of("All", "beta", "delta", "gamma"), names());
        // Row 2 counts from All at 0 and beta at 1; the removed b gives -1.
        assertEquals(2, model.getRowById("d"));
        assertEquals(-1, model.getRowById("b"));

        // descending on Count
        model.setSortColumns("Count", false, null, true, null, true);
        assertEquals(List.of("All", "delta", "beta", "gamma"), names());
    }

    @Test
    void expandingShowsChildRowsAsOneInsertedBlock() {
        // Inserted in the tree as beta-two then beta-one, under a, which is collapsed.
        tree.insertNodeInto(node("a2", "beta-two", 1), child("a"), 0);
        tree.insertNodeInto(node("a1", "beta-one", 4), child("a"), 1);
        // a collapsed row hides the nodes inserted under it
        assertEquals(4, model.getRowCount());

        model.setSortColumns("Name", true, null, true, null, true);
        events.clear();
        // Sorted ascending, beta-one comes before beta-two; with All at 0, alpha at 1 and beta at
        // 2, the children take rows 3 and 4. The returned rows and the single INSERT event both
        // span that block.
        int[] rows = model.expandPath(child("a").getTreePath());
        assertEquals(List.of("All", "alpha", "beta", "beta-one", "beta-two", "gamma"), names());
        assertTrue(java.util.Arrays.equals(new int[] { 3, 4 }, rows));
        assertEquals(1, events.size());
        assertEquals(TableModelEvent.INSERT, events.get(0).getType());
        assertEquals(3, events.get(0).getFirstRow());
        assertEquals(4, events.get(0).getLastRow());

        model.collapsePath(child("a").getTreePath());
        assertEquals(List.of("All", "alpha", "beta", "gamma"), names());
        // A node whose row is hidden by a collapsed parent has no row, so -1.
        assertEquals(-1, model.getRowForPath(child("a1").getTreePath()));

        // expanding a deeper path sorts the rows under the ancestors it expands as well
        tree.insertNodeInto(node("c1", "gamma-one", 6), child("c"), 0);
        tree.insertNodeInto(node("c2", "gamma-two", 7), child("c"), 1);
        tree.insertNodeInto(node("c2a", "gamma-two-a", 8), child("c2"), 0);
        model.setSortColumns("Name", false, null, true, null, true);
        // Expanding c2 also expands c. In descending order c's children read gamma-two, gamma-one,
        // and c2's child gamma-two-a sits directly under gamma-two.
        model.expandPath(child("c2").getTreePath());
        assertEquals(List.of("All", "gamma", "gamma-two", "gamma-two-a", "gamma-one", "beta", "alpha"), names());
    }

    @Test
    void filterKeepsMatchingRowsAndTheirAncestors() throws Exception {
        // "alpha" fails the filter itself but stays because a row under it passes
        tree.insertNodeInto(node("b1", "alpha-one", 7), child("b"), 0);
        model.expandPath(child("b").getTreePath());
        // Count > 2 passes beta (3) and alpha-one (7); alpha (1) is kept as alpha-one's ancestor;
        // gamma (2) drops.
        model.setFilter(TableFilterHelper.createAttrIntGreaterThanFilter(COUNT_ATTR, 2, new TableModelParseContext()));
        assertEquals(List.of("All", "beta", "alpha", "alpha-one"), names());

        // a node inserted while filtering is filtered as well
        tree.insertNodeInto(node("e", "epsilon", 0), root, 3);
        tree.insertNodeInto(node("f", "phi", 9), root, 4);
        assertEquals(List.of("All", "beta", "alpha", "alpha-one", "phi"), names());

        // once the only passing row under "alpha" stops passing, "alpha" goes as well
        DefaultMutableAttributeTreeNode alphaOne = child("b1");
        alphaOne.setValueByAttrID(Integer.valueOf(0), COUNT_ATTR);
        // The changed value alone does not move any row; fireTreeNodeUpdate tells the model to
        // recheck this node against the filter.
        tree.fireTreeNodeUpdate(alphaOne, COUNT_ATTR);
        assertEquals(List.of("All", "beta", "phi"), names());

        model.setFilter(null);
        // "MM" still matches "gamma", so the simple filter ignores case; the root stays as the
        // ancestor of the row that passes.
        model.setSimpleFilter("Name", "MM");
        assertEquals(List.of("All", "gamma"), names());
    }
}
