/*
 * Contract for filter tree nodes: each reports referenced attribute ids, copies itself, writes its
 * XML and renders indented or inline text.
 */
package com.rendato.spectrum.app.util.attribute;

import java.io.Serializable;
import java.util.List;

import org.jdom.Element;

public interface AttributeFilterNode extends AttributeFilterDefs, Cloneable, Serializable
{
    public List<Integer> getRefAttrList();

    public Object clone();

    public Element toXML(AttributeFilterParserContext pc);

    public String toString(String indent);

    public String toStringDesc(String indent);
}
