package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ArrayUtils;
import com.rendato.util.expression.parse.ParseContext;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Panel showing the available landscape domains in a table,
 * each with a checkbox to select it.
 */
public class SelectLandscapesTable extends JPanel implements TableModelListener, ActionListener, Disposable {

	private static final long serialVersionUID = 1L;
	/**
	 * Attribute ID for the checkbox column. Only this class sets its value, never the service
	 * items, and it is the only column made editable.
	 */
	private static final int LANDSCAPE_SELECTED_PSEUDOATTR = 75628665;
	
	private JAttributeTable landscapeTable;
	private JTablePanel tablePanel;
	private DefaultAttributeTableModel landscapeTableModel;
	private JPanel btnPanel;
	private JButton selectAllBtn;
	private JButton deSelectAllBtn;
	private ServiceStateTableModel sstm;
	private AttributeColumnMap attrColMap;

	/**
	 * Constructor
	 * @param appContext ApplicationContext
	 */
	public SelectLandscapesTable(ApplicationContext appContext) {
		// A width of 0 keeps the table's own preferred width.
		this(appContext, 0);
	}
	
	/**
	 * Constructor
	 * @param appContext ApplicationContext
	 * @param preferredWidth preferred width of the table, 0 to use the table's own width
	 */
	public SelectLandscapesTable(ApplicationContext appContext, int preferredWidth) {
		setLayout(new BorderLayout());
		TableConfig tableConfig = null;
		
		try {
			sstm = (ServiceStateTableModel) ContextFactory
						.getContextObject("ServiceStateTableModel", "global",
												appContext);
			TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
			ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
			TableConfigFactory tableConfigFactory =  (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext);
			tableConfig = tableConfigFactory.newInstance("table-landscapes-config", pc, appContext.getSubAppContext("topo"));
			
			attrColMap = new AttributeColumnMap();
			attrColMap.addAll(tableConfig.getAttributeList());
			// Added even when the table config omits it, because row lookups by domain ID read the
			// machine ID stored under this attribute.
			attrColMap.add(AttributeID.DOMAIN_ID);

			List landList = new ArrayList(0);
			// Removed only in dispose. Until then every change to the shared global service model
			// rebuilds this table.
			sstm.addTableModelListener(this);

			landscapeTableModel = new DefaultAttributeTableModel(appContext, attrColMap.getAttributeList(), landList);
			tablePanel = new JTablePanel(landscapeTableModel, tableConfig, appContext);
			tablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);	
			createTable();

		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		landscapeTable = (JAttributeTable)tablePanel.getTable();
		landscapeTable.clearSelection();
		landscapeTable.setRowSelectionAllowed(false);
		landscapeTable.setColumnSelectionAllowed(false);
		// Example with a row height of 16: 4 rows give rowCount 10 and maxHeight 160. With an
		// explicit width, 30 rows are capped at 20 rows, 320. With no width, 30 rows give 480.
		Dimension d = landscapeTable.getPreferredScrollableViewportSize();		
		// Size the table for at least 10 rows
		int rowCount = landscapeTable.getRowCount() < 10 ? 10 : landscapeTable.getRowCount();
		int maxHeight = rowCount * landscapeTable.getRowHeight();
		int preferredHeight = (int) d.getHeight();
		
		boolean adjust = false;
		// With no explicit width, the viewport is only shrunk to maxHeight when its preferred
		// height is larger. An explicit width always resets it and caps the height at 20 rows.
		if (preferredWidth == 0) {
			preferredWidth = (int) d.getWidth();
		} else {
			adjust = true;
			if (rowCount > 20) {
				maxHeight = 20 * landscapeTable.getRowHeight();
			}
		}
		
		if (((int) d.getHeight() > maxHeight) || adjust) {
			landscapeTable.setPreferredScrollableViewportSize(new Dimension(preferredWidth, maxHeight));		
		}
		
		add(tablePanel, BorderLayout.CENTER);
	}
	
	/**
	 * Get the ManagedTableModel for the selected landscape domains
	 * @return ManagedTableModel for the selected landscape domains
	 */
	public ManagedTableModel getManagedTableModel() {
		return tablePanel.getManagedTableModel();
	}

	/**
	 * Enable selection of the landscape domain
	 * @param domainID Id of the landscape domain
	 * @param select boolean if true, select landscape domain 
	 */
	public void selectLandscape(long domainID, boolean select) {
		Long id;
		
		// Find the domain in the table model
		for (int i = 0; i < landscapeTableModel.getRowCount(); i++) {
			// Only the first row with this ID is changed; an unknown ID changes nothing.
			id = (Long)landscapeTableModel.getValueByAttrID(i, AttributeID.DOMAIN_ID);
			if (id != null && id.equals(new Long(domainID))) {
				// Set the checkbox in the selected column for this domain
				landscapeTableModel.setValueByAttrID(select, i, LANDSCAPE_SELECTED_PSEUDOATTR);
				break;
			}
		}				
	}
	
