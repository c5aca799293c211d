/*
 * Decides whether a cell shows the offline link: for a JTable cell it depends only on whether the
 * table reports the cell editable, while a field cell must also have an OFFLINE attribute that
 * maps to a managed admin status.
 */
package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.widget.FieldComponent;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.render.RenderContext;

import javax.swing.JTable;

/**
 * Renderer for the offline hyperlink cell. The link is only displayed for
 * editable cells whose admin status is a managed status.
 */
public class OfflineCellRenderer extends AttributeTableEditCellRenderer {

    private static final long serialVersionUID = 1L;


    public OfflineCellRenderer() {
        super();
    }

    public OfflineCellRenderer(boolean isSelectable) {
        super(isSelectable);
    }

    protected boolean displayLink(JTable table, Object value, int row, int column) {
        return table.isCellEditable(row, column);
    }

    protected boolean displayLink(FieldComponent fc, RenderContext context) {
        // The OFFLINE attribute holds an ordinal that fromOrdinal turns into an AdminStatusType;
        // only a managed status defers to the cell's editability, and any other status hides the
        // link.
        int ci_offline = (Integer) context.getAttrValue(AttributeID.OFFLINE);
        AdminStatusType ast = AdminStatusType.fromOrdinal(ci_offline);
        if (AdminStatusType.isManagedStatus(ast)) {
            return fc.isCellEditable(context);
        } else {
            return false;
        }
    }

}
