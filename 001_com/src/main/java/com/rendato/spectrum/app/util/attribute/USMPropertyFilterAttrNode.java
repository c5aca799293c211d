/*
 * Builds a filter condition keyed by the property's id as its attribute ID. For an enumerated
 * property, the enum item's id, as text, becomes the compared value, while the item's label is
 * what the string forms show.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.util.common.EnumItem;

/**
 * Filter condition on a USM property: the property, a comparison operator and either a plain
 * value or, for enumerated properties, the chosen enum item (whose id is then the value).
 */
public class USMPropertyFilterAttrNode extends AttributeFilterAttrNode
{
    private static final long serialVersionUID = 1L;

    protected PropertyInfo info;
    protected EnumItem enumItem;

    public USMPropertyFilterAttrNode(PropertyInfo info, String value, String compOp)
    {
        // checkInfo runs inside the super call, so a null property throws IllegalArgumentException
        // before the base constructor runs.
        super(checkInfo(info).getId(), value, compOp);
        this.info = info;
    }

    public USMPropertyFilterAttrNode(PropertyInfo info, EnumItem item, String compOp)
    {
        // A null item, or an item with a null id, leaves the value null.
        super(checkInfo(info).getId(), (item == null || item.id == null) ? null : item.id.toString(), compOp);
        this.info = info;
        this.enumItem = item;
    }

    private static PropertyInfo checkInfo(PropertyInfo info)
    {
        if (info == null)
            throw new IllegalArgumentException("USMPropertyFilterAttrNode: no property");
        return info;
    }

    public PropertyInfo getInfo()
    {
        return info;
    }

    public EnumItem getEnum()
    {
        return enumItem;
    }

    public Object clone()
    {
        // Clone uses the constructor that matches how this node was built, so an enum node keeps
        // its item and takes its value from the item's id again.
        return (enumItem != null)
            ? new USMPropertyFilterAttrNode(info, enumItem, compOp)
            : new USMPropertyFilterAttrNode(info, value, compOp);
    }

    public String toString(String indent)
    {
        // For an item with id 3 and label "Up", this shows "Up", not 3.
        return indent + info.getName() + " " + compOp + " " + (enumItem != null ? enumItem.value : value);
    }

    public String toStringDesc(String indent)
    {
        return indent + "(" + info.getName() + " " + compOp + " " + (enumItem != null ? enumItem.value : value) + ")";
    }
}