	/**
	 * Set the editability of the table by enabling the select buttons
	 * @param editable boolean if true, enable buttons
	 */
	public void setEditable(boolean editable) {
		if (editable) {
			int[] editAttrs = { LANDSCAPE_SELECTED_PSEUDOATTR };
			landscapeTableModel.setEditableAttrIDs(editAttrs);
			// The button panel is built once and reused on later toggles, so listeners are never
			// added twice.
			if (btnPanel == null) {
				selectAllBtn = new JButton(StandardLabels.SELECTALL);
				selectAllBtn.addActionListener(this);
				deSelectAllBtn = new JButton(StandardLabels.DESELECTALL);
				deSelectAllBtn.addActionListener(this);
				btnPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
				btnPanel.add(selectAllBtn);
				btnPanel.add(deSelectAllBtn);
			}
			// Adding again at SOUTH replaces whatever component was there.
			add(btnPanel, BorderLayout.SOUTH);
			
		} else {
			// An empty array makes every column read-only, the checkboxes included.
			landscapeTableModel.setEditableAttrIDs(new int[0]);
			if (btnPanel != null) {
				remove(btnPanel);
			}
		}
	}
	
	/**
	 * Mark all landscapes selected or unselected
	 * @param select boolean if true, mark all landscapes selected, else unselected
	 */
	public void selectAllLandscapes(boolean select) {
		for (int i = 0; i < landscapeTableModel.getRowCount(); i++) {
			// Set the checkbox in the selected column for this domain
			landscapeTableModel.setValueByAttrID(select, i, LANDSCAPE_SELECTED_PSEUDOATTR);
		}			
	}
	
	/**
	 * Get the selected Landscape DomainIds
	 * @return long[] array of selected Landscape DomainIds
	 */
	public long[] getSelectedLandscapeIDs() {
		long[] domainIds = new long[0];
		ArrayList domains = new ArrayList();
		// Rows with no checkbox value count as unselected.
		for (int i = 0; i < landscapeTableModel.getRowCount(); i++) {
			Boolean selected = (Boolean)landscapeTableModel.getValueByAttrID(i, LANDSCAPE_SELECTED_PSEUDOATTR);
			if (selected != null && selected) {
				Long id = (Long)landscapeTableModel.getValueByAttrID(i, AttributeID.DOMAIN_ID);
				domains.add(id);
			}						
		}			
		// Sorted ascending so the result does not depend on row order. The array is empty when
		// nothing is checked.
		Collections.sort(domains);
		domainIds = ArrayUtils.asLongArray(domains);
		return domainIds;
	}
	
	/**
	 * This method is to always keep the landscapes listed up to date
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 */
	public void tableChanged(TableModelEvent event) {
		// Header-row events are ignored. Any other event from the service model rebuilds all rows.
		if (event.getFirstRow() == TableModelEvent.HEADER_ROW) {
			// Ignore header row change
		} else if (event.getSource() instanceof ServiceStateTableModel) {
			// Recreate table model
			createTable();
		}        
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The button fields stay null until setEditable(true), so no source matches before then.
		if (e.getSource() == selectAllBtn) {
			selectAllLandscapes(true);
		} else if (e.getSource() == deSelectAllBtn) {
			selectAllLandscapes(false);
		}
	}
	
	/**
	 * Remove listeners and dispose
	 */
	public void dispose() {
		// Detaches from the shared global service model before the rest of disposal.
		sstm.removeTableModelListener(this);
		Disposer.defaultDispose(this);
	}

	/**
	 * Create the table model
	 */
	public void createTable() {		
		List landList = new ArrayList(sstm.getRowCount());
		for (int i = 0; i < sstm.getRowCount(); i++) {
			ServiceStatusItem item = sstm.getService(i);
			// Only landscape service entries become rows; other services are skipped.
			if (item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)) {
				
				Model landscape = new Model(item.getMachineID().longValue(), attrColMap);
				landscape.setValueByAttrID(AttributeID.MODEL_NAME,item.getMachineName());
				landscape.setValueByAttrID(LANDSCAPE_SELECTED_PSEUDOATTR, 
						landscapeSelected(item.getMachineID()));
				landscape.setValueByAttrID(AttributeID.FAUX_SERVICE_STATE,item.getServiceState());	
				landscape.setValueByAttrID(AttributeID.DOMAIN_ID,item.getMachineID());   
				landList.add(landscape);
			}
		}
		// All rows are dropped, once each new row has read its old checkbox state, and rebuilt
		// from the current service list, so landscapes no longer listed disappear. Rows are added
		// in one call so listeners see a single change.
		landscapeTableModel.removeAllRows();
		landscapeTableModel.addRowsAndFire(landList);
	}
	
	/**
	 * Returns the checkbox state of the row whose machine ID equals domainID, or false when no row
	 * matches.
	 */
	private boolean landscapeSelected(long domainID) {
		boolean retval = false;
		Long id;
		
		// Get the domain in the table model
		for (int i = 0; i < landscapeTableModel.getRowCount(); i++) {
			id = (Long)landscapeTableModel.getValueByAttrID(i, AttributeID.DOMAIN_ID);
			if (id.longValue() == domainID) {
				Boolean selected = (Boolean)landscapeTableModel.getValueByAttrID(i, LANDSCAPE_SELECTED_PSEUDOATTR);
				retval = selected;
				break;
			}
		}				

		return retval;
	}	
}
