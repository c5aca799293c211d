/*
 * Maps filter XML element names to concrete filter nodes and back again. parseNode reads one
 * condition element (domain, model type, class, name, address forms, attribute tests and others)
 * and builds the matching node, carrying the comparison op that the wrapping element supplied.
 * parseLogicalNode and parseAttributeNode create logical and attribute nodes and pass this context
 * on. toXMLElement runs the reverse mapping for the node types it knows, wrapping single-value and
 * list conditions in an element named by their comparison op, and node classes such as the range
 * node call it for their own XML form.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.IPAddress;

import org.jdom.Element;

public class AttributeFilterParserContext implements AttributeFilterDefs
{
    public AttributeFilterParserContext()
    {
    }

    /**
     * Passing this context in lets nested logical nodes parse their children with the same
     * context.
     */
    public AttributeFilterLogicalNode parseLogicalNode(Element element)
        throws ConfigException
    {
        return new AttributeFilterLogicalNode(element, this);
    }

    public AttributeFilterNode parseAttributeNode(Element element, String compOp)
        throws ConfigException
    {
        // The comparison op from the wrapping element goes to the attribute node constructor.
        return new AttributeFilterAttrNode(element, compOp);
    }

    /**
     * Returns null for an element name it does not know. compOp is stored only on single-value and
     * list nodes; range, has-attribute, can-be-related, config-param-set, has-privilege and
     * expression nodes are built from the element alone.
     */
    public AttributeFilterNode parseNode(Element element, String compOp)
        throws ConfigException
    {
        AttributeFilterNode attrFilterNode = null;
        String elemName = element.getName();

        if ("model-domain".equals(elemName))
        {
            // getTextNormalize trims the text and collapses inner whitespace, so " 0x1A " is still
            // seen as hex.
            String domain = element.getTextNormalize();
            int attrID = 0;
            // a hexadecimal value is a numeric domain id, anything else a domain name
            if (domain.startsWith("0x"))
            {
                attrID = AttributeID.DOMAIN_ID;
                // The id is stored in decimal, so "0x1A" becomes "26". Only a lowercase "0x"
                // prefix is checked, which means "0X1A" is kept as a domain name, and hex text
                // that Long.decode cannot read throws NumberFormatException.
                domain = Long.decode(domain).toString();
            }
            else
            {
                attrID = AttributeID.DOMAIN_NAME;
            }
            attrFilterNode = new AttributeFilterAttrNode(attrID, domain, compOp);
        }
        else if ("model-type".equals(elemName))
        {
            String mtype = element.getTextNormalize();
            int attrID = 0;
            try
            {
                long id = Attribute.parseAttrID(mtype);
                // On success the handle is stored in decimal, and toXMLElement turns it back into
                // hex.
                mtype = Long.toString(id);
                attrID = AttributeID.MTYPE_HANDLE;
            }
            catch (Exception e)
            {
                // not a numeric id, treat it as a model type name
                attrID = AttributeID.MTYPE_NAME;
            }
            attrFilterNode = new AttributeFilterAttrNode(attrID, mtype, compOp);
        }
        else if ("model-class".equals(elemName))
        {
            try
            {
                int id = -1;

                String strText = element.getTextNormalize();
                // The text takes one of three forms: without the "USM:" prefix it is parsed as a
                // numeric id; any text starting with "USM:Service" gets the fixed id 5; other
                // "USM:" names are looked up in the default type repository by the part after the
                // prefix.
                if (false == strText.startsWith("USM:"))
                {
                    id = Attribute.parseAttrID(strText);
                }
                else if (strText.startsWith("USM:Service"))
                {
                    id = 5;
                }
                else
                {
                    TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
                    if (null != typeRepo)
                    {
                        USMType usmType = typeRepo.getType(
                                strText.substring("USM:".length()));
                        id = usmType.getTypeID();
                    }
                    else
                    {
                        ErrorLog.log("TypeRepo load failed.");
                    }
                }

                attrFilterNode = new AttributeFilterAttrNode(AttributeID.MODEL_CLASS,
                                                             Integer.toString(id),
                                                             compOp);
            }
            catch (Exception e)
            {
                // Any failure in this branch is printed and reported as a ConfigException, so the
                // condition is not dropped from the filter.
                e.printStackTrace();
                throw new ConfigException("Invalid model-class: " + element.getTextNormalize());
            }
        }
        else if ("model-name".equals(elemName))
        {
            // Unlike the other branches, getText keeps surrounding whitespace, so a model name is
            // stored exactly as written.
            String mname = element.getText();
            attrFilterNode = new AttributeFilterAttrNode(AttributeID.MODEL_NAME, mname, compOp);
        }
        else if ("model-list".equals(elemName))
        {
            // List nodes get their attribute id, the Java type of their values and the element;
            // the comparison op is set afterwards because these constructors do not take it.
            AttributeFilterListNode listNode =
                new AttributeFilterListNode(AttributeID.MODEL_OBJECT,
                                            Long.class,
                                            element);
            listNode.setComparisonOp(compOp);
            attrFilterNode = listNode;
        }
        else if ("ip-address".equals(elemName))
        {
            String ip = element.getTextNormalize();
            attrFilterNode = new AttributeFilterAttrNode(AttributeID.NETWORK_ADDRESS, ip, compOp);
        }
        else if ("ip-address-range".equals(elemName))
        {
            // A range carries no comparison op, and its bounds come from low-inclusive and
            // high-inclusive children.
            attrFilterNode =
                new AttributeFilterRangeNode(AttributeID.NETWORK_ADDRESS, element);
        }
        else if ("ip-address-list".equals(elemName))
        {
            AttributeFilterListNode listNode =
                new AttributeFilterListNode(AttributeID.NETWORK_ADDRESS,
                                            IPAddress.class,
                                            element);
            listNode.setComparisonOp(compOp);
            attrFilterNode = listNode;
        }
        else if ("has-attribute".equals(elemName))
        {
            attrFilterNode = new AttributeFilterHasAttrNode(element);
        }
        else if ("attribute-list".equals(elemName))
        {
            AttributeFilterListNode listNode = new AttributeFilterListNode(element);
            listNode.setComparisonOp(compOp);
            attrFilterNode = listNode;
        }
        else if ("can-be-related".equals(elemName))
        {
            attrFilterNode = new CanBeRelatedNode(element);
        }
        else if ("config-param-set".equals(elemName))
        {
            attrFilterNode = new ConfigParamSetNode(element);
        }
        else if ("has-privilege".equals(elemName))
        {
            attrFilterNode = new HasPrivilegeNode(element);
        }
        else if ("expression".equals(elemName))
        {
            attrFilterNode = new AttributeFilterExpNode(element);
        }
        return attrFilterNode;
    }

    /**
     * Builds the XML for one node, or returns null for node types and attribute ids not handled
     * below.
     */
    public Element toXMLElement(AttributeFilterNode node)
    {
        Element element = null;
        if (node instanceof AttributeFilterAttrNode)
        {
            AttributeFilterAttrNode aNode = (AttributeFilterAttrNode) node;
            Element attrElem = null;
            if (aNode.getAttrID() == AttributeID.DOMAIN_ID)
            {
                // Values stored in decimal are written back as hex, e.g. DOMAIN_ID "26" becomes
                // "0x1a", which parseNode reads again as a domain id.
                String value = "0x" + Long.toHexString(Long.decode(aNode.getValue()).longValue());
                attrElem = new Element("model-domain");
                attrElem.setText(value);
            }
            else if (aNode.getAttrID() == AttributeID.DOMAIN_NAME)
            {
                attrElem = new Element("model-domain");
                attrElem.setText(aNode.getValue());
            }
            else if (aNode.getAttrID() == AttributeID.MTYPE_HANDLE)
            {
                // The mask keeps the low 32 bits as an unsigned value, so a stored "-1" is written
                // as "0xffffffff".
                String value = "0x" + Long.toHexString(Long.decode(aNode.getValue()).longValue() & 0xFFFFFFFFL);
                attrElem = new Element("model-type");
                attrElem.setText(value);
            }
            else if (aNode.getAttrID() == AttributeID.MTYPE_NAME)
            {
                attrElem = new Element("model-type");
                attrElem.setText(aNode.getValue());
            }
            else if (aNode.getAttrID() == AttributeID.MODEL_CLASS)
            {
                attrElem = new Element("model-class");
                attrElem.setText(aNode.getValue());
            }
            else if (aNode.getAttrID() == AttributeID.MODEL_NAME)
            {
                attrElem = new Element("model-name");
                attrElem.setText(aNode.getValue());
            }
            else if (aNode.getAttrID() == AttributeID.NETWORK_ADDRESS)
            {
                attrElem = new Element("ip-address");
                attrElem.setText(aNode.getValue());
            }
            else if (aNode.getAttrID() == AttributeID.NETWORK_ADDRESS)
            {
                attrElem = new Element("ip-address");
                attrElem.setText(aNode.getValue());
            }
            // Single-value conditions are nested in an element named by the node's comparison op,
            // e.g. <equals><model-name>x</model-name></equals>, which is the shape
            // parseComparisonNode expects.
            if (attrElem != null)
            {
                element = new Element(aNode.getComparisonOp());
                element.addContent(attrElem);
            }
        }
        else if (node instanceof AttributeFilterListNode)
        {
            AttributeFilterListNode aNode = (AttributeFilterListNode) node;
            Element attrElem = null;
            // Values are joined with commas and no spaces, e.g. {"1","2","3"} gives "1,2,3"; an
            // empty list gives empty text.
            StringBuffer sb = new StringBuffer();
            boolean firstTime = true;
            String[] valueList = aNode.getValueList();
            for (int i = 0; i < valueList.length; i++)
            {
                if (firstTime)
                {
                    firstTime = false;
                }
                else
                {
                    sb.append(',');
                }
                sb.append(valueList[i]);
            }
            if (aNode.getAttrID() == AttributeID.MODEL_OBJECT)
            {
                attrElem = new Element("model-list");
                attrElem.setText(sb.toString());
            }
            else if (aNode.getAttrID() == AttributeID.NETWORK_ADDRESS)
            {
                attrElem = new Element("ip-address-list");
                attrElem.setText(sb.toString());
            }
            if (attrElem != null)
            {
                element = new Element(aNode.getComparisonOp());
                element.addContent(attrElem);
            }
        }
        else if (node instanceof AttributeFilterRangeNode)
        {
            AttributeFilterRangeNode aNode = (AttributeFilterRangeNode) node;
            // Only NETWORK_ADDRESS ranges are written, as an ip-address-range element with no
            // comparison wrapper; other ranges yield null.
            if (aNode.getAttrID() == AttributeID.NETWORK_ADDRESS)
            {
                element = new Element("ip-address-range");
                Element low = new Element("low-inclusive");
                low.setText(aNode.getLowValue());
                element.addContent(low);
                Element high = new Element("high-inclusive");
                high.setText(aNode.getHighValue());
                element.addContent(high);
            }
        }
        else if (node instanceof AttributeFilterHasAttrNode)
        {
            AttributeFilterHasAttrNode aNode = (AttributeFilterHasAttrNode) node;
            element = new Element("has-attribute");
            // The has-attribute text is the attribute id as rendered by Attribute.toString.
            element.setText(Attribute.toString(aNode.getAttrID()));
        }
        else if (node instanceof CanBeRelatedNode)
        {
            CanBeRelatedNode aNode = (CanBeRelatedNode) node;
            element = new Element("can-be-related");
            // The relation id is written as hex with an "0x" prefix, while the mtypeID attribute
            // is hex without one; both are masked to 32 unsigned bits.
            element.setText("0x" + Long.toHexString(aNode.getRelationID() & 0xFFFFFFFFL));
            element.setAttribute("mtypeID",
                                 Long.toHexString(aNode.getMTypeID() & 0xFFFFFFFFL));
        }
        else if (node instanceof ConfigParamSetNode)
        {
            ConfigParamSetNode aNode = (ConfigParamSetNode) node;
            // A config-param-set is written as three children in fixed order: config-file-name,
            // app-name and param-name-tag.
            element = new Element("config-param-set");
            Element child = new Element("config-file-name");
            child.setText(aNode.getFileName());
            element.addContent(child);
            child = new Element("app-name");
            child.setText(aNode.getAppName());
            element.addContent(child);
            child = new Element("param-name-tag");
            child.setText(aNode.getParamName());
            element.addContent(child);
        }
        return element;
    }

}
