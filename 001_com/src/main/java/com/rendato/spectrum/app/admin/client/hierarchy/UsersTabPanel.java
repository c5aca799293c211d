/*
 * Provides a Swing tab that shows the user and group hierarchy as a sortable tree table. It keeps
 * the selected node in a render context that it broadcasts to listeners, and lets an administrator
 * add existing global users to a group. The constructor gets the security manager, tree model and
 * table model from the context factory, then builds the tree table, toolbar and popup menu. The
 * first paint selects row 0 and starts the tree model; while the model is still loading, a timer
 * polls it and keeps the new-user and new-group buttons locked. Adding users runs as a chain of
 * modal dialogs: a search dialog builds a filter, a worker thread fetches matching global users, a
 * table picks from those not already known, and a second worker thread adds them to the chosen
 * group.
 */
package com.rendato.spectrum.app.admin.client.hierarchy;

import com.rendato.spectrum.app.admin.client.util.ExpandUserPathListener;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.client.table.ClientManagedTableModelRenderContext;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.treetable.ClientPreferenceTreeTableModel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTablePopupMenu;
import com.rendato.spectrum.app.swing.treetable.JManagedPreferenceTreeTable;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AttributeFilterInputWidget;
import com.rendato.spectrum.app.swing.widget.AttributeValueInputWidget;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.StandardProgressBar;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeFilterAttrNode;
import com.rendato.spectrum.app.util.attribute.AttributeFilterNode;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.TableSortColumn;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.ObjRowListRenderContext;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.spectrum.app.util.treetable.FilterAndSortTreeTableModel;
import com.rendato.spectrum.app.util.treetable.TreeTableNode;
import com.rendato.spectrum.app.util.treetable.TreeTableSortComparator;
import com.rendato.util.ArrayUtils;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.TreePath;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.StringHolder;

/**
 * Listens to its own tree table's selection model and serves requests to expand and select a tree
 * path. The constructor also registers it on the window bus as a message listener.
 */
