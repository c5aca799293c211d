/*
 * Chart popup menu that adds nothing to TopoPopupMenu and passes the table, chart and menu type
 * straight to it.
 */
package com.ca.sam.client.topology.chart;

import com.ca.sam.client.topology.action.MenuControl;

import javax.swing.JTable;

/**
 * A Popup menu for the chart
 *
 */
@SuppressWarnings("serial")
public class ChartPopupMenu extends TopoPopupMenu {

	public ChartPopupMenu(JTable listTable, TopoChart chart, MenuControl.MenuType menuType) {
		super(listTable, chart, menuType);
	}
}
