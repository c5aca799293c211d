/*
 * Draws navigation tree nodes: the default renderer sets up each cell first, then CI nodes, class
 * nodes and the root get their own icons, nodes with children show a child count, and nodes still
 * expanding show the expanding marker. The three folder and root icons and the marker text are
 * loaded once per class.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.awt.color.ColorMap;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.tsgraph.DefaultTopoNodeUI;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class NavTreeRenderer extends DefaultTreeCellRenderer {
    static final long serialVersionUID = 1L;
    
    private static final String sExpanding = ResourceManager.getString(NavTreeRenderer.class, "Expanding");
    private static ImageIcon rootIcon = ImageMap.getImage("com/rendato/spectrum/app/topo/images/globalCollections.png");
    private static ImageIcon globalFldrIcon = ImageMap.getImage("com/rendato/spectrum/app/topo/images/globalCollectionsFolder.png");
    private static ImageIcon fldrIcon = ImageMap.getImage("com/rendato/spectrum/app/topo/images/defaultFolder.png");

    public NavTreeRenderer() {
        setBackgroundNonSelectionColor(ColorMap.getColor("light_background_color"));
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value,
        boolean sel, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        if (value instanceof CITreeNode) {
            CITreeNode ctn = (CITreeNode)value;
            appendCount(tree, ctn);
            setIcon(ImageMap.getImage(ctn.getClassId(), DefaultTopoNodeUI.NodeSeverity.UNKNOWN, true));
            // Selected CI nodes are drawn disabled; the superclass call sets the enabled state
            // again on every call, so this does not carry over to other rows.
            if (ctn.isSelected())
            	setEnabled(false);
        }
        else if (value instanceof ClassTreeNode) {
            ClassTreeNode ctn = (ClassTreeNode)value;
            appendCount(tree, ctn);
            switch (ctn.getClassId()) {
            // invalid class id
            case -1:
                setIcon(fldrIcon);
                break;
            default:
                setIcon(globalFldrIcon);
            }
        }
        else if (((DefTreeNode)value).isRoot()) {
            setIcon(rootIcon);
        }
        // Checked for every node type and done last, so an expanding node shows its name and the
        // marker instead of any count set above.
        if (((DefTreeNode)value).isExpanding())
            setText(((DefTreeNode)value).getName()+" ("+sExpanding+")");
        return this;
    }

    /**
     * Child count comes from the tree model, which must be a DefTreeModel; with no children the
     * label keeps the default renderer's text.
     */
    private void appendCount(JTree tree, DefTreeNode ctn) {
        int cnt = ((DefTreeModel)tree.getModel()).getChildCount(ctn);
        if (cnt > 0) {
            String nameWithCount = ResourceManager.formatString(getClass(),
                "nameWithCount", new Object[] {ctn.getName(), cnt});
            setText(nameWithCount);
        }
    }

}
