package com.rendato.util;

/**
 * An indexed list of objects. ObjectList is the array-backed implementation; ObjRowList adds the
 * row the list belongs to.
 */
public interface ObjList
{
	public int size() ;

	public void clear() ;

	public Object getAt( int index ) ;

	/** A negative index appends at the end. */
	public void setAt( int index, Object val ) ;

	public void append( Object val ) ;

	public boolean addAll( ObjList other ) ;

	public Object removeAt( int index ) ;

	public void setSafeMode( boolean safe ) ;
}
