/*
 * A Swing tab that shows service discovery rules as a tree, reacts to selection and context-menu
 * actions on it, and saves edited rules to the server. The constructor registers the panel and its
 * tree model in the shared TabLookup, listens on the window bus, builds the tree and schedules a
 * background fetch task that fills the model. Selecting a rule node broadcasts a RuleShowAction on
 * the bus, and a first reply of FALSE puts the selection back on the previous path; changeContext
 * does the reverse and moves the selection when a rule is shown from elsewhere. editStateChanged
 * disables the tree while a RuleEditAction is active. saveRules compares revisions with the
 * server, creates or updates dynamic services, then publishes the rules and stores the returned
 * version.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.JPopupMenuDropShadow;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextListener;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadPool;
import com.ca.sam.client.service.TabLookup;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.servicediscovery.PublishRequest;
import com.ca.sam.common.servicediscovery.RulesRequest;
import com.ca.sam.common.servicediscovery.RulesResponse;
import com.ca.sam.common.servicediscovery.RulesVersionInfo;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.ClientDrlRules;

import java.awt.Component;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Acts both as the tab content and as a window bus listener, so the tree selection and the editor
 * frame stay in step in both directions.
 */
public class RulesTabPanel extends TabPanel implements ChangeContextListener, EditStateListener {
    private static final long serialVersionUID = 320;

    public static final String OBJECT_NAME = RulesTabPanel.class.getSimpleName();

    /**
     * Used both to broadcast rule actions and to receive bus messages; it is also handed to the
     * model, the fetch task and every action created here.
     */
    private WindowBus windowBus;
    /**
     * Copied from the EditorMainFrame at construction and sent with every server request, together
     * with tenantName.
     */
    private long domainID;
    private String tenantName;
    private String userName;
    private RulesBrowseTree rulesTree;
    private RulesTreeModel rulesModel;
    /**
     * Stays null until saveRules fails or the user declines an overwrite; an empty string then
     * means there is nothing to show.
     */
    private String errorMessage;
    DynamicGroupServiceManager dgsm;

    /**
     * If TabLookup or the WindowBus cannot be found, the constructor logs and returns early, with
     * no tree, model or fetch task created.
     */
    public RulesTabPanel(ApplicationContext context, String id) {
        super(context, id);

        // Falls back to "global" when the parameter is not set; the value is sent as the
        // publishing user when rules are saved.
        userName = context.getParameter("user.name", "global");

        TabLookup tabLookup = (TabLookup) context.getObject(TabLookup.OBJECT_NAME, "application");
        if (null == tabLookup) {
            ErrorLog.log("Cannot locate TabLookup object for RulesTabPanel!");
            return;
        }
        // Registers this panel so other components can reach it through the same lookup.
        tabLookup.put(RulesTabPanel.OBJECT_NAME, this);

        // Precondition: EditorMainFrame must already be registered in the lookup, since its fields
        // are read straight from the looked-up object.
        domainID = ((EditorMainFrame)tabLookup.get(EditorMainFrame.OBJECT_NAME)).domainID;
        tenantName = ((EditorMainFrame)tabLookup.get(EditorMainFrame.OBJECT_NAME)).tenantName;

        SavedStateTracker ssTracker = (SavedStateTracker)tabLookup.get(SavedStateTracker.OBJECT_NAME);
        ssTracker = (SavedStateTracker)tabLookup.get(SavedStateTracker.OBJECT_NAME);

        // The bus is found through the component stored under "WINDOW_BUS_OWNER", so every tab
        // sharing that owner shares one bus.
        windowBus = WindowBus.getBus((Component)tabLookup.get("WINDOW_BUS_OWNER"));

        if (null == windowBus) {
            ErrorLog.log("Can't find WindowBus.");
            return;
        }

        windowBus.registerMessageListener(this);

        // initUI must run before the model is set, because it is what creates rulesTree.
        initUI();

        rulesModel = new RulesTreeModel(ssTracker, windowBus);
        rulesTree.setModel(rulesModel);

        // Publishes the model so other components can reach the same instance the tree displays.
        tabLookup.put(RulesTreeModel.OBJECT_NAME, rulesModel);

        dgsm = new DynamicGroupServiceManager(context, id, domainID);
        // The fetch task gets the same model and bus, so the tree is filled asynchronously after
        // the constructor returns rather than during it.
        ThreadPool.scheduleGlobalTask(
                new RulesDataFetchTask(domainID, tenantName, rulesModel, windowBus), 0, 0);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Registers the tree with ToolTipManager so it can show tooltips; clear() undoes this.
     */
    private void initUI() {
        rulesTree = new RulesBrowseTree();
        rulesTree.setCellRenderer(new RuleTreeRenderer());
        rulesTree.setExpandsSelectedPaths(true);
        ToolTipManager.sharedInstance().registerComponent(rulesTree);

        rulesTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(final TreeSelectionEvent e) {
                final RulesBrowseTree tree = (RulesBrowseTree)e.getSource();
                // A selection event also fires when the selection is cleared; nothing is announced
                // in that case.
                if (tree.getSelectionCount() < 1) {
                    return;
                }

                final Object node = e.getNewLeadSelectionPath().getLastPathComponent();
                // Only RuleNode selections are announced on the bus; other nodes are ignored.
                if (null == node || !(true == node instanceof RuleNode)) {
                    return;
                }
                // contextOK is set before the broadcast so that SDRulesPopupMenu, which checks it
                // right after changing the selection, only shows a menu when the change was
                // accepted.
                tree.setContextOK(true);
                // Only the first reply is examined; a missing or empty reply list counts as
                // acceptance.
                List<Object> respList = windowBus.broadcast(new EditorBusMessage(
                        "ServiceDiscoveryMainFrame", new RuleShowAction((RuleNode)node, rulesModel, windowBus)));
                if (null != respList && respList.size() > 0) {
                    Object resp = respList.get(0);
                    if (resp instanceof Boolean && Boolean.FALSE == (Boolean)resp) {
                        final TreePath prevPath = e.getOldLeadSelectionPath();
                        if (null != prevPath) {
                            // Restoring the old path fires this listener again for the previous
                            // node, whose handler sets contextOK back to true.
                            tree.getSelectionModel().setSelectionPath(prevPath);
                            // This runs after the nested event has finished, so the refused change
                            // still ends with contextOK false and no popup is shown.
                            tree.setContextOK(false);
                        }
                    }
                }
            }
        });

