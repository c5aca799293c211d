/*
 * Shows a titled, bordered table of helpdesk ticket properties with toolbar buttons to create,
 * edit, delete, print and export them. setFields loads a TicketPropertiesList into three
 * structures that are then kept in step: the list in properties, the name-keyed map nameToProp,
 * and the table model rows, which are keyed by property name. Each add, modify or delete updates
 * all three and hands the list back to propList through setPropertySet. Toolbar clicks go through
 * actionPerformed, create and edit open a HelpdeskPropertyDialog given this panel and propList,
 * and valueChanged enables edit and delete from the current selection. setFields must be called
 * before any add, modify or delete, because propList starts out null.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.escalation.EscalationAction;
import com.ca.sam.common.escalation.TicketPropertiesList;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class is the properties panel for the escalation action dialog. This
 * panel allows the user to create, remove or edit a property.
 */
public class HelpdeskConfigPropertiesPanel extends JPanel implements ActionListener, ListSelectionListener {
	/**
	 * Need this to print to the debug log.
	 */
	public static String DEBUG_MODULE_NAME = "HelpdeskConfig";
	private static final long serialVersionUID = 1L;
	/**
	 * Fixed size of the outer margin rows and columns in TICKETPROPS_SIZES.
	 */
	private static final int BORDER = 10;
	/**
	 * Passed unchanged to every HelpdeskPropertyDialog this panel opens.
	 */
	private long domainID;
	/**
	 * Used both to look up the table config factory and to build the JTablePanel.
	 */
	private ApplicationContext context = new ClientApplicationContext("sam");

	// -1.0 fills the remaining space
	private static final double[][] TICKETPROPS_SIZES = { { BORDER, -1.0, BORDER },
			{ BORDER, -1.0, BORDER } };

	/**
	 * Rows are keyed by property name: removeRowAndFire and the RowAttribute changes both address
	 * a row by tp.name.
	 */
	private DefaultAttributeTableModel propsTableModel;
	private JTablePanel propsTablePanel;
	private JButton addPropBtn;
	private JButton editPropBtn;
	private JButton deletePropBtn;

	/**
	 * Stays null until setFields runs; setFields replaces a null argument with a new empty list.
	 */
	private TicketPropertiesList propList;
	/**
	 * Replaced by setFields, and passed back to propList through setPropertySet after every
	 * change.
	 */
	private List<TicketPropertiesList.TicketProperty> properties = new ArrayList<TicketPropertiesList.TicketProperty>();
	/*
	 * This hash allows quick retrieval of a Ticket property given the name.
	 */
	private final Map<String, TicketPropertiesList.TicketProperty> nameToProp = new HashMap<String, TicketPropertiesList.TicketProperty>();
	/**
	 * Forwarded to each HelpdeskPropertyDialog opened from this panel.
	 */
	private EscalationAction.ActionType propActionType;

	static {
		// Registers the debug module once per class load, so that the debugOn and maxDebugOn
		// checks can find it by name.
		DebugLog.addModule(DEBUG_MODULE_NAME, "HELPDESKCONFIG", "HelpdeskConfig", false);
	}

	public HelpdeskConfigPropertiesPanel(long domainID, EscalationAction.ActionType propActionType) {
		if (maxDebugOn())
			log("HelpdeskConfigPropertiesPanel: Constructor: propActionType " + propActionType);

		this.domainID = domainID;
		this.propActionType = propActionType;
		// Must run before the add call below, since propsTablePanel is only created inside this
		// method.
		initializePropertiesTable();

		// In the three-by-three grid, cell "1,1" is the centre, so the table fills all space
		// inside the BORDER margins.
		setLayout(new TableLayout(TICKETPROPS_SIZES));
		add(propsTablePanel, "1,1");
	}

