package com.rendato.spectrum.app.util.attribute;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.expression.parse.DefaultParseContext;
import com.rendato.util.expression.parse.ExpressionParser;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Hashtable;

/**
 * Defines an attribute data structure that is serializable over a data stream.
 * Each instance of an attribute has an ID and a value. The ID is an integer and
 * the value can be of any type.
 * 
 */
public class Attribute<T> implements Serializable
{
	static final long serialVersionUID = 1L;

	private static final ParseContext DEF_PARSE_CONTEXT = new DefaultParseContext();

	protected static Hashtable<Integer, String> s_attrIDs = new Hashtable<Integer, String>();
	static
	{
		Field[] attrIdFields = AttributeID.class.getFields();
		for (Field field : attrIdFields)
		{
			if (int.class == field.getType())
			{
				try
				{
					// For a static field Field.getInt ignores its argument. Failures are skipped,
					// and an id listed in both classes ends up with the AlarmAttrID name because
					// it is read second.
					s_attrIDs.put(field.getInt(field), field.getName());
				}
				catch (Exception e)
				{
					// swallow this exception
				}
			}
		}
		attrIdFields = AlarmAttrID.class.getFields();
		for (Field field : attrIdFields)
		{
			if (int.class == field.getType())
			{
				try
				{
					s_attrIDs.put(field.getInt(field), field.getName());
				}
				catch (Exception e)
				{
					// swallow this exception
				}
			}
		}
	}

	/**
	 * Get the attribute name
	 * 
	 * @param iAttrID
	 * @return the name of the attribute or 'unknown' if we don't have it
	 */
	public static String getAttrName(int iAttrID)
	{
		String strName = s_attrIDs.get(iAttrID);
		return (null == strName) ? "unknown" : strName;
	}

	/**
	 * Get the attribute name and identifier
	 * 
	 * @param iAttrID
	 * @return the name and identifier of the attribute or 'unknown' if we don't have the name
	 */
	public static String getAttrDescription(int iAttrID)
	{
		String strName = s_attrIDs.get(iAttrID);
		// E.g. id 255 named N gives " (0xff/255) - N", with a leading space and " (pseudo)"
		// appended for pseudo ids.
		return (null == strName) ? "unknown"
			: " (0x" + Integer.toHexString(iAttrID) + "/" + iAttrID + ") - " + strName
				+ (AbstractAttributeConfig.isPseudoID(iAttrID) ? " (pseudo)" : "");
	}

	protected int attrID;
	protected T value;

	/**
	 * Defines the constructor for an attribute object.
	 * 
	 * @param attrID
	 *            the unique ID of the attribute.
	 * @param value
	 *            the value for the attribute to be associated with the ID.
	 */
	public Attribute(int attrID, T value)
	{
		this.attrID = attrID;
		this.value = value;
	}

	/**
	 * Make a copy of the given Attribute.
	 * 
	 * @param other
	 */
	public Attribute(Attribute<T> other)
	{
		// Shallow copy: both attributes share the same value object.
		this.attrID = other.attrID;
		this.value = other.value;
	}

	/**
	 * Statically create an attribute.
	 * 
	 * @param id
	 * @param value
	 * @return the attribute
	 */
	public static <T> Attribute<T> valueOf(int id, T value)
	{
		return new Attribute<T>(id, value);
	}

