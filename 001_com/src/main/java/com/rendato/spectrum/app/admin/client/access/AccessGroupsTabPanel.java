/*
 * Shows the models that the selected user or group may reach, read from its comma-separated access
 * string, and lets an administrator grant all access, clear all access or remove the selected
 * entries. update takes the selected handle, name and type from the tab context, rebuilds the
 * panel through createPanel and registers the panel with the global security manager. Each button
 * computes a new access string and passes it to writeAccessString, which writes it on a pooled
 * thread while a progress dialog is shown. userChanged rebuilds the panel only when the model's
 * access string no longer matches the one last shown.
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
 * Tab panel listing the models the selected user or group has access to.
 */
public class AccessGroupsTabPanel extends TabPanel implements ActionListener, ListSelectionListener,
        UserListener, Disposable
{
    private static final long serialVersionUID = 1L;

    private ApplicationContext appContext;
    private JPanel panel;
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
     * Access string last shown: empty when the model had none, and null when no model was found or
     * clearPanel ran; userChanged skips rebuilds while it is null.
     */
    private String currentAccess;
    private boolean isUser;
    List<CsModelHandle> mhList;
    List<CsModelHandle> mhListAll;
    /**
     * Passed as the attribute id to every write this panel starts, and kept protected so a
     * subclass can point the writes at another attribute.
     */
    protected int accessType = AttributeID.ACCESS_XML;
    protected int modelType = 5;

    public AccessGroupsTabPanel(ApplicationContext context, String id)
    {
        super(context, id);
        this.appContext = context;

        // A failed lookup is swallowed here, and the field it would have set stays null.
        try
        {
            this.userSec = (UserSecurityManager)ContextFactory.getContextObject("com.rendato.UserSecurityManager",
                    "global", appContext);
            this.gSecMan = (ClientGlobalSecurityManager)ContextFactory.
                    getContextObject("com.rendato.ClientGlobalSecurityManager", "global", this.appContext);
        
        }
        catch (Exception e)
        {
        }
        // A top row of buttons and search field sits above a vertical centre panel, which
        // createPanel empties and refills on each rebuild.
        setLayout(new BorderLayout(5, 5));
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.setBorder(BorderFactory.createEmptyBorder(3, 5, 0, 0));
        
        this.allAccessBtn = new JButton(ResourceManager.getString(AccessGroupsTabPanel.class, "allAccess"));
        this.allAccessBtn.addActionListener(this);
        // All three buttons start disabled; createPanel and valueChanged enable them once a model
        // is selected and the edit rights are known.
        this.allAccessBtn.setEnabled(false);
        String tooltip = ResourceManager.getString(AccessGroupsTabPanel.class, "allAccessTT");
        
        this.allAccessBtn.setToolTipText(tooltip);
        topPanel.add(allAccessBtn);
        
        topPanel.add(Box.createHorizontalStrut(5));
        
        this.noAccessBtn = new JButton(ResourceManager.getString(AccessGroupsTabPanel.class, "noAccess"));
        tooltip = ResourceManager.getString(AccessGroupsTabPanel.class, "noAccessTT");
        this.noAccessBtn.addActionListener(this);
        this.noAccessBtn.setEnabled(false);
        this.noAccessBtn.setToolTipText(tooltip);
        topPanel.add(noAccessBtn);
        
        topPanel.add(Box.createHorizontalStrut(5));
        
        this.removeBtn = new JButton(StandardLabels.REMOVE);
        tooltip = ResourceManager.getString(AccessGroupsTabPanel.class, "removeTT");
        this.removeBtn.addActionListener(this);
        this.removeBtn.setEnabled(false);
        this.removeBtn.setToolTipText(tooltip);
        topPanel.add(removeBtn);

        topPanel.add(Box.createGlue());

        // The search panel stays disabled until createPanel binds it to a table's managed model.
        this.tableSearch = new JTableSearchPanel();
        this.tableSearch.setEnabled(false);
        topPanel.add(tableSearch);

        add(topPanel, BorderLayout.NORTH);
        
        panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        add(panel, BorderLayout.CENTER);
    }

    @Override
    public void clear()
    {
        // Unregisters the listener that update added, so a cleared tab no longer rebuilds on
        // security updates.
        gSecMan.removeUserListener(this);
        clearPanel();
    }

    private void clearPanel()
    {
        // The selection listener is detached before the old table is disposed, so that table can
        // no longer call valueChanged; the tablePanel field itself keeps its reference.
        if (tablePanel != null)
        {
            tablePanel.getTable().getSelectionModel().removeListSelectionListener(this);
        }

        // Removes the children from last to first so the indices stay valid while the panel
        // shrinks, and disposes each one as it is removed.
        for (int i = panel.getComponentCount() - 1; i >= 0; i--)
        {
            Component c = panel.getComponent(i);
            panel.remove(c);
            Disposer.dispose(c);
        }

        tableSearch.setManagedTableModel(null);
        currentAccess = null;
    }
    
    /**
     * Unregisters from the security manager first, then detaches and drops the buttons, so late
     * events cannot reach a half-disposed panel.
     */
    public void dispose()
    {
        gSecMan.removeUserListener(this);
        Disposer.defaultDispose(this);
        
        this.allAccessBtn.removeActionListener(this);
        this.allAccessBtn = null;
        this.noAccessBtn.removeActionListener(this);
        this.noAccessBtn = null;
        this.removeBtn.removeActionListener(this);
        this.removeBtn = null;
        this.panel = null;
        Disposer.dispose(this.tableSearch);
    }

    public void update(TabRenderContext context)
    {
        CsModelHandle selectedMH = (CsModelHandle)context.getAttrValue(AttributeID.SELECTED_MH);
        if (selectedMH != null)
        {
            String name = (String)context.getAttrValue(AttributeID.MODEL_NAME);
            this.contextName = name;
            this.contextMH = selectedMH;
            Number mtype = (Number)context.getAttrValue(AttributeID.MTYPE_HANDLE);
            // isUser is true only when the type handle equals this fixed value; it tells
            // updateUserOrGroupAccess whether to write to a user or to a group.
            this.isUser = (mtype.intValue() == 335544320);
            createPanel();
            gSecMan.addUserListener(this);
        }
        else
        {
            // With no selection only the buttons are disabled; the panel built for the previous
            // selection stays on screen.
            allAccessBtn.setEnabled(false);
            noAccessBtn.setEnabled(false);
            removeBtn.setEnabled(false);
        }
    }

    /**
     * Puts a localized message, one point larger than the default font, in place of the table and
     * disables search, remove and all-access; each caller sets the no-access button itself.
     */
    private void addMessagePanel(String tag)
    {
        JHTMLPane label = new JHTMLPane();
        label.setText(ResourceManager.getString(AccessGroupsTabPanel.class, tag));
        Font font = label.getFont();
        label.setFont(font.deriveFont(font.getSize2D() + 1));
        label.setAlignmentX(0.0f);
        JScrollPane pane = new JScrollPane(label);
        panel.add(pane);
        tableSearch.setEnabled(false);
        removeBtn.setEnabled(false);
        allAccessBtn.setEnabled(false);
    }

    /**
     * Rebuilds the panel for the selected user or group.
    */
    private void createPanel()
    {
        clearPanel();
        currentAccess = null;

        Model model = gSecMan.getModelByMH(contextMH);

        // With no model there is nothing to edit, so the message is shown and no button is
        // enabled.
        if (model == null)
        {
            addMessagePanel("noModel");
            noAccessBtn.setEnabled(false);
            return;
        }

        currentAccess = (String)model.getValueByAttrID(AttributeID.ACCESS_XML);
        if (currentAccess == null)
        {
            currentAccess = "";
        }

        // The literal ADMIN stands for access to everything, so the only change left to offer is
        // taking all access away.
        if ("ADMIN".equals(currentAccess))
        {
            addMessagePanel("hasAllAccess");
            noAccessBtn.setEnabled(canEdit());
        }
        else
        {
            List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
            // Entries are hexadecimal model handles; for example "1a00f3, 1a00f4," yields handles
            // 0x1a00f3 and 0x1a00f4, and the blank entry after the last comma is skipped.
            String[] sa = currentAccess.split(",");
            for (int i = 0; i < sa.length; i++)
            {
                String s = sa[i].trim();
                if (s.isEmpty())
                {
                    continue;
                }

                CsModelHandle mh = new CsModelHandle(Long.parseLong(s, 16));
                mhList.add(mh);
            }

            try
            {
                ClientAttributeConfig attrConfig = (ClientAttributeConfig)ContextFactory.getContextObject(
                        "com.rendato.util.attribute.attrConfig", "application", appContext);
                TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
                ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

                TableConfigFactory tableConfigFactory = (TableConfigFactory)ContextFactory.getContextObject(
                        "com.rendato.util.table.config.tableConfigFactory", "sub-application", appContext);
                TableConfig tableConfig = tableConfigFactory.newInstance("table-access-modelslist-config", pc, appContext.getSubAppContext("admin"));
                // The table model starts empty and the parsed handles are added only after the
                // selection listener is attached.
                ClientModelListTableModel backEndModel = new ClientModelListTableModel(new ArrayList<CsModelHandle>(), attrConfig, 10, false);

                tablePanel = new JModelTablePanel(backEndModel, tableConfig, appContext, ResourceManager.getString(AccessGroupsTabPanel.class,
                        "tabTitle"));

                tablePanel.getTable().getSelectionModel().addListSelectionListener(this);
                backEndModel.addModels(mhList);
                panel.add(tablePanel);
                tablePanel.setVisible(true);
                tableSearch.setManagedTableModel(tablePanel.getManagedTableModel());
                tableSearch.setEnabled(true);

                tablePanel.getTable().setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // All-access is offered whenever the entry can be edited, while no-access also needs
            // at least one parsed handle.
            boolean canEdit = canEdit();
            allAccessBtn.setEnabled(canEdit);
            noAccessBtn.setEnabled(mhList.size() > 0 && canEdit);
        }
        // The children changed after the panel was shown, so layout and painting must be redone.
        panel.revalidate();
        panel.repaint();
    }

    /**
     * True only when the model still exists, the current user holds the admin manage-users
     * privilege and the model is not flagged as a super user; a missing flag counts as not super.
     */
    private boolean canEdit()
    {
        boolean enable = false;
        Model m = gSecMan.getModelByMH(contextMH);
        if (m != null && userSec.hasPrivilege("admin", "manage-users"))
        {
            Boolean isSuper = (Boolean)m.getValueByAttrID(AttributeID.IS_SUPER_USER);
            enable = (isSuper == null || !isSuper);
        }
        return enable;
    }

    /**
     * All-access writes ADMIN and no-access writes an empty string, each only after confirmation;
     * remove asks for its own confirmation in removeAccess.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == allAccessBtn)
        {
            if (WindowUtils.showConfirmDialog(AccessGroupsTabPanel.this, ResourceManager.getString(
                    AccessGroupsTabPanel.class, "allAccessPrompt"), StandardLabels.CONFIRM))
            {
                writeAccessString(null, null, "ADMIN", ResourceManager.getString(
                        AccessGroupsTabPanel.class, "allAccess"), accessType);
            }
        }
        else if (e.getSource() == removeBtn)
        {            
            removeAccess();
        }
        else if (e.getSource() == noAccessBtn)
        {
            if (WindowUtils.showConfirmDialog(AccessGroupsTabPanel.this, ResourceManager.getString(
                    AccessGroupsTabPanel.class, "noAccessPrompt"), StandardLabels.CONFIRM))
            {
                writeAccessString(null, null, "", ResourceManager.getString(AccessGroupsTabPanel.class, "noAccess"), accessType);
            }
        }
    }

    private void removeAccess()
    {
        if (!ActionUtils.confirmRemove(contextName, this))
        {
            return;
        }

        // Works from the access string held by the security manager, not from currentAccess, so
        // changes made since the last rebuild are kept.
        Model model = gSecMan.getModelByMH(contextMH);
        if (model == null)
        {
            return;
        }

        String accessStr = (String)model.getValueByAttrID(AttributeID.ACCESS_XML);
        // Repeated entries collapse to one; for example "a1,b2,a1" becomes a1 then b2.
        Set<String> accessSet = new LinkedHashSet<String>(); // keeps the original order
        String[] sa = accessStr.split(",");
        for (int i = 0; i < sa.length; i++)
        {
            accessSet.add(sa[i].trim());
        }

        List<CsModelHandle> mhList = tablePanel.getSelectedModelHandles();

        for (int i = 0; i < mhList.size(); i++)
        {
            // Long.toHexString gives lowercase digits without leading zeros, so an entry is
            // removed only when it is stored in that exact form; handle 0x1A00F3 removes "1a00f3"
            // but not "1A00F3".
            String commStr = Long.toHexString(mhList.get(i).getModelHandle());
            accessSet.remove(commStr);
        }

        // Rejoins the remaining entries with commas; for example a1, b2 and c3 with b2 removed
        // gives "a1,c3".
        StringBuffer buf = new StringBuffer();
        int count = 0;
        for (String a : accessSet)
        {
            if (count != 0)
            {
                buf.append(",");
            }
            buf.append(a);
            count++;
        }
        
        accessStr = buf.toString();
        
        // The removed handles go in the second list, the one updateUserOrGroupAccess receives as
        // handles to remove.
        writeAccessString(null, mhList, accessStr, StandardLabels.REMOVE, accessType);
    }

    /**
     * Starts up the ProgressDialog and writes the access string
     * in a background task.
     */
    private void writeAccessString(final List<CsModelHandle> mhListToWrite, final List<CsModelHandle> mhListToRemove,
            final String accessStr, final String title, final int accessType)
    {
        // The dialog is created before the task is queued, and show is called last; the task calls
        // stop once the write returns.
        final ProgressDialog pd = new ProgressDialog(AccessGroupsTabPanel.this, title, true);

        ThreadPool.addToGlobalQueue(new ThreadTask()
        {
            public void performTask()
            {
                // Runs on a pool thread, off the event thread; a non-null result is an error
                // message.
                String error = gSecMan.updateUserOrGroupAccess(mhListToWrite, mhListToRemove, contextName, accessStr, 
                        isUser, accessType);

                pd.stop();

                // Only errors are reported here; a successful write reaches the display through
                // userChanged when the manager announces the change.
                if (error != null)
                {                    
                    ActionUtils.showError(JOptionPane.getFrameForComponent(AccessGroupsTabPanel.this), error, title);
                }
            }

            public String getName()
            {
                return "AccessGroupsTabPanel";
            }
        });
        
        pd.show();
    }

    public void userChanged(ClientGlobalSecurityUpdate update)
    {
        // For example, if "a1" was shown and the model now holds "a1,b2", the panel is rebuilt; a
        // model whose string is now null also differs from a shown empty string and triggers a
        // rebuild.
        Model model = gSecMan.getModelByMH(contextMH);
        if (model != null)
        {
            String accessStr = (String)model.getValueByAttrID(AttributeID.ACCESS_XML);
            if (currentAccess != null && !currentAccess.equals(accessStr))
            {
                createPanel();
            }
        }
    }

    public void valueChanged(ListSelectionEvent e)
    {
        // Intermediate adjusting events are ignored; remove is enabled only with edit rights and
        // at least one selected row.
        if (!e.getValueIsAdjusting() && tablePanel != null)
        {
            removeBtn.setEnabled(canEdit() && tablePanel.getTable().getSelectedRowCount() > 0);
        }
    }
}