	/*
	 * Initialize the table used to show helpdesk properties
	 */
	private void initializePropertiesTable() {
		TableConfig tableConfig = null;
		// If the config lookup throws, the error is logged, tableConfig stays null and the panel
		// is still built with a null config.
		try {
			TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
			ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
			TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
					"com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
			tableConfig = tableConfigFactory.newInstance("table-helpdesk-props-config", pc, context, null);
		} catch (Throwable e) {
			ErrorLog.logExceptionWithStack(e);
		}

		// Columns: label, name, required, datatype, property type
		List<Integer> attrIDList = new ArrayList<Integer>();
		attrIDList.add(Integer.valueOf(AttributeID.HELPDESK_ACTION_PROPERTYLABEL));
		attrIDList.add(Integer.valueOf(AttributeID.HELPDESK_ACTION_PROPERTYNAME));
		attrIDList.add(Integer.valueOf(AttributeID.HELPDESK_ACTION_PROPERTYREQD));
		attrIDList.add(Integer.valueOf(AttributeID.HELPDESK_ACTION_DATATYPE));
		attrIDList.add(Integer.valueOf(AttributeID.HELPDESK_ACTION_PROPERTYTYPE));

		// The model starts with no rows; setFields and addNewPropertyToList fill it.
		propsTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());
		propsTablePanel = new JTablePanel(propsTableModel, tableConfig, context);
		propsTablePanel.setPrintableName(getString("ListOfProperties"));
		propsTablePanel.autoSetColors(false);
		propsTablePanel.setBorder(BorderFactory.createTitledBorder(getString("ListOfProperties")));

		JAttributeTable table = (JAttributeTable) propsTablePanel.getTable();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		// Selection changes drive valueChanged, which is the only place that enables the edit and
		// delete buttons.
		table.getSelectionModel().addListSelectionListener(this);

		ComponentUtils.setPreferredSize(propsTablePanel.getScrollPane(), table, 25, 100);

		JToolBar toolBar = propsTablePanel.getToolBar();
		addPropBtn = new JButton();
		addPropBtn.setIcon(StandardLabels.CREATE_ICON);
		addPropBtn.setRolloverIcon(StandardLabels.CREATE_ROLLOVER_ICON);
		addPropBtn.setDisabledIcon(StandardLabels.CREATE_DISABLED_ICON);
		addPropBtn.setToolTipText(ResourceManager.getString("com.ca.sam.client.escalation.EscalationActionEditorDialog.CreatePropTT"));
		addPropBtn.setEnabled(true);
		addPropBtn.addActionListener(this);
		// Inserting at indices 0 to 4 puts these buttons ahead of anything the toolbar already
		// holds.
		toolBar.add(addPropBtn, 0);

		editPropBtn = new JButton();
		editPropBtn.setIcon(StandardLabels.EDIT_ICON);
		editPropBtn.setRolloverIcon(StandardLabels.EDIT_ROLLOVER_ICON);
		editPropBtn.setDisabledIcon(StandardLabels.EDIT_DISABLED_ICON);
		editPropBtn.setToolTipText(ResourceManager.getString("com.ca.sam.client.escalation.EscalationActionEditorDialog.EditPropTT"));
		// Edit and delete start disabled, because no row is selected yet.
		editPropBtn.setEnabled(false);
		editPropBtn.addActionListener(this);
		toolBar.add(editPropBtn, 1);

