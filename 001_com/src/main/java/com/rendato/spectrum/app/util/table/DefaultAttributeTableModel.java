package com.rendato.spectrum.app.util.table;

import com.rendato.spectrum.app.util.context.ApplicationContext;

import java.util.List;

/**
 * Attribute table model over a given attribute ID list and list of rows (ObjRowList), whose
 * values are in attribute ID list order.
 */
public class DefaultAttributeTableModel extends AbstractAttributeTableModel {
    private static final long serialVersionUID = 1L;

    public DefaultAttributeTableModel(List attrIDs, List rows) {
        this(null, attrIDs, rows);
    }

    public DefaultAttributeTableModel(ApplicationContext context, List attrIDs, List rows) {
        super(context);
        if (attrIDs != null) {
            for (int i = 0; i < attrIDs.size(); i++) {
                int attrID = ((Number) attrIDs.get(i)).intValue();
                attrIDList.add(Integer.valueOf(attrID));
                attrColumnMap.add(attrID);
            }
        }
        addRows(rows);
    }
}
