package com.rendato.spectrum.app.util.common;

import com.rendato.spectrum.global.CsObjectID;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * An ordered list of OID/value nodes with one shared cursor, currentIndex. get_first, get_last,
 * get_next, get and get_by_value all move it, so nesting two walks over the same list breaks the
 * outer one. Lookups scan the list until it holds more than 16 nodes. After that a HashMap keyed
 * by OID is built and kept in step by adds and removes.
 */
public class CsOIDValueList implements Serializable
{
    private static final long serialVersionUID = 1L;

	/**
	 * Constructor with the class of values this constructs
	 * @param type The type of value the list contains
	 */
	public CsOIDValueList(Class type)
	{
		valueType = type;
        //
        // Defer creation of quick search table.  We will create
        // it when requests for it start to impact the time.
        //
		searchMap = null;
		values = new ArrayList<CsOIDValue>();
		// -1 means there is no current node, so a get_next from here returns the head.
		currentIndex = -1;
	}
	
	/**
	 * Construct an OID value list from another
	 * @param other The list to copy
	 */
	public CsOIDValueList(CsOIDValueList other)
	{
		valueType = other.valueType;
		// Walking other through its cursor resets other's position. Each node is re-created
		// through add rather than shared with other.
		values = new ArrayList<CsOIDValue>(other.get_node_count());
		for (CsOIDValue next = other.get_first(); next != null; next	= other.get_next())
			add(next.get_oid(), next.get_value());

		searchMap = null;
		currentIndex = -1;
	}

	/**
	 * Get the type of values this list contains
	 * @return The value type
	 */
	public Class getValueType()
	{
		return valueType;
	}
	
	/**
	 * Add a value to the end of the list with the passed
	 * OID and value.
	 * @param oid The object ID for this node
	 * @param value The value for this node in the list
	 */
	public void add(CsObjectID oid, Object value)
	{
		add_tail(new CsOIDValue(oid, value));
	}
	
	/**
	 * Add a value to this list with a null OID.
	 * @param value The value for this node in the list
	 */
	public void add(Object value)
	{
		add_tail(new CsOIDValue(null, value));		
	}

	/**
	 * Add the node to the beginning of the list.
	 * @param oidValue The value to add to the list 
	 */
	public void add_head(CsOIDValue oidValue)
	{
	    // Inserting at index 0 shifts every existing node along by one.
	    values.add(0, oidValue);
	    if (searchMap != null)
	        searchMap.put(oidValue.get_oid(), oidValue);
	}
	
	/**
	 * Add the node to the end of the list
	 * @param oidValue The node to add to the list.
	 */
	public void add_tail(CsOIDValue oidValue)
	{
	    // Once the search table exists, a repeated OID replaces its map entry. A map lookup then
	    // returns the newest node, while a scan returns the earliest.
	    values.add(oidValue);
	    if (searchMap != null)
	        searchMap.put(oidValue.get_oid(), oidValue);
	}

	/**
	 * Append all elements in the given list to this one.
	 * In the case of duplicates, values for OIDS 
	 *  in the given list win.
	 */
	
	public void append( CsOIDValueList otherList )
	{
	    // A null list is ignored. A matched node keeps its position and only takes the new value.
	    // An unmatched node is added as the same object, so both lists then hold it.
	    if( otherList != null )
	    {
	        for( CsOIDValue oidVal = otherList.get_first();
	             oidVal != null;
		     oidVal = otherList.get_next())
		{
		    CsOIDValue found = findEntry( oidVal.get_oid() );
		    if( found == null )
		        add_tail( oidVal );
		    else
		        found.set_value( oidVal.get_value() );
		}
	    }				    
	}


	/**
	 * 	Search through the entries in the list for the given oid.
	 * 
	 */
	
