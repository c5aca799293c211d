package com.rendato.spectrum.app.util.attribute;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.collections.map.ListOrderedMap;

/**
 * This class maintains a collection of attribute columns as an ordered map.
 *
 */
public class AttributeColumnMap implements Serializable, Cloneable {
	/** needed for serialization */
	private static final long serialVersionUID = 1L;
	
	/** Collection of AttributeColumn objects in an ordered map */
	private transient ListOrderedMap		attributeMap;
	/** Single cached AttributeColumn object used for searching for a matching AttributeColumn */
	private transient AttributeColumn		attrSearchKey;
	
	/** Optional AttributeConfiguration that is used for getting attribute properties like value class */
	private transient AttributeConfig   	attrConfig;
	
    /**
     * Constructs an empty AttributeColumnMap.
     */
    public AttributeColumnMap() {
		// Each column is stored as both key and value. A lookup with any column of the same ID
		// therefore returns the stored instance, and insertion order gives the column order.
		this.attributeMap = new ListOrderedMap();
		// One reusable key for getByAttrID. Lookups change its ID under a lock, so it must never
		// be added to the map itself.
		this.attrSearchKey = new AttributeColumn();
    }
	
    /**
     * Constructs an AttributeColumnMap out of the attribute ID collection.
     * For each attribute an AttributeColumn is created if it does not currently
     * exist.
     * 
     * @param attributeCollection   collection consisting of attribute ID's that make
     * up the set of attributes in the map.
	 * @param attrConfig Optional AttributeConfiguration that can be used to retrieve the
	 *                   properties of the attributes
     */
	public AttributeColumnMap(Collection attributeCollection, AttributeConfig attrConfig) {
		this();
		this.attrConfig = attrConfig;
		addAll(attributeCollection);
	}
	
    /**
     * Constructs an empty AttributeColumnMap.
     */
    public AttributeColumnMap(AttributeConfig attrConfig) {
		this();
		this.attrConfig = attrConfig;
    }
    
    /**
     * Constructs an AttributeColumnMap as a copy of another AttributeColumnMap.
     * 
     * @param other 	AttributeColumnMap to copy from
     */
    public AttributeColumnMap(AttributeColumnMap other) {
    	this();
    	this.attrConfig = other.attrConfig;
    	// Unlike clone, this builds new column objects and numbers them from this map's size, so
    	// changing a copied column does not affect the source map.
    	addAll(other);
    }
    
    /**
     * Make a copy of the AttributeColumnMap
     */
    public Object clone() {
    	AttributeColumnMap newMap = new AttributeColumnMap();
		// The attrConfig is shared, and add stores the very AttributeColumn objects of this map. A
		// class resolved later through either map is therefore seen by both.
		newMap.attrConfig = this.attrConfig;
		for( int i = 0; i < this.size(); i++ ) {
			newMap.add(this.get(i));
		}
		return newMap;
    }
	
	/*
	 * The following methods control the serialization and deserialization
	 * of this class.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {		
		// The format is a count followed by each column. attrConfig is transient and is not
		// written, so a deserialized map has no config until setAttrConfig is called.
		out.writeInt(this.attributeMap.size());
		Iterator iter = this.attributeMap.keySet().iterator();
		while( iter.hasNext() ) {
			AttributeColumn attrColumn = (AttributeColumn) iter.next();
			// resolves the value class of the column before it is written
			this.getColumnClassByAttrID(attrColumn.getAttrID());
			out.writeObject(attrColumn);
		}
	}
	
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		this.attrSearchKey = new AttributeColumn();
		// Transient fields are not restored by default reading; without a new search key,
		// getByAttrID would lock on null.
		this.attributeMap = new ListOrderedMap();
		int size = in.readInt();
		for( int i = 0; i < size; i++ ) {
			AttributeColumn attrColumn = (AttributeColumn) in.readObject();
			this.attributeMap.put(attrColumn, attrColumn);
		}
	}
	
	/**
	 * Returns the number of attributes in this AttributeColumnMap.
	 * 
	 * @return 	the number of attributes in this AttributeColumnMap and 
	 * 			MUST be equal to the number of columns.
	 */
	public int size() {
		return this.attributeMap.size();
	}
	
	public void setAttrConfig(AttributeConfig attrConfig) {
		this.attrConfig = attrConfig;
	}
	
	public AttributeConfig getAttrConfig() {
		return this.attrConfig;
	}
	
	/**
	 * Returns the column index for an attribute.
	 * 
	 * @param attrID	the attribute ID
	 * 
	 * @return	the column index or -1 if the attribute is not in the map
	 */
	public int getColumnIndex(int attrID) {

		AttributeColumn column = this.getByAttrID(attrID);

		return column != null ? column.getColumnIndex() : -1;
	}
	
