/*
 * Drives a ComplexAttrFilterPanel only through its public calls, with a null first argument and a
 * listener that ignores changes, and reads the filter tree back from getFilterNode. The first test
 * adds two conditions and then applies a third over the selection. The second loads a prepared
 * tree, checks the selection and trims the tree.
 */
package com.rendato.spectrum.app.swing.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterLogicalNode;

import org.junit.jupiter.api.Test;

/**
 * The filter tree of the advanced filter widgets: conditions go into the selected group or the
 * group of the selected condition, Apply replaces the selected condition, and trim drops empty
 * groups.
 */
class ComplexAttrFilterPanelTest {

    @Test
    void buildsTheFilterAtTheInsertPoint() {
        ComplexAttrFilterPanel panel = new ComplexAttrFilterPanel(null, node -> { });
        // A new panel has no filter at all, not an empty group.
        assertNull(panel.getFilterNode());

        AttributeFilterAttrNode a = new AttributeFilterAttrNode(1, "a", "equals");
        // The first condition becomes the selection, and the selection decides where the next
        // condition goes.
        panel.addSimpleFilterNode(a);
        assertTrue(panel.hasNodeTypeSelection(AttributeFilterAttrNode.class));
        assertTrue(panel.compareWithSelectedNode(a));
        // with a condition selected, the next one goes beside it
        panel.addSimpleFilterNode(new AttributeFilterAttrNode(2, "b", "equals"));
        // Both conditions now sit in the same group, so the insert point lists two nodes.
        assertEquals(2, panel.getFilterNodesAtInsertPoint().size());

        AttributeFilterAttrNode c = new AttributeFilterAttrNode(2, "c", "equals");
        // Replaces the selected condition with c. The root keeps a first and c second, so the
        // selection had moved to b when b was added.
        panel.mofifySimpleFilterNode(c);
        AttributeFilterLogicalNode root = (AttributeFilterLogicalNode) panel.getFilterNode();
        // Two conditions added beside each other end up under an "and" root.
        assertEquals("and", root.getLogicalOp());
        assertEquals(a, root.getFilterNodeList().get(0));
        assertEquals(c, root.getFilterNodeList().get(1));
    }

    @Test
    void trimDropsEmptyGroups() {
        AttributeFilterLogicalNode filter = new AttributeFilterLogicalNode("or");
        filter.getFilterNodeList().add(new AttributeFilterAttrNode(1, "a", "equals"));
        filter.getFilterNodeList().add(new AttributeFilterLogicalNode("and"));
        ComplexAttrFilterPanel panel = new ComplexAttrFilterPanel(null, node -> { });
        panel.setFilterNode(filter);
        // Setting a filter leaves no condition selected.
        assertFalse(panel.hasNodeTypeSelection(AttributeFilterAttrNode.class));

        // trim removes the empty "and" group but keeps the non-empty "or" root, leaving it one
        // condition.
        panel.trim();
        AttributeFilterLogicalNode root = (AttributeFilterLogicalNode) panel.getFilterNode();
        assertEquals("or", root.getLogicalOp());
        assertEquals(1, root.getFilterNodeList().size());
    }
}
