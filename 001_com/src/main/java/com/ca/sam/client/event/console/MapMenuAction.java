/*
 * Opens a dialog that maps each enumerated value of one target property to a raw attribute and a
 * raw value, and writes the result back on OK. The dialog table is prefilled from any map the
 * output panel already holds for that property, and its first column offers source property names
 * through MapCellEditor. Confirming builds a new EventRawMap, puts the list of its unique raw
 * attributes into the field the action came from, and hands the map to the panel through saveMap.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventAlertPropertyInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.SortedMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class MapMenuAction extends AbstractAction {
	static final long serialVersionUID = 1L;

	JTextField menuField;
    SortedMap<String, EventAlertPropertyInfo> sourceMap;
    SortedMap<String, List<String>> functionMap;
    EventWizardOutputTablePanel panel;
    EventAlertPropertyInfo usmProp;

    public MapMenuAction(Component comp, EventAlertPropertyInfo usmProperty,
    			SortedMap<String, EventAlertPropertyInfo> sourceMap, 
				SortedMap<String, List<String>> functionMap, 
				EventWizardOutputTablePanel panel) {
		
		// The component must be a JTextField; any other type fails this cast.
		menuField = (JTextField) comp;
		usmProp = usmProperty;
    	this.sourceMap = sourceMap;
		this.functionMap = functionMap;
		this.panel = panel;
        putValue(Action.NAME, ResourceManager.getString(MapMenuAction.class, "Map"));
        
        String tooltip = ResourceManager.getString(MapMenuAction.class, "MapTT");
        putValue(Action.LONG_DESCRIPTION, tooltip);
        putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

    public void actionPerformed(ActionEvent ev) {
    	JPanel mapPanel = new JCommonPanel();
		EventRawMap map = panel.findMap(usmProp.name);
		
    	EventAttributeTableModel model = new EventAttributeTableModel(2);
    	
    	// One row per entry of usmProp.values, in order: column 0 holds the raw attribute, column
    	// 1 the raw value and column 2 the entry's display text. If the stored map defines an
    	// entry, its existing mapping fills columns 0 and 1.
    	int row = 0;
		for (String val : usmProp.values) {
			model.setValueAt(new String(""), row, 0);
			String display = usmProp.getString(val);
			model.setValueAt(new String(display), row, 2);
			
			if (map != null) {
				int idx = map.isDefined(val);
				if (idx > -1) {
					String attr = map.getAttr(idx);
					model.setValueAt(new String(attr), row, 0);
					String mapping = map.getMapping(idx);
					model.setValueAt(new String(mapping), row, 1);
				}
			}
						
			row++;
		}

		// The visible height is four rows more than the entry count, capped at 21: 5 entries give
		// 9 rows and 30 give 21.
		int rowSize = row + 4;
		
		if (rowSize > 21) {
			rowSize = 21;
		}

		EventDisplayTable transTable = new EventDisplayTable(model);
		 
        JTableHeader header = transTable.getTableHeader();
        header.setVisible(true);
        header.setReorderingAllowed(false);
		
        TableColumn col0 = transTable.getColumnModel().getColumn(0);
        MapCellEditor mce0 = new MapCellEditor(sourceMap, null, transTable);
        col0.setCellEditor(mce0);
        col0.setMinWidth(100);
        
   		TableColumn col1 = transTable.getColumnModel().getColumn(1);
		col1.setMinWidth(200);
		
		TableColumn col2 = transTable.getColumnModel().getColumn(2);
		col2.setMinWidth(200);
	   
		transTable.setColumnHelp(0, ResourceManager.getString(MapMenuAction.class, "propHelp"));
		transTable.setColumnHelp(1, ResourceManager.getString(MapMenuAction.class, "valueHelp"));
		transTable.setColumnHelp(2, ResourceManager.getString(MapMenuAction.class, "enumHelp"));
		
		JScrollPane jcp = new JScrollPane(transTable, 
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		jcp.setBorder(BorderFactory.createEmptyBorder());
		ComponentUtils.setPreferredSize(jcp, transTable, rowSize, 70);
		
		mapPanel.add(jcp);
		
		Component parentComponent = menuField.getParent();
		String title = ResourceManager.formatString(MapMenuAction.class, 
			"Title", new Object[] {usmProp.displayName});
		
		int ret = JOptionPane.showConfirmDialog(parentComponent, 
				mapPanel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE); 
		
		if (ret == JOptionPane.OK_OPTION) {
			// Rows with a blank raw value are skipped. A blank attribute reuses the last non-blank
			// attribute above it, starting from row 0's attribute, so rows (A,1), ('',2), (B,3)
			// are stored under A, A and B.
			String raw = (String) model.getValueAt(0, 0);
			EventRawMap erm = new EventRawMap(usmProp.name);
			
			for (int i = 0; i < row; i++) {
				String val = (String) model.getValueAt(i, 1);
				if (val.trim().length() > 0) {
					String prop = (String) model.getValueAt(i, 0);
					if ((prop == null) || (prop.trim().length() == 0)) {
						prop = raw;
					} else {
						raw = prop;
					}
					
					// Row i still lines up with entry i of values because the rows were built in
					// that order.
					String usm = usmProp.values.get(i);
					erm.putRow(prop, val, usm);
				}
			}
			
			StringBuffer alist = new StringBuffer();
			alist.append(EventWizardOutputTablePanel.MAP_BEGIN);
			int j = 0;
			// The loop ends when getUniqueAttr returns null. Attributes A and B give MAP_BEGIN, A,
			// MAP_SEPARATOR, B, MAP_END.
			raw = erm.getUniqueAttr(j);
			
			while (raw != null) {
				if (j > 0) {
					alist.append(EventWizardOutputTablePanel.MAP_SEPARATOR);
				}
				alist.append(raw);
				j++;
				raw = erm.getUniqueAttr(j);
			}
			alist.append(EventWizardOutputTablePanel.MAP_END);
			
			menuField.setText(alist.toString());
            panel.saveMap(erm);
		}
	}
    
}
