package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.common.CsOIDValue;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.ObjectRowList;

import java.util.ArrayList;
import java.util.List;

/**
 * Table of a model's table attributes: each column is an attribute whose value is a
 * CsOIDValueList, and each row is one OID (table instance) with that OID's value of each
 * attribute. Nothing is editable until setEditableAttrIDs allows it.
 */
public class OIDValueListTableModel extends AbstractAttributeTableModel {
    private static final long serialVersionUID = 1L;

    /**
     * A row of the table, identified by its OID.
     */
    public static class OIDObjectRowList extends ObjectRowList<CsObjectID> {
        private static final long serialVersionUID = 1L;

        public OIDObjectRowList(CsObjectID oid) {
            super(oid);
        }

        public CsObjectID getOID() {
            return getRowIdentifier();
        }
    }

    public OIDValueListTableModel(ApplicationContext context) {
        super(context);
        setEditableAttrIDs(EMPTY_INT_ARRAY);
    }

    @Override
    public OIDObjectRowList getRowAt(int rowIndex) {
        return (OIDObjectRowList) super.getRowAt(rowIndex);
    }

    /**
     * Rebuilds the table from the model's values of the attributes, which become the columns.
     */
    public void resetTable(Model model, int[] attrIDs) {
        rowList.clear();
        rowMap.clear();
        attrIDList = new ArrayList();
        attrColumnMap = new com.rendato.spectrum.app.util.attribute.AttributeColumnMap(attrColumnMap.getAttrConfig());
        for (int i = 0; attrIDs != null && i < attrIDs.length; i++) {
            attrIDList.add(Integer.valueOf(attrIDs[i]));
            attrColumnMap.add(attrIDs[i]);
        }
        for (int i = 0; attrIDs != null && i < attrIDs.length; i++) {
            Object value = (model != null) ? model.getValueByAttrID(attrIDs[i]) : null;
            if (value instanceof CsOIDValueList) {
                fillColumn((CsOIDValueList) value, attrIDs[i]);
            }
        }
        updateLastModified();
        fireTableModelEvent(new javax.swing.event.TableModelEvent(this, javax.swing.event.TableModelEvent.HEADER_ROW));
    }

    /**
     * Replaces the values of one attribute's column with the list's values; rows left without
     * any value are removed, and rows for new OIDs are added.
     */
    public void resetColumn(CsOIDValueList valueList, int attrID) {
        int position = attrColumnMap.getColumnIndex(attrID);
        if (position < 0) {
            return;
        }
        for (int rowIndex = 0; rowIndex < rowList.size(); rowIndex++) {
            OIDObjectRowList row = getRowAt(rowIndex);
            if (position < row.size()) {
                row.setAt(position, null);
            }
        }
        if (valueList != null) {
            fillColumn(valueList, attrID);
        }
        List<CsObjectID> emptyRows = new ArrayList<CsObjectID>();
        for (int rowIndex = 0; rowIndex < rowList.size(); rowIndex++) {
            OIDObjectRowList row = getRowAt(rowIndex);
            if (row.allNull()) {
                emptyRows.add(row.getOID());
            }
        }
        removeRows(emptyRows);
        updateLastModified();
        fireTableModelEvent(new javax.swing.event.TableModelEvent(this));
    }

    /**
     * Stores each (OID, value) of the list in the OID's row, adding rows as needed.
     */
    private void fillColumn(CsOIDValueList valueList, int attrID) {
        int position = attrColumnMap.getColumnIndex(attrID);
        for (int nodeIndex = 0; nodeIndex < valueList.get_node_count(); nodeIndex++) {
            CsOIDValue node = valueList.get_node(nodeIndex);
            OIDObjectRowList row = (OIDObjectRowList) getRowObjectByID(node.get_oid());
            if (row == null) {
                row = new OIDObjectRowList(node.get_oid());
                addRow(row);
            }
            row.setAt(position, node.value);
        }
    }
}
