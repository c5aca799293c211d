package com.rendato.spectrum.app.util.attribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Columns are identified by attribute ID alone: equals and hashCode ignore the value class and the
 * column index, so two columns that differ only there count as the same map key.
 */
public class AttributeColumn implements Serializable {
	/** needed for serialization */
	private static final long serialVersionUID = 1L;

	private int 		attrID;
	private Class 		valueTypeClass;
	/**
	 * -1 marks an index not yet assigned; AttributeColumnMap.add replaces any negative index with
	 * the map's current size.
	 */
	private int 		columnIndex = -1;	// columns are zero based
	
	public AttributeColumn() {
	}
	
	public AttributeColumn(int attrID) {
		this.attrID = attrID;
	}
	
	public AttributeColumn(int attrID, Class valueTypeClass, int columnIndex) {
		this.attrID = attrID;
		this.valueTypeClass = valueTypeClass;
		this.columnIndex = columnIndex;
	}	
	
	public AttributeColumn(AttributeColumn other) {
		this.attrID = other.attrID;
		this.valueTypeClass = other.valueTypeClass;
		this.columnIndex = other.columnIndex;
	}
	
	/*
	 * The following methods control the serialization and deserialization
	 * of this class; the value class is written by name.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {		
		out.writeInt(attrID);
		// A null class is written as Object's name, so such a column reads back with Object.class
		// rather than null.
		out.writeUTF(valueTypeClass != null
			? valueTypeClass.getName()
			: Object.class.getName());
		out.writeInt(columnIndex);
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		attrID = in.readInt();
		try {
			valueTypeClass = Class.forName(in.readUTF());
		} 
		catch (Throwable t) {
			valueTypeClass = null;
		}
		columnIndex = in.readInt();
	}
	
	public int getAttrID() {
		return attrID;
	}

	public void setAttrID(int attrID) {
		this.attrID = attrID;
	}

	public Class getValueTypeClass() {
		return valueTypeClass;
	}

	public void setValueTypeClass(Class valueTypeClass) {
		this.valueTypeClass = valueTypeClass;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public void setColumnIndex(int columnIndex) {
		this.columnIndex = columnIndex;
	}
	
	/**
	 * Returns true if the specified object is an AttributeColumn and the
	 * attribute IDs are equal.
	 * 
	 * @param other		the object to compare
	 * @return			true if the object is an AttributeColumn and their IDs are
	 * 					equal
	 */
	public boolean equals(Object other) {
		return other instanceof AttributeColumn
			&& ((AttributeColumn)other).attrID == this.attrID;
	}
	
	public int hashCode() {
		return this.attrID;
	}
	
	/**
	 * Converts this object to a string
	 */
	public String toString() {
		return Attribute.getAttrDescription(this.attrID) + " " + this.valueTypeClass + " " + this.columnIndex;
	}
}
