package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.ClientPreferenceTableManager;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.swing.JCommonButton;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.swing.window.menu.MenuConfigFactory;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.ServiceDiscoveryRule;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreeNode;

/**
 * Panel for rules list table
 */
public class RulesListPanel extends JTablePanel {
	/**
	 * Default serial version id.
	 */
	private static final long serialVersionUID = 320L;
	
	/** Define unique id for dynamic service list */
	protected static final int LIST_ID_DS = 0;
	/** Define unique id for auto relationship list */
	protected static final int LIST_ID_AR = 1;
	/** Define unique id for unmanaged relationship list */
	protected static final int LIST_ID_UR = 2;
	/** Define unique id for generic relationship list */
	protected static final int LIST_ID_GR = 3;
	
	/** Define table config to match list id */
	private static final String arr_table_config[] = {
    	"table-sd-dyn-serv-config",
    	"table-sd-auto-rels-config",
    	"table-sd-unmanaged-rels-config",
    	"table-sd-gen-rels-config"
    };
	/** Print title resource keys to match list id */
	private static final String prn_tile_tag[] = {
		"ds.prnt_title",
		"ar.prnt_title",
		"un.prnt_title",
		"gr.prnt_title"
	};
	
	/**
	 * Indexed by the LIST_ID_* values together with arr_table_config and prn_tile_tag, so all
	 * three arrays must keep the same order and length. A listID outside 0..3 throws.
	 */
	private static final Class<? extends ServiceDiscoveryRule>[] rule_class = (Class<? extends ServiceDiscoveryRule>[]) new Class[]{
		DynamicGroup.class, Relationship.class, UnscopedRelationship.class, GenericRelationship.class
	};
	
	/**
	 * Enable and disable reuse the alarm acknowledge images, and the rollover icon is the same as
	 * the normal one.
	 */
	private static Icon ENA_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/acknowledge.png");
	private static Icon ENA_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/acknowledgeDisabled.png");
	private static Icon ENA_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/acknowledge.png");;
	private static Icon DIS_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unacknowledge.png");
	private static Icon DIS_DISABLED_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unacknowledgeDisabled.png");
	private static Icon DIS_ROLLOVER_ICON = MenuConfigFactory.getToolBarIcon("com/rendato/spectrum/app/alarm/images/unacknowledge.png");;

	/**
	 * Toolbar positions. Buttons are inserted at these indices and activateToolbarButton reads
	 * components back by index, so these values and the insertion order in buildUI must agree.
	 */
	private final static int TBAR_BTN_INDEX_EDT = 0;
	private final static int TBAR_BTN_INDEX_DEL = 1;
	private final static int TBAR_BTN_INDEX_ENA = 2;
	private final static int TBAR_BTN_INDEX_DIS = 3;
	private final static int TBAR_BTN_INDEX_PRN = 4;
	private final static int TBAR_BTN_INDEX_EXP = 5;
	
	/**
	 * listID picks the table config, print title and rule class. Any exception while building
	 * leaves the result null, so callers must handle a null panel.
	 */
	public static RulesListPanel createPanel(final ApplicationContext context, final RulesTreeModel rulesModel, int listID) {
        RulesListPanel listPanel = null;
        
        // Use rendering context for evaluation over the entire table.
        ClientManagedTableModelRenderContext mrc = new ClientManagedTableModelRenderContext();
        ParseContext pc = mrc.getEvaluationContext().getParseContext();

        try {
            TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            List<Integer> arrtIDs = new ArrayList<Integer>();
            TableConfig tableCfg = tableConfigFactory.newInstance(arr_table_config[listID], pc, context);
            DefaultAttributeTableModel datModel = new RulesListModel(context, arrtIDs, rulesModel, rule_class[listID]);
            listPanel = new RulesListPanel(datModel, tableCfg, context, rulesModel, listID);
        } catch (Exception e) {
            ErrorLog.logExceptionWithStack(e);
        }
        return listPanel;
    }
	
	/**
	 * Only reachable through createPanel.
	 */
	private RulesListPanel(AttributeTableModel dataModel, TableConfig tableConfig, ApplicationContext context, RulesTreeModel rulesModel, int listID) {
    	super(dataModel, tableConfig, context, null, false);
    	buildUI(rulesModel, listID);
    }
    
