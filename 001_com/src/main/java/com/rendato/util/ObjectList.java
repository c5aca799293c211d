/*
 * Stores objects in a growable array, with size counting the slots in use and unused slots holding
 * getFillerObject(). In safe mode, writers synchronize on arrayLock and prepare the array they
 * change in a local variable before assigning objArray, while getAt and size read without locking.
 * Writing at an index past the end grows the list, and any slots skipped over hold the filler.
 */
package com.rendato.util;

import java.io.Serializable;
import java.util.Arrays;

public class ObjectList implements ObjList, Serializable, Cloneable
{
    private static final long serialVersionUID = 1L;
    
    private int size ;
    /**
     * Transient, so readObject must recreate it; safe is transient too and reads back as false.
     */
    private transient Object arrayLock = new Object() ;
    private Object [] objArray ;
    private transient boolean safe = false ;

    public ObjectList()
    {
        this( 10 ) ;
    }
    
    public ObjectList( int initialCapacity )
    {
    	if ( initialCapacity < 0 )
    	{
    		throw new IllegalArgumentException( "Illegal Capacity: " + initialCapacity ) ;
    	}
        objArray = new Object [ initialCapacity ] ;
        // getFillerObject is called from the constructor, so an override runs before its own
        // subclass's field initializers.
        Arrays.fill( objArray, 0, objArray.length, getFillerObject() );
    }
    
    public ObjectList( ObjectList other )
    {
        // Capacity equals the source size; an empty source gives capacity 0, which the first
        // append grows to 1 (0 * 3 / 2 + 1).
        this( other.size() ) ;
        this.safe = other.safe;
        for ( int i = 0 ; i < other.size() ; i++ )
        {
        	append( other.getAt( i ) );
		}
    }
    
    // returns the current array, or a larger copy when minCapacity does not fit
    private Object [] ensureCapacity( int minCapacity )
    {
        Object [] newArray = objArray ;
        int oldCapacity = objArray.length;
        if (minCapacity > oldCapacity) 
        {
            // Grows by half plus one, so capacity 10 needing 11 becomes 16; when the array already
            // fits it is returned unchanged, so a caller writing into the result writes into the
            // live array.
            int newCapacity = ( oldCapacity * 3 ) / 2 + 1;
            if ( newCapacity < minCapacity )
            {
            	newCapacity = minCapacity;
            }
            newArray = new Object[ newCapacity ];
            Arrays.fill( newArray, 0, newArray.length, getFillerObject() );
            System.arraycopy( objArray, 0, newArray, 0, size ) ;
        }
        return newArray ;
    }
    
    protected Object getFillerObject()
    {
    	return null ;
    }

    private void readObject( java.io.ObjectInputStream in ) throws java.io.IOException, ClassNotFoundException
    {
        in.defaultReadObject() ;
        arrayLock = new Object() ;
    }

    public void setSafeMode( boolean safe )
    {
        this.safe = safe ;
    }
    
	public int size()
	{
		return size ;
	}
	
	public void clear()
	{
		if ( safe )
		{
			synchronized ( arrayLock )
			{
				// In safe mode a fresh array is built and swapped in rather than refilling the
				// live one.
				Object [] newArray = new Object [ objArray.length ] ;
				Arrays.fill( newArray, 0, newArray.length, getFillerObject() );
				size = 0 ;
				objArray = newArray ;
			}
		}
		else
		{
			Arrays.fill( objArray, 0, objArray.length, getFillerObject() );
			size = 0 ;
		}
	}

	/**
	 * Returns true for an empty list.
	 */
	public boolean allNull()
	{
		boolean result = true;
		for ( int i = 0; i < size() ; i++ )
		{
			if ( getAt( i ) != null )
			{
				result = false;
				break;
			}
		}
		return result;
	}
	
	public Object clone()
	{
		Object result;
		try
		{
			// super.clone copies every field, so the clone shares arrayLock with this list; its
			// array is trimmed to exactly size slots.
			ObjectList v = ( ObjectList ) super.clone();
			v.objArray = new Object[ size ];
			System.arraycopy( objArray, 0, v.objArray, 0, size );
			v.size = size;
			v.safe = safe;
			result = v;
		} 
		catch ( CloneNotSupportedException e )
		{
			throw new InternalError();
		}
		return result;
	}

	public Object getAt( int index )
	{
		return index >= 0 && index < size ? objArray[ index ] : null ; 
	}
	
	public void append( Object val )
	{
		setAt( -1, val ) ;
	}
	
	// a negative index appends at the end
	public void setAt( int index, Object val )
	{
        if ( safe )
        {
        	synchronized ( arrayLock )
        	{
            	index = index < 0 ? size : index ;
            	// Writing at or past size extends the list: with size 3, setAt(5, x) makes size 6
            	// and leaves slots 3 and 4 as filler.
            	int newSize = index < size ? size : index + 1 ;
            	Object [] newArray = ensureCapacity( newSize ) ;
            	newArray[ index ] = val ;
            	objArray = newArray ;
                size = newSize ;
        	}
        }
        else
        {
        	index = index < 0 ? size : index ;
        	int newSize = index < size ? size : index + 1 ;
        	objArray = ensureCapacity( newSize ) ;
        	objArray[ index ] = val ;
            size = newSize ;
        }
	}
	
	public boolean addAll( ObjList other )
	{
		int numNew = other.size() ;
        if ( safe )
        {
        	synchronized ( arrayLock )
        	{
            	Object [] newArray = ensureCapacity( size + numNew ) ;
            	int newSize = size ;
            	for ( int i = 0; i < numNew; i++ )
            	{
                    Object attr = other.getAt( i ) ;
                    // Safe mode drops null elements of other, while the unsafe branch copies them;
                    // either way the result only reports whether other was non-empty.
                    if ( attr != null )
                    {
                        newArray[ newSize++ ] = attr ;
                    }
                 }
                objArray = newArray ;
                size = newSize ;
        	}
        }
        else
        {
        	objArray = ensureCapacity( size + numNew ) ;
        	for ( int i = 0; i < numNew; i++ )
        	{
                objArray[ size++ ] = other.getAt( i ) ;
        	}
        }
        return numNew != 0 ;
	}

	public Object removeAt( int index )
	{
        // Read with no range check. Callers must pass 0 <= index < size.
        Object oldAttr ;
        int numMoved ;
        if ( safe )
        {
        	synchronized ( arrayLock )
        	{
            	oldAttr = objArray[ index ] ;
            	Object [] newArray = new Object[ objArray.length ] ;
            	System.arraycopy( objArray, 0, newArray, 0, size );
            	// Elements after index shift left by one, so removing index 1 from size 5 moves 3
            	// elements, and the freed last slot gets the filler.
            	numMoved = size - index - 1 ; 
                if ( numMoved > 0 )
                {
                	System.arraycopy( newArray, index + 1, newArray, index, numMoved ) ;
                }
                newArray[ --size ] = getFillerObject() ;
                objArray = newArray ;
        	}
        }
        else
        {
        	oldAttr = objArray[ index ] ;
        	numMoved = size - index - 1 ; 
            if ( numMoved > 0 )
            {
            	System.arraycopy( objArray, index + 1, objArray, index, numMoved ) ;
            }
        	objArray[ --size ] = getFillerObject() ;
        }
        return oldAttr ;
	}

    public String toString()
    {
    	StringBuffer buf = new StringBuffer( 100 ) ;
    	for ( int i = 0; i < size(); i++ )
    	{
            buf.append( "    " ) ;
            buf.append( getAt( i ) ) ;
            buf.append( "\n" ) ;
    	}
        return buf.toString() ;
    }
    	
}
