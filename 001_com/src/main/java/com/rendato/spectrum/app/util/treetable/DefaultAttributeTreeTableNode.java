package com.rendato.spectrum.app.util.treetable;

/**
 * Tree-table row over an AttributeTreeNode that reads and writes the node's values by attribute
 * ID. Its child rows are DefaultAttributeTreeTableNodes as well.
 */
public class DefaultAttributeTreeTableNode extends DefaultTreeTableNode implements AttributeTreeTableNode
{
    public DefaultAttributeTreeTableNode(TreeTableNode parent, AttributeTreeNode dataNode)
    {
        super(parent, dataNode);
    }

    protected TreeTableNode createChildNode(AttributeTreeNode treeNode)
    {
        return new DefaultAttributeTreeTableNode(this, treeNode);
    }

    public Object getValueByAttrID(int attrID)
    {
        return getDataNode().getValueByAttrID(attrID);
    }

    public void setValueByAttrID(Object value, int attrID)
    {
        getDataNode().setValueByAttrID(value, attrID);
    }
}
