/*
 * Shows alert queues in a tree table under a toolbar, and keeps the window's render context, the
 * edit and delete queue actions and other bus listeners in step with the selected queue. The
 * constructor pulls shared services and the alert-queue tree model out of ContextFactory. It wraps
 * that model in a ClientPreferenceTreeTableModel with a numeric-aware sort comparator and shows it
 * in a tree table inside a scroll pane. The first paint selects row 0 and starts the tree model,
 * then shows a progress bar until the model reports it is initialized. Selection changes go
 * through valueChanged, which may fetch missing attributes on the global thread pool before
 * setting the render context back on the Swing thread. While initialContextObj or initialViewPref
 * is non-null, changeExplorerContext and ContextTreeListener retry navigation to that target on
 * each node insertion until it is reached or a user selection replaces it.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.alarm.client.group.AlarmMulticaster;
import com.rendato.spectrum.app.alarm.client.group.JAlarmListPanel;
import com.rendato.spectrum.app.client.preferences.TreeNodeExpansionPref;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.swing.treetable.JTreeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.hierarchy.CollectionTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.FolderHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.topo.client.hierarchy.InitialViewPreference;
import com.rendato.spectrum.app.topo.client.hierarchy.ModelHierarchyTreeNode;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.SpotlightMessage;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceEvent;
import com.rendato.spectrum.app.util.preferences.PreferenceListener;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.TableSortColumn;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.AttributeTreeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.spectrum.app.util.treetable.TreeTableSortComparator;
import com.rendato.util.ArrayUtils;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.queue.AlertQueue;

import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * TabPanel for AlertQueueExplorer
 *
 */

