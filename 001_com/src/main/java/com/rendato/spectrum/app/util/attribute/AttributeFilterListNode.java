/*
 * Filter node that compares one attribute against a list of string values. The operator name
 * compOp, "equals" by default, becomes the outer XML element. fromXML splits the element text on
 * commas, trims each token and maps the two-quote token to an empty string, and toXML reverses
 * that mapping. The attribute ID comes from a constructor, or from the element's "id" attribute
 * when it is still unset. valueList must be set before toXML or toString, because both iterate it.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
 * Attribute Filter list node:
 *  <equals>
 *     <attribute-list id="1.3.6.1.2.1.47.1.1.1.1.2">application,cpu,power-supply
 *     </attribute-list>
 *  </equals>
 */
public class AttributeFilterListNode implements AttributeFilterNode {
    private static final long serialVersionUID = 1L;

    /**
     * Needed because StringTokenizer skips empty tokens: "a,,b" yields only a and b, so an empty
     * value has to be written as "".
     */
    public static final String EMPTY_STR = "\"\"";  // represents empty string

    /**
     * Integer.MIN_VALUE marks the ID as unset, which tells fromXML to read it from the element.
     */
    protected int attrID = Integer.MIN_VALUE;
    /**
     * Stored and copied only; no parsing, output or equality code in this class reads it.
     */
    protected Class<?> valueClass;
    protected String[] valueList = null;
    protected String compOp = "equals";

    public AttributeFilterListNode() {
    }

    public AttributeFilterListNode(int attrID, Class<?> valueClass, String[] valueList) {
        this.attrID = attrID;
        this.valueClass = valueClass;
        this.valueList = valueList;
    }

    public AttributeFilterListNode(int attrID, Class<?> valueClass, Element element) throws ConfigException {
        this.attrID = attrID;
        this.valueClass = valueClass;
        fromXML(element);
    }

    public AttributeFilterListNode(Element element) throws ConfigException {
        fromXML(element);
    }

    /**
     * The copy shares the valueList array and keeps the comparison operator of the original.
     */
    public AttributeFilterListNode(AttributeFilterListNode other) {
        this.attrID = other.attrID;
        this.compOp = other.compOp;
        this.valueList = other.valueList;
        this.valueClass = other.valueClass;
    }

    public Class<?> getValueClass() {
        return valueClass;
    }

    public String[] getValueList() {
        return valueList;
    }

    public int getAttrID() {
        return attrID;
    }

    public void setAttrID(int attrID) {
        this.attrID = attrID;
    }

    public void setComparisonOp(String compOp) {
        this.compOp = compOp;
    }

    public String getComparisonOp() {
        return compOp;
    }

    public Object clone() {
        return new AttributeFilterListNode(this);
    }

    /**
     * Worked example: the text "cpu, \"\" ,power" yields the values cpu, an empty string, and
     * power, in that order.
     */
    private void fromXML(Element element)
            throws ConfigException {
        String text = element.getTextNormalize();
        List<String> list = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(text, ",");
        while (st.hasMoreTokens()) {
            // Tokens are trimmed, so values cannot keep leading or trailing spaces.
            String s = st.nextToken().trim();
            list.add(s.equals(EMPTY_STR) ? "" : s);
        }
        valueList = list.toArray(new String[0]);
        
        // When a constructor has already supplied the ID, any "id" attribute on the element is
        // ignored.
        if (attrID == Integer.MIN_VALUE) {
            String idStr = element.getAttributeValue("id");
            // A missing or unparsable id, or any Throwable from parseAttrID, becomes a
            // ConfigException that shows the raw value.
            try {
                attrID = Attribute.parseAttrID(idStr);
            } catch (Throwable e) {
                throw new ConfigException("AttributeFilterListNode: Invalid attribute ID "
                        + idStr);
            }
        }
    }

    public Element toXML(AttributeFilterParserContext pc) {
        Element element = null;
        if ( pc != null )
            element = pc.toXMLElement(this);
        if ( element == null ) {
            // compare string list
            StringBuffer sb = new StringBuffer();
            // The flag places a comma only between values, so ["a","b"] becomes "a,b" with no
            // trailing comma.
            boolean firstTime = true;
            for (int i = 0; i < valueList.length; i++) {
                if (firstTime) {
                    firstTime = false;
                } else {
                    sb.append(',');
                }
                // Empty values are written as the two-quote token so that fromXML turns them back
                // into empty strings.
                sb.append(valueList[i].length() == 0 ? EMPTY_STR : valueList[i]);
            }

            // build element
            Element attrElem = new Element("attribute-list");
            attrElem.setAttribute("id", Attribute.toString(attrID));
            attrElem.setText(sb.toString());
            // compOp is used as the element name and wraps the attribute-list element, giving the
            // shape shown in the class comment.
            element = new Element(compOp);
            element.addContent(attrElem);
        }
        return element;
    }

    public List<Integer> getRefAttrList() {
        return Collections.singletonList(Integer.valueOf(attrID));
    }

    public boolean equals(Object o) {
        if (o instanceof AttributeFilterListNode) {
            AttributeFilterListNode other = (AttributeFilterListNode) o;
            // compOp and valueClass take no part in equality; only the ID and the values, in
            // order, are compared.
            return (attrID == other.attrID) && Arrays.equals(valueList, other.valueList);
        }
        return false;
    }

    public String toString() { return toString(""); }

    /**
     * Joins the values with '|' after the operator name, for example "equals cpu|power". The
     * attribute ID is left out, and an empty value prints as nothing.
     */
    public String toString(String indent) {
        StringBuffer buf = new StringBuffer(indent);
        buf.append(compOp);
        buf.append(' ');
        for (int i = 0; i < valueList.length; i++) {
            if (i > 0)
                buf.append('|');
            buf.append(valueList[i]);
        }
        return buf.toString();      
    }
     
    public String toStringDesc(String indent) { return toString(indent); }
}
