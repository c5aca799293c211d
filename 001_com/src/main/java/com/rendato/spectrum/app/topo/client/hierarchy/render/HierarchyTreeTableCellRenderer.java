/*
 * Renders hierarchy tree-table cells. It picks icons by node type and turns text and hash colors
 * red when status data shows the web server or domain as unavailable. getNodeIcon gives domain
 * nodes a server image from web and domain status, top-level nodes an oval from web status,
 * folders their own icon, and model nodes an icon from the IconConfigFactory keyed by model class
 * and type. Any null icon or color falls back to the superclass. clone makes a copy that shares
 * the factory but has its own render context.
 */
package com.rendato.spectrum.app.topo.client.hierarchy.render;

import com.rendato.spectrum.app.alarm.client.group.AbstractAlarmGroupTreeNode;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.config.CellIconConfig;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.treetable.render.AttributeTreeTableCellRenderer;
import com.rendato.spectrum.app.swing.treetable.render.TreeTableCellRenderer;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.hierarchy.DomainHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.FolderHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.TopLevelHierarchyTreeNode;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;

import java.awt.Color;

import javax.swing.Icon;

public class HierarchyTreeTableCellRenderer extends
        AttributeTreeTableCellRenderer implements TreeTableCellRenderer
{
    private static final long serialVersionUID = 1L;

    /**
     * Looked up once in the public constructor and shared by every clone.
     */
    protected IconConfigFactory iconConfigFactory;
    /**
     * Reset by getModelIcon before each model icon is built; each renderer, clones included, holds
     * its own so one renderer's settings do not leak into another's.
     */
    protected ObjRowListRenderContext renderContext = null;

    public HierarchyTreeTableCellRenderer()
    {
        ApplicationContext context = new ClientApplicationContext("topo");
        renderContext = new ObjRowListRenderContext(context);
        try
        {
            iconConfigFactory = (IconConfigFactory) ContextFactory
                    .getContextObject("com.rendato.topo.client.config.iconConfigFactory",
                            "global", context);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // copy constructor used by clone(); gets its own render context.
    protected HierarchyTreeTableCellRenderer(HierarchyTreeTableCellRenderer from)
    {
        super(from);

        iconConfigFactory = from.iconConfigFactory;

        // A new context is built over the same application context, so the copy does not share the
        // original's mutable row and column state.
        renderContext = new ObjRowListRenderContext(from.renderContext
                .getApplicationContext());
    }

    public Object clone()
    {
        return new HierarchyTreeTableCellRenderer(this);
    }

    /**
     * A red override from the status check comes first; otherwise the superclass color is used.
     */
    protected Color getHashColor(TreeTableNode node)
    {
        Color returnColor = getInformationStaleColor(node);

        if (returnColor == null)
        {

            returnColor = super.getHashColor(node);
        }

        return returnColor;
    }

    protected Color getFontColor(TreeTableNode node)
    {
        Color returnColor = getInformationStaleColor(node);

        if (returnColor == null)
        {

            returnColor = super.getFontColor(node);
        }

        return returnColor;
    }

    /**
     * A top-level node is red when its web status is set and not UP. An alarm group node is red
     * when its web status is not UP, or is UP while its domain status is DOWN. A null web status
     * gives no override even if the domain is DOWN, and other node types return null.
     */
    private Color getInformationStaleColor(TreeTableNode node)
    {
        Color returnColor = null;
        Integer webStatus = null;
        Integer domainStatus = null;

        AttributeTreeNode dataNode = node.getDataNode();

        if (dataNode instanceof TopLevelHierarchyTreeNode)
        {

            webStatus = ((TopLevelHierarchyTreeNode) dataNode).getWebStatus();

        } else if (dataNode instanceof AbstractAlarmGroupTreeNode)
        {

            domainStatus = ((AbstractAlarmGroupTreeNode) dataNode)
                    .getDomainStatus();
            webStatus = ((AbstractAlarmGroupTreeNode) dataNode).getWebStatus();
        }

        if (webStatus != null)
        {
            if (webStatus.intValue() != ServiceStatusItem.UP_STATUS.intValue())
            {
                returnColor = Color.red;
            } else if (domainStatus != null
                    && domainStatus.intValue() == ServiceStatusItem.DOWN_STATUS
                            .intValue())
            {
                returnColor = Color.red;
            }
        }

        return returnColor;
    }

    protected Icon getNodeIcon(TreeTableNode node, JTreeTable treeTable,
            boolean expanded, boolean leaf)
    {

        // The type checks run in order and the first match wins; a null result falls through to
        // the superclass icon.
        Icon returnIcon = null;
        AttributeTreeNode dataNode = node.getDataNode();

        if (dataNode instanceof DomainHierarchyTreeNode)
        {
            returnIcon = getDomainIcon((DomainHierarchyTreeNode) dataNode);
        } else if (dataNode instanceof TopLevelHierarchyTreeNode)
        {
            returnIcon = getWebServerIcon((TopLevelHierarchyTreeNode) dataNode);
        } else if (dataNode instanceof FolderHierarchyTreeNode)
        {
            returnIcon = ((FolderHierarchyTreeNode) dataNode).getIcon();
        } else if (dataNode instanceof ModelTreeNode)
        {
            returnIcon = getModelIcon((ModelTreeNode) dataNode, node);
        }

        if (returnIcon == null)
        {
            returnIcon = super.getNodeIcon(node, treeTable, expanded, leaf);
        }

        return returnIcon;
    }

    private Icon getModelIcon(ModelTreeNode mtn, TreeTableNode ttn)
    {
        Icon retIcon = null;
        // A missing MTYPE_HANDLE or MODEL_CLASS counts as 0 when choosing the icon config.
        Integer mType = (Integer) mtn
                .getValueByAttrID(AttributeID.MTYPE_HANDLE);
        int mtype = mType != null ? mType.intValue() : 0;

        Integer mClass = (Integer) mtn
                .getValueByAttrID(AttributeID.MODEL_CLASS);
        int mclass = mClass != null ? mClass.intValue() : 0;

        CellIconConfig iconConfig = iconConfigFactory.getCellIconConfig(
                mclass, mtype);
        // With no config for this class and type the method returns null, so getNodeIcon uses the
        // superclass icon.
        if (iconConfig != null)
        {
            // The shared context is pointed at this node's column map and row before getCellIcon,
            // so the icon is built from this node's values.
            renderContext.setAttributeColumnMap(mtn.getAttrColumnMap());
            renderContext.setObjRowList(ttn);
            retIcon = iconConfig.getCellIcon(renderContext);
        }

        return retIcon;
    }

    /**
     * With web status UP, a DOWN domain gives red, SECONDARY gives yellow, and a null or other
     * domain status gives green. A web status that is null or not UP gives gray.
     */
    private Icon getDomainIcon(DomainHierarchyTreeNode node)
    {
        Icon returnImage = null;
        Integer webStatus = node.getWebStatus();
        Integer domainStatus = node.getDomainStatus();

        if (null != webStatus
                && webStatus.intValue() == ServiceStatusItem.UP_STATUS
                        .intValue())
        {
            if (domainStatus != null)
            {
                if (domainStatus.intValue() == ServiceStatusItem.DOWN_STATUS
                        .intValue())
                {
                    returnImage = ImageMap
                            .getImage("com/rendato/spectrum/app/images/serverIconRed.png");
                } else if (domainStatus.intValue() == ServiceStatusItem.SECONDARY_STATUS
                        .intValue())
                {
                    returnImage = ImageMap
                            .getImage("com/rendato/spectrum/app/images/serverIconYellow.png");
                }
            }

        } else
        {
            returnImage = ImageMap
                    .getImage("com/rendato/spectrum/app/images/serverIconGray.png");
        }

        if (returnImage == null)
        {
            returnImage = ImageMap
                    .getImage("com/rendato/spectrum/app/images/serverIconGreen.png");
        }

        return returnImage;
    }

    /**
     * UP gives the green oval and DOWN the red one; a null or any other web status gives the
     * yellow oval.
     */
    private Icon getWebServerIcon(TopLevelHierarchyTreeNode node)
    {
        Icon returnImage = null;
        Integer webStatus = node.getWebStatus();

        if (null != webStatus
                && webStatus.intValue() == ServiceStatusItem.UP_STATUS
                        .intValue())
        {

            returnImage = ImageMap
                    .getImage("com/rendato/spectrum/app/topo/images/cell_oval_green.png");

        } else if (null != webStatus
                && webStatus.intValue() == ServiceStatusItem.DOWN_STATUS
                        .intValue())
        {

            returnImage = ImageMap
                    .getImage("com/rendato/spectrum/app/topo/images/cell_oval_red.png");

        } else
        {

            returnImage = ImageMap
                    .getImage("com/rendato/spectrum/app/images/topo/cell_oval_yellow.png");
        }

        return returnImage;
    }
}
