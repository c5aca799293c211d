/*
 * Describes an inclusive range condition on one attribute, made of the attribute id plus low and
 * high bounds kept as strings. The bounds come from low-inclusive and high-inclusive child
 * elements or from the constructors. XML output is handed to the parser context, and equality,
 * hashing and text output all use the id and both bounds.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class AttributeFilterRangeNode implements AttributeFilterNode
{
    private static final long serialVersionUID = 1L;

    /**
     * Bounds are kept as raw strings and compared only as strings in equals.
     */
    protected String lowValueStr;
    protected String highValueStr;
    protected int attrID;

    /**
     * Leaves attrID at 0 and both bounds null until they are set.
     */
    public AttributeFilterRangeNode()
    {
        lowValueStr = null;
        highValueStr = null;
    }

    public AttributeFilterRangeNode(int attrID, Element element)
        throws ConfigException
    {
        this.attrID = attrID;
        fromXML(element);
    }

    public AttributeFilterRangeNode(int attrID, String lowValueStr, String highValueStr)
    {
        this.attrID = attrID;
        this.lowValueStr = lowValueStr;
        this.highValueStr = highValueStr;
    }

    public AttributeFilterRangeNode(AttributeFilterRangeNode other)
    {
        this.attrID = other.attrID;
        this.lowValueStr = other.lowValueStr;
        this.highValueStr = other.highValueStr;
    }

    public void setLowValue(String lowValueStr)
    {
        this.lowValueStr = lowValueStr;
    }

    public String getLowValue()
    {
        return lowValueStr;
    }

    public void setHighValue(String highValueStr)
    {
        this.highValueStr = highValueStr;
    }

    public String getHighValue()
    {
        return this.highValueStr;
    }

    public int getAttrID()
    {
        return attrID;
    }

    public void setAttrID(int attrID)
    {
        this.attrID = attrID;
    }

    public Object clone()
    {
        return new AttributeFilterRangeNode(this);
    }

    private void fromXML(Element element)
        throws ConfigException
    {
        // Both children are looked up in the element's own namespace and both are required; a
        // missing one raises ConfigException, with low checked first. Text is normalised, so
        // surrounding whitespace is dropped.
        Element lowNode = element.getChild("low-inclusive", element.getNamespace());

        if (lowNode != null)
            lowValueStr = lowNode.getTextNormalize();
        else
            throw new ConfigException("AttributeFilterRangeNode: Missing \"low-inclusive\" tag");

        Element highNode = element.getChild("high-inclusive", element.getNamespace());

        if (highNode != null)
            highValueStr = highNode.getTextNormalize();
        else
            throw new ConfigException("AttributeFilterRangeNode: Missing \"high-inclusive\" tag");
    }

    /**
     * Returns null when pc is null; otherwise the context decides the form, and it produces one
     * only for NETWORK_ADDRESS ranges.
     */
    public Element toXML(AttributeFilterParserContext pc)
    {
        Element element = null;

        if (pc != null)
            element = pc.toXMLElement(this);

        return element;
    }

    public List<Integer> getRefAttrList()
    {
        return Collections.singletonList(new Integer(attrID));

    }

    public boolean equals(Object o)
    {
        if (o instanceof AttributeFilterRangeNode)
        {
            AttributeFilterRangeNode other = (AttributeFilterRangeNode)o;

            // Bounds compare null-safely: two nulls are equal, but a null and a value are not.
            return attrID == other.attrID
                && ((lowValueStr == other.lowValueStr)
                    || (lowValueStr != null && other.lowValueStr != null && lowValueStr.equals(other.lowValueStr)))
                && ((highValueStr == other.highValueStr)
                    || (highValueStr != null && other.highValueStr != null && highValueStr.equals(other.highValueStr)));
        }
        return false;
    }

    public int hashCode()
    {
        // Combines the same three fields as equals with the usual 31 multiplier and treats null
        // bounds as 0, so equal nodes hash equally.
        int h = attrID;
        h = 31 * h + (lowValueStr == null ? 0 : lowValueStr.hashCode());
        h = 31 * h + (highValueStr == null ? 0 : highValueStr.hashCode());
        return h;
    }

    public String toString()
    {
        return toString("");
    }

    public String toString(String indent)
    {
        return indent + Attribute.toString(attrID) + " >= " + this.lowValueStr + " and "
            + Attribute.toString(attrID) + " <= " + this.highValueStr;
    }

    public String toStringDesc(String indent)
    {
        return toString(indent);
    }
}
