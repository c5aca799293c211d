/*
 * Filter node that names a single attribute ID and is read from and written to a has-attribute XML
 * element. The element's text is the attribute identifier. Input goes through
 * Attribute.parseAttrID and output through Attribute.toString, so the text round-trips through
 * those two. getRefAttrList and equals both depend only on that ID.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * Filter node testing whether an object has a particular attribute.
 */
public class AttributeFilterHasAttrNode implements AttributeFilterNode {
    private static final long serialVersionUID = 1L;
    /**
     * Stays 0 when built with the no-arg constructor until setAttrID or fromXML assigns it.
     */
    protected int attrID;

    public AttributeFilterHasAttrNode() {}

    public AttributeFilterHasAttrNode(Element element) throws ConfigException {
        fromXML(element);
    }

    public AttributeFilterHasAttrNode(int attrID) {
        this.attrID = attrID;
    }

    public AttributeFilterHasAttrNode(AttributeFilterHasAttrNode other) {
        this.attrID = other.attrID;
    }

    public Object clone() {
        // Builds the copy through the int constructor, which has the same effect as the copy
        // constructor.
        return new AttributeFilterHasAttrNode(attrID);
    }

    public int getAttrID() { return attrID; }
    public void setAttrID(int attrID) { this.attrID = attrID; }

    public List<Integer> getRefAttrList() { return Collections.singletonList(Integer.valueOf(attrID)); }

    protected void fromXML(Element element) throws ConfigException {
            // The ID is read from the element's normalized text content, not from an XML
            // attribute.
            String idStr = element.getTextNormalize();  // attrID
            if (idStr == null)
                throw new ConfigException("AttributeFilterHasAttrNode: Missing \"id\" attribute");
            try {
                attrID = Attribute.parseAttrID(idStr);
            } catch (Throwable e) {
                throw new ConfigException("AttributeFilterHasAttrNode: Invalid attribute ID "
                        + idStr);
            }
    }

    public Element toXML(AttributeFilterParserContext pc) {
        Element element = null;
        // A non-null element from the parser context takes precedence; the default has-attribute
        // form is built only when it returns null.
        if ( pc != null )
            element = pc.toXMLElement(this);
        if ( element == null ) {
            element = new Element("has-attribute");
            element.setText(Attribute.toString(attrID));
        }
        return element;
    }

    public boolean equals(Object o) {
        if (o instanceof AttributeFilterHasAttrNode) {
            AttributeFilterHasAttrNode other = (AttributeFilterHasAttrNode) o;
            // Two nodes are equal exactly when their attribute IDs match.
            return (attrID == other.attrID);
        }
        return false;
    }

    public String toString() { return toString(""); }

    public String toString(String indent) {
        return indent + "has-attribute " + Attribute.toString(attrID);
    }
     
    public String toStringDesc(String indent) { return toString(indent); }
}
