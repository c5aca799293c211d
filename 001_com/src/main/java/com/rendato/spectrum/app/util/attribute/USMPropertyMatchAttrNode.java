/*
 * Compares a property of a source entity with a property of a target entity. Both properties are
 * required, and the constructor throws if either is missing; the operator is not checked. The
 * condition references both property ids. Its XML form is an element named by the operator that
 * holds two attribute elements, source first. The enum items are carried along and cloned, but
 * neither toXML nor the string forms use them.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.util.common.EnumItem;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;

/**
 * Filter condition that compares a USM property of a source entity with a property of a target
 * entity by a comparison operator. Enumerated properties carry their enum items.
 */
public class USMPropertyMatchAttrNode implements AttributeFilterNode
{
    private static final long serialVersionUID = 1L;

    protected PropertyInfo infoSource;
    protected PropertyInfo infoTarget;
    protected EnumItem enumSource;
    protected EnumItem enumTarget;
    protected String compOp;

    public USMPropertyMatchAttrNode(PropertyInfo infoSource, String compOp, PropertyInfo infoTarget)
    {
        // The three-argument form leaves both enum items null.
        this(infoSource, null, compOp, infoTarget, null);
    }

    public USMPropertyMatchAttrNode(PropertyInfo infoSource, EnumItem enumSource, String compOp,
                                    PropertyInfo infoTarget, EnumItem enumTarget)
    {
        // A null source or target is rejected here, so every later method can dereference both
        // without checks.
        if (infoSource == null || infoTarget == null)
            throw new IllegalArgumentException("USMPropertyMatchAttrNode: missing property");
        this.infoSource = infoSource;
        this.enumSource = enumSource;
        this.compOp = compOp;
        this.infoTarget = infoTarget;
        this.enumTarget = enumTarget;
    }

    public PropertyInfo getInfoSource()
    {
        return infoSource;
    }

    public PropertyInfo getInfoTarget()
    {
        return infoTarget;
    }

    public EnumItem getEnumSource()
    {
        return enumSource;
    }

    public EnumItem getEnumTarget()
    {
        return enumTarget;
    }

    public String getComparisonOp()
    {
        return compOp;
    }

    /**
     * The attribute ID of the source property.
     */
    public int getAttrID()
    {
        return infoSource.getId();
    }

    public List<Integer> getRefAttrList()
    {
        // The list always holds two entries, source id then target id, even when both name the
        // same property.
        List<Integer> list = new ArrayList<Integer>(2);
        list.add(Integer.valueOf(infoSource.getId()));
        list.add(Integer.valueOf(infoTarget.getId()));
        return list;
    }

    public Object clone()
    {
        // The new node refers to the same PropertyInfo and EnumItem objects as this one.
        return new USMPropertyMatchAttrNode(infoSource, enumSource, compOp, infoTarget, enumTarget);
    }

    /**
     * Written as the operator element holding the source and target attribute elements.
     */
    public Element toXML(AttributeFilterParserContext pc)
    {
        // The operator string itself becomes the element name.
        Element element = new Element(compOp);
        Element src = new Element(ATTRIBUTE_XML_TAG);
        src.setAttribute(ID_XML_TAG, Attribute.toString(infoSource.getId()));
        Element tgt = new Element(ATTRIBUTE_XML_TAG);
        tgt.setAttribute(ID_XML_TAG, Attribute.toString(infoTarget.getId()));
        // The order of the children marks which side is the source: the first child is the source
        // and the second is the target.
        element.addContent(src);
        element.addContent(tgt);
        return element;
    }

    public String toString()
    {
        return toString("");
    }

    public String toString(String indent)
    {
        // Shows property names rather than ids or enum labels.
        return indent + infoSource.getName() + " " + compOp + " " + infoTarget.getName();
    }

    public String toStringDesc(String indent)
    {
        // Wraps the plain form in parentheses, ignoring the indent inside them.
        return indent + "(" + toString("") + ")";
    }
}
