package com.rendato.util;

/** An object list that is associated with a row, identified by a row
 * identifier and a row index.
 *
 * @param <ROW> Data object used to identify the row.
 */
public interface ObjRowList< ROW > extends ObjList
{
    /**
     * The row identifier and the row index are set separately. Nothing here keeps them in step.
     */
    public abstract ROW getRowIdentifier() ;
    public abstract void setRowIdentifier( ROW rowId ) ;

	public abstract int getRowIndex() ; 
	public abstract void setRowIndex( int rowIndex ) ;

	public abstract String toString( Object row ) ;
}
