package com.ca.sam.client.service;

import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.swing.JCommonTabbedPane;
import com.rendato.spectrum.app.swing.image.ImageMap;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.policy.DefaultPolicyModel;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.PolicyGroupContainer;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.common.GlobalDefaults;
import com.ca.sam.common.policy.AbstractPolicyTypeData;
import com.ca.sam.common.policy.CustomConfigPolicyTypeData;
import com.ca.sam.common.policy.GenericRulePolicyTypeData;
import com.ca.sam.common.policy.PolicyGroupData;
import com.ca.sam.common.policy.PolicyTypeData;
import com.ca.sam.common.topology.servlet.GetPolicyTypesRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Dialog for editing the policies of a CI. Each policy is shown in its own tab,
 * with the available child CIs in a table. User can edit the default names of
 * policy.
 */
public class PolicyDialog extends DDialog implements ActionListener {
    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 2500L;

    /**
     * Number of characters each policy name can have, currently its 64.
     */
    private static final short POLICY_NAME_LIMIT = 64;

    /**
     * Pixels; used for the layout borders and the gap between buttons.
     */
    private static final int BORDER = 10;

    // TableLayout sizes: -1.0 fills the remaining space, -2.0 uses the preferred size
    private static final double[][] SIZES = new double[][] {
        { BORDER, -1.0, BORDER },
        { BORDER, -2.0, BORDER, -1.0, BORDER, -2.0, BORDER } };

    /**
     * Tabbed pane that will hold all policies
     */
    private final JTabbedPane mainTabPane;
    /**
     * Used to process GUI events.
     */
	private JButton cancelButton;
    
    /**
     * Used to process GUI events.
     */
	private JButton createOKButton;
    
    /**
     * Used to access CI rel lists.
     */
    private final CIPolicyContext policyContext;
    /**
     * May be null until processOKButton creates one.
     */
    private PolicyGroupContainer pgContainer;
 
    /**
     * The AppContext that the dialog should be launched in.
     */
    private ApplicationContext appContext = null;
    
    /**
     * For getting topo domain ID.
     */
    private final TopoDataModel dataModel;
    
    /**
     * Never null after construction; "" when the target CI has no node data.
     */
    private String targetCIName;
    private String serviceName;
    private final long domainID;
    
    /**
     * This method is used to access application context of this policy dialog
     * @return the appContext
     */
    protected ApplicationContext getAppContext() {
        return appContext;
    }

    /**
     * Localized String for "Policy".
     */
    protected static final String POLICYTEXT = ResourceManager.getString(PolicyTabComponent.class.getName() + ".Policy");

    private final GenericRulePolicyTypeData[] typeDataList;
    
    /**
     * model for policies
     */
    protected DefaultPolicyModel policyModel = new DefaultPolicyModel();
    
    /**
     * Map to hold orl models made out of child citNodes hashed with relID.
     */
    private final Map<Integer, DefaultAttributeTableModel> leftTableModelMap = new HashMap<Integer, DefaultAttributeTableModel>();

    /**
     * Table config for left tables. 
     */
    private TableConfig leftTableConfig;

    /**
     * List of child CIs already selected into a policy. It is hashed with
     * relationship ID.
     */
    private final Map<Integer, List<Long>> m_selCIList = new HashMap<Integer, List<Long>>();

    /**
     * List of available child CIs that can be dragged to right table of a
     * policy. It is hashed with relationship ID.
     */
    private final Map<Integer, List<Long>> m_availCIList = new HashMap<Integer, List<Long>>();

    /**
     * parent component where the dialog should be launched.
     */
    private final Component parent;
    /**
     * Debug module name of this dialog.
     */
    public static String DEBUG_MODULE_NAME = "ServicePolicyDialog";

    static {
        // The last argument is the initial enabled value of the debug module
        DebugLog.addModule(DEBUG_MODULE_NAME, "SERVICEPOLICY", "ServicePolicy", false);
    }

    /**
     * Creates a dialog window for policy editing. Displays all child CIs in
     * the left table. User can edit rule, add, remove and modify policies.
     * 
     * @param p_parent
     *            the parent for this window
     * @param appContext
     *            the application context for this window
     * @param policyContext
     *            the policy context from which this window was launched
     * @param p_pgContainer
     *            policy group container that has all policies of this service
     *            node.
     * @param dataModel
     *            the data model from which relationships must be fetched.
     */
    public PolicyDialog(Component p_parent, ApplicationContext appContext, CIPolicyContext policyContext, PolicyGroupContainer p_pgContainer, TopoDataModel dataModel) {
        // Modal, owned by the frame that contains p_parent.
        super(JOptionPane.getFrameForComponent(p_parent), "", true);
        this.appContext = appContext;
        
        this.policyContext = policyContext;
        this.pgContainer = p_pgContainer;
        this.dataModel = dataModel;
        parent = p_parent;

        WindowBus.getBus(this);
        getContentPane().setLayout(new TableLayout(SIZES));
        NodeData nodeData = this.dataModel.getNodeDataByID(policyContext.getTargetCIID());
        if (nodeData != null) {
            // Empty when the target CI has no node data; handleAddTab then uses POLICYTEXT in
            // generated names.
            targetCIName = (String) nodeData.getValueByAttrID(AttributeID.MODEL_NAME);
        } else {
            targetCIName = "";
        }
        setTitle(ResourceManager.formatString(PolicyDialog.class, "policyEditor", new Object[] { targetCIName }));

        nodeData = this.dataModel.getNodeDataByID(policyContext.getTopologyID());
        if (nodeData != null) {
            // Empty when the topology node has no node data; only shown in the title box.
            serviceName = (String) nodeData.getValueByAttrID(AttributeID.MODEL_NAME);
        } else {
            serviceName = "";
        }

        domainID = dataModel.getDomainID();
        mainTabPane = new JCommonTabbedPane();
        mainTabPane.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
			}

