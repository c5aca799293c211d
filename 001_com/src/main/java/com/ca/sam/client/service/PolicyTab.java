/*
 * Builds a Swing tab for choosing which CIs a policy group applies to. It has a threshold and
 * config panel on top and a two-table chooser below: available rows on the left, chosen rows on
 * the right, moved by four arrow buttons. Every move goes through addSelToTable or
 * remSelFromTable, which keep three things in step: the dialog's selected-CI registry keyed by
 * m_relID, the two table models, and the transient PolicyGroupCIData list with its new and deleted
 * flags. Listeners on each table's model and selection recompute which buttons are enabled.
 * updatePGD copies the top panel's rules into a PolicyGroupData, isDataModified reports pending
 * edits, and clear detaches listeners and disposes the tables.
 */
package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjList;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.policy.DefaultPolicyModel;
import com.ca.sam.common.policy.PolicyGroupCIData;
import com.ca.sam.common.policy.PolicyGroupData;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class PolicyTab extends JPanel implements ActionListener {
	private static final long serialVersionUID = 2500L;
	/**
	 * Both tables get the same preferred scroll-pane size, built from these row and column counts
	 * by ComponentUtils.setPreferredSize.
	 */
	private static final int DEF_TABLE_ROWS = 20;
	private static final int DEF_TABLE_COLS = 35;
	public static final int INDEX = 1;
	/**
	 * POLICY is the attribute ID whose left-table cell addSelToTable fills with this tab's policy
	 * name and remSelFromTable resets to an empty string.
	 */
	public static final int POLICY = 2;
	private JTablePanel leftTablePanel;
	/**
	 * Not built here: it is fetched from the dialog by m_relID in the constructor, and it is
	 * disposed in clear.
	 */
	private DefaultAttributeTableModel leftTableModel;
	private JTablePanel rightTablePanel;
	private DefaultAttributeTableModel rightTableModel;
	/**
	 * Both left-table listeners are kept in fields so clear can remove them by reference; the
	 * right table's listeners are anonymous and are removed in clear by iterating the model's
	 * listener array.
	 */
	ListSelectionListener m_ltsml;
	TableModelListener m_lttml;
	private JButton addToListBtn;
	private JButton removeFromListBtn;
	private JButton addAllToListBtn;
	private JButton removeAllFromListBtn;
	/**
	 * The dialog supplies the available model and configs, the policy name, and the selected-CI
	 * registry that isAlreadySelected, addToSelCIList and removeFromSelCIList consult per m_relID.
	 */
	private PolicyDialog policyDialog;
	private PolicyGroupData policyGroupData;
    protected int policyTypePctId = -1;

	/**
	 * The initial fill in createRightPanel passes false to addSelToTable, so loading existing CIs
	 * leaves this false; only user moves set it.
	 */
	private boolean isCIListChanged; // if this tab's CI list has been changed.

	CustomConfigThresholdPanel topPanel;

	/**
	 * The record returned when this tab's data is registered with the policy model; it is shared
	 * with topPanel and read back in updatePGD.
	 */
	DefaultPolicyModel.RelPropRecord rpr;
	Integer m_relID;
	String m_relName;
	/**
	 * Starts false here; only setNameChanged changes it, and isDataModified counts it as a pending
	 * edit.
	 */
	boolean m_bNameChanged;

	/**
	 * With null pgData a fresh PolicyGroupData is made, flagged new, and given relID and the
	 * dialog's auto-maint default. If the dialog has no available model for relID, the error is
	 * logged, policyGroupData becomes null, and the constructor returns before any layout or child
	 * is added, so the tab stays an empty panel.
	 */
	public PolicyTab(CIPolicyContext pContext,
			Integer relID,
			String relName,
			PolicyGroupData pgData,
			PolicyDialog pDialog) {
		policyDialog = pDialog;
		m_relID = relID;
		m_relName = relName;
		m_bNameChanged = false;

		if (pgData != null) {
			policyGroupData = pgData;

		} else {
			policyGroupData = pgData = new PolicyGroupData();
			policyGroupData.setNewData(true);
			policyGroupData.setUsmRelTypeID(relID);
			policyGroupData.setIsAutoMaint(policyDialog.getAutoMaintDefault(relID, this));
		}

		// Runs before the panels are built, because createRightPanel and addSelToTable read
		// getTransientPGCIDataList.
		policyGroupData.makeTransientObjects();
		// One column and two rows: the top panel goes in cell 0,0 and the CI chooser in 0,1.
		double[][] SIZES = {
				{ -1.0 },
				{ -2.0, -2.0 }
		};

		// Must be fetched before createBottomPanel, since createLeftPanel wraps this model and
		// createRightPanel looks up rows in it.
		leftTableModel = policyDialog.getAvailTableModel(m_relID);
		if (leftTableModel == null) {
			ErrorLog.log("PolicyTab : leftTableModel is null for relID = " + m_relID);
			policyGroupData = null;
			return;
		}
		this.setLayout(new TableLayout(SIZES));
		// The top panel is built first; createTopPanel registers the data with the policy model
		// and sets rpr, which updatePGD later relies on.
		this.add(createTopPanel(policyGroupData, pContext.isService()), "0,0");
		this.add(createBottomPanel(policyGroupData), "0,1");
	}

	public boolean isNameChanged() {
		return m_bNameChanged;
	}

	public void setNameChanged(boolean bNameChanged) {
		m_bNameChanged = bNameChanged;
	}
    
	/**
	 * Registers pgData with the dialog's policy model. It then hands the returned record, the
	 * model's default custom threshold, this tab and the relation name to a new
	 * CustomConfigThresholdPanel, which is also kept in topPanel.
	 */
	private JPanel createTopPanel(PolicyGroupData pgData, boolean bInServiceContext) {
		DefaultPolicyModel policyModel = policyDialog.policyModel;

		rpr = policyModel.addPolicyGroupData(pgData);
		DefaultPolicyModel.CustomThreshold defThresh = policyModel.getDefaultCustomThreshold();

		topPanel = new CustomConfigThresholdPanel(policyDialog.getPolicyTypeData(),
		                                          rpr,
		                                          defThresh,
		                                          this,
		                                          m_relName,
		                                          bInServiceContext);
	
		return topPanel;
	}

	/**
	 * The four buttons are created before the tables, because checkEnableLeftButtons and
	 * checkEnableRightButtons run during table creation and set their enabled state.
	 */
	private JPanel createBottomPanel(PolicyGroupData pgData) {
		// used for extra space between add/remove move buttons
		Dimension btnSpacing = new Dimension(5, 5);

		// create add/remove buttons
		Box middleBtnBox = Box.createVerticalBox();
		String imageDir = "com/rendato/spectrum/app/images/";
		addToListBtn = new JButton(ImageMap.getImage(imageDir + "rightVCRArrow.png"));
		addToListBtn.setDisabledIcon(ImageMap.getImage(imageDir + "rightVCRArrowDisabled.png"));
		addToListBtn.setRolloverIcon(ImageMap.getImage(imageDir + "rightVCRArrowRollover.png"));
		addToListBtn.addActionListener(this);
		String resStr = "addTT";
		// Each tooltip is the resource text plus the hot key as a character; for example, a hot
		// key of 65 yields a suffix of " (Alt-A)".
		int hotKey = ResourceManager.getHotKey(getClass(), resStr);
		addToListBtn.setMnemonic(hotKey);
		addToListBtn.setToolTipText(ResourceManager.getString(getClass(), resStr) + " (Alt-" + (char) hotKey
				+ ")");
		middleBtnBox.add(addToListBtn);
		middleBtnBox.add(Box.createRigidArea(btnSpacing));

		removeFromListBtn = new JButton(ImageMap.getImage(imageDir + "leftVCRArrow.png"));
		removeFromListBtn.setDisabledIcon(ImageMap.getImage(imageDir + "leftVCRArrowDisabled.png"));
		removeFromListBtn.setRolloverIcon(ImageMap.getImage(imageDir + "leftVCRArrowRollover.png"));
		removeFromListBtn.addActionListener(this);
		resStr = "remTT";
		hotKey = ResourceManager.getHotKey(getClass(), resStr);
		removeFromListBtn.setMnemonic(hotKey);
		removeFromListBtn.setToolTipText(ResourceManager.getString(getClass(), resStr) + " (Alt-" + (char) hotKey
				+ ")");
		middleBtnBox.add(removeFromListBtn);
		middleBtnBox.add(Box.createRigidArea(btnSpacing));

		addAllToListBtn = new JButton(ImageMap.getImage(imageDir + "doubleRightVCRArrow.png"));
		addAllToListBtn.setDisabledIcon(ImageMap.getImage(imageDir + "doubleRightVCRArrowDisabled.png"));
		addAllToListBtn.setRolloverIcon(ImageMap.getImage(imageDir + "doubleRightVCRArrowRollover.png"));
		addAllToListBtn.addActionListener(this);
		resStr = "addAllTT";
		hotKey = ResourceManager.getHotKey(getClass(), resStr);
		addAllToListBtn.setMnemonic(hotKey);
		addAllToListBtn.setToolTipText(ResourceManager.getString(getClass(), resStr) + " (Alt-" + (char) hotKey
				+ ")");
		middleBtnBox.add(addAllToListBtn);
		middleBtnBox.add(Box.createRigidArea(btnSpacing));

		removeAllFromListBtn = new JButton(ImageMap.getImage(imageDir + "doubleLeftVCRArrow.png"));
		removeAllFromListBtn.setDisabledIcon(ImageMap.getImage(imageDir + "doubleLeftVCRArrowDisabled.png"));
		removeAllFromListBtn.setRolloverIcon(ImageMap.getImage(imageDir + "doubleLeftVCRArrowRollover.png"));
		removeAllFromListBtn.addActionListener(this);
		resStr = "remAllTT";
		hotKey = ResourceManager.getHotKey(getClass(), resStr);
		removeAllFromListBtn.setMnemonic(hotKey);
		removeAllFromListBtn.setToolTipText(ResourceManager.getString(getClass(), resStr) + " (Alt-" + (char) hotKey
				+ ")");
		middleBtnBox.add(removeAllFromListBtn);

		// Keeps each button's own top and bottom margins but sets left and right to 2, so the icon
		// buttons stay narrow in the middle column.
		addToListBtn.setMargin(new Insets(addToListBtn.getMargin().top,
				2,
				addToListBtn.getMargin().bottom,
				2));
		removeFromListBtn.setMargin(new Insets(removeFromListBtn.getMargin().top,
				2,
				removeFromListBtn.getMargin().bottom,
				2));
		addAllToListBtn.setMargin(new Insets(addAllToListBtn.getMargin().top,
				2,
				addAllToListBtn.getMargin().bottom,
				2));
		removeAllFromListBtn.setMargin(new Insets(removeAllFromListBtn.getMargin().top,
				2,
				removeAllFromListBtn.getMargin().bottom,
				2));

		// create left (available) and right (selected) panels
		JPanel leftPanel = null;
		JPanel rightPanel = null;
		// The left panel must come first: the right panel's initial fill looks up rows in
		// leftTableModel and then touches leftTablePanel through selectNextAvailableRowLeft and
		// repaint.
		try {
			leftPanel = createLeftPanel();
			rightPanel = createRightPanel(getSelTableConfig());
		} catch (Exception e) {
			// On failure the error is logged and an empty panel is returned instead.
			ErrorLog.logException("Error : Exception while creating policy panels ", e, true);
			return new JPanel();
		}

		// Five columns: left table, an empty zero-width column, a narrow 0.07 column holding the
		// centred button box ("c,c"), another empty one, and the right table.
		double[][] SIZE = { { -1.0, 0, 0.07, 0, -1.0 }, { -1.0 } };
		JPanel retPanel = new JPanel();
		retPanel.setLayout(new TableLayout(SIZE));
		retPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5),
				BorderFactory.createEtchedBorder()));
		retPanel.add(leftPanel, "0,0");
		retPanel.add(middleBtnBox, "2,0,c,c");
		retPanel.add(rightPanel, "4,0");

		return retPanel;
	}

	/**
	 * Dispatches on the identity of the event source; sources other than the four buttons are
	 * ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addToListBtn) {
			handleAddSel();

		} else if (e.getSource() == removeFromListBtn) {
			handleRemSel();

		} else if (e.getSource() == addAllToListBtn) {
			handleAddAll();

		} else if (e.getSource() == removeAllFromListBtn) {
			handleRemAll();
		}
	}

	private JPanel createLeftPanel() throws ContextException {
		// create resource label
		JLabel leftLabel = new JLabel(ResourceManager.getString(getClass(), "AvailableCIs"));
		leftLabel.setToolTipText(ResourceManager.getString(getClass(), "AvailableCIsTT"));
		Font resFont = leftLabel.getFont();
		// XOR with BOLD toggles boldness, so a plain label font becomes bold and an already bold
		// one becomes plain.
		leftLabel.setFont(resFont.deriveFont(resFont.getStyle() ^ Font.BOLD));

		// create table
		leftTablePanel = new JTablePanel(leftTableModel, 
									     policyDialog.getAvailTableConfig(), 
									     policyDialog.getSubAppContext());
		leftTablePanel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 0));
		leftTablePanel.autoSetColors(false);
		leftTablePanel.addToolbar(BorderLayout.SOUTH);
		leftTablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		leftTablePanel.getFilterPanel().setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		ComponentUtils.setPreferredSize(leftTablePanel.getScrollPane(),
				leftTablePanel.getTable(),
				PolicyTab.DEF_TABLE_ROWS,
				PolicyTab.DEF_TABLE_COLS);

		ListSelectionModel listSelModel = leftTablePanel.getTable().getSelectionModel();
		// Deselects left rows that are already chosen for m_relID, so they cannot be added twice.
		// It acts only while the event reports that the selection is still adjusting and returns
		// on the final event.
		listSelModel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting() == false) {
					return;
				}

				List<ObjRowList> selRowList = leftTablePanel.getSelectedRowObjects();
				for (ObjRowList orl : selRowList) {
					if (policyDialog.isAlreadySelected(m_relID, (Long) orl.getRowIdentifier()) == true) {
						leftTablePanel
								.getTable()
								.getSelectionModel()
								.removeSelectionInterval(leftTableModel.getRowById(orl.getRowIdentifier()),
										leftTableModel.getRowById(orl.getRowIdentifier()));
					}
				}
			}
		});

		// Sets the initial button state before the listeners exist; each later model change or
		// selection change recomputes it.
		checkEnableLeftButtons();
		m_lttml = new TableModelListener() {
			public void tableChanged(TableModelEvent ev) {
				checkEnableLeftButtons();
			}
		};
		// The listener is stored in m_lttml so that clear can remove this exact instance.
		leftTablePanel.getTable().getModel().addTableModelListener(m_lttml);

		m_ltsml = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent ev) {
				checkEnableLeftButtons();
			}
		};
		leftTablePanel.getTable().getSelectionModel().addListSelectionListener(m_ltsml);

		// create retPanel
		JPanel retPanel = new JPanel();
		retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.Y_AXIS));
		retPanel.add(createTitleBox(leftLabel));
		retPanel.add(leftTablePanel);
		return retPanel;
	}

	/**
	 * Clears the selection of the left (available) table.
	 * 
	 * @param rowIndex
	 */
	private void selectNextAvailableRowLeft(int rowIndex) {
		// Negative indexes, such as -1 from getRowById for an unknown id, are raised to 0 before
		// the selection is cleared.
		if (rowIndex < 0) {
			rowIndex = 0;
		}
		JTable leftTable = leftTablePanel.getTable();
		leftTable.clearSelection();
	}

	/**
	 * Add-all is enabled if any left row is not yet chosen for m_relID, and add is enabled if any
	 * selected left row is not. With three rows of which two are chosen, add-all is on; if only
	 * those two are selected, add is off and the selection is cleared. Clearing fires m_ltsml,
	 * which re-enters this method with an empty selection, so the recursion ends there.
	 */
	private void checkEnableLeftButtons() {
		boolean enableAddAll = false;
		int totRows = leftTableModel.getRowCount();
		for (int i = 0; i < totRows; i++) {
			ObjRowList orl = leftTableModel.getRowAt(i);
			if (policyDialog.isAlreadySelected(m_relID, (Long) orl.getRowIdentifier()) == false) {
				enableAddAll = true;
				break;
			}
		}

		addAllToListBtn.setEnabled(enableAddAll);

		boolean enableAdd = false;
		List<ObjRowList> selRowList = leftTablePanel.getSelectedRowObjects();
		for (Object selRow : selRowList) {
			if (policyDialog.isAlreadySelected(m_relID,
					(Long) ((ObjRowList) selRow).getRowIdentifier()) == false) {
				enableAdd = true;
				break;
			}
		}

		addToListBtn.setEnabled(enableAdd);
		if (selRowList.size() > 0 && enableAdd == false) {
			selectNextAvailableRowLeft(0);
		}
	}

	/**
	 * Remove depends only on whether the right table has a selection; remove-all depends only on
	 * whether the right model has any rows.
	 */
	private void checkEnableRightButtons() {
		if (rightTablePanel.getTable().getSelectedRowCount() > 0) {
			removeFromListBtn.setEnabled(true);
		} else {
			removeFromListBtn.setEnabled(false);
		}

		if (rightTableModel.getRowCount() > 0) {
			removeAllFromListBtn.setEnabled(true);
		} else {
			removeAllFromListBtn.setEnabled(false);
		}
	}

	private JPanel createRightPanel(TableConfig tableConfig) throws ContextException {
		// create resource label
		JLabel rightLabel = new JLabel(ResourceManager.getString(getClass(), "ApplyPolicyCIs"));
		rightLabel.setToolTipText(ResourceManager.getString(getClass(), "ApplyPolicyCIsTT"));
		Font resFont = rightLabel.getFont();
		rightLabel.setFont(resFont.deriveFont(resFont.getStyle() ^ Font.BOLD));

		// create table
		rightTableModel = new DefaultAttributeTableModel(tableConfig.getAttributeList(),
				new ArrayList());
		rightTablePanel = new JTablePanel(
				                         rightTableModel, 
				                         tableConfig, 
				                         policyDialog.getSubAppContext());
		rightTablePanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 3, 3));
		rightTablePanel.autoSetColors(false);
		rightTablePanel.addToolbar(BorderLayout.SOUTH);
		rightTablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		rightTablePanel.getFilterPanel().setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
		ComponentUtils.setPreferredSize(rightTablePanel.getScrollPane(),
				rightTablePanel.getTable(),
				PolicyTab.DEF_TABLE_ROWS,
				PolicyTab.DEF_TABLE_COLS);
		// The buttons are set once while the table is empty; the listeners added next keep them
		// current as the initial fill below fires model events.
		checkEnableRightButtons();
		rightTablePanel.getTable().getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent ev) {
				checkEnableRightButtons();
			}
		});
		rightTablePanel.getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent ev) {
				checkEnableRightButtons();
			}
		});

		// Each stored CI id is looked up in the left model. An id not found there is logged in hex
		// (for example, 255 appears as 0xff) and left out of the right table.
		List<PolicyGroupCIData> pgCIs = policyGroupData.getTransientPGCIDataList();
		ArrayList<ObjRowList> selRowList = new ArrayList<ObjRowList>(5);
		for (PolicyGroupCIData pgCI : pgCIs) {
			if (leftTableModel.getRowById(pgCI.getCiID()) > -1) {
				ObjRowList orl = leftTableModel.getRowAt(leftTableModel.getRowById(pgCI.getCiID()));
				selRowList.add(orl);
			} else {
				ErrorLog.log("ERROR: CIID 0x" + Long.toHexString(pgCI.getCiID())
						+ " not found in 'left' table.");
			}
		}

		// Passing false sets matching records' new flag to false and leaves isCIListChanged
		// untouched, so opening a tab does not count as an edit.
		addSelToTable(selRowList, false);

		// create retPanel
		JPanel retPanel = new JPanel();
		retPanel.setLayout(new BoxLayout(retPanel, BoxLayout.Y_AXIS));
		retPanel.add(createTitleBox(rightLabel));
		retPanel.add(rightTablePanel);
		return retPanel;
	}

	private Box createTitleBox(JLabel resLabel) {
		// Glue on both sides centres the label horizontally above its table.
		Box titleProgbOX = Box.createHorizontalBox();
		titleProgbOX.add(Box.createGlue());
		titleProgbOX.add(resLabel);
		titleProgbOX.add(Box.createGlue());
		return titleProgbOX;
	}

	/**
	 * Looks up the table config factory in the dialog's app context under the "sub-application"
	 * scope. It builds the right table's config with the parse context of a fresh render context,
	 * and a ContextException propagates to createBottomPanel's catch.
	 */
	private TableConfig getSelTableConfig() throws ContextException {
		ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
		ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
		TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
				"sub-application",
				policyDialog.getAppContext());
		TableConfig tableConfig = tableConfigFactory.newInstance("policy-selected-table-config",
				pc,
				policyDialog.getSubAppContext());
		return tableConfig;
	}

	/**
	 * Passes only the selected left rows; rows already chosen are skipped inside addSelToTable.
	 */
	private void handleAddSel() {
		List<ObjRowList> selRowList = leftTablePanel.getSelectedRowObjects();

		addSelToTable(selRowList, true);
	}

	/**
	 * Passes every left row; addSelToTable skips those already chosen, so only the remaining rows
	 * move right.
	 */
	protected void handleAddAll() {
		List<ObjRowList> selRowList = new ArrayList<ObjRowList>();
		int totRows = leftTableModel.getRowCount();
		for (int i = 0; i < totRows; i++) {
			selRowList.add(leftTableModel.getRowAt(i));
		}

		addSelToTable(selRowList, true);
	}

	private void handleRemSel() {
		List<ObjRowList> selRowList = rightTablePanel.getSelectedRowObjects();
		remSelFromTable(selRowList);
	}

	/**
	 * All right rows are collected before any removal, since remSelFromTable deletes from
	 * rightTableModel and would shift the indexes this loop reads.
	 */
	protected void handleRemAll() {
		List<ObjRowList> selRowList = new ArrayList<ObjRowList>();
		int totRows = rightTableModel.getRowCount();
		for (int i = 0; i < totRows; i++) {
			selRowList.add(rightTableModel.getRowAt(i));
		}

		remSelFromTable(selRowList);
	}

	/**
	 * For each row not yet chosen for m_relID, this registers it with the dialog, builds a
	 * right-table row and marks the left row with the policy name. It also updates the transient
	 * CI record. bSetNewFlag is true for user moves and false for the initial load.
	 */
	private void addSelToTable(List<ObjRowList> selRowList, boolean bSetNewFlag) {
		AttributeColumnMap acmLeft = leftTableModel.getAttrColumnMap();
		AttributeColumnMap acmRight = rightTableModel.getAttrColumnMap();

		List<ObjectRowList> addRowList = new ArrayList<ObjectRowList>();
		Long rowId = null;
		// The id comes from the row identifier; any other row type is logged and given id 0.
		for (ObjList orlLeft : selRowList) {
			if (orlLeft instanceof ObjectRowList) {
				rowId = (Long) ((ObjectRowList) orlLeft).getRowIdentifier();
			} else if (orlLeft instanceof ObjRowList) {
				rowId = (Long) ((ObjRowList) orlLeft).getRowIdentifier();
			} else {
				rowId = new Long(0);
				ErrorLog.log("PolicyTab: addSelToTable: Invalid Object Type = "
						+ orlLeft.getClass().getName());
			}

			// The duplicate check keeps each CI at most once per m_relID across the dialog.
			if (policyDialog.isAlreadySelected(m_relID, rowId) == true) {
				continue; // some of selected rows are already in the table; skip them.
			}

			// Registering first means a repeated id later in the same list is caught by the
			// isAlreadySelected check above.
			policyDialog.addToSelCIList(m_relID, rowId);
			ObjectRowList orlRight = new ObjectRowList(rowId);
			// copy the displayed attribute columns from the left row to the new right row
			orlRight.setAt(acmRight.getColumnIndex(1),
					orlLeft.getAt(acmLeft.getColumnIndex(1)));
			orlRight.setAt(acmRight.getColumnIndex(AttributeID.MODEL_NAME),
					orlLeft.getAt(acmLeft.getColumnIndex(AttributeID.MODEL_NAME)));
			orlRight.setAt(acmRight.getColumnIndex(AttributeID.INSTANCE_ID),
					orlLeft.getAt(acmLeft.getColumnIndex(AttributeID.INSTANCE_ID)));
			orlRight.setAt(acmRight.getColumnIndex(AttributeID.DEVICE_ID),
					orlLeft.getAt(acmLeft.getColumnIndex(AttributeID.DEVICE_ID)));

			orlRight.setAt(acmRight.getColumnIndex(AttributeID.MTYPE_NAME),
					orlLeft.getAt(acmLeft.getColumnIndex(AttributeID.MTYPE_NAME)));

			addRowList.add(orlRight);
			// Writes the policy name into the left row's POLICY attribute and fires the change, so
			// the available table shows which policy now holds the CI.
			leftTableModel.changeRowAndFire(new RowAttribute(rowId,
					new Attribute(PolicyTab.POLICY, policyDialog.getPolicyName(this))));

			// A CI already in the list, for instance one flagged deleted earlier in this session,
			// is revived: deleted is cleared and new is set from bSetNewFlag. Otherwise a record
			// is added through addBNodeID and flagged new.
			List<PolicyGroupCIData> pgCIs = policyGroupData.getTransientPGCIDataList();

			boolean presentInList = false;
			for (PolicyGroupCIData pgCI : pgCIs) {
				if (pgCI.getCiID() == rowId.longValue()) {
					presentInList = true;
					pgCI.setNewData(bSetNewFlag);
					pgCI.setDeletedData(false);
				}
			}

			if (!presentInList) {
				PolicyGroupCIData pgCI = policyGroupData.addBNodeID(rowId, true);
				pgCI.setNewData(true);
			}

			if (bSetNewFlag) {
				isCIListChanged = true;
			}
		}

		// All new right rows are added in one batch after the loop, so the right model fires a
		// single change.
		rightTableModel.addRowsAndFire(addRowList);
		// rowId holds the last id processed, including one that was skipped.
		selectNextAvailableRowLeft(leftTableModel.getRowById(rowId));

		leftTablePanel.repaint();
	}

	protected PolicyGroupData getPolicyGroupData() {
		return policyGroupData;
	}

	/**
	 * Each row is dropped from the dialog's registry, with a log if it was not there. Its POLICY
	 * cell in the left table is blanked, its right row is removed, and its transient record is
	 * flagged deleted rather than taken out of the list. isCIListChanged is set for every removal.
	 */
	private void remSelFromTable(List<ObjRowList> selRowList) {
		Object rowId;
		for (ObjList o : selRowList) {
			if (o instanceof ObjectRowList) {
				rowId = ((ObjectRowList) o).getRowIdentifier();
			} else if (o instanceof ObjRowList) {
				rowId = ((ObjRowList) o).getRowIdentifier();
			} else {
				rowId = "0";
				ErrorLog.log("PolicyTab: remSelFromTable: Invalid Object Type = "
						+ o.getClass().getName());
			}

			if (policyDialog.removeFromSelCIList(m_relID, (Long) rowId) == false) {
				ErrorLog.log("PolicyTab: remSelFromTable: row not in selList");
			}

			leftTableModel.changeRowAndFire(new RowAttribute(rowId, new Attribute(PolicyTab.POLICY,
					"")));

			leftTablePanel.repaint();

			rightTableModel.removeRowAndFire(rowId);

			List<PolicyGroupCIData> pgCIs = policyGroupData.getTransientPGCIDataList();
			boolean presentInList = false;
			for (PolicyGroupCIData pgCI : pgCIs) {
				if (pgCI.getCiID() == ((Long) rowId).longValue()) {
					presentInList = true;
					pgCI.setDeletedData(true);
				}
			}

			if (!presentInList) {
				ErrorLog.log("Error:PolicyTab:remSelFromTable:shouldAlreadyInList");
				// If no record existed, one is still created and flagged deleted, so the removal
				// is recorded in the group data.
				PolicyGroupCIData pgCI = policyGroupData.addBNodeID((Long) rowId, true);
				pgCI.setDeletedData(true);
			}

			isCIListChanged = true;
		}
	}

	/**
	 * Returns the right table's row ids in model order.
	 */
	protected List<Long> getSelCIList() {
		List<Long> retList = new ArrayList<Long>(5);
		int totRows = rightTableModel.getRowCount();
		for (int i = 0; i < totRows; i++) {
			retList.add((Long) (rightTableModel.getRowAt(i).getRowIdentifier()));
		}

		return retList;
	}

	protected PolicyGroupData getPgData() {
		return policyGroupData;
	}

	protected boolean testAutoMaintFlag() {
		return topPanel.testAutoMaintSelection();
	}

	/**
	 * topPanel.checkUpdate(true) runs before any rpr value is read; isDataModified makes the same
	 * call with false.
	 */
	protected void updatePGD(PolicyGroupData pgd) {
		topPanel.checkUpdate(true);

		pgd.setIsAutoMaint(rpr.getAutoMaint());
		pgd.setUsmRelTypeID(rpr.getRelType());
		pgd.setTypeID(topPanel.getSelectedItem().getId());
		{
			DefaultPolicyModel.Threshold thresh = rpr.getThreshold();
			// For a threshold that is not custom, the auto-maint, rel type and type id are already
			// set, but the method returns before any rule is copied.
			if (thresh instanceof DefaultPolicyModel.CustomThreshold == false) {
				ErrorLog.log("Error : PolicyTab.updatePGD() : CustomThreshold expected thresh = "
						+ thresh);
				return;
			}

			// Copies four rules by index 0 to 3. Percentage, action and alert type are copied
			// whether or not the rule is enabled; for example, a disabled rule 2 gets threshold -1
			// but keeps its percentage.
			for (int i = 0; i < 4; i++) {
				DefaultPolicyModel.RulesRecord rule = ((DefaultPolicyModel.CustomThreshold) thresh).getRules()[i];
				if (rule.isEnabled() == true) {
					pgd.setThreshold(i, rule.getThresh());
				} else {
					Integer disabled = -1;
					pgd.setThreshold(i, disabled); // represent disabled rule by
													// -1
				}

				pgd.setPercentage(i, rule.getPercent());
				pgd.setAction(i, rule.getImpact());
				pgd.setAlertType(i, rule.getAlertType());
			}
		}
	}

	protected boolean isDataModified() {
		boolean retVal = false;
		// The conditions short-circuit, so topPanel.checkUpdate(false) is reached only when the
		// data is not new and neither the CI list nor the name has changed.
		if (policyGroupData.isNewData() == true || isCIListChanged == true || isNameChanged() == true
				|| topPanel.checkUpdate(false) == true) {
			retVal = true;
		}

		return retVal;
	}

	/**
	 * The listeners are removed before each table is disposed. For the right model, every
	 * registered listener is removed, including the anonymous ones from createRightPanel. All
	 * fields nulled here stay null afterwards.
	 */
	protected void clear() {
		policyDialog = null;
		policyGroupData = null;
		if (null != leftTablePanel) {
			leftTablePanel.getTable().getSelectionModel().removeListSelectionListener(m_ltsml);
			leftTablePanel.getTable().getModel().removeTableModelListener(m_lttml);
			leftTablePanel.dispose();
			leftTablePanel = null;
		}
		if (null != leftTableModel) {
			leftTableModel.dispose();
			leftTableModel = null;
		}
		if (null != rightTablePanel) {
			rightTablePanel.dispose();
			rightTablePanel = null;
		}
		if (null != rightTableModel) {
			TableModelListener[] tmls = rightTableModel.getTableModelListeners();
			for (TableModelListener tml : tmls) {
				rightTableModel.removeTableModelListener(tml);
			}
			rightTableModel.dispose();
			rightTableModel = null;
		}
	}

	public boolean hasWarnings() {
		// Delegates to topPanel, which the constructor sets only when the dialog supplied an
		// available model.
		return topPanel.hasWarnings();
	}
}