	CsOIDValue findEntry( CsObjectID oid )
	{
	    CsOIDValue oidVal = null;
	    // The table is built on the first lookup once the list has more than 16 nodes, for example
	    // 17. Until then a null oid matches nothing in the scan.
	    if( searchMap == null && get_node_count() > 16 )
		build_quick_search();
	    if( searchMap == null )
	    {
		for( int i=0; i < values.size(); i++ )  
		{
		    CsOIDValue next = values.get( i );
		    if( oid != null && oid.equals( next.get_oid() ) )
		    {
			oidVal = next;
			break;
		    }
		}
	    }
	    else
	    {
		oidVal = searchMap.get( oid );
	    }
	    return oidVal;
	}
	/**
	 * Empty the list of its values.
	 */
	public void clear()
	{
		values.clear();
		// Dropping the table keeps it from holding removed nodes. It is rebuilt on a later lookup
		// past 16 nodes.
		searchMap = null;
		currentIndex = -1;
	}
	
	/**
	 * 	Update value for the given node, if it is present.  If the node is not currently present,
	 * 	add it to the list.
	 */
	public void update(CsObjectID oid, Object value)
	{
	    update( oid, value, true );
	}

	/**
	 * Unlike findEntry this never builds the search table; it only uses one that already exists.
	 * With add false, a missing OID leaves the list unchanged.
	 */
	public void update(CsObjectID oid, Object value, boolean add)
	{
		CsOIDValue foundEntry = null;
		if (searchMap == null)
		{
			for (int i = 0; i < values.size(); i++)
			{
      			CsOIDValue next = values.get(i);
				if (oid.equals(next.get_oid()))
				{
					foundEntry = next;
					break;
				}
			}
		}
		else
		{
			foundEntry = searchMap.get(oid);
		}
		if (foundEntry != null)
		{
			foundEntry.set_value(value);
        }
		else if (add )
		{
			add(oid, value);
		}
	}
	
	/**
	 * 	Remove the item at the head of the list, and returns
	 * 	it to the caller.
	 */
	public CsOIDValue rem_head()
	{
	    CsOIDValue oidVal = null;
	    // An empty list returns null, which remFromSrchTable ignores.
	    if( values.size() > 0 )
		oidVal = values.remove( 0 );
	    remFromSrchTable( oidVal );
	    return oidVal;
	}
	
	/**
	 * 	Remove the item at the tail of the list, and returns
	 * 	it to the caller.
	 */
	public CsOIDValue rem_tail()
	{
	    CsOIDValue oidVal = null;
	    if( values.size() > 0 )
		oidVal = values.remove( values.size() - 1 );
	    remFromSrchTable( oidVal );
	    return oidVal;

	}
	/**
	 * Remove the reference to the given node from the list. (By
	 * searching for it)
	 * @param remNode The node to remove from the list
	 */
	public CsOIDValue rem(CsOIDValue remNode)
	{
		// Matches by reference, so an equal but distinct node stays in the list. The passed node
		// is returned whether or not it was found.
		for (int i = 0; i < values.size(); i++)
		{
			if (values.get(i) == remNode)
			{
				values.remove(i);
				break;
			}
		}
		remFromSrchTable( remNode );
		return remNode;
	}
	
	/**
	 * Remove the node with the given OID from the list. (By
	 * searching for it)
	 * @param remID The OID of the node to remove from the list
	 */
	public CsOIDValue rem(CsObjectID remID)
	{
		CsOIDValue remNode = null;
		// With a table, the map gives the node and a reference scan removes it from the list.
		// Without one, remID must be non-null for the equals scan. Returns null when nothing
		// matches.
		if (searchMap != null)
		{
			remNode = searchMap.remove(remID);
		}
		
		if (remNode != null)
		{
			for (int i = 0; i < values.size(); i++)
			{
				if (values.get(i) == remNode)
				{
					values.remove(i);
					break;
				}
			}
		}
		else
		{
			for (int i = 0; i < values.size(); i++)
			{
      			CsOIDValue next = values.get(i);
				if (remID.equals(next.get_oid()))
				{
					values.remove(i);
					remNode = next;
					break;
				}
			}
		}
		return remNode;
	}
	