			@Override
			public void keyReleased(KeyEvent e) {
                keyReleasedImpl(e);
			}

			@Override
			public void keyTyped(KeyEvent e) {
			}
        });

        // Also sets the default custom thresholds on policyModel as a side effect.
        typeDataList = getPolicyTypes(domainID);

        try { // initialize left pane
            initLeftTable();
        } catch (Exception e) {
            // The dialog still opens after a failure; relationships not yet processed get no table
            // model and no CI lists, so getAvailRelID never offers them.
            ErrorLog.logException("Error : Exception while creating left table", e, true);
        }

        
        if (p_pgContainer != null && p_pgContainer.getPolicyGroupList().size() >= 1) {
            List<PolicyGroupData> pgds = p_pgContainer.getPolicyGroupList();
            // Sorts the container's own list in place, so tabs appear by group name in
            // String.compareTo order, which is case-sensitive.
            Collections.sort(pgds, new Comparator<PolicyGroupData>() {

                @Override
                public int compare(PolicyGroupData o1, PolicyGroupData o2) {
                    return o1.getGroupName().compareTo(o2.getGroupName());
                }
            });
            for (PolicyGroupData pgd : pgds) {
                if (pgd != null) {
                    // The "+" tab does not exist yet, so tabs are appended at the end.
                    handleAddTab(pgd, false, true);
                }
            }
        } else {
            // add all avail relations
            while (getAvailRelID(true) != null)
            {
            	handleAddTab(null, false, true);
            }
        }

        ImageIcon newTabImage = ImageMap.getImage("com/rendato/spectrum/app/images/policyCreateRollover.png", 0.75);
        // The "+" tab has no component and must stay last: handleAddTab inserts before it when
        // asked, and the change listener tests for the last index.
        mainTabPane.addTab("", newTabImage, null);
        mainTabPane.setToolTipTextAt(mainTabPane.getTabCount() - 1, ResourceManager.getString(this.getClass(), "newPolicyTT"));

        mainTabPane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
                JTabbedPane pane = (JTabbedPane) e.getSource();

                // Selecting the last tab, the "+" tab, asks for a new policy. The flag stops the
                // change events fired by handleAddTab's own setSelectedIndex from adding a second
                // tab. When no tab is made, the selection moves to the first tab so "+" does not
                // stay selected.
                if (false == isProcessingHandleTab && pane.getSelectedIndex() == pane.getTabCount() - 1) {
                    isProcessingHandleTab = true;
                    PolicyTab pTab = handleAddTab(null, true, false);
                    if (pTab == null) {
                        pane.setSelectedIndex(0);
                    }
                    isProcessingHandleTab = false;
                }
            }
        });

        // Cells "1,1", "1,3" and "1,5" are the title, tab pane and button rows of the middle
        // column in SIZES; the outer columns and the rows between are BORDER-wide gaps.
        getContentPane().add(getTitleBox(), "1,1");
        getContentPane().add(mainTabPane, "1,3");
        getContentPane().add(createButtonPanel(), "1,5");

        // pack and position the dialog correctly
        pack();
        setSize(getPreferredSize());
        setLocationRelativeTo(JOptionPane.getFrameForComponent(p_parent));

    }

    /**
     * Set only while the change listener runs handleAddTab; guards against re-entry.
     */
    private boolean isProcessingHandleTab = false;
    /**
     * Delete the given Policy Tab from the Tabbed pane. All CIIDs are removed
     * from this PolicyTab; if its policy is new, the tab is also removed from
     * policyMap.
     * @param pTab which needs to be deleted
     * @param bConfirm whether the user must confirm the deletion
     */
    protected void removeTab(PolicyTab pTab, boolean bConfirm) {
        int r;
        if (bConfirm) {
            r = WindowUtils.showConfirmDialog(this, ResourceManager.getString(getClass(), "confirmDelete"), ResourceManager.getString(getClass(), "sureDelete"),
                    JOptionPane.YES_NO_CANCEL_OPTION);
        } else {
            r = JOptionPane.YES_OPTION;
        }
        // Only Yes removes; No, Cancel and closing the dialog keep the tab. Without confirmation
        // the removal always goes ahead.
        if (r == JOptionPane.YES_OPTION) {
            pTab.getPolicyGroupData().setDeletedData(true);
            pTab.handleRemAll();
            // Moving the selection left before removing keeps the removed tab's place from passing
            // to the "+" tab, which the change listener would take as a request for a new policy.
            // At index 0 the selection does not move. The index moved is the selected tab's, not
            // pTab's.
            if (mainTabPane.getSelectedIndex() > 0) {
                mainTabPane.setSelectedIndex(mainTabPane.getSelectedIndex() - 1);
            }
            mainTabPane.remove(pTab);
            // A new policy is dropped from policyMap, so processOKButton never sees it. An
            // existing policy stays in the map with its deleted flag, and the container is marked
            // modified.
            if (pTab.getPolicyGroupData().isNewData()) {
                policyMap.remove(pTab);
                pTab.clear();
            } else {
                pgContainer.setModifiedData(true);
            }
        }
    }

    /**
     * returns the available custom Policy Types from the modeler.
     * 
     * @param p_domainID
     *            the domain ID for which this must be returned.
     * @return the custom policy types, empty if they could not be fetched.
     */
    private GenericRulePolicyTypeData[] getPolicyTypes(long p_domainID) {
        TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
        GetPolicyTypesRes res = null;
        try {
            List<Integer> relTypeList = new ArrayList<Integer>();
            res = handler.getPolicyTypes(p_domainID, relTypeList);
        } catch (Throwable e) {
            // Any failure, errors included, is logged and gives an empty array, so the dialog
            // opens with no custom policy types.
            ErrorLog.logException("getPolicyType() failure.", e, true);
        }

        GenericRulePolicyTypeData[] retVal;
        if (res != null) {
            List<GenericRulePolicyTypeData> ccptData = new ArrayList<GenericRulePolicyTypeData>();
            for (PolicyTypeData ptData : res.getTypeDataList()) {
                // Only entries with relation type 65535 and CUSTOM propagation become the dialog's
                // policy types; the default one among them also sets the default custom threshold.
                if (ptData.getRelationType() == PolicyTypeData.TEMPLATE_RELATION_ID) {
                    if (ptData.getPropagationType() == PolicyTypeData.PROPAGATION_TYPE.CUSTOM) {
                        ccptData.add((GenericRulePolicyTypeData) ptData);
                        if (ptData.isDefault()) {
                            policyModel.setDefaultCustomThreshold((CustomConfigPolicyTypeData) ptData);
                        }
                    }
                } else {
                    // If it is custom type and it is defaultType, set its
                    // basicvalues for evaluation.
                    if (ptData.getPropagationType() == PolicyTypeData.PROPAGATION_TYPE.CUSTOM && ptData.isDefault()) {
                        // A default custom type that is not CustomConfigPolicyTypeData is logged
                        // and skipped, so setCustThresh is not called for it.
                        if (false == ptData instanceof CustomConfigPolicyTypeData) {
                            StringBuilder sb = new StringBuilder();
                            sb.append("Wrong policy type.  Custom expected. policy = ").append(ptData.getDescr());
                            ErrorLog.log(sb.toString());
                            continue;
                        }
                        CustomConfigPolicyTypeData cptd = (CustomConfigPolicyTypeData) ptData;
                        policyModel.setCustThresh(cptd);
                    }
                }
            }
            int listSize = ccptData.size();
            retVal = new GenericRulePolicyTypeData[listSize];
            // copyOf with the array class turns the Object[] from toArray into a typed array;
            // every element was cast on the way in.
            retVal = Arrays.copyOf(ccptData.toArray(), listSize, GenericRulePolicyTypeData[].class);
            ccptData.clear();
            // The response list is emptied after copying; the returned array still holds its
            // entries.
            res.getTypeDataList().clear();
        } else {
            retVal = new GenericRulePolicyTypeData[0];
        }
        return retVal;
    }

    /**
     * This method returns true if the given data option type is from custom
     * 
     * @param dataOption type for which true/false is returned
     * @return true if custom option, false otherwise
     */
    public static boolean isCustomOption(PolicyTypeData.DATA_OPTION dataOption) {
        int optIndex = dataOption.ordinal();
        // ALL, ANY, PERCENTAGE and AVERAGE count as custom; comparing ordinals gives the same
        // result as comparing the constants. A null option throws NullPointerException.
        if (optIndex == PolicyTypeData.DATA_OPTION.ALL.ordinal() || optIndex == PolicyTypeData.DATA_OPTION.ANY.ordinal()
                || optIndex == PolicyTypeData.DATA_OPTION.PERCENTAGE.ordinal()
                || optIndex == PolicyTypeData.DATA_OPTION.AVERAGE.ordinal()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Return available policy types of this node.
     * 
     * @return the list of available policy types
     */
    protected GenericRulePolicyTypeData[] getPolicyTypeData() {
        return typeDataList;
    }
    private static final float INCRSIZE = 2f;

    /**
     * Constructs box for node name and context name.
     */
    private Box getTitleBox() {
        Box retBox = Box.createHorizontalBox();

        final JLabel srvcLabel = new JLabel(ResourceManager.getString(this.getClass(), "Service"));
        srvcLabel.setToolTipText(ResourceManager.getString(this.getClass(), "ServiceTT"));
        // XOR with BOLD toggles bold: a plain font becomes bold, a bold one plain.
        srvcLabel.setFont(srvcLabel.getFont().deriveFont(srvcLabel.getFont().getStyle() ^ Font.BOLD));
        // INCRSIZE adds 2 points to the font size.
        srvcLabel.setFont(srvcLabel.getFont().deriveFont(srvcLabel.getFont().getSize() + INCRSIZE));
        // JComponent clamps alignment values above 1 to 1, so this is right alignment.
        srvcLabel.setAlignmentX(INCRSIZE);

        final JLabel srvcValue = new JLabel(serviceName);
        srvcValue.setToolTipText(ResourceManager.getString(this.getClass(), "ServiceTT"));
        srvcValue.setFont(srvcValue.getFont().deriveFont(srvcValue.getFont().getSize() + INCRSIZE));

        final JLabel ciLabel = new JLabel(ResourceManager.getString(this.getClass(), "EditPolicyObject"));
        ciLabel.setToolTipText(ResourceManager.getString(this.getClass(), "EditPolicyObjectTT"));
        ciLabel.setFont(ciLabel.getFont().deriveFont(ciLabel.getFont().getStyle() ^ Font.BOLD));
        ciLabel.setFont(ciLabel.getFont().deriveFont(ciLabel.getFont().getSize() + INCRSIZE));

        final JLabel ciValue = new JLabel(targetCIName);
        ciValue.setToolTipText(ResourceManager.getString(this.getClass(), "EditPolicyObjectTT"));
        ciValue.setFont(ciValue.getFont().deriveFont(ciValue.getFont().getSize() + INCRSIZE));

        retBox.add(srvcLabel);
        retBox.add(Box.createHorizontalStrut(5));
        retBox.add(srvcValue);
        retBox.add(Box.createHorizontalGlue());

        retBox.add(ciLabel);
        retBox.add(Box.createHorizontalStrut(5));
        retBox.add(ciValue);
        retBox.add(Box.createHorizontalGlue());
        return retBox;

    }

    /**
     * Maps each policy tab to its tab header; processOKButton and getPolicyName iterate its keys
     * in no defined order.
     */
    private final Map<PolicyTab, PolicyTabComponent> policyMap = new HashMap<PolicyTab, PolicyTabComponent>(5);

    /**
     * Adds new tab to PolicyDialog which holds JPanel that holds broken up
     * tables. Thin left table holding available child CIs and right table
     * holding the CIs that belong to this policy. Without a pgd, a new tab is
     * generated using an available relationship ID and a default policy name
     * of the form "<target CI name>_<relationship name>_<number>".
     * 
     * @param pgd
     *            policy group data that contains policy ID & name obtained from
     *            modeler.
     * @param addEndMinusOne
     *            If position of this new tab is true then it will be added
     *            right before the "+" tab, or else it will be added at the end
     *            of tab list.
     * @param chooseNextAvailRel
     *            if true, the next available relationship is used without
     *            prompting the user.
     * @return on success returns the PolicyTab that was added, on failure
     *         returns null
     */
    private PolicyTab handleAddTab(PolicyGroupData pgd, boolean addEndMinusOne, boolean chooseNextAvailRel) {
        TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository(this.appContext);
        String relName = null;
        String tabName = null;

        Integer relID;
        if (null == pgd) {
            relID = getAvailRelID(chooseNextAvailRel);
            if (null == relID) {
                // Shown both when no relationship has available CIs and when the user cancels the
                // relationship chooser.
                WindowUtils.showMessageDialog(parent, ResourceManager.getString(this.getClass(), "norelids"), ResourceManager.getString(this.getClass(), "information"),
                        JOptionPane.INFORMATION_MESSAGE);
                return null;
            }
            relName = typeRepo.getUsmRelationshipTypeName(relID);
            Collection<PolicyTabComponent> tcs = policyMap.values();
            int tabId = 0;
            boolean bFoundMatch;
            do {
                // The prefix is the target CI name, or POLICYTEXT when that name is blank, joined
                // to the relationship name.
                String policyTabName = (targetCIName.trim().length() > 0 ? targetCIName : POLICYTEXT);
                policyTabName += ("_" + relName);
                int nameLength = 60;
                // Prefixes over 60 characters are cut to 59, so with "_" and a counter below 10000
                // the name stays within POLICY_NAME_LIMIT of 64. Example: a 75-character prefix
                // becomes 59 characters, and the first name is 61 characters long, ending in "_0".
                if (policyTabName.length() > nameLength) {
                    policyTabName = policyTabName.substring(0, (nameLength - 1));
                }
                // The counter starts at 0 and rises until the name differs from every tab text in
                // policyMap, e.g. "web_Hosts_0" already taken gives "web_Hosts_1". Tabs removed
                // from policyMap free their names.
                tabName = policyTabName + "_" + (tabId++);
                bFoundMatch = false;
                for (PolicyTabComponent tc : tcs) {
                    if (tc.getTabText().equals(tabName)) {
                        bFoundMatch = true;
                        break;
                    }
                }
            } while (bFoundMatch);
        } else {
            tabName = pgd.getGroupName();
            relID = pgd.getUsmRelTypeID();
            // A negative relationship ID in a loaded policy is logged and that policy gets no tab.
            if (relID < 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("pgd has invalid USM Rel ID. pgd =").append(pgd);
                ErrorLog.log(sb.toString());
                return null;
            }

        }
        if (null == relName) {
            relName = typeRepo.getUsmRelationshipTypeName(relID);
        }

        PolicyTab policyTab = new PolicyTab(policyContext, relID, relName, pgd, this);
        // No tab is added or registered when PolicyTab has no group data.
        if (null == policyTab.getPgData()) {
            return null;
        }

        PolicyTabComponent tabComp = new PolicyTabComponent(mainTabPane, relID, tabName, this);

        policyMap.put(policyTab, tabComp);

        int index = mainTabPane.getTabCount();

        if (addEndMinusOne) {
            // With the "+" tab present, this places the new tab just before it.
            index--;
        }

        mainTabPane.insertTab(tabComp.getTabText(), null, policyTab, "", index);

        // Add the custom tab header
        mainTabPane.setTabComponentAt(index, tabComp);

        // Selecting the new tab fires the change listener; a tab inserted before "+" is not last,
        // so no further tab is created.
        mainTabPane.setSelectedIndex(index);

        tabComp.focusLostText();
        if (pgd == null) {
            // Only a new policy pulls in all available CIs of its relationship; a loaded policy
            // keeps its stored members.
            policyTab.handleAddAll();
        }

        return policyTab;
    }

    /**
     * This function adds OK & Cancel buttons to the main dialog window.
     */
    private JPanel createButtonPanel() {
        JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, BORDER, 0));
        createOKButton = new JButton(StandardLabels.OK);
        createOKButton.setMnemonic(StandardLabels.OK_HOTKEY);
        createOKButton.addActionListener(this);
        bottomPanel.add(createOKButton);
        cancelButton = new JButton(StandardLabels.CANCEL);
        cancelButton.setMnemonic(StandardLabels.CANCEL_HOTKEY);
        cancelButton.addActionListener(this);
        bottomPanel.add(cancelButton);

        return bottomPanel;
    }

	/**
     * Listener for the OK & Cancel buttons. OK saves the policies and closes
     * the dialog unless saving is aborted; Cancel closes the dialog.
     * 
     * @param e
     *            represents GUI event performed.
     */

	@Override
	public void actionPerformed(ActionEvent e) {
        Object eventSource = e.getSource();
        boolean bExit = true;

        if (eventSource == cancelButton) { // exit if cancel is clicked
            buttonsEnabled(false);
        } else if (eventSource == createOKButton) {
            buttonsEnabled(false);
            bExit = processOKButton();
            // Re-enabling matters only when saving was aborted; otherwise the dialog closes next.
            buttonsEnabled(true);
        }
        
        // Cancel and a completed OK both close; an event from any other source closes too, since
        // bExit starts true.
        if (bExit) {
            cleanClose();
        }
    }

    /**
     * This function will return the default value for the automatic maintenance
     * policy flag.
     * 
     * @param relID
     *            integer relationship ID
     * @param requestingTab
     *            the tab asking for the default, excluded from the check of
     *            other tabs
     * @return false if the automatic policy maintenance feature is off, or if
     *         another non-deleted tab of the same relationship already has
     *         automatic maintenance on. Otherwise the relationship's default.
     */
    protected boolean getAutoMaintDefault(int relID, PolicyTab requestingTab) {
        boolean bIsOn = false;
        GlobalDefaults gd = GlobalDefaults.Context.getHandler(this.getAppContext());
        bIsOn = gd.getConfigValueAsBoolean(domainID, GlobalDefaults.AutomaticPolicyMaintenance.FeatureIsOn);
        if (bIsOn) {
            bIsOn = lookupRelationshipAutoMaintDefault(relID);
            if (bIsOn && (null != requestingTab)) {
                // At most one non-deleted tab per relationship gets automatic maintenance by
                // default; the requesting tab is left out so it does not block itself.
                for (PolicyTab pt : policyMap.keySet()) {
                    if (pt != requestingTab) {
                        if (false == pt.getPgData().isDeletedData()) {
                            if (pt.testAutoMaintFlag()) {
                                if (relID == pt.rpr.getRelType()) {
                                    bIsOn = false;
                                    break;
                                }
                            }
                        }
                    } // requestingTab excluded
                }
            }
        }
        return bIsOn;
    }

    /**
     * Method to look up the default setting for given relationship.
     * 
     * @param relID
     *            integer relationship ID
     * @return false if the modeler default is not enabled in the global
     *         defaults; otherwise the auto maintenance value of the default
     *         policy type for this relationship, if one is found.
     */
    private boolean lookupRelationshipAutoMaintDefault(int relID) {
        boolean bIsOn;
        GlobalDefaults gd = GlobalDefaults.Context.getHandler(this.getAppContext());
        // The global ModelerDefault switch must be on; a default policy type for this relationship
        // then overrides it. With no match, or when the lookup fails, the global value is
        // returned.
        bIsOn = gd.getConfigValueAsBoolean(domainID, GlobalDefaults.AutomaticPolicyMaintenance.ModelerDefault);
        if (bIsOn) {
            try {
                TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
                List<Integer> relTypes = new ArrayList<Integer>();
                // Policy types are fetched from the server again on every call.
                GetPolicyTypesRes res = handler.getPolicyTypes(domainID, relTypes);
                if (res != null) {
                    for (PolicyTypeData ptData : res.getTypeDataList()) {
                        int relationType = ptData.getRelationType();
                        if (relationType != PolicyTypeData.TEMPLATE_RELATION_ID) {
                            if (relID == relationType) {
                                if (ptData.isDefault()) {
                                    bIsOn = ptData.isAutoMaint();
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorLog.logException("getPolicyTypes failed", e, true);
            }
        }
        return bIsOn;
    }

    /**
     * Remove all policy tabs and associated models from policyTabPane and
     * policyMap, then close the dialog.
     */
    private void cleanClose() {
        // Touch every PolicyTab and clear the model
        if (null != policyMap) {
            Set<PolicyTab> policyTabs = policyMap.keySet();
            for (PolicyTab policyTab : policyTabs) {
                // Runs after Cancel and after a saved OK; tabs and models are cleared, so the
                // dialog is not reused.
                policyTab.clear();
            }
            policyMap.clear();
        }

        // clear policy model
        if (null != policyModel) {
            policyModel.clear();
        }

        // remove all policy tabs
        mainTabPane.removeAll();

        // close dialog
        closeDialog();

    }

    /**
     * Adds the child CI NodeID into the selected CI list for the given
     * relationship and removes this CI from the available CI list for the
     * given relationship.
     * 
     * @param relID
     *            for which the lists must be modified
     * @param ci
     *            CI that must be moved between lists for this relID
     * @return true if successful else false.
     */
    protected boolean addToSelCIList(Integer relID, Long ci) {
        List<Long> selCIList = m_selCIList.get(relID);
        List<Long> availCIList = m_availCIList.get(relID);
        // Both lists for relID must exist, which addDepCI ensures; an unknown relID throws
        // NullPointerException. The add never fails on an ArrayList, so a repeated call stores a
        // duplicate.
        boolean addRetVal = selCIList.add(ci);
        // remove is given a Long, so List.remove(Object) runs and the CI is removed by value; an
        // int would remove by index. Returns false if the CI was not available.
        boolean remRetVal = availCIList.remove(ci);
        return addRetVal && remRetVal;
    }

    /**
     * Removes the child CI NodeID from the selected CI list for the given
     * relationship and adds this CI to the available CI list for the given
     * relationship.
     * 
     * @param relID
     *            for which the lists must be modified
     * @param ci
     *            CI that must be moved between lists for this relID
     * @return true if successful else false.
     */
    protected boolean removeFromSelCIList(Integer relID, Long ci) {
        List<Long> selCIList = m_selCIList.get(relID);
        List<Long> availCIList = m_availCIList.get(relID);
        // Same Long overload as in addToSelCIList; one occurrence is removed by value.
        boolean remRetVal = selCIList.remove(ci);
        boolean addRetVal = availCIList.add(ci);

        return addRetVal && remRetVal;
    }

    /**
     * This method returns true if the policy already contains the given rel
     * type & CI in the selected CI List. So that the particular CI does not
     * have a separate policy.
     * 
     * @param relID for which the check must be made
     * @param ci for which the check must be made
     * @return true if conditions specified via params are met.
     */
    protected boolean isAlreadySelected(Integer relID, Long ci) {
        List<Long> selCIList = m_selCIList.get(relID);
        return selCIList.contains(ci);
    }

    /**
     * Warns the user if some policies have redundant ranges, then stores the
     * modified policies into the data model.
     * @return false if the user declined the warning, true otherwise.
     */
    private boolean processOKButton() {
        for (PolicyTab policyTab : policyMap.keySet()) {
            if (policyTab.hasWarnings()) {
                // warn about redundant ranges; abort unless the user confirms.
                int iResponse = WindowUtils.showConfirmDialog(this, ResourceManager.getString(this.getClass(), "someRedundant"), ResourceManager
                        .getString(this.getClass(), "redundantWarnTitle"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
                // 0 is OK_OPTION; Cancel or closing the warning aborts saving and the dialog stays
                // open. The first declined warning ends the loop.
                if (0 != iResponse) {
                    return false;
                }
            }
        }

        // A CI without policies gets a new container here so that new policies can be added.
        if (pgContainer == null) {
            pgContainer = new PolicyGroupContainer();
            pgContainer.setNewData(true);
        }
        for (PolicyTab policyTab : policyMap.keySet()) {
            PolicyGroupData pgData = policyTab.getPgData();

            List<Long> selCIList = policyTab.getSelCIList();
            long policyId = getPolicyId(policyTab);
            String policyName = getPolicyName(policyTab);
            // No changes: do nothing
            if (!(policyTab.isDataModified()) && (pgData.getGroupID() == policyId) && pgData.getGroupName().equals(policyName))
            {
                // Unchanged tabs are skipped and keep their current flags.
                continue;
            }
            // A new policy without CIs is never added to the container.
            if (pgData.isNewData() && selCIList.size() > 0) {
                pgContainer.addPolicyGroupData(pgData);
            }

            if (selCIList.size() > 0) {
                pgContainer.setModifiedData(true);
                pgData.setModifiedData(true);
            } else { // no CIs left: mark the policy as deleted
                // A policy left with no CIs is flagged as deleted instead of saved.
                pgContainer.setModifiedData(true);
                pgData.setDeletedData(true);
            }
            pgData.setGroupID(policyId);
            pgData.setGroupName(policyName);
            // The policy name also serves as its description.
            pgData.setGroupDescr(policyName);
            policyTab.updatePGD(pgData);
            pgData.setANodeID(policyContext.getTargetCIID());
            pgData.setServiceID(policyContext.getTopologyID());
            if (DebugLog.DEBUG_MIN) {
                DebugLog.log("Type = " + AbstractPolicyTypeData.getDataOption(pgData.getTypeID()));
            }
        }
        // All changes go to the data model in one call, after every tab is processed.
        dataModel.updatePoliciesForNode(policyContext.getTargetCIID(), pgContainer);
        if (DebugLog.DEBUG_MIN) {
            DebugLog.log("PolicyDialog: updating policy container with pgd count = " + pgContainer.getPolicyGroupList().size());
            for (PolicyGroupData pgd : pgContainer.getPolicyGroupList()) {
                DebugLog.log(pgd.toString());
            }
        }
        return true;
    }

    /**
     * Function to disable all the buttons in the GUI based on the
     * <code>bEnable</code> value.
     * 
     * @param bEnable
     *            <code>bEnable</code> flag to determine whether to enable or
     *            disable buttons in the GUI. If <code>true</code> then
     *            buttons are enabled, else buttons are disabled.
     */
    private void buttonsEnabled(boolean bEnable) {
        createOKButton.setEnabled(bEnable);
        cancelButton.setEnabled(bEnable);
    }

    /**
     * Returns the TableConfig for left table displayed in this window.
     * 
     * @return the tableConfig for left table.
     */
    protected TableConfig getAvailTableConfig() {
        return this.leftTableConfig;
    }

    /**
     * Returns the DefaultAttributeTableModel for left table for the given
     * relationship ID.
     * 
     * @param relID
     *            for which the DATM is required.
     */
    protected DefaultAttributeTableModel getAvailTableModel(Integer relID) {
        return leftTableModelMap.get(relID);
    }

    /**
     * Creates the table and set it into left panel.
     * 
     * @throws ContextException
     *             if there are any context related errors.
     */
    private void initLeftTable() throws ContextException {
        /*
         * choose table config based on resource name
         * "policy-available-table-config"
         */
        /* we need this to get the parse context */
        ClientManagedTableModelRenderContext renderContext = new ClientManagedTableModelRenderContext();
        ParseContext pc = renderContext.getEvaluationContext().getParseContext();

        TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", getAppContext());
        leftTableConfig = tableConfigFactory.newInstance("policy-available-table-config", pc, getSubAppContext());

        Set<Integer> relList = this.policyContext.getRelLists().keySet();
       
        for (Integer relID : relList) {

            // ---- create DATM for left table with available columns, process
            // text.
            DefaultAttributeTableModel datm = new DefaultAttributeTableModel(this.leftTableConfig.getAttributeList(), new ArrayList());

            // Registered before addDepCI, which reads the model from this map.
            this.leftTableModelMap.put(relID, datm);
            AttributeColumnMap acm = datm.getAttrColumnMap();
            // extra column for the class name
            acm.add(AttributeID.MTYPE_NAME, String.class);
            // Needs the model in leftTableModelMap and the class name column added above.
            addDepCI(relID);
        }

    }

    /**
     * The app context under which the sub-app context of ourselves should be created.
     * 
     * @return the app context a sub app context should be created under.
     */
    protected ApplicationContext getSubAppContext() {
        return this.getAppContext().getSubAppContext("sam");
    }

    /**
     * Adds available dependent CI list into the orl model for tables for the
     * specified relationship.
     * 
     * @param relID
     *            for which the dependent model is generated.
     */
    private void addDepCI(Integer relID) {
        List<Long> citNodeIDs = this.policyContext.getRelLists().get(relID);
        
        List<ObjectRowList> addRowList = new ArrayList<ObjectRowList>();
        DefaultAttributeTableModel datm = leftTableModelMap.get(relID);
        AttributeColumnMap acm = datm.getAttrColumnMap();
        // Ranks start at 1 and count only CIs with node data, so they stay consecutive.
        int index = 1;

        for (Long ciID : citNodeIDs) { // get nodedata for each one and make it
            // available in left table.
            NodeData nodeData = dataModel.getNodeDataByID(ciID);
            if (nodeData != null) {
                // class ID, name, device ID and instance of the CI
                Integer classID = (Integer) nodeData.getValueByAttrID(AttributeID.MODEL_CLASS);
                String name = (String) nodeData.getValueByAttrID(AttributeID.MODEL_NAME);
                String dvcID = (String) nodeData.getValueByAttrID(AttributeID.DEVICE_ID);
                String instID = (String) nodeData.getValueByAttrID(AttributeID.INSTANCE_ID);

                CITreeNode ctn = new CITreeNode(classID.intValue(), name, dvcID, instID);
                ctn.getCiData().ciID = ciID.longValue();

                addORL(addRowList, name, ctn, acm, index++, "", domainID);
            }
        }

        datm.addRowsAndFire(addRowList);

        // all CI node IDs of this relation start as available, none selected.
        m_availCIList.put(relID, citNodeIDs);
        m_selCIList.put(relID, new ArrayList<Long>());
    }

    /**
     * Set the groupName into the policy of the tab given by tabComponent and
     * mark it as modified, then refresh the policy column of the left table.
     * @param tabComponent Stores pointer to changed tab
     * @param groupName the new Name
     * @param relID relationship whose left table must be refreshed
     */
    protected void updatePolicyGroupName(PolicyTabComponent tabComponent, String groupName, Integer relID) {
        // The tab is found by identity of its header component; the name is stored even if it did
        // not change.
        for (Map.Entry<PolicyTab, PolicyTabComponent> entry : policyMap.entrySet()) {
            if (entry.getValue() != tabComponent) {
                continue;
            }
            PolicyTab policyTab = entry.getKey();
            policyTab.setNameChanged(true);
            policyTab.getPolicyGroupData().setModifiedData(true);
            policyTab.getPolicyGroupData().setGroupName(groupName);
            break;
        }
        updateLeftPolicyColumn(relID);
    }

    /**
     * Updates the policy column name for the given relationship ID on the left table by looping through
     * all selCIList & CIs in each of list.
     * @param relID for which the policy column name must be updated.
     */
    private void updateLeftPolicyColumn(Integer relID) {
        DefaultAttributeTableModel datm = leftTableModelMap.get(relID);
        Set<PolicyTab> pts = this.policyMap.keySet();
        // relID must have a table model; an unknown ID throws NullPointerException.
        int totRows = datm.getRowCount();
        for (int i = 0; i < totRows; i++) {
            ObjRowList orl = datm.getRowAt(i);
            Long rowId = (Long) orl.getRowIdentifier();
            if (isAlreadySelected(relID, rowId)) {
                for (PolicyTab pt : pts) {
                    if (pt.getSelCIList().contains(rowId)) {
                        // Each selected row gets the name of a tab whose list holds it; if several
                        // do, the last one iterated wins. Rows not selected keep their current
                        // policy text.
                        datm.changeRowAndFire(new RowAttribute<Long>(rowId, new Attribute<String>(2, getPolicyName(pt))));
                    }
                }
            }
        }
    }

    /**
     * This CITreeNode is converted in to ObjectRowList for appending it to DefaultAttributeTableModel.
     * The CI Node ID is used as the row identifier for each of these rows. 
     * @param addRowList list the new row is appended to
     * @param name CI name
     * @param ctn CI tree node to convert
     * @param acm column map of the target table model
     * @param index rank of the row
     * @param policy left empty for left table & contains policy name for right table.
     * @param p_domain domain ID from which class names will be looked up and retrieved.
     * @see DefaultAttributeTableModel
     * @see ObjRowList
     */
	private static void addORL(List<ObjectRowList> addRowList, String name, CITreeNode ctn, AttributeColumnMap acm, int index, String policy, long p_domain)
    {
        ObjectRowList orl;
        if (ctn.getCiData().ciID != 0)
        {
            orl = new ObjectRowList<Long>(new Long(ctn.getCiData().ciID));
        }
        else
        {
            ErrorLog.log("Error: PolicyTab:addORL ciID is 0 for " + ctn.getName());
  
            // Fallback identifier for a CI with ID 0: instance name followed by device name, as a
            // String.
            String selCI = ctn.getInstanceName() + ctn.getDeviceName();
            orl = new ObjectRowList<String>(selCI);
        }

        // rank, policy, name, device ID, instance and class name columns
        orl.setAt(acm.getColumnIndex(1), index);
        orl.setAt(acm.getColumnIndex(2), policy);
        orl.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), name);
        orl.setAt(acm.getColumnIndex(AttributeID.DEVICE_ID), ctn.getDeviceName());
        orl.setAt(acm.getColumnIndex(AttributeID.INSTANCE_ID), CITreeNode.getTrimInstanceName(ctn.getInstanceName()));
        orl.setAt(acm.getColumnIndex(AttributeID.MTYPE_NAME), CIClassLookup.getClassName(p_domain, ctn.getClassId()));

        addRowList.add(orl);
    }

    /**
     * returns policy name for respective policy tab in policy tabbed pane.
     * @param policyTab
     * @return policyName
     */
    protected String getPolicyName(PolicyTab policyTab) {
        PolicyTabComponent tabC = policyMap.get(policyTab);
        String retV = "";
        // A tab not in policyMap takes its name from the container entry with the same group ID;
        // the last match wins, and "" is returned when none matches.
        if (tabC == null) {
            for (PolicyGroupData pgd : pgContainer.getPolicyGroupList()) {
                if (null != pgd && (pgd.getGroupID().equals(policyTab.getPolicyGroupData().getGroupID()))) {
                    retV = pgd.getGroupName();
                }
            }

        } else {
            retV = tabC.getTabText();
        }
        return retV;
    }

    /**
     * This is policy ID for respective policy tab in policy tabbed pane.
     * @param policyTab
     * @return policyId
     */
    private long getPolicyId(PolicyTab policyTab) {
        // Unboxes the group ID; a null ID throws NullPointerException.
        return policyTab.getPolicyGroupData().getGroupID();
    }

    /**
     * This method is used to trap Ctrl-T & Ctrl-w both as releases.
     * @param e KeyEvent that has the keyCode.
     */
    protected void keyReleasedImpl(KeyEvent e) {
        if (e.isControlDown()) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_T:
                    // Adds a tab before "+", prompting for the relationship when more than one has
                    // available CIs.
                    handleAddTab(null, true, false);
                    break;
                case KeyEvent.VK_W:
                    // Asks for confirmation before deleting the selected tab.
                    removeTab((PolicyTab) mainTabPane.getSelectedComponent(), true);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * If available list of relIDs has more than one value, then display a selector for the user to
     * select from.
     * @param retNextAvail if true, return next available relID without prompting user.
     * @return relID
     */
    private Integer getAvailRelID(boolean retNextAvail) {
        Integer retVal = null;
        Set<Integer> relIDs = m_availCIList.keySet();
        List<Integer> availRelIDs = new ArrayList<Integer>();
        // Only relationships with at least one available CI are offered. HashMap iteration decides
        // which one is "next", so that order is not defined.
        for (Integer relID : relIDs) {
            List<Long> availCI = m_availCIList.get(relID);
            if (availCI.size() > 0) {
                availRelIDs.add(relID);
            }
        }
        int availRelIDCount = availRelIDs.size();
        if (availRelIDCount == 0) {
            retVal = null;
        } else if (true == retNextAvail || availRelIDCount == 1) {
            // With a single choice, or when asked for the next one, the first entry is used
            // without a prompt.
            retVal = availRelIDs.get(0);
        } else { // (availRelIDCount > 1)
            TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository(appContext);
            int relIDSize = availRelIDs.size();
            String[] relNames = new String[relIDSize];
            for (int i = 0; i < relIDSize; i++) {
                int relID = availRelIDs.get(i);
                relNames[i] = typeRepo.getUsmRelationshipTypeName(relID);
            }
            ImageIcon relImage = ImageMap.getImage("com/ca/sam/client/images/topotbar/icons/edge-tool_rol.png");

            // pop up option dialog to pick the relationship one
            // wants to add this policy to.
            int choice = WindowUtils.showOptionDialog(parent, ResourceManager.getString(this.getClass(), "chooserelationship"), ResourceManager.getString(this.getClass(),
                    "relationships"), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, relImage, relNames, relNames[0]);
            // JOptionPane returns -1 when the option dialog is closed.
            if (choice < 0) { // cancel or x pressed on dialog; create no tab.
                retVal = null;
            } else {
                // choice indexes relNames, which was built in the same order as availRelIDs.
                retVal = availRelIDs.get(choice);
            }
        }
        return retVal;

    }
}
