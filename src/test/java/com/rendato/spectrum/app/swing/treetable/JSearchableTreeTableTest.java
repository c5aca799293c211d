/*
 * Builds a three-row tree table whose first row's name is a SlowName, puts a JSearchableTreeTable
 * over it, and drives its text field the way typing does. The first search is held inside
 * SlowName.toString while it walks the tree. The test types a second text and only afterwards lets
 * that walk go on. It then polls the selection on the event thread until row "b" is selected or
 * about five seconds pass. The two latches order these steps between the test and whichever thread
 * walks the tree.
 */
package com.rendato.spectrum.app.swing.treetable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.config.RefConfigFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.table.TableModelParseContext;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableSpecification;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.DefaultMutableAttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.FilterAndSortTreeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;

import java.awt.event.KeyEvent;
import java.io.StringReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The search bar over a tree table: a search started while the previous one still walks the tree
 * finds its own text.
 */
@Timeout(60)
class JSearchableTreeTableTest {
    /**
     * Attribute id of the Name column; the table XML names the same value, so the column shows
     * what node() stores under it.
     */
    private static final int NAME_ATTR = 0x1006e;

    /** A name that holds up the walk reading it until released. */
    private static final class SlowName {
        /**
         * Counted down when a walk reads the name while slow is set, telling the test that the
         * first search is in progress.
         */
        final CountDownLatch reading = new CountDownLatch(1);
        /**
         * Counted down by the test to let the held walk finish.
         */
        final CountDownLatch release = new CountDownLatch(1);
        /**
         * volatile because the test thread sets it and the walking thread reads it.
         */
        volatile boolean slow;

        @Override
        public String toString() {
            if (slow) {
                reading.countDown();
                try {
                    // Waits at most 20 seconds, so a release that never comes cannot hold the walk
                    // forever; the name is returned either way.
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag instead of dropping it.
                    Thread.currentThread().interrupt();
                }
            }
            // "first" matches neither "alpha" nor "beta", so this row is only a place where a walk
            // can be held.
            return "first";
        }
    }

    @Test
    void textTypedWhileTheSearchWalksIsFound() throws Exception {
        DefaultApplicationContext context = new DefaultApplicationContext("test");
        // A one-column table specification whose column shows NAME_ATTR, parsed the same way a
        // config element would be.
        Element tableElement = new SAXBuilder().build(new StringReader("<table id='search-tree'><column-list>"
                + "<column><name>Name</name><content><attribute>0x1006e</attribute></content></column>"
                + "</column-list></table>")).getRootElement();
        TableSpecification specification = new TableSpecification();
        specification.updateFromXML(tableElement, new TableModelParseContext(), new RefConfigFactory(context, "test"), null);
        AttributeColumnMap columnMap = new AttributeColumnMap();
        columnMap.add(NAME_ATTR);
        SlowName slow = new SlowName();
        DefaultMutableAttributeTreeNode root = node("root", "All", columnMap);
        MappedTreeModel tree = new MappedTreeModel(root);
        tree.setAttributeColumnMap(columnMap);
        // The slow row goes in at index 0, ahead of alpha and beta, so a walk in row order meets
        // it before the rows being searched for.
        tree.insertNodeInto(node("s", slow, columnMap), root, 0);
        tree.insertNodeInto(node("a", "alpha", columnMap), root, 1);
        tree.insertNodeInto(node("b", "beta", columnMap), root, 2);
        // Filtering and sorting model over the tree, with the table config built from the parsed
        // specification; JTreeTable displays this model.
        FilterAndSortTreeTableModel model = new FilterAndSortTreeTableModel(tree, new TableConfig(specification, context),
                new ObjRowListRenderContext(context));

        // One-element arrays let the event-thread lambda hand the created components back to the
        // test thread.
        JTreeTable[] table = new JTreeTable[1];
        JSearchableTreeTable[] search = new JSearchableTreeTable[1];
        SwingUtilities.invokeAndWait(() -> {
            table[0] = new JTreeTable(model);
            search[0] = new JSearchableTreeTable(table[0]);
        });
        // Child 2 of the search bar is taken as its text field; the cast fails if the bar's
        // children change order.
        JTextField field = (JTextField) search[0].getComponent(2);

        // "alpha" is searched, and the user types "beta" while that walk is still reading the tree
        slow.slow = true;
        // Typed with slow set, so the walk for "alpha" stops inside SlowName.toString. await
        // returns true once it is there and gives false, failing the test, after 10 seconds.
        type(search[0], field, "alpha");
        assertTrue(slow.reading.await(10, TimeUnit.SECONDS));
        // "beta" is typed while that walk is held. Only then is slow cleared and the walk
        // released, so the new search does not block and the old one can finish.
        type(search[0], field, "beta");
        slow.slow = false;
        slow.release.countDown();

        // the search started by the typing selects "beta"
        String selected = null;
        // Up to 50 polls at 100 ms, about five seconds, which covers the 500 ms delay before the
        // new search starts.
        for (int i = 0; i < 50 && !"b".equals(selected); i++) {
            Thread.sleep(100);
            String[] id = new String[1];
            // The selection is read on the event thread, and the one-element array carries the id
            // out.
            SwingUtilities.invokeAndWait(() -> {
                TreePath path = table[0].getSelectionPath();
                // The selected node's user object is the id given to node(), so "b" means the beta
                // row.
                id[0] = path == null ? null : String.valueOf(((DefaultMutableAttributeTreeNode) path.getLastPathComponent()).getUserObject());
            });
            selected = id[0];
        }
        // On failure the message shows the last selection seen, null if nothing was selected.
        assertEquals("b", selected);
    }

    /** Sets the field's text as typing does; the search starts 500 ms after the last key. */
    private static void type(JSearchableTreeTable search, JTextField field, String text) throws Exception {
        // setText and keyReleased run together on the event thread, as for a real key press; the
        // key event carries VK_A, but the search uses the text that was set.
        SwingUtilities.invokeAndWait(() -> {
            field.setText(text);
            search.keyReleased(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
        });
    }

    /**
     * Creates a node whose user object is the id and whose name is stored under NAME_ATTR; name is
     * an Object so that a SlowName can be stored too.
     */
    private static DefaultMutableAttributeTreeNode node(String id, Object name, AttributeColumnMap columnMap) {
        DefaultMutableAttributeTreeNode node = new DefaultMutableAttributeTreeNode(id, columnMap);
        node.setValueByAttrID(name, NAME_ATTR);
        return node;
    }
}
