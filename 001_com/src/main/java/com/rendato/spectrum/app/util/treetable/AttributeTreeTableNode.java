package com.rendato.spectrum.app.util.treetable;

/**
 * A tree-table row whose values are read by attribute ID from the AttributeTreeNode behind it.
 */
public interface AttributeTreeTableNode extends TreeTableNode
{
    public Object getValueByAttrID(int attrID);

    public void setValueByAttrID(Object value, int attrID);
}
