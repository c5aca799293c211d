/*
 * Filter node that wraps a free-form expression taken from the normalized text of an XML element.
 * fromXML parses the text once into an ExpressionNode using an AttributeFilterExpParseContext, and
 * any parse failure is rethrown as ConfigException with the text included. Copies share the parsed
 * node. toXML writes the text back as an expression element unless the parser context supplies its
 * own element.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.render.RendererParseContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.ExpressionParser;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * Attribute Filter expression node:
 * <expression>...</expression>
 */
public class AttributeFilterExpNode implements AttributeFilterNode {
    private static final long serialVersionUID = 1L;

    private String expression;
    private ExpressionNode expNode;

    public AttributeFilterExpNode() {}

    public AttributeFilterExpNode(Element element) throws ConfigException {
        fromXML(element);
    }

    public AttributeFilterExpNode(AttributeFilterExpNode other) {
        // The copy shares the same parsed ExpressionNode instance instead of reparsing the text.
        expression = other.expression;
        expNode = other.expNode;
    }

    public Object clone() { return new AttributeFilterExpNode(this); }

    public String getExpression() { return expression; }
    public ExpressionNode getExpressionNode() { return expNode; }

    /**
     * Reports only SECURITY_STRING as referenced, whatever attributes the expression text itself
     * names.
     */
    public List<Integer> getRefAttrList() { return Collections.singletonList(Integer.valueOf(AttributeID.SECURITY_STRING)); }

    protected void fromXML(Element element) throws ConfigException {
        // getTextNormalize collapses runs of whitespace, so toXML writes back this normalized
        // form, not the original layout.
        expression = element.getTextNormalize();
        try {
            RendererParseContext pc = new AttributeFilterExpParseContext();
            // Parsing with the filter parse context gives the expression access to the string-test
            // methods such as hasPrefix.
            expNode = ExpressionParser.parse(expression, pc);
        } catch (Exception e) {
            throw new ConfigException("AttributeFilterExpNode: error parsing expression \""
                    + expression + "\" : " + e);
        }
    }

    public Element toXML(AttributeFilterParserContext pc) {
        Element element = null;
        if ( pc != null )
            element = pc.toXMLElement(this);
        if ( element == null ) {
            element = new Element("expression");
            element.setText(expression);
        }
        return element;
    }

    public boolean equals(Object o) {
        if (o instanceof AttributeFilterExpNode) {
            AttributeFilterExpNode other = (AttributeFilterExpNode) o;
            // Only the expression text is compared; the parsed node is ignored. A node whose
            // expression is null equals no node, not even itself.
            return (expression != null && other.expression != null && expression.equals(other.expression));
        }
        return false;
    }

    public String toString() { return toString(""); }

    public String toString(String indent) {
        return indent + "expression" + "(" + expression + ")";
    }
     
    public String toStringDesc(String indent) { return toString(indent); }
}
