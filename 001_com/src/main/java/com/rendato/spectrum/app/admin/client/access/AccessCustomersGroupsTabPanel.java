/*
 * Swing tab panel that shows and edits which customer models a selected user or group may access.
 * The access list is a string attribute on the viewed model. "ADMIN" means all access; anything
 * else is a comma-separated list of hex model handles. update records the selected handle and
 * calls createPanel, which reads the model from the global security manager and shows either a
 * message or a searchable table of the listed handles. The buttons write a new access string on a
 * background thread through the security manager, and userChanged rebuilds the panel when the
 * stored string no longer matches currentAccess.
 */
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
     * Listens to its own buttons, the table's row selection and security-manager user updates, so
     * clear and dispose must unregister from the security manager.
     */
    public class AccessCustomersGroupsTabPanel extends TabPanel implements ActionListener, ListSelectionListener, UserListener, Disposable {

    private static final long serialVersionUID = 1L;
    /**
     * Kept for the context-object lookups in createPanel and for handing to the table panel.
     */
    private ApplicationContext appContext;
    //Panel consists of createPanel (individual to each specific selected node);
    // it will get created by the "update" method
    private JPanel panel;
    /**
     * Handle of the user or group being viewed. It is set by update and read by createPanel,
     * canEdit, removeAccess and userChanged.
     */
    private CsModelHandle contextMH;
    private JButton allAccessBtn;
    private JButton noAccessBtn;
    private JButton removeBtn;
    
    private UserSecurityManager userSec;
    private ClientGlobalSecurityManager gSecMan;
    
    private JTableSearchPanel tableSearch;
    private JModelTablePanel tablePanel;
    
    private String contextName;
    /**
     * Access string that the panel last rendered, with "" for no access. null means nothing is
     * displayed, and userChanged then skips rebuilding.
     */
    private String currentAccess;
    /**
     * Passed through to updateUserOrGroupAccess so the security manager knows whether contextName
     * is a user or a group.
     */
    private boolean isUser;
    
    List<CsModelHandle> mhList, mhListAll;
    
    /**
     * Passed as the accessType argument of every write, so a subclass can point the writes at
     * another attribute.
     */
    protected int accessType = AttributeID.ACCESS_CUSTOMERS_XML;
    protected int modelType = 939524096;

    public AccessCustomersGroupsTabPanel(ApplicationContext context, String id) {
        super(context, id);
        this.appContext = context;
        
        try {
            // Both managers come from the "global" context scope. If the lookup throws, the
            // exception is ignored and the fields stay null.
            userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", appContext);
            gSecMan = (ClientGlobalSecurityManager)ContextFactory.getContextObject("com.rendato.ClientGlobalSecurityManager", "global", appContext);
        } catch (Exception e) {}
        
        setLayout(new BorderLayout(5, 5));
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));

        allAccessBtn = new JButton(ResourceManager.getString(AccessCustomersGroupsTabPanel.class, "allAccess"));
        allAccessBtn.addActionListener(this);
        // All three buttons start disabled; createPanel, addMessagePanel and valueChanged decide
        // later whether editing is allowed.
        allAccessBtn.setEnabled(false);
        allAccessBtn.setToolTipText(ResourceManager.getString(AccessCustomersGroupsTabPanel.class, "allAccessTT"));
        topPanel.add(allAccessBtn);
        topPanel.add(Box.createHorizontalStrut(5));
        
        noAccessBtn = new JButton(ResourceManager.getString(AccessCustomersGroupsTabPanel.class, "noAccess"));
        noAccessBtn.addActionListener(this);
        noAccessBtn.setEnabled(false);
        noAccessBtn.setToolTipText(ResourceManager.getString(AccessCustomersGroupsTabPanel.class, "noAccessTT"));
        topPanel.add(noAccessBtn);
        
        topPanel.add(Box.createHorizontalStrut(5));
        
        removeBtn = new JButton(StandardLabels.REMOVE);
        removeBtn.addActionListener(this);
        removeBtn.setEnabled(false);
        removeBtn.setToolTipText(ResourceManager.getString(AccessCustomersGroupsTabPanel.class, "removeTT"));
        topPanel.add(removeBtn);
        
        topPanel.add(Box.createGlue());
        
        tableSearch = new JTableSearchPanel();
        tableSearch.setEnabled(false);  // do not enable this until we actually have something to search over
        topPanel.add(tableSearch);

        add(topPanel, BorderLayout.NORTH);
        
        //Component in {Center} will get destroyed (if it exists) & recreated 
        // by createPanel
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        add(panel, BorderLayout.CENTER);
    }
    
    @Override
    public void clear() {
        // Stops security updates from rebuilding this panel once the tab is cleared.
        gSecMan.removeUserListener(this);
        clearPanel();
    }
    
    private void clearPanel() {
            if(tablePanel != null) { //are we coming out of all access state
                // Detaching from the old table keeps a stale selection model from driving
                // removeBtn.
                tablePanel.getTable().getSelectionModel().removeListSelectionListener(this);
            }
            // Walks backwards so removing a component does not shift the indices still to be
            // visited.
            for (int i = panel.getComponentCount() - 1; i >= 0; i--) {
                Component c = panel.getComponent(i);
                panel.remove(c);
                Disposer.dispose(c);
            }
            // Unhooks the search box from the table model that was just disposed.
            tableSearch.setManagedTableModel(null);
            
            currentAccess = null; // We're not currently displaying anything
    }
    
    public void dispose() {
        gSecMan.removeUserListener(this);
        // Listener removal comes first, so no userChanged call can reach createPanel while fields
        // are being nulled.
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
* The component has just been added or selected.
    *
    * @param context The tab attributes for this component.
    */
    public void update(TabRenderContext context) {
        // A selection with no handle keeps the previous contextMH and content and only disables
        // the editing buttons.
        CsModelHandle selectedMH = (CsModelHandle)context.getAttrValue(AttributeID.SELECTED_MH);
        if (selectedMH != null) {
            contextName = (String)context.getAttrValue(AttributeID.MODEL_NAME);
            contextMH = selectedMH;
            Number mtype = (Number)context.getAttrValue(AttributeID.MTYPE_HANDLE);
            // isUser is true only when the model type handle equals the constant tested here; it
            // selects user or group handling in the write.
            isUser = mtype.intValue() == 335544320;
    
            createPanel();
            
            // Registered after the first build, so userChanged always has a currentAccess to
            // compare against.
            gSecMan.addUserListener(this);
        }
        else {
            allAccessBtn.setEnabled(false);
            noAccessBtn.setEnabled(false);
            removeBtn.setEnabled(false);
        }
    }
    
    /***
       * Add message type panels with given tag as string
       * @param tag from properties
       */
      private void addMessagePanel(String tag) {
          JHTMLPane label = new JHTMLPane();
          label.setText(ResourceManager.getString(AccessCustomersGroupsTabPanel.class, tag));
          Font font = label.getFont();
          // Message text is shown one point larger than the pane's default font.
          label.setFont(font.deriveFont(font.getSize2D() + 1.0F));
          label.setAlignmentX(Component.LEFT_ALIGNMENT);
          
          JScrollPane pane = new JScrollPane(label);
          panel.add(pane);
          
          // A message replaces the table, so search, remove and all-access are switched off; each
          // caller sets noAccessBtn itself.
          tableSearch.setEnabled(false);
          removeBtn.setEnabled(false);
          allAccessBtn.setEnabled(false);
      }
    
    private void createPanel() {
        clearPanel();
        currentAccess = null; // We're not currently displaying anything
        
        Model model = gSecMan.getModelByMH(contextMH);
        // Without a model there is nothing to edit, so every button stays off and currentAccess
        // stays null.
        if (model == null) {
            addMessagePanel("noModel");
            noAccessBtn.setEnabled(false);
            return;
        } 
        
        currentAccess = (String)model.getValueByAttrID(AttributeID.ACCESS_CUSTOMERS_XML);
        // A missing attribute is treated as an empty list, which gives an empty table and no
        // no-access option.
        if (currentAccess == null) {
            currentAccess = "";
        }
        
        // "ADMIN" is the all-access marker; no table is shown, and only revoking everything is
        // offered.
        if ("ADMIN".equals(currentAccess)) {
            addMessagePanel("hasAllAccess");
            noAccessBtn.setEnabled(canEdit());
        }
        else {
            List<CsModelHandle> mhList = new ArrayList();
            // Example: "1a2b, ff" splits into "1a2b" and " ff", which after trimming give handles
            // 6699 and 255. Empty pieces from "" or ",," are skipped. Each entry must be hex,
            // because parseLong runs outside the try block.
            String[] sa = currentAccess.split(",");
            for (int i = 0; i < sa.length; ++i) {
                String s = sa[i].trim();
                if (!s.isEmpty()) {
                    CsModelHandle mh = new CsModelHandle(Long.parseLong(s, 16));
                    mhList.add(mh);
                }
            }
            
            try {
                // Any failure while building the table is printed, and the panel is left without a
                // table. The buttons below are still set.
                ClientAttributeConfig attrConfig = (ClientAttributeConfig) ContextFactory.getContextObject("com.rendato.util.attribute.attrConfig", "application", appContext);
                TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
                ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
              TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext);
              TableConfig tableConfig = tableConfigFactory.newInstance("table-access-customers-modelslist-config", pc, appContext.getSubAppContext("admin"));

              ClientModelListTableModel backEndModel = new ClientModelListTableModel(new ArrayList(), attrConfig, 10, false);
              tablePanel = new JModelTablePanel(backEndModel, tableConfig, appContext,
                      ResourceManager.getString(AccessCustomersGroupsTabPanel.class, "tabTitle"));
              // Row selection drives removeBtn through valueChanged.
              tablePanel.getTable().getSelectionModel().addListSelectionListener(this);

              // Handles are added after the panel is built, so the table fills from the model
              // list.
              backEndModel.addModels(mhList);
              panel.add(tablePanel);
              tablePanel.setVisible(true);

              // Search is enabled only once there is a table model to search over.
              tableSearch.setManagedTableModel(tablePanel.getManagedTableModel());
              tableSearch.setEnabled(true);
              tablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            }
            catch(Exception e){
                e.printStackTrace();
            }
            
            // All-access needs only edit rights. No-access also needs at least one listed handle.
            // removeBtn waits for a selection.
            boolean canEdit = canEdit();
            allAccessBtn.setEnabled(canEdit);
            noAccessBtn.setEnabled(mhList.size() > 0 && canEdit);
        }
        
        // Revalidate and repaint are needed because components were swapped while the panel was
        // showing.
        panel.revalidate();
        panel.repaint();
    }
    
    // enable functionality that can modify permissions when:
    // the current user may manage users
    // The user being viewed is not a super user
    private boolean canEdit() {
        // Editing is allowed only if the model exists, the current user holds admin/manage-users,
        // and the viewed model is not flagged super user. A missing flag counts as not super.
        boolean enable = false;
        Model m = gSecMan.getModelByMH(contextMH);
        if (m != null && userSec.hasPrivilege("admin", "manage-users")) {
            Boolean isSuper = (Boolean) m.getValueByAttrID(AttributeID.IS_SUPER_USER);
            enable = isSuper == null || !isSuper;
        }
        return enable;
    }
    
    public void actionPerformed(ActionEvent e) {
        // Both bulk actions ask for confirmation, then write "ADMIN" or "" as the whole new access
        // string. Their progress titles come from AccessGroupsTabPanel resources.
        if (e.getSource() == allAccessBtn) {
            if (WindowUtils.showConfirmDialog(this,
                    ResourceManager.getString(AccessCustomersGroupsTabPanel.class, "allAccessPrompt"),
                    StandardLabels.CONFIRM)) {
                writeAccessString(null, null, "ADMIN", 
                        ResourceManager.getString(AccessGroupsTabPanel.class, "allAccess"), accessType);
            }
        }
        else if(e.getSource() == removeBtn) {
            removeAccess();
        }
        else if (e.getSource() == noAccessBtn) {
            if (WindowUtils.showConfirmDialog(this,
                    ResourceManager.getString(AccessCustomersGroupsTabPanel.class, "noAccessPrompt"),
                    StandardLabels.CONFIRM)) {
                writeAccessString(null, null, "", 
                        ResourceManager.getString(AccessGroupsTabPanel.class, "noAccess"), accessType);
            }
        }
    }
    
    private void removeAccess() {
        // Nothing is changed unless the user confirms removal for contextName.
        if(!ActionUtils.confirmRemove(contextName, this)){
            return;
        }
    
        Model model = gSecMan.getModelByMH(contextMH);
        if (model == null) {
            return;
        }
        String accessStr = (String)model.getValueByAttrID(AttributeID.ACCESS_CUSTOMERS_XML);
        
        // LinkedHashSet keeps the stored order and collapses duplicate entries after trimming.
        Set<String> accessSet = new LinkedHashSet();
        String[] sa = accessStr.split(",");
        for (int i = 0; i < sa.length; ++i) {
            accessSet.add(sa[i].trim());
        }
        List<CsModelHandle> mhList = this.tablePanel.getSelectedModelHandles();
        for (int i = 0; i < mhList.size(); ++i) {
            // toHexString gives lowercase hex without padding, so handle 255 removes "ff" but
            // would leave a stored "FF" or "0ff" in place.
            String commStr = Long.toHexString(mhList.get(i).getModelHandle());
            accessSet.remove(commStr);
        }
        
        // Rejoins with bare commas. Example: "1a2b, ff" with handle 255 selected becomes "1a2b".
        StringBuffer buf = new StringBuffer();
        int count = 0;
        for (String access : accessSet) {
            if (count != 0) {
                buf.append(",");
            }
            buf.append(access);
            ++count;
        }
    
        accessStr = buf.toString();
        // The selected handles are also passed as the remove list, next to the rebuilt string.
        writeAccessString(null, mhList, accessStr, StandardLabels.REMOVE, accessType);
    }
    
    private void writeAccessString(final List<CsModelHandle> mhListToWrite, final List<CsModelHandle> mhListToRemove, 
                                   final String accessStr, final String title, final int accessType) {
        // The task is queued before the dialog is shown, so the update runs while the progress
        // dialog is displayed; performTask stops it.
        final ProgressDialog pd = new ProgressDialog(this, title, true);
        
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                // Returns null on success or an error message, which is shown with the action's
                // title. This method does not rebuild the panel; rebuilding happens in
                // userChanged.
                String error = gSecMan.updateUserOrGroupAccess(
                        mhListToWrite, mhListToRemove, contextName, accessStr, isUser, accessType);
                pd.stop();
                if (error != null) {
                    ActionUtils.showError(
                            JOptionPane.getFrameForComponent(AccessCustomersGroupsTabPanel.this), error, title);
                }
            }
            
            public String getName() {
                return "AccessCustomersGroupsTabPanel";
            }
        });
        pd.show();
    }
    
    public void userChanged(ClientGlobalSecurityUpdate update) {
        Model model = gSecMan.getModelByMH(contextMH);
        if (model != null) {
            // only recreate panel if the string has changed
            // this keeps us from redoing it when new things are added elsewhere 
            String accessStr = (String)model.getValueByAttrID(AttributeID.ACCESS_CUSTOMERS_XML);
            // Updates that leave this model's access string unchanged do not rebuild the table. A
            // null currentAccess never triggers a rebuild.
            if (currentAccess != null && !currentAccess.equals(accessStr)) {
                createPanel();
            }
        }
    }
/**
 * Enable/disable the remove button based on it there is a selection in the custome/group table.
 */
@Override
public void valueChanged(ListSelectionEvent e) {
    // Intermediate events during a drag are ignored, and events before any table exists are
    // dropped.
    if(!e.getValueIsAdjusting() && tablePanel != null){
        removeBtn.setEnabled(canEdit() && tablePanel.getTable().getSelectedRowCount() > 0 );
    }
}
}
