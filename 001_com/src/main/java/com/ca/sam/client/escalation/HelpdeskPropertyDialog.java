/*
 * Modal Swing dialog that creates or edits one helpdesk ticket property: its name, label, list or
 * text-area input type, required and create flags, allowed values, default value, data type
 * mapping and hint. The constructor builds the widgets through initializePanel, fills the
 * available-values list with the frequently used entries of propList's default value set, fills
 * the data type combo, and copies propToEdit into the fields when editing. The dialog listens to
 * selectedValuesLM, so every change to the chosen allowed values rebuilds the default-value combo.
 * OK runs create, which validates and hands a new TicketProperty to the parent panel. The More
 * button opens a selection dialog whose choices come back through setSelectedRuntimeParams.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.JFilterList;
import com.rendato.spectrum.app.swing.list.JLeftRightList;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.CreateModelPanel;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.escalation.EscalationAction;
import com.ca.sam.common.escalation.RuntimeParams;
import com.ca.sam.common.escalation.TicketPropertiesList;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

/**
 * Acts as ActionListener for the buttons and radio buttons, as the callback target of the runtime
 * parameter selection dialog, and as ListDataListener on the selected-values model.
 */
public class HelpdeskPropertyDialog extends DDialog implements ActionListener, RuntimeParamSelectionListener, ListDataListener
{
	// flag to control logging for this class
	public static String DEBUG_MODULE_NAME = "HelpdeskConfig";
	
	static
	{
		// Registers the module name with DebugLog when the class loads, so debugOn and maxDebugOn
		// can query it.
		DebugLog.addModule(DEBUG_MODULE_NAME, "HELPDESKCONFIG", "HelpdeskConfig", false);
	}
	
	private static final long serialVersionUID = 1L;

	private static final int BORDER = 10;

	/**
	 * Shared by all instances and derived once from the first label's font in initializePanel,
	 * then reused by later dialogs.
	 */
	private static Font boldFont = null;
		
	// layout sizes definition
	private static final double SIZES[][] = new double[][] { {BORDER, -1, BORDER}, {BORDER, -1, 2, -2, BORDER}};
	/**
	 * Rows 1, 3, 5, 7, 9 and 11 hold, in order, the name row, value-type row, allowed-values
	 * panel, default/data-type row, hint row and required-field legend, as placed in
	 * initializePanel.
	 */
	private static final double PROPERTY_SIZES[][] = new double[][] { {BORDER, -1, BORDER},
	    {BORDER, -2, BORDER, -2, BORDER, -1, BORDER, -2, BORDER, -2, BORDER, -2, BORDER} };
	/**
	 * Columns 1, 3, 5 and 7 take label, field, label, field; the layout is reused for both the
	 * name row and the default value row.
	 */
	private static final double NAME_SIZES[][] = 
	{
		{BORDER,-2, BORDER, -2, BORDER, -2, BORDER, -2, BORDER},
	    {-2} // column
	};

	// layout sizes definition
	private static final double VALUE_SIZES[][] = 
	{
		{BORDER,-2, BORDER, -2, 1, -2, 125, -2, 3, -2, BORDER, -2, 3, -2, BORDER, BORDER},
	    {-2} // column
	};
	
	// layout sizes definition
	private static final double HINT_SIZES[][] = new double[][] { {BORDER,-2, BORDER, -1, BORDER}, {-2}};

	
	/** The button to accept the changes */
	private JButton okButton;

	/** The button to cancel the changes */
	private JButton cancelButton;
	
	/** The main panel. */
	private JPanel mainPanel;

	/** The property name entry text field */
	private JTextField propNameTF;

	/** The property label entry text field */
	private JTextField propLabelTF;

	/** The radio button for list */
	private JRadioButton listRB;

	/** The radio button for text */
	private JRadioButton textRB;
	
	/** The the propety is required */
	private JCheckBox reqdChkB;
	
	/** The the propety can be customized by the user */
	private JCheckBox createChkB;
	
