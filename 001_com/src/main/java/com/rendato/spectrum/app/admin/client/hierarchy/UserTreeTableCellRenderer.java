package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.swing.config.CellIconConfig;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.topo.client.hierarchy.render.HierarchyTreeTableCellRenderer;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;

import javax.swing.Icon;

/**
 * Picks user tree icons by model type and falls back to the hierarchy renderer's icons.
 */
public class UserTreeTableCellRenderer extends HierarchyTreeTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * Loaded once for the class; shown for nodes whose model type attribute is missing or 0.
     */
    private static Icon ROOT_IMAGE = ImageMap.getImage("com/rendato/spectrum/app/topo/images/cell_usergroup_green.png");

    /**
     * GetNodeIcon is responsible for retrieving the appropriate Icon given the type of the node. The type is contained
     * within the TreeTableNode passed in. If there is anything that is unusual about the image this is where one would
     * put the logic to retrieve the appropriate image. This represents a small-scale hook into the overall design.
     * 
     * @param node
     *            The node for which image needs to be retrieved.
     * @return The Icon for the type of image to be displayed.
     */

    protected Icon getNodeIcon(final TreeTableNode node, final JTreeTable treeTable, boolean expanded, boolean leaf) {
        // first try the model icon, then fall back to the default image of the node
        Icon returnIcon = null;
        AttributeTreeNode dataNode = node.getDataNode();

        // Non-model nodes, and model types without an icon configuration, fall through to the
        // superclass icon.
        if (dataNode instanceof ModelTreeNode)
            returnIcon = getModelIcon((ModelTreeNode) dataNode, node);

        if (returnIcon == null)
            returnIcon = super.getNodeIcon(node, treeTable, expanded, leaf);

        return returnIcon;
    }

    /**
     * getModelIcon returns an appropriate model info image for the passed in ModelTreeNode. Nodes without a model type
     * get the root image.
     * 
     * @param mtn
     *            The model tree node for which an image needs to be retrieved.
     * @param ttn
     *            The tree table node for which an image needs to be retrieved.
     * @return Icon The icon to be used or null (if the icon configuration can't be found).
     */
    private Icon getModelIcon(final ModelTreeNode mtn, final TreeTableNode ttn) {
        Icon retIcon = null;
        Integer mType = (Integer) mtn.getValueByAttrID(AttributeID.MTYPE_HANDLE);
        // A missing type counts as 0, which selects ROOT_IMAGE.
        int mtype = (mType != null) ? mType.intValue() : 0;
        if (mtype != 0) {
            CellIconConfig iconConfig = iconConfigFactory.getCellIconConfig(0, mtype);
            if (iconConfig != null) {
                // renderContext is shared by every call, so it is pointed at this node's columns
                // and row just before the icon is computed.
                renderContext.setAttributeColumnMap(mtn.getAttrColumnMap());
                renderContext.setObjRowList(ttn);
                retIcon = iconConfig.getCellIcon(renderContext);
            }
        } else
            retIcon = ROOT_IMAGE;
        return (retIcon);
    }

}