	/**
	 * Get the node at the top of the list, setting up
	 * get_next to move down.
	 * @return The first entry in the list
	 */
	public CsOIDValue get_first()
	{
		// On an empty list this returns null and leaves the cursor at 0.
		currentIndex = 0;
		CsOIDValue retVal = null;
		if (currentIndex < values.size())
            retVal = values.get(currentIndex);
		return retVal;
	}
	
	/**
	 * Get the node at end of the list.
	 * @return The last entry in the list
	 */
	public CsOIDValue get_last()
	{
		currentIndex = values.size() - 1;
		CsOIDValue retVal = null;
		if (currentIndex > -1)
            retVal = values.get(currentIndex);
		return retVal;
	}
	
	/**
	 * Use the previous calls, or the get method to get a
	 * "current" entry, then get_next will move down the
	 * list.
	 * @return The first entry after the last called method.
	 */
	public CsOIDValue get_next()
        {
		// Past the end the cursor keeps growing and every call returns null.
		currentIndex++;
		CsOIDValue retVal = null;
		if (currentIndex < values.size())
            retVal = values.get(currentIndex);
		return retVal;
	}
	
	/**
	 * Nodes with a null OID are left out, so the map never finds them. With repeated OIDs the
	 * later node takes the slot.
	 */
	protected void build_quick_search()
	{
            if( searchMap == null )
	    {
		searchMap = new HashMap<CsObjectID, CsOIDValue>();
		for (int i = 0; i < values.size(); i++)
		{
			CsOIDValue next = values.get(i);
			if (next.get_oid() != null)
			    searchMap.put(next.get_oid(), next);
		}
            }
	}
		
	/**
	 * Get a single value from the list by passing a specific
	 * OID.
	 * @param oid The OID to get from the list
	 * @return The OID value for the  single OID
	 */
	public CsOIDValue get(CsObjectID oid)
	{
		CsOIDValue oidValue;
		// A null OID returns the head without searching. On an empty list values.get(0) throws
		// IndexOutOfBoundsException.
		if (oid == null)
        {
			currentIndex = 0;
			oidValue = values.get(currentIndex);
        }
		else
        {
			// The cursor ends on the match so get_next continues after it. It stays -1 when there
			// is no match, so get_next then starts at the head.
			currentIndex = -1;
			oidValue = null;
			if (searchMap == null && get_node_count() > 16)
			{
				build_quick_search();
			}
			if (searchMap == null)
            {
				for (int i = 0; i < values.size(); i++)
                {
      				CsOIDValue next = values.get(i);
					if (oid.equals(next.get_oid()))
                    {
						currentIndex = i;
						oidValue = next;
						break;
                    }
                }
            }
			else
            {
				oidValue = searchMap.get(oid);
				if (oidValue != null)
                {
					// The map gives no position, so a reference scan recovers the index for the
					// cursor.
					for (int i = 0; i < values.size(); i++)
                    {
						if (values.get(i) == oidValue)
                        {
							currentIndex = i;
							break;
                        }
                    }
                }
            }
        }
		return oidValue;
	}

    /**
     * Always a linear scan using value.equals, skipping nodes whose value is null. A null value
     * returns the head, as get does.
     */
    public CsOIDValue get_by_value(Object value)
    {
        CsOIDValue oidValue;
        if (value == null)
        {
            currentIndex = 0;
            oidValue = values.get(currentIndex);
        }
        else
        {
            oidValue = null;
            currentIndex = -1;
            for(int i = 0; i < values.size(); i++)
            {
                CsOIDValue currVal = values.get(i);

                if (currVal.get_value() != null)
                {
                    if (value.equals(currVal.get_value()))
                    {
                        currentIndex = i;
                        oidValue = currVal;
                        break;
                    }
                }
            }
        }

        return oidValue;
    }

    /**
	 *	Gets the value at the given index in the 
	 *	list.
	 */
	public CsOIDValue get_node( int index )
	{
	    // Throws IndexOutOfBoundsException outside 0..size-1 and does not move the cursor.
	    return values.get( index );
	}
	
