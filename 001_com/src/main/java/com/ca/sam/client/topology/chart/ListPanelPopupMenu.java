package com.ca.sam.client.topology.chart;

import com.ca.sam.client.topology.action.MenuControl;
import com.ca.sam.client.topology.action.TopoActionNames;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * A Helper class for displaying popup menu for the list panel
 *
 */
@SuppressWarnings("serial")
public class ListPanelPopupMenu extends TopoPopupMenu implements TopoActionNames {

	/**
	 * Subclasses supply doCreatePopup. EdgeListPanel syncs the chart selection there first.
	 */
	public ListPanelPopupMenu(JTable listTable, TopoChart chart, MenuControl.MenuType menuType) {
		super(listTable, chart, menuType);
	}
	
    /**
     * Prepare the popup based on the object currently selected
     * @param e 
     * 			Mouse event that triggered the popup
     * @return
     * 			Created popup menu
     */
    protected JPopupMenu createPopup( MouseEvent e ) {
   		// The chart's popup context is set before doCreatePopup runs, so the menu is built for the
   		// clicked list and type.
   		m_chart.setPopupContext(e, m_menuType, false);
   		return doCreatePopup (e);
    }
}