        rulesTree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeCollapsed(TreeExpansionEvent event) {
            }

            public void treeExpanded(TreeExpansionEvent event) {
                final Object node = event.getPath().getLastPathComponent();
                // The double negation reduces to the node being a RuleNode.
                if (null != node && !(false == node instanceof RuleNode)) {
                    final RuleNode.NODE_TYPE nodeType = ((RuleNode)node).getType();
                    if (RuleNode.NODE_TYPE.GROUP_NAME == nodeType) {
                        // Expanding a group-name node also expands everything below it, so one
                        // click reveals all of its rules.
                        rulesTree.expandAllSubs((RuleNode)node);
                    }
                }
            }
        });

        setupRulesTreePopup();

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(rulesTree);
        add(scrollPane);
    }


    private void setupRulesTreePopup() {

        // Menu contents depend on the node type; multiple selections get no menu at all.
        final SDRulesPopupMenu popupMenu = new SDRulesPopupMenu(rulesTree) {

            protected JPopupMenu createMultiSelectionPopup(TreePath[] selPaths) {
                return null;
            }

            protected JPopupMenu createSingleSelectionPopup(TreePath selPath) {
                final JPopupMenu popMenu = new JPopupMenuDropShadow();
                final Object obj = selPath.getLastPathComponent();
                // A non-RuleNode gets an empty menu, whereas the root gets null.
                if (false == obj instanceof RuleNode) return popMenu;

                final RuleNode node = (RuleNode)obj;

                final RuleNode.NODE_TYPE nodeType = node.getType();
                if (RuleNode.NODE_TYPE.ROOT == nodeType) return null;

                if (RuleNode.NODE_TYPE.DYN_GRP_FOLDER == nodeType) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.ADD_TO_GRP, node, rulesModel, windowBus));
                } else if (RuleNode.NODE_TYPE.GROUP_NAME == nodeType) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.GROUP_MOD, node, rulesModel, windowBus));
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.ADD_TO_GRP_NAME, node, rulesModel, windowBus));
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.GROUP_RENAME, node, rulesModel, windowBus));
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.DEL, node, rulesModel, windowBus));
                } else if (RuleNode.NODE_TYPE.GROUP_REL == nodeType) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.ADD_TO_GRP_REL, node, rulesModel, windowBus));
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.DEL, node, rulesModel, windowBus));
                } else if (RuleNode.NODE_TYPE.AUTO_REL_FOLDER == nodeType) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.ADD_TO_REL, node, rulesModel, windowBus));
                } else if (RuleNode.NODE_TYPE.REL_NAME == nodeType) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.ADD_TO_REL_NAME, node, rulesModel, windowBus));
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.DEL, node, rulesModel, windowBus));
                } else if (RuleNode.NODE_TYPE.GENERIC_REL_FOLDER == nodeType) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.ADD_TO_GEN_REL, node, rulesModel, windowBus));
                } else if (RuleNode.NODE_TYPE.GENERIC_REL_NAME == nodeType) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.ADD_TO_GEN_REL_NAME, node, rulesModel, windowBus));
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.DEL, node, rulesModel, windowBus));
                } else if (RuleNode.NODE_TYPE.UNMANAGED_REL_FOLDER == nodeType) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.ADD_TO_UNMANAGED, node, rulesModel, windowBus));
                } else if (RuleNode.NODE_TYPE.RULE_UNMANAGED_REL == nodeType) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.MOD, node, rulesModel, windowBus));
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.DEL, node, rulesModel, windowBus));
                } else if (nodeType.containsRule()) {
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.MOD, node, rulesModel, windowBus));
                    popMenu.add(new RuleEditAction(RuleEditAction.EDIT_CMD.DEL, node, rulesModel, windowBus));
                }

                return popMenu;
            }
        };
        // Attached as a key listener so the context-menu key can open the same menu.
        rulesTree.addKeyListener(popupMenu);
    }

    /**
     * Disables the rules tree while a rule is being edited.
     *
     * @param editContext the editContext object sent by a client.
     */
    @Nullable
    public Boolean editStateChanged(String name, Object editContext) {
        // Any other context, including null, re-enables the tree; a disabled tree also blocks
        // mouse popups in SDRulesPopupMenu. The result is always null.
        if ("ServiceDiscoveryMainFrame".equals(name)) {
            final boolean bEnabled = (false == (editContext instanceof RuleEditAction));
            rulesTree.setEnabled(bEnabled);
        }
        return null;
    }

    @Override
    public void clear() {
        // The null checks let clear() run after an early return from the constructor.
        if (null != rulesTree) {
            ToolTipManager.sharedInstance().unregisterComponent(rulesTree);
        }
        if (null != rulesModel) {
            rulesModel.clear();
            rulesModel = null;
        }
    }

    @Override
    public void update(TabRenderContext tabRenderContext) {
    }

    @Nullable
    public Boolean changeContext(final String name, final Object contextObj) {
        // Moves the tree selection to the node of a RuleShowAction sent by someone else; any other
        // message is ignored.
        if ("ServiceDiscoveryMainFrame".equals(name) && contextObj instanceof RuleShowAction) {

            final RuleShowAction action = (RuleShowAction)contextObj;
            final TreePath selPath = rulesTree.getSelectionModel().getSelectionPath();

            TreeNode[] newPath = null;
            if (null != selPath) {
                Object last = selPath.getLastPathComponent();
                // When the node is already selected, nothing changes; this also ends the echo when
                // the selection listener rebroadcasts the same RuleShowAction.
                if (false == last.equals(action.getRuleNode())) {
                    newPath = rulesModel.getPathToRoot(action.getRuleNode());
                }
            } else {
                newPath = rulesModel.getPathToRoot(action.getRuleNode());
            }

            if (null != newPath) {
                TreePath tp = new TreePath(newPath);
                try {
                    // Path component 2 is the third level below the root; for root, folder, group,
                    // rule the count is 4 and the group's whole subtree is expanded before
                    // selecting.
                    if (tp.getPathCount() > 2) rulesTree.expandAllSubs((DefaultMutableTreeNode)tp.getPathComponent(2));
                    // Any exception while expanding or selecting is swallowed, leaving the
                    // selection as it was.
                    rulesTree.getSelectionModel().setSelectionPath(tp);
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    public boolean rulesHaveWarnings() {
        // True once the model reports at least one issue.
        return rulesModel.getIssueCount() > 0 ? true : false;
    }

    public boolean needsSaving() {
        return rulesModel.isChanged();
    }

    /**
     * Returns true without contacting the server when the model has no modified rules. Returns
     * false with an empty errorMessage when the user declines an overwrite, and false with
     * errorMessage set when publishing fails.
     */
    public boolean saveRules() {
        boolean bRes = false;

        try {
            final ClientDrlRules rules = rulesModel.getModifiedRules();
            if (null == rules) {
                return true;
            }
            MutableInt status = new MutableInt(0);
            // This first request fetches the server's current rules only to read their revision
            // for the conflict check.
            GenericRequest genReq = new GenericRequest("topo/getServDiscRules", domainID,
                    new RulesRequest(tenantName,Boolean.valueOf(true)));

            Object res = HttpUtils.getObject(genReq, status, true);
            RulesResponse rulesResp = null;
            if (res instanceof RulesResponse) rulesResp = (RulesResponse)res;
            // The local copy is older when the server revision is higher, e.g. server 7 against
            // local 5. If the fetch returns no rules response, the check is skipped and the save
            // goes ahead.
            if (null != rulesResp &&
                    rulesResp.getVersionInfo().getRevision().intValue() > rulesModel.getVersion().getRevision().intValue()) {
                // Option 0 means go ahead and overwrite; any other choice cancels the save before
                // anything is sent.
                final int iOpt = OverwriteWarningDialog.displayDialog(SwingUtilities.getRootPane(this), rulesModel.getVersion());
                if (0 != iOpt) {
                    errorMessage = ""; // to avoid displaying any errors
                    return false;
                }
            }
            // Create new services as needed

            if (SDDebug.debugOn()) SDDebug.log("Dynamic Service security creating new services.");

            Map<String, ServiceCIInfo> dynamicSrvCiInfoMap = rulesModel.getDynamicServiceCiInfoMap();
            Map<String, String> originUserGrps = rulesModel.getOrigGrpList();

            //New Rules
            Set<String> newDynamicServices = dynamicSrvCiInfoMap.keySet();
            if ((newDynamicServices != null) && (!newDynamicServices.isEmpty())) {
                for (String dynamicService: newDynamicServices) {
                    ServiceCIInfo dsci = dynamicSrvCiInfoMap.get(dynamicService);
                    // Services that already have a dynamic group model handle exist and are
                    // skipped. A failed creation is only logged and does not stop the save.
                    if (dsci.getDynamicGroupModelHandle() != null) {
                        continue;
                    }
                    if (!dgsm.createSDService(dsci.getServiceName(),
                            dsci.getSecurityDescr())) {
                        SDDebug.log("Could not create Dynamic Service " + dsci.getServiceName());
                    }
                }
            }

            //Updated Rules
            if (SDDebug.debugOn()) SDDebug.log("Dynamic Service security is being updated.");
            List<ServiceCIInfo> sciinfo = rulesModel.getModifiedCIInfo();
            if (!sciinfo.isEmpty()) {
                for (ServiceCIInfo scii: sciinfo) {
                    // The original user groups recorded for the service name are passed along, and
                    // may be null if none were recorded.
                    String origUsrGrps = originUserGrps.get(scii.getServiceName());
                    if (!dgsm.updateSDServiceUserGroups(scii.getDynamicGroupModelHandle(),
                            scii.getSecurityDescr(),
                            origUsrGrps)) {
                        SDDebug.log("Could not update security for Dynamic Service " + scii.getServiceName());
                    }
                }
            }

            // The recorded original groups are cleared once the updates have run, even if some of
            // them failed.
            rulesModel.getOrigGrpList().clear();

            // The last argument is true only when debug logging is off.
            PublishRequest pubReq = new PublishRequest(rules, tenantName, userName, !SDDebug.debugOn());
            // A fresh status holder keeps the publish result separate from the status of the
            // earlier fetch.
            status = new MutableInt(0);
            genReq = new GenericRequest("topo/setServDiscRules", domainID, pubReq);

            if (SDDebug.debugOn()) SDDebug.log("Publishing rules:\n" + pubReq.getRules().toString() + "\n");

            res = HttpUtils.getObject(genReq, status, true);
            // Success needs both HTTP 200 and a RulesResponse body; anything else is treated as
            // failure.
            if (200 == status.intValue() && null != res && res instanceof RulesResponse) {
                rulesResp = (RulesResponse)res;
                // Update version info and reset saved/modified status...
                final RulesVersionInfo newInfo = rulesResp.getVersionInfo();
                // The returned version becomes the base for the next save's revision comparison.
                rulesModel.setVersion(newInfo);
                windowBus.broadcast(new EditorBusMessage("ServiceDiscoveryMainFrame", new RuleInfoAction(windowBus, newInfo)));
                if (SDDebug.debugOn()) {
                    windowBus.broadcast(new EditorBusMessage("ServiceDiscoveryMainFrame", new RuleInfoAction(windowBus, rulesResp.getRulesXML())));
                }
                bRes = true;
                // The model is marked saved only after the new version is stored and broadcast.
                rulesModel.setSaved();
                SDDebug.log("SD Rules saved.");
            } else {
                // A String body is taken as the server's error text; otherwise the text comes from
                // the HTTP status.
                if (res instanceof String) {
                    errorMessage = (String)res;
                } else {
                    errorMessage = HttpUtils.getErrorText(status);
                }
                ErrorLog.log("Could not save SDRules. error="+errorMessage);
            }
        } catch (Throwable ex) {
            // On any throwable the method returns false and errorMessage keeps whatever it held
            // before.
            ErrorLog.logException("Failed to save SDRules data.", ex, true);
        }

        return bRes;
    }
}
