/*
 * Builds a source tree and a target tree on the event thread, then calls drop on the target
 * directly. The DropTargetDropEvent passed in carries a transferable that wraps a node of the
 * source, so no real drag gesture is involved. The checks then read both tree roots to see where
 * the node ended up.
 */
package com.rendato.spectrum.app.swing.tree;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

/**
 * A node dragged from one tree and dropped on another moves into the tree it is dropped on.
 */
class JDragNDropTreeTest {

    @Test
    void nodeFromAnotherTreeIsMovedThere() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DefaultMutableTreeNode source = new DefaultMutableTreeNode("source");
            DefaultMutableTreeNode moved = new DefaultMutableTreeNode("moved");
            source.add(moved);
            new JDragNDropTree(new DefaultTreeModel(source));
            DefaultMutableTreeNode target = new DefaultMutableTreeNode("target");
            target.add(new DefaultMutableTreeNode("kept"));
            JDragNDropTree targetTree = new JDragNDropTree(new DefaultTreeModel(target));
            // Sized so that the drop point (5, 5) lies inside the tree, on the root's row.
            targetTree.setSize(200, 100);

            // assertSame below checks that this very node object ends up under the target.
            Transferable transferable = new TransferableTreeNode(moved);
            // dropped on the target's root row
            targetTree.drop(new DropTargetDropEvent(targetTree.getDropTarget().getDropTargetContext(),
                new Point(5, 5), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_MOVE) {
                // DropTargetDropEvent is serializable through EventObject, so the anonymous
                // subclass declares its own version id.
                private static final long serialVersionUID = 1L;

                @Override
                public Transferable getTransferable() {
                    // Overridden so the event hands back the prepared transferable instead of
                    // reaching a real drag source.
                    return transferable;
                }
            });

            // One kept child plus the moved one makes 2, with the moved node last. The source root
            // is left empty, so the node was moved, not copied.
            assertEquals(2, target.getChildCount());
            assertSame(moved, target.getLastChild());
            assertEquals(0, source.getChildCount());
        });
    }
}
