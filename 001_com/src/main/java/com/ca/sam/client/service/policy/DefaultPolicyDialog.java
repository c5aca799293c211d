/*
 * Shows a modal dialog for viewing and editing the default propagation policy of each relationship
 * type in a domain the user picks when the dialog is built. init tries to lock a per-domain pseudo
 * model for default policies; if that fails, or the modeler pseudo model holds any locks, the
 * dialog switches to read-only before any panel is built. populateTable loads policy types through
 * a request handler: default entries for ordinary relations become table rows, and
 * template-relation entries become thresholds in policyModel and the custom type fields. OK and
 * Save send only changed rows in one update request, and cleanClose releases the lock and clears
 * the model.
 */
package com.ca.sam.client.service.policy;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.lock.ModelLockManager;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.policy.AbstractPolicyTypeData;
import com.ca.sam.common.policy.CustomConfigPolicyTypeData;
import com.ca.sam.common.policy.GenericRulePolicyTypeData;
import com.ca.sam.common.policy.OperativePolicyTypeData;
import com.ca.sam.common.policy.PolicyTypeData;
import com.ca.sam.common.topology.servlet.GetPolicyTypesRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;
import com.ca.sam.common.topology.servlet.UpdPolicyTypesRes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

import org.omg.CORBA.StringHolder;