public class AlertQueueTabPanel extends TabPanel implements ListSelectionListener, MouseInputListener, PreferenceListener, AlertQueueListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Preference name used both to register this panel as a preference listener and to read the
     * TreeNodeExpansionPref under the "topo" application.
     */
    private static String TREE_NODE_EXPANSION_PREF = "explorer-expansion-limit";
    /**
     * Poll interval in milliseconds for the timer in checkForDelay, cast to int because the Swing
     * Timer takes an int delay.
     */
    private static final long CHECK_TIMER_INT = 500;
    
    /**
     * Tree-table model over alertQueueTreeModel, built in the constructor; it maps table rows to
     * TreeTableNodes for the popup, valueChanged and queueChanged, and stays null if an earlier
     * lookup in the constructor throws.
     */
    private ClientPreferenceTreeTableModel tableModel;
    
    /**
     * Context broadcast to other windows; it starts as the root's tree path and then follows the
     * selected node's path.
     */
    private AlertQueueRenderContext alertQueueRenderContext;
    private ApplicationContext context;
    /**
     * Object to navigate to once it appears in the tree; it is cleared when reached, when a row
     * other than row 0 is selected, or in setContextCallListeners.
     */
    private Object initialContextObj;
    
    // Expands folders marked expand-by-default once children are inserted beneath them.
    private class ExpandByDefaultTreeModelListener implements TreeModelListener
    {
        public void treeNodesChanged(TreeModelEvent e)
        {
        }
        
        /**
         * Collects the distinct parents of the inserted nodes into a set so each parent is tested
         * once; for example, inserting three queues under one folder yields a single parent to
         * check.
         */
        public void treeNodesInserted(TreeModelEvent e)
        {
            boolean folderExpanded = false;
            Object[] children = e.getChildren();
            HashSet<TreeNode> parents = new HashSet<TreeNode>();
            
            if(children != null)
            {
                for(Object o : children)
                {
                    if(o instanceof TreeNode)
                    {
                        TreeNode tn = (TreeNode)o;
                        parents.add(tn.getParent());
                    }
                }
                
                // Only the parents of the inserted nodes are checked instead of walking the entire tree.
                for(TreeNode tn : parents)
                {
                    if(tn instanceof FolderHierarchyTreeNode && ((FolderHierarchyTreeNode)tn).getExpandByDefault())
                    {
                        folderExpanded = true;
                        final TreePath path = ((FolderHierarchyTreeNode)tn).getTreePath();
                        // Expansion is deferred with invokeLater so it runs after the current
                        // model event has been dispatched to every listener, including the one
                        // that adds the new rows to the tree table.
                        SwingUtilities.invokeLater(new Runnable()
                        {
                            public void run()
                            {
                                alertQueueTree.expandPath(path);
                            }
                        });
                    }
                }
            }
            
            // Only remove this listener once at least one folder has been expanded.
            if(folderExpanded)
            {
                // If no inserted node sits under an expand-by-default folder, the listener stays
                // registered and keeps checking later insertions.
                alertQueueTreeModel.removeTreeModelListener(this);
            }
        }
        
        public void treeNodesRemoved(TreeModelEvent e)
        {
        }
        
        public void treeStructureChanged(TreeModelEvent e)
        {
        }
        
    }
    
    // use a tree model listener to detect when the tree "repops"...
    private class ContextTreeListener implements TreeModelListener
    {
        public void treeNodesChanged(TreeModelEvent e)
        {
        }
        
        /**
         * Each insertion queues one changeExplorerContext call while a target is pending; a burst
         * of insertions can queue several calls, and any that run after the target is cleared find
         * both fields null and do nothing.
         */
        public void treeNodesInserted(TreeModelEvent e)
        {
            if(initialContextObj != null || initialViewPref != null)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        changeExplorerContext();
                    }
                });
            }
        }
        
        public void treeNodesRemoved(TreeModelEvent e)
        {
        }
        
        public void treeStructureChanged(TreeModelEvent e)
        {
        }
        
    }
    
    // we install this listener to select the top node after the table first shows.
    private class InitialSelectionTableListener implements TableModelListener
    {
        private boolean gotRow = false;
        
        /**
         * Only the first INSERT event schedules a selection, guarded by gotRow; the listener
         * removes itself inside the deferred runnable and checks cancelInitialView again there,
         * because the flag can change before the runnable runs.
         */
        public void tableChanged(TableModelEvent e)
        {
            // check if we've canceled an initial view...in the case where we've
            // made it this far, it means we never popped a collection to match
            if(cancelInitialView)
            {
                alertQueueTree.getModel().removeTableModelListener(this);
            }
            else if(!gotRow && e.getType() == TableModelEvent.INSERT)
            {
                gotRow = true;
                
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        alertQueueTree.getModel().removeTableModelListener(InitialSelectionTableListener.this);
                        if(!cancelInitialView)
                            alertQueueTree.setSelectionRow(0);
                    }
                });
            }
        }
        
    }
    
    /**
     * When true, pending initial navigation is dropped: changeExplorerContext clears
     * initialViewPref, and InitialSelectionTableListener removes itself without selecting a row.
     */
    private boolean cancelInitialView = false;
    /**
     * Contents tab name taken from the initial view preference; it is passed with the next context
     * change and cleared in setContextCallListeners.
     */
    private String tabToSelect;
    
    
    /**
     * Saved view to restore; changeExplorerContext resolves it against the favorites,
     * collection-hierarchy and global-collection folders and clears it once matched or
     * unresolvable.
     */
    private InitialViewPreference initialViewPref;
    /**
     * Non-null only while registered on the mapped tree model; addContextListener and
     * removeContextListener keep the field and the registration in step.
     */
    private ContextTreeListener contextListener;
    private JManagedPreferenceTreeTable alertQueueTree;
    /**
     * Makes the setup in paint run on the first paint only.
     */
    private boolean firstTime = true;
    
    /**
     * Set around programmatic selection in expandTreePathWithFocusNode so valueChanged ignores
     * that selection; that method then sets a context that carries the focus handle itself.
     */
    private boolean ignoreSelectionChange = false;
    
    private AlertQueueTreeToolBar toolBar;
    private AlertQueueTreeModel alertQueueTreeModel;
    
    private NewQueueAction newQueueAction;
    private EditQueueAction editQueueAction;
    private DeleteQueueAction deleteQueueAction;
    
    private PreferenceManager prefManager;
    private QueueManager queueManager;
    
    /**
     * Row last passed to spotlightRow, with -1 for none; it lets repeated calls for the same row
     * skip the bus broadcasts.
     */
    private int lastRow = -1;
    private MouseEvent lastMove = null;
    
    /**
     * Parent of the most recently selected node; valueChanged falls back to it when the selection
     * empties, and the edit and delete actions are refreshed only once it is set.
     */
    private AttributeTreeNode parentNode = null;
    private UserSecurityManager userSec;
    /**
     * Polling timer created by checkForDelay only when the tree model is not yet initialized; it
     * stops itself once the model is ready.
     */
    private Timer checkTimer = null;
    private ModelRepository modelRepository;
    private AlarmMulticaster am;
    
    /**
     * Runs once when the class loads and registers JAlarmListPanel.class with ContextFactory under
     * JAlarmListPanel.ATTRIBUTE_NAME before any panel is constructed.
     */
    static
    {
        DefaultApplicationContext context = new DefaultApplicationContext();
        context.setObject("com.rendato.topo.globalPasteList", "global", new ArrayList());
        ContextFactory.registerContextObject(JAlarmListPanel.ATTRIBUTE_NAME, JAlarmListPanel.class);
    }
    
    private static class AlertQueueTreeTableSortComparator extends TreeTableSortComparator
    {
        AlertQueueTreeTableSortComparator(ClientPreferenceTreeTableModel tm)
        {
            super(tm);
        }
        
        /**
         * For any column other than source column 0, two String values are compared as integers,
         * so "10" sorts after "9" instead of before it as in string order. A value that does not
         * parse, such as "" or "n/a", counts as 0 and so ties with "0". Column 0 and non-String
         * values use the superclass comparison.
         */
        protected int compareValues(Object leftValue, Object rightValue, TableSortColumn sortColumn)
        {
            int comparison = -1;
            if(sortColumn.getSourceColumnIndex() != 0 &&
                    leftValue instanceof String && rightValue instanceof String)
            {
                int leftInt = 0;
                try
                {
                    leftInt = Integer.valueOf((String)leftValue);
                } catch(Exception ex)
                {
                    leftInt = 0;
                }
                int rightInt = 0;
                try
                {
                    rightInt = Integer.valueOf((String)rightValue);
                } catch(Exception ex)
                {
                    rightInt = 0;
                }
                // Explicit three-way result; for example, leftInt 3 and rightInt 12 give -1, and
                // equal counts give 0.
                comparison = (leftInt == rightInt ? 0 : (leftInt < rightInt ? -1 : 1));
            }
            else
            {
                comparison = super.compareValues(leftValue, rightValue, sortColumn);
            }
            
            return comparison;
        }
    }
    
    /**
     * Popup menu for the tree table; a single-row selection is built the same way as a multi-row
     * selection.
     */
    private class AlertQueueTreePopupMenu extends JTablePopupMenu
    {
        public AlertQueueTreePopupMenu(JTable table, AlertQueueTabPanel panel)
        {
            super(table);
        }
        
        protected JPopupMenu createSingleSelectionPopup(int row)
        {
            return createMultiSelectionPopup(row, row);
        }
        
        /**
         * The menu holds the standard window items first and then the toolbar's actions, as added
         * by toolBar.addToPopupMenu.
         */
        protected JPopupMenu createMultiSelectionPopup(int minRow, int maxRow)
        {
            JPopupMenu popup = new JPopupMenu();
            WindowUtils.addStandardPopupItems(popup, getComponent());
            toolBar.addToPopupMenu(popup);       
            
            ArrayList userObjList = new ArrayList();

            int[] selectedRows = alertQueueTree.getSelectedRows();

            for(int i = 0; i < selectedRows.length; i++)
            {
                TreeTableNode ttn = tableModel.getNodeForRowIndex(selectedRows[i]);
                userObjList.add(((AlertQueueTreeNode)ttn.getDataNode()).getMH());
            }
            
            return popup;
        }
    }
    
    /**
     * Constructor for the AlertQueueTabPanel object
     *
     * @param  context
     * @param  id
     */
    public AlertQueueTabPanel(ApplicationContext context, String id)
    {
        // Each step below reads services or objects that the earlier steps placed in the context,
        // so the order of the lookups matters.
        super(context, id);
        this.context = context;
        ServiceMainFrame.selectDomain(this);
        ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
        ObjRowListRenderContext sourceRenderContext = new ObjRowListRenderContext(context);
        
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        TableConfig tableConfig = null;
        
        // Any exception in this block is only logged and construction continues; every field
        // assigned after the failing step is left null for the steps that follow.
        try
        {
            userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);
            queueManager = (QueueManager)ContextFactory.getContextObject("com.ca.sam.client.alarm.console.QueueManager", "global", context);
            // Registers this panel for queueCreated, queueDestroyed and queueChanged callbacks
            // from the shared QueueManager.
            queueManager.addQueueListener(this);
            JAlarmListPanel.setupAlarmTableModel(context);
            TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.constructContextObject("com.rendato.util.table.config.tableConfigFactory",
                    "sub-application", context);
            IconConfigFactory icf = (IconConfigFactory)ContextFactory.getContextObject("com.rendato.topo.client.config.iconConfigFactory",
                    "global", context);
            prefManager = (PreferenceManager)ContextFactory.getContextObject("com.rendato.PreferenceManager", "global", context);
            
            // Builds the "table-alert-queue-config" table configuration with the topo
            // sub-application context; its attribute list is then published in request scope as
            // the removable attribute IDs.
            tableConfig = tableConfigFactory.newInstance("table-alert-queue-config", pc, context.getSubAppContext("topo"));
            
            List configAttributeList = tableConfig.getAttributeList();
            context.setObject("ClientBackEndTableModel.removableAttrIDList", "request", configAttributeList);
            
            // Always-requested attributes: domain, model class, type, significant handle, every
            // cell-icon attribute from the icon configuration, and any lists returned on the
            // window bus; the HashSet drops duplicates before the set is stored as a list.
            Set staticAttrSet = new HashSet();
            
            staticAttrSet.add(AttributeID.DOMAIN_ID);
            staticAttrSet.add(AttributeID.DOMAIN_NAME);
            staticAttrSet.add(AttributeID.MODEL_CLASS);
            staticAttrSet.add(AttributeID.MTYPE_NAME);
            staticAttrSet.add(AttributeID.MTYPE_HANDLE);
            staticAttrSet.add(AttributeID.SIGNIFICANT_MH);
            
            Set iconAttrSet = icf.getAllCellIconAttrIDSet();
            staticAttrSet.addAll(iconAttrSet);
            
            GetAttributeListMessage message = new GetAttributeListMessage(new AlertQueueRenderContext(context));
            // Each reply to GetAttributeListMessage is a collection of attribute IDs; a null reply
            // list is skipped by the loop condition.
            List attrLists = WindowBus.broadcast(null, message);
            
            for(int i = 0; attrLists != null && i < attrLists.size(); i++)
            {
                staticAttrSet.addAll((Collection)attrLists.get(i));
            }
            
            // Stored in the request scope before the tree model and the table model are
            // constructed from this same context.
            context.setObject("ClientBackEndTableModel.staticAttrIDList", "request",
                    new ArrayList(staticAttrSet));
            
            alertQueueTreeModel = (AlertQueueTreeModel)ContextFactory.constructContextObject("com.rendato.admin.AlertQueueTreeModel", "global", context);

            tableModel = new ClientPreferenceTreeTableModel(alertQueueTreeModel, tableConfig, sourceRenderContext, context);
            // Use a different tree or table comparator to compare the event count for the queue explorer..
            tableModel.setSortComparator(new AlertQueueTreeTableSortComparator(tableModel));
            
            modelRepository = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
        } catch(Exception e)
        {
            ErrorLog.logExceptionWithStack(e);
        }

        // Registers the table model with the alarm multicaster as the QUEUE tree type; a failed
        // registration is only logged and construction continues.
        if (false == AlarmMulticaster.addToMulticast(context, tableModel, AlarmMulticaster.ModelTreeType.QUEUE))
        {
            ErrorLog.logExceptionWithStack(new Exception("Failed to add to multi-cast."));
        }
        // One instance of each queue action; these instances are bound to the keyboard
        // accelerators, and valueChanged and queueChanged set their context alongside the toolbar
        // buttons' actions.
        newQueueAction = new NewQueueAction(this);
        editQueueAction = new EditQueueAction(this, context);
        deleteQueueAction = new DeleteQueueAction(context);

        alertQueueTree = new AlertQueueTreeTable(tableModel, tableConfig, context);
        
        // The root is hidden only when this parameter is exactly "false"; a missing or any other
        // value keeps the default.
        String showRoot = context.getParameter("com.ca.oneclick.topo.Explorer.showRoot", "application");
        if("false".equals(showRoot))
        {
            alertQueueTree.setRootVisible(false);
        }

        // Applies the current expansion preference now; later changes to it arrive through
        // valueChanged(PreferenceEvent).
        prefManager.addPreferenceListener("topo", TREE_NODE_EXPANSION_PREF, this);
        setTreeExpansionOption();
        
        // Identify this panel when printing
        alertQueueTree.setPrintableName(getString("AlertQueue"));
        
        alertQueueTree.setWindowContextFocusable(true);
        
        // When the tree table regains focus with a row selected, changedMessage is broadcast again
        // so other windows take this panel's context back; with nothing selected (minimum index
        // -1) nothing is sent.
        alertQueueTree.addFocusListener(new FocusListener()
        {
            
            public void focusGained(FocusEvent e)
            {
                ListSelectionModel lsm = alertQueueTree.getSelectionModel();
                if(lsm.getMinSelectionIndex() >= 0)
                {
                    changedMessage.setContext(alertQueueRenderContext);
                    changedMessage.setContextComponent(alertQueueTree);
                    WindowBus.broadcast(AlertQueueTabPanel.this, changedMessage);
                }
            }
            
            public void focusLost(FocusEvent e)
            {
            }
            
        });
        
        
        // Until a row is selected, the render context points at the root node's tree path.
        TreeTableNode currentTreeNode = tableModel.getRootTreeTableNode();
        alertQueueRenderContext = new AlertQueueRenderContext(context);
        renderContext = alertQueueRenderContext;
        alertQueueRenderContext.setContext(currentTreeNode.getTreePath());
        
        // Single selection keeps the minimum and maximum selection indexes equal, which is the
        // condition valueChanged tests.
        alertQueueTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        alertQueueTree.addListSelectionListener(this);
        alertQueueTree.addMouseMotionListener(this);
        alertQueueTree.addMouseListener(this);
        
        // The popup menu is created with the tree table as its table; no reference to it is kept
        // here.
        new AlertQueueTreePopupMenu(alertQueueTree, AlertQueueTabPanel.this);

        // The toolbar is added before the scroll pane, so it comes first in the panel's layout
        // order, and both are left-aligned.
        toolBar = new AlertQueueTreeToolBar(context, this);
        
        toolBar.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        add(toolBar);
        
        JScrollPane groupTreePane = new JPreferenceScrollPane(alertQueueTree);
        
        groupTreePane.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        add(groupTreePane);

        // Hookup Accelerators
        if (userSec.hasPrivilege("sam", "manage-alertqueues"))
        {
            // Accelerators are bound only when the user holds the "manage-alertqueues" privilege
            // in "sam"; each KeyStroke is paired with the Action at the same array index.
            ComponentUtils.addActionMappings(alertQueueTree, 
                new KeyStroke[] {(KeyStroke)newQueueAction.getValue(Action.ACCELERATOR_KEY),
                                 (KeyStroke)editQueueAction.getValue(Action.ACCELERATOR_KEY),                        
                                 (KeyStroke)deleteQueueAction.getValue(Action.ACCELERATOR_KEY)},                               
                new Action[] {newQueueAction,
                              editQueueAction,
                              deleteQueueAction});
        }
        // Registers this panel as a message listener on the bus returned for a null component.
        WindowBus bus = WindowBus.getBus(null);
        bus.registerMessageListener(this);

    }
    
    /**
     * The one-time steps run in order: select row 0, start the AlertQueueTreeModel context object,
     * announce the render context, then checkForDelay. A ContextException is only printed, and
     * checkForDelay still runs afterwards.
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        
        // doing this! after the pane is shown
        if(firstTime)
        {
            firstTime = false;
            
            try
            {
                // get the root item selected
                alertQueueTree.setSelectionRow(0);
                ContextFactory.startContextObject("com.rendato.admin.AlertQueueTreeModel", "global", context);
                
                fireTabPanelChange(alertQueueRenderContext);
            } catch(ContextException e)
            {
                e.printStackTrace();
            }
            
            checkForDelay();
        }
    }

    /**
     * If the model is not ready, an indeterminate progress bar goes into the toolbar, and a
     * repeating timer checks every 500 ms until the model is ready. It then removes the bar and
     * stops itself. If the model is already ready, neither the bar nor the timer is created.
     */
    private void checkForDelay()
    {
        if(!isAlertQueueTreeInitialized())
        {
            final StandardProgressBar pb = new StandardProgressBar();
            toolBar.add(pb);
            pb.setIndeterminate(true);
            revalidate();
            repaint();

            ActionListener task = new ActionListener()
            {
                // The Swing Timer fires on the event dispatch thread, so the toolbar and repaint
                // calls here are made on the Swing thread.
                public void actionPerformed(ActionEvent e)
                {
                    if(isAlertQueueTreeInitialized())
                    {
                        pb.setIndeterminate(false);
                        toolBar.remove(pb);
                        checkTimer.stop();
                        revalidate();
                        repaint();
                    }
                }
            };

            checkTimer = new Timer((int)CHECK_TIMER_INT, task);
            checkTimer.setRepeats(true);
            checkTimer.start();
        }
    }
    
    private boolean isAlertQueueTreeInitialized()
    {
        // A null model counts as initialized, so when the constructor lookup failed, checkForDelay
        // shows no bar and the timer has a condition it can meet.
        return alertQueueTreeModel == null || alertQueueTreeModel.isInitialized();
    }
    
    public boolean requestFocusInWindow()
    {
        // Focus requests on the panel go to the tree table, so its FocusListener sees them.
        return alertQueueTree.requestFocusInWindow();
    }
    
    public void clear()
    {
    }
    
    /**
     * Ignores newContext and rebroadcasts this panel's own render context on the window bus.
     */
    public void update(TabRenderContext newContext)
    {
        changedMessage.setContext(alertQueueRenderContext);
        WindowBus.broadcast(this, changedMessage);
    }
    
    /**
     * This event is sent when the selection value changes in the tree of
     * queues.
     *
     * @param  e  the selection event
     */
    public void valueChanged(ListSelectionEvent e)
    {
        // *** Something got selected. Now what object was this?
        
        if(!e.getValueIsAdjusting() && !ignoreSelectionChange)
        {
            // get specific object first.
            ListSelectionModel lsm = alertQueueTree.getSelectionModel();
            
            AttributeTreeNode currentTreeNode = null;
            
            // Acts only on a single selected row, and only when its data node differs from the
            // object the render context currently returns, so selecting the same node again does
            // nothing.
            if(!(lsm.isSelectionEmpty()) && (lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()))
            {
                TreeTableNode currentTTNode = tableModel.getNodeForRowIndex(lsm.getMinSelectionIndex());
                
                if((currentTTNode != null) &&
                        (currentTreeNode = currentTTNode.getDataNode()) != null &&
                        (currentTreeNode != alertQueueRenderContext.getContext()))
                {
                    // Selecting any row other than row 0 drops the pending initial object and its
                    // tree listener because a user choice replaces it. Row 0 is the row that paint
                    // and InitialSelectionTableListener select automatically, so selecting it
                    // leaves pending navigation in place.
                    if(lsm.getMinSelectionIndex() != 0)
                    {
                        initialContextObj = null; // note that this doesnt interact with the initialViewPref
                        if(contextListener != null)
                        {
                            MappedTreeModel treeModel = tableModel.getMappedTreeModel();
                            treeModel.removeTreeModelListener(contextListener);
                            contextListener = null;
                        }
                    }
                    
                    // When the parent is not an AttributeTreeNode, as for the root, parentNode
                    // keeps its previous value.
                    TreeNode pn = currentTreeNode.getParent();
                    if(pn instanceof AttributeTreeNode)
                    {
                        parentNode = (AttributeTreeNode)pn;
                    }
                    
                    // When the node's attributes are incomplete, fetch them
                    // before setting the context.
                    boolean doUpdate = false;
                    // A fetch is needed only for a queue node (getFocusMH is non-null) that holds
                    // a different number of values than its column map or has no CONNECTOR_LIST
                    // value; for example, with 5 columns and a node holding 3 values, the
                    // attributes are fetched first.
                    AttributeColumnMap attrColumnMap = currentTreeNode.getAttrColumnMap();
                    CsModelHandle mh = getFocusMH(currentTreeNode);
                    if(mh != null)
                    {
                        if(currentTreeNode.size() != attrColumnMap.size() || connValuesNull(currentTreeNode))
                        {
                            doUpdate = true;
                        }
                    }

                    if(doUpdate)
                    {
                        List attrList = attrColumnMap.getAttributeList();
                        final int[] attrIDs = ArrayUtils.asIntArray(attrList);
                        final AttributeTreeNode fCurrentNode = currentTreeNode;
                        // The fetch runs on the global thread pool, away from the Swing thread.
                        // The context is set afterwards on the Swing thread with invokeLater, so
                        // listeners see the node only after the fetch has completed.
                        ThreadPool.addToGlobalQueue(new ThreadTask()
                        {
                            public void performTask()
                            {
                                // The returned model is not used here; the completion of this call
                                // is what releases the context change.
                                modelRepository.getModel(mh, attrIDs, null);

                                // Set the context for the selected node
                                SwingUtilities.invokeLater(new Runnable()
                                {
                                    public void run()
                                    {
                                        setContextCallListeners(fCurrentNode);
                                    }
                                });
                            }

                            public String getName()
                            {
                                return "AlertQueueTreeTabPanel.valueChanged";
                            }
                        });
                    }
                    else
                    {
                        setContextCallListeners(currentTreeNode);
                    }
                }
                
            }
            else if(lsm.isSelectionEmpty() && parentNode != null)
            {
                alertQueueRenderContext.setContext(parentNode.getTreePath());
                fireTabPanelChangeAndSelectTab(alertQueueRenderContext, tabToSelect);
            }
            
            // create arraylist of all selected TreePaths
            ArrayList<TreePath> selectedTreePathList = new ArrayList();
            
            if(currentTreeNode != null)
            {
                // add selected tree path
                selectedTreePathList.add(currentTreeNode.getTreePath());
                List selectedObjList = null;
                
                // The edit and delete actions are refreshed only once a parent node has been
                // recorded and only for users with the manage privilege. The toolbar buttons'
                // actions and the accelerator-bound fields each receive the same singleton list.
                if(parentNode != null)
                {
                    selectedObjList = Collections.singletonList(currentTreeNode.getUserObject());

                    JToolBarButton deleteBtn = toolBar.getButton(DeleteQueueAction.ACTION_COMMAND);
                    DeleteQueueAction deleteAction = (DeleteQueueAction)deleteBtn.getAction();

                    JToolBarButton editBtn = toolBar.getButton(EditQueueAction.ACTION_COMMAND);
                    EditQueueAction editAction = (EditQueueAction)editBtn.getAction();

                    if(userSec.hasPrivilege("sam", "manage-alertqueues"))
                    {
                        deleteAction.setContext(selectedObjList);
                        deleteQueueAction.setContext(selectedObjList);
                        editAction.setContext(selectedObjList);
                        editQueueAction.setContext(selectedObjList);
                    }
                }
             }
        }
    }

    /**
     * Applies a selection: sets the context, announces it with the pending tab, and only then
     * clears the tab, the initial view and the initial object. It then removes the context
     * listener so pending navigation ends, updates the window context, and reselects and scrolls
     * to the node.
     */
    private void setContextCallListeners(AttributeTreeNode fCurrentNode)
    {
        alertQueueRenderContext.setContext(fCurrentNode.getTreePath());

        fireTabPanelChangeAndSelectTab(alertQueueRenderContext, tabToSelect);
        tabToSelect = null;
        initialViewPref = null;
        initialContextObj = null;
        removeContextListener();
        changeWindowContext(alertQueueTree, alertQueueRenderContext);
        alertQueueTree.setSelectionPathAndScrollToVisible(fCurrentNode.getTreePath());
    }

    /**
     * Returns true when the map has no CONNECTOR_LIST column (index -1) or the node's value for it
     * is null; it returns false only for a non-null value.
     */
    private boolean connValuesNull(AttributeTreeNode mtn)
    {
        boolean result = true;
        AttributeColumnMap attrColumnMap = mtn.getAttrColumnMap();
        int class_index = attrColumnMap.getColumnIndex(AttributeID.CONNECTOR_LIST);
        Object connectorList = null;
        if(class_index != -1)
        {
            connectorList = mtn.getAt(class_index);
        }
        if(connectorList != null)
        {
            result = false;
        }
        return result;
    }

    /**
     * Returns a handle only for a ModelTreeNode whose user object is an AlertQueue, built from the
     * queue's ID; folders and other nodes give null, which skips any attribute fetch.
     */
    private CsModelHandle getFocusMH(Object comp)
    {
        CsModelHandle mh = null;
        if(comp instanceof ModelTreeNode)
        {
            Object userObj = ((ModelTreeNode)comp).getUserObject();

            if(userObj != null && userObj instanceof AlertQueue)
            {
                AlertQueue q = (AlertQueue)userObj;
                mh = new CsModelHandle(q.getQueueID());
            }
        }
        return mh;
    }

    /**
     * Same test as connValuesNull, but on the MODEL_CLASS column; it is used by expandTreePath to
     * decide on a fetch.
     */
    private boolean keyValuesNull(ModelTreeNode mtn)
    {
        boolean result = true;
        AttributeColumnMap attrColumnMap = mtn.getAttrColumnMap();
        int class_index = attrColumnMap.getColumnIndex(AttributeID.MODEL_CLASS);
        Object modelClass = null;
        if(class_index != -1)
        {
            modelClass = mtn.getAt(class_index);
        }
        if(modelClass != null)
        {
            result = false;
        }
        return result;
    }

    // Expands and selects the given path and sets the render context with the given focus node.
    public boolean expandTreePathWithFocusNode(TreePath treePath, Object focusNode)
    {
        boolean result = false;
        // The managed tree table is used through its JTreeTable type for path, row and selection
        // calls.
        JTreeTable treeTable = (JTreeTable)alertQueueTree;
        
        if(treeTable != null)
        {
            selectThisTab(); 
            treeTable.makeVisible(treePath);

            int row = treeTable.getRowForPath(treePath);
            // A row below 0 means the path is still not displayed after makeVisible; nothing is
            // selected and the method returns false.
            if(row >= 0)
            {
                result = true;
                // The guard is reset right after the call, so only this programmatic selection is
                // ignored by valueChanged.
                ignoreSelectionChange = true;
                treeTable.setSelectionPathAndScrollToVisible(treePath);
                ignoreSelectionChange = false;
                CsModelHandle focusMH = getFocusMH(focusNode);

                AttributeTreeTableModel attm = (AttributeTreeTableModel)treeTable.getModel();
                TreeTableNode currentTTNode = attm.getTreeTableNodeForPath(treePath);
                AttributeTreeNode currentTreeNode = currentTTNode != null ? currentTTNode.getDataNode() : null;
                // The context carries the focus handle, which is null when focusNode is not a
                // queue node, together with the data node and its path, or null when no node is
                // found for the path.
                alertQueueRenderContext.setContext(currentTreeNode != null ? currentTreeNode.getTreePath() : null, currentTreeNode, focusMH);
                fireTabPanelChange(alertQueueRenderContext);
                changedMessage.setContext(alertQueueRenderContext);
                WindowBus.broadcast(this, changedMessage);
            }
        }
        return result;
    }

    /**
     * Gets the tree paths to the given model.
     *
     * @param  targetMH          the model handle to look up
     * @param  onlySelectedPath  if true, only the path best matching the current selection is returned
     * @return                   The treePaths value
     */
    public TreePath[] getTreePaths(CsModelHandle targetMH, boolean onlySelectedPath)
    {
        TreePath[] paths = null;
        MappedTreeModel treeModel = tableModel.getMappedTreeModel();
        
        if(treeModel != null)
        {
            paths = treeModel.getTreePaths(targetMH);
            
            if(onlySelectedPath && paths != null)
            {
                JTreeTable treeTable = (JTreeTable)alertQueueTree;
                if(treeTable != null)
                {
                    TreePath selectedPath = treeTable.getSelectionPath();
                    
                    if(selectedPath != null)
                    {
                        // Defaults to the first candidate. Each candidate's ancestors are walked
                        // from its parent upward, stopping before the one-element root path, and
                        // the first candidate with an ancestor containing the selection wins.
                        TreePath newSelectedPath = paths[0];
                        boolean found = false;
                        for(int i = 0; !found && i < paths.length; i++)
                        {
                            TreePath next = paths[i];
                            TreePath parent = next.getParentPath();
                            // Example: candidates [Root,A,Q] and [Root,B,Q] with selection
                            // [Root,B,X]. [Root,A] does not contain the selection and [Root] is
                            // never tested, so the second candidate is chosen.
                            while(parent != null && parent.getPathCount() > 1)
                            {
                                if(parent.isDescendant(selectedPath))
                                {
                                    found = true;
                                    newSelectedPath = next;
                                    break;
                                }
                                parent = parent.getParentPath();
                            }
                        }
                        
                        // With a selection the result always has one element; without a selection,
                        // every path from the mapped model is returned unchanged.
                        paths = new TreePath[]{newSelectedPath};
                    }
                }
            }
        }
        
        return paths;
    }

    /**
     * Gets the tree paths to the given object.
     *
     * @param  modelName  the object to look up
     * @return            The treePaths value
     */
    public TreePath[] getTreePaths(Object modelName)
    {
        TreePath[] paths = null;
        MappedTreeModel treeModel = tableModel.getMappedTreeModel();
        
        if(treeModel != null)
        {
            // The object is used as the lookup key as given; the result is null when the table
            // model has no mapped tree model.
            paths = treeModel.getTreePaths(modelName);
        }
        
        return paths;
    }

    /**
     * Public form: expands, selects, and also brings this tab forward.
     */
    public boolean expandTreePath(TreePath treePath)
    {
        return expandTreePath(treePath, true);
    }

    // Expands and selects the given path, fetching the node's attributes first when incomplete.
    private boolean expandTreePath(TreePath treePath, boolean selectThisTab)
    {
        boolean result = false;
        JTreeTable treeTable = (JTreeTable)alertQueueTree;
        
        if(treeTable != null)
        {
            if(selectThisTab)
            {
                selectThisTab();  
            }
            
            treeTable.makeVisible(treePath);

            AttributeTreeTableModel attm = (AttributeTreeTableModel)treeTable.getModel();
            TreeTableNode currentTTNode = attm.getTreeTableNodeForPath(treePath);
            final ModelTreeNode currentTreeNode = (ModelTreeNode)(currentTTNode != null ? currentTTNode.getDataNode() : null);
            
            // Selecting the path fires valueChanged, which sets the render context; when a fetch
            // is needed, the selection waits until the fetch has completed.
            if(treeTable.getRowForPath(treePath) != -1)
            {
                result = true;

                boolean doUpdate = false;
                AttributeColumnMap attrColumnMap = currentTreeNode.getAttrColumnMap();
                final CsModelHandle mh = getFocusMH(currentTreeNode);
                if(mh != null)
                {
                    if(currentTreeNode.size() != attrColumnMap.size() || keyValuesNull(currentTreeNode))
                    {
                        doUpdate = true;
                    }
                }
                if(doUpdate)
                {
                    // Same fetch as valueChanged, but the completeness test is on MODEL_CLASS
                    // instead of CONNECTOR_LIST.
                    final int[] attrIDs = ArrayUtils.asIntArray(attrColumnMap.getAttributeList());
                    ThreadPool.addToGlobalQueue(new ThreadTask()
                    {
                        public void performTask()
                        {
                            modelRepository.getModel(mh, attrIDs, null);

                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    treeTable.setSelectionPathAndScrollToVisible(treePath);
                                }
                            });
                        }

                        public String getName()
                        {
                            return "AlertQueueTabPanel.expandTreePath";
                        }
                    });
                }
                else
                {
                    treeTable.setSelectionPathAndScrollToVisible(treePath);
                }
            }
        }
        return result;
    }

    /**
     * Checks whether any path of the container contains any path of the child.
     *
     * @param  containerHandle  the container to look up
     * @param  childHandle      the child to look up
     * @return                  true if the child is found under the container
     */
    public boolean containsChild(Object containerHandle, Object childHandle)
    {
        // Returns true when some container path is a prefix of, or equal to, some child path, and
        // stops at the first such pair; when a lookup fails it prints to stderr and returns false.
        boolean retval = false;
        
        TreePath[] containerPaths = getTreePaths(containerHandle);
        TreePath[] childPaths = getTreePaths(childHandle);
        
        // both paths must be non-null
        if(containerPaths != null && childPaths != null)
        {
            // if any of the paths "contain" the other, this is true
            for(int i = 0; i < containerPaths.length && !retval; i++)
            {
                for(int j = 0; j < childPaths.length && !retval; j++)
                {
                    retval = containerPaths[i].isDescendant(childPaths[j]);
                }
            }
        }
        else
        {
            if(containerPaths == null)
            {
                System.err.println("AlertQueueTabPanel::containsChild - unable to find specified container (" + containerHandle + ")");
            }
            else
            {
                System.err.println("AlertQueueTabPanel::containsChild - unable to find specified child (" + childHandle + ")");
            }
        }
        
        return retval;
    }

    /**
     * Expands to the child when it is found under the container.
     *
     * @param  containerHandle  the container to look up
     * @param  childHandle      the child to look up
     */
    public void selectChild(Object containerHandle, Object childHandle)
    {
        TreePath[] containerPaths = getTreePaths(containerHandle);
        TreePath[] childPaths = getTreePaths(childHandle);
        
        TreePath pathToExpand = null;
        boolean pathFound = false;
        
        // both paths must be non-null
        if(containerPaths != null && childPaths != null)
        {
            // if any of the paths "contain" the other, this is true
            for(int i = 0; i < containerPaths.length && !pathFound; i++)
            {
                for(int j = 0; j < childPaths.length && !pathFound; j++)
                {
                    pathFound = containerPaths[i].isDescendant(childPaths[j]);
                    // Both loops stop as soon as pathFound is true, so pathToExpand is the child
                    // path of the matching pair; it is used only when a match was found.
                    pathToExpand = childPaths[j];
                }
            }
            
            if(pathFound)
            {
                expandTreePath(pathToExpand);
            }
        }
        else
        {
            if(containerPaths == null)
            {
                System.err.println("AlertQueueTabPanel::selectNode - unable to find specified container (" + containerHandle + ")");
            }
            else
            {
                System.err.println("AlertQueueTabPanel::selectNode - unable to find specified child (" + childHandle + ")");
            }
        }
    }

    /**
     * This function scans possibly multiple paths in the tree for 1 object and returns the best match.
     * <br/>
     * For a model handle, a path through a model of the universe class is preferred, then a path
     * through a collection, otherwise the path sharing the longest prefix with the current selection.
     * For other objects the first path found is returned.
     *
     * @param  handle
     * @return The topologyPath value
     */
    public TreePath getTopologyPath(Object handle)
    {
        TreePath foundPath = null;
        
        // if this is a model get the paths to collections
        if(handle instanceof CsModelHandle)
        {
            CsModelHandle targetMH = (CsModelHandle)handle;
            TreePath[] paths = getTreePaths(targetMH, false);
            if(paths != null && paths.length > 0) // must have >= 1 element in list to match
            {
                // The current selection's path is used below only to score candidates by their
                // shared prefix.
                TreePath currSelPath = alertQueueTree.getPathForRow(alertQueueTree.getSelectedRow());
                int[] commonScore = new int[paths.length];
                
                // look through path list to find path that matches normalized criteria.
                int UNIVERSE_MTYPE = 65682;
                
                boolean bestPathFound = false;
                // A component whose MODEL_CLASS equals UNIVERSE_MTYPE ends the whole search with
                // its path. A CollectionTreeNode records its path but scanning continues, so among
                // several collection paths the last one scanned wins unless a matching model class
                // appears later.
                for(int i = 0; !bestPathFound && i < paths.length; i++)
                {
                    TreePath path = paths[i];
                    for(int j = 0; j < path.getPathCount(); j++)
                    {
                        Object n = path.getPathComponent(j);
                        if(n instanceof ModelHierarchyTreeNode)
                        {
                            ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode)n;
                            Number mtype = (Number)mtn.getValueByAttrID(AttributeID.MODEL_CLASS);
                            if(mtype != null && mtype.intValue() == UNIVERSE_MTYPE)
                            {
                                foundPath = path;
                                bestPathFound = true;
                                break;
                            }
                        }
                        else if(n instanceof CollectionTreeNode)
                        {
                            foundPath = path;
                            // dont break because there may be a universal down the line to prefer
                        }
                    }
                    
                    // Scores are computed only while no preferred path is known. The score counts
                    // leading components identical by reference to the selection; for example,
                    // [Root,A,B,Q] against the selection [Root,A,C] scores 2.
                    if(null == foundPath && null != currSelPath) // consider path that has characteristics of last path.
                    {
                        int commonCount = 0;
                        for(int j = 0; j < Math.min(path.getPathCount(), currSelPath.getPathCount()); j++)
                        {
                            Object n = path.getPathComponent(j);
                            Object c = currSelPath.getPathComponent(j);
                            if(n != c)
                            {
                                break;
                            }
                            commonCount++;
                        }
                        commonScore[i] = commonCount;
                    }
                }
                
                // Picks the highest score, with ties keeping the earliest index; when every score
                // is 0 or nothing was selected, index 0 is used.
                if(null == foundPath)
                {
                    int bestPathInx = 0;
                    int bestScore = 0;
                    for(int iScore = 0; iScore < commonScore.length; iScore++)
                    {
                        if(commonScore[iScore] > bestScore)
                        {
                            bestScore = commonScore[iScore];
                            bestPathInx = iScore;
                        }
                    }
                    foundPath = paths[bestPathInx];
                }
            }
        }
        else // non-models just take what you can get!
        {
            // Other handle types take the first path from the mapped model, with no scoring.
            TreePath[] paths = getTreePaths(handle);
            if(paths != null && paths.length > 0)
            {
                foundPath = paths[0];
            }
        }
        return foundPath;
    }

    /**
     * Called on every path that ends pending navigation, so the ContextTreeListener never outlives
     * its target.
     */
    private void removeContextListener()
    {
        if(contextListener != null)
        {
            MappedTreeModel treeModel = tableModel.getMappedTreeModel();
            treeModel.removeTreeModelListener(contextListener);
            contextListener = null;
        }
    }

    /**
     * Adds the listener only if none is installed and a mapped model exists, so these two methods
     * never register a second ContextTreeListener.
     */
    private void addContextListener()
    {
        if(contextListener == null)
        {
            MappedTreeModel treeModel = tableModel.getMappedTreeModel();
            if(treeModel != null)
            {
                contextListener = new ContextTreeListener();
                treeModel.addTreeModelListener(contextListener);
            }
        }
    }

    // Expands to the initial context object or initial view preference, waiting for the tree to populate if needed.
    private void changeExplorerContext()
    {
        // A cancelled view is dropped first, so a later retry cannot restore it; the initial
        // context object is not affected.
        if(cancelInitialView)
        {
            initialViewPref = null; // so that we don't try to expand if this comes later
        }
        
        // The initial context object takes precedence over the saved view preference.
        if(initialContextObj != null)
        {
            TreePath path = getTopologyPath(initialContextObj);
            if(path != null)
            {
                removeContextListener();
                
                // to prevent re-entrancy from calling the next function with
                // our init there
                initialContextObj = null;
                // Public expandTreePath also brings this tab forward.
                expandTreePath(path);
            }
            else
            {
                // because our initial context obj was not present, add
                // a listener that will invoke the function when the tree
                // probably updates...
                addContextListener();
            }
        }
        else if(initialViewPref != null)
        {
            HierarchyTreeModel treeModel = (HierarchyTreeModel)tableModel.getMappedTreeModel();
            // The preference resolves its last node against the model's favorites,
            // collection-hierarchy and global-collection folders; a null result means the view
            // cannot be restored, and the preference is discarded.
            Object targetID = initialViewPref.getLastNodeID(treeModel.getFavoritesFolder(), treeModel.getCollectionHierarchyFolder(), treeModel.getGlobalCollectionFolder());
            
            if(targetID != null)
            {
                boolean found = false;
                TreePath[] paths = treeModel.getTreePaths(targetID);
                
                for(int i = 0; paths != null && i < paths.length; i++)
                {
                    // Only a path that the preference itself accepts is used; the tab name is kept
                    // for setContextCallListeners, and the tab is not forced forward here.
                    if(initialViewPref.matchesPath(paths[i], treeModel.getFavoritesFolder(), treeModel.getCollectionHierarchyFolder(), treeModel.getGlobalCollectionFolder()))
                    {
                        tabToSelect = initialViewPref.getContentsTabName();
                        initialViewPref = null;
                        removeContextListener();
                        expandTreePath(paths[i], false);
                        found = true;
                        break;
                    }
                }
                
                // The node may not be loaded yet, so the listener waits for the next insertion and
                // this method runs again.
                if(!found)
                {
                    addContextListener();
                }
            }
            else
            {
                initialViewPref = null;
                removeContextListener();
            }
            
        }
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    /**
     * With Shift held, the row under the pointer is spotlighted; a point outside every row gives
     * -1, which clears the spotlight. Without Shift nothing changes and lastRow keeps its value.
     */
    public void mouseMoved(MouseEvent e)
    {
        lastMove = e;
        if(e.isShiftDown())
        {
            int row = alertQueueTree.rowAtPoint(e.getPoint());
            spotlightRow(row);
        }
    }

    public void mouseExited(MouseEvent e)
    {
        lastMove = null;
    }

    /**
     * Does nothing for the same row as last time. Otherwise it clears the spotlight and, for a
     * real row, broadcasts a highlight list.
     */
    public void spotlightRow(int row)
    {
        if(row != lastRow)
        {
            lastRow = row;
            WindowBus wb = WindowBus.getBus(null);
            wb.broadcast(new SpotlightMessage()); // clear
            
            if(row == -1)
            {
                wb.broadcast(new SpotlightMessage()); // clear
            }
            else
            {
                ArrayList spotlightList = new ArrayList();
                TreePath path = alertQueueTree.getPathForRow(row);
                Object node = path.getLastPathComponent();
                
                // A leaf contributes its own user object and its parent's; a non-leaf contributes
                // its own and each direct child's, so a folder with three queues gives four
                // objects.
                if(node instanceof DefaultMutableTreeNode)
                {
                    DefaultMutableTreeNode mh_node = (DefaultMutableTreeNode)node;
                    if(mh_node.isLeaf())
                    {
                        spotlightList.add(mh_node.getUserObject());
                        Object parentnode = mh_node.getParent();
                        if(parentnode != null && parentnode instanceof DefaultMutableTreeNode)
                        {
                            spotlightList.add(((DefaultMutableTreeNode)parentnode).getUserObject());
                        }
                    }
                    else
                    {
                        spotlightList.add(mh_node.getUserObject());
                        int count = mh_node.getChildCount();
                        
                        for(int i = 0; i < count; i++)
                        {
                            TreeNode child = mh_node.getChildAt(i);
                            spotlightList.add(((DefaultMutableTreeNode)child).getUserObject());
                        }
                    }
                }
                wb.broadcast(new SpotlightMessage(spotlightList)); // highlight
            }
        }
    }

    /**
     * The limit is -1 when the preference is missing or its expansion warning is off; otherwise
     * the preference's child count limit is passed to the tree table.
     */
    private void setTreeExpansionOption()
    {
        TreeNodeExpansionPref treeNodeExpansionPref = (TreeNodeExpansionPref)prefManager.getXmlValueObject("topo", TREE_NODE_EXPANSION_PREF, null);
        
        int childCountLimit = -1;
        if(treeNodeExpansionPref != null)
        {
            if(treeNodeExpansionPref.doWarningInExpansion())
            {
                childCountLimit = treeNodeExpansionPref.getChildCountLimit();
            }
        }
        
        alertQueueTree.setChildCountLimit(childCountLimit);
    }

    public void valueChanged(PreferenceEvent e)
    {
        // Other preference names are ignored; the listener was registered for this one only.
        if(e.getPreferenceName().equals(TREE_NODE_EXPANSION_PREF))
        {
            setTreeExpansionOption();
        }
        
    }
    
    /**
     * Sets this panel as the QueueManager's parent component before each call; exceptions are
     * printed and not rethrown.
     */
    public void editQueue(AlertQueue queueToEdit)
    {
        try
        {
            queueManager.setParentComponent(this);
            queueManager.editQueue(queueToEdit);
        } catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Same pattern as editQueue, for creating a queue.
     */
    public void newQueue()
    {
        try
        {
            queueManager.setParentComponent(this);
            queueManager.createNewQueue();
        } catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Looks up localized text keyed on this class, for example the printable name "AlertQueue".
     */
    private static String getString(String tag)
    {
        return ResourceManager.getString(AlertQueueTabPanel.class, tag);
    }
    
    public void queueCreated(AlertQueue q)
    {
    }
    
    public void queueDestroyed(AlertQueue q)
    {
    }
    
    /**
     * Acts only when the changed queue has the same ID as the selected node's queue. The same
     * singleton list is given to the toolbar buttons' actions and to the accelerator-bound fields.
     * Unlike valueChanged, it checks no privilege and does not require parentNode.
     */
    public void queueChanged(AlertQueue q)
    {
        ListSelectionModel lsm = alertQueueTree.getSelectionModel();
        AttributeTreeNode currentTreeNode = null;

        TreeTableNode currentTTNode = tableModel.getNodeForRowIndex(lsm.getMinSelectionIndex());
        if(currentTTNode != null)
        {
            currentTreeNode = currentTTNode.getDataNode();
        }
        
        if(currentTreeNode != null && currentTreeNode.getUserObject() != null && ((AlertQueue)currentTreeNode.getUserObject()).getQueueID() == q.getQueueID())
        {
            List selectedObjList = Collections.singletonList(currentTreeNode.getUserObject());

            JToolBarButton deleteBtn = toolBar.getButton(DeleteQueueAction.ACTION_COMMAND);
            DeleteQueueAction deleteAction = (DeleteQueueAction)deleteBtn.getAction();
            deleteAction.setContext(selectedObjList);

            JToolBarButton editBtn = toolBar.getButton(EditQueueAction.ACTION_COMMAND);
            EditQueueAction editAction = (EditQueueAction)editBtn.getAction();
            editAction.setContext(selectedObjList);
            
            deleteQueueAction.setContext(selectedObjList);
            editQueueAction.setContext(selectedObjList);
            
        }
    }
    
}
