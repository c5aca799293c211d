/*
 * A table model for the significance dialog. Editing a significance cell also writes the same
 * value into every other row that ends with the same Long ID. SignificanceEditDialog appends each
 * edge's target ID as that last element.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjRowList;

import java.util.List;

public class SignificanceDialogModel extends DefaultAttributeTableModel {
    static final long serialVersionUID = 1L;

    public SignificanceDialogModel(List<Number> attrIDList, List<ObjRowList> dataList)  {
        super(attrIDList, dataList);
    }

    @Override
    public void setValueAt(Object newValue, int rowIndex, int columnIndex) {
        // The edited row is stored first, and the loop below skips it.
        super.setValueAt(newValue, rowIndex, columnIndex);

        // If this applies to multiple rows, set them as well.
        AttributeColumn column = attrColumnMap.get(columnIndex);

        // Significance attribute
        if (AttributeID.TOPO_EDGE_SIGNIFICANCE == column.getAttrID()) {
            ObjRowList moddedRow = getRowAt(rowIndex);
            // The ID is the row's last element. For example, if rows A, B and C end with 7, 7 and
            // 9, setting A to 80 also sets B to 80 and leaves C alone.
            long lAntecID = ((Long) moddedRow.getAt(moddedRow.size() - 1)).longValue();

            // Loop through rows; for other rows with same antecedent ID, set appl property value.
            for (int iRow = 0; iRow < getRowCount(); ++iRow) {
                if (iRow != rowIndex) {
                    ObjRowList row = getRowAt(iRow);
                    Long rowAntecID = (Long) row.getAt(row.size() - 1);
                    // Calling super rather than this method keeps each copy from starting another
                    // pass over the rows.
                    if (lAntecID == rowAntecID.longValue())
                        super.setValueAt(newValue, iRow, columnIndex);
                }
            }
        }
    }
}