public class DefaultPolicyDialog extends DDialog
	implements ActionListener, ModelLocker
{
    private static final long serialVersionUID = 1L;
	/**
	 * Set once from the domain chooser; a negative value means no domain was chosen.
	 */
	private final long domainID;
	private JButton cancelButton;
	private JButton createOKButton;
	private JButton saveButton;
	private final JLabel statusLabel = new JLabel();

	DefaultPolicyModel policyModel = new DefaultPolicyModel();
	TableConfig tableConfig;
	DefaultAttributeTableModel tableModel;
	ClientApplicationContext appContext;
	JTablePanel tablePanel;
	/**
	 * Every CUSTOM template entry from the last load, default or not; stays null until a response
	 * arrives.
	 */
	private GenericRulePolicyTypeData[] policyTypes;
	/**
	 * The default CUSTOM template entry; null if the response had none.
	 */
	private CustomConfigPolicyTypeData cptd;
	
	private Component parent;
	/**
	 * Stays null until init looks it up, so cleanClose can skip unlocking when init never ran.
	 */
	private ModelLockManager lockMgr = null;
	/**
	 * Handle of the pseudo model that stands for this domain's default policy; it is locked in
	 * init and unlocked in cleanClose.
	 */
	private CsModelHandle pseudoMH = null;
	// flag that indicates whether readonly or edit dialog
	private boolean readOnly = false;
	
	/**
	 * Constructor
	 **/
	public DefaultPolicyDialog(Component p_parent)
	{
		// Modal dialog owned by the parent's frame; the title is left empty here and set in init
		// once locking succeeds.
		super(JOptionPane.getFrameForComponent(p_parent), "", true);
		parent = p_parent;
		appContext = new ClientApplicationContext();
		
    	domainID = ServiceMainFrame.selectDomain(p_parent);
    	if (domainID < 0)
    	{
    		// No lock is held yet, so cleanClose only clears the model and closes.
    		cleanClose();
    		return;
    	}
    	
		setMinimumSize(new Dimension(640, 550));
		setMaximumSize(new Dimension(1024, 768));
    	setLocationRelativeTo(p_parent);
		// Routes the window close box through cleanClose so the policy lock is released there as
		// well.
		addWindowListener(new WindowAdapter(){			
				public void windowClosing(WindowEvent event)
				{
					((DefaultPolicyDialog) event.getSource()).cleanClose();
				}	
			});

		// On a modal dialog setVisible(true) blocks until the dialog closes.
		if (init())
			setVisible(true);
		else
			cleanClose();
	}
	
	/**
	 * Acquire the default policy lock and build the dialog contents.
	 * Returns false if the lock manager could not be used.
	 */
	private boolean init()
	{
		pseudoMH = new CsModelHandle(domainID, CsModelHandle.PSEUDO_MODEL_DEF_POLICY);
		try
		{
			lockMgr = (ModelLockManager) ContextFactory.getContextObject(
				 "com.rendato.web.ModelLockManager", "global", appContext);
			StringHolder errorText = new StringHolder();
			Map<String, String> lockMap = lockMgr.getLocks(pseudoMH, parent);		
			// A false result means the lock was not granted; errorText may carry the reason, which
			// is then shown above the read-only notice.
			if (lockMgr.lockModel(pseudoMH, this, parent, errorText, false) == false)
			{		
				String msg;
				if (errorText.value.length() > 0)
				{
					msg = errorText.value;
			  		msg += "\n\n";
				}
				else
					msg = "";
				
		  		msg+= ResourceManager.getString(getClass(), "readonly");		  				  		
		  		WindowUtils.showMessageDialog(parent, msg, 
		  			ResourceManager.getString(getClass(), "information"), JOptionPane.INFORMATION_MESSAGE);
		  		// readOnly must be settled here, before the panels are built, because initTable
		  		// and createButtonPanel read it.
		  		readOnly = true;
		  	}
		  	else
		  	{
		  		// otherwise we have the lock.  Now let's see if the open mode is active.
		  		CsModelHandle modelerMH = new CsModelHandle(domainID, CsModelHandle.PSEUDO_MODEL_MODELER);
		  		// Even with the policy lock held, any lock on the modeler pseudo model makes the
		  		// dialog read-only.
		  		lockMap = lockMgr.getLocks(modelerMH, parent);
		  		if (lockMap.size() > 0)
		  		{
					String msg = ResourceManager.getString(getClass(), "openmodeler");
					msg += "\n\n";
					
					// display the lock owner(s)
					Set<String> keys = lockMap.keySet();
					for (String key : keys)
					{
						// Adds one lockedUser line per lock entry, formatted from the entry's key
						// and value.
						msg += ResourceManager.formatString(getClass(), "lockedUser",
								new Object[] { key, lockMap.get(key) });
					}
					msg += "\n\n";					
					msg += ResourceManager.getString(getClass(), "readonly");		  				  		
			  		WindowUtils.showMessageDialog(parent, msg, 
			  			ResourceManager.getString(getClass(), "information"), JOptionPane.INFORMATION_MESSAGE);
			  		readOnly = true;					 							
		  		}				
		  	}
		}
		catch (Throwable ex)
		{
			// Any failure during lock handling ends init with false, and the constructor then
			// closes the dialog.
			ErrorLog.logExceptionWithStack(ex);
			return false;
		}
		
		setTitle(ResourceManager.getString(getClass(), "Title"));
		
		JPanel titlePanel = createTitlePanel();
		JPanel contentPanel = createContentPanel();
		JPanel buttonPanel  = createButtonPanel();

		setLayout(new BorderLayout());
		add(titlePanel,   BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);	
		add(buttonPanel,  BorderLayout.SOUTH);
		return true;
	}

	/**
	 * Create the top panel which holds the title and description
	 **/
	private JPanel createTitlePanel()
	{
		// Used only as a source of label font and colours, so the description area looks like a
		// label.
		JLabel dummyLabel = new JLabel();
		
		JTextArea descTextArea = new JTextArea(ResourceManager.getString(getClass(), "DescText"));
		descTextArea.setEditable(false);
		descTextArea.setLineWrap(true);
		descTextArea.setRows(2);
		descTextArea.setFont(dummyLabel.getFont());
		descTextArea.setForeground(dummyLabel.getForeground());
		descTextArea.setBackground(dummyLabel.getBackground());
		descTextArea.setWrapStyleWord(true);
		descTextArea.setBorder(new EmptyBorder(0, 4, 0, 0));
				
		JPanel retPanel = new JPanel(new BorderLayout());
		retPanel.add(descTextArea);
		retPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));			
		return retPanel;
	}
	
	/**
	 * Create the main panel for the policy table
	 **/
	private JPanel createContentPanel()
	{
		JPanel retPanel = new JPanel();
		retPanel.setLayout(new GridBagLayout());

		try {
		    initTable();
		} catch (Exception e) {
			// The error is logged and building continues, so the dialog can still open.
			ErrorLog.logException("Exception while creating default policy table", e, true);
		}
		// Needs tableModel from initTable, since rows are built from its column map.
		populateTable();
		
		tablePanel = new JTablePanel(tableModel, tableConfig,
				getSubAppContext(appContext));
		tablePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
		tablePanel.autoSetColors(false);

		// Add the toolbar and configure the panel.
		tablePanel.addToolbar(BorderLayout.SOUTH);
		tablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

		tablePanel.getFilterPanel().setBorder(
				BorderFactory.createEmptyBorder(3, 0, 0, 0));
		ComponentUtils.setPreferredSize(tablePanel.getScrollPane(),
				tablePanel.getTable(), 14, 3);

		// Make this dialog available to the table renderers.
		ClientTableModelRenderContext renderContext = (ClientTableModelRenderContext) tablePanel
				.getComputedTableModel().getRenderContext();
		// Registered under the key "DefaultPolicyDialog"; a renderer must use the same key to find
		// the dialog.
		renderContext.addAttribute(DefaultPolicyDialog.class.getSimpleName(),
				this);

		return tablePanel;
	}
	
	/**
	 * Init the policy table model
	 * @throws ContextException
	 */
	private void initTable() throws ContextException
	{
		ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
		// The table config is parsed with the parse context of a new managed render context.
		ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

		TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory
				.getContextObject("com.rendato.util.table.config.tableConfigFactory",
						"sub-application", appContext);
		tableConfig = tableConfigFactory.newInstance(
				"default-policy-table-config",
				pc, getSubAppContext(appContext));
		// The model starts with no rows; populateTable adds them.
		tableModel = new DefaultAttributeTableModel(
				tableConfig.getAttributeList(), new ArrayList());
		AttributeColumnMap acm = tableModel.getAttrColumnMap();
		// Attribute 3 is a column typed PolicyTypeData that carries each row's raw policy object.
		acm.add(3, PolicyTypeData.class);
		if (false == readOnly) {
			// Attributes 1 and 2 are the propagation method and rule columns; they become editable
			// only when the lock was fully obtained.
			tableModel.setEditableAttrIDs(new int[] { 1, 2 });
		}
	}

	/**
	 * Populate the table with the default policies
	 * for each any all known relationship types.
	 */
	private void populateTable() {
		TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
		List<Integer> relTypeList = new ArrayList<Integer>();

		GetPolicyTypesRes res = null;
		try {
			res = handler.getPolicyTypes(domainID, relTypeList);	
		} catch (Throwable e) {
			// On failure res stays null, so the table stays empty and policyTypes stays null.
			ErrorLog.logException("getPolicyTypes failed", e, true);
		}
		List<GenericRulePolicyTypeData> ccptData = new ArrayList<GenericRulePolicyTypeData>();
		if (res != null) {
			AttributeColumnMap acm = tableModel.getAttrColumnMap();
			List<ObjectRowList> addRowList = new ArrayList<ObjectRowList>();
			for (PolicyTypeData ptData : res.getTypeDataList()) {
				int relationType = ptData.getRelationType();
				// 65535 marks policies that apply to all relations
				if (relationType != PolicyTypeData.TEMPLATE_RELATION_ID) {
					// we want default policies only
					if (!ptData.isDefault()) {
						// Non-default entries for ordinary relations are skipped, so the table
						// lists only default policies.
						continue;
					}
					// The returned record becomes the row identifier; processOKButton and
					// updateTablePropRule cast the identifier back to RelPropRecord.
					DefaultPolicyModel.RelPropRecord relRecord = policyModel
							.addRelationship(ptData);
					ObjectRowList orl = new ObjectRowList(relRecord);
					// Setting the relationship name
					TypeRepository typeRepo = TypeRepository.Context
							.getDefaultRepository(appContext);
					String relName = typeRepo
							.getUsmRelationshipTypeName(relationType);
					// Column positions come from the attribute map, not from fixed indexes, so
					// they follow the table config.
					int colIndex = acm
							.getColumnIndex(AttributeID.MODEL_NAME);
					orl.setAt(colIndex, relName);
					// Setting the propagation method
					colIndex = acm
							.getColumnIndex(1);
					// The method column holds the enum ordinal, e.g. 0 for the first
					// PROPAGATION_TYPE constant, so reordering the enum changes what stored rows
					// mean.
					int dpmIndex = ptData.getPropagationType().ordinal();
					orl.setAt(colIndex, dpmIndex);

					// Setting the propagation rule
					colIndex = acm
							.getColumnIndex(2);
					orl.setAt(colIndex, relRecord.getRuleText());
					// Setting the hidden column for our data
					colIndex = acm.getColumnIndex(3);
					// hide the POLICY in the ObjectRowList array
					orl.setAt(colIndex, ptData);
					addRowList.add(orl);
				} else {
					if (ptData.getPropagationType() == PolicyTypeData.PROPAGATION_TYPE.OPERATIVE) {
						// Assumes every template entry of type OPERATIVE is an
						// OperativePolicyTypeData; any other class makes this cast throw.
						policyModel
								.setDefaultOperativeThreshold((OperativePolicyTypeData) ptData);
					} else if (ptData.getPropagationType() == PolicyTypeData.PROPAGATION_TYPE.CUSTOM) {
						ccptData.add((GenericRulePolicyTypeData)ptData);
						if (ptData.isDefault()) {
							// If several template CUSTOM entries are marked default, the last one
							// read is kept.
							cptd = (CustomConfigPolicyTypeData)ptData;
							policyModel
								.setDefaultCustomThreshold(cptd);
						}
					} 
				}
			}
			// All rows are added in one batch.
			tableModel.addRowsAndFire(addRowList);
			int listSize = ccptData.size();
			policyTypes = new GenericRulePolicyTypeData[listSize];
			// Copying with the array class gives a GenericRulePolicyTypeData[] of the list's size;
			// an empty list gives a zero-length array, not null.
			policyTypes = Arrays.copyOf(ccptData.toArray(), listSize, GenericRulePolicyTypeData[].class);
			ccptData.clear();
			// Only the lists are emptied; the policy objects stay referenced by the rows,
			// policyTypes and cptd.
			res.getTypeDataList().clear();
		}
	}

	/**
	 * Update the selected row propagation text.
	 **/
	protected void updateTablePropRule(DefaultPolicyModel.RelPropRecord relRecord) 
	{
		AttributeColumnMap acm = tableModel.getAttrColumnMap();
		// Finds the row by the RelPropRecord that populateTable set as its identifier, then writes
		// that record's current rule text into the rule column (attribute 2).
		ObjRowList orl = tableModel.getRowObjectByID(relRecord);
		int colIndex = acm.getColumnIndex(2);
		orl.setAt(colIndex, relRecord.getRuleText());
		tableModel.addRow(orl);
	}
	/**
	 * Get an application context rooted at the sub-application.
	 **/
	protected ApplicationContext getSubAppContext(
			ClientApplicationContext context) {
		// Context objects for this dialog come from the "sam" sub-application.
		return context.getSubAppContext("sam");
	}

	/**
	 * Create the bottom panel which holds the status label and the editing
	 * buttons
	 **/
	private JPanel createButtonPanel()
	{
		JPanel bottomPanel = new JPanel(new BorderLayout());		
				
		createOKButton = new JButton(StandardLabels.OK);
		createOKButton.addActionListener(this);
		createOKButton.setMnemonic(StandardLabels.OK_HOTKEY);
		createOKButton.setToolTipText( ResourceManager.getString(getClass(), "OKTT"));

		saveButton = new JButton(StandardLabels.SAVE);
		saveButton.setMnemonic(StandardLabels.SAVE_HOTKEY);
		saveButton.addActionListener(this);
		
		if (true == readOnly)
		{
			// Cancel stays enabled, so a read-only dialog can still be closed.
			createOKButton.setEnabled(false);
			saveButton.setEnabled(false);
		}
		
		cancelButton = new JButton(StandardLabels.CANCEL);
		cancelButton.addActionListener(this);		
		cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
		cancelButton.setToolTipText( ResourceManager.getString(getClass(), "CancelTT"));		
		
		Box buttonBox = new Box(BoxLayout.X_AXIS);		
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(createOKButton);
		buttonBox.add(Box.createHorizontalStrut(5));
		buttonBox.add(saveButton);
		buttonBox.add(Box.createHorizontalStrut(20));		
		buttonBox.add(cancelButton);

		bottomPanel.add(statusLabel, BorderLayout.CENTER);
		bottomPanel.add(buttonBox,   BorderLayout.EAST);
		
		// set an inset that is similar to the psuedo divider in JOptionPane
		Insets insets = UIManager.getInsets("ApplicationPaneDivider.insets");
		if (insets != null)
			bottomPanel.setBorder(BorderFactory.createEmptyBorder(
			insets.top, insets.left, insets.bottom, insets.right));
		else
			bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 10));
		return bottomPanel;
	}
	
	/**
	 * Listener for button actions
	 **/
	public void actionPerformed(ActionEvent e)
	{
		Object eventSource = e.getSource();
		boolean bClose = false;
		
		// Disabling OK and Save during processing stops a second click from starting another
		// update; they are re-enabled whenever the dialog stays open.
		buttonsEnabled(false);
		
	  	if (eventSource == cancelButton)
	  		bClose = true;	  	
	  	else if (eventSource == createOKButton)
	  		bClose = processOKButton();	  	
	  	else if (eventSource == saveButton)
	  		processOKButton();
	  	
	  	if (bClose)
	  		cleanClose();
	  	else	  	
	  		buttonsEnabled(true);
	}
	
	/**
	 * Clean up when completing the dialog 
	 **/
	private void cleanClose()
	{
		// release the model
		if (lockMgr != null)
			lockMgr.unlockModel(pseudoMH, this);
		
		if (policyModel != null)
			policyModel.clear();
		// The policy model is cleared before closing, so the dialog cannot be reused afterwards.
		closeDialog();
	}

	/**
	 * Enable or disable the buttons based on input
	 **/
	private void buttonsEnabled(boolean bEnable)
	{
		createOKButton.setEnabled(bEnable);
		saveButton.setEnabled(bEnable);		
	}
	
	/**
	 * Process OKButton click
	 */
	private boolean processOKButton()
	{
		// With no changed rows nothing is sent and true is returned, so OK simply closes.
		boolean retVal = true;
		AttributeColumnMap acm = tableModel.getAttrColumnMap();
		ArrayList<PolicyTypeData> ptdList = new ArrayList<PolicyTypeData>();
		ArrayList<DefaultPolicyModel.RelPropRecord> rprList = new ArrayList<DefaultPolicyModel.RelPropRecord>();
		int rowCount = tableModel.getRowCount();
		for (int i = 0; i < rowCount; ++i) {
				ObjRowList orl = tableModel.getRowAt(i);
				DefaultPolicyModel.RelPropRecord rpr = (DefaultPolicyModel.RelPropRecord)orl.getRowIdentifier();
				//if this record changed
				if (rpr.isChanged()) { 
					// The raw policy object is read from the column filled in populateTable.
					PolicyTypeData ptd = (PolicyTypeData)orl.getAt(acm.getColumnIndex(3));
					// The object returned by updatePTD is the one sent, with its name and
					// description rebuilt from its id and its default flag set.
					ptd = rpr.updatePTD(ptd);
					ptd.setName(AbstractPolicyTypeData.makeDefaultPolicyTypeName(ptd.getId()));
					ptd.setDescr(AbstractPolicyTypeData.makeDefaultPolicyTypeDescr(ptd.getId()));
					ptd.setDefault(true);
					// The changed flag is cleared only after the update request succeeds.
					rprList.add(rpr);
					ptdList.add(ptd);
				}
		}

		if (ptdList.size() > 0) {
			TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
			UpdPolicyTypesRes res = null;
			try {
				// If this throws, res stays null and the resultnull message is shown.
				res = handler.updPolicyTypes(domainID, ptdList);
			} catch (Throwable e) {
				ErrorLog.logException("updPolicyTypes() failed", e, true);
			}

			if (res == null) {
				WindowUtils.showMessageDialog(
						parent,
						ResourceManager.getString(getClass(), "resultnull"),
						ResourceManager.getString(getClass(), "savefailed"),
						JOptionPane.ERROR_MESSAGE);
				retVal = false;
			} else if (res.isSuccess()) {
				for (DefaultPolicyModel.RelPropRecord changedRpr : rprList) {
					// Changed flags are cleared only on success; after a failed save the same rows
					// are sent again on the next OK or Save.
					changedRpr.setChanged(false);
				}
				WindowUtils.showMessageDialog(
								parent,
								ResourceManager.formatString(getClass(), "policysaved",
										new Integer[] { Integer.valueOf(ptdList.size()) }),
								ResourceManager.getString(getClass(), "savesuccess"),
								JOptionPane.INFORMATION_MESSAGE);
				retVal = true;
			} else {
				WindowUtils.showMessageDialog(
						parent,
						ResourceManager.getString(getClass(), "resultfail"),
						ResourceManager.getString(getClass(), "savefailed"),
						JOptionPane.ERROR_MESSAGE);
				retVal = false;
			}
		}
		return retVal;
	}

	/**
	 * Returns null if populateTable got no response.
	 */
	GenericRulePolicyTypeData[] getPolicyTypes() {
		return policyTypes;
	}
	
	CustomConfigPolicyTypeData getCustomConfigDefault() {
		return cptd;
	}

	@Override
	public void modelLockLost(CsModelHandle mh, String reason)
	{
  		// Only reports the lost lock with its reason; the dialog stays open and its buttons keep
  		// their state.
  		WindowUtils.showMessageDialog(parent, 
  			ResourceManager.formatString(getClass(), "lock_lost", new String[] { reason }),
  			ResourceManager.getString(getClass(), "commfailed"), JOptionPane.ERROR_MESSAGE);				
	}

}
