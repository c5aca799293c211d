package com.rendato.spectrum.app.topo.client.hierarchy;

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
import com.rendato.spectrum.app.swing.window.WindowDisplayedListener;
import com.rendato.spectrum.app.swing.window.WindowInitializedListener;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.ChangeContextListener;
import com.rendato.spectrum.app.swing.window.bus.GetAttributeListMessage;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.collections.ClientCollectionManager;
import com.rendato.spectrum.app.topo.client.config.IconConfigFactory;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ComponentDetailsAction;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathListener;
import com.rendato.spectrum.app.topo.client.util.ExpandTreePathListener;
import com.rendato.spectrum.app.topo.client.util.GetNavigationControllerListener;
import com.rendato.spectrum.app.topo.client.util.GetTopologyPathListener;
import com.rendato.spectrum.app.topo.client.util.GetTreePathsListener;
import com.rendato.spectrum.app.topo.client.util.JumpToLocationMenu;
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
import com.rendato.spectrum.app.util.treetable.FilterAndSortTreeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.spectrum.app.util.treetable.TreeTableSortComparator;
import com.rendato.util.ArrayUtils;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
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
 * Tree table tab panel for the Explorer tab that shows the various
 * pane of glass hierarchies.
 */
public class ExplorerTreeTabPanel
extends TabPanel
implements ListSelectionListener, GetTreePathsListener, ExpandTreePathListener, ExpandTopologyPathListener, GetTopologyPathListener, GetNavigationControllerListener, ChangeContextListener, WindowInitializedListener, WindowDisplayedListener, MouseInputListener, PreferenceListener {
    private static final long serialVersionUID = 1L;

    static
    {
        DefaultApplicationContext context = new DefaultApplicationContext();
        context.setObject("com.rendato.topo.globalPasteList", "global", new ArrayList());
    }

    private static String TREE_NODE_EXPANSION_PREF  = "explorer-expansion-limit";

    /**
     * This static list specifies which model classes are the containers that
     * we preferentially sort at the top of the list. In addition to the items in
     * this list, we preferentially sort other objects which have children above
     * objects without children.
     */
    private static Set<Number> containerModelClassSet = new HashSet<Number>();

    static
    {
        ContextFactory.registerContextObject(JAlarmListPanel.ATTRIBUTE_NAME, JAlarmListPanel.class);
    }

    private static ExplorerMenuAction[] EMPTY_ACTION_ARRAY = new ExplorerMenuAction[0];


    /**
     * This class is a listener for the HierarchyTreeModel. When the first 
     * children are inserted into a first level folder node expand that node.
     */
    private class ExpandByDefaultTreeModelListener implements TreeModelListener
    {

        // ---------------------------------------------------------------------
        // Implementation of TreeModelListener
        
        public void treeNodesChanged(TreeModelEvent e)
        {
        }
        
        public void treeNodesRemoved(TreeModelEvent e)
        {
        }
        
        public void treeStructureChanged(TreeModelEvent e)
        {
        }

        public void treeNodesInserted(TreeModelEvent e)
        {
            boolean folderExpanded = false;

            // need to keep a set of parents so that we can uniquify them. We'll
            // handle the 'Expand by default' for each parent only once.
            Object[] children = e.getChildren();
            HashSet<TreeNode> parents = new HashSet<TreeNode>();
            if (children != null)
            {
                for (Object o : children)
                {
                    if (o instanceof TreeNode)
                    {
                        TreeNode tn = (TreeNode) o;
                        TreeNode parent = tn.getParent();
                        parents.add(parent);
                    }
                }
                
                // now iterate through the uniquified set of parents of the affected
                // nodes. If that parent is one of our first level folders, (that
                // is, FolderHierarchyTreeNode and any sub-class) then check the
                // expand by default flag and if it is set, expand that node.
                for (TreeNode tn : parents)
                {
                    if (tn instanceof FolderHierarchyTreeNode)
                    {
                        if (((FolderHierarchyTreeNode)tn).getExpandByDefault())
                        {
                            folderExpanded = true;
                            
                            final TreePath path = ((FolderHierarchyTreeNode)tn).getTreePath();
                            
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    groupsTree.expandPath(path);
                                }
                            });
                        }
                    }
                }
            }
            
            // if we just expanded any folder node, then remove this listener from
            // the tree model, because we're done with trying to expand folders.
            if (folderExpanded)
                hierarchyBackEndModel.removeTreeModelListener(this);
        }
        
        // ---------------------------------------------------------------------
        
    }
    
    /**
     * This class is a listener for the MappedTreeModel. When new nodes
     * are inserted into it, it checks whether it's possible to set the
     * context to the desired destination yet.
     */
    private class ContextTreeListener implements TreeModelListener
    {

        // ---------------------------------------------------------------------
        // Implementation of TreeModelListener
        
        public void treeNodesChanged(TreeModelEvent e)
        {
        }
        
        public void treeNodesRemoved(TreeModelEvent e)
        {
        }
        
        public void treeStructureChanged(TreeModelEvent e)
        {
        }

        public void treeNodesInserted(TreeModelEvent e)
        {
            if ((initialContextObj != null) || (initialViewPref != null))
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {

                        // After the insertion of nodes, see if this has opened up
                        // the possibility of selecting the proper node for a
                        // changeExplorerContext request.
                        changeExplorerContext();
                    }
                });
            }
        }
        
        // ---------------------------------------------------------------------
        
    }

    
    /**
     * This table model listener is used in windowDisplayed to allow for selection of 
     * the first row at startup. If the table has data, then the first row will be 
     * selected immediately. If the tree is empty, then we listen for row insertions
     * and then select the first row.  
     */
    private class InitialSelectionTableListener implements TableModelListener
    {
        private boolean gotRow;
        
        public InitialSelectionTableListener()
        {
            gotRow = false;
        }
        
        // ---------------------------------------------------------------------
        // Implementation of TableModelListener
        
        public void tableChanged(TableModelEvent e)
        {
            if (cancelInitialView)
            {
                groupsTree.getModel().removeTableModelListener(this);
            }
            else
            {
                if (!gotRow && (e.getType() == TableModelEvent.INSERT))
                {
                    gotRow = true;
                    
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            groupsTree.getModel().removeTableModelListener(
                                    InitialSelectionTableListener.this);
                            if (!cancelInitialView)
                            {
                                groupsTree.setSelectionRow(0);
                            }
                        }
                    });
                }
            }
        }
        
        // ---------------------------------------------------------------------
        
    }
    
    private static class ExplorerTreeTableSortComparator extends TreeTableSortComparator
    {
        HierarchyTreeModel treeModel;
        
        ExplorerTreeTableSortComparator(FilterAndSortTreeTableModel tm,
                                        HierarchyTreeModel treeModel)
        {
            super(tm);
            this.treeModel = treeModel;
        }
        
        protected int compareValues(Object leftValue,
                                    Object rightValue,
                                    TableSortColumn sortColumn)
        {
            int comparison = 0;
            
            if ((sortColumn.getSourceColumnIndex() == 0) &&
                (leftValue instanceof String) && (rightValue instanceof String))
            {
                AttributeTreeNode leftTreeNode = leftNode.getDataNode();
                AttributeTreeNode rightTreeNode = rightNode.getDataNode();
                
                if (leftTreeNode == treeModel.getFavoritesFolder())
                {
                    comparison = -1;
                }
                else if (rightTreeNode == treeModel.getFavoritesFolder())
                {
                    comparison = 1;
                }
                else if (leftTreeNode == treeModel.getGlobalCollectionFolder())
                {
                    comparison = -1;
                }
                else if (rightTreeNode == treeModel.getGlobalCollectionFolder())
                {
                    comparison = 1;
                }
                else if (leftTreeNode == treeModel.getCollectionHierarchyFolder())
                {
                    comparison = -1;
                }
                else if (rightTreeNode == treeModel.getCollectionHierarchyFolder())
                {
                    comparison = 1;
                }
                else if (leftTreeNode.getClass() == FolderHierarchyTreeNode.class &&
                         rightTreeNode.getClass() != FolderHierarchyTreeNode.class)
                {
                    comparison = -1;
                }
                else if (rightTreeNode.getClass() == FolderHierarchyTreeNode.class &&
                         leftTreeNode.getClass() != FolderHierarchyTreeNode.class)
                {
                    comparison = 1;
                }
                else if (rightTreeNode.getClass() == FolderHierarchyTreeNode.class &&
                         leftTreeNode.getClass() == FolderHierarchyTreeNode.class)
                {
                    FolderHierarchyTreeNode left  = (FolderHierarchyTreeNode)leftTreeNode;
                    FolderHierarchyTreeNode right = (FolderHierarchyTreeNode)rightTreeNode;
                    
                    if( left.getTreePosition() == right.getTreePosition() )
                    {
                        comparison = super.compareValues(leftValue, rightValue, sortColumn);
                    }
                    else
                    {
                        comparison  = left.getTreePosition() - right.getTreePosition();
                    }
                }
                else
                {
                    // 73448 is the model class attribute
                    Number leftModelClass = (Number)leftTreeNode.getValueByAttrID(AttributeID.MODEL_CLASS);
                    Number rightModelClass = (Number)rightTreeNode.getValueByAttrID(AttributeID.MODEL_CLASS);
                    
                    if ((leftModelClass != null) && (rightModelClass != null))
                    {
                        boolean leftIsContainer = containerModelClassSet.contains(leftModelClass) ||
                								  (leftTreeNode.getChildCount() > 0);
                        boolean rightIsContainer = containerModelClassSet.contains(rightModelClass) ||
                								   (rightTreeNode.getChildCount() > 0);
                        
                        if (!leftIsContainer)
                        {
                            if (!rightIsContainer)
                            {
                                comparison = super.compareValues(leftValue, rightValue, sortColumn);
                            }
                            else
                            {
                                // leftValue is sorted later because rightValue is a container
                                comparison = 1;
                            }
                        }
                        else if (!rightIsContainer)
                        {
                            // leftValue is sorted earlier because rightValue not a container
                            comparison = -1;
                        }
                        else
                        {
                            comparison = super.compareValues(leftValue, rightValue, sortColumn);
                        }
                    }
                    else
                    {
                        comparison = super.compareValues(leftValue, rightValue, sortColumn);
                    }
                }
            }
            else if (sortColumn.getSourceColumnIndex() == 0 ||
                     sortColumn.getSourceColumnIndex() == 1)
            {
                comparison = super.compareValues(leftValue, rightValue, sortColumn);
            }
            else if ((leftValue instanceof String) && (rightValue instanceof String))
            {
                int leftInt  = 0;
                int rightInt = 0;
                try
                {
                    leftInt = new Integer((String)leftValue).intValue();
                }
                catch (Exception ex)
                {
                    // leave it as 0
                    leftInt = 0;
                }
                
                try
                {
                    rightInt = new Integer((String)rightValue).intValue();
                }
                catch (Exception ex)
                {
                    // leave it as 0
                    rightInt = 0;
                }
                
                comparison = leftInt == rightInt ? 0 :
                                                   (((leftInt < rightInt) ? -1 : 1));
            }
            else
            {
                comparison = super.compareValues(leftValue, rightValue, sortColumn);
            }
            
            return comparison;
        }
    }
    
    private ClientPreferenceTreeTableModel tableModel;
    private ExplorerTabRenderContext       expRenderContext;
    private ApplicationContext             context;
    private boolean                        cancelInitialView = false;
    private String                         tabToSelect;

    private InitialViewPreference          initialViewPref;
    private Object                         initialContextObj;

    private ContextTreeListener            contextListener;
    private JManagedPreferenceTreeTable    groupsTree;
    private boolean                        firstTime = true;
    private boolean                        ignoreSelectionChange = false;
    private HierarchyToolBar               toolBar;
    private HierarchyTreeModel             hierarchyBackEndModel;
    
    private ExplorerCutAction              cutAction;
    private ExplorerPasteAction            pasteAction;
    private ExplorerCopyAction             copyAction;
    private ExplorerDeleteAction           deleteAction;
    private ExplorerRemoveAction           removeAction;
    private SetInitialViewPrefAction       initViewAction;
    private ClientCollectionManager        collMgr;
    private PreferenceManager              prefManager;
    
    private int lastRow = 0;
    private MouseEvent lastMove = null;
    private AttributeTreeNode parentNode = null;
    private Map<Number, ExplorerMenuAction[]> menuActionMap = 
    	new HashMap<Number, ExplorerMenuAction[]>();
    
    private UserSecurityManager userSec;    
    private ModelRepository modelRepository;
    
    /**
     * Constructor.
     * @param context the application context
     */
    public ExplorerTreeTabPanel(ApplicationContext context, String id)
    {
        super(context, id);
        this.context = context;
        TableConfig tableConfig = null;

        ClientManagedTableModelRenderContext managedRenderContext =
                new ClientManagedTableModelRenderContext();
        
        ObjRowListRenderContext sourceRenderContext =
                new ObjRowListRenderContext(context);
        
        // Get the parse context for compiling expressions.
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext(); 
        try
        {            
            userSec  = (UserSecurityManager) ContextFactory.getContextObject(
                    "com.rendato.UserSecurityManager", "global", context);
            JAlarmListPanel.setupAlarmTableModel(context);
            TableConfigFactory tableConfigFactory  =
                (TableConfigFactory)ContextFactory.constructContextObject(
                    "com.rendato.util.table.config.tableConfigFactory",
                    "sub-application", context);
            IconConfigFactory icf =
                (IconConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.topo.client.config.iconConfigFactory", "global", context);
            
            prefManager =  (PreferenceManager)ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager", "global", context);
            
            // Get the table configuration
            tableConfig = tableConfigFactory.newInstance("table-explorer-config", pc, context.getSubAppContext("topo"));
            
            //  telling the back end how it can remove stuff
            List configAttributeList = tableConfig.getAttributeList();
            context.setObject("ClientBackEndTableModel.removableAttrIDList",
                "request", configAttributeList);

            // telling the back end stuff it will always get
            Set             staticAttrSet  = new HashSet();
            staticAttrSet.add(new Integer(AttributeID.DOMAIN_ID));
            staticAttrSet.add(new Integer(AttributeID.DOMAIN_NAME));
            staticAttrSet.add(new Integer(AttributeID.MODEL_CLASS));
            staticAttrSet.add(new Integer(AttributeID.MTYPE_NAME));
            staticAttrSet.add(new Integer(AttributeID.MTYPE_HANDLE));
            staticAttrSet.add(new Integer(AttributeID.SIGNIFICANT_MH));
            Set iconAttrSet = icf.getAllCellIconAttrIDSet();
            staticAttrSet.addAll(iconAttrSet);
            // Get any other attributes that helper tabs are interested in.
            GetAttributeListMessage message = new GetAttributeListMessage(
                new ExplorerTabRenderContext(context));
            List attrLists = WindowBus.broadcast(null, message);
            for (int i = 0; attrLists != null && i < attrLists.size(); i++)
            {
                staticAttrSet.addAll((Collection)attrLists.get(i));
            }
            List staticAttributeList = new ArrayList(staticAttrSet);
            context.setObject("ClientBackEndTableModel.staticAttrIDList",
                    "request", staticAttributeList);
            
            hierarchyBackEndModel = 
                (HierarchyTreeModel)ContextFactory.constructContextObject(
                    "com.rendato.topo.HierarchyTreeModel",
                    "global", context);

            tableModel = new ClientPreferenceTreeTableModel(hierarchyBackEndModel,
                                                            tableConfig,
                                                            sourceRenderContext,
                                                            context);

            tableModel.setSortComparator(new ExplorerTreeTableSortComparator(tableModel, hierarchyBackEndModel));
            
            modelRepository = (ModelRepository) ContextFactory.getContextObject(
                    "com.rendato.topo.ModelRepository", "global", context);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if( false == AlarmMulticaster.addToMulticast(context, tableModel, AlarmMulticaster.ModelTreeType.SERVICES ) )
        {
            ErrorLog.logExceptionWithStack( new Exception("Failed to add to multi-cast.") );
        }
        
        cutAction = new ExplorerCutAction(context);
        removeAction = new ExplorerRemoveAction(context);
        pasteAction = new ExplorerPasteAction(context);
        copyAction = new ExplorerCopyAction(context);
        deleteAction = new ExplorerDeleteAction(context);
        initViewAction = new SetInitialViewPrefAction(context, this);
        
        groupsTree = new ExplorerTreeTable(tableModel, tableConfig, context);
        String showRoot = context.getParameter("com.ca.oneclick.topo.Explorer.showRoot", "application");
        if ("false".equals(showRoot))
        {
            groupsTree.setRootVisible(false);
        }
        prefManager.addPreferenceListener("topo", TREE_NODE_EXPANSION_PREF, this);
        setTreeExpansionOption();

        groupsTree.setPrintableName("com.rendato.spectrum.app.topo.client.hierarchy.explorer.print");
        groupsTree.setWindowContextFocusable(true);
        groupsTree.addFocusListener(new FocusListener()
        {
            public void focusGained(FocusEvent e)
            {
                ListSelectionModel lsm = groupsTree.getSelectionModel();
                if (lsm.getMinSelectionIndex() >= 0)
                {
                    changedMessage.setContext(expRenderContext);
                    changedMessage.setContextComponent(groupsTree);
                    WindowBus.broadcast(ExplorerTreeTabPanel.this,
                                        changedMessage);
                }
            }
            
            public void focusLost(FocusEvent e)
            {                
            }
        });
        
        tableModel.getRootTreeTableNode();

        expRenderContext = new ExplorerTabRenderContext(context);
        renderContext = expRenderContext;

        groupsTree.getSelectionModel().
            setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        groupsTree.addListSelectionListener(this);
        groupsTree.addMouseMotionListener(this); // for spotlighting
        groupsTree.addMouseListener(this); // for spotlighting
        
        this.toolBar = new HierarchyToolBar(groupsTree);
        this.toolBar.setAlignmentX(LEFT_ALIGNMENT);
        add(this.toolBar);
        this.hierarchyBackEndModel.addTreeModelListener(this.getNavigationController());
        
        JScrollPane groupTreePane = new JPreferenceScrollPane(groupsTree);
        groupTreePane.setAlignmentX(LEFT_ALIGNMENT);
        add(groupTreePane);

        if (userSec.hasPrivilege("sam", "manage-services"))
        {
            // Bind our editing actions to the tree's key strokes.
            ComponentUtils.addActionMappings(groupsTree,
                    new KeyStroke[] {
                         (KeyStroke)cutAction.getValue(Action.ACCELERATOR_KEY),
                         (KeyStroke)removeAction.getValue(Action.ACCELERATOR_KEY),
                         (KeyStroke)pasteAction.getValue(Action.ACCELERATOR_KEY),
                         (KeyStroke)copyAction.getValue(Action.ACCELERATOR_KEY),
                         (KeyStroke)deleteAction.getValue(Action.ACCELERATOR_KEY),
                    },
                    new Action[] {
                         cutAction,
                         removeAction,
                         pasteAction,
                         copyAction,
                         deleteAction
                    });
        }

        // hook up context menu for right-clicking on the group selection tree
        new JTablePopupMenu(groupsTree) {
            protected JPopupMenu createSingleSelectionPopup( int row) {
                // just call multiple selection method.
                // careful - if the two signatures are the same a stack overflow will result.
                return createMultiSelectionPopup( row, row);
            }

            protected JPopupMenu createMultiSelectionPopup( int minRow, int maxRow) {
                JPopupMenu popup = new JPopupMenu();
                WindowUtils.addStandardPopupItems(popup, groupsTree, expRenderContext);
                popup.addSeparator();

                ArrayList<TreePath> selectedTreePathList = new ArrayList<TreePath>();
                for (int i = minRow; i <= maxRow; ++i)
                {
                    if (groupsTree.isRowSelected(i))
                    {
                        TreeTableNode ttn = tableModel.getNodeForRowIndex(i);
                        AttributeTreeNode atn = null;
                        if (ttn != null && (atn = ttn.getDataNode()) != null)
                            selectedTreePathList.add(atn.getTreePath());
                    }
                }

                if (selectedTreePathList.size() == 1)
                {
                    // check if selection is a container...
                    TreePath path = selectedTreePathList.get(0);
                    AttributeTreeNode node = (AttributeTreeNode)path.getLastPathComponent();
                    Number modelClass = (Number)node.getValueByAttrID(AttributeID.MODEL_CLASS);
                    if (modelClass!=null && modelClass.intValue() == 5 && !prefManager.isLocked("topo", "initial-view"))
                    { // this is a container
                        initViewAction.setContext(selectedTreePathList.get(0));
                        popup.add(new JMenuItem(initViewAction));
                        popup.addSeparator();
                    }
                }

                if (selectedTreePathList.size() == 1)
                {
                    // If there is exactly one node selected, then add any menu 
                    // actions that are registered to handle that type of node.
                    TreePath path = selectedTreePathList.get(0);
                    Object node = path.getLastPathComponent();
                    addRegisteredMenuActions(popup, node);
                }

                if (userSec.hasPrivilege("sam", "manage-services"))
                {
                    cutAction.setContext(selectedTreePathList);
                    popup.add(new JMenuItem(cutAction));
                    removeAction.setContext(selectedTreePathList);
                    popup.add(new JMenuItem(removeAction));
                    copyAction.setContext(selectedTreePathList);
                    popup.add(new JMenuItem(copyAction));
                    pasteAction.setContext(selectedTreePathList);
                    popup.add(new JMenuItem(pasteAction));
                    deleteAction.setContext(selectedTreePathList);
                    popup.add(new JMenuItem(deleteAction));

                    popup.addSeparator();
                }
                popup.add(new JumpToLocationMenu(groupsTree, (CsModelHandle) expRenderContext.getAttrValue(AttributeID.SELECTED_MH)));
                ComponentDetailsAction action = new ComponentDetailsAction(new ExplorerTabRenderContext(expRenderContext),
                        "com.rendato.spectrum.app.topo.client.TopologyListTab");
                action.setCompID(expRenderContext.getAttrValue(AttributeID.SELECTED_MH));
                popup.add(new JMenuItem(action));


                return popup;
            }
        };
        
        WindowBus bus = WindowBus.getBus(null);
        bus.registerMessageListener(this);
    }
    
    private void addRegisteredMenuActions(JPopupMenu popup, Object node)
    {
        // Find the model type associated with this node.
        AttributeTreeNode atm = (AttributeTreeNode)node;
        Number mt = (Number)atm.getValueByAttrID(AttributeID.MODEL_CLASS);
        if ((mt != null) && (mt.intValue() != 0))
        {    
            // See whether there are any actions registered to handle this
            // type of node.
            ExplorerMenuAction actions[] = menuActionMap.get(mt);
            if (actions == null)
            {
                // First we've seen this type so check for a provider.
                actions = EMPTY_ACTION_ARRAY;
                Class factoryClass = ContextFactory.getFactoryClass(
                        ExplorerMenuActionFactory.class.getName() + "." +
                        Long.toHexString(mt.longValue()));
                if (factoryClass != null)
                {
                    try
                    {
                        ExplorerMenuActionFactory f =
                            (ExplorerMenuActionFactory)factoryClass.newInstance();
                        actions = f.getMenuActions(context);
                    }
                    catch (Throwable e)
                    {
                        ErrorLog.log("Could not construct " + factoryClass);
                    }
                }
                menuActionMap.put(mt, actions);
            }
            
            for (int i = 0; i < actions.length; i++)
            {
                try
                {
                    actions[i].setContext(expRenderContext);
                    if (actions[i].isEnabled() ||
                        actions[i].showIfDisabled())
                    {
                        popup.add(new JMenuItem(actions[i]));
                    }
                }
                catch (Throwable e)
                {
                    ErrorLog.logException("Error invoking ExplorerMenuAction " +
                                          actions[i].getClass() + ": ", e, true);
                }
            }
        }
    }
    
    // -------------------------------------------------------------------------
    // Implementations of methods from parent class Component
    
    public boolean requestFocusInWindow()
    {
        return groupsTree.requestFocusInWindow();
    }
    
    // -------------------------------------------------------------------------
    // Implementations of abstract methods in parent class TabPanel

    /**
     * Does nothing for this panel.
     */
    public void clear()
    {
    }

    /**
     * Updates the tab panel with new data from the new render context. 
     * @param newContext the new render context
     */
    public void update(TabRenderContext newContext)
    {
        // Send out a new context change message no matter what.
        changedMessage.setContext(expRenderContext);
        WindowBus.broadcast(ExplorerTreeTabPanel.this,
                            changedMessage);
    }

    // -------------------------------------------------------------------------
    // Implementation of interface ListSelectionListener
    
    /**
     * This method is called when any selection changed occurs.
     * @param e the list selection event
     */
    public void valueChanged(ListSelectionEvent e)
    {
    	// ignore changes in selection during selection events. 
    	if (e.getValueIsAdjusting() || ignoreSelectionChange)
            return;
        
        ListSelectionModel lsm = groupsTree.getSelectionModel();
        AttributeTreeNode currentTreeNode = null;
        if (!lsm.isSelectionEmpty() && 
        	(lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()))
        {
            TreeTableNode currentTTNode = tableModel.getNodeForRowIndex(lsm.getMinSelectionIndex());
            if (currentTTNode != null && (currentTreeNode = currentTTNode.getDataNode()) != null
                    && currentTreeNode != expRenderContext.getContext())
            {
                if (lsm.getMinSelectionIndex() != 0)
                {    
                    initialContextObj = null;
                    if (contextListener != null)
                    {
                        MappedTreeModel treeModel = tableModel.getMappedTreeModel();
                        treeModel.removeTreeModelListener(contextListener);
                        contextListener = null;
                    }            
                }
                
                TreeNode pn = currentTreeNode.getParent();
                if (pn instanceof AttributeTreeNode)
                {
                    parentNode = (AttributeTreeNode)pn;
                }
                
                // Check that we have all the attribute values, including the
                // connector list. In some cases, like when children are added,
                // we will not have such information and fetch it first.
                boolean doUpdate = false;
                
                AttributeColumnMap attrColumnMap = currentTreeNode.getAttrColumnMap();
                
                CsModelHandle mh = getFocusMH(currentTreeNode);
                if (mh!=null && (currentTreeNode.size()!=attrColumnMap.size() || connValuesNull(currentTreeNode)))
                    doUpdate=true;

                if (doUpdate)
                {
                    List attrList = attrColumnMap.getAttributeList();
                    int[] attrIDs = ArrayUtils.asIntArray(attrList);
                    
                    final AttributeTreeNode fCurrentNode = currentTreeNode;
                    ThreadPool.addToGlobalQueue(new ThreadTask()
                    {
                        @Override
                        public void performTask()
                        {
                            modelRepository.getModel(mh, attrIDs, null);
                            
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    // Only apply if the user has not since selected something else.
                                    if (fCurrentNode.getTreePath().equals(groupsTree.getSelectionPath()))
                                    {
                                        setContextCallListeners(fCurrentNode);
                                    }
                                }
                            });
                        }

                        @Override
                        public String getName()
                        {
                            return "ExplorerTreeTabPanel.valueChanged";
                        }
                    });
                }
                else
                {
                    setContextCallListeners(currentTreeNode);
                }
            }

        }
        else if (lsm.isSelectionEmpty() && (parentNode != null))
        {
            expRenderContext.setContext(parentNode.getTreePath());
            fireTabPanelChangeAndSelectTab(expRenderContext, tabToSelect);
        }
        
        ArrayList<TreePath> selectedTreePathList = new ArrayList<TreePath>();
        if( currentTreeNode != null )
        {
        	selectedTreePathList.add(currentTreeNode.getTreePath());
        }

        cutAction.setContext(selectedTreePathList);
        copyAction.setContext(selectedTreePathList);
        pasteAction.setContext(selectedTreePathList);
        deleteAction.setContext(selectedTreePathList);
    }

    private void setContextCallListeners(AttributeTreeNode fCurrentNode)
    {
        expRenderContext.setContext(fCurrentNode.getTreePath());
        fireTabPanelChangeAndSelectTab(expRenderContext, tabToSelect);
        tabToSelect = null;
        initialViewPref = null;
        initialContextObj = null;
        removeContextListener();
        changeWindowContext(groupsTree, expRenderContext);
        groupsTree.setSelectionPathAndScrollToVisible(fCurrentNode.getTreePath());
    }
    
    private boolean connValuesNull(AttributeTreeNode mtn)
    {
      boolean result= true;
      AttributeColumnMap attrColumnMap = mtn.getAttrColumnMap();
      int class_index=attrColumnMap.getColumnIndex(AttributeID.CONNECTOR_LIST);
      
      Object connectorList=null;

      if(class_index!=-1)
        connectorList=mtn.getAt(class_index);
      
        if(connectorList!=null)
      {
        result=false;
      }
      return result;
    }
    

    private CsModelHandle getFocusMH(Object comp)
    {
        CsModelHandle mh = null;
        if (comp instanceof ModelTreeNode)
        {
            
            ModelTreeNode mtn = (ModelTreeNode)comp;
            Object userObj = mtn.getUserObject();

            if (userObj instanceof CsModelHandle)
                mh = (CsModelHandle) userObj;
        }
        return mh;
    }
        
    /**
     * Checks whether the model class value of the tree node is missing,
     * as it can be when children have just been added or removed.
     *
     * @param mtn the tree node to check.
     *
     * @return true if the value for the model class attribute is null, false otherwise.
     */
    private boolean keyValuesNull(ModelTreeNode mtn)
    {
        boolean result                      = true;
        AttributeColumnMap attrColumnMap    = mtn.getAttrColumnMap();
        int    class_index                  = attrColumnMap.getColumnIndex( AttributeID.MODEL_CLASS );
        Object modelClass                   = null;
        
        if( class_index != -1)
        {
            modelClass = mtn.getAt( class_index );
        }

        if( modelClass != null )
        {
            result = false;
        }
        
        return result;
    }
    
    /**
     * Expands the specifed treePath in groups tree. 
     * @param treePath specified tree path
     * @param focusNode focus node which should be shown.
     * @return true if treeptah found and expanded, false otherwise.
     */
    public boolean expandTreePathWithFocusNode(TreePath treePath, Object focusNode)
    {
        boolean result = false;
        JTreeTable treeTable = groupsTree;
        if (treeTable != null)
        {
        	selectThisTab();
            treeTable.makeVisible(treePath);
            int row = treeTable.getRowForPath(treePath);
            if (row >= 0)
            {
                result = true;
                ignoreSelectionChange = true;
                treeTable.setSelectionPathAndScrollToVisible(treePath);
                ignoreSelectionChange = false;
                
                CsModelHandle focusMH = getFocusMH(focusNode);
                AttributeTreeTableModel attm = 
                    (AttributeTreeTableModel)treeTable.getModel();
                TreeTableNode currentTTNode = attm.getTreeTableNodeForPath(treePath);
        		AttributeTreeNode currentTreeNode = 
                    (currentTTNode != null) ? currentTTNode.getDataNode() : null;
        		
                expRenderContext.setContext(currentTreeNode != null ? currentTreeNode.getTreePath() : null, 
                                            currentTreeNode, 
                                            focusMH);
                fireTabPanelChange(expRenderContext);
                changedMessage.setContext(expRenderContext);
                WindowBus.broadcast(this, changedMessage);
            }
        }
        return result;
    }
    
    // -------------------------------------------------------------------------
    // Implementation of inteface WindowInitializedListener

    /**
     * @see WindowInitializedListener#windowInitialized(java.awt.Window)
     */
    public void windowInitialized(Window w)
    {
        // Set us up as a bus listener.
        WindowBus bus = WindowBus.getBus(w);
        bus.registerMessageListener(this);
    }

    // -------------------------------------------------------------------------
    // Implementation of interface WindowDisplayedListener
    
    /**
     * @see WindowDisplayedListener#windowDisplayed(java.awt.Window)
     */
    public void windowDisplayed(Window w)
    {
        if (firstTime)
        {
            firstTime = false;
            try
            {
                this.hierarchyBackEndModel.addTreeModelListener(
                    new ExpandByDefaultTreeModelListener());
                
                ContextFactory.startContextObject("com.rendato.topo.HierarchyTreeModel",
                                                  "global",
                                                  context);
                
                Action spotlightAction = new AbstractAction()
                {
                    private static final long serialVersionUID = 1L;
                    boolean active = false;
                    public void actionPerformed(ActionEvent e)
                    {
                        if (active || lastMove==null)
                        {
                            spotlightRow(-1);
                            active=true;
                        }
                        else
                        {
                            int row = groupsTree.rowAtPoint(lastMove.getPoint());
                            spotlightRow(row);
                        }
                        active = !active;
                    } 
                };
                
                groupsTree.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
                put(KeyStroke.getKeyStroke(KeyEvent.VK_SHIFT, 0, true),
                    "spotlight");
                groupsTree.getActionMap().put("spotlight", spotlightAction);
                

                InitialViewPreference viewPref = (InitialViewPreference)
                    prefManager.getXmlValueObject("topo", "initial-view", null);
                if ((viewPref != null) && viewPref.hasInitialView() && !cancelInitialView)
                {
                    initialViewPref = viewPref;
                    
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            changeExplorerContext();
                        }
                    });
                }
                
                if (initialViewPref == null && !cancelInitialView) // select first row if have one
                {
                    
                    if (groupsTree.getRowCount() > 0)
                    {                    
            	        groupsTree.setSelectionRow(0);
                    }
                    else
                    {
                        // If the tree is empty, listens for updates to the tree
                        // and then select the row. 
                        groupsTree.getModel().addTableModelListener(new InitialSelectionTableListener());
                    }
                }
            }
            catch (ContextException e)
            {
                e.printStackTrace();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Implementation of interface GetTreePathsListener

    public TreePath[] getTreePaths(CsModelHandle targetMH, boolean onlySelectedPath)
    {
        TreePath[] paths = null;
    
    	// First get all treepaths that map to this object. 
    	// 1 object CAN have multiple paths! 
        MappedTreeModel treeModel = tableModel.getMappedTreeModel();
    	if (treeModel != null)
    	{
    		paths = treeModel.getTreePaths(targetMH);
    		
    		if (onlySelectedPath && (paths != null))
    		{    		
                JTreeTable treeTable = groupsTree;
    	    	if (treeTable != null)
    	    	{
    	            TreePath selectedPath = treeTable.getSelectionPath();
    	            if (selectedPath != null)
    	            {
    	                // First find a path which contains the selected path. It is 
    	                //  possible that the selected path represents a subnetwork
    	                //  or some other collection. In this case, this method was 
    	                // called to jump the user to a node and the jump should be 
    	                // into the the selected subnetwork context.
    	                TreePath newSelectedPath = paths[0];
    	                boolean found = false;
    		    		for (int i = 0; !found && (i < paths.length); ++i)
    		    		{
    		    			TreePath next = paths[i];
    		    			for (TreePath parent = next.getParentPath(); 
    		    				 (parent != null) &&  parent.getPathCount() > 1; 
    		    				 parent = parent.getParentPath())
    		    			{
    		    			    // Check whether this path descends from the
    		    			    // selected path.
    		    				if (parent.isDescendant(selectedPath))
    		    				{
    		    				    newSelectedPath = next;
    		    					found = true;
    		    					break;
    		    				}
    		    			}
    		    		}
    		    		
    		    		paths = new TreePath[] {newSelectedPath};
    	            }
    	    	}
    		}
    	}
        
        return paths;
    }  
    
    
    /**
     * Get a treePath associated with the specified Object, if possible.
     * @param modelName CsModelHandle of the model to expand or name for a NamedObject.
     * @return TreePath if the modelName is found, null, otherwise.
     */
    public TreePath[] getTreePaths(Object modelName)
    {
        TreePath[] paths = null;
        
        // First get all tree paths that map to this object. 
        // 1 object CAN have multiple paths! 
        MappedTreeModel treeModel = tableModel.getMappedTreeModel();
        if (treeModel != null)
        {
            paths = treeModel.getTreePaths(modelName);
        }
        return paths;
    }

    
    // -------------------------------------------------------------------------
    // Implementation of interface ExpandTreePathListener

    /**
     * Expands the specifed treePath in groups tree. 
     * @param treePath specified tree path 
     * @return true if treeptah found and expanded, false otherwise.
     */
    public boolean expandTreePath(TreePath treePath)
    {
    	return expandTreePath(treePath, true);
    }
    
    private boolean expandTreePath(final TreePath treePath, boolean selectThisTab)
    {
        boolean result = false;
        final JTreeTable treeTable = groupsTree;
        if (treeTable != null)
        {
        	if (selectThisTab)
        	{
                selectThisTab();
        	}
            treeTable.makeVisible(treePath);
            AttributeTreeTableModel attm = 
                (AttributeTreeTableModel)treeTable.getModel();
            TreeTableNode currentTTNode = attm.getTreeTableNodeForPath(treePath);
            ModelTreeNode currentTreeNode = (currentTTNode != null) ? (ModelTreeNode)currentTTNode.getDataNode() : null;

            if (treeTable.getRowForPath(treePath) != -1)
            {
                result = true;

                // Check that we have key attribute info (class). In some
                // cases, like when children are added, we will not have
                // such information and fetch it first.
                boolean doUpdate=false;
                AttributeColumnMap attrColumnMap = currentTreeNode.getAttrColumnMap();
                
                final CsModelHandle mh = getFocusMH(currentTreeNode);
                if (mh!=null && (currentTreeNode.size()!=attrColumnMap.size() || keyValuesNull(currentTreeNode)))
                    doUpdate=true;
                
                if( doUpdate )
                {
                    List attrList = attrColumnMap.getAttributeList();
                    int[] attrIDs = ArrayUtils.asIntArray(attrList);
                    
                    ThreadPool.addToGlobalQueue(new ThreadTask()
                    {
                        @Override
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

                        @Override
                        public String getName()
                        {
                            return "ExplorerTreeTabPanel.expandTreePath";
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
    
    public boolean containsChild(Object containerHandle, Object childHandle)
    {
    	boolean retval = false;
    	TreePath[] containerPaths = this.getTreePaths(containerHandle);
    	TreePath[] childPaths = this.getTreePaths(childHandle);
    	
    	if ((containerPaths != null) && (childPaths != null))
    	{
    		for (int i = 0; (i < containerPaths.length) && !retval; i++)
    		{
    			for (int j = 0; (j < childPaths.length) && !retval; j++)
    			{
    			    retval = containerPaths[i].isDescendant(childPaths[j]);
    			}
    		}
    	}
    	else if (containerPaths == null)
    	{
    		System.err.println("ExplorerTreeTabPanel::containsChild - unable to find specified container (" + containerHandle + ")");
    	}
    	else
    	{	
    		System.err.println("ExplorerTreeTabPanel::containsChild - unable to find specified child (" + childHandle + ")");
    	}    		
    	return retval;
    }

    public void selectChild(Object containerHandle, Object childHandle)
    {
    	TreePath[] containerPaths = this.getTreePaths(containerHandle);
    	TreePath[] childPaths = this.getTreePaths(childHandle);
    	TreePath pathToExpand = null;
    	boolean pathFound = false;
    	
    	if ((containerPaths != null) && (childPaths != null))
    	{
    		for (int i = 0; (i < containerPaths.length) && !pathFound; i++)
    		{
   			for (int j = 0; (j < childPaths.length) && !pathFound; j++)
    			{
    			    pathFound = containerPaths[i].isDescendant(childPaths[j]);
    			    pathToExpand = childPaths[j];
    			}
    		}
    		if (pathFound)
    		{
    			this.expandTreePath(pathToExpand);
    		}
    	}
    	else if (containerPaths == null)
    	{
    		System.err.println("ExplorerTreeTabPanel::selectNode - unable to find specified container (" + containerHandle + ")");
    	}
    	else
    	{	
    		System.err.println("ExplorerTreeTabPanel::selectNode - unable to find specified child (" + childHandle + ")");
    	}    		
    }
    
    
    //-------------------------------------------------------------------------
    // Implementation of interface GetTopologyPathListener
    
    
    /**
     * Get a treePath associated with the specified Object, if possible.
     * The specified Object will be used as a CsModelHandle of the model to expand
     * or the name of model to expand if it is NamedObject.
     * @param handle CsModelHandle of the model to expand or name for a NamedObject.
     * @return TreePath if the handle is found, null, otherwise.
     */
    public TreePath getTopologyPath(Object handle)
    {
    	TreePath foundPath = null;
    	
    	if (handle instanceof CsModelHandle)
    	{
            CsModelHandle targetMH = (CsModelHandle)handle; 
            
            // First get all treepaths that map to this object. 
        	// 1 object CAN have multiple paths! 
            TreePath[] paths = getTreePaths(targetMH, false);
            if (paths != null && paths.length > 0)
            {
                // Now take the paths one at a time and prefer one that goes
                // through the universe model. A path through a collection
                // is taken otherwise.
                TreePath currSelPath = groupsTree.getPathForRow(groupsTree.getSelectedRow());
                int commonScore[] = new int[paths.length];
                final int UNIVERSE_MTYPE = 65681; // Universe
                boolean bestPathFound = false;
                for (int i = 0; !bestPathFound && (i < paths.length); ++i)
                {
                    TreePath path = paths[i];
                    for (int j = 0; j < path.getPathCount(); ++j)
                    {
                        Object n = path.getPathComponent(j);
                        if (n instanceof ModelHierarchyTreeNode)
                        {
                            ModelHierarchyTreeNode mtn = (ModelHierarchyTreeNode)n;
                            Number mtype = (Number)mtn.getValueByAttrID(AttributeID.MODEL_CLASS);
                            if ((mtype != null) && (mtype.intValue() == UNIVERSE_MTYPE))
                            {
                                foundPath = path;
                                bestPathFound = true;
                                break;
                            }
                        }
                        else if (n instanceof CollectionTreeNode)
                        {
                            foundPath = path;
                        }
                    }
                    
                    // Even if we find collections, we continue to look around
                    // for a path through the universe.
                    if ((null == foundPath) && (currSelPath != null))
                    {
                        // we are looking for the greatest number of starting
                        // path components in common with the currently selected 
                        // node. If we can find one, the go with that.
                        int commonCount = 0;
                        for (int j = 0; j < Math.min( path.getPathCount(), currSelPath.getPathCount()); ++j )
                        {
                            Object n = path.getPathComponent(j);
                            Object c = currSelPath.getPathComponent(j);
                            if (n != c) break;
                            ++commonCount;
                        }
                        commonScore[i] = commonCount;
                    }
                }

                // Out of luck yet. Settle for anything i.e. the path with
                // the best path component score.
                if (null == foundPath)
                {
                    int bestPathInx = 0;
                    int bestScore = 0;
                    for (int iScore = 0; iScore < commonScore.length; ++iScore)
                    {
                        if (commonScore[iScore] > bestScore)
                        {
                            bestScore = commonScore[iScore];
                            bestPathInx = iScore;
                        }
                    }
                    foundPath = paths[bestPathInx];
                }
            }
    	}
    	else
    	{
            // First get all treepaths that map to this object. 
        	// 1 object CAN have multiple paths! 
            TreePath[] paths = getTreePaths(handle);
            if (paths != null && paths.length > 0)
            {
            	// just take first one for now.
            	foundPath = paths[0];
            }
    	}
    	
    	return foundPath;
    }    
    
    // -------------------------------------------------------------------------
    // Implementation of interface ExpandTopologyPathListener
    
    /**
     * Expands and selects the topology path of the specified Object, if possible.
     * @param handle CsModelHandle of the model to expand or name for a NamedObject.
     * @return true if a path is found and expanded, false otherwise.
     */
    public boolean expandTopologyPath(Object handle)
    {
        boolean result = false;
        
        TreePath path = getTopologyPath(handle);
        if( path != null )
        {
        	result = expandTreePath(path);
        	
        	requestFocusInWindow(true);
        }
    	
        return result;        
    }    

    
    private void removeContextListener()
    {
        if (contextListener != null)
        {
            MappedTreeModel treeModel = tableModel.getMappedTreeModel();
            treeModel.removeTreeModelListener(contextListener);
            contextListener = null;
        }
    }
    
    private void addContextListener()
    {
        if (contextListener == null)
        {
            MappedTreeModel treeModel = tableModel.getMappedTreeModel();
            if (treeModel != null)
            {
                contextListener = new ContextTreeListener();
                treeModel.addTreeModelListener(contextListener);
            }
        }
    }
    
    private void changeExplorerContext()
    {
        if (cancelInitialView)
            initialViewPref = null;

        if (initialContextObj != null)
        {
            TreePath path = this.getTopologyPath(initialContextObj);
            if (path != null)
            {
                // We have a model for the object specified we have the path
                removeContextListener();
                initialContextObj = null;
                expandTreePath(path);
            }
            else
            {
                // didn't find it; the problem could be that the items are
                // not loaded into the tree yet. wait for more insertions.
                addContextListener();
            }
        }
        else if (initialViewPref != null)
        {
            HierarchyTreeModel treeModel = 
                (HierarchyTreeModel)tableModel.getMappedTreeModel();
            Object targetID = 
                initialViewPref.getLastNodeID(treeModel.getFavoritesFolder(),
                                              treeModel.getCollectionHierarchyFolder(),
                                              treeModel.getGlobalCollectionFolder());
            if (targetID != null)
            {
                boolean found = false;
                TreePath[] paths = treeModel.getTreePaths(targetID);
                for (int i = 0; (paths != null) && (i < paths.length); ++i)
                {
                    if (initialViewPref.matchesPath(paths[i],
                                                    treeModel.getFavoritesFolder(),
                                                    treeModel.getCollectionHierarchyFolder(),
                                                    treeModel.getGlobalCollectionFolder()))
                    {
                        // Got it. Jump to it.
                        tabToSelect = initialViewPref.getContentsTabName();
                        initialViewPref = null;
                        removeContextListener();
                        expandTreePath(paths[i], false);
                        found = true;
                        break;
                    }
                }
                
                if (!found)
                {
                    // didn't find it; the problem could be that the items are
                    // not loaded into the tree yet. wait for more insertions.
                    addContextListener();
                }
            }
            else
            {
                // give up; no point continuing to try
                initialViewPref = null;
                removeContextListener();
            }
        }
    }
    
    public Boolean changeContext (String name, Object context)
    {
        initialViewPref = null;
        cancelInitialView = true;
        Boolean result = Boolean.FALSE;
        if ((!this.isCloned()) && ("explorer".equals(name)))
        {
            initialViewPref = null;
            cancelInitialView = true;
            result = Boolean.TRUE;
        	selectThisTab();

            if (context instanceof CsModelHandle)
            {
                initialContextObj = context;
            }
            else if (context instanceof String)
            {
                String str = (String)context;
                if (str != null)
                {
                    try
                    {
                        Long mh = Long.decode(str);
                        initialContextObj = new CsModelHandle(mh.longValue());
                        str = null;
                    }
                    catch (Throwable e)
                    {
                        initialContextObj = str;
                    }
                }
            }
            changeExplorerContext();
        }
        return result;
    }
    
    public NavigationButtonController getNavigationController()
    {
        return this.toolBar.getNavigationController();
    }
    
    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    { }

    public void mousePressed(MouseEvent e)
    { }

    public void mouseClicked(MouseEvent e)
    { }

    public void mouseEntered(MouseEvent e)
    {
    	}
    
    /**
     *   Whenever the mouse is moved over a node in the specified table, spotlight it and all of its children if shift is currently down. 
     */
    public void mouseMoved(MouseEvent e)
    {
    	lastMove = e;
    	if (e.isShiftDown())
    	{
	    	// when the mouse moves, identify the node under it and broadcast it to the topology
	        int row =   groupsTree.rowAtPoint(e.getPoint());
	    	spotlightRow(row);
    	}
    }

    public void mouseExited(MouseEvent e)
    {
    	lastMove = null;
    }
	/**
	 * spotlights the row at index row
	 * @param row the row to spotlight, or -1 to clear the spotlight
	 */
	public void spotlightRow(int row) {
		if (row!=lastRow)
        {
			lastRow=row;
        	// identify the node in the row and broadcast it to the topology
	        WindowBus wb = WindowBus.getBus(null);
	        wb.broadcast(new SpotlightMessage());
	        
	        if (row == -1)
	        	wb.broadcast(new SpotlightMessage());
	        else
	        {
                ArrayList spotlightList=new ArrayList();
	        	TreePath path = groupsTree.getPathForRow(row);
	        	Object node = path.getLastPathComponent();
	        	
	        	if( node instanceof DefaultMutableTreeNode )
	        	{
	        		DefaultMutableTreeNode mh_node = (DefaultMutableTreeNode) node;
	        		// If we found a leaf, broadcast it and its parent to the topology.
	        		if( mh_node.isLeaf())
	        		{
	        			spotlightList.add(mh_node.getUserObject());
	                    Object parentnode = mh_node.getParent();
	        			
	        			if(parentnode != null && parentnode instanceof DefaultMutableTreeNode)
	        			{
	        				spotlightList.add(((DefaultMutableTreeNode) parentnode).getUserObject());
	        			}
	        		}
	        		// if not a leaf, assume non-leaf nodes are collections, so broad cast the node and all of it's children to the topology
	        		else
	        		{
	        			spotlightList.add(mh_node.getUserObject());
	        			int count = mh_node.getChildCount();
	        			
	        			for( int i = 0; i < count; i++)
	        			{
	        				TreeNode child = mh_node.getChildAt(i);
	        				spotlightList.add(((DefaultMutableTreeNode)child).getUserObject());
	        			}
	        		}
	        	}
                wb.broadcast(new SpotlightMessage(spotlightList));
	        }
        }
	}

    /**
     * Applies the limit for treenode expansion from GUI to Groups/Nodes tree
     */
    private void setTreeExpansionOption()
    {
        TreeNodeExpansionPref treeNodeExpansionPref = (TreeNodeExpansionPref) prefManager.getXmlValueObject("topo", TREE_NODE_EXPANSION_PREF, null);
        int childCountLimit = -1;
        if (treeNodeExpansionPref != null) 
        { 
            if (treeNodeExpansionPref.doWarningInExpansion())
            {   
                childCountLimit = treeNodeExpansionPref.getChildCountLimit();
            }
        }
        groupsTree.setChildCountLimit(childCountLimit);
    }

    // *****************************************************************
    // Implementation of interface PreferenceListener
    // *****************************************************************

    public void valueChanged(PreferenceEvent e)
    {
        if (e.getPreferenceName().equals(TREE_NODE_EXPANSION_PREF))
        {
            setTreeExpansionOption();
        }
    }
}
