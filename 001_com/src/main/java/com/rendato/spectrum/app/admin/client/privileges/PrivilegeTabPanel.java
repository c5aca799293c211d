/*
 * Shows the privileges of the selected user or group in a read-only table and lets an
 * administrator edit them in a dialog. update builds the table once per selection from license and
 * privilege data held by the global security manager, then registers for user changes. clear and
 * dispose tear the table down and unregister. Editing builds a separate editable table and shows
 * it in a dialog. The result goes to the security manager on a pool thread while a progress dialog
 * shows, and the dialog reopens until the update succeeds or is cancelled. userChanged refreshes
 * licenses and selected privileges in the shown table.
 */
package com.rendato.spectrum.app.admin.client.privileges;

import com.rendato.spectrum.app.admin.client.util.PrivilegesTable;
import com.rendato.spectrum.app.client.security.ClientGlobalSecurityManager;
import com.rendato.spectrum.app.client.security.UserListener;
import com.rendato.spectrum.app.swing.tab.TabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.ClientGlobalSecurityUpdate;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.omg.CORBA.BooleanHolder;

public class PrivilegeTabPanel extends TabPanel implements
    ActionListener,
    UserListener
{
    private static final long serialVersionUID = 1L;
    /**
     * Null means no selection is shown; update uses this to skip rebuilding, and doUpdateCleanup
     * sets it back to null.
     */
    private PrivilegesTable currentTablePanel;
    private final ApplicationContext appContext;
    private JPanel panel;
    private JButton editButton = null;
    private UserSecurityManager userSec = null;
    private ClientGlobalSecurityManager gSecMan;
    /**
     * Name of the selected user or group, used as the key into every user, group and license map
     * lookup.
     */
    private String contextName;
    /**
     * Chooses between the user maps and the group maps in every lookup.
     */
    private boolean isUser;
    /**
     * Licenses in effect when the table was built; userChanged compares the new set against this
     * one to detect a change.
     */
    private Set<String> currentLicenses;

    public PrivilegeTabPanel(ApplicationContext context, String id) {
        super(context, id);
        appContext = context;
        
        try {
            userSec = (UserSecurityManager) ContextFactory.getContextObject(
                "com.rendato.UserSecurityManager", "global", appContext);
            gSecMan = (ClientGlobalSecurityManager) ContextFactory.getContextObject(
                "com.rendato.ClientGlobalSecurityManager", "global", appContext);
        } catch (Exception e) {
        }

        setLayout(new BorderLayout(5, 5));

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        
        topPanel.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        
        StringBuffer buttonText = new StringBuffer(50);
        buttonText.append(StandardLabels.ADD);
        buttonText.append(" / ");
        buttonText.append(StandardLabels.REMOVE);
        buttonText.append("...");
        
        editButton = new JButton(buttonText.toString());
        editButton.addActionListener(this);
        // Stays disabled until update finds a selection that canEdit accepts.
        editButton.setEnabled(false);
        editButton.setToolTipText(ResourceManager.getString(PrivilegeTabPanel.class, "editButtonTT",null));
        editButton.setMnemonic(StandardLabels.ADD_HOTKEY);
        topPanel.add(editButton);
        topPanel.add(Box.createGlue());
        
        add(topPanel, BorderLayout.NORTH);
        
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        add(panel, BorderLayout.CENTER);
        
    }

    
    @Override
    public void clear() {
        // Drops the shown table so the next update can build one for a new selection.
        doUpdateCleanup();
    }

    
    /**
     * Releases the listener, the button and the table, and leaves the panel and button null
     * afterwards.
     */
    public void dispose() {
        gSecMan.removeUserListener(this);
        editButton.removeActionListener(this);
        editButton = null;
        
        panel.removeAll();
        
        if (currentTablePanel != null) {
            currentTablePanel.dispose();
            currentTablePanel = null;
        }
        
        panel = null;
    }

    @Override
    public void update(TabRenderContext context) {
        // Only one table is built per selection: while a table is shown, later updates return at
        // once until clear removes it.
        if (currentTablePanel != null)
            return;
        
        // selected user or group model handle
        CsModelHandle selectedMH = (CsModelHandle) context.getAttrValue(AttributeID.SELECTED_MH);
        
        if (selectedMH != null) {
            contextName = (String)context.getAttrValue(AttributeID.MODEL_NAME);
            Number mtype = (Number)context.getAttrValue(AttributeID.MTYPE_HANDLE);
            // model type id of a user; anything else is treated as a group
            isUser = (mtype.intValue()==335544320);
            currentTablePanel = createTable();
            // The shown table is read-only; handleEdit builds its own editable table for the
            // dialog.
            currentTablePanel.setEditable(false);
            Map<String, Set<String>> licenseMap = isUser ? gSecMan.getUserLicenses() : gSecMan.getGroupLicenses();
            currentLicenses = licenseMap.get(contextName);
            editButton.setEnabled(canEdit());
            panel.add(currentTablePanel);
            panel.revalidate();
            panel.repaint();
            // Registered only after a table exists, because userChanged works on
            // currentTablePanel.
            gSecMan.addUserListener(this);
        } else {
            // With no selection there is nothing to edit.
            editButton.setEnabled(false);
        }
    }
    
    
    private void doUpdateCleanup() {
        // Unregisters first, mirroring update, which registers only after the table is built.
        gSecMan.removeUserListener(this);
        
        if (currentTablePanel != null) {
            panel.removeAll();
            currentTablePanel.dispose();
            currentTablePanel = null;
        }
    }
    
    /**
     * Looks up the selected model in the user or group map and returns its privilege XML, or null
     * when the name is not in the map.
     */
    private String getPrivilegeXML() {
        String privXML = null;
        Map<String, Model> userGroupMap = isUser ? gSecMan.getUsers() : gSecMan.getGroups();
        Model m = userGroupMap.get(contextName);
        if (m != null) {
            privXML = (String) m.getValueByAttrID(AttributeID.PRIVILEGE_XML);
        }
        
        return privXML;
    }


    /**
     * Builds a fresh table from the current license set and privilege XML; used both for the
     * read-only view and for the edit dialog.
     */
    private PrivilegesTable createTable() {
        Map<String, Set<String>> licenseMap = isUser ? gSecMan.getUserLicenses() : gSecMan.getGroupLicenses();
        PrivilegesTable tablePanel = new PrivilegesTable(appContext, "table-privs-config.xml", licenseMap.get(contextName));
        tablePanel.setSelectedPrivileges(getPrivilegeXML(), contextName);
        return tablePanel;
    }
    
    /**
     * Editing needs privilege XML, the current user's admin/manage-users privilege, and a model in
     * the map whose super-user flag is not true. For example, a model with no flag (null) is
     * editable, while one whose flag is TRUE is not.
     */
    private boolean canEdit() {
        boolean enable = false;
        
        if (getPrivilegeXML() != null && userSec.hasPrivilege("admin", "manage-users")) {
            Map<String, Model> map = isUser ? gSecMan.getUsers() : gSecMan.getGroups();
            Model m = map.get(contextName);
            if (m != null) {
                // super users cannot have their privileges edited
                Boolean isSuper = (Boolean)m.getValueByAttrID(AttributeID.IS_SUPER_USER);
                enable = (isSuper==null || !isSuper.booleanValue());
            }
        }
        
        return enable;
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == editButton) {
            // Disabled while handleEdit runs so a second edit cannot start from this button, then
            // enabled again.
            editButton.setEnabled(false);
            handleEdit();
            editButton.setEnabled(true);
        }
    }


    private void handleEdit() {
        PrivilegesTable privTable = createTable();
        privTable.setEditable(true);
        
        StringBuffer title = new StringBuffer(50);
        title.append(StandardLabels.ADD);
        title.append(" / ");
        title.append(StandardLabels.REMOVE);
        title.append(" ");
        title.append(ResourceManager.getString(PrivilegeTabPanel.class, "Privileges"));

        SetPrivilegesDialog d = new SetPrivilegesDialog(this, appContext, title.toString(), privTable);
        // The dialog stays alive when closed so it can be shown again with the user's edits after
        // a failed update.
        d.setDisposeOnClose(false);
        // Repeats until the user cancels or handlePrivilegeUpdate reports success; a failed update
        // shows the same dialog again.
        do {
            d.setVisible(true);
        } while (!d.cancelled() && !handlePrivilegeUpdate(d));
        
        // Disposed explicitly because dispose-on-close was turned off.
        Disposer.dispose(d);
    }

    private boolean handlePrivilegeUpdate(final SetPrivilegesDialog d) {
        final String privStr = d.getUserPrivileges();
        final ProgressDialog pd = new ProgressDialog(this, d.getTitle());
        // A holder lets the pool task write a result that this method returns after the progress
        // dialog.
        final BooleanHolder success = new BooleanHolder();
        success.value = false;
        
        ThreadPool.addToGlobalQueue(new ThreadTask() {           
            public void performTask() {
                 
                // A null return means success; any other string is the error text shown to the
                // user.
                String error = gSecMan.updateUserOrGroupPrivs(contextName, privStr, isUser);                
                success.value = error == null;
                // Stopped before any error is shown, so the progress dialog is closed when the
                // error message appears.
                pd.stop();
               
                if (error != null) {
                    ActionUtils.showError(JOptionPane.getFrameForComponent(PrivilegeTabPanel.this), error, d.getTitle());
                }
            }

            public String getName() {
                return "PrivilegeTabPanel";
            }
        });
        
        // The returned flag is read after show returns, so it is true only if the task has already
        // recorded success by then.
        pd.show();
        
        return success.value;
    }
    
    public void userChanged(final ClientGlobalSecurityUpdate update) {
        Map<String, Set<String>> licenseMap = isUser ? gSecMan.getUserLicenses() : gSecMan.getGroupLicenses();
        Set<String> newLicenses = licenseMap.get(contextName);
        
        // Licenses are replaced only when both the old and new sets exist and differ; a null on
        // either side keeps the current set.
        if (newLicenses != null && currentLicenses != null && !currentLicenses.equals(newLicenses)) {
            currentLicenses = newLicenses;
            currentTablePanel.setLicenses(currentLicenses);
        }
        
        // Selected privileges are reloaded on every user change, whatever the update contained.
        currentTablePanel.setSelectedPrivileges(getPrivilegeXML(), contextName);
    }
}