	/**
	 * Gets a list of the object ID values from orig. list which are 
	 * 	between low and high.  Those used to limit the search may be null.
	 * @param low  first OID in the list to find, or null for no lower limit.
	 * @param high last OID in the list to find, or null for no upper limit.
	 * @return a CsOIDValueList with all the entries whose OIDs are in the inclusive range.
	 */
	public CsOIDValueList get_sub_list(CsObjectID low, CsObjectID high)
	{
		// Walks this list with its own cursor, so a caller's walk over this list loses its place.
		CsOIDValueList retList = new CsOIDValueList(valueType);
		CsOIDValue node = get_first();
		
		// With both bounds given and high below low (e.g. low 5, high 3), the result is empty.
		// Nodes with a null OID are never included.
		if( !( low == null || high == null ) &&
			  !( low != null && high != null &&
				  high.greaterThanOrEqual( low ) ) )
		    return retList;
			
		while (node != null)
        {
			CsObjectID oid = node.get_oid();
			if (oid != null)
            {
				if ((low == null || oid.greaterThanOrEqual(low)) &&
					(high == null || oid.lessThanOrEqual(high)))
                {
					retList.add(oid, node.get_value());
                }
            }	
			node = get_next();
        }	
		return retList;
	}
	
	/**
	 * Nodes with a null OID sort first. The search table maps to nodes rather than indexes, so it
	 * stays valid. The cursor index now points at whichever node moved there.
	 */
	public void sort()
	{
		CsOIDValue[] oidVals = new CsOIDValue[values.size()];
		values.toArray(oidVals);
        
		Arrays.sort(oidVals, new CsOIDValueComparator());
        
		values.clear();
		for (int i = 0; i < oidVals.length; i++)
        {
			values.add(oidVals[i]);
        }
	}
    
	/**
	 * Merge the passed list with this list.  Nodes with the
	 * same OID will be overridden with the passed value (Not added).
	 * @param otherList The list to merge with this list
	 */
	public void merge(CsOIDValueList otherList)
	{
		// Null-OID nodes are always appended; others update in place or are appended as new nodes.
		// otherList's cursor is moved.
		CsOIDValue next = otherList.get_first();
		while (next != null)
        {
			if (next.get_oid() != null)
				update(next.get_oid(), next.get_value());
            else
				add(null, next.get_value());
			next = otherList.get_next();
        }
	}
	
	/**
	 * Get the total number of nodes this list contains
	 * @return The number of nodes in the list
	 */
	public int get_node_count()
	{
		return values.size();
	}

	
	/**
	 * Does nothing for a null node, a missing table or a null OID.
	 */
	private void remFromSrchTable( CsOIDValue node )
	{
            if( searchMap == null || node == null || node.get_oid() == null )
		return;
	    searchMap.remove( node.get_oid() );
	}

    class CsOIDValueComparator implements Comparator<CsOIDValue>
    {
        public int compare(CsOIDValue o1, CsOIDValue o2)
        {
            CsObjectID oid1 = o1.get_oid();
            CsObjectID oid2 = o2.get_oid();
            int cmp;
            if ( oid1 == null)
            {
                cmp = (oid2 == null) ? 0 : -1;
            }
            else if (oid2 == null)
            {
                cmp = 1;
            }
            else
            {
                cmp = CsObjectID.compare(oid1, oid2);
            }
            return cmp;
        }

        /**
         * Any two comparators are equal, since they carry no state.
         */
        public boolean equals(Object o)
        {
            boolean isEqual = false;
            if( o instanceof CsOIDValueComparator )
                isEqual = true;
            return isEqual;
        }
    }

    public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("CsOIDValueList (").append(valueType).append(")").append("\n");
        for (int i = 0; i < values.size(); i++)
        {
            // Entries are numbered from 1.
            sb.append("    ").append(i + 1).append(": ").append(values.get(i).toString()).append("\n");
        }
		
		return sb.toString();
	}
	
	private List<CsOIDValue> values;
    private Class valueType;
    private HashMap<CsObjectID, CsOIDValue> searchMap;
    private int currentIndex;
	
}