		deletePropBtn = new JButton();
		deletePropBtn.setIcon(StandardLabels.DELETE_ICON);
		deletePropBtn.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);
		deletePropBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
		deletePropBtn.setToolTipText(ResourceManager.getString("com.ca.sam.client.escalation.EscalationActionEditorDialog.DeletePropTT"));
		deletePropBtn.setEnabled(false);
		deletePropBtn.addActionListener(this);
		toolBar.add(deletePropBtn, 2);

		// Add the print button
		PrintButton pb = new PrintButton(this, (PrintableComponent) table);
		pb.setBorderPainted(false);
		toolBar.add(pb, 3);

		// Add the export button
		TableExportButton exportButton = new TableExportButton(table);
		toolBar.add(exportButton, 4);
	}

	public void setFields(TicketPropertiesList propList) {
		// Rows are cleared first so that loading a second list does not append to the rows of the
		// first.
		propsTableModel.removeAllRows();

		this.propList = propList;
		// With a null argument a new empty list is created and attached, so later adds have a
		// target, and the table stays empty.
		if (propList == null) {
			this.propList = new TicketPropertiesList();
			this.properties = new ArrayList<TicketPropertiesList.TicketProperty>();
			this.propList.setPropertySet(this.properties);
			return;
		}

		List<TicketPropertiesList.TicketProperty> properties = propList.getPropertySet();
		this.properties = properties;

		// A null property set is replaced by a new empty list, and no rows are added.
		if (properties == null) {
			this.properties = new ArrayList<TicketPropertiesList.TicketProperty>();
			return;
		}

		TicketPropertiesList.TicketProperty tp;

		ArrayList<PropertyDefnRow> newRows = new ArrayList<PropertyDefnRow>(properties.size());

		for (int i = 0; i < properties.size(); i++) {
			tp = properties.get(i);

			// Null entries are logged and skipped, so the table can end up with fewer rows than
			// the list has entries.
			if (tp == null) {
				ErrorLog.log("setFields: Ticket property (tp) is null ");
				continue;
			}

			nameToProp.put(tp.name, tp);
			// The stored label is treated as a resource key and resolved to display text;
			// addNewPropertyToList shows tp.label as given.
			String lbl = ResourceManager.getString(tp.label);
			PropertyDefnRow newRow = new PropertyDefnRow(tp.name, lbl, tp.proptype, tp.datatype, tp.bRequired);
			AttributeColumnMap acm = propsTableModel.getAttrColumnMap();

			// Column positions come from the attribute map, not from the order in which the
			// columns were declared.
			newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_PROPERTYLABEL), lbl);
			newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_PROPERTYNAME), tp.name);
			newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_PROPERTYTYPE), tp.proptype);
			newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_DATATYPE), tp.datatype);
			// The required cell is set only when the flag is true; for false it is left unset.
			if (tp.bRequired)
			{
				newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_PROPERTYREQD), tp.bRequired);
			}

			newRows.add(newRow);
		}
		// All rows are added with a single fire, not one event per row.
		propsTableModel.addRowsAndFire(newRows);

	}

	/**
	 * Adding a name that already exists replaces its map entry, while the list keeps both entries.
	 */
	public void addNewPropertyToList(TicketPropertiesList.TicketProperty tp) {
		properties.add(tp);
		propList.setPropertySet(properties);
		nameToProp.put(tp.name, tp);
		PropertyDefnRow newRow = new PropertyDefnRow(tp.name, tp.label, tp.proptype, tp.datatype, tp.bRequired);
		AttributeColumnMap acm = propsTableModel.getAttrColumnMap();
		newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_PROPERTYLABEL), tp.label);
		newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_PROPERTYNAME), tp.name);
		newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_PROPERTYTYPE), tp.proptype);
		newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_DATATYPE), tp.datatype);
		if (tp.bRequired)
		{
			newRow.setAt(acm.getColumnIndex(AttributeID.HELPDESK_ACTION_PROPERTYREQD), tp.bRequired);
		}

		propsTableModel.addRowAndFire(newRow);
	}

	/**
	 * The old entry is found by name, removed and the new one appended, so the property moves to
	 * the end of the list while its table row keeps its place.
	 */
	public void modifyPropertyInList(TicketPropertiesList.TicketProperty tp) {
		TicketPropertiesList.TicketProperty oldTp = nameToProp.get(tp.name);
		properties.remove(oldTp);

		properties.add(tp);
		propList.setPropertySet(properties);
		nameToProp.put(tp.name, tp);

		// Only the label and datatype cells of the row are refreshed; the required and property
		// type cells keep their old values.
		List<RowAttribute> changeList = new ArrayList<RowAttribute>(2);

		// Create two attributes
		Attribute attribute_value1 = new Attribute<>(AttributeID.HELPDESK_ACTION_PROPERTYLABEL, tp.label);
		Attribute attribute_value2 = new Attribute<>(AttributeID.HELPDESK_ACTION_DATATYPE, tp.datatype);

		// Create two row attributes, each containing an attribute
		RowAttribute row_attribute1 = new RowAttribute<>(tp.name, attribute_value1);
		RowAttribute row_attribute2 = new RowAttribute<>(tp.name, attribute_value2);

		// add the two row attributes to the list of row attributes
		changeList.add(row_attribute1);
		changeList.add(row_attribute2);

		// fire the list of updated attributes
		propsTableModel.changeRowsAndFire(changeList);

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Buttons are matched by identity against the fields created in initializePropertiesTable.
		if (e.getSource() == addPropBtn) {
			createProperty();
		} else if (e.getSource() == editPropBtn) {
			editProperty();
		} else if (e.getSource() == deletePropBtn) {
			deleteSelectedProperties();
		}
	}

	private void createProperty() {
		// Passes null as the property, where editProperty passes the selected one.
		HelpdeskPropertyDialog d = new HelpdeskPropertyDialog(domainID, this, propList, null, propActionType);
		d.setVisible(true);

	}

	private void editProperty() {
		TicketPropertiesList.TicketProperty selected = getSelectedProperty();
		HelpdeskPropertyDialog d = new HelpdeskPropertyDialog(domainID, this, propList, selected, propActionType);
		d.setVisible(true);

	}

	private TicketPropertiesList.TicketProperty getSelectedProperty() {
		String propName = null;

		// getSelectedRow returns -1 when nothing is selected, and then the method returns null.
		int row = propsTablePanel.getTable().getSelectedRow();
		if (row >= 0) {
			ManagedTableModel mtm = propsTablePanel.getManagedTableModel();
			propName = (String) mtm.getValueByAttrID(row, AttributeID.HELPDESK_ACTION_PROPERTYNAME);
		}

		if (propName != null) {

			// Returns null if the name shown in the row has no map entry.
			return nameToProp.get(propName);

		}
		return null;
	}

	private void deleteSelectedProperties() {

		// Reached only through the delete button, which valueChanged enables only when exactly one
		// row is selected and that property's proptype is "custom"; the code goes on to read
		// selected.name.
		TicketPropertiesList.TicketProperty selected = getSelectedProperty();
		properties.remove(selected);
		propList.setPropertySet(properties);
		nameToProp.remove(selected.name);
		propsTableModel.removeRowAndFire(selected.name);

	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Events that are still adjusting are skipped, and only events from this table's selection
		// model count.
		if (!e.getValueIsAdjusting() && e.getSource() == (propsTablePanel.getTable().getSelectionModel())) {
			// Example: with two rows selected, rc is 2, so both edit and delete end up disabled.
			int rc = propsTablePanel.getTable().getSelectedRowCount();
			editPropBtn.setEnabled(rc == 1);

			// By default, do not allow deleting a property from the table.
			// We will figure out later if we can enable the delete button.
			deletePropBtn.setEnabled(false);

			// Determine whether or not to enable the deletePropBtn
			// Only a selected property of type custom can be deleted.
			if (rc == 1) {
				TicketPropertiesList.TicketProperty selected = getSelectedProperty();
				// The comparison is exact and case-sensitive, so a proptype of "Custom" leaves
				// delete disabled.
				if (selected.proptype.equals("custom")) {
					deletePropBtn.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Fetch a resource string for the helpdesk configuration dialog.
	 * 
	 * @param tag
	 *            property name
	 * @return property value
	 */
	private static String getString(String tag) {
		// Resources are looked up under HelpdeskConfigDialog, not under this panel's class.
		return ResourceManager.getString(HelpdeskConfigDialog.class, tag);
	}

	protected boolean debugOn() {
		// True when any of the three debug level flags is set and this module is enabled;
		// maxDebugOn needs the maximum flag.
		return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
				&& DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	private boolean maxDebugOn() {
		return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	private void log(String text) {
		// Every message is tagged with this module's name and prefix so it can be told apart in
		// the shared debug log.
		DebugLog.log(DEBUG_MODULE_NAME, "(HELPDESKCONFIG) - " + text);
	}
}