	/** The left/right list to select/unselect property allowable values */
	private JLeftRightList valueList;
	
	/** The list model for the currently selected property values */
	private SortedListModel selectedValuesLM;

	/** The list model for frequently used property names */
	private SortedListModel availableValuesLM;
	
	/** The selected list */
	private JFilterList selectedValuesList;

	/** The unselected list */
	private JFilterList availableValuesList;
	
	/** The add button for adding new entries */
	private JButton createBtn;
	
	/** The more button to display full list of custom properties */
	private JButton moreBtn;

	/** The defaultValue combo box */
	private JComboBox defaultValueCB;
	
	/** The defaultValue text area */
	private JTextField defaultValueTF;
	
	/** The dataTypeMapping combo box */
	private JComboBox dataTypeMappingCB;
	
	/** The hint text field */
	private JTextField hintTF;
	
	/** The existing ticket property list */
	private TicketPropertiesList propList;
	
	/**
	 * Receives the finished property, through modifyPropertyInList in edit mode or
	 * addNewPropertyToList in create mode.
	 */
	private HelpdeskConfigPropertiesPanel parentPanel;
	
	/**
	 * Null means create mode; non-null means edit mode, where the name field is read-only and the
	 * duplicate check in validateInput is skipped.
	 */
	private TicketPropertiesList.TicketProperty propToEdit;
	
	/**
	 * Holds the last chosen default value across rebuilds of the default combo, so the choice is
	 * restored after the allowed values change.
	 */
	private Object currSelection;
		
	/**
	 * Bring up this dialog form from the select table list.
	 * 
	 * @param domainID
	 *            The ID of the domain within which we are viewing the
	 *            parameters.
	 * @param parentComponent
	 *            The parent component for the dialog
	 */
	public HelpdeskPropertyDialog(long domainID, HelpdeskConfigPropertiesPanel parentComponent, 
			TicketPropertiesList propList, TicketPropertiesList.TicketProperty propToEdit, EscalationAction.ActionType propActionType)
	{
		// The title is picked from the action type: create ticket, update ticket, and any other
		// type gets the announcement title. getString is static, so it can run before super.
		super(parentComponent, propActionType == EscalationAction.ActionType.CREATE_TICKET ? getString("TicketPropertyEditor") :
			propActionType == EscalationAction.ActionType.UPDATE_TICKET ? getString("UpdateTktPropertyEditor") :
				getString("AnnouncementPropertyEditor"), true);

		if (maxDebugOn())
			log("HelpdeskPropertyDialog : propActionType = " + propActionType + ", propList=" + propList + ", propToEdit=" + propToEdit);
		
		this.parentPanel = parentComponent;
		this.propList = propList;
		this.propToEdit = propToEdit;
		
		getContentPane().setLayout(new TableLayout(SIZES));

		mainPanel = new JPanel(new TableLayout(PROPERTY_SIZES));

		// Must run before the rest of the constructor, because it creates availableValuesLM and
		// dataTypeMappingCB, which are filled below.
		initializePanel();

		getContentPane().add(mainPanel, "1,1");

		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		
		/** The button to accept the changes */
		okButton = new JButton(StandardLabels.OK);
		okButton.setMnemonic(StandardLabels.OK_HOTKEY);
		okButton.addActionListener(this);

		/** The button to cancel the changes */
		cancelButton = new JButton(StandardLabels.CANCEL);
		cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
		cancelButton.addActionListener(this);
		
		btnPanel.add(okButton);
		btnPanel.add(cancelButton);
		
		// Add the ok/cancel buttons.
		getContentPane().add(btnPanel, "1,3");

		// With no property list the constructor returns here, before the value lists are filled
		// and before pack and positioning.
		if (propList == null)
		{
			ErrorLog.log ("HelpdeskPropertyDialog: propList is null");
			return;
		}
		
		List<RuntimeParams> dataValueList = propList.getDefaultValueSet();
		
		if (dataValueList != null)
		{
			for (int i=0; i<dataValueList.size(); i++)
			{
				RuntimeParams rt = dataValueList.get(i);
				// Only frequently used values start in the available list; the rest are offered
				// only through the More button.
				if (rt.getFrequentlyUsed())
					availableValuesLM.addElement(rt);
			}
		}
		
		List<String> dataTypeList = propList.getDefaultDataTypeSet();
		
    	if (dataTypeList != null)
    	{
    		// One extra slot holds an empty string as a no-mapping choice; the empty string sorts
    		// first, so types "text" and "int" give "", "int", "text". The sort works because
    		// every element is a String.
    		Object [] items = new Object[dataTypeList.size()+1];
    		
    		for (int i=0; i<dataTypeList.size(); i++)
    		{
    			items[i] = dataTypeList.get(i);
    		}
    		
    		items[dataTypeList.size()] = "";
    		Arrays.sort(items);
    		dataTypeMappingCB.setModel(new DefaultComboBoxModel(items));
    	}
		
    	//editing propery data
    	if (propToEdit != null)
    		setFields();
		// Packing happens after setFields, so the size covers the loaded content, and the dialog
		// is then centred over the parent's frame.
		pack();
		setSize(getPreferredSize());

		setLocationRelativeTo(JOptionPane.getFrameForComponent(parentComponent));
	}

