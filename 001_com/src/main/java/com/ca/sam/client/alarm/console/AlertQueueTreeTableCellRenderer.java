/*
 * Picks the tree icon for each alert queue node from that node's current alarm counts. The
 * constructor sets up the render context and looks up the icon configuration factory in the global
 * context. The parent renderer calls getNodeIcon for each node. It casts the node's data to an
 * AlertQueueTreeNode, reads four alarm counters, and uses the root icon set if the node is its own
 * root and the child set otherwise. Within a set, the first count that is non-null and positive,
 * checked in the order red, orange, yellow, blue, picks the icon. If none qualifies, the green
 * icon is used.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.hierarchy.render.HierarchyTreeTableCellRenderer;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;

import javax.swing.Icon;

/**
 * Renderer for displaying the Alert Queue nodes. Contains the logic for
 * displaying icons on the node children
 */
public class AlertQueueTreeTableCellRenderer extends HierarchyTreeTableCellRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * Icons are loaded once, when the class is initialized, and every renderer instance shares
     * them.
     */
    private static Icon ROOT_IMAGE =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/defaultFolder.png");
    private static Icon CHILD_IMAGE =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/defaultFolder.png");

    private static Icon ROOT_IMAGE_RED =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertgroup_burgundy_16.png");
    private static Icon ROOT_IMAGE_ORANGE =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertgroup_red_16.png");
    private static Icon ROOT_IMAGE_YELLOW =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertgroup_orange_16.png");
    private static Icon ROOT_IMAGE_BLUE =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertgroup_yellow_16.png");
    private static Icon ROOT_IMAGE_GREEN =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertgroup_green_16.png");

    private static Icon CHILD_IMAGE_RED =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertqueue_burgundy_16.png");
    private static Icon CHILD_IMAGE_ORANGE =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertqueue_red_16.png");
    private static Icon CHILD_IMAGE_YELLOW =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertqueue_orange_16.png");
    private static Icon CHILD_IMAGE_BLUE =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertqueue_yellow_16.png");
    private static Icon CHILD_IMAGE_GREEN =
            ImageMap.getImage("com/rendato/spectrum/app/topo/images/alertqueue_green_16.png");

    public AlertQueueTreeTableCellRenderer() {
        super();

        // The render context and the factory lookup below both use this "topo" context.
        ApplicationContext context = new ClientApplicationContext("topo");
        // Create the render context for the TreeTable.
        renderContext = new ObjRowListRenderContext(context);
        // A failed lookup is only printed, so construction still completes but iconConfigFactory
        // is not assigned here.
        try {
            iconConfigFactory = (IconConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.topo.client.config.iconConfigFactory",
                    "global", context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Gets the icon to be used when rendering tree nodes.
     * 
     * @param treeTableNode
     *            The JTreeTableNode that is rendering.
     * @param treeTable
     *            The JTreeTable that is rendering.
     * @param expanded
     *            True if node is expanded, else false.
     * @param isLeaf
     *            True if node is a leaf node, else false.
     */
    @Override
    protected Icon getNodeIcon(TreeTableNode treeTableNode,
            JTreeTable treeTable, boolean expanded, boolean isLeaf) {
        // This cast assumes every data node in the tree is an AlertQueueTreeNode; any other type
        // throws ClassCastException.
        AlertQueueTreeNode node = (AlertQueueTreeNode) treeTableNode.getDataNode();

        // A count may be null when the attribute is unset; each test below treats null the same as
        // zero.
        Integer redCount = (Integer) node.getValueByAttrID(AlarmAttrID.CURRENT_RED_ALARMS);
        Integer orangeCount = (Integer) node.getValueByAttrID(AlarmAttrID.CURRENT_ORANGE_ALARMS);
        Integer yellowCount = (Integer) node.getValueByAttrID(AlarmAttrID.CURRENT_YELLOW_ALARMS);
        Integer blueCount = (Integer) node.getValueByAttrID(AlarmAttrID.CURRENT_BLUE_ALARMS);

        // Only the node equal to its own root gets the group icons; every other node gets the
        // queue icons. Example: a child with red=0, orange=null, yellow=3 and blue=5 fails red (0
        // is not above 0), fails orange (null), then passes yellow, so CHILD_IMAGE_YELLOW is
        // returned and blue is never checked.
        if (node.getRoot().equals(node))
        {
            if ((redCount != null) && (redCount.intValue() > 0)) {
                return ROOT_IMAGE_RED;
            } else if ((orangeCount != null) && (orangeCount.intValue() > 0)) {
                return ROOT_IMAGE_ORANGE;
            } else if ((yellowCount != null) && (yellowCount.intValue() > 0)) {
                return ROOT_IMAGE_YELLOW;
            } else if ((blueCount != null) && (blueCount.intValue() > 0)) {
                return ROOT_IMAGE_BLUE;
            } else {
                // Reached when every count is null, zero or negative.
                return ROOT_IMAGE_GREEN;
            }
        } else {
            if ((redCount != null) && (redCount.intValue() > 0)) {
                return CHILD_IMAGE_RED;
            } else if ((orangeCount != null) && (orangeCount.intValue() > 0)) {
                return CHILD_IMAGE_ORANGE;
            } else if ((yellowCount != null) && (yellowCount.intValue() > 0)) {
                return CHILD_IMAGE_YELLOW;
            } else if ((blueCount != null) && (blueCount.intValue() > 0)) {
                return CHILD_IMAGE_BLUE;
            } else {
                return CHILD_IMAGE_GREEN;
            }
        }
    }
}