	/**
	 * Returns the column class for an attribute ID.
	 * 
	 * @param attrID	the attribute ID of the column to retrieve
	 * 
	 * @return			the column class or null if the column can't be found.
	 */
	public Class getColumnClassByAttrID(int attrID) {
		
		AttributeColumn column = this.getByAttrID(attrID);
		Class colClass = null;
		
		if( column != null ) {
			colClass = column.getValueTypeClass();
			// The resolved class is cached in the column. If the config returns null for the
			// attribute, the class stays null and is looked up again on the next call.
			if( colClass == null ) {
				if( this.attrConfig != null ) {
					column.setValueTypeClass(this.attrConfig.getAttributeClass(column.getAttrID()));
				}
				else {
					column.setValueTypeClass(Object.class);
				}
				colClass = column.getValueTypeClass();
			}
		}
		
		return colClass;
	}
	
	/**
	 * Returns the column class for the specified column index
	 */
	public Class getColumnClassByIndex(int index) {
		Class classType = null;
		Iterator attrIter = this.attributeMap.keySet().iterator();
		while( attrIter.hasNext() ) {
			AttributeColumn next = (AttributeColumn)attrIter.next();
			// This matches the stored column index, not the position in the map; the first column
			// carrying that index wins, and null means no column has it.
			if( next.getColumnIndex() == index ) {
				classType = next.getValueTypeClass();
				if( classType == null ) {
					if( this.attrConfig != null ) {
						next.setValueTypeClass(this.attrConfig.getAttributeClass(next.getAttrID()));
					}
					else {
						next.setValueTypeClass(Object.class);
					}
					classType = next.getValueTypeClass();
				}
				break;
			}
		}
		return classType;
	}
	
	/**
	 * Retrieve an AttributeColumn object by index.
	 * 
	 * @param index		the index of the AttributeColumn to retrieve
	 * 
	 * @return			the AttributeColumn at the specified index
	 * 
	 */
	public AttributeColumn get(int index) {
		return (AttributeColumn)this.attributeMap.get(index);
	}
	
	/**
	 * Retrieve an AttributeColumn object by attribute ID.
	 * 
	 * @param attrID	the attribute ID of the AttributeColumn to retrieve
	 * 
	 * @return			the AttributeColumn associated with the attribute 
	 * 					or null if the attribute is not in the columns.
	 */
	public AttributeColumn getByAttrID(int attrID) {
		AttributeColumn column = null;
		// The lock keeps two threads from overwriting each other's ID between setting the key and
		// the lookup.
		synchronized (this.attrSearchKey) {
			this.attrSearchKey.setAttrID(attrID);
			column = (AttributeColumn)this.attributeMap.get(this.attrSearchKey);
		}
		return column;
	}	

	/**
	 * Retrieve the last AttributeColumn object.
	 * 
	 * @return 			the last AttributeColumn object
	 */
	public AttributeColumn getLast() {
		return (AttributeColumn)this.attributeMap.get(this.attributeMap.lastKey());
	}	
	
	/**
	 * Add a new column to the end of the map.
	 * 
	 * @param attrID	attribute ID to add
	 * 
	 */
	public void add(int attrID) {
		this.add(attrID, null, this.attributeMap.size());
	}
	
	/**
	 * Add a new column to the end of the map.
	 * 
	 * @param attrID		attribute ID to add
	 * @param valueClass	class type for the column
	 * 
	 */
	public void add(int attrID, Class valueClass) {
		this.add(attrID, valueClass, this.attributeMap.size());
	}
	
	/**
	 * Add an attribute to the map of columns. If the attribute is already in
	 * the map, it will be ignored.
	 * 
	 * @param attrID	attribute ID to add
	 * @param valueClass	class type for the column
	 * @param columnIndex	index to use for this attribute
	 * 
	 */
	public void add(int attrID, Class valueClass, int columnIndex) {
		this.add(new AttributeColumn(attrID, valueClass, columnIndex));
	}
	
	/**
	 * Add an AttributeColumn to the map of columns. If the attribute is already in
	 * the map, it will be ignored.
	 * 
	 * @param newAttr	the AttributeColumn to add
	 * 
	 */
	public void add(AttributeColumn newAttr) {
		// A column whose ID is already present is dropped and the first one kept. The passed
		// object itself is stored, so later changes to it show up in the map.
		if( !this.attributeMap.containsKey(newAttr) ) {
			if( newAttr.getColumnIndex() < 0 ) {
				// For example, with three columns present, a new column with index -1 gets index
				// 3.
				newAttr.setColumnIndex(this.attributeMap.size());
			}
			this.attributeMap.put(newAttr, newAttr);
		}
	}

	/**
	 * Add a collection of attributes to the end of the map of columns.
	 * 
	 * @param attributeCollection	collection object containing Numeric objects of attribute IDs.
	 * The attribute IDs are added to the end of the map.
	 * 
	 */
	public void addAll(Collection attributeCollection) {
		Number next;
		Iterator attrIter = attributeCollection.iterator();
		while( attrIter.hasNext() ) {
			next = (Number)attrIter.next();
			// Every element must be a Number; another type fails the cast part way through,
			// leaving the earlier IDs already added.
			this.add(next.intValue());
		}
	}
	