	/**
	 * Builds every widget and model and places them into mainPanel's rows. The radio buttons and
	 * selectedValuesLM get this dialog as listener only at the end, so the initial doClick and the
	 * model setup trigger no handler.
	 */
	private void initializePanel()
	{
		JPanel namePanel = new JPanel(new TableLayout(NAME_SIZES));
		
		JLabel propNameLbl = new JLabel(getString("PropertyName") + " *");
		if (boldFont == null)
			boldFont = propNameLbl.getFont().deriveFont (Font.BOLD);
		propNameLbl.setFont(boldFont);
		namePanel.add(propNameLbl, "1,0");
		
		propNameTF = new JTextField(30);
		namePanel.add(propNameTF, "3,0");

		JLabel propLabelLbl = new JLabel(getString("PropertyLabel") + " *");
		if (boldFont == null)
			boldFont = propLabelLbl.getFont().deriveFont (Font.BOLD);
		propLabelLbl.setFont(boldFont);
		namePanel.add(propLabelLbl, "5,0");
		
		propLabelTF = new JTextField(30);
		namePanel.add(propLabelTF, "7,0");

		mainPanel.add(namePanel, "1,1");
				
		JPanel valuePanel = new JPanel(new TableLayout(VALUE_SIZES));

		JLabel valueTypeLbl = new JLabel(getString("ValueType"));
		valuePanel.add(valueTypeLbl, "1,0");

		listRB = new JRadioButton(getString("List"));
		valuePanel.add(listRB, "3,0");
		
		textRB = new JRadioButton(getString("TextArea"));
		valuePanel.add(textRB, "5,0");

		ButtonGroup enabledgroup = new ButtonGroup();
		enabledgroup.add(listRB);
		enabledgroup.add(textRB);
		// Starts in list mode; since listRB has no listener yet, the matching visibility (combo
		// shown, text field hidden) is set by hand above.
		listRB.doClick();
		
		reqdChkB = new JCheckBox();
		reqdChkB.addActionListener(this);

		valuePanel.add(reqdChkB, "7,0");
		valuePanel.add(new JLabel(getString("RequiredProperty")), "9,0");

		createChkB = new JCheckBox();
		createChkB.addActionListener(this);
		
		valuePanel.add(createChkB, "11,0");
		valuePanel.add(new JLabel(getString("CreateProperty")), "13,0");
		
		mainPanel.add(valuePanel, "1,3");
		
		JPanel PropertyListPanel = new JPanel(new TableLayout(SIZES));
		PropertyListPanel.setBorder (BorderFactory.createTitledBorder(getString("DropDownValues")));
		
		selectedValuesLM = new SortedListModel();
		availableValuesLM = new SortedListModel();
		availableValuesList = new JFilterList(availableValuesLM);
		selectedValuesList = new JFilterList(selectedValuesLM);
		valueList = new JLeftRightList(getString("availValues"), availableValuesList, getString("currentValues"), selectedValuesList);		
		Dimension ps = valueList.getPreferredScrollerSize();
        FontMetrics fm = valueList.getLeftJList().getFontMetrics(valueList.getLeftJList().getFont());
        // Keeps the default scroller width but sets its height to ten rows of the left list's
        // font; a font height of 16 gives 160 pixels.
        Dimension d = new Dimension(ps.width, fm.getHeight() * 10); 
        valueList.setPreferredScrollerSize(d);
		
		moreBtn = new JButton(StandardLabels.MORE + "...");
		moreBtn.setMnemonic(StandardLabels.MORE_HOTKEY);
		moreBtn.setToolTipText(getString("moreTT"));
		moreBtn.addActionListener(this);
		
		availableValuesList.getFilterComponent().add(Box.createHorizontalStrut(5));
		// The More button sits in the available list's filter bar and the New button in the
		// selected list's filter bar.
		availableValuesList.getFilterComponent().add(moreBtn);

		createBtn = new JButton(StandardLabels.NEW + "...");
		createBtn.setMnemonic(StandardLabels.NEW_HOTKEY);
		createBtn.setToolTipText(getString("createTT"));
		createBtn.addActionListener(this);

		selectedValuesList.getFilterComponent().add(Box.createHorizontalStrut(5));
		selectedValuesList.getFilterComponent().add(createBtn);
		
		PropertyListPanel.add(valueList, "1,1");

		mainPanel.add(PropertyListPanel, "1,5");
		
		namePanel = new JPanel(new TableLayout(NAME_SIZES));

		namePanel.add(new JLabel(getString("DefaultValue")), "1,0");
		
		defaultValueCB = new JComboBox();
		d = new Dimension(270, defaultValueCB.getHeight() * 10); 
		// Both default editors share one preferred size and one cell, "3,0"; the radio buttons
		// keep exactly one of them visible.
		defaultValueCB.setPreferredSize(d);
		defaultValueTF = new JTextField();
		defaultValueTF.setToolTipText(ResourceManager.getString(EscalationActionEditorDialog.class, "RuntimeTokenInsertTooltip"));
		defaultValueTF.setPreferredSize(d);
		// Attaches the runtime-token popup from EscalationActionEditorDialog to the default text
		// field, with this dialog as owner.
		new EscalationActionEditorDialog.ParameterPopupMenu(this, defaultValueTF);
		defaultValueTF.setVisible(false);
		
		namePanel.add(defaultValueCB, "3,0");
		namePanel.add(defaultValueTF, "3,0");
		
		namePanel.add(new JLabel(getString("DataTypeMapping")), "5,0");
		
		dataTypeMappingCB = new JComboBox();
		namePanel.add(dataTypeMappingCB, "7,0");

		mainPanel.add(namePanel, "1,7");
		
		namePanel = new JPanel(new TableLayout(HINT_SIZES));

		namePanel.add(new JLabel(getString("Hint")), "1,0");
		
		hintTF = new JTextField(90);
		namePanel.add(hintTF, "3,0");

		mainPanel.add(namePanel, "1,9");
    	
		// Legend for the asterisk placed on the name and label captions.
		mainPanel.add(new JLabel (ResourceManager.getString (CreateModelPanel.class, "requiredLabel")),  "1,11");
		
		selectedValuesLM.addListDataListener(this);
		listRB.addActionListener(this);
		textRB.addActionListener(this);

	}
	
