/*
 * Holds one leaf condition of an attribute filter, made of an attribute ID, a value kept as a
 * string and a comparison operator name. The node is read from XML by fromXML, written back by
 * toXML, and rendered for display by the two toString forms, which look up the attribute's name
 * through the application's shared AttributeConfig. The XML form nests an "attribute" element
 * carrying the ID and a "value" child inside an element named after the operator.
 */
package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.util.config.ConfigException;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

public class AttributeFilterAttrNode implements AttributeFilterNode
{
	private static final long serialVersionUID = 1L;
	
	protected int   				 attrID;
	
	protected String 				 value = null;
	
	/**
	 * The operator name defaults to equals and is used as is as an XML element name in toXML.
	 */
	protected String 				 compOp = AttributeFilterDefs.OP_EQUALS;

	
	
	public AttributeFilterAttrNode()
	{
	}
	
	/**
	 * The given element is the inner attribute element holding the id attribute and value child;
	 * the operator comes from the caller, not from this element.
	 */
	public AttributeFilterAttrNode(Element element, String compOp)
		throws ConfigException
	{
		this.compOp = compOp;
		fromXML(element);
	}
	
	public AttributeFilterAttrNode(int attrID, String value, String compOp)
	{
		this.attrID = attrID;
		this.value = value;
		this.compOp = compOp;
	}
	
	public AttributeFilterAttrNode(AttributeFilterAttrNode other)
	{
		this.attrID = other.attrID;
		this.value = other.value;
		this.compOp = other.compOp;
	}
	
	public Object clone()
	{
		return new AttributeFilterAttrNode(attrID, value, compOp);
	}
	
	public int getAttrID()
	{
		return attrID;
	}
	
	public void setAttrID( int attrID )
	{
		this.attrID = attrID;
	}
	
	public void setValue( String value )
	{
		this.value = value;
	}
	
	public String getValue( )
	{
		return this.value;
	}
	
	public void setComparisonOp( String compOp )
	{
		this.compOp = compOp;
	}
	
	public String getComparisonOp( )
	{
		return this.compOp;
	}
	
	/**
	 * Returns an immutable one-element list with this node's attribute ID.
	 */
	public List<Integer> getRefAttrList( )
	{
		return Collections.singletonList(new Integer(this.attrID));
	}
	
	
	protected void fromXML(Element element)
		throws ConfigException
	{
		// A missing id attribute, any parse failure of the ID, or a missing value child each end
		// in a ConfigException, so attrID and value are set only from well-formed input.
		String idStr = element.getAttributeValue(AttributeFilterDefs.ID_XML_TAG);
		if (idStr == null) {
			throw new ConfigException("AttributeFilterAttrNode: Missing \""
					+ AttributeFilterDefs.ID_XML_TAG + "\" attribute");
		}
		
		try {
			this.attrID = Attribute.parseAttrID(idStr);
		} 
		catch (Throwable t) {
			throw new ConfigException(
				"AttributeFilterAttrNode: Invalid attribute ID " + idStr);
		}
		
		// The value child is looked up in the parent element's own namespace.
		Element valueNode =
			element.getChild( AttributeFilterDefs.VALUE_XML_TAG, element.getNamespace() );
		if (valueNode == null) {
			throw new ConfigException(
				"AttributeFilterAttrNode: Missing \"" + AttributeFilterDefs.VALUE_XML_TAG + "\" tag");
		}
		
		this.value = valueNode.getText();
	}
	
	
	public Element toXML(AttributeFilterParserContext pc)
	{
		Element element = null;
		
		// A non-null element from the parser context takes precedence; the default layout is built
		// only when it returns null or no context is given.
		if ( pc != null )
			element = pc.toXMLElement( this );
		
		if ( element == null )
		{
			Element valElem = new Element( AttributeFilterDefs.VALUE_XML_TAG );
			valElem.setText( this.value );

			Element attrElem = new Element( AttributeFilterDefs.ATTRIBUTE_XML_TAG );
			attrElem.setAttribute( AttributeFilterDefs.ID_XML_TAG, Attribute.toString( this.attrID ) );
			attrElem.addContent( valElem );
			
			// For example, attribute 0x1006e with value "abc" and operator equals yields an equals
			// element around an attribute element with that ID and a value child "abc".
			element = new Element( this.compOp );
			element.addContent( attrElem );
		}
		
		return element;
	}
	
	public boolean equals( Object o )
	{
		if ( o instanceof AttributeFilterAttrNode )
		{
			AttributeFilterAttrNode other = (AttributeFilterAttrNode)o;
			
			// Values match when both are null or both are equal strings.
			return  this.attrID == other.attrID &&
					this.compOp.equals( other.compOp ) &&
					(
						this.value == other.value ||
						( this.value != null && other.value != null && this.value.equals( other.value ) )
					);
		}
		
		return false;
	}
	
	public String toString() {
		return toString("");
	}
	
	public String toString(String indent)
	{
		AttributeConfig attrConfig = null;
		String strAttrName = AttributeConfig.UNKNOWN_LABEL;
		// Any failure while getting the configuration or the name is printed, and the name stays
		// as UNKNOWN_LABEL.
		try {
            ClientApplicationContext context = new ClientApplicationContext();
			attrConfig =(AttributeConfig)ContextFactory.getContextObject(
			    AttributeConfig.ATTRIBUTE_NAME, AttributeConfig.ATTRIBUTE_SCOPE, context);
			strAttrName = attrConfig.getAttributeName(this.attrID);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 	indent +
				strAttrName + " " + this.compOp + " " + this.value;
	}

	public String toStringDesc(String indent)
	{
		AttributeConfig attrConfig = null;
		String strAttrName = AttributeConfig.UNKNOWN_LABEL;
		// the enumeration label is only used for display; the filter value stays unchanged
		String displayValue = this.value;
		try {
            ClientApplicationContext context = new ClientApplicationContext();
			attrConfig =(AttributeConfig)ContextFactory.getContextObject(
			    AttributeConfig.ATTRIBUTE_NAME, AttributeConfig.ATTRIBUTE_SCOPE, context);
			// When the attribute has a non-empty enumeration map, the value is parsed as an
			// integer and shown by its label, for example value "1" with map {1="up"} shows "up".
			// Because the name lookup comes after this step, an exception here leaves the name as
			// UNKNOWN_LABEL.
			if (attrConfig.getEnumsByAttrID(this.attrID) != null && attrConfig.getEnumsByAttrID(this.attrID).size() > 0)
				displayValue = attrConfig.getEnumsByAttrID(this.attrID).get(Integer.parseInt(this.value));
			strAttrName = attrConfig.getAttributeName(this.attrID, true, false);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return 	indent + "(" +
				strAttrName + " " + this.compOp + " " + displayValue + ")";
	}
}
