package com.ca.sam.common.catalyst;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * SheetData class .
 * 
 * A sheet's metadata, including properties and data.
 * 
 */
public class SheetData implements Serializable {
	
    /** serialVersionUID. */
	private static final long serialVersionUID = 1L;

	/** Product ID as registered in the MDR.  */
	String id;

	/**  Localisable sheet name. */
	String name;
	
	/**  Generalized xml sheet type: ci, ar, org, analysis, title, report, text. */
	String type;
	
	/**
	 * Specific property metadata of this sheet.
	 */
	protected List<PropertyData<?>> propList = new ArrayList<PropertyData<?>>();
	
	public SheetData() {
	}

	/** Returns the id. */
	public String getId() {
		return id;
	}

	/**  Sets the id to the specified value. */
	public void setId(final String id) {
		this.id = id;
	}

	/** Returns the name. */
	public String getName() {
		return name;
	}

	/**  Sets the name to the specified value. */
	public void setName(final String name) {
		this.name = name;
	}

	/** Returns the type. */
	public String getType() {
		return type;
	}

	/**  Sets the type to the specified value. */
	public void setType(final String type) {
		this.type = type;
	}

	/**
	 * Adds the specified property to the list.
	 * 
	 * @param prop
	 */
	public void addProperty(PropertyData<?> prop) {
		propList.add(prop);
	}

	/**
	 * Returns the property with the specified name, or null if it's not found.
	 * 
	 * @param name
	 * @return the matching property, or null
	 */
	public PropertyData<?> getProperty(final String name) {
		if (null != name && name.length() > 0) {
			for (PropertyData<?> pd : propList) {
				if (name.equals(pd.name)) {
					return pd;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the property with the specified ID, or null if it's not found.
	 * 
	 * @param id
	 * @return the matching property, or null
	 */
	public PropertyData<?> getProperty(final Integer id) {
		if (null != id) {
			final int iPropID = id;
			for (PropertyData<?> pd : propList) {
				if (iPropID == pd.propID) {
					return pd;
				}
			}
		}
		return null;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeUTF(null == id ? "" : id);
		out.writeUTF(null == name ? "" : name);
		out.writeUTF(null == type ? "" : type);

		out.writeObject(propList);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in)
	throws IOException, ClassNotFoundException {
		id = in.readUTF();
		name = in.readUTF();
		type = in.readUTF();

		final List<PropertyData<?>> list = (List<PropertyData<?>>)in.readObject();
		propList = list;
	}

	public String toString() {
		final String s = SheetData.class.getSimpleName() +
			": id=" + id +
			" name=" + name +
			" type=" + type +
			" #props=" + propList.size();
		return s;
	}
}
