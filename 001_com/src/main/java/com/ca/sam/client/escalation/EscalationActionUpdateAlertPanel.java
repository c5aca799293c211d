/*
 * Builds a Swing panel where the user picks alarm attributes from a fixed writable list, enters a
 * value for each, and collects them in a table that an escalation action will apply to an alert.
 * The constructor lays out the selector, the Add/Modify/Clear buttons and the table; when editing,
 * setFields parses the stored property-set XML and fills the table. actionPerformed and
 * valueChanged share the input widget and the table model and switch the Add, Modify and Delete
 * buttons between add mode and modify mode. Each row holds a label, display text, attribute id and
 * typed value, and populatePropertySets turns the rows back into at most one default PropertySet
 * carrying the ids that were loaded.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.SimpleAttributeInputWidget;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeUtils;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ArrayUtils;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.escalation.ActionPropertySets;
import com.ca.sam.common.escalation.EscalationAction;
import com.ca.sam.common.escalation.PropertySet;
import com.ca.sam.common.escalation.PropertySetParser;
import com.ca.sam.common.escalation.RuntimeParams;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class EscalationActionUpdateAlertPanel extends JPanel implements ActionListener, ListSelectionListener,RuntimeParamSelectionListener  {
    private static final long serialVersionUID = 1L;
	private static final int BORDER = 10;
    /**
     * Each panel builds its own context, and every lookup, widget and table in this panel uses it.
     */
    private ApplicationContext context = new ClientApplicationContext("sam");
    protected Dimension WIDGET_DIM;
	protected JTextField defWidget;
	// TableLayout sizes: -1.0 fills the remaining space, -2.0 uses the preferred size
	private static final double[][] ALERTPROPS_SIZES = {
	        {BORDER,-1.0,BORDER},
	        {BORDER,-2.0,BORDER,-2.0,BORDER,-1.0,BORDER}};
    /**
     * The property selector sits in cell "0,1": a preferred-size column followed by a border
     * column, and one preferred-size row between two border rows.
     */
    private static final double[][] SELECT_PROPERTY_SIZES = {
            {-2.0,BORDER},
            {BORDER,-2.0,BORDER}};

    /**
     * Attribute IDs offered in the property selector
     */
    public static final int[] WRITABLE_ATTRIDS = {
        AlarmAttrID.ANNOTATION,
        AlarmAttrID.ASSIGNED,
        AlarmAttrID.TICKET_ID,
        AlarmAttrID.ACKNOWLEDGED,
        AlarmAttrID.USERATTRIBUTE1,
        AlarmAttrID.USERATTRIBUTE2,
        AlarmAttrID.USERATTRIBUTE3,
        AlarmAttrID.USERATTRIBUTE4,
        AlarmAttrID.USERATTRIBUTE5,
        AlarmAttrID.USERATTRIBUTE6,
        AlarmAttrID.USERATTRIBUTE7,
        AlarmAttrID.USERATTRIBUTE8,
        AlarmAttrID.USERATTRIBUTE9,
        AlarmAttrID.USERATTRIBUTE10};
	
	 // PRIVATE MEMBERS
    /**
     * Panel holding the property selector, the buttons and the property table
     */
    private JPanel alertPropsPanel;         
    /**
     * Panel to hold the selected property table
     */
    private JTablePanel selectedPropsTablePanel; 
    /**
     * Widget to select a property and enter its value
     */
    private SimpleAttributeInputWidget propertyInput;
    /**
     * Panel to hold the property selector
     */
    private JPanel selectPropsPanel;   
    /**
     *  The "+" Add button for adding attribute to list 
     */
    private JButton addPropBtn;             
    /**
     *  The "/" Modify button for updating an attribute in the list 
     */
    private JButton updatePropBtn;          
    /**
     *  The "X" Clear button for clearing the entered value 
     */
    private JButton clearPropBtn;           
    /**
     *   Selected Ticket Properties
     */
    private DefaultAttributeTableModel selectedPropsTableModel;  
    /**
     *   Button for removing properties from selectedPropsTableModel 
     */
    private JButton deletePropBtn;          
    /**
     * Maps attribute ids to display names and value classes for labels, parsing and value entry;
     * looked up in the constructor from the application-scoped context.
     */
    protected AttributeConfig attrConfig;
    
    /**
     * Ids of the last non-null property set loaded by setUpdateAlertProperties, written back into
     * the set built by populatePropertySets so a saved edit keeps them; they stay 0 when no action
     * was loaded.
     */
    private long defProSetId;
    private long defActionPropId;
	
	/**
	 * Order matters: the table model must exist before setFields fills it, and the table is added
	 * to cell "1,5" only after it has been filled. Cells "1,1", "1,3" and "1,5" match the
	 * preferred, preferred and fill rows of ALERTPROPS_SIZES.
	 */
	public EscalationActionUpdateAlertPanel(long domainID, EscalationAction actionToEdit, String requestMethod){
		try {
			// Any failure here is only printed, and construction carries on.
			this.attrConfig =   (AttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", context);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// A single filling column between borders; the selector and buttons take their preferred
		// heights and the table gets the rest.
		alertPropsPanel = new JPanel(new TableLayout(ALERTPROPS_SIZES));
		createSelectPropsPanel();
        alertPropsPanel.add(selectPropsPanel, "1,1");
        
		// Add/Modify/Clear buttons
        addPropBtn = new JButton(StandardLabels.ADD);
        addPropBtn.setMnemonic(StandardLabels.ADD_HOTKEY);
        addPropBtn.setToolTipText(getString("AddPropTT"));
        addPropBtn.addActionListener(this);

        updatePropBtn = new JButton(StandardLabels.MODIFY);
        updatePropBtn.setMnemonic(StandardLabels.MODIFY_HOTKEY);
        updatePropBtn.setToolTipText(getString("UpdatePropTT"));
        updatePropBtn.addActionListener(this);

        clearPropBtn = new JButton(StandardLabels.CLEAR);
        // The Clear hotkey comes from the editor dialog's resources, while Add and Modify use the
        // standard hotkeys.
        clearPropBtn.setMnemonic(ResourceManager.getHotKey(EscalationActionEditorDialog.class, "Clear"));
        clearPropBtn.setToolTipText(getString("ClearPropTT"));
        clearPropBtn.addActionListener(this);
        
        // Right-aligned, with BORDER pixels between buttons and no vertical gap.
        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER,0 ));
        btnPanel.add(addPropBtn);
        btnPanel.add(updatePropBtn);
        btnPanel.add(clearPropBtn);

        alertPropsPanel.add(btnPanel, "1,3");
        
        // Selected properties table
        createSelectedPropsPanel();

        // Set fields - if opening for editing
        if (actionToEdit != null)
            setFields(actionToEdit);

        // Added after the optional setFields call, so an edited action shows its rows from the
        // start.
        alertPropsPanel.add(selectedPropsTablePanel, "1,5");

        setLayout(new BorderLayout());
        add(alertPropsPanel, BorderLayout.CENTER);

	}
	private void createSelectPropsPanel() {
        selectPropsPanel = new JPanel(new TableLayout(SELECT_PROPERTY_SIZES));

        // Ticket Property Option
        propertyInput = new SimpleAttributeInputWidget(this.context);
        // Combo-box changes reach actionPerformed through its attribute-selection branch.
        propertyInput.addCBActionListener(this);

        populateSelectPropertyCB();

        selectPropsPanel.add(propertyInput, "0,1");
    }
	/**
	 * Copies WRITABLE_ATTRIDS into the widget in order, so the selector offers exactly these
	 * attributes.
	 */
	private void populateSelectPropertyCB() {
        List<Integer> attrList = new ArrayList<Integer>();

        // Add writable attributes
        for (int i = 0; i < WRITABLE_ATTRIDS.length; i++) {
            attrList.add(WRITABLE_ATTRIDS[i]);
        }

        // Set options in the widget
        propertyInput.addAttrIDs(ArrayUtils.asIntArray(attrList));
    }	
	
	/**
	 * If the named table configuration cannot be loaded, the error is logged and the table is
	 * built with a null configuration.
	 */
	private void createSelectedPropsPanel() {
        TableConfig tableConfig = null;
        try
        {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext(); 
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            tableConfig = tableConfigFactory.newInstance("table-updatealertprops-config", pc, context, null);
        }
        catch(Throwable e)
        {
            ErrorLog.logExceptionWithStack(e);
        }
        
        // Define selectedPropsTableModel: attr label, value, attr id, resolved attr value
        List<Integer> attrIDList = new ArrayList<Integer>();
        // The column order is name, display text, attribute id and typed value. Rows are filled
        // through the model's AttributeColumnMap, so no other code depends on these positions.
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYNAME));
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_PROPERTYVALUE));
        attrIDList.add(new Integer(AttributeID.ESC_UNIQUEID));
        attrIDList.add(new Integer(AttributeID.ESC_ACTION_VALUETOKEN));

        selectedPropsTableModel =
            new DefaultAttributeTableModel(attrIDList, new ArrayList());

        selectedPropsTablePanel = new JTablePanel(selectedPropsTableModel, tableConfig, this.context);
        selectedPropsTablePanel.setPrintableName(getString("UpdateAlertAttributes"));
        selectedPropsTablePanel.autoSetColors(false);

        // Selected properties table
        selectedPropsTablePanel.setBorder(
            BorderFactory.createTitledBorder(getString("UpdateAlertAttributes")));
        JAttributeTable table = (JAttributeTable) selectedPropsTablePanel.getTable();
        table.setAutoResizeMode(JAttributeTable.AUTO_RESIZE_LAST_COLUMN);
        // Selection changes drive valueChanged, which enables the delete button and loads the
        // selected row into the selector.
        table.getSelectionModel().addListSelectionListener(this);
        ComponentUtils.setPreferredSize(selectedPropsTablePanel.getScrollPane(), table, 25, 100);

        // Delete button
        JToolBar toolBar = selectedPropsTablePanel.getToolBar();
        deletePropBtn = new JButton();
        deletePropBtn.setIcon(StandardLabels.DELETE_ICON);
        deletePropBtn.setRolloverIcon(StandardLabels.DELETE_ROLLOVER_ICON);          
        deletePropBtn.setDisabledIcon(StandardLabels.DELETE_DISABLED_ICON);
        deletePropBtn.setToolTipText(getString("DeletePropTT"));
        // Stays disabled until valueChanged sees exactly one selected row.
        deletePropBtn.setEnabled(false);
        deletePropBtn.addActionListener(this);
        // Indexes 0, 1 and 2 put delete, print and export ahead of anything already in the table's
        // toolbar.
        toolBar.add(deletePropBtn, 0);

        // add a print button
        PrintButton pb = new PrintButton(this, (PrintableComponent) table);
        pb.setBorderPainted(false);
        toolBar.add(pb, 1);

        // add an export button
        TableExportButton exportButton = new TableExportButton(table);
        toolBar.add(exportButton, 2);
    }
	/** Parses the property sets of the escalation action and populates the property table
	 * shown in the Edit Dialog.
	 * */
	 public void setFields(EscalationAction action)
	    {
		//List of propertysets 
	        List<PropertySet> parsedPropSets = new ArrayList<PropertySet>();
	        // With no stored property sets the table stays empty and the stored ids keep their
	        // current values.
	        if(action.getAlertPropertySets() == null){
	        	return;
	        }
	        for(ActionPropertySets aps : action.getAlertPropertySets()){
	            PropertySet ps = PropertySetParser.ParsePropertySetXML(aps.getPropertySetXml());
	            // If one set fails to parse, the method returns before anything is added, so sets
	            // parsed earlier are dropped too.
	            if(ps == null){
	                ErrorLog.log("EscalationActionUpdateAlertPanel:setFields: Parsed propertyset is null");
	                return;
	            }
	            ps.setCriteriaXml(aps.getCriteriaXml());
	            ps.propSetId = aps.getPropertySetID();
	            // The stored ids travel on the parsed set so setUpdateAlertProperties can copy
	            // them into defProSetId and defActionPropId.
	            ps.actionPropId = aps.getActionPropertyID();
	            parsedPropSets.add(ps);
	        }
	        setUpdateAlertProperties(parsedPropSets);
	    }
	/**
	 * Appends the properties of every non-null set to the one table. The ids are overwritten on
	 * each pass, so the last non-null set wins; for sets with ids 5 then 7, defProSetId ends as 7.
	 */
	private void setUpdateAlertProperties(List<PropertySet> propertySets){
	    for(int i = 0; i<propertySets.size(); i++){
	        PropertySet ps  = propertySets.get(i);
	        if(ps != null){
	            defProSetId = ps.propSetId;
	            defActionPropId = ps.actionPropId;
	            populateSelectedPropsTable(ps.getPropertyList(),selectedPropsTableModel);    
	        }
	    }
	}
	
	/**
	 * Each property name must be a decimal attribute id, or Integer.parseInt throws. The display
	 * text is the stored value, shown as the localized Yes label when a Boolean attribute holds
	 * "true" in any case and as No otherwise. The typed value is parsed from the text after
	 * resource-key replacement. All rows are added with one model event.
	 */
	private void populateSelectedPropsTable(List<PropertySet.Property> properties, DefaultAttributeTableModel tableModel) 
    {
        // The current row count only sets the list's initial capacity; rows already in the model
        // are kept.
        ArrayList<TicketPropertyRow> newRows = new ArrayList<TicketPropertyRow>(tableModel.getRowCount());
        for(int i=0;i<properties.size(); i++){
            PropertySet.Property ticketProp = properties.get(i);
            if(ticketProp != null){
                int attrId = Integer.parseInt(ticketProp.getName());
                String label = attrConfig.getAttributeName(attrId);
                Object propValue = null;
                String propValueStr =  "";
                if(ticketProp.getValue() != null){
                    propValueStr = ticketProp.getValue().toString();
                    if(attrConfig.getAttrProperties(attrId).valueClass.equals(Boolean.class)){
                    	if(propValueStr.equalsIgnoreCase("true"))
                    		propValueStr = new String(ResourceManager.getString(StandardLabels.YES));
                    	else
                    		propValueStr = new String(ResourceManager.getString(StandardLabels.NO));
                    }
                    try {
            			// If parsing throws, the typed value stays null and the row keeps its
            			// display text, so populateTicketProperties later saves that text instead.
            			propValue = AttributeUtils.parseAttrValue(EscalationAction.parseTextAreaForResKeyReplacement(ticketProp.getValue().toString()), attrConfig.getAttrProperties(attrId).valueClass);
                    	propValueStr = EscalationAction.parseTextAreaForResKeyReplacement(propValueStr);
            		}
            		catch (Exception ex) {
            			ErrorLog.log("exception while parsing attr value for " + label);
            			propValue = null;
            		}
                }
                else
                {
                    // A null value is only logged, and the row is still added with empty display
                    // text and a null typed value.
                    ErrorLog.log("Property value is null for "+ label);
                }
                // attr label, value, attr id, resolved attr value  
                TicketPropertyRow newRow =
                            new TicketPropertyRow(label, propValueStr, null, null);
                AttributeColumnMap acm = tableModel.getAttrColumnMap();
                newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), label);
                newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), propValueStr);
                newRow.setAt(acm.getColumnIndex(AttributeID.ESC_UNIQUEID),new Integer(attrId));
                newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN), propValue);

                newRows.add(newRow);
            }
        }
        // One event for the whole batch instead of one per row.
        tableModel.addRowsAndFire(newRows);
    }
	
	/**
	 * Dispatches on the event source: Add, Modify, Clear, Delete, or a change in the attribute
	 * combo box.
	 */
	public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addPropBtn)
        {
            int attrID = propertyInput.getAttrID();
            // An attribute id of 0 means nothing is selected, so nothing is added.
            if (attrID == 0) return;

            // Get value from GUI
            Class clazz = attrConfig.getAttributeClass(attrID);
            String item = attrConfig.getAttributeName(attrID);

            // The value is read as the attribute's configured class, so a Boolean attribute yields
            // a Boolean here and is stored typed in the last column while the display column shows
            // Yes or No.
            Object propValue = propertyInput.getValueObject(clazz);
            Object propValueStr = propValue;

            TicketPropertyRow newRow = new TicketPropertyRow(item, propValue.toString(), null, null);
            
            if(propValue instanceof Boolean){
            	if((Boolean)propValue)
            		propValueStr = new String(ResourceManager.getString(StandardLabels.YES));
            	else
            		propValueStr = new String(ResourceManager.getString(StandardLabels.NO));
            }
            // attr label, value, attr id, resolved attr value  
            AttributeColumnMap acm = selectedPropsTableModel.getAttrColumnMap();
            newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYNAME), item);
            newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_PROPERTYVALUE), propValueStr);
            newRow.setAt(acm.getColumnIndex(AttributeID.ESC_UNIQUEID),new Integer(attrID));
            newRow.setAt(acm.getColumnIndex(AttributeID.ESC_ACTION_VALUETOKEN), propValue);
            selectedPropsTableModel.addRowAndFire(newRow);
            // The attribute now has a row, so the selector switches to modify mode.
            addPropBtn.setEnabled(false);
            updatePropBtn.setEnabled(true);
            
        } else if (e.getSource() == updatePropBtn)
        {
            int attrID = propertyInput.getAttrID();
            if (attrID == 0) return;

            // Get value from GUI
            Class clazz = attrConfig.getAttributeClass(attrID);
            String item = attrConfig.getAttributeName(attrID);

            Object propValue = propertyInput.getValueObject(clazz);
            Object propValueStr = propValue;
            
            //Update the existing row in the table
            TicketPropertyRow oldItem = (TicketPropertyRow)selectedPropsTableModel.getRowObjectByID(item);
            // Sets the row object's raw text, then the change list below updates the display and
            // typed columns through the model so listeners are notified.
            oldItem.setPropertyValue(propValue.toString());
            if(propValue instanceof Boolean){
            	if((Boolean)propValue)
            		propValueStr = new String(ResourceManager.getString(StandardLabels.YES));
            	else
            		propValueStr = new String(ResourceManager.getString(StandardLabels.NO));
            }
            // Both changes target the same row by label: one for the display text (Yes/No for
            // Booleans) and one for the typed value.
            List<RowAttribute> changeList = new ArrayList<RowAttribute>(2);
            Attribute attribute_value1 = new Attribute<Object>(AttributeID.ESC_ACTION_PROPERTYVALUE, propValueStr);
            Attribute attribute_value2 = new Attribute<Object>(AttributeID.ESC_ACTION_VALUETOKEN, propValue);
            RowAttribute row_attribute1 = new RowAttribute<String>(item, attribute_value1);
            changeList.add(row_attribute1);
            RowAttribute row_attribute2 = new RowAttribute<Object>(item, attribute_value2);
            changeList.add(row_attribute2);
            selectedPropsTableModel.changeRowsAndFire(changeList);
        }
        else if (e.getSource() == this.clearPropBtn)
        {
            // Clears only the entered value; the chosen attribute and the button states stay as
            // they are.
            propertyInput.clearWidgetValue();
        } 
        else if (e.getSource() == this.deletePropBtn)
        {
            doPropertyDelete();
            propertyInput.resetWidget();
            // After a delete no row is loaded, so Modify is disabled; the Add button's state is
            // left unchanged.
            updatePropBtn.setEnabled(false);            
        }
        else if (e.getSource() == propertyInput.getAttributeCB())
        {
            // Attribute selection changed
            AttributeValueInputWidget.AttrItem currSelection =  (AttributeValueInputWidget.AttrItem)propertyInput.getAttributeCB().getSelectedItem();
            // An id of 0 leaves the button states as they were.
            int attrID = currSelection.getAttrID();
            if (attrID == 0) return;
            // Attaches the runtime-parameter popup to whichever value editor the widget now shows
            // for this attribute.
            loadPopUpMenu();
            String item = attrConfig.getAttributeName(attrID);
            // If the attribute already has a row, its display text is loaded and the panel
            // switches to modify mode; otherwise it switches to add mode, so each attribute
            // normally has at most one row.
            TicketPropertyRow oldItem = (TicketPropertyRow) selectedPropsTableModel.getRowObjectByID(item);
            if(oldItem != null){
               propertyInput.setWidgets(attrID,oldItem.getPropertyValue());
               addPropBtn.setEnabled(false);
               updatePropBtn.setEnabled(true);
            }else{
               addPropBtn.setEnabled(true);
               updatePropBtn.setEnabled(false);
            }
        }
    }
	/**
	 * Collects the name-column value of every selected row and removes those rows by that key in
	 * one call; returns at once if nothing is selected.
	 */
	private void doPropertyDelete() {
        // Get selected row
        int[] rows = selectedPropsTablePanel.getTable().getSelectedRows();
        if (rows == null || rows.length == 0) return;

        // Get list of property rows
        List<String> selected = new ArrayList<String>();
        ManagedTableModel mtm = selectedPropsTablePanel.getManagedTableModel();
        for(int i = 0; i < rows.length; i++) {
            selected.add((String)mtm.getValueByAttrID(rows[i], AttributeID.ESC_ACTION_PROPERTYNAME));
         }
        // Delete selected attributes
        selectedPropsTableModel.removeRowsAndFire(selected);
    }
	/**
	 * Ignores events while the selection is still adjusting. Delete is disabled first and
	 * re-enabled only when exactly one row is selected, so with several rows or none selected it
	 * stays off.
	 */
	public void valueChanged(ListSelectionEvent e) {
        if (!e.getValueIsAdjusting() && e.getSource() ==  selectedPropsTablePanel.getTable().getSelectionModel())
        {
            int rc = selectedPropsTablePanel.getTable().getSelectedRowCount();
            deletePropBtn.setEnabled(false);
            // Selected a row
            if (rc ==1)
            {
            	Integer selectedAttrId = getSelectedPropertyId();
            	Object selectedVal = getSelectedValue();
            	//update this selection in the panel above
            	propertyInput.setWidgets(selectedAttrId, selectedVal);
            	loadPopUpMenu();
                deletePropBtn.setEnabled(true);
                addPropBtn.setEnabled(false);
                updatePropBtn.setEnabled(true);
            }
        }
    }
	/**
	 * The value editor is either a text component or a scroll pane wrapping one; for any other
	 * editor no popup is attached. This panel is passed as the RuntimeParamSelectionListener.
	 */
	private void loadPopUpMenu() {
		 JComponent valueField = propertyInput.getValueComponent();
         JComponent vc;
         if (valueField instanceof JScrollPane)
         {
             JScrollPane scrollPane = (JScrollPane)valueField;
             vc= (JComponent)scrollPane.getViewport().getView();
         } else if(valueField instanceof JTextComponent) vc = valueField;
         else vc = null;
         if(vc != null){
        	 new EscalationActionEditorDialog.ParameterPopupMenu(this, vc);
         }
   }
	
	/**
	 * Returns the attribute id of the lead selected row, or null when no row is selected.
	 */
	private Integer getSelectedPropertyId() {
	        Integer propId = null;
	        int row = selectedPropsTablePanel.getTable().getSelectedRow();
	        if (row >= 0)
	        {
	            ManagedTableModel mtm = selectedPropsTablePanel.getManagedTableModel();
	            propId = (Integer) mtm.getValueByAttrID(row, AttributeID.ESC_UNIQUEID);
	        }
	        return propId;
	    }  
	private Object getSelectedValue() {
	        Object propValueStr = null;
	        int row = selectedPropsTablePanel.getTable().getSelectedRow();
	        if (row >= 0)
	        {
	            ManagedTableModel mtm = selectedPropsTablePanel.getManagedTableModel();
	           propValueStr = mtm.getValueByAttrID(row, AttributeID.ESC_ACTION_PROPERTYVALUE);
	        }
	        return propValueStr;
	    }       
	/**
     *  Returns a list of "ticket property" propertySets 
     */
    public List<PropertySet> populatePropertySets()
    {
        List<PropertySet> propertySets = new ArrayList<PropertySet>();
        PropertySet propertySet = null;
        int rc = selectedPropsTablePanel.getTable().getRowCount();
        if(rc > 0){
            propertySet = populateTicketProperties(selectedPropsTablePanel);
            propertySet.setDefaultPropSet(true);
            propertySet.propSetId = defProSetId;
            propertySet.actionPropId = defActionPropId;
            propertySets.add(propertySet);
        }
        return propertySets;
    }
    
	/**
	 * Builds one Property per table row, named by the decimal attribute id, with the value, after
	 * resource-label replacement, held as the propName of a RuntimeParams.
	 */
	private PropertySet populateTicketProperties(JTablePanel propsTablePanel)
    {
        PropertySet propertySet = new PropertySet();
        Integer propName;
        Object propValue;

        int rc = propsTablePanel.getTable().getRowCount();
        ManagedTableModel mtm = propsTablePanel.getManagedTableModel();

        // Get list of properties
        List<PropertySet.Property> propList = new ArrayList<PropertySet.Property>();

        for (int i = 0; i < rc; i++)
        {
            propName = (Integer)mtm.getValueByAttrID(i, AttributeID.ESC_UNIQUEID);
            // Saves the typed resolved value, not the display text, unless the resolved value is
            // null. A Boolean is therefore saved as "true" or "false" rather than its Yes/No label.
            propValue = mtm.getValueByAttrID(i, AttributeID.ESC_ACTION_VALUETOKEN);
            if (propValue == null)
                propValue = mtm.getValueByAttrID(i, AttributeID.ESC_ACTION_PROPERTYVALUE);
            // Throws if both the typed value and the display text are null.
            propValue = EscalationAction.parseTextAreaForResLabelReplacement(propValue.toString());
            RuntimeParams rp = new RuntimeParams();
            rp.setPropName(propValue.toString());
            // Property is an inner class and needs an enclosing PropertySet; a new throwaway
            // instance is used, not propertySet.
            PropertySet.Property property = (new PropertySet()).new Property(propName.toString(), rp, false);

            // Add new Property
            propList.add(property);
        }

        propertySet.setPropertyList(propList);

        return propertySet;
    }
	
	/**
	 * Inserts each parameter, each followed by a space, at the component's caret. If an insert
	 * throws BadLocationException the rest are skipped and the inserts already made stay.
	 */
	public void setSelectedRuntimeParams(List<RuntimeParams> selectedParams, JTextComponent tc) {
        // insert the selected params at the caret position of the text component
        try
        {
            for(int i = 0;i<selectedParams.size(); i++){
                tc.getDocument().insertString(tc.getCaretPosition(),selectedParams.get(i).toString()+" ",null);
            }
        }
        catch (BadLocationException ex)
        {
            ErrorLog.logExceptionWithStack(ex);
        }
    }
	   /**
	    * Reads from this class's resource bundle; used for tooltips, the table title and the
	    * printable name.
	    */
	   private static String getString(String tag)
	    {
	        return ResourceManager.getString(EscalationActionUpdateAlertPanel.class, tag);
	    }
}
