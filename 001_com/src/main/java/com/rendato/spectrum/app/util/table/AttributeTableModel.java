package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * A table model whose cells can also be addressed by row index and attribute ID.
 */
public interface AttributeTableModel extends TableModel {
    /**
     * Returns the value of the given attribute at the row.
     */
    public Object getValueByAttrID(int rowIndex, int attrID);

    /**
     * Sets the value of the given attribute at the row.
     */
    public void setValueByAttrID(Object newValue, int rowIndex, int attrID);

    /**
     * Returns the class of the values of the given attribute.
     */
    public Class getColumnClassByAttrID(int attrID);

    /**
     * @return a List of Integer attribute IDs
     */
    public List getAttributeList();

    /**
     * Adds the given attributes to the model.
     */
    public void addAttributes(List attrIDList);

    /**
     * Removes the given attributes from the model.
     */
    public void removeAttributes(List attrIDList);

    public TableModelRenderContext getRenderContext();

    /**
     * Returns the row index of the row with the given identifier, or -1.
     */
    public int getRowById(Object rowIdentifier);

    /**
     * Returns the identifier of the row at the given index, or null.
     */
    public Object getIdByRowIndex(int rowIndex);

    /**
     * Returns the value to edit at the given cell.
     */
    public Object getEditableValueAt(int rowIndex, int columnIndex);

    /**
     * Returns true if the given attribute at the row is editable.
     */
    public boolean isEditable(int rowIndex, int attrID);

    /**
     * Returns the index of the column with the given name, or -1.
     */
    public int findColumn(String columnName);

    /**
     * Returns the last time the data of the model changed.
     */
    public long getLastModified();

    /**
     * Lock the model so that it remains intact if there are no listeners.
     */
    public void lock();

    /**
     * Unlock the model so that it can be disposed if there are no listeners.
     */
    public void unlock();

    /**
     * Dispose the model when no one uses it any more.
     */
    public void dispose();
}