	/**
	 *  set the property dialog fields for editing the property
	 */
	private void setFields()
	{
		// Name and label are shown as stored, but the name becomes read-only, so an edit keeps the
		// property's identity for modifyPropertyInList. Label and hint pass through
		// ResourceManager.getString before display, while create stores the raw field text.
		propNameTF.setText(propToEdit.name);
		propNameTF.setEditable(false);
		propLabelTF.setText(ResourceManager.getString(propToEdit.label));
		
		// Only the input type "textarea" selects text mode; null or any other value shows the list
		// mode.
		if ((propToEdit.inputtype != null) && propToEdit.inputtype.equals("textarea"))
		{
			listRB.setSelected(false);
			textRB.setSelected(true);
			valueList.setEnabled(false);
			createBtn.setEnabled(false);
			moreBtn.setEnabled(false);
			defaultValueCB.setVisible(false);
			defaultValueTF.setVisible(true);

			String propValue = "";
			RuntimeParams value = propToEdit.defaultValue;
			
			if (value != null)
				propValue = EscalationAction.parseTextAreaForResKeyReplacement (value.toString());
			defaultValueTF.setText(propValue);
		}
		else
		{
			listRB.setSelected(true);
			textRB.setSelected(false);
			valueList.setEnabled(true);
			createBtn.setEnabled(true);
			moreBtn.setEnabled(true);
			defaultValueCB.setVisible(true);
			defaultValueTF.setVisible(false);
			defaultValueCB.setSelectedItem(propToEdit.defaultValue);
		}
		// Flags, data type and hint are set the same way for both input types.
		reqdChkB.setSelected(propToEdit.bRequired);
		createChkB.setSelected(propToEdit.bCreate);
		dataTypeMappingCB.setSelectedItem(propToEdit.datatype);
		hintTF.setText(ResourceManager.getString(propToEdit.hint));
		
		if (propToEdit.propValueList != null)
		{
			// Each value is moved from the available list to the selected list; every add fires
			// intervalAdded, which rebuilds the default combo.
			for (int i=0; i<propToEdit.propValueList.size(); i++)
			{
				//move the property's values from the available list to the selected list
				availableValuesLM.removeElement(propToEdit.propValueList.get(i));
				selectedValuesLM.addElement(propToEdit.propValueList.get (i));
			}
			// Repeated after the loop because the combo was empty when the list branch above first
			// selected the default; only now is the default one of the combo's items.
			defaultValueCB.setSelectedItem(propToEdit.defaultValue);
		}
		
		// Standard properties are shown read-only; disableAll also disables OK, so only Cancel
		// closes the dialog.
		if (propToEdit.proptype.equals("standard"))
		{
			//do not allow editing of standard type properties
			disableAll();
		}
	}
	