	/**
	 * Serialize an attribute out to a stream.
	 * 
	 * @param out
	 *            output stream
	 * @exception java.io.IOException
	 *                when I/O exception occur during serialization
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException
	{
		// readObject must read these two in the same order: the int id, then the value.
		out.writeInt(attrID);
		out.writeObject(value);
	}

	/**
	 * Unserialize an attribute from a stream.
	 * 
	 * @param in
	 *            input stream.
	 * @exception java.io.IOException
	 *                when I/O exception occur during serialization
	 * @exception java.lang.ClassNotFoundException
	 *                when the class being deserialized can't be found
	 */
	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		attrID = in.readInt();
		value = (T)in.readObject();
	}

	/**
	 * Return the id of the attribute.
	 * 
	 * @return the id of the attribute.
	 */
	public int getAttrID()
	{
		return attrID;
	}

	/**
	 * Set the id of the attribute.
	 * 
	 * @param attrID
	 *            the id of the attribute.
	 */
	public void setAttrID(int attrID)
	{
		this.attrID = attrID;
	}

	/**
	 * Return the value of the attribute.
	 * 
	 * @return the value of the attribute.
	 */
	public T getValue()
	{
		return value;
	}

	/**
	 * Set the value of the attribute.
	 * 
	 * @param newValue
	 *            the value of the attribute.
	 */
	public void setValue(T newValue)
	{
		value = newValue;
	}

	/**
	 * Get the attribute name
	 * 
	 * @return the name of the attribute or 'unknown' if we don't have it
	 */
	public String getAttrName()
	{
		String strName = s_attrIDs.get(attrID);
		return (null == strName) ? "unknown" : strName;
	}

	public String getAttrDescription()
	{
		return getAttrDescription(attrID);
	}

	/**
	 * Overrides the equals method to compare based on attribute IDs only.
	 * 
	 * @param obj
	 *            the other object being compared with this one.
	 * @return <I>true</I> if the attribute IDs are equal.
	 */
	@Override
	public boolean equals(Object obj)
	{
		// Only ids are compared and hashed, so sets and maps hold one Attribute per id whatever
		// the values.
		if (obj instanceof Attribute)
		{
			Attribute other = (Attribute) obj;
			return (attrID == other.attrID);
		}
		else
		{
			return false;
		}
	}

	@Override
	public int hashCode()
	{
		return attrID;
	}

	public static int parseAttrID(String attrIDStr, ParseContext parseContext) throws Exception
	{
		// first attempt to parse it as a long integer
		int attrID = -1;
		Number num = null;
		try
		{
			// Long.decode accepts decimal, "0x", "#" and leading-zero octal forms with a sign. The
			// value is cut to its low 32 bits, so "0xFFFFFFFF" gives -1.
			num = Long.decode(attrIDStr);
		}
		catch (Throwable e)
		{
		}
		if (num == null)
		{
			// the string did not resolve to a number but it might qualify as an expression
			if (parseContext == null)
			{
				parseContext = DEF_PARSE_CONTEXT;
			}
			try
			{
				// Any failure, including an expression that does not evaluate to a Number, leaves
				// num null and ends in the exception below.
				ExpressionNode expNode = ExpressionParser.parse(attrIDStr, parseContext);
				num = (Number) expNode.evaluate(parseContext.getEvaluationContext());
			}
			catch (Throwable e)
			{
			}
		}
		if (num != null)
		{
			attrID = num.intValue();
		}
		else
		{
			// we've hit a parsing error. Tell them.
			throw new Exception("Could not parse attibute ID from " + attrIDStr);
		}
		return attrID;
	}

	public static int parseAttrID(String attrIDStr) throws Exception
	{
		return parseAttrID(attrIDStr, null);
	}

	/**
	 * Get the value of the desc resource property for this attribute.
	 * 
	 * @param attrID
	 * @return the description wrapped in html, or null if there is none
	 */
	public static String getDesc(int attrID)
	{
		String descriptionTag = "attr." + Attribute.toString(attrID) + ".desc";
		String attributeDescription = ResourceManager.getString(descriptionTag);
		// A result that begins with the lookup tag itself is treated as no entry and gives null.
		if (attributeDescription.startsWith(descriptionTag))
		{
			attributeDescription = null;
		}
		else if (!attributeDescription.startsWith("<html>"))
		{
			attributeDescription = "<html>" + attributeDescription + "</html>";
		}
		return attributeDescription;
	}

	/**
	 * Get the value of the name resource property for this attribute.
	 * 
	 * @param attrID
	 * @return the label wrapped in html, or null if there is none
	 */
	public static String getName(int attrID)
	{
		String nameTag = "attr." + Attribute.toString(attrID) + ".label";
		String attributeLabel = ResourceManager.getString(nameTag);
		if (attributeLabel.startsWith(nameTag))
		{
			attributeLabel = null;
		}
		else if (!attributeLabel.startsWith("<html>"))
		{
			attributeLabel = "<html>" + attributeLabel + "</html>";
		}

		return attributeLabel;
	}

	/**
	 * Get formatted string with name and ID of Attribute.
	 * 
	 * @param attrID
	 * @return the html string with the name and the hex id
	 */
	public static String getNameAndID(int attrID)
	{
		// E.g. "<html>Label (0x10000)</html>", or "<html>0x10000</html>" without a label.
		StringBuffer nameAndID = new StringBuffer("<html>");
		String nameTag = "attr." + Attribute.toString(attrID) + ".label";
		String nameString = ResourceManager.getString(nameTag);
		if (nameString.startsWith(nameTag))
		{
			nameString = null;
		}
		if (nameString != null)
		{
			nameAndID.append(nameString);
			nameAndID.append(" (");
		}
		nameAndID.append(Attribute.toString(attrID));
		if (nameString != null)
		{
			nameAndID.append(")");
		}
		nameAndID.append("</html>");
		return nameAndID.toString();
	}

	/**
	 * Return a string showing the attribute id in hexadecimal.
	 * 
	 * @return the attribute id as a string in hex.
	 */
	public static String toString(int attrID)
	{
		// Masking to an unsigned value keeps negative ids readable: -1 gives "0xffffffff".
		return "0x" + Long.toHexString(attrID & 0x00000000FFFFFFFFL);
	}

	public static String toString(Number attrID)
	{
		// A null number gives an empty string.
		return (attrID != null) ? toString(attrID.intValue()) : "";
	}

	/**
	 * Return a string showing the attribute's id in hexadecimal and value using
	 * its toString method.
	 * 
	 * @return the attribute's value as a string.
	 */
	@Override
	public String toString()
	{
		return "Attribute: " + Attribute.toString(attrID) + " = " + value;
	}
}
