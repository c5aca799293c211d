package com.rendato.spectrum.app.admin.client.access;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.client.security.UserListener;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.widget.JHTMLPane;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.client.table.JModelTablePanel;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *  The "Alert Queues" access tab. Contains a JModelTablePanel to display the
 *  user's/group's alert queue access.
 */
public class AccessAlertQueuesGroupsTabPanel extends TabPanel implements ActionListener, ListSelectionListener, UserListener, Disposable {

    private static final long serialVersionUID = 1L;
    private ApplicationContext appContext;
    private JPanel panel;
    private CsModelHandle contextMH; // the user/group that is being edited
  
    private JButton allAccessBtn;
    private JButton noAccessBtn;
    private JButton removeBtn;
    private UserSecurityManager userSec;
    private ClientGlobalSecurityManager gSecMan;
    
    private JTableSearchPanel tableSearch; // table search panel
    private JModelTablePanel tablePanel;
    private String contextName;
    private String currentAccess;
    private boolean isUser;
    
    List<CsModelHandle> mhList;
    List<CsModelHandle> mhListAll;
    /**
     * Writes go through accessType, but reads use the literal 76409, so both must change together.
     */
    protected int accessType = AttributeID.ACCESS_ALERTQUEUES_XML; // alert queues access attribute
    protected int modelType = 872415232; // alert queue model type

