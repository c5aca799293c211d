/*
 * Holds a boolean combination of filter nodes: an operator name taken from the XML element plus an
 * ordered list of child nodes, which may themselves be logical nodes, so filters form a tree.
 * Parsing walks the element's children, sends nested and/or/not elements back through the parser
 * context to build sub-trees, and routes comparison wrappers or bare condition elements to the
 * context's node factories. The same child list then drives cloning, XML output, validity checks,
 * attribute collection and both text forms, each working through the children in list order.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jdom.Element;

public class AttributeFilterLogicalNode implements AttributeFilterNode
{
    private static final long serialVersionUID = 1L;

    protected List<AttributeFilterNode> filterNodeList;
    /**
     * Operator name, written as the XML element name and upper-cased in toStringDesc; defaults to
     * "or".
     */
    protected String logicalOp;

    public AttributeFilterLogicalNode()
    {
        this.logicalOp = "or";
        this.filterNodeList = new ArrayList<AttributeFilterNode>();
    }

    public AttributeFilterLogicalNode(String logOp)
    {
        logicalOp = logOp;
        this.filterNodeList = new ArrayList<AttributeFilterNode>();
    }

    public AttributeFilterLogicalNode(Element element, AttributeFilterParserContext parserContext)
        throws ConfigException
    {
        this.logicalOp = "or";
        this.filterNodeList = new ArrayList<AttributeFilterNode>();
        fromXML(element, parserContext);
    }

    public List<AttributeFilterNode> getFilterNodeList()
    {
        return filterNodeList;
    }

    public void setFilterNodeList(List<AttributeFilterNode> filterNodeList)
    {
        this.filterNodeList = filterNodeList;
    }

    public String getLogicalOp()
    {
        return logicalOp;
    }

    public void setLogicalOp(String logicalOp)
    {
        this.logicalOp = logicalOp;
    }

    /**
     * Protected hook over the context's parseNode, which AttributeFilterParser also calls directly
     * for a bare root element; it returns null when the context does not know the element name.
     */
    protected AttributeFilterNode
        parseAttrFilterNode(Element element, String compOp, AttributeFilterParserContext parserContext)
            throws ConfigException
    {
        return parserContext.parseNode(element, compOp);
    }

    /**
     * Returns a node only when the element's name is one of the comparison operators listed below
     * and it has at least one child; otherwise it returns null, which callers treat as "not a
     * comparison" and retry as a bare condition.
     */
    public AttributeFilterNode parseComparisonNode(Element element, AttributeFilterParserContext parserContext)
        throws ConfigException
    {
        AttributeFilterNode attrFilterNode = null;
        String elemName = element.getName();

        if ("equals".equals(elemName)
            || "greater-than".equals(elemName)
            || "greater-than-or-equals".equals(elemName)
            || "less-than".equals(elemName)
            || "less-than-or-equals".equals(elemName)
            || "does-not-equal".equals(elemName)

            || "equals-ignore-case".equals(elemName)
            || "does-not-equal-ignore-case".equals(elemName)

            || "has-prefix".equals(elemName)
            || "does-not-have-prefix".equals(elemName)
            || "has-prefix-ignore-case".equals(elemName)
            || "does-not-have-prefix-ignore-case".equals(elemName)

            || "has-substring".equals(elemName)
            || "does-not-have-substring".equals(elemName)
            || "has-substring-ignore-case".equals(elemName)
            || "does-not-have-substring-ignore-case".equals(elemName)

            || "has-suffix".equals(elemName)
            || "does-not-have-suffix".equals(elemName)
            || "has-suffix-ignore-case".equals(elemName)
            || "does-not-have-suffix-ignore-case".equals(elemName)

            || "is-derived-from".equals(elemName)
            || "not-is-derived-from".equals(elemName)
            
            || "regular-expression".equals(elemName)
            || "regular-expression-ignore-case".equals(elemName)
        )
        {
            // Only the first child is used and any others are ignored; the wrapper's name becomes
            // the comparison op, so <has-prefix><model-name>sw</model-name></has-prefix> yields a
            // model-name node with op has-prefix.
            List<Element> childList = element.getChildren();

            if (childList.size() > 0)
            {
                Element child = childList.get(0);
                String childName = child.getName();

                if ("attribute".equals(childName))
                    attrFilterNode = parserContext.parseAttributeNode(child, elemName);
                else
                    attrFilterNode = parseAttrFilterNode(child, elemName, parserContext);
            }
        }

        return attrFilterNode;
    }

    private void fromXML(Element element, AttributeFilterParserContext parserContext)
        throws ConfigException
    {
        // The element's own name becomes the operator, e.g. <and> gives "and".
        logicalOp = element.getName();

        Iterator<Element> children = element.getChildren().iterator();

        while (children.hasNext())
        {
            Element child = children.next();
            String childName = child.getName();

            // Nested and/or/not elements recurse through the context into a new logical node;
            // every other child is tried as a comparison wrapper first.
            if (!"and".equals(childName)
                && !"or".equals(childName)
                && !"not".equals(childName))
            {
                AttributeFilterNode attrFilterNode = parseComparisonNode(child, parserContext);

                // a bare node without a comparison wrapper defaults to "equals"
                if (attrFilterNode == null)
                    attrFilterNode = parserContext.parseNode(child, "equals");

                // A child that neither form recognises comes back null and is left out of the list
                // without error.
                if (attrFilterNode != null)
                    filterNodeList.add(attrFilterNode);
            }
            else
                filterNodeList.add(parserContext.parseLogicalNode(child));
        }
    }

    public Object clone()
    {
        // Each child is cloned in turn, so the copy's list holds clones rather than the original
        // child objects.
        AttributeFilterLogicalNode object = new AttributeFilterLogicalNode();

        for (int i = 0; i < filterNodeList.size(); i ++)
            object.filterNodeList.add((AttributeFilterNode)(filterNodeList.get(i)).clone());

        object.logicalOp = logicalOp;

        return object;
    }

    /**
     * Unions the attribute ids referenced below this node and skips children that return null; the
     * HashSet drops duplicates, so the returned list has no fixed order.
     */
    public List<Integer> getRefAttrList()
    {
        AttributeFilterNode node;
        HashSet<Integer> attrSet = new HashSet<Integer>();

        for (int i = 0; i < filterNodeList.size(); i ++)
        {
            node = filterNodeList.get(i);
            List<Integer> attrList = node.getRefAttrList();

            if (attrList != null)
                attrSet.addAll(attrList);
        }
        return new ArrayList<Integer>(attrSet);
    }

    /**
     * Writes an element named by the operator that holds each child's XML; child types such as the
     * range node build their element through pc.
     */
    public Element toXML(AttributeFilterParserContext pc)
    {
        Element element = new Element(logicalOp);

        for (int i = 0; i < filterNodeList.size(); i ++)
        {
            AttributeFilterNode node = filterNodeList.get(i);

            element.addContent(node.toXML(pc));
        }
        return element;
    }

    /**
     * A logical node, whatever its operator, is valid only with at least two children; nested
     * logical nodes are checked recursively, and other children are accepted without inspection.
     */
    public boolean isValid(AttributeFilterParserContext pc)
    {
        AttributeFilterNode node;

        if (filterNodeList.size() < 2)
                return false;

        for (int i = 0; i < filterNodeList.size(); i ++)
        {
            node = filterNodeList.get(i);
            if (node instanceof AttributeFilterLogicalNode)
            {
                AttributeFilterLogicalNode logicalNode = (AttributeFilterLogicalNode)node;

                if (!logicalNode.isValid(pc))
                    return false;
            }
        }
        return true;
    }

    public boolean equals(Object o)
    {
        if (o instanceof AttributeFilterLogicalNode)
        {
            AttributeFilterLogicalNode other = (AttributeFilterLogicalNode)o;

            return logicalOp.equals(other.logicalOp)
                && filterNodeList.equals(other.filterNodeList);
        }
        return false;
    }

    public String toString()
    {
        return toString("");
    }

    public String toString(String indent)
    {
        AttributeFilterNode node;
        StringBuffer buf = new StringBuffer();

        // Tree form puts the operator on its own line and each child below it with two more
        // spaces, e.g. "or\n  A\n  B\n" for children A and B.
        buf.append(indent + logicalOp + "\n");

        String nodeIndent = indent + "  ";

        for (int i = 0; i < filterNodeList.size(); i ++)
        {
            node = filterNodeList.get(i);

            buf.append(node.toString(nodeIndent) + "\n");
        }
        return buf.toString();
    }

    /**
     * Inline form joins the children with the upper-cased operator inside parentheses, e.g.
     * children A and B under "and" give "(A AND B)"; nested logical nodes add their own
     * parentheses, and the indent goes only before the opening one.
     */
    public String toStringDesc(String indent)
    {
        AttributeFilterNode node;
        StringBuffer buf = new StringBuffer();

        buf.append(indent + "(");

        String nodeIndent = indent;

        for (int i = 0; i < filterNodeList.size(); i ++)
        {
            node = filterNodeList.get(i);

            buf.append(node.toStringDesc(nodeIndent));

            if (i != filterNodeList.size() - 1)
                buf.append(" " + logicalOp.toUpperCase(Locale.ENGLISH) + " ");
        }

        buf.append(")");

        return buf.toString();
    }
}
