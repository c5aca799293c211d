package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.util.config.ConfigException;

import java.util.Collections;
import java.util.List;

import org.jdom.Element;

/**
 * Attribute filter node describing objects of an mtype that can be related
 * to by a relation.
 */
public class CanBeRelatedNode implements AttributeFilterNode
{
	private static final long serialVersionUID = 1L;

	/**
	 * Relation ID.
	 */
	private int relationID;

	/**
	 * Mtype ID of the objects that can be related to by this relation.
	 */
	private int mtypeID;

	/**
	 * Default constructor.
	 */
	public CanBeRelatedNode()
	{
	}

	/**
	 * Constructor is passed an element to parse and initialize.
	 *
	 * @param element The element containing the definition of the node.
	 *
	 * @throws ConfigException if an error occurs configuring this node.
	 */
	public CanBeRelatedNode( Element element ) throws ConfigException
	{
		fromXML( element );
	}

	/**
	 * Constructor.
	 *
	 * @param relationID Relation ID.
	 * @param mtypeID Mtype ID of the objects that can be related.
	 */
	public CanBeRelatedNode( int relationID, int mtypeID )
	{
		this.relationID = relationID;
		this.mtypeID = mtypeID;
	}

	/**
	 * Copy Constructor.
	 *
	 * @param other The object to initialize this from.
	 */
	public CanBeRelatedNode( CanBeRelatedNode other )
	{
		this.relationID = other.relationID;
		this.mtypeID = other.mtypeID;
	}

	/**
	 * Create and returned a clone of this node.
	 *
	 * @see Object#clone
	 *
	 * @return The new CanBeRelatedNode instance.
	 */
	public Object clone()
	{
		// Builds a new node from the two IDs instead of calling Object.clone.
		return new CanBeRelatedNode( relationID, mtypeID );
	}

	/**
	 * Returns the relation ID.
	 *
	 * @return The relation ID.
	 */
	public int getRelationID()
	{
		return relationID;
	}

	/**
	 * Sets the relation ID.
	 *
	 * @param relationID New relation ID.
	 */
	public void setRelationID( int relationID )
	{
		this.relationID = relationID;
	}

	/**
	 * Returns the mtype ID of the objects that can be related to by this relation.
	 *
	 * @return The mtype ID.
	 */
	public int getMTypeID()
	{
		return mtypeID;
	}

	/**
	 * Sets the mtype ID of the objects that can be related to by this relation.
	 *
	 * @param mtypeID New mtype ID.
	 */
	public void setMTypeID( int mtypeID )
	{
		this.mtypeID = mtypeID;
	}

	/**
	 * Gets a list of the referenced attributes. No attributes are referenced
	 * within this node, so the list is always empty.
	 *
	 * @return The attribute list.
	 */
	@Override
	public List<Integer> getRefAttrList()
	{
		return Collections.emptyList();
	}

	/**
	 * Configures this node from the specified element. The passed element
	 * is the XML element that contains the definition of the node: the
	 * relation ID as text and the mtype ID as the "mtypeID" attribute.
	 *
	 * @param element The element containing the node definition.
	 *
	 * @throws ConfigException Invalid XML.
	 */
	protected void fromXML( Element element ) throws ConfigException
	{
		// JDOM returns an empty string, not null, for an element with no text; that then fails in
		// decode and is reported as an invalid relation ID.
		String idStr = element.getTextNormalize();
		if( idStr == null )
		{
			throw new ConfigException( "CanBeRelatedNode: missing relation ID" );
		}

		try
		{
			// Long.decode accepts hex such as "0xFFFFFFFF", which narrows to -1. toXML masks with
			// 0xFFFFFFFFL, so it is written back as "0xffffffff".
			relationID = Long.decode( idStr ).intValue();
		}
		catch (Throwable e)
		{
			throw new ConfigException( "CanBeRelatedNode: invalid relation ID " + idStr );
		}

		idStr = element.getAttributeValue( "mtypeID" );
		if( idStr == null )
		{
			throw new ConfigException( "CanBeRelatedNode: missing mtype ID" );
		}

		try
		{
			mtypeID = Long.decode( idStr ).intValue();
		}
		catch (Throwable e)
		{
			throw new ConfigException( "CanBeRelatedNode: invalid mtype ID " + idStr );
		}
	}

	/**
	 * Returns the XML element that describes this node. This is usually
	 * a new element which must be parsable by the fromXML method.
	 *
	 * @param pc Parser context used by some nodes. Null if not current
	 *          active during conversion to XML.
	 *
	 * @return The element.
	 */
	@Override
	public Element toXML( AttributeFilterParserContext pc )
	{
		Element element = null;
		if( pc != null )
		{
			// The parser context may supply its own element. The default form is built only when
			// it returns null or no context is given.
			element = pc.toXMLElement( this );
		}

		if( element == null )
		{
			element = new Element( "can-be-related" );
			// Masking prints the ID as unsigned hex, which fromXML reads back to the same int.
			element.setText( "0x" + Long.toHexString( relationID & 0xFFFFFFFFL ) );
			element.setAttribute( "mtypeID", "0x" + Long.toHexString( mtypeID & 0xFFFFFFFFL ) );
		}
		return element;
	}

	/**
	 * Compares two objects of this class.
	 *
	 * @see Object#equals
	 *
	 * @param o Object to compare.
	 *
	 * @return True if both objects are considered equal, false if not.
	 */
	@Override
	public boolean equals( Object o )
	{
		if( o instanceof CanBeRelatedNode )
		{
			CanBeRelatedNode other = (CanBeRelatedNode)o;
			// Equality covers only the two IDs.
			return relationID == other.relationID && mtypeID == other.mtypeID;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns a hash code consistent with equals.
	 *
	 * @see Object#hashCode
	 *
	 * @return The hash code.
	 */
	@Override
	public int hashCode()
	{
		return 31 * relationID + mtypeID;
	}

	/**
	 * Returns a String representation of the node just for tracing
	 * purposes.
	 *
	 * @return The string.
	 */
	@Override
	public String toString()
	{
		return toString( "" );
	}

	/**
	 * Returns a String representation of the node just for tracing
	 * purposes. The $indent is used as a prefix.
	 *
	 * @param indent The indent (usually spaces).
	 *
	 * @return The string.
	 */
	@Override
	public String toString( String indent )
	{
		// The mtype ID is printed first, e.g. "0x1 related by 0x2" for mtype 1 and relation 2.
		return indent +
		"0x" + Long.toHexString( mtypeID & 0xFFFFFFFFL ) +
		" related by 0x" + Long.toHexString( relationID & 0xFFFFFFFFL );
	}

	/**
	 * Returns a string for trace purposes. Same as toString method.
	 *
	 * @param indent The indent (usually spaces).
	 *
	 * @return The string.
	 */
	@Override
	public String toStringDesc( String indent )
	{
		return toString( indent );
	}
}