public class UsersTabPanel extends TabPanel implements ListSelectionListener,
                                                       ExpandUserPathListener {

    private static final long serialVersionUID = 1L;

    /**
     * Outer padding for SEARCH_SIZES. Its even rows are VERTICAL_GAP spacers, so the search panel
     * places components only in odd rows 1 to 9.
     */
    private static final int BORDER = 10;
    private static final int VERTICAL_GAP = 10;

    /** sizes for new-user dialog search panel */
    private static final double[][] SEARCH_SIZES = {
        {BORDER, 1.0, -2.0, 5, -2.0, BORDER},
        {VERTICAL_GAP, -2.0, VERTICAL_GAP, -2.0, VERTICAL_GAP,
         -2.0, VERTICAL_GAP, -2.0, VERTICAL_GAP, -2.0, VERTICAL_GAP}
    };

    private ClientPreferenceTreeTableModel tableModel;
    private UserTabRenderContext userRenderContext;
    private ApplicationContext appContext;
    private JManagedPreferenceTreeTable usersTree;
    private UsersTreeToolBar toolBar = null;

    /** Can be the ROOT group or a user. */
    private TreeTableNode currentTreeNode = null;

    private UserSecurityManager userSec = null;
    private UsersTreeModel usersTreeModel = null;
    private EditPrefsAction editPrefsAction;

    /**
     * The first paint clears this, so the startup work in paint runs once.
     */
    private boolean firstTime = true;
    public static final String ADMIN_SEC_STRING = "ADMIN";
    /**
     * Stays null unless the tree model was still loading at first paint, and runs only until
     * loading ends; valueChanged ignores selection events while it runs.
     */
    private Timer checkTimer = null;
    
    /**
     * Sort comparator for the users tree table.
     */
    private static class UsersTreeTableSortComparator extends TreeTableSortComparator {

        /**
         * Constructor
         * @param tm FilterAndSortTreeTableModel
         */
        UsersTreeTableSortComparator(FilterAndSortTreeTableModel tm) {
            super(tm);
        }
        
        /**
         * Compare values method.  
         * On the first column, puts groups before all other entries.
         * @param leftValue Left value
         * @param rightValue Right value
         * @param sortColumn Sort column
         * @return int
         */
        protected int compareValues(Object leftValue, Object rightValue, TableSortColumn sortColumn) {
            // Only column 0 with two String values gets the group-first rule; leftNode and
            // rightNode are inherited fields, not the compared values. A node whose model type is
            // the group value compares lower than one that is not. Example: a group on the left
            // and a user on the right gives -1, and the reverse gives 1. Two groups, two
            // non-groups, or a node without a model type fall back to the inherited comparison, so
            // the initial -1 is always overwritten.
            int comparison = -1;
            if (sortColumn.getSourceColumnIndex() == 0 && 
                leftValue instanceof String &&
                rightValue instanceof String) {
                AttributeTreeNode leftTreeNode = leftNode.getDataNode();
                AttributeTreeNode rightTreeNode = rightNode.getDataNode();
                
                // model type attribute
                Number leftMType = (Number)leftTreeNode.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                Number rightMType = (Number)rightTreeNode.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                if (leftMType != null && rightMType != null) {
                    // 402653184 is the group model type
                    if (leftMType.intValue() == 402653184 &&
                        rightMType.intValue() != 402653184) {
                       comparison = -1;
                    }
                    else if (rightMType.intValue() == 402653184 &&
                        leftMType.intValue() != 402653184) {
                        comparison = 1;
                    }
                    else {
                        comparison = super.compareValues(leftValue, rightValue,sortColumn);
                   }
                }
                else {
                    comparison = super.compareValues(leftValue, rightValue,sortColumn);
               }
            }
            else {
                comparison = super.compareValues(leftValue, rightValue,sortColumn); 
            }
          
            return comparison;    
            
        }
    }
    
    /**
     * Users tree popup menu
     */
    private class UsersTreePopupMenu extends JTablePopupMenu {
        /**
         * Constructor
         * @param table JTable
         * @param panel UsersTabPanel
         */
        public UsersTreePopupMenu(JTable table, UsersTabPanel panel) {
            super(table);
        }

        /**
         * Create the popup menu for a single selection
         * @param row The row index
         */
        protected JPopupMenu createSingleSelectionPopup(int row) {
            // A single row gets exactly the same menu as a multi-row selection.
            return createMultiSelectionPopup(row, row);
        }

        /**
         * Create the popup menu for a multiple selection
         * @param minRow The row index
         * @param maxRow The row index
         */
        protected JPopupMenu createMultiSelectionPopup(int minRow,int maxRow) {
            // Built from the table's current selected rows rather than the given range. The
            // standard items and toolbar actions come first. The edit-preferences action is added
            // only for holders of the admin manage-users privilege, with the MH values of all
            // selected rows as its context.
            JPopupMenu popup = new JPopupMenu();
            WindowUtils.addStandardPopupItems(popup, getComponent());
            toolBar.addToPopupMenu(popup);
            ArrayList userObjList = new ArrayList();
            int[] selectedRows = usersTree.getSelectedRows();
            for (int i = 0; i < selectedRows.length; i++) {
                TreeTableNode ttn = tableModel.getNodeForRowIndex(selectedRows[i]);
                // Every selected row's data node is cast to UserTreeNode, groups included.
                userObjList.add(((UserTreeNode) ttn.getDataNode()).getMH());
            }
            if (userSec.hasPrivilege("admin", "manage-users")) {
                popup.addSeparator();
                editPrefsAction.setContext(userObjList);
                popup.add(editPrefsAction);
            }
            return popup;
        }
    }

    /**
     * Constructor
     * @param context ApplicationContext
     * @param id contextID
     */
    public UsersTabPanel(ApplicationContext context, String id) {
        // All context lookups share one try block; if any throws, the stack trace is printed and
        // construction goes on with whatever fields were already set. The users tree model is
        // constructed here but started only on the first paint. The table model wraps it with the
        // table-users-config layout from the admin sub-application and the group-first sort
        // comparator.
        super(context, id);
        appContext = context;
        ClientManagedTableModelRenderContext managedRenderContext = new ClientManagedTableModelRenderContext();
        ObjRowListRenderContext sourceRenderContext = new ObjRowListRenderContext(appContext);
        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
        TableConfig tableConfig = null;

        try {
            userSec = (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", 
                                                                            "global",
                                                                            appContext);
            usersTreeModel = (UsersTreeModel) ContextFactory.constructContextObject("com.rendato.admin.UsersTreeModel",
                                                                                    "global",
                                                                                    appContext);
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.constructContextObject(
                "com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext);
            tableConfig = tableConfigFactory.newInstance("table-users-config", pc, appContext.getSubAppContext("admin"));
            tableModel = new ClientPreferenceTreeTableModel(usersTreeModel, tableConfig, sourceRenderContext, appContext);
            tableModel.setSortComparator(new UsersTreeTableSortComparator(tableModel));

        } catch (Exception e) {
            e.printStackTrace();
        }
        editPrefsAction = new EditPrefsAction(appContext);
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        // Needs the table model and config from the try block above, so it must be created after
        // it.
        usersTree = new UsersTreeTable(tableModel, tableConfig, appContext); 

        // set focus listener
        usersTree.setWindowContextFocusable(true);
        usersTree.setPrintableName("com.rendato.spectrum.app.admin.client.UsersTab");
        // On every focus gain, the inherited changedMessage is pointed at the current render
        // context and broadcast, so window-level listeners see this tab's selection.
        usersTree.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
                changedMessage.setContext(renderContext);
                changedMessage.setContextComponent(usersTree);
                WindowBus.broadcast(UsersTabPanel.this, changedMessage);
            }

            public void focusLost(FocusEvent e) {
            }
        });
        // Until a row is selected, the render context holds the root node.
        currentTreeNode = tableModel.getRootTreeTableNode();
        userRenderContext = new UserTabRenderContext(appContext);
        // renderContext is the inherited field read by the focus listener and changeWindowContext;
        // here it becomes the same object as userRenderContext.
        renderContext = userRenderContext;
        userRenderContext.setContext(currentTreeNode);
        // Single selection lets valueChanged treat a selection with equal minimum and maximum
        // index as the one chosen node.
        usersTree.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // start listening to the usersTree for selection changes
        usersTree.addListSelectionListener(this);
        usersTree.setAlignmentX(LEFT_ALIGNMENT);
        JScrollPane groupTreePane = new JPreferenceScrollPane(usersTree);
        groupTreePane.setAlignmentX(CENTER_ALIGNMENT);
        new UsersTreePopupMenu(usersTree, this);
        toolBar = new UsersTreeToolBar(appContext, this);
        toolBar.addFocusableComponent(usersTree);
        add(toolBar);
        add(groupTreePane);
        WindowBus bus = WindowBus.getBus(null);
        bus.registerMessageListener(this);
    }

    /**
     * Paint override
     * @param g Graphics
     */
    public void paint(Graphics g) {
        // The one-time setup waits for the first paint, when the panel is first shown. Selecting
        // row 0 happens before checkForDelay can start its timer, so valueChanged still handles
        // that selection. If starting the model throws a ContextException, the change is not
        // fired, but checkForDelay still runs.
        super.paint(g);
        if (firstTime) {
            firstTime = false;
            try {
                // select first entry in list
                usersTree.setSelectionRow(0); // which will fire a change event
                ContextFactory.startContextObject("com.rendato.admin.UsersTreeModel","global",context);
                // Listeners receive the render context that the row-0 selection has just set.
                fireTabPanelChange(userRenderContext);
            } catch (ContextException e) {
                e.printStackTrace();
            }
            checkForDelay();
        }
    }

    /**
     * While the users tree is still loading, disable the new user/group buttons
     * and show a progress bar in the toolbar until it is filled.
     */
    private void checkForDelay() {
        // Does nothing once the model is loaded. Otherwise it shows an indeterminate progress bar
        // in the toolbar and records the enabled state of the New User and New Group buttons. It
        // then disables both and polls every 500 ms. On the first tick that finds the model
        // loaded, it removes the bar, stops the timer and restores both buttons to the recorded
        // states. valueChanged returns early while the timer runs, so selection changes do not
        // touch those buttons in between.
        if (!isUsersTreeInitialized()) {

            final StandardProgressBar pb = new StandardProgressBar();
            toolBar.add(pb);
            pb.setIndeterminate(true);
            revalidate();
            repaint();

            final boolean prevUserValue = toolBar.getButton(NewUserAction.ACTION_COMMAND).isEnabled();
            final boolean prevGroupValue = toolBar.getButton(NewGroupAction.ACTION_COMMAND).isEnabled();
            toolBar.setEnabled(NewUserAction.ACTION_COMMAND, false);
            toolBar.setEnabled(NewGroupAction.ACTION_COMMAND, false);
            ActionListener task = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (isUsersTreeInitialized()) {
                        pb.setIndeterminate(false);
                        toolBar.remove(pb);
                        checkTimer.stop();
                        toolBar.setEnabled(NewUserAction.ACTION_COMMAND, prevUserValue);
                        toolBar.setEnabled(NewGroupAction.ACTION_COMMAND, prevGroupValue);
                        revalidate();
                        repaint();
                    }
                }
            };

            // A Swing timer calls its listener on the event dispatch thread, so the task can
            // change the toolbar directly.
            checkTimer = new Timer(500, task);
            checkTimer.setRepeats(true);
            checkTimer.start();
        }

    }

    /**
     * @return True if the user tree has filled
     */
    private boolean isUsersTreeInitialized() {
        // A null model, as left by a failed lookup in the constructor, counts as loaded, so no
        // progress bar appears.
        return usersTreeModel == null || usersTreeModel.isInitialized();
    }

    /**
     * Clear method
     */
    public void clear() {
    }

    /**
     * @return UsersTreeModel
     */
    public UsersTreeModel getUsersTreeModel() {
        return usersTreeModel;

    }

    /**
     * Fires a tab panel change for the user render context.
     * @param newContext TabRenderContext
     */
    public void update(TabRenderContext newContext) {
        // The given context is ignored; listeners always get this panel's own render context.
        fireTabPanelChange(userRenderContext);
    }

    /**
     * When the selection changes we update the form and issue a TabPanelChange.
     * @param e ListSelectionEvent
     */
    public void valueChanged(ListSelectionEvent e) {
        // Events are dropped while the load timer runs and while the selection is still adjusting.
        // A change is fired only when the new node differs from the render context's node, but the
        // toolbar actions are refreshed on every settled selection.
        if (checkTimer != null && checkTimer.isRunning()) {
            return;
        }
        if (!e.getValueIsAdjusting()) {
            currentTreeNode = null;
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            // Example: selecting row 3 gives a minimum and maximum of 3, so node 3 becomes
            // current. An empty selection gives a minimum of -1 and leaves the current node null.
            if (lsm.getMinSelectionIndex() >= 0 && lsm.getMinSelectionIndex() == lsm.getMaxSelectionIndex()) {
                currentTreeNode = tableModel.getNodeForRowIndex(lsm.getMinSelectionIndex());
            }
            // update the form if needed
            if (currentTreeNode != null) {
                if (currentTreeNode != userRenderContext.getContext()) {
                    userRenderContext.setContext(currentTreeNode);
                    fireTabPanelChange(userRenderContext);
                }
                // The delete, copy and paste actions each get a one-element list holding the
                // node's MH value. This method only ever disables the delete button, and only for
                // a node flagged as LS admin.
                UserTreeNode userNode = (UserTreeNode) currentTreeNode.getDataNode();
                Boolean isLSAdmin = (Boolean)userNode.getValueByAttrID(AttributeID.IS_LS_ADMIN_USER);
                List selectedObjList = Collections.singletonList(userNode.getMH());
                JToolBarButton btn= toolBar.getButton(DeleteUserAction.ACTION_COMMAND);
                JToolBarButton deleteBtn = btn;    
                DeleteUserAction deleteAction = (DeleteUserAction) btn.getAction();        
                deleteAction.setContext(selectedObjList);
                btn= toolBar.getButton(StandardLabels.COPY);
                CopyUsersAction copyAction = (CopyUsersAction) btn.getAction();                 
                copyAction.setContext(selectedObjList);
                btn= toolBar.getButton(StandardLabels.PASTE);
                PasteUsersAction pasteAction = (PasteUsersAction) btn.getAction(); 
                pasteAction.setContext(selectedObjList); 
                Integer mtype_id = (Integer) userNode.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                if (isLSAdmin != null && isLSAdmin.booleanValue()) { // can't delete LS Admin
                    if (deleteBtn.isEnabled()) { 
                        deleteBtn.setEnabled(false);
                    }                     
                }        
               
                // Selecting the root disables New User; any other node enables it, whether user or
                // group, since newUser falls back to a user's parent group.
                toolBar.setEnabled(NewUserAction.ACTION_COMMAND, (userNode == usersTreeModel.getRoot()) ? false : true);                 
            } else {
                // disable toolbar buttons
                toolBar.setEnabled(DeleteUserAction.ACTION_COMMAND, false);
                // With nothing selected, the four node actions are disabled and the render context
                // is cleared before listeners are told.
                toolBar.setEnabled(NewUserAction.ACTION_COMMAND, false); 
                toolBar.setEnabled(StandardLabels.COPY, false);
                toolBar.setEnabled(StandardLabels.PASTE, false);
                              

                // clear the current context in the userRenderContext
                userRenderContext.setContext(null);
                fireTabPanelChange(userRenderContext);
            }
            // Runs for every settled selection, empty or not, so the window context follows the
            // tree.
            changeWindowContext(usersTree, renderContext);

        }
    }

    /** @see com.rendato.spectrum.app.admin.client.util.ExpandUserPathListener */
    public boolean expandTreePath(TreePath treePath) {
        // Switches to this tab first, then expands the path's ancestors. It selects and scrolls
        // only when the path maps to a row; -1 from getRowForPath means it does not, and false is
        // returned. A null tree also gives false.
        boolean result = false;
        if (usersTree != null) {
            selectThisTab();
            usersTree.makeVisible(treePath);
            if (usersTree.getRowForPath(treePath) != -1) {
                usersTree.setSelectionPathAndScrollToVisible(treePath);
                result = true;
            }
        }
        return result;
    }

    public boolean expandTreePathWithFocusNode(TreePath treePath,
                                               Object focusNode) {
        // not implemented in the UsersTab
        return false;
    }

    /**
     * Method to create a new user 
     */
    public void newUser() {
        // Does nothing without a current node. The target group is that node itself when its model
        // type is the group value, and otherwise its parent's data node, such as the group holding
        // a selected user.
        AttributeTreeNode groupNode = null;
        if (currentTreeNode != null) {  
            AttributeTreeNode atn = currentTreeNode.getDataNode();  
            Integer mtypeID = (Integer)atn.getValueByAttrID(AttributeID.MTYPE_HANDLE);  
            if (mtypeID != null && mtypeID.intValue() == 402653184) {
                groupNode = atn;
            }
            else {
                groupNode = currentTreeNode.getParent().getDataNode();
            }
            
            ClientGlobalSecurityManager gsm = null;
            TableConfig tableConfig = null;
            // If the global security manager or the table-globalusers-config table config cannot
            // be obtained, the stack trace is printed and no dialog appears.
            try {
                gsm = (ClientGlobalSecurityManager) ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager", 
                                                                                    "global", 
                                                                                    context);
                TableModelRenderContext mrc = new ClientTableModelRenderContext();
                ParseContext pc = mrc.getEvaluationContext().getParseContext();
                TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
                tableConfig = tableConfigFactory.newInstance("table-globalusers-config", pc, appContext.getSubAppContext("admin"));
            } catch (Throwable t) {
                t.printStackTrace();
                return;
            }
    
            Component parent = JOptionPane.getFrameForComponent(this);
            final ClientGlobalSecurityManager gSecMgr = gsm;
            
            boolean selectAllUsers = true;
            List<Model> users = null;
            
            final BooleanHolder limitReached = new BooleanHolder();
            BooleanHolder canceled = new BooleanHolder();
            
            // Search and fetch repeat only when the fetch returned no list and limitReached is
            // set; the repeat opens the search dialog with Filter preselected instead of All.
            // Example: a first search for all users that sets limitReached and returns no list
            // loops once more. A returned list, or no list without the limit, ends the loop.
            while(true) {
                final AttributeFilterNode filterNode = getUserSearchFilter(selectAllUsers, canceled);
                // cancel/X button pressed in searching dialog, go home
                if (canceled.value) {
                    return;
                }
    
                users = getAllGlobalUsers(gSecMgr, filterNode, limitReached);
                // if searching was canceled, go home
                if (users != null || limitReached.value == false) {
                    break;
                }
    
                selectAllUsers = false;
            }
    
            // No list means the progress dialog was closed, an error was shown, or the manager
            // returned none; no selection dialog follows.
            if (users == null) {
                return;
            }
    
            List<Integer> attrIDList = new ArrayList<Integer>();
            attrIDList.add(1);
            attrIDList.add(2);
            attrIDList.add(3);
            attrIDList.add(4);
            
            // Users already in the map from getUsers are removed from the fetched list in place.
            // They are matched by attribute 1, the ID the search dialog offers under the model
            // name label, against the map's keys.
            Map<String,Model> currentUsers = gSecMgr.getUsers();
            Iterator<Model> iter = users.iterator();
            Model m;
            while(iter.hasNext()){
                m = iter.next();
                if (currentUsers.containsKey((String)m.getValueByAttrID(1))) {
                    iter.remove();
                }
            }
            
            DefaultAttributeTableModel atm = new DefaultAttributeTableModel(ArrayUtils.asList(ClientGlobalSecurityUpdate.GLOBAL_USER_ATTRS), users);
    
            JTablePanel panel = new JTablePanel(atm, tableConfig, context);
            JAttributeTable table = (JAttributeTable)panel.getTable();
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            table.getPreferredScrollableViewportSize();
            // The viewport is sized for 30 rows and about 80 characters of the table's font, and
            // the dialog cannot be resized.
            int maxHeight = 30 * table.getRowHeight();
            table.setPreferredScrollableViewportSize(new Dimension(
                ComponentUtils.getFontWidth(table) * 80, maxHeight));
    
            panel.autoSetColors(false);
            panel.addToolbar("North");
    
            JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog d = optionPane.createDialog(parent, ResourceManager.getString(UsersTabPanel.class, "selectUsers"));
            // Being modal, setVisible below blocks until the dialog is hidden, by a button or by a
            // table action.
            d.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
            d.setResizable(false);
            
            // center dialog on main window
            d.setLocationRelativeTo(parent);
    
            final BooleanHolder tableActionFired = new BooleanHolder();
            tableActionFired.value = false;
            
            // An action fired by the table counts as confirming: it records that and hides the
            // dialog without an OK press.
            table.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    tableActionFired.value = true;
                    d.setVisible(false);
    
                }
            });
            
            d.setVisible(true);
            d.dispose();
    
            // return value from dialog
            Object selectedValue = optionPane.getValue();
            List selectedRows = null;
            // Returns unless the dialog was confirmed by a table action or OK and at least one row
            // is selected. selectedRows is read only after confirmation, inside the second operand
            // of the OR.
            if (((tableActionFired.value == false) && (selectedValue == null || ((Integer) selectedValue).intValue() != JOptionPane.OK_OPTION))
                || ((selectedRows = panel.getSelectedRowObjects()) == null || selectedRows.size() <= 0)) {
                return;
            }
            
            // Each selected row's attribute 1 value is a name handed to the security manager.
            List<String> userNames = new ArrayList<String>();
            for(int i = 0;i<selectedRows.size();i++){
                m = (Model)selectedRows.get(i);
                userNames.add((String)m.getValueByAttrID(1));
            }
            
            // pass selected rows back to the global security manager
            addUsersToGroup(gSecMgr, userNames, (String)groupNode.getValueByAttrID(AttributeID.MODEL_NAME));
        }
    }

    /**
     * Shows a modal search dialog and returns a single-attribute filter or null. canceled is set
     * on every path: true when the dialog is closed or cancelled, false on OK. OK with All
     * selected gives null, which the caller passes on unchanged. OK with Filter selected maps the
     * chosen label back to its attribute ID, 1 to 4, and combines it with the typed text and the
     * comparison name.
     */
    private AttributeFilterNode getUserSearchFilter(boolean selectAllUsers, BooleanHolder canceled) {
        Component parent = JOptionPane.getFrameForComponent(this);
        TableLayout layout = new TableLayout(SEARCH_SIZES);
        JRadioButton allRB = new JRadioButton(ResourceManager.getString(UsersTabPanel.class, "all"));
        JRadioButton filterRB = new JRadioButton(ResourceManager.getString(UsersTabPanel.class, "filter"));
        ButtonGroup group = new ButtonGroup();
        group.add(allRB);
        group.add(filterRB);

        FontMetrics fm = allRB.getFontMetrics(allRB.getFont());
        // Column 1 is narrowed to the width of four spaces, so labels and fields in columns 2 and
        // 4 sit indented under the radio buttons, which span columns 1 to 4.
        layout.setColumn(1, fm.stringWidth("    "));
        JPanel panel = new JPanel(layout);
        panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED),
                                                         ResourceManager.getString(UsersTabPanel.class, "searchFor")));
        panel.add(allRB, "1,1,4,1");
        panel.add(filterRB, "1,3,4,3");
        JLabel attrLabel = new JLabel(ResourceManager.getString(AttributeValueInputWidget.class, "attrBtn"));
        panel.add(attrLabel, "2,5");

        // Keys are the localized labels shown in the combo box, so the selected label maps
        // straight back to its attribute ID; the combo lists them in the HashMap's key order.
        Map<String,Integer> attrMap = new HashMap<String,Integer>();
        String name = ResourceManager.getString("com.rendato.spectrum.app.util.render.ModelNameColumn");
        attrMap.put(name, new Integer(1));
        attrMap.put(ResourceManager.getString("com.rendato.spectrum.app.admin.client.FullName"), new Integer(2));
        attrMap.put(ResourceManager.getString("com.rendato.spectrum.app.admin.client.Dept"), new Integer(3));
        attrMap.put(ResourceManager.getString("com.rendato.spectrum.app.admin.client.Office"), new Integer(4));

        JComboBox attrCB = new JComboBox(attrMap.keySet().toArray());
        attrCB.setSelectedItem(name);
        panel.add(attrCB, "4,5");

        JLabel opLabel = new JLabel(ResourceManager.getString(AttributeFilterInputWidget.class, "compType"));
        panel.add(opLabel, "2,7");
        Object[] ops = {
            AttributeFilterInputWidget.TYPE_EQUALS, 
            AttributeFilterInputWidget.TYPE_HAS_SUBSTRING,
            AttributeFilterInputWidget.TYPE_HAS_PREFIX, 
            AttributeFilterInputWidget.TYPE_HAS_SUFFIX
        };
        JComboBox opCB = new JComboBox(ops);
        opCB.setSelectedItem(AttributeFilterInputWidget.TYPE_EQUALS);
        panel.add(opCB, "4,7");

        JLabel valueLabel = new JLabel(ResourceManager.getString(AttributeValueInputWidget.class, "valueLabel"));
        panel.add(valueLabel, "2,9");
        JTextField valueTF = new JTextField(20);
        panel.add(valueTF, "4,9");

        // Shared by both radio buttons: the filter widgets are enabled only when the event came
        // from the Filter button.
        ActionListener btnListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                boolean enable = (e.getSource() == filterRB);
                attrLabel.setEnabled(enable);
                attrCB.setEnabled(enable);
                opLabel.setEnabled(enable);
                opCB.setEnabled(enable);
                valueLabel.setEnabled(enable);
                valueTF.setEnabled(enable);
            }
        };
        allRB.addActionListener(btnListener);
        filterRB.addActionListener(btnListener);

        // doClick selects the button and also fires the listener, so the widgets start in the
        // matching enabled state.
        if (selectAllUsers) {
            allRB.doClick();
        } else {
            filterRB.doClick();
        }

        AttributeFilterNode filterNode = null;
        JOptionPane optionPane = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
        JDialog d = optionPane.createDialog(parent, ResourceManager.getString(UsersTabPanel.class, "searchTitle"));
        d.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        d.setResizable(false);
        d.setLocationRelativeTo(parent);
        d.setVisible(true);
        d.dispose();

        Object selectedValue = optionPane.getValue();
        // closing the dialog leaves no Integer value, which counts as cancel
        if (selectedValue instanceof Integer && ((Integer) selectedValue).intValue() == JOptionPane.OK_OPTION) {
            canceled.value = false;
            if (filterRB.isSelected()) {
                // The selected item is a ComparisonTypeItem, whose name becomes the filter
                // operator; the text is used as typed, even when empty.
                String op = ((AttributeFilterInputWidget.ComparisonTypeItem) opCB.getSelectedItem()).getName();
                filterNode = new AttributeFilterAttrNode(attrMap.get((String)attrCB.getSelectedItem()).intValue(),
                                                         valueTF.getText(), op);
            }
        } else {
            canceled.value = true;
        }

        return filterNode;
    }

    /**
     * Runs the manager query on the global thread pool while a modal progress dialog with a Cancel
     * button is shown. If the user closed the dialog, null is returned and the task's result is
     * not used. If an error text came back, it is shown and null is returned; otherwise the list
     * is returned as the manager gave it. limitReached is passed straight to the manager call for
     * the caller's loop.
     */
    private List<Model> getAllGlobalUsers(final ClientGlobalSecurityManager gSecMgr,
                                              final AttributeFilterNode filterNode, 
                                              final BooleanHolder limitReached) {
        List<Model> users = null;

        Component parent = JOptionPane.getFrameForComponent(this);
        final ProgressDialog pd = new ProgressDialog(parent,
                                                     ResourceManager.getString(UsersTabPanel.class, "retrieving"), 
                                                     true);
        pd.setCloseButtonText(StandardLabels.CANCEL);
        // A two-slot array lets the anonymous task hand back both the list and the error text
        // through a final local.
        final Object[] holder = new Object[2];
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                StringHolder error = new StringHolder();
                holder[0] = gSecMgr.getAllGlobalUsers(filterNode, error, limitReached);
                holder[1] = error.value;
                pd.stop();
            }

            public String getName() {
                return "getAllGlobalUsers";
            }
        });
        pd.show();
        
        if (!pd.wasClosed()) {
            if (holder[1] != null) {
                ActionUtils.showError(parent, (String)holder[1], ResourceManager.getString(UsersTabPanel.class, "searchTitle"));
            }
            else {
                users = (List<Model>) holder[0];
            }
        }

        return users;
    }

    /**
     * Adds the names to the group on a worker thread behind a modal progress dialog. The dialog is
     * stopped before errors are checked, and each returned error string becomes a line in an error
     * list dialog; an empty list shows nothing. The caller gets no result back.
     */
    private void addUsersToGroup(final ClientGlobalSecurityManager gSecMgr, 
                                 final List<String> userNames, 
                                 final String groupName) {
        Component parent = JOptionPane.getFrameForComponent(this);
        final ProgressDialog pd = new ProgressDialog(parent, StandardLabels.ADD, true);
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                List<String> errors = gSecMgr.addGlobalUsersToGroup(userNames, groupName);
                pd.stop();
                if (errors.size() > 0) {
                    ActionUtils.showMessageListDialog(errors.toArray(), StandardLabels.ADD, "", JOptionPane.ERROR_MESSAGE, parent);
                }
            }

            public String getName() {
                return "addUsersToGroup";
            }
        });
        pd.show();
    }

    /**
     * Create a new group
     */
    public void newGroup() {
        // set up the new group dialog 
        CreateGroupDialog d = new CreateGroupDialog(this, appContext);
        // Group creation is left entirely to CreateGroupDialog, which receives this panel and the
        // application context.
        d.setVisible(true);
    }
}