	/**
	 * Disables al fields
	 */
	private void disableAll()
	{
		// Locks every input and the OK button; Cancel stays enabled.
		propNameTF.setEnabled(false);
		propLabelTF.setEnabled(false);
		listRB.setEnabled(false);
		textRB.setEnabled(false);
		reqdChkB.setEnabled(false);
		createChkB.setEnabled(false);
		dataTypeMappingCB.setEnabled(false);
		defaultValueCB.setEnabled(false);
		defaultValueTF.setEnabled(false);
		hintTF.setEnabled(false);
		valueList.setEnabled(false);
		createBtn.setEnabled(false);
		moreBtn.setEnabled(false);
		okButton.setEnabled(false);
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void actionPerformed(ActionEvent e)
	{	
		// The dialog closes only when create succeeds; on validation errors it stays open with the
		// input intact.
		if (e.getSource() == okButton)
		{
			//save the property list to parent panel
			if (create())
				closeDialog();
		}
		else if (e.getSource() == cancelButton)
		{
			closeDialog();
		}
		else if (e.getSource() == listRB)
		{
			// List mode enables the allowed-values editor and shows the default combo instead of
			// the text field.
			valueList.setEnabled(true);
			createBtn.setEnabled(true);
			moreBtn.setEnabled(true);
			defaultValueTF.setVisible(false);
			defaultValueCB.setVisible(true);
		}
		else if (e.getSource() == textRB)
		{
			// Text mode disables the allowed-values editor and shows the free-text default field.
			valueList.setEnabled(false);
			createBtn.setEnabled(false);
			moreBtn.setEnabled(false);
			defaultValueTF.setVisible(true);
			defaultValueCB.setVisible(false);
		}
		else if (e.getSource() == createBtn)
		{
			// A null result means the prompt was cancelled; a blank entry is rejected, and any
			// other text becomes a RuntimeParams named by the text as typed.
			String value = WindowUtils.showInputDialog(this, getString("valuePrompt"), getString("valuePrompt"), JOptionPane.PLAIN_MESSAGE);
			        
	        if (value == null)
	        	return;
	        else if (value.trim().isEmpty())
	        {
				WindowUtils.showMessageDialog(this, getString("EmptyPropertyError"), getString("EmptyPropertyErrorTitle"), JOptionPane.ERROR_MESSAGE);
	        	return;
	        }
	        
	        RuntimeParams param = new RuntimeParams();
	        param.setPropName(value);
	         
	        // Duplicate detection depends on the list model's contains and on RuntimeParams
	        // equality; duplicates are reported and not added.
	        if (!selectedValuesLM.contains(param))
	        	selectedValuesLM.addElement(param);
	        else
	        {
	        	//duplicate property entry
				WindowUtils.showMessageDialog(this, getString("DuplicatePropertyError"), getString("DuplicatePropertyErrorTitle"), JOptionPane.ERROR_MESSAGE);
	        }
		}
		else if (e.getSource() == moreBtn)
		{
			//show more label
			if ((propList != null) && (propList.getDefaultValueSet() != null))
			{
			    // Offers every default value not yet selected, including ones that are not
			    // frequently used; the choices return through setSelectedRuntimeParams.
			    List<RuntimeParams> availableRuntimeParamList = new ArrayList<RuntimeParams>(); 
			    
			    for (int i=0; i<propList.getDefaultValueSet().size(); i++)
			    	if (!selectedValuesLM.contains(propList.getDefaultValueSet().get(i)))
			    			availableRuntimeParamList.add(propList.getDefaultValueSet().get(i));
				
		        RuntimeParamSelectionDialog d = new RuntimeParamSelectionDialog (this, this, availableRuntimeParamList, null);
		        // Document-modal, so it blocks this dialog while it is open.
		        d.setModalityType (Dialog.ModalityType.DOCUMENT_MODAL);
		        d.setVisible (true);
		        
			}
			else
			{
				ErrorLog.log ("HelpdeskPropertyDialog:moreBtn: getDefaultValueSet is null or empty");
				return;
			}
		}
	}
	
	/**
     * Handles the selection of runtime parameters.  This method is
     * called from the RuntimeParamSelectionDialog for property value selection.
     */
    public void setSelectedRuntimeParams (List<RuntimeParams> selectedParams, JTextComponent tc)
    {
    	// With a text component, each parameter's text plus a space is inserted at the caret,
    	// re-read on every pass; without one, the parameters are moved into the selected allowed
    	// values.
    	if (tc != null)
    	{
            try
            {
                for (int i = 0; i < selectedParams.size(); i++)
                {                    
                    tc.getDocument().insertString(tc.getCaretPosition(),selectedParams.get(i).toString() + " ", null);
                }
            }
            catch (BadLocationException ex)
            {
                ErrorLog.logExceptionWithStack(ex);
            }
    	}
    	else
    	{
    		//used to display in dropdown
    		for (int i = 0; i < selectedParams.size(); i++)
            {                    
               	// Each parameter leaves the available list if present and is then added to the
               	// selected list; every add triggers resetDefaultList.
               	if (availableValuesLM.contains(selectedParams.get(i)))
            		availableValuesLM.removeElement(selectedParams.get(i));
            	selectedValuesLM.addElement(selectedParams.get(i));
            }
    	}
    }


	/**
	 * Validates the input and saves the property to the parent panel.
	 */
	private boolean create()
	{
		// Every validation message is shown in one list dialog, and false keeps the dialog open.
		List<String> errorList = validateInput();
		
		if (errorList.size() > 0)
		{
			Object[] messages = errorList.toArray();
			ActionUtils.showMessageListDialog(messages, StandardLabels.ERROR, getString("err"), JOptionPane.ERROR_MESSAGE, this);
			
			return false;
		}
		
		// TicketProperty is an inner class, so a fresh TicketPropertiesList serves only as its
		// enclosing instance.
		TicketPropertiesList.TicketProperty newProp = (new TicketPropertiesList()).new TicketProperty();
		newProp.name = propNameTF.getText();
		newProp.label = propLabelTF.getText();
		// Properties saved from this dialog are always custom, even in edit mode.
		newProp.proptype = "custom";
		newProp.bCreate = createChkB.isSelected();
		newProp.bRequired = reqdChkB.isSelected();
		
		if (listRB.isSelected())
		{
			newProp.inputtype = "list";
			newProp.propValueList = new ArrayList<RuntimeParams>();
			
			for (int i=0; i<selectedValuesLM.getSize(); i++)
				newProp.propValueList.add((RuntimeParams) selectedValuesLM.elementAt(i));
			
			if (defaultValueCB.getSelectedItem() != null)
			{
				// Any item that is not a RuntimeParams, such as the leading blank string entry, is
				// wrapped in a new RuntimeParams named by its text.
				if (defaultValueCB.getSelectedItem() instanceof RuntimeParams)
					newProp.defaultValue = (RuntimeParams) defaultValueCB.getSelectedItem();
				else
				{
					RuntimeParams rp = new RuntimeParams();
					rp.setPropName(defaultValueCB.getSelectedItem().toString());
					newProp.defaultValue = rp;
				}
			}
		}
		else
		{
			newProp.inputtype = "textarea";
			RuntimeParams rp = new RuntimeParams();
			// In text mode the default is built from the text field after
			// parseTextAreaForResLabelReplacement.
			String propName = EscalationAction.parseTextAreaForResLabelReplacement(defaultValueTF.getText());
			rp.setPropName(propName);
			newProp.defaultValue = rp;
		}
		
		// Selecting the blank data type entry stores an empty string, not null.
		if (dataTypeMappingCB.getSelectedItem()  != null)
			newProp.datatype = dataTypeMappingCB.getSelectedItem().toString();
		newProp.hint = hintTF.getText();
		
        //save the propty to global property list
		if  (propToEdit != null)
			this.parentPanel.modifyPropertyInList(newProp);
		else
			this.parentPanel.addNewPropertyToList(newProp);

		return true;
	}
	

	/**
	 * check if property name and property label are not duplicate
	 */
	private boolean duplicateProperty()
	{
		// A match on either name or label counts, compared exactly against the untrimmed text;
		// typed "Severity" does not match existing "severity".
		if ((propList != null) && (propList.getPropertySet() != null))
		{
			for (int i=0; i<propList.getPropertySet().size(); i++)
			{
				TicketPropertiesList.TicketProperty tp = propList.getPropertySet().get(i);
				
				if (tp.name.equals(propNameTF.getText()) || tp.label.equals(propLabelTF.getText()))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * validates input data for creation of new dialog
	 */
	private List<String> validateInput()
	{
		// Collects all messages instead of stopping at the first, so the user sees every problem
		// at once.
		List<String> errorList = new ArrayList<String>();
		boolean nameOk = false;
		boolean labelOk = false;
		
		if ((propNameTF.getText() == null) || propNameTF.getText().trim().isEmpty())
		{
			errorList.add (getString("PropNameRequired"));
		}
		else
		{
			// Length is measured on the untrimmed text, so 250 letters plus 7 spaces (257) is
			// rejected.
			if (propNameTF.getText().length() > 256)
			{
				errorList.add (getString("PropNameExceedsMaxLength"));
			}
			else
			{
				nameOk = true;
			}
		}
			
		if ((propLabelTF.getText() == null) || propLabelTF.getText().trim().isEmpty())
		{
			errorList.add(getString("PropLabelRequired"));
		}
		else
		{
			if (propLabelTF.getText().length() > 256)
			{
				errorList.add (getString("PropLabelExceedsMaxLength"));
			}
			else
			{
				labelOk = true;
			}
		}
		
		// The duplicate check runs only in create mode and only when name and label passed, so no
		// duplicate error is added on top of a missing or overlong one.
		if (nameOk && labelOk && duplicateProperty() && (propToEdit == null)) 
		{
			errorList.add(getString("duplicateProperty"));
		}
		
		// A required property needs a default: in list mode a selected item with non-empty text,
		// in text mode non-empty text.
		if (this.reqdChkB.isSelected())
		{
			if (this.listRB.isSelected())
			{
				if ((this.defaultValueCB.getSelectedItem() == null) || (this.defaultValueCB.getSelectedItem().toString() == null) || this.defaultValueCB.getSelectedItem().toString().isEmpty())
				{
					errorList.add(getString("defaultValueRequired"));
				}
			}
			else
			{
				// The text default is not trimmed, so a value of only spaces passes.
				if ((this.defaultValueTF.getText() == null) || this.defaultValueTF.getText().isEmpty())
				{
					errorList.add(getString("defaultValueRequired"));
				}
			}
		}
		
		// List mode needs at least one allowed value, required or not.
		if (this.listRB.isSelected() && (selectedValuesLM.getSize() <= 0))
		{
			errorList.add(getString("allowableValuesRequired"));
		}
		
		return errorList;
	}

	/**
	 * Add currently selected items in allowed value to default value combo
	 * Store the selected item so that it won't be lost when user remove some allow values
	 */
	private void resetDefaultList()
	{
		// The selection is saved before removeAllItems changes it. The blank entry is added first
		// and becomes selected in the emptied combo, so it stays the default when currSelection is
		// no longer among the selected values. Example: values A, B with default B; removing A
		// rebuilds "", B and B is selected again.
		if (defaultValueCB.getSelectedIndex() >= 0)
			currSelection = defaultValueCB.getSelectedItem();
		
		defaultValueCB.removeAllItems();
		defaultValueCB.addItem("");
		for (int i=0; i<selectedValuesLM.getSize(); i++)
		{
			defaultValueCB.addItem(selectedValuesLM.getElementAt (i));
			
			if (selectedValuesLM.getElementAt(i).equals(currSelection))
				defaultValueCB.setSelectedItem(currSelection);
		}
	}
	
	/**
	 * Each kind of change to the selected values rebuilds the default combo.
	 */
	@Override
	public void contentsChanged(ListDataEvent e) 
	{
		resetDefaultList();
	}

	@Override
	public void intervalRemoved(ListDataEvent e) 
	{
		resetDefaultList();
	}

	@Override
	public void intervalAdded(ListDataEvent e) 
	{
		resetDefaultList();
	}

	
	/**
	 * Simple convenience method for returning a resource string
	 */
	private static String getString (String tag)
	{
		// Strings are looked up against HelpdeskConfigDialog, so this dialog's keys live in that
		// class's resources.
		return ResourceManager.getString (HelpdeskConfigDialog.class, tag);
	}

	/**
	 * Determine whether or not debug log is turned on for this class.
	 */
	protected boolean debugOn()
	{
		// True when any DebugLog level is enabled and this module is switched on.
		return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX) && DebugLog.debugOn(DEBUG_MODULE_NAME);
	}
	
	/**
	 * True if we want huge flood of info to be logged.
	 */
	private boolean maxDebugOn()
	{
		// Only the maximum level counts, as used for the constructor's argument dump.
		return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
	}
	
    /**
     * Logs a message to the debuglog for this module.
     */
    private void log (String text)
    {
    	// Messages go to this module with a fixed prefix so they can be told apart in the shared
    	// log.
    	DebugLog.log (DEBUG_MODULE_NAME, "(HELPDESKCONFIG) - " + text);
    }

}
