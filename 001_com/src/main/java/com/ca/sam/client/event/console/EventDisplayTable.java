/*
 * Adds per-column help to a table, shown in a popup when the user right-clicks the header. Long
 * cell values in every model column except the first are turned into HTML tool tips broken into
 * fixed-width lines. Help texts are registered by model column index with setColumnHelp and read
 * by the header listener installed in init, which both constructors call.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonTable;
import com.rendato.spectrum.app.swing.JPopupMenuDropShadow;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
/**
 *  Table similar to JCommonTable, with column help popups on the table header
 *  and wrapped tool tips for long cell values.
 *  
 */
public class EventDisplayTable extends JCommonTable
{

    static final long serialVersionUID = 1L;
            
    /**
     * Text longer than TOOLTIP_LIMIT characters is wrapped into lines of TOOLTIP_WIDTH. For a
     * 100-character value that gives lines of 40, 40 and 20, while a 59-character value stays on
     * one line. Both values are shared by all instances.
     */
    public static int TOOLTIP_LIMIT = 59;
    public static int TOOLTIP_WIDTH = 40;
    /**
     * Help text for each model column; stays null until the first setColumnHelp call.
     */
    protected String[] help = null;
	
        /** Creates a new instance of EventDisplayTable. */
	public EventDisplayTable() {
                init();
	}
	
        /** Creates a new instance of EventDisplayTable. */
	public EventDisplayTable(TableModel model)
	{
		super(model);
                init();
	}
        
        /**
         * The array is sized from the header's column count on the first call only. Indices that
         * are negative, or not below that count, are ignored, including columns added later.
         */
        public void setColumnHelp(int column,String helpText)
        {
            int count = getTableHeader().getColumnModel().getColumnCount();
            if(help == null){ help = new String[count]; }
            if((column > -1) && (column < count)){
                help[column]= helpText;
            }
        }
        
        private void init()
        {
            JTableHeader header = getTableHeader();
            // On a right click, converts the clicked view column to its model index, so help stays
            // with its column after the user reorders columns. A popup is shown only when that
            // column has help text; a click outside any column gives -1 and is skipped.
            header.addMouseListener( new MouseAdapter() 
                {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                   if (SwingUtilities.isRightMouseButton(e)){
                        JTableHeader header = (JTableHeader)e.getSource(); 
                        JTable table = header.getTable();
                        Point pt = e.getPoint();
                        int viewColumn = header.columnAtPoint(pt);
                        int column = table.convertColumnIndexToModel(viewColumn);
                        if(help != null && column >= 0 && column < help.length && help[column] != null)
                        {
                            JPopupMenuDropShadow menu = new JPopupMenuDropShadow();
                            menu.add(help[column]);
                            Component comp = e.getComponent();
                            menu.show(comp,pt.x,pt.y);      
                        }
                    }
                }
            });
        }
        
        /**
         * reimplements getTooltip so long cell values are wrapped over several lines.
         * @param e mouse event
         * @return tool tip text
         */
        @Override
        public String getToolTipText(MouseEvent e) 
        {
            // Model column 0, and points outside any column, fall back to the default tool tip.
            // For other columns the cell is read by view index; an empty value, or a point below
            // the last row, gives no tool tip.
            String tip = null;
            Point pt = e.getPoint();
            int col   = columnAtPoint(pt);
            int rcol = convertColumnIndexToModel(col);
            if(rcol > 0) {
                int row   = rowAtPoint(pt);
                Object value = (row < 0) ? null : getValueAt(row, col);
                String text = (value == null) ? "" : value.toString();
                int len = text.length();
                if (text.length()== 0) {
                    tip = null;
                } else if (len > TOOLTIP_LIMIT) { // line too long format 
                   
                   // Appends 40-character chunks, each followed by a line break, until at most 40
                   // characters remain; that remainder closes the HTML.
                   tip = "<html>"; 
                   while (len > TOOLTIP_WIDTH){
                       tip = tip + text.substring(0,TOOLTIP_WIDTH)+ "<br>";
                       text = text.substring(TOOLTIP_WIDTH);
                       len -= TOOLTIP_WIDTH;
                   }
                   tip += text + "</html>";
                }else {
                    tip = text;
                }
            } else {
                // default tool tip for the first column
               tip = super.getToolTipText(e);
            }
          
            return tip;
       }

}
