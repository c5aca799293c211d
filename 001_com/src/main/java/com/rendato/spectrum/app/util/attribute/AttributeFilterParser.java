/*
 * Turns a filter given as a JDOM element or as XML text into one root node and exposes that tree.
 * A root named and, or or not becomes a logical node through the context; any other root is tried
 * as a comparison wrapper, then as a bare condition with op "equals".
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.io.StringReader;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

public class AttributeFilterParser implements AttributeFilterDefs
{
    private AttributeFilterNode root;

    private AttributeFilterParser()
    {

    }

    public AttributeFilterParser(Element element, AttributeFilterParserContext parserContext) throws ConfigException
    {
        fromXML(element, parserContext);
    }

    public AttributeFilterParser(String xmlStr, AttributeFilterParserContext parserContext) throws Exception
    {
        // Validation, external entities and external DTD loading are switched off, so the text is
        // parsed on its own without fetching anything.
        SAXBuilder saxBuilder = new SAXBuilder();
        saxBuilder.setValidation(false);
        // do not resolve external entities or DTDs
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = saxBuilder.build(new InputSource(new StringReader(xmlStr)));
        fromXML(doc.getRootElement(), parserContext);
    }

    public Object clone()
    {
        AttributeFilterParser parser = new AttributeFilterParser();

        // Requires a parsed root; the copy gets a clone of the tree.
        parser.root = (AttributeFilterNode) this.root.clone();

        return parser;
    }

    public AttributeFilterNode getRootNode()
    {
        return root;
    }

    @SuppressWarnings("unchecked")
    public List getRefAttrList()
    {
        return root.getRefAttrList();
    }

    private void fromXML(Element element, AttributeFilterParserContext parserContext)
        throws ConfigException
    {
        // A null context is replaced by a default one, so callers may pass null.
        if (parserContext == null) {
            parserContext = new AttributeFilterParserContext();
        }

        String elemName = element.getName();

        if ("and".equals(elemName)
            || "or".equals(elemName)
            || "not".equals(elemName))
        {
            root = parserContext.parseLogicalNode(element);
        }
        else
        {
            // The temporary logical node only lends its parsing methods; root stays null if
            // neither attempt recognises the element, and toString then prints "NULL".
            AttributeFilterLogicalNode temp = new AttributeFilterLogicalNode();

            root = temp.parseComparisonNode(element, parserContext);

            if (root == null)
                root = temp.parseAttrFilterNode(element, "equals", parserContext);
        }
    }

    public String toString()
    {
        return (root != null ? root.toString() : "NULL");
    }
}
