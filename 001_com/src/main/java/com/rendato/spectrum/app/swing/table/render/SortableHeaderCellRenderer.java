/*
 * Adds a sort-status icon to table headers. For a ManagedTableModel it maps the header's name to a
 * source column and asks the model for that column's sort level. It then picks an ascending or
 * descending icon for levels 0 to 2 and clears the icon in every other case. With other models the
 * icon is left as the superclass set it.
 */
package com.rendato.spectrum.app.swing.table.render;

import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.util.table.ManagedTableModel;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

/**
 * A DefaultHeaderCellRenderer that shows sort status.
 */
public class SortableHeaderCellRenderer extends DefaultHeaderCellRenderer {
    private static final long serialVersionUID = 1L;

    /**
     * Loaded once and shared by all instances of this renderer.
     */
    private static ImageIcon primaryAscendingImage = ImageMap.getImage("com/rendato/spectrum/app/images/sortpras2.gif");
    private static ImageIcon primaryDescendingImage = ImageMap.getImage("com/rendato/spectrum/app/images/sortprds2.gif");
    private static ImageIcon secondaryAscendingImage = ImageMap.getImage("com/rendato/spectrum/app/images/sortseas2.gif");
    private static ImageIcon secondaryDescendingImage = ImageMap.getImage("com/rendato/spectrum/app/images/sortseds2.gif");
    private static ImageIcon tertiaryAscendingImage = ImageMap.getImage("com/rendato/spectrum/app/images/sortteas2.gif");
    private static ImageIcon tertiaryDescendingImage = ImageMap.getImage("com/rendato/spectrum/app/images/sortteds2.gif");

    public SortableHeaderCellRenderer() {
        super();
        // Places the text to the left of the icon, so the sort icon appears after the column name.
        this.setHorizontalTextPosition(SwingConstants.LEFT);
    }

    /** @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The superclass prepares the label first. The icon is then set afterwards on this
        // renderer.
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        TableModel tm = table.getModel();
        if (tm != null && tm instanceof ManagedTableModel) {
            ManagedTableModel tableModel = (ManagedTableModel) tm;
            // The sort preference is keyed by source column index, found from the header's name.
            Integer sourceColumnIndex = tableModel.getColumnNameMap().get(table.getColumnName(column));
            // Uses -1 when the header name is not in the map. That value matches no branch below,
            // so the icon is cleared.
            int columnSortIndex = (sourceColumnIndex != null) ? tableModel.getColumnSortIndex(sourceColumnIndex.intValue()) : -1;

            ImageIcon sortImage = null;

            if (columnSortIndex == 0) {
                // columnSortIndex is the sort level, not a column index. For example, level 1 with
                // ascending true selects secondaryAscendingImage.
                if (tableModel.getIsAscending(columnSortIndex))
                    sortImage = primaryAscendingImage;
                else
                    sortImage = primaryDescendingImage;
            } else if (columnSortIndex == 1) {
                if (tableModel.getIsAscending(columnSortIndex))
                    sortImage = secondaryAscendingImage;
                else
                    sortImage = secondaryDescendingImage;
            } else if (columnSortIndex == 2) {
                if (tableModel.getIsAscending(columnSortIndex))
                    sortImage = tertiaryAscendingImage;
                else
                    sortImage = tertiaryDescendingImage;
            }
            // Null for unsorted columns or levels beyond 2. Setting it each time clears an icon
            // left behind when this shared renderer drew another header.
            setIcon(sortImage);
        }
        return component;
    }
}
