/*
 * Lets the user pick an initial-view preference: a tree node from the user hierarchy plus a
 * contents tab to open for it. getEditorComponent builds the panel once, with a progress bar, the
 * hierarchy tree table and a combo box of tab names, then tries to reselect the saved node and
 * tab. Selection and combo events collect the user's choice in newPref, and getPreferenceValue
 * detaches every listener and returns either newPref or the untouched prevPref. prevPref, newPref,
 * tabNameToSelect and renderContext are shared by the listener callbacks, so getEditorComponent
 * must run before the callbacks and getPreferenceValue.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.client.preferences.PreferenceEditor;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.tab.render.TabPanelFactory;
import com.rendato.spectrum.app.swing.tab.render.TabPanelProperties;
import com.rendato.spectrum.app.swing.treetable.JAttributeTreeTable;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class InitialViewPreferenceEditor
        implements PreferenceEditor, ListSelectionListener, TreeModelListener, ItemListener {

    /**
     * One column and five rows; the progress panel, scroll pane and combo panel go into rows 0, 2
     * and 4 via the "0,0", "0,2" and "0,4" constraints, and rows 1 and 3 separate them.
     */
    private static final double[][] SIZES = {{-2.0},
                                             {-2.0, 5.0, -1.0, 10.0, -2.0}};
    /**
     * Three columns and one row; the label sits in column 0 and the combo box in column 2, so
     * column 1 separates them.
     */
    private static final double[][] CB_SIZES = {{-2.0, 5.0, -2.0},
                                                {-2.0}};
    /**
     * Obtained from session scope, so listeners added to it outlive this panel unless
     * getPreferenceValue removes them.
     */
    private UserHierarchyTreeModel treeModel;
    private JAttributeTreeTable groupsTree;
    private StandardProgressBar progressBar;
    private JPanel panel;
    private JComboBox tabNameCB;
    /**
     * Preference handed to getEditorComponent; set back to null by getPreferenceValue.
     */
    private InitialViewPreference prevPref;
    /**
     * Created lazily on the first real user selection; null means the user changed nothing and
     * prevPref is returned.
     */
    private InitialViewPreference newPref;
    /**
     * Tag names in the same order as the combo's display names, so a combo index maps straight to
     * a tag name.
     */
    private String[] tabNames;
    private TabPanelFactory tabPanelFactory;
    /**
     * Registered at most once while no security manager is available; it retries the combo refill
     * on each node insertion.
     */
    private TreeModelListener userSecTMListener;
    private TreeModelListener progressListener;

    private ExplorerTabRenderContext renderContext;

    // tag name of the tab to select when the combo box is refilled
    private String tabNameToSelect; 

    /**
     * Returns null if prefValue is not an InitialViewPreference or if building or restoring fails
     * with any Throwable.
     */
    @Override
    public Component getEditorComponent(String appName, String prefName, String label, Object prefValue,
                                        ApplicationContext context, PreferenceManager prefManager) {
        Component comp = null;
        if(prefValue instanceof InitialViewPreference) {
            prevPref = (InitialViewPreference) prefValue;
            try {
                // Components are built only on the first call; later calls reuse them and only
                // restore the selection again.
                if(groupsTree == null) {
                    TableConfigFactory tcf = (TableConfigFactory) ContextFactory.getContextObject(
                            "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
                    ClientManagedTableModelRenderContext mrc = new ClientManagedTableModelRenderContext();
                    ParseContext pc = mrc.getEvaluationContext().getParseContext();

                    TableConfig tableConfig = tcf.newInstance("table-hierarchy-config", pc,
                                                              context.getSubAppContext("topo"));
                    ObjRowListRenderContext src = new ObjRowListRenderContext(context);
                    // The preference manager sits in request scope only while the tree model is
                    // fetched, then is removed at once.
                    context.setObject(UserHierarchyTreeModel.PREF_MGR_PARAMETER_NAME, "request",
                                      prefManager);
                    treeModel = (UserHierarchyTreeModel) ContextFactory.getContextObject(
                            "com.rendato.topo.UserHierarchyTreeModel", "session", context);
                    context.removeObject(UserHierarchyTreeModel.PREF_MGR_PARAMETER_NAME, "request");
                    ClientPreferenceTreeTableModel tableModel = new ClientPreferenceTreeTableModel(treeModel,
                                                                                                   tableConfig, src,
                                                                                                   context);
                    groupsTree = new JManagedPreferenceTreeTable(tableModel, tableConfig, context);

                    String showRoot = context.getParameter("com.ca.oneclick.topo.Explorer.showRoot",
                                                           "application");
                    if("false".equals(showRoot)) {
                        groupsTree.setRootVisible(false);
                    }

                    // Single selection, because the preference records exactly one path.
                    groupsTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

                    JScrollPane scrollPanel = new JPreferenceScrollPane(groupsTree);
                    panel = new JPanel(new TableLayout(SIZES));
                    progressBar = new StandardProgressBar();
                    progressBar.setIndeterminate(false);
                    final JPanel progressPanel = new JPanel();
                    progressPanel.setLayout(new BoxLayout(progressPanel, BoxLayout.X_AXIS));
                    progressPanel.add(Box.createHorizontalGlue());
                    progressPanel.add(progressBar);
                    panel.add(progressPanel, "0,0");
                    panel.add(scrollPanel, "0,2");
                    tabNameCB = new JComboBox();

                    tabNameCB.addItemListener(this);
                    final JPanel cbPanel = createTabNameCBPanel(tabNameCB);
                    tabPanelFactory = (TabPanelFactory) ContextFactory.getContextObject(
                            "com.rendato.util.config.TabPanelFactory", "global", context);
                    panel.add(cbPanel, "0,4");

                    renderContext = new ExplorerTabRenderContext(context);
                }
                // Added before selectPath so selecting the saved path fires valueChanged, which
                // updates renderContext and refills the combo with the saved tab.
                groupsTree.addListSelectionListener(this);
                // When this fails with a known target ID, selectPath has also registered this
                // editor to retry as nodes are inserted.
                if(!selectPath(true)) {
                    // select the top-node if the path isn't found in the tree
                    groupsTree.removeListSelectionListener(this);
                    groupsTree.setSelectionRow(0);
                    renderContext.setContext(groupsTree.getSelectionPath());
                    // Set only for this refill so the saved tab is chosen. initComboBox clears it
                    // once the combo has been filled so later refills keep the user's current choice.
                    tabNameToSelect = prevPref.getContentsTabName();
                    // Called directly because valueChanged was bypassed, so the combo still needs
                    // filling for the top node.
                    initComboBox();
                    groupsTree.addListSelectionListener(this);
                }

                // An empty root means the hierarchy is still loading; the bar stays indeterminate
                // until the first node insertion arrives.
                if(((TreeNode) treeModel.getRoot()).getChildCount() == 0) {
                    progressBar.setIndeterminate(true);
                    progressListener = new TreeModelListener() {
                        @Override
                        public void treeNodesChanged(TreeModelEvent e) {}

                        @Override
                        public void treeNodesRemoved(TreeModelEvent e) {}

                        @Override
                        public void treeStructureChanged(TreeModelEvent e) {}

                        @Override
                        public void treeNodesInserted(TreeModelEvent e) {
                            progressBar.setIndeterminate(false);
                        }
                    };
                    treeModel.addTreeModelListener(progressListener);
                }
                comp = panel;
            } catch(Throwable t) {
                t.printStackTrace();
            }
        }
        return comp;
    }

    public static JPanel createTabNameCBPanel(JComboBox tabNameCB) {
        JPanel cbPanel = new JPanel(new TableLayout(CB_SIZES));
        cbPanel.add(new JLabel(ResourceManager.getString(InitialViewPreferenceEditor.class, "cbLabel")), "0,0");
        cbPanel.add(tabNameCB, "2,0");
        return cbPanel;
    }

    /**
     * Refills the combo and returns tag names in the order their display names were added. A tab
     * whose tag equals tabNameToSelect wins; otherwise the previous selection is restored,
     * otherwise the first item. Example: tabNameToSelect "A" with no tab tagged "A" leaves
     * lastSelectedItem null, so index 0 is selected.
     */
    public static String[] initTabNameComboBox(JComboBox tabNameCB, TabPanelFactory tabPanelFactory,
                                               UserSecurityManager userSec, RenderContext renderContext,
                                               String tabNameToSelect) {
        Object lastSelectedItem = null;

        // The earlier choice is remembered only when no specific tab is requested, so a requested
        // tab that is not found falls back to the first item.
        if(tabNameToSelect == null) {
            lastSelectedItem = tabNameCB.getSelectedItem();
        }
        // Swing selects the first item added to an empty combo, so itemStateChanged can fire
        // during this refill.
        tabNameCB.removeAllItems();

        Collection tabList = tabPanelFactory
                .getTabList(ResourceManager.getString("com.rendato.spectrum.app.console.client.Contents"));
        String contextTabPanelName = ResourceManager.getString("com.rendato.spectrum.app.topo.client.ExplorerTab");
        List<String> tnList = new ArrayList<>();
        Iterator iter = tabList.iterator();
        boolean selected = false;
        while(iter.hasNext()) {
            TabPanelProperties tabProp = (TabPanelProperties) iter.next();
            // A tab is kept only if it belongs to the explorer tab context, the user holds its
            // privilege for the current render context, and it is displayable.
            if(tabProp.hasContext(contextTabPanelName) && tabProp.hasPriviledge(userSec, renderContext) &&
               tabProp.shouldDisplayTab()) {
                tabNameCB.addItem(tabProp.getName());
                tnList.add(tabProp.getTagName());
                if(tabNameToSelect != null && tabNameToSelect.equals(tabProp.getTagName())) {
                    tabNameCB.setSelectedItem(tabProp.getName());
                    selected = true;
                }
            }
        }

        if(!selected) {
            if(lastSelectedItem != null) {
                tabNameCB.setSelectedItem(lastSelectedItem);
            } else if(tabNameCB.getItemCount() > 0) {
                tabNameCB.setSelectedIndex(0);
            }
        }
        return tnList.toArray(new String[tnList.size()]);
    }

    /**
     * Refills the combo once both the security manager and prevPref exist; otherwise it defers by
     * listening for node insertions. tabNameToSelect is cleared only on a successful refill, so a
     * value set before a deferred call survives until the retry.
     */
    private void initComboBox() {
        UserSecurityManager userSec = treeModel.getUserSecManager();

        if(userSec != null && prevPref != null) {
            // The retry listener is no longer needed once a refill has succeeded.
            treeModel.removeTreeModelListener(userSecTMListener);
            tabNames = initTabNameComboBox(tabNameCB, tabPanelFactory, userSec, renderContext, tabNameToSelect);
            tabNameToSelect = null;
        } else if(userSecTMListener == null) {
            userSecTMListener = new TreeModelListener() {
                @Override
                public void treeNodesChanged(TreeModelEvent e) {}

                @Override
                public void treeNodesRemoved(TreeModelEvent e) {}

                @Override
                public void treeStructureChanged(TreeModelEvent e) {}

                @Override
                public void treeNodesInserted(TreeModelEvent e) {
                    initComboBox();
                }
            };
            treeModel.addTreeModelListener(userSecTMListener);
        }
    }

    /**
     * Resolves the saved node ID to its tree paths and selects the first path that the saved
     * preference matches. It returns true on a match and false when prevPref or the target ID is
     * null or nothing matches.
     */
    private boolean selectPath(boolean addListener) {
        boolean result = false;
        if(prevPref == null) {
            return result;
        }

        Object targetID = prevPref.getLastNodeID(treeModel.getFavoritesFolder(),
                                                 treeModel.getCollectionHierarchyFolder(),
                                                 treeModel.getGlobalCollectionFolder());

        if(targetID != null) {
            TreePath[] paths = treeModel.getTreePaths(targetID);
            for(int i = 0; paths != null && i < paths.length; i++) {
                if(prevPref.matchesPath(paths[i], treeModel.getFavoritesFolder(), treeModel.getCollectionHierarchyFolder(),
                                        treeModel.getGlobalCollectionFolder())) {
                    if(!addListener) {
                        final TreePath finalPath = paths[i];
                        // Called from an insertion event, so the selection is queued to run after
                        // that event has been handled.
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                tabNameToSelect = prevPref.getContentsTabName();
                                groupsTree.makeVisible(finalPath);
                                groupsTree.setSelectionPathAndScrollToVisible(finalPath);
                                tabNameToSelect = null;
                            }
                        });
                    } else {
                        // Set only around the selection, because setSelectionPath fires
                        // valueChanged, whose combo refill then picks the saved tab; clearing it
                        // afterwards lets later refills keep the user's choice.
                        tabNameToSelect = prevPref.getContentsTabName();
                        groupsTree.makeVisible(paths[i]);
                        groupsTree.setSelectionPathAndScrollToVisible(paths[i]);
                        tabNameToSelect = null;
                    }
                    result = true;
                    break;
                }
            }
            // Only the first, synchronous attempt registers for retries; retries come through
            // treeNodesInserted and never register again.
            if(!result && addListener) {
                treeModel.addTreeModelListener(this);
            }
        }
        return result;
    }

    /**
     * Implements the TreeModelListener interface
     */
    @Override
    public void treeNodesChanged(TreeModelEvent e) {}

    @Override
    public void treeNodesRemoved(TreeModelEvent e) {}

    @Override
    public void treeStructureChanged(TreeModelEvent e) {}

    @Override
    public void treeNodesInserted(TreeModelEvent e) {
        // Each insertion retries the lookup; listening stops once the saved path is found.
        if(selectPath(false)) {
            treeModel.removeTreeModelListener(this);
        }
    }

    // ListSelectionListener

    @Override
    public void valueChanged(ListSelectionEvent e) {
        TreePath selectedPath = groupsTree.getSelectionPath();
        TreePath currentPath = renderContext.getCurrentTreePath();
        // Ignores adjusting events, empty selections and reselecting the path already held by the
        // render context, so programmatic reselection does not refill the combo.
        if(!e.getValueIsAdjusting() && selectedPath != null &&
           (currentPath == null || !selectedPath.equals(currentPath))) {
            if(newPref == null) {
                newPref = new InitialViewPreference();
                // The first change keeps the saved tab name until getPreferenceValue maps the
                // combo index to a tag name.
                newPref.setContentsTabName(prevPref.getContentsTabName());
            }
            newPref.setPath(groupsTree.getSelectionPath(), treeModel.getFavoritesFolder(),
                            treeModel.getCollectionHierarchyFolder(), treeModel.getGlobalCollectionFolder());
            // The user has picked a node, so any pending restore of the saved path is abandoned.
            treeModel.removeTreeModelListener(this);
            // Updated before the refill so the privilege checks in initTabNameComboBox run against
            // the newly selected node.
            renderContext.setContext(groupsTree.getSelectionPath());
            initComboBox();
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        // Deselect events are skipped; only the newly selected item counts.
        if(event.getStateChange() == ItemEvent.SELECTED) {
            Object item = event.getItem();
            TreePath selectedPath = groupsTree.getSelectionPath();
            if(selectedPath != null) {
                if(newPref == null) {
                    newPref = new InitialViewPreference();
                    // This stores the display name, not the tag name; getPreferenceValue replaces
                    // it with the tag name when an initial view exists.
                    newPref.setContentsTabName(item.toString());
                }
                newPref.setPath(selectedPath, treeModel.getFavoritesFolder(),
                                treeModel.getCollectionHierarchyFolder(), treeModel.getGlobalCollectionFolder());
                treeModel.removeTreeModelListener(this);
                renderContext.setContext(selectedPath);
            }
        }
    }

    /**
     * Detaches every listener this editor added, then returns prevPref if nothing changed, or else
     * newPref with its tab set from the combo. Both fields are cleared, so the next
     * getEditorComponent call starts fresh.
     */
    @Override
    public Object getPreferenceValue(Component comp) {
        treeModel.removeTreeModelListener(this);
        groupsTree.removeListSelectionListener(this);

        if(userSecTMListener != null) {
            treeModel.removeTreeModelListener(userSecTMListener);
        }
        if(progressListener != null) {
            treeModel.removeTreeModelListener(progressListener);
        }

        InitialViewPreference pref = prevPref;
        if(newPref != null) {
            pref = newPref;
            if(pref.hasInitialView()) {
                int index = tabNameCB.getSelectedIndex();
                if(index >= 0) {
                    // For example, index 2 yields tabNames[2], because initTabNameComboBox added
                    // display names and tag names in the same order.
                    pref.setContentsTabName(tabNames[index]);
                }
            } else {
                // Without an initial view there is no node for a tab to apply to, so the tab name
                // is dropped.
                pref.setContentsTabName(null);
            }
        }
        prevPref = null;
        newPref = null;
        return pref;
    }
}