	/**
	 * Add a collection of attributes to the end of the map of columns.
	 * 
	 * @param other		the AttributeColumnMap to add
	 */
	public void addAll(AttributeColumnMap other) {
		Iterator iter = other.attributeMap.keySet().iterator();
		while( iter.hasNext() ) {
			AttributeColumn attrColumn = (AttributeColumn) iter.next();
			// Indexes are renumbered to this map's positions, so columns at 5 and 7 copied into an
			// empty map become 0 and 1. Duplicates are skipped without using up an index.
			this.add( new AttributeColumn(attrColumn.getAttrID(), attrColumn.getValueTypeClass(), this.attributeMap.size() ) );
		}
	}
	
	/**
	 * Remove an attribute from the columns.
	 * 
	 * @param attrID	the attribute ID
	 */
	public boolean remove(int attrID) {
		AttributeColumn column = this.getByAttrID(attrID);
		boolean removed = column != null;
		if( column != null ) {
			// The entry is not taken out of the map and still counts in size(). Setting its ID to
			// 0 is what keeps it out of getAttributeList and getAttrIDs.
			column.setColumnIndex(-1);
			column.setAttrID(0);
		}
		return removed;
	}

	/**
	 * Checks to see if this AttributeColumnMap is the same as another. To be equal
	 * the attributes must be in the same order as well as have the same size.
	 * 
	 * @param o		the AttributeColumnMap to compare
	 * 
	 * @return		true if the other map is equal to this map.
	 */
	public boolean equals(Object o) {
		boolean result = false;
		if( o instanceof AttributeColumnMap) {
			AttributeColumnMap other = (AttributeColumnMap)o;
			// The comparison depends on order and looks only at attribute IDs; value classes and
			// column indexes are ignored.
			if( this.size() == other.size() ) {
				result = true;
				Iterator iter1 = this.attributeMap.keySet().iterator();
				Iterator iter2 = other.attributeMap.keySet().iterator();
				while(iter1.hasNext() && iter2.hasNext()) {
					if( !iter1.next().equals(iter2.next()) ) {
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns an array of all attr IDs in the AttributeColumnMap.
	 * 
	 * @return array of all attributes IDs
	 */
	public int[] getAttrIDs() {
		int[] attrIDs = null;
		List attrList;
		
		attrList = this.getAttributeList();
		int attrCount = attrList.size();
		// The array length can be less than size(), because removed columns (ID 0) are left out.
		attrIDs = new int[attrCount];
		
		// Go through all the attributes and retrieve the ID
		for( int attrIndex = 0; attrIndex < attrCount; attrIndex++ ) {
			attrIDs[attrIndex] = ((Integer)attrList.get(attrIndex)).intValue();
		}
		
		return attrIDs;
	}
	
	/**
	 * This returns an ordered list of attributes.
	 */
	public List<Integer> getAttributeList( ) {
		
		List<Integer> retList = new ArrayList<Integer>( this.attributeMap.size() );
		Iterator attrIter = this.attributeMap.keySet().iterator();
		AttributeColumn next;
		
		while( attrIter.hasNext() ) {
			next = (AttributeColumn)attrIter.next();
			if( next.getAttrID() != 0 ) {
				retList.add(new Integer(next.getAttrID()));
			}
		}
		
		return retList;
	}
	
	/**
	 * Get a comparator for sorting attribute IDs by attribute name
	 */
	public Comparator<Integer> getSortComparator() {
		return this.attrConfig != null
			? new Comparator<Integer>() { 
				public int compare(Integer o1, Integer o2) {
					String n1 = attrConfig.getAttributeName(o1.intValue()); 
					// Lowercasing with a fixed locale keeps the order independent of the default
					// locale. A missing name sorts as "???", which is not lowercased.
					n1 = n1 == null ? AttributeConfig.UNKNOWN_LABEL : n1.toLowerCase(Locale.ENGLISH);
					String n2 = attrConfig.getAttributeName(o2.intValue());
					n2 = n2 == null ? AttributeConfig.UNKNOWN_LABEL : n2.toLowerCase(Locale.ENGLISH);
					// '?' (63) sorts below 'a' (97), so attributes without a name come before
					// named ones that start with a letter.
					return n1.compareTo(n2);
				}
			}
			: null;			
	}
	
	/**
	 * Get an AttributeColumnMap that is a copy of this AttributeColumnMap except that
	 * the order of the columns is sorted by the name of the attributes (as defined by AttributeConfig)
	 */
	public AttributeColumnMap getSortedMap() {
		if( this.attrConfig == null ) {
			// Without a config there are no names to sort by, so the same instance is returned,
			// not a copy.
			return this;
		}
		List<Integer> l = this.getAttributeList();
		Collections.sort(l, this.getSortComparator());
		// The new map indexes columns 0..n-1 in name order, drops removed entries, and resolves
		// value classes again from the config.
		return new AttributeColumnMap(l, this.attrConfig);
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("AttributeColumnMap [");
		int i = 0;
		Iterator iter = this.attributeMap.keySet().iterator();
		while( iter.hasNext() ) {
			if( i > 0 ) buf.append(',');
			buf.append(iter.next());
			i++;
		}
		buf.append(']');
		return buf.toString();
	}
}
