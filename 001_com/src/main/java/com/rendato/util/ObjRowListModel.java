package com.rendato.util;

/**
 * Reads and writes the values of an ObjRowList by column.
 */
public interface ObjRowListModel
{
	public Object getAttrValue( ObjRowList row, int column ) ;

	public void setAttrValue( Object value, ObjRowList row, int column ) ;

	public boolean isEditable( ObjRowList row, int column ) ;
}
