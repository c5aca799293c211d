/*
 * Shows, as a detail subview of one model, which security groups hold access to it and lets an
 * operator grant or revoke that access. setupView picks the access attribute from the model's
 * type, then builds the toolbar and the table. A background task fills the table on first display
 * and on refresh, labelling each group row as wildcard, local or inherited. addUsers and
 * removeUsers edit a user's or group's comma-separated list of hex model handles through
 * saveAccess, then add or drop table rows only for saves that succeeded.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.admin.client.hierarchy.SelectUserDialog;
import com.rendato.spectrum.app.admin.client.hierarchy.UserTreeNode;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.spectrum.app.util.treetable.AttributeTreeNode;
import com.rendato.util.ArrayUtils;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.customer.CustomerManager;
import com.ca.sam.common.Customer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.omg.CORBA.BooleanHolder;

public class SecuritySubview extends JSummaryDetailsPanel implements DynamicViewExtension, ListSelectionListener {
    private static final long serialVersionUID = 1;
    
    /**
     * Set false on the first visible call to setVisible, so the initial background load runs once;
     * later reloads come only from refresh.
     */
    private boolean firstTime = true;
    private JTablePanel tablePanel;
    private DefaultAttributeTableModel tableModel;
    private TableConfig tableConfig;

    /**
     * Handle of the model this subview shows; its hex text from Long.toHexString (handle 0x5a1
     * gives "5a1") is the entry written to and removed from access lists.
     */
    private CsModelHandle viewMH;
    private CustomerManager customerManager;
    private Customer customer;
    private AbstractToolBar toolBar;
    /**
     * Attribute holding the comma-separated access list on user and group models; setupView may
     * switch it by model type, and every read and write of access lists in this class uses it.
     */
    private int accessAttributeID = AttributeID.ACCESS_XML;
    private ClientGlobalSecurityManager gSecMan;
    private ModelRepository modelRep;
    private ApplicationContext appContext;
    
    public SecuritySubview() {
        setLayout(new BorderLayout(5, 5));
    }
    
   /**
     * @see com.rendato.spectrum.app.topo.client.details.DynamicViewExtension#getAttributeList()
     */
    public List getAttributeList() {
      // Returns a new empty list on each call; this subview loads its own rows in
      // getUsersAndGroups.
      return new ArrayList();
    }
    
    public boolean setupView(ApplicationContext context, Model model) {
        // Any lookup failure is ignored and leaves the field null.
        try {
           gSecMan = (ClientGlobalSecurityManager) 
               ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager", "global", context);
           modelRep = (ModelRepository) 
               ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
        } catch (Throwable t) {
        }
        // The model type ID selects which access-list attribute is edited: 872415232 uses the
        // alert-queue list, 939524096 the customer list, and every other type keeps ACCESS_XML.
        if (model.getMH().getMTypeID() == 872415232) {
            accessAttributeID = AttributeID.ACCESS_ALERTQUEUES_XML;
        } else
        if (model.getMH().getMTypeID() == 939524096) {
            accessAttributeID = AttributeID.ACCESS_CUSTOMERS_XML;
            // Only this branch sets customer and customerManager; the parent-customer walk in
            // getUsersAndGroups runs only for the customer list and needs both.
            customer = new Customer(model);
        try {
           customerManager = (CustomerManager) 
               ContextFactory.getContextObject("com.ca.sam.client.customer.CustomerManager", "global", context);
        } catch (Throwable ignore) {
            }
        }
        viewMH = model.getMH();
        // The toolbar must exist before createTable, which appends the print, export and search
        // controls to it.
        createToolbar();
        // The table config and the user-selection dialog both use this "sam" sub-application
        // context, kept in appContext.
        createTable(context.getSubAppContext("sam"));
        return true;
    }
    
    public boolean displayRefreshButton() {
        return true;
    }
    
    private void createToolbar() {
        toolBar = new AbstractToolBar() {
            private static final long serialVersionUID = 1;
            
            // Dispatches on the action command set on each button; other commands do nothing.
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals(StandardLabels.ADD)) {
                    addUsers();
                } else
                if (e.getActionCommand().equals(StandardLabels.REMOVE)) {
                    removeUsers();
                }
            }
        };
        // add/remove buttons only for the default access list attribute
        if (accessAttributeID == AttributeID.ACCESS_XML) {
            toolBar.addButton(StandardLabels.ADD + "...",
                    StandardLabels.CREATE_ICON,
                    StandardLabels.CREATE_ROLLOVER_ICON,
                    StandardLabels.CREATE_DISABLED_ICON,
                    ResourceManager.getString(SecuritySubview.class, "addTT"),
                    StandardLabels.ADD,
                    null,
                    0);
            // Add is enabled here; Remove is switched on and off by valueChanged as the table
            // selection changes.
            toolBar.setEnabled(StandardLabels.ADD, true);
            toolBar.addButton(StandardLabels.REMOVE,
                    StandardLabels.REMOVE_ICON,
                    StandardLabels.REMOVE_ROLLOVER_ICON,
                    StandardLabels.REMOVE_DISABLED_ICON,
                    ResourceManager.getString(SecuritySubview.class, "remTT"),
                    StandardLabels.REMOVE,
                    null,
                    0);
        }
        toolBar.setBorderPainted(false);
        add(toolBar, BorderLayout.NORTH);
    }

    /**
     * Builds the table from table-securitysubview-config.xml with columns from USER_ATTRS and no
     * rows, and adds print, export and search controls to the toolbar. Any failure is logged and
     * the panel is left without a table, so tablePanel and tableModel may stay null.
     */
    private void createTable(ApplicationContext context) {
        appContext = context;
        try {
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory
                    .getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            tableConfig = tableConfigFactory.newInstance("table-securitysubview-config.xml", pc, context, "admin");
            tableModel = new DefaultAttributeTableModel(ArrayUtils.asList(ClientGlobalSecurityUpdate.USER_ATTRS), new ArrayList());
            tablePanel = new JTablePanel(tableModel, tableConfig, context);
            
            JAttributeTable table = (JAttributeTable) tablePanel.getTable();
            // Lets valueChanged keep the Remove button in step with the selection; dispose removes
            // this listener again.
            table.getSelectionModel().addListSelectionListener(this);
            tablePanel.setPrintableName(ResourceManager.getString("com.ca.sam.client.detail.SecurityTitle"));
            PrintButton pb = new PrintButton(this, (PrintableComponent) table);
            pb.setBackground(getBackground());
            pb.setForeground(getForeground());
            pb.setBorderPainted(false);
            toolBar.add(pb);
            TableExportButton exportButton = new TableExportButton(table);
            toolBar.add(exportButton);
            toolBar.addSeparator(new Dimension(5, 20));
            // Search works on the table's managed model; its width ranges from 30 to 200 pixels,
            // preferring 100.
            JTableSearchPanel searchPanel = new JTableSearchPanel(
                    (ManagedTableModel) table.getModel());
            searchPanel.setMaximumSize(new Dimension(200, 20));
            searchPanel.setMinimumSize(new Dimension(30, 20));
            searchPanel.setPreferredSize(new Dimension(100, 20));
            toolBar.add(searchPanel);
            ComponentUtils.setComponentsColors(toolBar, getBackground(), getForeground());
            tablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            add(tablePanel, BorderLayout.CENTER);
        } catch (Throwable t) {
            ErrorLog.logException("", t, true);
        }
    }
    
    /**
     * Writes accXML as the new access list of the named user or group through the security
     * manager, with remove telling it whether this is a removal. Returns true only when the update
     * returned no error string; an error string is shown under the given title.
     */
    private boolean saveAccess(final CsModelHandle mh, final String accXML, final String name, final boolean isUser, final String title, final boolean remove) {
       
        final ProgressDialog pd = new ProgressDialog(this, title);
        final BooleanHolder saved = new BooleanHolder();
        saved.value = false;

        // The update runs on the global thread pool while the progress dialog is shown; the
        // BooleanHolder carries the result back from that thread.
        ThreadPool.addToGlobalQueue(new ThreadTask()
        {
            @Override
            public void performTask()
            {
              String error = gSecMan.updateUserOrGroupAccess(mh, remove, name, accXML, isUser, accessAttributeID);
              saved.value = error == null;
              pd.stop();
              if (error != null) {
                  ActionUtils.showError(JOptionPane.getFrameForComponent(SecuritySubview.this), error, title);
              }
            } 

            @Override
            public String getName() {
                return "SecuritySubview";
            }
        });
        // saved.value is read once show() returns, so the result reflects the update only if
        // show() returns after the task's pd.stop(); until then it is still false.
        pd.show();
        return saved.value;
    }
    
    /**
     * Removes every entry exactly equal to commStr from accXML and saves the rest. Example:
     * "1a,5a1,2b,5a1" with commStr "5a1" gives "1a,2b"; keptCount puts commas only between kept
     * entries, so none leads. If nothing matches, the list is saved unchanged. accXML must not be
     * null.
     */
    private boolean removeAccess(CsModelHandle mh, String commStr, String accXML, String name, boolean isUser) {
       String[] entries = accXML.split(",");
       StringBuffer buf = new StringBuffer();
       int keptCount = 0;
       for (int i=0; i<entries.length; i++) {
           if (!entries[i].equals(commStr)) {
               if (keptCount != 0) {
                   buf.append(",");
               }
               buf.append(entries[i]);
               keptCount++;
           }  
       }
       return saveAccess(mh, buf.toString(), name, isUser, StandardLabels.REMOVE, true);
    }
    
    private void removeUsers() {
        // Confirmation comes before the selection is read, so cancelling ends the action with no
        // change.
        if (!WindowUtils.showConfirmDialog(this, 
                ResourceManager.getString(SecuritySubview.class, "confirmRem"),
                StandardLabels.REMOVE)) {
            return;
        }

        int[] rows = tablePanel.getTable().getSelectedRows();
        
        if (rows == null || rows.length == 0) {
            return;
        }
        
        ManagedTableModel mtm = tablePanel.getManagedTableModel();
        
        // Hex form of this view's handle, the entry to take out of each access list.
        String commStr = Long.toHexString(viewMH.getModelHandle());
        List allAccessList = new ArrayList();
        List inheritedList = new ArrayList();
        List rowsToRemove = new ArrayList();
        for (int i=0; i<rows.length; i++) {
            // Attribute 0x55550001 holds the source-type text that createRowModel stored in the
            // row.
            String sourceType = (String) mtm.getValueByAttrID(rows[i], 0x55550001);
            // only locally granted access can be removed here
            if (sourceType == null || sourceType.equals(ResourceManager.getString(SecuritySubview.class, "SourceType.Local"))) {
                String name = (String) mtm.getValueByAttrID(rows[i], AttributeID.MODEL_NAME);
                Number mtype = (Number) 
                    mtm.getValueByAttrID(rows[i], AttributeID.MTYPE_HANDLE);
                CsModelHandle mh = (CsModelHandle) mtm.getIdByRowIndex(rows[i]);
                // Type 335544320 picks the user map, any other type the group map; the record is
                // looked up by model name.
                boolean isUser = mtype.intValue() ==
                    335544320;
                Model m = isUser ? 
                   gSecMan.getUsers().get(name) : 
                   gSecMan.getGroups().get(name);
                 if (m != null) {
                     String accessXML = (String) m.getValueByAttrID(accessAttributeID);
                     // The row is queued for removal only if the save succeeded; a failed save or
                     // a name with no record leaves the row in place.
                     if (removeAccess(viewMH, commStr, accessXML, name, isUser)) {
                         rowsToRemove.add(mh);  
                     } 
                 }
            } else
            if (sourceType.equals(ResourceManager.getString(SecuritySubview.class, "SourceType.Inherited"))) {  
                inheritedList.add(mtm.getValueByAttrID(rows[i], AttributeID.MODEL_NAME));  
            } else {
                allAccessList.add(mtm.getValueByAttrID(rows[i], AttributeID.MODEL_NAME));
            }
        }
        // Rows are matched by id, the model handle taken from getIdByRowIndex.
        tableModel.removeRowsAndFire(rowsToRemove);
        if (allAccessList.size() > 0) {
            ActionUtils.showMessageListDialog(allAccessList.toArray(), 
                StandardLabels.REMOVE, 
                ResourceManager.getString(SecuritySubview.class, "noRemove"),
                1,
                this);
        }
        if (inheritedList.size() > 0) {
            ActionUtils.showMessageListDialog(inheritedList.toArray(), 
                StandardLabels.REMOVE, 
                ResourceManager.getString(SecuritySubview.class, "noRemoveInherited"),
                1,
                this);
        }
    }

    /**
     * Opens the user-selection dialog, then appends this view's hex handle to each chosen user's
     * or group's access list and adds a local row for each save that succeeds.
     */
    private void addUsers() {
        SelectUserDialog.UserFilter filter = new SelectUserDialog.UserFilter() {
            // Returns false only for a group found in the security manager whose super-user flag
            // is not true and that has no row in the table yet; users, super-user groups, names
            // not found and groups already listed return true.
            public boolean filter(UserTreeNode node) {
                boolean filter = true;
                String name = (String) node.getValueByAttrID(AttributeID.MODEL_NAME);
                Number mtype = (Number) node.getValueByAttrID(AttributeID.MTYPE_HANDLE);
                boolean isUser = mtype.intValue() == 335544320;
                Model userGroup = isUser ? 
                        gSecMan.getUsers().get(name) : 
                        gSecMan.getGroups().get(name);
                if (userGroup != null) {
                    String accessXML = (String) userGroup.getValueByAttrID(accessAttributeID);
                    Boolean isSuper = (Boolean) userGroup.getValueByAttrID(AttributeID.IS_SUPER_USER);
                    if (!isUser && (isSuper == null || !isSuper)) {
                        if (tableModel.getRowById(node.getMH()) < 0) {
                            filter = false;
                        }
                    }
                }
                return filter;
            }
        };
        SelectUserDialog d = new SelectUserDialog(this, 
                appContext,
                "", 
                true, 
                false, 
                filter, 
                ResourceManager.getString(SecuritySubview.class, "noUsers"));
        d.setVisible(true); 
        // Selected nodes are read once setVisible returns; null or empty means nothing is added.
        AttributeTreeNode[] selectedNodes = d.getSelectedNodes();
        if (selectedNodes != null && 
                selectedNodes.length > 0) {
            // Before access is granted, the view model's SECURITY_GROUP_FLAG is set to true if it
            // reads false; a null value is left unwritten.
            int[] readAttrs = new int[] {AttributeID.SECURITY_GROUP_FLAG};
            Model tm = modelRep.getModel(viewMH, readAttrs, (ModelListener) null);
            Boolean secGroupFlag = (Boolean) tm.getAt(0);
            if (secGroupFlag != null && !secGroupFlag.booleanValue()) {
                modelRep.writeModel(tm.getMH(), AttributeID.SECURITY_GROUP_FLAG, Boolean.TRUE, (ModelListener) null);
            }
            String commStr = Long.toHexString(viewMH.getModelHandle());
            List rowsToAdd = new ArrayList();
            for (int i=0; i<selectedNodes.length; i++) {
                String name = (String) selectedNodes[i].getValueByAttrID(AttributeID.MODEL_NAME);
                Number mtype = (Number) selectedNodes[i].getValueByAttrID(AttributeID.MTYPE_HANDLE);
                boolean isUser = mtype.intValue() == 335544320;
                Model userGroup = isUser ? 
                        gSecMan.getUsers().get(name) : 
                        gSecMan.getGroups().get(name);
                if (userGroup != null) {
                    String accessXML = (String) userGroup.getValueByAttrID(accessAttributeID);
                    // A missing list or one equal to "ADMIN" starts from empty, so the new entry
                    // replaces it. Example with handle 0x5a1: "3f00" becomes "3f00,5a1" and
                    // "ADMIN" becomes "5a1".
                    if (accessXML == null || "ADMIN".equals(accessXML)) {
                        accessXML = ""; //reset value
                    }
                    if (accessXML.length() > 0) {
                        accessXML += ",";
                    }
                    accessXML += commStr;
                    // A failed save adds no row for that entry; the remaining selected entries are
                    // still tried.
                    if (saveAccess(viewMH, accessXML, name, isUser, StandardLabels.ADD, false)) {
                         String sourceType = ResourceManager.getString(SecuritySubview.class, "SourceType.Local");
                         // The new row is marked local, with this view's hex handle as source id
                         // and an empty source name, and carries the updated list.
                         Model m = createRowModel(userGroup, sourceType, Long.toHexString(viewMH.getModelHandle()), "");
                         m.setValueByAttrID(accessAttributeID, accessXML);
                         rowsToAdd.add(m); 
                    }
                } 
            }
            // All successful rows are added in one call after the loop.
            tableModel.addRowsAndFire(rowsToAdd);
        }
    }
    
    /**
     * Copies every column attribute of gm into a new row keyed by gm's handle, then sets
     * attributes 0x55550001 to 0x55550003 to the source type, source id and source name. Returns
     * null when gm is null, and callers skip null rows.
     */
    private Model createRowModel(Model gm, String type, String ciid, String ciname) {
        Model returnval = null;
        if (gm != null) {
            AttributeColumnMap acm = tableModel.getAttrColumnMap();
            returnval = new Model(gm.getMH(), acm);
            List<Integer> attrs = acm.getAttributeList();
            for (Integer aid : attrs) {
                returnval.setAt(acm.getColumnIndex(aid), gm.getValueByAttrID(aid));
            }
            returnval.setValueByAttrID(0x55550001, type);
            returnval.setValueByAttrID(0x55550002, ciid);
            returnval.setValueByAttrID(0x55550003, ciname);
        }
        return returnval;
    }
    
    /**
     * Rebuilds the table off the event thread: reads this view's security string and every group's
     * access list, labels each group once as wildcard, local or inherited, and for the customer
     * list also adds groups that name a parent customer. The rows then replace the table contents
     * on the event thread.
     */
    private void getUsersAndGroups() {
        ThreadPool.addToGlobalQueue(new ThreadTask()
        {
            @Override
            public void performTask()
            {
                List rowList = new ArrayList();
                ArrayList<String> foundList = new ArrayList<String>();
                int[] readAttrs = new int[] {AttributeID.SECURITY_STRING};
                // A null model or value leaves the security string empty, which yields no
                // inherited matches.
                Model m = modelRep.getModel(viewMH, readAttrs, (ModelListener) null);
                String viewMHSecGrps = "";
                if (m != null && m.getAt(0) != null) {
                    viewMHSecGrps = (String) m.getAt(0);
                }
                // The security string is split on "|"; splitting "" yields one empty entry, which
                // the length check below skips.
                String[] secGrps = viewMHSecGrps.split("\\|");
                Map<String, Model> groups = gSecMan.getGroups();
                for (Model gm : groups.values()) {
                    String name = (String) gm.getValueByAttrID(AttributeID.MODEL_NAME);
                    String accessXML = (String) gm.getValueByAttrID(accessAttributeID);
                    Model rm = null;
                    String sourceType = "";
                    String sourceCIID = "";
                    String sourceMName = "";
                    // A list containing "ADMIN" anywhere makes a wildcard row with no source id;
                    // this is checked before the local match.
                    if (accessXML != null && accessXML.indexOf("ADMIN") >= 0) {
                        sourceType = ResourceManager.getString(SecuritySubview.class, "SourceType.Wildcard");
                        sourceCIID = "";
                        rm = createRowModel(gm, sourceType, sourceCIID, sourceMName);
                        if (rm != null) {
                            rowList.add(rm);
                        }
                    } else
                    if (accessXML != null && ("," + accessXML + ",").indexOf("," + Long.toHexString(viewMH.getModelHandle()) + ",") >= 0) {
                        // Locally found names are recorded so the customer walk below does not add
                        // them again.
                        foundList.add(name);
                        sourceType = ResourceManager.getString(SecuritySubview.class, "SourceType.Local");
                        sourceCIID = Long.toHexString(viewMH.getModelHandle());
                        rm = createRowModel(gm, sourceType, sourceCIID, sourceMName);
                        if (rm != null) {
                            rowList.add(rm);
                        }
                    } else {
                        if (secGrps != null && accessXML != null) {
                            for (int i=0; i<secGrps.length; i++) {     
                                // This test is a substring search of the whole list, not an entry
                                // match; only the first matching security-string entry makes a
                                // row, then the loop stops.
                                if (secGrps[i].length() > 0 && accessXML.indexOf(secGrps[i]) >= 0) {
                                    sourceType = ResourceManager.getString(SecuritySubview.class, "SourceType.Inherited");
                                    sourceCIID = secGrps[i];
                                    int[] attrs = new int[] {AttributeID.MODEL_NAME};
                                    // The handle is built from "0x" plus the entry, and that
                                    // model's name becomes the row's source name.
                                    Model sourceMdl = modelRep.getModel(
                                            CsModelHandle.fromURLString("0x"+sourceCIID),
                                            attrs, (ModelListener) null);
                                    sourceMName = (String) sourceMdl.getAt(0);
                                    rm = createRowModel(gm, sourceType, sourceCIID, sourceMName); 
                                    if (rm != null) {
                                        rowList.add(rm);
                                    }
                                    break;
                                }
                            }    
                        }
                    }
                }
                // walk up the customer hierarchy for access inherited from parent customers
                if (accessAttributeID == AttributeID.ACCESS_CUSTOMERS_XML) {
                    // Follows only the first parent at each level until a customer has none; each
                    // level adds groups whose list names that parent's handle exactly.
                    boolean hasParent = true;
                    Customer lclCustomer = customer;
                    CsModelHandle csm = null;
                    do {
                        csm = new CsModelHandle(lclCustomer.getCustomerID());
                        List<Customer> cList = customerManager.getParentCustomers(lclCustomer);
                        if (cList == null || cList.isEmpty()) {
                            hasParent = false;
                        } else {
                            lclCustomer = cList.get(0);
                            csm = new CsModelHandle(cList.get(0).getCustomerID());
                            for (Model gm : groups.values()) {
                                String name = (String) gm.getValueByAttrID(AttributeID.MODEL_NAME);
                                // A group already found locally or at a nearer parent is skipped,
                                // so the nearest source is the one shown.
                                if (foundList.contains(name)) {
                                    continue;
                                }
                                String accessXML = (String) gm.getValueByAttrID(accessAttributeID);
                                if (accessXML != null && ("," + accessXML + ",").indexOf("," + Long.toHexString(csm.getModelHandle()) + ",") >= 0) {
                                    foundList.add(name);
                                    String sourceType = ResourceManager.getString(SecuritySubview.class, "SourceType.Inherited");
                                    // The source id is the handle text with any "0x" removed, the
                                    // bare hex form the other rows use.
                                    String sourceCIID = csm.toString().replace("0x", "");
                                    int[] attrs = new int[] {AttributeID.MODEL_NAME};
                                    Model sourceMdl = modelRep.getModel(csm, attrs, (ModelListener) null);
                                    String sourceMName = (String) sourceMdl.getAt(0);
                                    Model rm = createRowModel(gm, sourceType, sourceCIID, sourceMName); 
                                    if (rm != null) {
                                        rowList.add(rm);
                                    }
                                }
                            }
                        }
                    } while (hasParent);
                }
                // Table changes are made on the event thread; removeAllRows comes first so a
                // refresh replaces rows rather than appending them.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        tableModel.removeAllRows();
                        tableModel.addRowsAndFire(rowList);
                    }
                });
            } 

            @Override
            public String getName() {
                return "SecuritySubview.getUsersAndGroups";
            }
        }
        );
    }
    
    /**
     * The first load waits until the panel is first shown.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (firstTime && visible) {
            firstTime = false;
            getUsersAndGroups();
        }
    }
    
    /**
     * Each refresh queues a full reload; the table is replaced when that task finishes.
     */
    public void refresh() {
        getUsersAndGroups();
    }
    
    /**
     * Ignores events while the selection is still adjusting, while a null event always updates.
     * Remove is enabled only while at least one row is selected.
     */
    public void valueChanged(ListSelectionEvent e) {
        if ((e == null || !e.getValueIsAdjusting())
                && tablePanel != null && tablePanel.getTable() != null) {
            toolBar.setEnabled(StandardLabels.REMOVE, tablePanel.getTable().getSelectedRowCount() > 0);
        }
    }
    
    /**
     * Clears the view handle and detaches the selection listener before the parent dispose;
     * expects createTable to have set tablePanel.
     */
    public void dispose() {
        viewMH = null;
        JTable table = tablePanel.getTable();
        if (table != null) {
            table.getSelectionModel().removeListSelectionListener(this);
        }
        super.dispose();
    }

}