    public AccessAlertQueuesGroupsTabPanel(ApplicationContext context, String id) {
        super(context, id);
        this.appContext = context;

        try {
            userSec = (UserSecurityManager) ContextFactory.getContextObject(
                                                "com.rendato.UserSecurityManager",
                                                "global",
                                                appContext);

            gSecMan = (ClientGlobalSecurityManager) ContextFactory.getContextObject(
                                                        "com.rendato.ClientGlobalSecurityManager",
                                                        "global",
                                                        appContext);

        } catch(Exception ex) {
        }
            
        setLayout(new BorderLayout(5, 5));
        
        /*
            TOP PANEL
        */

        // 'top' panel
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));

        // allAccess button
        allAccessBtn = new JButton(ResourceManager.getString(AccessAlertQueuesGroupsTabPanel.class, "allAccess"));
        allAccessBtn.addActionListener(this);
        // All three buttons start disabled; update() and createPanel() enable them only once a
        // model is selected and canEdit() allows it.
        allAccessBtn.setEnabled(false);
        allAccessBtn.setToolTipText(ResourceManager.getString(AccessAlertQueuesGroupsTabPanel.class, "allAccessTT"));
        topPanel.add(allAccessBtn);
        topPanel.add(Box.createHorizontalStrut(5));
        
        // noAccess button
        noAccessBtn = new JButton(ResourceManager.getString(AccessAlertQueuesGroupsTabPanel.class, "noAccess"));
        noAccessBtn.addActionListener(this);
        noAccessBtn.setEnabled(false);
        noAccessBtn.setToolTipText(ResourceManager.getString(AccessAlertQueuesGroupsTabPanel.class, "noAccessTT"));
        topPanel.add(noAccessBtn);
        topPanel.add(Box.createHorizontalStrut(5));
        
        // remove button
        removeBtn = new JButton(StandardLabels.REMOVE);
        removeBtn.addActionListener(this);
        removeBtn.setEnabled(false);
        removeBtn.setToolTipText(ResourceManager.getString(AccessAlertQueuesGroupsTabPanel.class, "removeTT"));
        topPanel.add(removeBtn);
        topPanel.add(Box.createGlue());
        
        // table search panel
        tableSearch = new JTableSearchPanel();
        // Search stays off until a table exists; createPanel() hands it the table's managed model.
        tableSearch.setEnabled(false);
        topPanel.add(tableSearch);
        
        add(topPanel, BorderLayout.NORTH);

        /* 
            PANEL WITH TABLE 
        */
        
        // nested panel to contain message or table
        panel = new JPanel();
        // This panel holds at most one child: the message pane or the table. createPanel() always
        // clears it before adding.
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        
        add(panel, BorderLayout.CENTER);

    }
    
    /**
     * Clears all data from this component.
     */
    public void clear() {
        // Stop update notifications first, so userChanged() cannot rebuild a panel that is being
        // cleared.
        gSecMan.removeUserListener(this);
        
        clearPanel();
    }

    /**
     * Remove all children from panel
     */
    private void clearPanel() {
        if (tablePanel != null) {
            // Detach from the old table's selection model, so a disposed table no longer drives
            // valueChanged().
            tablePanel.getTable().getSelectionModel().removeListSelectionListener(this);
        }
        // Walk backwards because each removal shifts later indices down; every removed child is
        // also disposed.
        for (int i = panel.getComponentCount()-1; i >= 0; i--) {
            Component c = panel.getComponent(i);
            panel.remove(c);
            Disposer.dispose(c);
        }
        tableSearch.setManagedTableModel(null);
        // A null currentAccess makes userChanged() ignore updates until createPanel() reads the
        // attribute again.
        currentAccess = null;
    }

    /**
     * Clean up when tab is destroyed
     */
    @Override
    public void dispose() {
        gSecMan.removeUserListener(this);
        Disposer.defaultDispose(this);
        allAccessBtn.removeActionListener(this);
        allAccessBtn = null;
        noAccessBtn.removeActionListener(this);
        noAccessBtn = null;
        removeBtn.removeActionListener(this);
        removeBtn = null;
        panel = null;
        Disposer.dispose(tableSearch);
    }

    /**
     * Update the context for the tab.
     */
    @Override
    public void update(TabRenderContext context) {
        // selected model handle, name and model type
        CsModelHandle selectedMH = (CsModelHandle) context.getAttrValue(AttributeID.SELECTED_MH);
        if (selectedMH != null) {
            contextName = (String) context.getAttrValue(AttributeID.MODEL_NAME);
            contextMH = selectedMH;
            Number mtype = (Number) context.getAttrValue(AttributeID.MTYPE_HANDLE);
            // isUser goes to updateUserOrGroupAccess on every write; any other model type is
            // treated as a group.
            isUser = (mtype.intValue() == 335544320);
            createPanel();
            
            // listen for access changes to current group
            gSecMan.addUserListener(this);
        } else {
            // With no selection, the current content stays on screen, but nothing can be edited.
            allAccessBtn.setEnabled(false);
            noAccessBtn.setEnabled(false);
            removeBtn.setEnabled(false);
        }
    }

    /**
     * Show message instead of table.
     */
    private void addMessagePanel(String tag) {   
        // noAccessBtn is left to the caller, because in the all-access case it must stay usable.
        JHTMLPane label = new JHTMLPane();
        label.setText(ResourceManager.getString(AccessAlertQueuesGroupsTabPanel.class, tag));
        // enlarge font by one point
        Font font = label.getFont();
        // For example, a 12pt font becomes 13pt.
        label.setFont(font.deriveFont(font.getSize2D()+1f));
        label.setAlignmentX(Component.LEFT_ALIGNMENT);
        JScrollPane pane = new JScrollPane(label);
        panel.add(pane);
        tableSearch.setEnabled(false);
        removeBtn.setEnabled(false);
        allAccessBtn.setEnabled(false);
    }
    
    /**
     * Create panel with the models that have access.
     */
    private void createPanel() {
        // Access value rules: "ADMIN" means all alert queues, otherwise it is a comma-separated
        // list of hex model handles, and empty or missing means none.
        clearPanel();
        currentAccess = null;
        
        Model model = gSecMan.getModelByMH(contextMH);
        if (model == null) {
            addMessagePanel("noModel");
            noAccessBtn.setEnabled(false);
            return;
        }
        currentAccess = (String) model.getValueByAttrID(AttributeID.ACCESS_ALERTQUEUES_XML);
        if (currentAccess == null) {
            // A missing attribute counts as no access; "".split(",") gives one empty entry, which
            // the loop skips.
            currentAccess = "";
        }
        if ("ADMIN".equals(currentAccess)) {
            addMessagePanel("hasAllAccess");
            noAccessBtn.setEnabled(canEdit());
            
        } else {
        
            // get list of modelhandles of models with access
            List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
            // For example, "a1, 3f," yields handles 0xa1 and 0x3f; blank entries are skipped. A
            // non-hex entry throws NumberFormatException here, outside the try below.
            String[] sa = currentAccess.split(",");
            for(int i = 0; i < sa.length; i++) {
                String s = sa[i].trim();
                if (!s.isEmpty()) {
                    CsModelHandle mh = new CsModelHandle(Long.parseLong(s, 16));
                    mhList.add(mh); 
                }
            }
                                    
            try {
                 // use attrConfig and tableConfig that will display the appropriate columns for our modelType
                 ClientAttributeConfig attrConfig = (ClientAttributeConfig) ContextFactory.getContextObject(
                                                                            "com.rendato.util.attribute.attrConfig",
                                                                            "application",
                                                                            appContext);

                 TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();                   
                 ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

                 TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                                                                            "com.rendato.util.table.config.tableConfigFactory",                           
                                                                            "sub-application",
                                                                            appContext);
                
                 TableConfig tableConfig = tableConfigFactory.newInstance("table-access-alertqueues-modelslist-config",
                                                                            pc,
                                                                            appContext.getSubAppContext("admin"));

                 // use ModelList backend model so only the listed models show up in the table
                 ClientModelListTableModel backEndModel = new ClientModelListTableModel(
                                                                new ArrayList<>(), 
                                                                attrConfig, 
                                                                10, 
                                                                false);

                 tablePanel = new JModelTablePanel(backEndModel, 
                                                   tableConfig, 
                                                   appContext, 
                                                   ResourceManager.getString(AccessAlertQueuesGroupsTabPanel.class, "tabTitle"));
                    
                 tablePanel.getTable().getSelectionModel().addListSelectionListener(this);
   
                 // add the selected models to the backEndModel (appears only those models in table)
                 backEndModel.addModels(mhList);
             
                 panel.add(tablePanel);
                 tablePanel.setVisible(true);
                 tableSearch.setManagedTableModel(tablePanel.getManagedTableModel());
                 tableSearch.setEnabled(true);
                 tablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            
            } catch (Exception e) {
                // Any setup failure leaves the panel empty, but the buttons are still set below.
                e.printStackTrace();
            }
            
            boolean canEdit = canEdit();
            allAccessBtn.setEnabled(canEdit);
            // No Access is offered only when at least one handle is listed, since an empty list
            // already means no access.
            noAccessBtn.setEnabled(mhList.size() > 0 && canEdit);
        }

        // Children were added or removed, so the layout must be recomputed before repainting.
        panel.revalidate();
        panel.repaint();
    }

    /**
     * Indicates whether the current access can be edited.  If the current context
     * is for a user (not a group) with the superuser flag set, the access cannot
     * be edited.  Additionally, if the current user doesn't have the capability
     * (general) to edit users' access, editing is disabled.
     */
    private boolean canEdit() {
        // Editing needs an existing model, the manage-users privilege, and no superuser flag on
        // the edited model.
        boolean enable = false;              
        Model m = gSecMan.getModelByMH(contextMH);
        if (m != null) {
            enable = userSec.hasPrivilege("admin", "manage-users");
            if (enable) {
                // superuser flag
                Boolean isSuper = (Boolean) m.getValueByAttrID(AttributeID.IS_SUPER_USER);
                // A missing flag counts as not superuser, so groups without the attribute stay
                // editable.
                enable = isSuper == null ? true : !isSuper;
            }
        }
        
        return enable;
    }
    
    /**
     * Handles the all access, remove and no access buttons.
     */
    public void actionPerformed(ActionEvent e) {   
        if (e.getSource() == allAccessBtn) {            
            
                if (WindowUtils.showConfirmDialog(this, 
                                ResourceManager.getString(AccessAlertQueuesGroupsTabPanel.class, "allAccessPrompt"), 
                    StandardLabels.CONFIRM)) {                   
                    // "ADMIN" replaces the whole list; no handles are added or removed
                    // individually.
                    writeAccessString(null, null, "ADMIN", ResourceManager.getString(AccessGroupsTabPanel.class, "allAccess"), accessType);
            }
        } else if (e.getSource() == removeBtn) {    
            removeAccess();              
        } else if (e.getSource() == noAccessBtn) {
                if (WindowUtils.showConfirmDialog(this, 
                                ResourceManager.getString(AccessAlertQueuesGroupsTabPanel.class, "noAccessPrompt"), 
                    StandardLabels.CONFIRM)) {
                    // The empty string clears every entry.
                    writeAccessString(null, null,  "", ResourceManager.getString(AccessGroupsTabPanel.class, "noAccess"), accessType);
            }
        }   
    }
    
    /*
     * Removes selected models from list
     */
    private void removeAccess() {
        if (!ActionUtils.confirmRemove(contextName, this)) {
            return;
        }
        // The list is rebuilt from the model's current value rather than currentAccess, so entries
        // changed since the table was built are kept.
        Model model = gSecMan.getModelByMH(contextMH);
        if (model == null) {
            return;
        }
        String accessStr = (String) model.getValueByAttrID(AttributeID.ACCESS_ALERTQUEUES_XML);
        // LinkedHashSet keeps the stored order and drops duplicate entries.
        Set<String> accessSet = new LinkedHashSet<String>();
        String[] sa = accessStr.split(",");
        for(int i = 0; i < sa.length; i++) {
            accessSet.add(sa[i].trim());
        }
        List<CsModelHandle> mhList = tablePanel.getSelectedModelHandles();
        for (int i = 0; i < mhList.size(); i++) {
            // This matches only stored entries written exactly as toHexString writes them:
            // lowercase, with no leading zeros. For example, handle 0xA1 becomes "a1".
            String commStr = Long.toHexString(mhList.get(i).getModelHandle());
            accessSet.remove(commStr);
        }        
        // Rejoin without spaces; for example, {a1, 3f} gives "a1,3f". Removing every entry writes
        // an empty string.
        StringBuffer buf = new StringBuffer();
        int count = 0;
        for (String a : accessSet) {
            if (count != 0) {
                buf.append(",");
            }
            buf.append(a);
            count++;
        }
        accessStr = buf.toString();
        // Removed handles are sent as mhListToRemove along with the new full string.
        writeAccessString(null, mhList, accessStr, StandardLabels.REMOVE, accessType);      
    }

    /**
     * Write access to the server in a background thread.
     * @param accessStr permission string to be written
     */
    private void writeAccessString(final List<CsModelHandle> mhListToWrite, final List<CsModelHandle> mhListToRemove, final String accessStr, final String title, final int accessType) {
        
        // start a progress dialog
        final ProgressDialog pd = new ProgressDialog(this, title, true);
        
        // The server call runs on a pool thread, not the caller's thread. The dialog is stopped
        // whether or not an error came back.
        ThreadPool.addToGlobalQueue(new ThreadTask() {           
            @Override
            public void performTask() {
                // write the access to the server
                String error = gSecMan.updateUserOrGroupAccess(mhListToWrite, mhListToRemove, contextName, accessStr, isUser, accessType);
                
                pd.stop();
                
                if (error != null) {
                    ActionUtils.showError(JOptionPane.getFrameForComponent(AccessAlertQueuesGroupsTabPanel.this),
                                          error,
                                          title);
                }
            }

            @Override
            public String getName() {
                return "AccessAlertQueuesGroupsTabPanel";
            }
        });

        pd.show();
    }
    
    /**
     * Recreate the tab if the access changes.
     */
    public void userChanged(ClientGlobalSecurityUpdate update) {
        // get current alert queues access
        Model model = gSecMan.getModelByMH(contextMH);
        if (model != null) {
            String accessStr = (String) model.getValueByAttrID(AttributeID.ACCESS_ALERTQUEUES_XML);
            // Rebuild only when the stored value differs from what is shown. A null currentAccess,
            // after clearing or with no model, ignores updates.
            if (currentAccess != null && !currentAccess.equals(accessStr)) {
                createPanel();
            }
        }
    }
    
    /** 
     * this gets called when table selection changes 
     */
    public void valueChanged(ListSelectionEvent e) {
        // Skip intermediate events while the selection is still adjusting; tablePanel is null
        // until the first table is built.
        if (!e.getValueIsAdjusting() && tablePanel != null) {
            removeBtn.setEnabled(canEdit() && tablePanel.getTable().getSelectedRowCount() > 0);
        }
    }
}
