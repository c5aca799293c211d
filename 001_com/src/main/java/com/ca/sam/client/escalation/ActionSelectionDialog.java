/*
 * Modal dialog that lets the user pick one escalation action from a filterable table, then
 * optionally make it the default and stop the dialog from being shown again. The nested panel
 * fetches actions from the policy manager in a global thread-pool task. On the Swing event thread
 * it filters them by action type, fills the table model and preselects the row whose name ends
 * with the localized default marker. The dialog listens to the table's selection to enable OK and
 * the two check boxes. On OK it records the selected id and type, writes the preference or the new
 * default, then either passes the id to TakeAction or disposes itself. After the modal dialog
 * returns, callers read getSelectedActionId, getActionType and cancelled.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.list.SortedListModel;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.alarm.TakeAction;
import com.ca.sam.common.escalation.EscalationAction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ActionSelectionDialog extends DDialog implements ActionListener,
		ListSelectionListener {
	private static final long serialVersionUID = 1L;
	private static final int BORDER = 10;
	/**
	 * Attribute id of the action type column. createTakeActionPanel adds the same value as the
	 * literal 2, so the two must stay equal for getColumnIndex to find that column.
	 */
	private static final int ACTION_TYPE_ATTRID = 2;

	/**
	 * The first array describes columns: one content column between BORDER gaps. The second
	 * describes rows: content rows 1, 3, 5, 7 and 8 hold the table, filter panel, buttons and the
	 * two check boxes, and uiDesign resizes row 0 to 60 for the message.
	 */
	private static final double[][] SIZES = {
			{ BORDER, -1.0, BORDER },
			{ BORDER, -1.0, BORDER, -2.0, BORDER, -2.0, BORDER, -2.0, -2.0,
					BORDER } };
	private JButton okBtn;
	private JButton cancelBtn;
	private JAttributeTable table;

	private ActionListPanel selectionPanel;
	/**
	 * Set only when OK is pressed; it stays 0 if no row was selected.
	 */
	private long selectedActionId;
	private EscalationAction.ActionType selectedActiontype;

	/**
	 * Table of actions plus a Create button. It passes itself to policyMgr.getAllActions as an
	 * EscalationActionListener, so it also hears about actions created or destroyed later.
	 */
	public static class ActionListPanel extends JPanel implements
			ActionListener, EscalationActionListener {
		private static final long serialVersionUID = 1L;
		JTablePanel actionTablePanel;
		private DefaultAttributeTableModel actionTableModel;
		boolean noneOptionAvailable;
		protected JButton createBtn;
		protected long[] domainIDs;
		protected long domainID;
		protected DefaultListModel availableActions;
		private EscalationPolicyManager policyMgr;
		private UserSecurityManager userSec;
		private EscalationAction.ActionType actionType;
		protected EscalationAction defaultAction;
		private Component parent;

		/**
		 * Fetching is asynchronous, so the table is empty when the constructor returns and fills
		 * in later on the event thread.
		 */
		public ActionListPanel(ApplicationContext appContext, long domainID,
				EscalationAction.ActionType actionType, Component parent) {
			this.parent = parent;
			domainIDs = new long[] { domainID };
			this.domainID = domainID;
			this.actionType = actionType;
			try {
				policyMgr = (EscalationPolicyManager) ContextFactory
						.getContextObject(
								"com.ca.sam.client.escalation.EscalationPolicyManager",
								"global", appContext);
				userSec = (UserSecurityManager) ContextFactory
						.getContextObject("com.rendato.UserSecurityManager",
								"global", appContext);
				availableActions = new SortedListModel();
				// With a type filter the default for that type is used, otherwise the global
				// default. The outer dialog checks defaultAction only for null, to decide whether
				// the no-show box can be enabled.
				if (actionType != null) {
					defaultAction = policyMgr.getDefaultAction(actionType);
				} else {
					defaultAction = policyMgr.getDefaultAction();
				}
				// getAllActions runs before actionTableModel exists. If the constructor runs on
				// the event dispatch thread, the invokeLater posted by the task cannot run until
				// the constructor returns, so the model exists by then.
				getAllActions();
				createTakeActionPanel(appContext);
			} catch (Throwable e) {
				ErrorLog.logException(
						"ActionListPanel: error instantiating policy manager",
						e, true);
			}
			createBtn = new JButton(StandardLabels.CREATE + "...");
			createBtn.setMnemonic(StandardLabels.CREATE_HOTKEY);
			createBtn.addActionListener(this);
			createBtn.setToolTipText(ResourceManager.getString(
					ActionSelectionDialog.class, "createTT"));
			// Create is enabled only when the user holds the "manage-policies" privilege under
			// "sam".
			createBtn.setEnabled(userSec.hasPrivilege("sam", "manage-policies"));

		}

		/**
		 * The method to create the take Action panel in the dialog.
		 * 
		 * @param context
		 *            the application context
		 */
		private void createTakeActionPanel(ApplicationContext context) {
			// If the config lookup fails, tableConfig stays null and the JTablePanel is still
			// built with it.
			TableConfig tableConfig = null;
			try {
				TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
				ParseContext pc = managedRenderContext
						.getEvaluationContext().getParseContext();
				TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory
						.getContextObject(
								"com.rendato.util.table.config.tableConfigFactory",
								"sub-application", context);
				tableConfig = tableConfigFactory.newInstance(
						"table-action-take-config", pc, context, null);
			} catch (Throwable e) {
				ErrorLog.logExceptionWithStack(e);
			}
			// The order of this list fixes the column order: name first, action type second.
			// getAType reads the type at index 1 directly, so reordering breaks it.
			List<Integer> attrIDList = new ArrayList<Integer>();
			attrIDList.add(new Integer(AttributeID.MODEL_NAME));
			attrIDList.add(new Integer(2));
			actionTableModel = new DefaultAttributeTableModel(
					attrIDList, new ArrayList());
			actionTablePanel = new JTablePanel(actionTableModel,
					tableConfig, context);
			// The filter panel is created here so that uiDesign can place it in its own layout
			// cell below the table.
			actionTablePanel.createFilterPanel();
			actionTablePanel.getFilterPanel().setPreferredSize(
					new Dimension(200, 25));
		}

		/**
		 * Adds all the actions from available actions queue to the table model.
		 */
		private void addActionsToActionTableModel() {
			// Builds one row per entry of availableActions, in the list model's order, and appends
			// them with addRowsAndFire. It then selects the first visible row marked as default.
			List<ObjectRowList> rows = new ArrayList<ObjectRowList>();
			AttributeColumnMap acm = actionTableModel.getAttrColumnMap();
			int selectionIndex = -1;
			int nameColumnIndex = acm.getColumnIndex(AttributeID.MODEL_NAME);
			int typeColumnIndex = acm.getColumnIndex(ACTION_TYPE_ATTRID);

			for (int i = 0; i < availableActions.size(); i++) {
				EscalationAction a = (EscalationAction) availableActions.get(i);
				// For a default action named Notify, the cell becomes "Notify (" + DefaultAction
				// text + ")". A non-default action becomes "Notify " with a trailing space.
				String defaultAction = a.getIsDefaultAction() ? "("
						+ ResourceManager.getString(
								ActionSelectionDialog.class, "DefaultAction")
						+ ")" : "";
				// The row identifier is the action id as a Long; getSelectedId casts it back.
				ObjectRowList row = new ObjectRowList(Long.valueOf(a
						.getActionID()));
				row.setAt(nameColumnIndex, a.getName() + " " + defaultAction);
				// The type is stored as its ordinal, and getAType turns it back into an ActionType
				// with fromOrdinal.
				row.setAt(typeColumnIndex, new Integer(a.getOrdinalActionType()));
				rows.add(row);
			}
			actionTableModel.addRowsAndFire(rows);
			// Reads visible values, so selectionIndex is a view row index that follows the table
			// panel's filtering or sorting. The first marked row wins.
			for (int i = 0; i < availableActions.size(); i++) {
				String actionName = (String) actionTablePanel.getVisibleValueAt(
						i, nameColumnIndex);
				if (actionName != null
						&& actionName
								.endsWith("("
										+ ResourceManager
												.getString(
														ActionSelectionDialog.class,
														"DefaultAction") + ")")) {
					selectionIndex = i;
					break;
				}
			}
			// Selecting the row fires the dialog's valueChanged once that listener is registered,
			// which enables OK without a click.
			if (actionTablePanel.getTable() != null
					&& actionTablePanel.getTable().getSelectionModel() != null) {
				if (selectionIndex >= 0) {
					actionTablePanel.getTable().getSelectionModel()
							.setSelectionInterval(selectionIndex, selectionIndex);
				}
			}

		}

		/**
		 * The policy manager call runs off the event thread. All list and table updates are then
		 * posted back with invokeLater, because Swing models must be changed on the event thread.
		 */
		private void getAllActions() {
			ThreadPool.addToGlobalQueue(new ThreadTask() {
				public void performTask() {
					final List<EscalationAction> actionFList = policyMgr
							.getAllActions(ActionListPanel.this);
					final EscalationAction fdefaultAction = defaultAction;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							List<EscalationAction> updatedList = new ArrayList<EscalationAction>();
							for (EscalationAction a : actionFList) {

								// A null actionType means every action is accepted.
								if (actionType != null
										&& !a.getActionType().equals(
												actionType)) {
									// do not add any action other than of
									// actiontype
									continue;
								}
								availableActions.addElement(a);
							}
							addActionsToActionTableModel();
						}
					});
				}

				public String getName() {
					return "EscalationPolicyDialog";
				}

			});
		}

		/**
		 * Uses only the first selected row and returns 0 when none is selected.
		 */
		public long getSelectedId() {
			long selectedId = 0;
			if (!actionTablePanel.getSelectedRowObjects().isEmpty()) {
				List<ObjRowList> orlList = actionTablePanel
						.getSelectedRowObjects();
				if (!orlList.isEmpty()) {
					ObjRowList objRowList = orlList.get(0);

					selectedId = ((Long) objRowList.getRowIdentifier())
							.longValue();
				}
			}
			return selectedId;
		}

		public EscalationAction.ActionType getAType() {
			// Falls back to the type with ordinal 0 when no row is selected.
			EscalationAction.ActionType aType = EscalationAction.ActionType.fromOrdinal(0);
			List<ObjRowList> orlList = actionTablePanel.getSelectedRowObjects();
			if (!orlList.isEmpty()) {
				ObjRowList objRowList = orlList.get(0);

				aType = EscalationAction.ActionType
						.fromOrdinal((Integer) objRowList.getAt(1));
			}
			ErrorLog.log("value of actiontype is " + aType);
			return aType;
		}

		public void selectAction(EscalationAction a) {
		}

		/**
		 * Applies the same type filter as getAllActions, then rebuilds table rows from the whole
		 * list.
		 */
		public void actionCreated(EscalationAction a) {
			if (actionType == null || a.getActionType().equals(actionType)) {
				availableActions.addElement(a);
				addActionsToActionTableModel();
			}
		}

		public void actionDestroyed(EscalationAction a) {
			// Only the backing list changes here; addActionsToActionTableModel is not called.
			availableActions.removeElement(a);
		}

		public void actionChanged(EscalationAction a) {
		}

		public JButton getCreateButton() {
			return createBtn;
		}

		/**
		 * Opens the editor with the panel's type and whether a type filter is set. The new action
		 * is read as soon as setVisible returns, and is null if none was made.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == createBtn) {
				EscalationActionEditorDialog d = new EscalationActionEditorDialog(
						domainID, parent, actionType, (actionType != null));
				d.setVisible(true);
				EscalationAction newAction = d.getEscalationAction();
				if (newAction != null) {
					selectAction(newAction);
				}
			}
		}
	}

	/**
	 * Stays true unless OK is pressed, so closing the window or pressing Cancel reports cancelled.
	 */
	private boolean cancelled = true;
	private String ticketID = "";
	private String alarmID = "";
	private JCheckBox noShowCB;
	private JCheckBox defaultCB;
	private JLabel message;
	private JTextArea messageTest;
	private PreferenceManager prefManager;
	/**
	 * Preference key under "alarm-manager". It is set to false when the user ticks the no-show box
	 * and presses OK.
	 */
	private static final String TAKE_ACTION_DIALOG_TAG = "takeAction-noShowDialog";
	private EscalationPolicyManager policyMgr;
	private UserSecurityManager userSec;
	private TakeAction takeAction;
	private Component parent;
	/**
	 * The first constructor clears this, so OK disposes the dialog. The second keeps it true, so
	 * OK calls takeAction.takeActionClone and leaves the dialog open.
	 */
	private boolean progressBar = true;

	/**
	 * This constructor does not store parent or a TakeAction.
	 */
	public ActionSelectionDialog(Component parent,
			ApplicationContext appContext, long domainID,
			EscalationAction.ActionType actionType, PreferenceManager prefManager,
			String ticketID, String alarmID) {
		super(JOptionPane.getFrameForComponent(parent),
				ResourceManager.getString(ActionSelectionDialog.class,
						"ActionSelection.Title"), true);
		this.ticketID = ticketID;
		this.alarmID = alarmID;
		progressBar = false;
		try {
			policyMgr = (EscalationPolicyManager) ContextFactory
					.getContextObject(
							"com.ca.sam.client.escalation.EscalationPolicyManager",
							"global", appContext);
			userSec = (UserSecurityManager) ContextFactory.getContextObject(
					"com.rendato.UserSecurityManager", "global", appContext);
		} catch (Throwable e) {
			ErrorLog.logException(
					"ActionSelectionDialog: error instantiating policy manager",
					e, true);
		}
		this.prefManager = prefManager;
		uiDesign(parent, appContext, domainID, actionType);
	}

	public ActionSelectionDialog(Component parent,
			ApplicationContext appContext, long domainID,
			EscalationAction.ActionType actionType, PreferenceManager prefManager,
			String ticketID, String alarmID, TakeAction takeAction) {
		super(JOptionPane.getFrameForComponent(parent),
				ResourceManager.getString(ActionSelectionDialog.class,
						"ActionSelection.Title"), true);
		this.ticketID = ticketID;
		this.alarmID = alarmID;
		this.parent = parent;
		this.takeAction = takeAction;
		try {
			policyMgr = (EscalationPolicyManager) ContextFactory
					.getContextObject(
							"com.ca.sam.client.escalation.EscalationPolicyManager",
							"global", appContext);
			userSec = (UserSecurityManager) ContextFactory.getContextObject(
					"com.rendato.UserSecurityManager", "global", appContext);
		} catch (Throwable e) {
			ErrorLog.logException(
					"ActionSelectionDialog: error instantiating policy manager",
					e, true);
		}
		this.prefManager = prefManager;
		uiDesign(parent, appContext, domainID, actionType);
	}

	/**
	 * Builds the layout from SIZES, places components by "column,row" cells, and wires the table's
	 * selection model to this dialog. OK starts disabled until a single row is selected.
	 */
	public void uiDesign(Component parent, ApplicationContext appContext,
			long domainID, EscalationAction.ActionType actionType) {
		TableLayout t = new TableLayout(SIZES);
		t.setRow(0, 60.0);
		getContentPane().setLayout(t);
		selectionPanel = new ActionListPanel(appContext, domainID, actionType,
				parent);
		JScrollPane jcp = new JScrollPane(selectionPanel.actionTablePanel);
		ComponentUtils.setPreferredSize(jcp, selectionPanel.actionTablePanel,
				16, 40);
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 0));
		okBtn = new JButton(StandardLabels.OK);
		okBtn.setMnemonic(StandardLabels.OK_HOTKEY);
		okBtn.addActionListener(this);
		okBtn.setEnabled(false);
		cancelBtn = new JButton(StandardLabels.CANCEL);
		cancelBtn.setMnemonic(StandardLabels.CANCEL_HOTKEY);
		cancelBtn.addActionListener(this);
		Font font = new Font("Tohima", Font.PLAIN, 11);
		message = new JLabel(ResourceManager.getString(
				ActionSelectionDialog.class, "Message"));
		messageTest = new JTextArea(ResourceManager.getString(
				ActionSelectionDialog.class, "Message"));
		messageTest.setEditable(false);
		messageTest.setOpaque(false);
		messageTest.setFont(font);
		btnPanel.add(okBtn);
		btnPanel.add(cancelBtn);
		btnPanel.add(selectionPanel.getCreateButton());
		// The message goes in row 0, the cell that setRow made 60 high.
		getContentPane().add(messageTest, "1,0");
		getContentPane().add(jcp, "1,1");
		getContentPane().add(selectionPanel.actionTablePanel.getFilterPanel(),
				"1,3");
		getContentPane().add(btnPanel, "1,5");
		defaultCB = new JCheckBox(ResourceManager.getString(
				ActionSelectionDialog.class, "DefaultActionOption"));
		// Both check boxes stay disabled until valueChanged sees exactly one selected row.
		defaultCB.setEnabled(false);
		noShowCB = new JCheckBox(ResourceManager.getString(
				ActionSelectionDialog.class, "NoShowOption"));
		noShowCB.setEnabled(false);

		getContentPane().add(defaultCB, "1,7");
		getContentPane().add(noShowCB, "1,8");

		pack();
		setLocationRelativeTo(JOptionPane.getFrameForComponent(parent));
		// Assumes the panel's table is a JAttributeTable. The listener is added only after
		// ActionListPanel is built, so a preselection made before this point produces no event
		// here.
		table = (JAttributeTable) selectionPanel.actionTablePanel
				.getTable();
		table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		table.getSelectionModel().addListSelectionListener(this);
		// Single selection keeps the selected row count at 0 or 1, which valueChanged tests for.
		table.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		table.getPreferredScrollableViewportSize();
		// Sets the viewport height to one row, with a width taken from
		// ComponentUtils.getFontWidth.
		table.setPreferredScrollableViewportSize(new Dimension(ComponentUtils
				.getFontWidth(table), table.getRowHeight()));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag are skipped; only the final selection is evaluated.
		if (e.getValueIsAdjusting()) {
			return;
		}
		okBtn.setEnabled((selectionPanel.actionTablePanel.getTable()
				.getSelectedRowCount() == 1));
		// The no-show option needs a selection and a default action that was found when the panel
		// was built.
		noShowCB.setEnabled((selectionPanel.actionTablePanel.getTable()
				.getSelectedRowCount() == 1 && (selectionPanel.defaultAction != null)));
		// Making an action the default also needs the "manage-policies" privilege.
		defaultCB.setEnabled((selectionPanel.actionTablePanel.getTable()
				.getSelectedRowCount() == 1)
				&& userSec.hasPrivilege("sam", "manage-policies"));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The id and type are captured before any check box is handled, because setDefaultAction
		// and takeActionClone read the stored id.
		if (e.getSource() == okBtn) {
			// take action again
			selectedActionId = selectionPanel.getSelectedId();
			selectedActiontype = selectionPanel.getAType();
			if (noShowCB.isSelected()) {
				// Turns the flag off, then saves the user preferences asynchronously for the same
				// key.
				prefManager.setBoolean(
						"alarm-manager",
						TAKE_ACTION_DIALOG_TAG, false);
				prefManager
						.saveUserPreferencesAsync(
								"alarm-manager",
								TAKE_ACTION_DIALOG_TAG);
			}
			if (defaultCB.isSelected()) {
				policyMgr.setDefaultAction(getSelectedActionId());
			}
			cancelled = false;
			if (progressBar) {
				// In this path the dialog is not disposed here.
				takeAction.takeActionClone(parent, getSelectedActionId());
			} else
				Disposer.dispose(this);
		} else if (e.getSource() == cancelBtn) {
			Disposer.dispose(this);
		}
	}

	public long getSelectedActionId() {
		return selectedActionId;
	}

	/**
	 * Returns Action Type of the selected Action.
	 * 
	 * @return the action type of the selected action
	 */
	public EscalationAction.ActionType getActionType() {
		return selectedActiontype;
	}

	public boolean cancelled() {
		return cancelled;
	}

	/**
	 * Removes this dialog's listeners, including the one on the cached table, then disposes the
	 * panel and root pane before the superclass dispose. Each step is guarded because dispose may
	 * run before uiDesign finished.
	 */
	public void dispose() {
		if (okBtn != null) {
			okBtn.removeActionListener(this);
		}
		if (cancelBtn != null) {
			cancelBtn.removeActionListener(this);
		}
		if (selectionPanel != null) {
			if (selectionPanel.actionTablePanel != null) {
				table.getSelectionModel().removeListSelectionListener(this);
				Disposer.dispose(selectionPanel);
			}
		}
		Disposer.dispose(getRootPane());
		super.dispose();
	}

}
