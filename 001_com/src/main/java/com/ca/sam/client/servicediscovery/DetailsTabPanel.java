package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextListener;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.service.TabLookup;
import com.ca.sam.client.topology.util.AutoOptionPane;
import com.ca.sam.client.topology.util.pref.TopoPref;
import com.ca.sam.common.servicediscovery.RulesVersionInfo;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.ServiceDiscoveryRule;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

/**
 * The detail panel where all content displays for the currently selected rule (and various
 * other screens).
 * <p>
 * In addition to formatted text, the panel can display:
 * <ul>
 * <li>rules XML [debug only] </li>
 * <li>rule info/version </li>
 * <li>edit panel </li>
 * <li>rule list panels for folders </li>
 * </ul>
 */
public class DetailsTabPanel extends TabPanel implements ChangeContextListener, ActionListener,
ServiceSearchUtilityListener {
    public static final String OBJECT_NAME = DetailsTabPanel.class.getSimpleName();

    /**
     * The various states in which the details panel can be, as it currently displays.
     */
    private enum PANEL_DISPLAY_MODE {
        /** No state (brand new or all clear). */
        NONE,
        /** Detail panel with the text description of a rule. */
        DETAIL,
        /** A rule list panel. */
        LIST;
    }; // eof: PANEL_DISPLAY_MODE

    /** Serial version UID. */
    private static final long serialVersionUID = 320L;

    /** Domain of the editor's main frame, used for service searches. */
    private long domainID = 0;

    /** Border around panels. */
    private static final int BORDER = 10;
    // panels margined L/R/T/B
    /** Layout size for info panel (-1 fills, -2 uses preferred size). */
    private static final double[][] INFO_PANEL_SIZES = {{BORDER, -1.0, BORDER},
        {BORDER, -2.0, BORDER, -1.0, BORDER}};

    // Index of the model name attribute in a Rename search.
    private static final int INX_MODEL_NAME = 0;

    /** The application tab lookup retrieves app-wide processes [ref]. */
    private TabLookup tabLookup;

    /** Panel for the rule version info and the rules XML. */
    private JPanel infoPanel;
    /** Panel showing rules version info. */
    private VersionPanel versionPanel;
    /** [debug] Panel where the XML version of the rules is formatted. */
    private TextPanel xmlRulesPanel;

    /** Panel displaying all the contents of the currently selected rule. */
    private JPanel detailPanel;
    /** The text panel for the displayed/selected rule. */
    private TextPanel textPanel;

    /** List panels to deal with rule folders that have no rule selected. */
    private RulesListPanel dsListPanel, arListPanel, unListPanel, grListPanel;

    /** Global Schedule panel specific to Service Discovery. **/
    private static GlobalSDSchedulePanel globalSDSchedulePanel;

    /** The radio button used to chose the schedule type, Global or 24x7. **/
    private JRadioButton scheduleTypeGlobalRB;
    /** The radio button used to chose the schedule type, Global or 24x7. **/
    private JRadioButton scheduleType24x7RB;

    /** Current/last rule action request which displayed in detail panel (for restoring state). */
    private RuleDetailAction lastDetailAction = null;
    /** Last panel display mode (used to determine what info is shown on the detail panel. */
    private PANEL_DISPLAY_MODE lastDisplayMode = PANEL_DISPLAY_MODE.NONE;
    /** The map from the current group name to the new name as given by the user. */
    private Map<String, String> newNameMap = new HashMap<String, String>();

    public DetailsTabPanel(ApplicationContext context, String id) {
        super(context, id);

        // Without a TabLookup the panel is left empty: no UI is built, and the fields read by the
        // other methods stay null.
        tabLookup = (TabLookup) context.getObject(TabLookup.OBJECT_NAME, "application");
        if (null != tabLookup) {
            // w/valid tab lookup -- set everything up
            initUI();

            // Registers this panel under OBJECT_NAME so other tabs can fetch it from the lookup.
            tabLookup.put(OBJECT_NAME, this);

            Component cBusOwner = (Component) tabLookup.get("WINDOW_BUS_OWNER");
            if (null != cBusOwner) {
                // listen for messages on the owner's window bus
                WindowBus bus = WindowBus.getBus(cBusOwner);
                // Context-change messages on the owner's bus arrive through changeContext.
                bus.registerMessageListener(this);
            }
        }
    } // eof: constructor

    /** Initialize panels and buttons. */
    private void initUI() {
        // setup info (rules version, etc) panel
        infoPanel = new JPanel(new TableLayout(INFO_PANEL_SIZES));
        this.add(infoPanel);

        versionPanel = new VersionPanel();
        versionPanel.setBorder(BorderFactory.createTitledBorder(ResourceManager.getString(getClass(), "ver_info_head").trim()));

        // The main frame must already be in the lookup. Its domain is read once here and used for
        // every rename search.
        EditorMainFrame mainFrame = (EditorMainFrame)tabLookup.get(EditorMainFrame.OBJECT_NAME);
        domainID = mainFrame.domainID;

        xmlRulesPanel = new TextPanel();
        xmlRulesPanel.setVisible(SDDebug.debugOn());
        xmlRulesPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(0, 1, 2, 2), BorderFactory
                .createEtchedBorder(EtchedBorder.RAISED)));

        // The cells are "column, row" in INFO_PANEL_SIZES. Column 1 fills the width, row 1 takes
        // the version panel's preferred height and row 3 fills the rest. Indexes 0, 2 and 4 are
        // the 10-pixel margins.
        infoPanel.add(versionPanel, "1, 1");
        infoPanel.add(xmlRulesPanel, "1, 3");

        // setup detail panel
        detailPanel = new JCommonPanel();
        detailPanel.setLayout(new BorderLayout());

        textPanel = new TextPanel();
        textPanel.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(1, 1, 2, 2), BorderFactory.createEtchedBorder(
                        EtchedBorder.RAISED)));
        detailPanel.add(textPanel, BorderLayout.CENTER);

        JToolBar toolbar = new JToolBar();
        toolbar.setBorderPainted(false);
        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        JButton modBtn = new JToolBarButton("", StandardLabels.EDIT_ICON, StandardLabels.EDIT_ROLLOVER_ICON,
                        StandardLabels.EDIT_DISABLED_ICON);
        modBtn.setToolTipText(ResourceManager.getString(getClass(), "edtPolicyTT"));
        modBtn.setEnabled(true);
        modBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Edit and delete act on whatever lastDetailAction holds when clicked, which may
                // be null after a delete or rename.
                DetailsTabPanel.this.changeContext("ServiceDiscoveryMainFrame", new RuleEditAction(RuleEditAction.EDIT_CMD.MOD,
                                lastDetailAction));
            }
        });
        toolbar.add(modBtn, 0);

        JButton delBtn = new JToolBarButton("", StandardLabels.DELETE_ICON, StandardLabels.DELETE_ROLLOVER_ICON,
                        StandardLabels.DELETE_DISABLED_ICON);
        delBtn.setToolTipText(ResourceManager.getString(getClass(), "delPolicyTT"));
        delBtn.setEnabled(true);
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DetailsTabPanel.this.changeContext("ServiceDiscoveryMainFrame", new RuleEditAction(RuleEditAction.EDIT_CMD.DEL,
                                lastDetailAction));
            }
        });
        toolbar.add(delBtn, 1);

        detailPanel.add(toolbar, BorderLayout.NORTH);

        // setup each list type
        RulesTreeModel rulesModel = (RulesTreeModel) tabLookup.get(RulesTreeModel.OBJECT_NAME);
        // setUpRuleDisplay pairs ds with DYN_GRP_FOLDER, ar with AUTO_REL_FOLDER, un with
        // UNMANAGED_REL_FOLDER and gr with GENERIC_REL_FOLDER.
        dsListPanel = RulesListPanel.createPanel(context, rulesModel, 0);
        arListPanel = RulesListPanel.createPanel(context, rulesModel, 1);
        unListPanel = RulesListPanel.createPanel(context, rulesModel, 2);
        grListPanel = RulesListPanel.createPanel(context, rulesModel, 3);
    } // eof: initUI()

    /**
     * Always clear the panel w/no toolbar, panel params.
     */
    @Override
    public void clear() {
        clear(true, false);
    }

    /**
     * Clear the panel with optional params.
     * 
     * @param bExiting - true if leaving for another style of panel (exiting current view)
     * @param bForce - true if leaving while in edit mode
     */
    public void clear(boolean bExiting, boolean bForce) {
        // Only a forced, non-exiting clear forgets the last action. The default clear() (exiting,
        // not forced) leaves all state unchanged.
        if (false == bExiting && bForce) {
            lastDetailAction = null;
        }
    } // eof: clear()

    /**
     * Switch to the passed panel.
     * 
     * @param panel - the panel to attempt to show
     * 
     * @return true if panel was (newly) shown
     */
    private boolean showPanel(JPanel panel) {
        return showPanel(panel, false);
    } // eof: showPanel()

    /**
     * Switch to the passed panel, with optional parameters.
     * 
     * @param panel - the panel to attempt to show
     * @param bForce - true if we must quit current panel (ignoring possible changes)
     * 
     * @return true if panel was shown (a change)
     */
    private boolean showPanel(JPanel panel, boolean bForce) {
        boolean bSwitched = true;

        // can't switch to same panel - so block that
        if (panel != this.getComponent(0)) {
            bSwitched = switchDisplayedPanel(panel, bForce);
        }
        return bSwitched;
    } // eof: showPanel()

    /**
     * The method that actually switches the displayed panel.
     * 
     * @param panel - the new panel to become active
     * @param bForce - true if we should quit even with changes
     * 
     * @return true if the switch was made
     */
    private boolean switchDisplayedPanel(JPanel panel, boolean bForce) {
        // A forced switch skips checkIfCanSwitch entirely, so an open edit panel is dropped with
        // no prompt and no commit of its changes.
        boolean bCanSwitch = (bForce) ? true : checkIfCanSwitch();

        if (false == bCanSwitch) {
            return false;
        }

        // The panel holds exactly one child at a time. getComponent(0), isEditing and
        // checkIfCanSwitch all read that single child.
        this.removeAll();
        this.invalidate();

        if (null != panel) {
            this.add(panel);

            // save the last display mode
            if (panel == detailPanel) {
                lastDisplayMode = PANEL_DISPLAY_MODE.DETAIL;
            } else if (panel == arListPanel) {
                lastDisplayMode = PANEL_DISPLAY_MODE.LIST;
            } else if (panel == grListPanel) {
                lastDisplayMode = PANEL_DISPLAY_MODE.LIST;
            } else if (panel == dsListPanel) {
                lastDisplayMode = PANEL_DISPLAY_MODE.LIST;
            } else if (panel == unListPanel) {
                lastDisplayMode = PANEL_DISPLAY_MODE.LIST;
            }
            SDDebug.log(">>> PANEL DISPLAY MODE: " + lastDisplayMode);
        }

        this.validate();
        this.repaint();
        return true;
    } // eof: switchDisplayedPanel()

    /**
     * Check if we're in edit mode.
     * 
     * @return true if we're currently editing (RuleEditPanel)
     */
    private boolean isEditing() {
        // Looks only at the single displayed child.
        return (this.getComponent(0) instanceof RuleEditPanel);
    } // eof: isEditing()

    /**
     * Called on tab render updates; only logs.
     */
    @Override
    public void update(TabRenderContext tabRenderContext) {
        SDDebug.log("DetailsTabPanel -- update()");
    } // eof: update()

    /**
     * Callback requests for context changes.
     * 
     * @param name - name of the context
     * @param changeContext - the actual context object
     * 
     * @return TRUE if the context change was accepted
     */
    @Override
    public Boolean changeContext(String name, Object changeContext) {
        SDDebug.trace();

        Boolean changeOK = Boolean.TRUE;

        if ("ServiceDiscoveryMainFrame".equals(name)) {
            // For this context name the result defaults to FALSE until a branch accepts it. Any
            // other name returns TRUE without doing anything.
            changeOK = Boolean.FALSE;

            if (changeContext instanceof RuleInfoAction) {
                Object info = ((RuleInfoAction) changeContext).getInfo();
                if (info instanceof RulesVersionInfo) {
                    versionPanel.setInfo((RulesVersionInfo) info);
                } else if (info instanceof String && SDDebug.debugOn()) {
                    xmlRulesPanel.setText((String) info);
                }

                changeOK = Boolean.TRUE;

            } else if (changeContext instanceof RuleDetailAction) {
                RuleDetailAction action = (RuleDetailAction) changeContext;

                if (SDDebug.debugOn()) {
                    SDDebug.log("\nCUR ACTION: " + lastDetailAction + "\nNEW ACTION: " + action + "\n");
                }

                // if current and new action match, then use it
                if (action.equals(lastDetailAction)) {
                    changeOK = Boolean.TRUE;

                } else if (action instanceof RuleShowAction) {
                    changeOK = setUpRuleDisplay(((RuleShowAction) changeContext).getRuleNode(), true);

                } else if (action instanceof RuleEditAction) {
                    RuleEditAction editAction = (RuleEditAction) action;
                    RuleEditAction.EDIT_CMD actionType = editAction.getType();

                    // check for cancel when edit panel should be up AND if it is
                    if (RuleEditAction.EDIT_CMD.CAN == actionType) {
                        if (this.isEditing()) {
                            // a canceled edit just re-shows the rule
                            RuleShowAction showAction = new RuleShowAction(editAction);
                            // The refresh result is ignored, so a cancel while editing is always
                            // accepted.
                            setUpRuleDisplay(showAction.getRuleNode(), false);

                            // reset the last action to show
                            action = showAction;
                            changeOK = true;
                        }
                    } else {
                        // set up an edit request
                        changeOK = setUpEditAction((RuleEditAction) changeContext);

                        // clear the last edit action if we just deleted or renamed that rule
                        if (changeOK
                                        && (RuleEditAction.EDIT_CMD.DEL == actionType || RuleEditAction.EDIT_CMD.GROUP_RENAME == actionType)) {
                            // After a confirmed delete or rename, no rule is current, so
                            // lastDetailAction becomes null below.
                            action = null;
                        }
                    }
                }

                // if we made change ok, set the current action
                if (changeOK) {
                    lastDetailAction = action;
                }
                
                // notify the main frame to update edit state - must run on EDT
                final WindowBus f_bus = WindowBus.getBus(this);
                // Both the bus and the action are captured now, so the message carries the action
                // current at this call even if lastDetailAction changes before the EDT runs it.
                // This broadcast goes out for every RuleDetailAction, whether or not it was
                // accepted.
                final Object f_ctx = lastDetailAction;
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SDDebug.trace();
                            f_bus.broadcast(new EditStateMessage("ServiceDiscoveryMainFrame", f_ctx));
                        } catch (Exception tooBad) {
                            if (SDDebug.debugOn()) {
                                ErrorLog.logExceptionWithStack(tooBad);
                            }
                        }
                    }
                });
            }
        }
        return changeOK;
    } // eof: changeContext()

    /**
     * Check if we can switch panels (and whether we should make changes when editing). Go through the
     * steps in getting a proper result and attempting to save changes (if active) when this is being called.
     * 
     * @return - true if the displayed panel may be switched
     */
    private boolean checkIfCanSwitch() {
        SDDebug.trace();

        JPanel currPanel = (JPanel) this.getComponent(0);
        if (null == currPanel || false == (currPanel instanceof RuleEditPanel)) {
            // not edit panel -- can always switch
            return true;
        }
        SDDebug.trace();

        RuleEditPanel editPanel = (RuleEditPanel) currPanel;
        boolean bCanSwitch = true; // good unless we were editing...then have to check
        boolean bHasMods = editPanel.hasChanges();

        if (bHasMods) {
            // check if user really wants to do this
            int iOption = WindowUtils.showConfirmDialog(this, ResourceManager.getString(getClass(), "discard_chgs"),
                            ResourceManager.getString(getClass(), "edit_title"), JOptionPane.YES_NO_OPTION,
                            JOptionPane.QUESTION_MESSAGE);

            // The prompt asks whether to discard changes. YES discards and allows the switch,
            // closing the dialog keeps the editor up, and any other answer (NO) commits, allowing
            // the switch only if the commit succeeds.
            switch (iOption) {
                case JOptionPane.CLOSED_OPTION:
                    bCanSwitch = false;
                    break;
                case JOptionPane.YES_OPTION:
                    bCanSwitch = true;
                    break;
                default:
                    // save the changes
                    bCanSwitch = editPanel.commit();
                    break;
            }
        }

        return bCanSwitch;
    } // eof: checkIfCanSwitch()

    /**
     * Set up the rule display - the rule description for leaf rules, otherwise the matching list or info panel.
     * 
     * @param ruleNode - the node involved
     * @param bNewDisplayMode - true if we want to display (as opposed to refreshing current)
     * 
     * @return true when we successfully changed the mode
     */
    private boolean setUpRuleDisplay(RuleNode ruleNode, boolean bNewDisplayMode) {
        SDDebug.log("DetailsTab.setUpRuleDisplay() : " + ruleNode.toString());
        Object objRule = ruleNode.getRule();
        boolean bSetupOK = false;       
        String strRuleText = null;
        // this is a (leaf) service discovery rule - so we get some formatted text for display
        
        if (objRule instanceof ServiceDiscoveryRule) {
            ServiceDiscoveryRule rule = (ServiceDiscoveryRule) ruleNode.getRule();

            // not new display mode (this is just an update) AND current is detail - it's OK to force it
            if ((true == bNewDisplayMode)
                            || (false == bNewDisplayMode && lastDisplayMode == PANEL_DISPLAY_MODE.DETAIL)) {
                strRuleText = DescriptionFormatter.getDescription(rule, ruleNode.getTopoIssues());

                if (strRuleText.length() > 0) {
                    // relationships get their handles translated; dynamic groups get a service lookup
                    if (rule instanceof Relationship || rule instanceof UnscopedRelationship || rule instanceof GenericRelationship) {
                        textPanel.setTextAndTranslateHandles(context, ruleNode.getDomain(), strRuleText,
                                        (ServiceDiscoveryRule) ruleNode.getRule(), ruleNode.getTopoIssues());
                    } else if (rule instanceof DynamicGroup) {
                        textPanel.setTextAndLookupService(context, ruleNode.getDomain(), strRuleText,
                                        (ServiceDiscoveryRule) ruleNode.getRule(), ruleNode.getTopoIssues(), ruleNode.getServiceInfo());
                    } else {
                        ErrorLog.log("DetailsTabPanel -- Unknown rule class.  Class=" + objRule);
                        textPanel.setText("");
                    }
                } else {
                    ErrorLog.log("DetailsTabPanel -- No description for rule class. Class=" + objRule);
                    lastDetailAction = null;
                    textPanel.setText("");
                }
            }
         }   

         // null is intentional -- all we care about here is leaf nodes are valid (or we show something else)
         if (null != strRuleText && strRuleText.length() > 0) {
            bSetupOK = showPanel(detailPanel);
         } else {
            RuleNode.NODE_TYPE parentFolder = ruleNode.getType().getMainParentFolder();

            if (RuleNode.NODE_TYPE.DYN_GRP_FOLDER == parentFolder) {
                bSetupOK = showPanel(dsListPanel);
                // spot the rule in the list
                if (bSetupOK) {
                    ((RulesListPanel) this.getComponent(0)).spotRulesInList(ruleNode);
                }

            } else if (RuleNode.NODE_TYPE.AUTO_REL_FOLDER == parentFolder) {
                bSetupOK = showPanel(arListPanel);
                if (bSetupOK) {
                    ((RulesListPanel) this.getComponent(0)).spotRulesInList(ruleNode);
                }

            } else if (RuleNode.NODE_TYPE.UNMANAGED_REL_FOLDER == parentFolder) {
                bSetupOK = showPanel(unListPanel);
                if (bSetupOK) {
                    ((RulesListPanel) this.getComponent(0)).spotRulesInList(ruleNode);
                }

            } else if (RuleNode.NODE_TYPE.GENERIC_REL_FOLDER == parentFolder) {
                bSetupOK = showPanel(grListPanel);
                if (bSetupOK) {
                    ((RulesListPanel) this.getComponent(0)).spotRulesInList(ruleNode);
                }

            } else {
                // Nodes outside the four rule folders show the version/XML info panel.
                bSetupOK = showPanel(infoPanel);
            }
        }
        return bSetupOK;
    } // eof: setUpRuleDisplay()

    /**
     * Set up the edit action with the given parameters -- all required objects are in the passed/setup action.
     * 
     * @param editAction - the action to display
     * 
     * @return true on proper setup (false=canceled)
     */
    private boolean setUpEditAction(RuleEditAction editAction) {
        if (null == editAction) {
            return false; // abort immediately - outside sanity check
        }
        RuleEditAction.EDIT_CMD actionType = editAction.getType();
        boolean bSetupOK = false;

        if (RuleEditAction.EDIT_CMD.DEL == actionType) {
            // delete directly from here - no need to show panel
            RuleNode ruleNode = editAction.getRuleNode();

            int iOption = AutoOptionPane.showConfirmDialog(TopoPref.Item.query_disc_rule_delete, null, this, ResourceManager
                            .formatString(getClass(), "del_rules", new Object[] {ruleNode.getComparableLabel()}), ResourceManager
                            .getString(getClass(), "edit_title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

            if (JOptionPane.YES_OPTION == iOption) {
                editAction.getModel().applyNodeAction(actionType, ruleNode);

                // Forgets the deleted rule's action so the edit and delete buttons no longer
                // target it.
                this.clear(false, true); // forget the last detail action
                bSetupOK = true;
            }
        } else if (RuleEditAction.EDIT_CMD.GROUP_RENAME == actionType) {

            RuleNode ruleNode = editAction.getRuleNode();
            String strCurrName = ruleNode.getComparableLabel();
            String strNewName = ruleNode.getComparableLabel();

            // keep asking until a valid name is entered or the user cancels
            while (true) {
                strNewName = WindowUtils.showInputDialog(this, ResourceManager.getString(getClass(), "rename_grp"),
                                ResourceManager.getString(getClass(), "edit_title"), JOptionPane.QUESTION_MESSAGE, null, null,
                                strNewName);
                if (null == strNewName) {
                    // user canceled
                    break;
                }

                strNewName = strNewName.trim();
                if (0 < strNewName.length() && !strNewName.equals(strCurrName)) {
                    // valid -- rename and set to OK
                    if (strNewName.length() <= 256) {
                        // The order matters: the node takes the new label before the model applies
                        // the rename. The lookup then searches by the old name, which is still the
                        // one in the Service Model.
                        ruleNode.setUserObject(strNewName);
                        bSetupOK = editAction.getModel().applyNodeAction(actionType, ruleNode);
                        this.getModelHandleForRename(strCurrName, strNewName);
                        break;
                    }
                    WindowUtils.showMessageDialog(this, ResourceManager.formatString(DynamicGroupEditPage.class,
                                    "grp_name_too_long", new Object[] {Integer.valueOf(256)}), ResourceManager.
                                    getString(getClass(), "edit_title"));
                } else {
                    break; // empty or unchanged name
                }
            }
        } else {
            // create+setup (generic, removing complications of above)
            RuleEditPanel editPanel = RuleEditPanel.createEditPanel(editAction);

            // A null panel means no editor for this command; the request is refused.
            if (null != editPanel) {
                // A new edit panel is built for every request, so it is switched in directly, with
                // the usual discard prompt. init() runs only once it is the displayed child.
                bSetupOK = switchDisplayedPanel(editPanel, false); // false=no force
                if (bSetupOK) {
                    editPanel.init();
                }
            }
        }
        return bSetupOK;
    } // eof: setUpEditAction()

    /**
     * Get the global schedule panel.
     * 
     * @return The UI component which will display the schedules.
     */
    public static GlobalSDSchedulePanel getGlobalSDSchedulePanel() {
        return globalSDSchedulePanel;
    } // eof: getGlobalSDSchedulePanel()

    /**
     * Display the Global or the 24x7 scheduler panel.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == scheduleTypeGlobalRB) {
            globalSDSchedulePanel.setVisible(true);

        } else if (event.getSource() == scheduleType24x7RB) {
            globalSDSchedulePanel.setVisible(false);          
        }
    } // eof: actionPerformed()

    /**
     * Prepare for a Rename by getting the Service Discovery Handle Info from the Service Model.
     * If the handle is found, check the Map to see if a new name was specified and record the mapping.
     * If the handle is not found, the node name is probably from a different system. In that case,
     * look to see if a new name was entered and remove it from the Map.
     */
    private void getModelHandleForRename(String strCurrName, String strNewName) {

        // Keyed by the old name because the search callback reports that name as searchName. A
        // second rename of the same old name before the callback replaces the pending new name.
        newNameMap.put(strCurrName, strNewName);

        // Get the handle info (discovery handle info attribute) for the rename node from the Service Model.
        List<Integer> attrIDs = new ArrayList<Integer>(1);
        // Inserting at INX_MODEL_NAME works only because it is 0 and the list is empty; a larger
        // index would throw.
        attrIDs.add(INX_MODEL_NAME, Integer.valueOf(AttributeID.MODEL_NAME));
        ServiceSearchUtility su = ServiceSearchUtility.createSearch(null, strCurrName, domainID, attrIDs, this, null);
        if (null != su) {
            SDDebug.log("Starting service name lookup search. Name = '" + strCurrName + "'");
            su.runSearch();
        }
    } // eof: getModelHandleForRename()

    /**
     * Process results for a Rename in the Service Model.
     */
    @Override
    public void searchDataUpdated(ServiceSearchUtilityListener.RESULT res, String searchName,
            List<ObjRowList<CsModelHandle>> objRowList, Object cbRef) {
        RulesTreeModel rulesModel = (RulesTreeModel) tabLookup.get(RulesTreeModel.OBJECT_NAME);
        if (ServiceSearchUtilityListener.RESULT.SUCCESS == res && objRowList != null && !objRowList.isEmpty()) {
            // Ok, got something.  If a new name was specified, record the mapping.
            ObjRowList<CsModelHandle> row = objRowList.get(INX_MODEL_NAME);
            CsModelHandle mh = row.getRowIdentifier();
            // newNameMap must still hold searchName here; a missing entry would make trim() throw
            // on null.
            rulesModel.getRenameServiceInfoMap().put(mh, newNameMap.get(searchName).trim());
            newNameMap.remove(searchName);

            return;
        }

        // The handle was not found in the Service Model.  It may already be renamed.
        if (null != rulesModel.getRenameServiceInfoMap() && !rulesModel.getRenameServiceInfoMap().isEmpty() &&
                rulesModel.getRenameServiceInfoMap().containsValue(searchName)) {
            // The search name is in the Map.  Register the renamed node.
            for (Iterator iter=rulesModel.getRenameServiceInfoMap().keySet().iterator(); iter.hasNext() ;) {
                CsModelHandle mh = (CsModelHandle)iter.next();
                // The comparison here ignores case, while the containsValue check above is exact.
                if (searchName.equalsIgnoreCase(rulesModel.getRenameServiceInfoMap().get(mh))) {
                    // Found it.  Replace the mapping with the new name.
                    rulesModel.getRenameServiceInfoMap().remove(mh);
                    rulesModel.getRenameServiceInfoMap().put(mh, newNameMap.get(searchName).trim());
                    break;
                }
            }
        }
        // The pending entry is always dropped, found or not, so each callback consumes exactly one
        // rename.
        newNameMap.remove(searchName);

    } // eof: searchDataUpdated
} // eof: class DetailsTabPanel
