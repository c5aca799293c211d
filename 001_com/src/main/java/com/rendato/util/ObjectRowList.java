package com.rendato.util;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * This class extends ObjectList to add the ability to uniquely identify a row
 * using an object rowIdentifier, and to specify the table row index in which the
 * row is located.  Both equals( ) and hashCode( ) are implemented using the
 * rowIdentfier object.  The table row index can assist an ObjectRowList with
 * quickly locating it, given it's rowIdentifier.
 * 
 * @param <ROW> The type of the rowIdentifier
 */
public class ObjectRowList<ROW> extends ObjectList implements ObjRowList<ROW> {
	private static final long	serialVersionUID	= 1L;
	protected ROW			   rowIdentifier;
	/**
	 * Not serialized, so a deserialized row does not keep its table position; -1 means the row is
	 * not in the table.
	 */
	protected transient int	rowIndex		   = -1;

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject( );
		rowIndex = -1;
	}

	/**
	 * Constructs an ObjectRowList object, with no rowIdentifer, and the
	 * default capacity of the list.  The rowIdentifier should be set before the
	 * ObjectRowList is used in anyway.
	 */
	public ObjectRowList( ) {
	}

	/**
	 * Constructs an ObjectRowList object, with no rowIdentifer, using the
	 * specified initialCapacity. The rowIdentifier should be set before the
	 * ObjectRowList is used in anyway.
	 * @param initialCapacity The initial capacity of the list
	 */
	public ObjectRowList(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Constructs an ObjectRowList object, using the specified rowIdentifier,
	 * a rowIndex of -1 and an initial capacity of 10.
	 * @param rowIdentifier The unique identifier for the row
	 */
	public ObjectRowList(ROW rowIdentifier) {
		this(rowIdentifier, -1, 10);
	}

	/**
	 * Constructs an ObjectRowList object, using the specified rowIdentifier,
	 * rowIndex and an initial capacity of 10.
	 * @param rowIdentifier The unique identifier for the row
	 * @param rowIndex The index of the row in the table
	 */
	public ObjectRowList(ROW rowIdentifier, int rowIndex) {
		this(rowIdentifier, rowIndex, 10);
	}

	/**
	 * Constructs an ObjectRowList object, using the specified rowIdentifier,
	 * rowIndex and initialCapacity.
	 * @param rowIdentifier The unique identifier for the row
	 * @param rowIndex The index of the row in the table
	 * @param initialCapacity The initial capacity of the list
	 */
	public ObjectRowList(ROW rowIdentifier, int rowIndex, int initialCapacity) {
		super(initialCapacity);
		this.rowIdentifier = rowIdentifier;
		this.rowIndex = rowIndex;
	}

	/**
	 * Returns a clone of the ObjectRowList object.
	 */
	@Override
	public Object clone( ) {
		ObjectRowList<ROW> orl = (ObjectRowList<ROW>) super.clone( );
		// The clone keeps the same identifier, so it is equal to the original and has the same
		// hash code.
		orl.rowIdentifier = rowIdentifier;
		orl.rowIndex = rowIndex;
		return orl;
	}

	/**
	 * Returns the current row's object rowIdentifier.
	 * @return The rowIdentifier object.
	 */
	@Override
	public ROW getRowIdentifier( ) {
		return rowIdentifier;
	}

	/**
	 * Sets the current row's object rowIdentifier.
	 * @param value The rowIdentifier object
	 */
	@Override
	public void setRowIdentifier(ROW value) {
		// equals and hashCode depend on the identifier, so changing it while the row sits in a
		// hashed collection leaves the row under its old hash, where lookups no longer find it.
		rowIdentifier = value;
	}

	/**
	 * Returns the table index of the row in a table model, or -1 if it is not
	 * in the table.
	 * @return The row index of the row in the table 
	 */
	@Override
	public int getRowIndex( ) {
		return rowIndex;
	}

	/**
	 * Sets the table index of the row in a table model.
	 * @param rowIndex The table index of the row
	 */
	@Override
	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	/**
	 * Indicates whether the specified ObjectRowList has an identical rowIdentifier.
	 * @return true if the rowIdentifiers are identical, otherwise false.
	 */
	@Override
	public boolean equals(Object other) {
		boolean isEqual = false;
		// Only the identifiers are compared; list contents and rowIndex are ignored, so two rows
		// with different values but the same identifier are equal. A null identifier on this row
		// throws NullPointerException.
		if (other != null && other instanceof ObjectRowList) {
			isEqual = getRowIdentifier( ).equals(((ObjectRowList) other)
					.getRowIdentifier( ));
		}
		return isEqual;
	}

	/**
	 * Returns the hash code for the row, which is the rowIdentifier's hash code
	 * @return The hash code for the row.
	 */
	@Override
	public int hashCode( ) {
		// Throws NullPointerException while the identifier is unset, as after the no-identifier
		// constructors.
		return getRowIdentifier( ).hashCode( );
	}

	/**
	 * Returns a string representation of the object.  The columnMapper is
	 * ignored.
	 * @return A string representation of the object.
	 */
	@Override
	public String toString(Object columnMapper) {
		return toString( );
	}

	/**
	 * Returns a string representation of the object.
	 * @return A string representation of the object.
	 */
	@Override
	public String toString( ) {
		StringBuffer buf = new StringBuffer(100);
		String className = getClass( ).getName( );
		// Strips the package, e.g. "com.rendato.util.ObjectRowList" becomes "ObjectRowList"; a
		// class in the default package has no dot and is used as is.
		int dot = className.lastIndexOf('.');
		if (dot >= 0) {
			className = className.substring(dot + 1);
		}
		buf.append(className + " " + rowIdentifier + " index " + rowIndex + "\n");
		buf.append(super.toString( ));
		return buf.toString( );
	}
}