    /**
     * Builds the panel's UI.
     */
    protected void buildUI(RulesTreeModel rulesModel, int listID) {
    	autoSetColors(false);
    	
        // The toolbar must exist before buttons are inserted at fixed indices.
        addToolbar();
        
        //	Add edit button
        JButton edtBtn = new JToolBarButton("",
        		StandardLabels.EDIT_ICON,
        		StandardLabels.EDIT_ROLLOVER_ICON,
        		StandardLabels.EDIT_DISABLED_ICON);
        edtBtn.setToolTipText(ResourceManager.getString(getClass(), "edtPolicyTT"));
        // Every button starts enabled; the adjustToolbarButtons call at the end of buildUI sets
        // the real state.
        edtBtn.setEnabled(true);
        edtBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
            	editSelectedPolicy();
            }
        });
        getToolBar().add(edtBtn, TBAR_BTN_INDEX_EDT);

        //	Add delete button
        JButton delBtn = new JToolBarButton("",
        		StandardLabels.DELETE_ICON,
        		StandardLabels.DELETE_ROLLOVER_ICON,
        		StandardLabels.DELETE_DISABLED_ICON);
        delBtn.setToolTipText(ResourceManager.getString(getClass(), "delPolicyTT"));
        delBtn.setEnabled(true);
        delBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
            	deleteSelectedPolicies();
            }
        });
        getToolBar().add(delBtn, TBAR_BTN_INDEX_DEL);

        //	Add Enable button
        JButton enaBtn = new JToolBarButton("",
        		ENA_ICON,
        		ENA_ROLLOVER_ICON,
        		ENA_DISABLED_ICON);
        enaBtn.setToolTipText(ResourceManager.getString(getClass(), "enaPolicyTT"));
        enaBtn.setEnabled(true);
        enaBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
            	activateSelectedPolicies(true);
            }
        });
        getToolBar().add(enaBtn, TBAR_BTN_INDEX_ENA);

        //	Add Disable button
        JButton disBtn = new JToolBarButton("",
        		DIS_ICON,
        		DIS_ROLLOVER_ICON,
        		DIS_DISABLED_ICON);
        disBtn.setToolTipText(ResourceManager.getString(getClass(), "disPolicyTT"));
        disBtn.setEnabled(true);
        disBtn.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
            	activateSelectedPolicies(false);
            }
        });
        getToolBar().add(disBtn, TBAR_BTN_INDEX_DIS);

        //	Show printing support
        PrintButton prnBtn = new PrintButton(this, table);
        getToolBar().add(prnBtn, TBAR_BTN_INDEX_PRN);

        //	Export button
        TableExportButton expBtn = new TableExportButton(table);
        getToolBar().add(expBtn, TBAR_BTN_INDEX_EXP);
        
        // Set the name used when printing the table
        setPrintableName(ResourceManager.getString(getClass(), prn_tile_tag[listID]));
        
        //	Enable double-clicks to forward themselves to tree model
        getTable().addMouseListener(new MouseAdapter(){
        	/**
        	 * Mouse clicked.  Track double-click
        	 * @param e event to handle
        	 */
			public void mouseClicked(MouseEvent e){
        		// A double-click acts on the row the first click selected, and sends that rule to
        		// the tree model for selection.
        		if (2 == e.getClickCount()) {
        			int iRow = table.getSelectedRow();
        			ServiceDiscoveryRule ruleNode = (ServiceDiscoveryRule)
        				((ClientPreferenceTableManager)table.getModel()).getIdByRowIndex(iRow);
        			rulesModel.broadcastSelectMessage(ruleNode);
        		}
			}
		});
        
        //	Enable changes within selection of items
        getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                adjustToolbarButtons();
            }

        });
        // Initial pass for an empty selection, which disables every toolbar button until rows are
        // selected.
        adjustToolbarButtons();
    }

    /**
     * Lookup policies for an internal rule node.
     * @param node rule policy to look up
     */
	public void spotRulesInList(final RuleNode node) {
		ListSelectionModel selModel = getTable().getSelectionModel();
		selModel.clearSelection();
    	// The selection is always cleared first. A node that is its type's main parent folder
    	// leaves nothing selected; any other node selects every leaf rule beneath it that has a
    	// row in this list.
    	if (node.getType() != node.getType().getMainParentFolder()) {
        	selModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        	List<RuleNode> leafList = new ArrayList<RuleNode>();
        	traverseForRules(node, leafList);
        	// Bracketing the additions lets selection listeners treat the whole set as one
        	// adjustment.
        	selModel.setValueIsAdjusting(true);
        	for (RuleNode ruleNode : leafList) {
        		int index = ((ClientPreferenceTableManager)table.getModel()).getRowById(ruleNode.getRule());
        		// Leaves whose rules are not in this list, such as rules of another type, are
        		// skipped.
        		if (-1 != index) {
        			selModel.addSelectionInterval(index, index);
        		}
        	}
        	selModel.setValueIsAdjusting(false);
    	}
    }

    /**
     * Build list of all policies currently referred to by tree node.
     * @param parent parent node to process
     * @param leafList list of all leaf nodes attached to parent
     */
    @SuppressWarnings("rawtypes")
	private void traverseForRules(final TreeNode parent, final List<RuleNode> leafList) {
    	// Only childless nodes that are RuleNodes are collected; inner nodes are walked but never
    	// added. Recursion depth follows tree depth.
    	int nKids = parent.getChildCount();
    	if (0 == nKids) {
    		if (parent instanceof RuleNode) {
    			leafList.add((RuleNode)parent);
    		}
    	} else {
    		for (int index = 0 ; index < nKids ; index++) {
    			traverseForRules(parent.getChildAt(index), leafList);
    		}
    	}
	}

	/**
     * Adjust state of toolbar buttons to reflect new selection.
     */
    private void adjustToolbarButtons() {
    	//	Start with measuring selection
    	List<ObjRowList> ruleList = getSelectedRowObjects();
    	int nSel = ruleList.size();
    	//	Edit only works with default single selection
    	activateToolbarButton(TBAR_BTN_INDEX_EDT, nSel == 1);
    	//	Delete works with one or more seletion
    	activateToolbarButton(TBAR_BTN_INDEX_DEL, nSel > 0);
    	//	Print works with one or more selection
    	activateToolbarButton(TBAR_BTN_INDEX_PRN, nSel > 0);
    	//	Export works with one or more selection
    	activateToolbarButton(TBAR_BTN_INDEX_EXP, nSel > 0);
    	
    	//	For everything else, must analyze selection to see what makes sense
    	int nEna = 0;
    	int nDis = 0;
    	// Rows with a null identifier or an unlisted rule type count toward neither total. A mixed
    	// selection, for example 2 enabled and 1 disabled, turns both Enable and Disable on.
    	for (ObjRowList row : ruleList) {
    		Object rowID = row.getRowIdentifier();
    		if (null == rowID) {
    			continue;
    		}
    		boolean bEnabled = false;
    		if (rowID instanceof DynamicGroup) {
    			bEnabled = ((DynamicGroup)rowID).isEnabled();
    		} else if (rowID instanceof Relationship) {
    			bEnabled = ((Relationship)rowID).isEnabled();
    		} else if (rowID instanceof UnscopedRelationship) {
    			bEnabled = ((UnscopedRelationship)rowID).isEnabled();
    		} else {
    			continue;
    		}
    		if (bEnabled) {
    			nEna++;
    		} else {
    			nDis++;
    		}
    	}
    	//	Can enable if any policies disabled
    	activateToolbarButton(TBAR_BTN_INDEX_ENA, nDis > 0);
    	//	Can disable if any policies enabled
    	activateToolbarButton(TBAR_BTN_INDEX_DIS, nEna > 0);
    }
    
    /**
     * Activate a button.
     * @param inx button index
     * @param bEnabled enable/disable state
     */
    private void activateToolbarButton(final int inx, final boolean bEnabled) {
    	// Assumes the component at inx is a JCommonButton, which depends on the fixed insertion
    	// order in buildUI.
    	JCommonButton btn = (JCommonButton)getToolBar().getComponent(inx);
    	btn.setEnabled(bEnabled);
    }
    
    /**
     * Delete all selected rules from the rules model.
     */
    private void deleteSelectedPolicies() {
    	//	Check environment
    	Object model = getDataTableModel();
    	if (false == model instanceof RulesListModel) {
    		return;
    	}
    	//	Check selection
    	List<ObjRowList> ruleList = getSelectedRowObjects();
    	if (ruleList.size() < 1) {
    		return;
    	}
		int iOption = AutoOptionPane.showConfirmDialog(
				TopoPref.Item.query_disc_rule_delete,
				null,
				this,
				ResourceManager.getString(getClass(), "del_rules"),
				ResourceManager.getString(getClass(), "edt_title"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
	    // Only OK_OPTION (the same value as YES_OPTION) proceeds; No or closing the dialog
	    // cancels.
	    if (JOptionPane.OK_OPTION != iOption) {
	    	return;
	    }
	    //	Pass the delete to the model
    	RulesTreeModel rtModel = ((RulesListModel)model).rulesModel;
	    for (ObjRowList obj : ruleList) {
			Object id = obj.getRowIdentifier();
			RuleNode node = rtModel.findNodeForRule((ServiceDiscoveryRule)id);
			// Deletion goes through the tree model one rule at a time; table rows follow from its
			// notifications.
			rtModel.applyNodeAction(RuleEditAction.EDIT_CMD.DEL, node);
	    }
    }
    /**
     * Activate all selected rules in the rules model.
     * @param bEnable switch-to-enable if true, switch-to-disable if false
     */
    private void activateSelectedPolicies(final boolean bEnable) {
    	//	Check environment
    	Object model = getDataTableModel();
    	if (false == model instanceof RulesListModel) {
    		return;
    	}
    	//	Check selection
    	List<ObjRowList> ruleList = getSelectedRowObjects();
    	if (ruleList.size() < 1) {
    		return;
    	}
		int iOption = AutoOptionPane.showConfirmDialog(
				TopoPref.Item.query_disc_rule_delete,
				null,
				this,
				ResourceManager.getString(getClass(), bEnable ? "ena_rules" : "dis_rules"),
				ResourceManager.getString(getClass(), "edt_title"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);
	    if (JOptionPane.OK_OPTION != iOption) {
	    	return;
	    }
	    //	Get list of rules
	    List<ServiceDiscoveryRule> sdRules = new ArrayList<ServiceDiscoveryRule>();
	    for (ObjRowList obj : ruleList) {
			sdRules.add((ServiceDiscoveryRule)obj.getRowIdentifier());
	    }
	    //	Pass the activation to the model
    	RulesTreeModel rtModel = ((RulesListModel)model).rulesModel;
    	// All selected rules are switched in one call.
    	rtModel.activateRules(sdRules, bEnable);
    	// The selection itself is unchanged, so no selection event fires; the buttons are
    	// refreshed here to match the new enabled states.
    	adjustToolbarButtons();
    }
    
    /**
     * Edit the selected policy.
     * Posts the edit request to the window bus on the event dispatch thread.
     */
    private void editSelectedPolicy() {
    	//	Check environment
    	Object model = getDataTableModel();
    	if (false == model instanceof RulesListModel) {
    		return;
    	}
    	//	Check selection
    	List<ObjRowList> ruleList = getSelectedRowObjects();
    	// Edit needs exactly one selected row, matching the rule in adjustToolbarButtons.
    	if (ruleList.size() != 1) {
    		return;
    	}
    	//	Send request for edit
    	RulesTreeModel rtModel = ((RulesListModel)model).rulesModel;
		Object id = ruleList.get(0).getRowIdentifier();
		RuleNode node = rtModel.findNodeForRule((ServiceDiscoveryRule)id);
		WindowBus windowBus = WindowBus.getBus(this);
		// The tree node and action are built now, while the selection is current.
		final RuleEditAction action = new RuleEditAction(RuleEditAction.EDIT_CMD.MOD, node, rtModel, windowBus);
		// The broadcast runs after the current event finishes. Failures are logged with their
		// stack instead of propagating on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    try {
			        // Address the edit action to the ServiceDiscoveryMainFrame
			        windowBus.broadcast(new EditorBusMessage("ServiceDiscoveryMainFrame", action));
			    } catch (Exception ex) {
			        ErrorLog.logExceptionWithStack(ex);
			    }
			}
		});
    }
}
