/*
 * Shows the escalation policies that apply to one service as rows in a details-panel table.
 * setupView records the service handle, looks up the policy manager, and queues a fetch. It then
 * builds the toolbar and the table; the toolbar must exist first, because createTable adds print,
 * export and search widgets to it. Each fetch runs on the global thread pool and reads every
 * policy in the service's domain plus the service's associations. It passes both to addPolicies on
 * the Swing event thread, which depends on the table model that createTable creates. Fetches are
 * also queued on the first visible show, on refresh and on attribute-change callbacks.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.table.JTableSearchPanel;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.widget.AbstractToolBar;
import com.rendato.spectrum.app.swing.widget.JToolBarButton;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.lock.ModelLocker;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.escalation.EscalationPolicyManager;
import com.ca.sam.common.escalation.EscalationPolicy;
import com.ca.sam.common.escalation.ServicePolicyAssociation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Acts as a dynamic detail view, a model listener and a model locker; of the three, only the
 * lock-loss callback is implemented as a no-op.
 */
public class EscSubview extends JSummaryDetailsPanel implements DynamicViewExtension, ModelListener, ModelLocker {

    private static final long serialVersionUID = 1L;

    /** Factory for local Model object in SAM. */
    private ModelRepository modelRep;

    /** Used to get the relations between model objects. */
    protected RelationRepository relationRepository;

    /** List of models from the context passed in setMHList(). */
    private ArrayList<CsModelHandle> contextMHList = new ArrayList<CsModelHandle>();

    /** List of associations for the models referenced by contextMHList. */
    private List assocsList = null;

    private JToolBarButton tbBtn;

    private ApplicationContext context;

    /**
     * Set to this panel in the constructor.
     */
    private EscSubview thisObj;

    /**
     * Cleared by the first visible setVisible call, so the automatic load there happens only once.
     */
    private boolean firstTime = true;

    private AbstractToolBar toolBar;

    boolean retrieving = false;

    /**
     * Handle of the service whose policies are shown; read by the background task and addPolicies,
     * and set to null in dispose.
     */
    private CsModelHandle serviceMH;

    /**
     * Looked up in setupView; supplies the policy list, the service's associations and the
     * service's global flag.
     */
    private EscalationPolicyManager policyMgr;

    /**
     * Holds the displayed rows; its columns are fixed in createTable, and addPolicies only appends
     * to it.
     */
    private DefaultAttributeTableModel policyTableModel;

    private JTablePanel policyTablePanel;

    /** Put the reference to the EscalationPolicy object in here instead of a real attribute */
    private static final int ESC_POLICY_ATTRID = 0x00000001;

    /**
     * Constructor.
     */
    public EscSubview() {
        // Gaps of 5 pixels; the toolbar is later placed NORTH and the table panel CENTER.
        setLayout(new BorderLayout(5, 5));
        thisObj = this;
    }

    /**
     * Returns a list of the attributes that this view needs.
     */
    public List<Integer> getAttributeList() {
        // Returns an empty list, so this view requests no model attributes.
        ArrayList<Integer> list = new ArrayList<Integer>();

        return list;
    }

    public boolean setupView(ApplicationContext context, Model model) {
        // Must be set before getAllPolicies, because the queued task reads serviceMH.
        this.serviceMH = model.getMH();

        try {
            // Any Throwable from this lookup or from queuing the fetch is logged and setup
            // continues, so the toolbar and table are still built.
            policyMgr =
                (EscalationPolicyManager) ContextFactory.getContextObject("com.ca.sam.client.escalation.EscalationPolicyManager",
                    "global", context);
            getAllPolicies();
        } catch (Throwable e) {
            ErrorLog.logExceptionWithStack(e);
        }

        createToolbar();
        // The table is configured from the "sam" sub-application context, not from the context
        // passed in.
        createTable(context.getSubAppContext("sam"));

        // Returns true even when the policy manager lookup failed.
        return true;
    }

    /**
     * Rebuilds contextMHList, dropping null and NULL_MODEL_HANDLE entries; for example [a, null,
     * NULL_MODEL_HANDLE, b] becomes [a, b].
     */
    public void setMHList(List mhList) {
        contextMHList.clear();
        if (mhList != null) {
            for (int i = 0; i < mhList.size(); i++) {
                CsModelHandle mh = (CsModelHandle) mhList.get(i);
                if (mh != null && !mh.equals(CsModelHandle.NULL_MODEL_HANDLE)) {
                    contextMHList.add(mh);
                }
            }
        }
    }

    /**
     * Method used to display the Refresh Button on the tool bar
     */
    public boolean displayRefreshButton() {
        return true;
    }

    /**
     * Creates the tool bar displayed at the top of the panel
     */
    private void createToolbar() {
        // Its actionPerformed does nothing; the toolbar's widgets are added later by createTable.
        toolBar = new AbstractToolBar() {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
            }

        };
        toolBar.setBorderPainted(false);

        add(toolBar, BorderLayout.NORTH);
    }

    /**
     * Creates the Summary table.
     */
    private void createTable(ApplicationContext context) {
        // Any failure while building is logged, and the table panel is then not added to this
        // panel.
        try {
            TableConfig tableConfig = null;

            // Create render context
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

            TableConfigFactory tableConfigFactory =
                (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
                    "sub-application", context);
            UserSecurityManager userSec =
                (UserSecurityManager) ContextFactory.getContextObject("com.rendato.UserSecurityManager", "global", context);

            tableConfig = tableConfigFactory.newInstance("table-policy-config", pc, context, null);

            // create table (empty)
            List<Integer> attrIDList = new ArrayList<Integer>();
            // Columns in order: name, description, created time, created by, then the
            // ESC_POLICY_ATTRID pseudo-column.
            attrIDList.add(new Integer(AttributeID.MODEL_NAME));
            attrIDList.add(new Integer(AttributeID.MODEL_DESCRIPTION));
            attrIDList.add(new Integer(AttributeID.CREATED_TIME));
            attrIDList.add(new Integer(AttributeID.CREATED_BY));
            // Pseudo-attribute whose cell holds the EscalationPolicy object for the row rather
            // than a displayed value.
            attrIDList.add(new Integer(ESC_POLICY_ATTRID));

            // Starts with no rows; rows arrive only through addPolicies.
            policyTableModel = new DefaultAttributeTableModel(attrIDList, new ArrayList());

            policyTablePanel = new JTablePanel(policyTableModel, tableConfig, context);
            policyTablePanel.setPrintableName(ResourceManager.getString("com.ca.sam.client.detail.EscTitle"));
            policyTablePanel.autoSetColors(false);
            policyTablePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

            JAttributeTable table = (JAttributeTable) policyTablePanel.getTable();
            table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

            ComponentUtils.setPreferredSize(policyTablePanel.getScrollPane(), table, 7, 75);

            // Add the print button to the toolbar.
            PrintButton pb = new PrintButton(this, (PrintableComponent) table);
            pb.setBackground(getBackground());
            pb.setForeground(getForeground());
            pb.setBorderPainted(false);
            toolBar.add(pb);

            // Add export button to toolbar
            TableExportButton exportButton = new TableExportButton(table);
            toolBar.add(exportButton);

            toolBar.addSeparator(new Dimension(5, 20));

            // Adding search service
            JTableSearchPanel searchPanel = new JTableSearchPanel((ManagedTableModel) table.getModel());

            searchPanel.setMaximumSize(new Dimension(200, 20));
            searchPanel.setMinimumSize(new Dimension(30, 20));
            searchPanel.setPreferredSize(new Dimension(100, 20));

            toolBar.add(searchPanel);

            // Runs after every toolbar widget is added, so all of them take the panel's colors.
            ComponentUtils.setComponentsColors(toolBar, getBackground(), getForeground());

            add(policyTablePanel, BorderLayout.CENTER);
        } catch (Throwable t) {
            ErrorLog.logException("", t, true);
        }
    }

    /**
     * Retrieves the policies in a background task and adds them to the table on the event thread.
     */
    private void getAllPolicies() {
        // Each call queues a new task; nothing here stops two fetches from running at once.
        ThreadPool.addToGlobalQueue(new ThreadTask() {

            public void performTask() {
                // With no service handle, domain 0 is queried and policyAssocs stays null, so
                // addPolicies shows only global policies.
                long domainID = 0x0L;
                List<ServicePolicyAssociation> policyAssocs = null;
                // Local copy, so the null check and the later uses see the same handle even if
                // dispose clears serviceMH meanwhile.
                CsModelHandle mh = serviceMH;
                if (mh != null) {
                    domainID = mh.getModelDomainID();
                    policyAssocs = policyMgr.getAssociatedPolicies(mh);
                }
                final List<EscalationPolicy> policyList = policyMgr.getAllPolicies(domainID);
                // Final copy so the anonymous Runnable can capture the possibly null association
                // list.
                final List<ServicePolicyAssociation> fpolicyAssocs = policyAssocs;
                // The table model is updated only on the Swing event thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        addPolicies(policyList, fpolicyAssocs);
                    }
                });
            }

            // Name reported for this task to the thread pool.
            public String getName() {
                return "EscSubView";
            }
        });
    }

    /**
     * Adds the policies to the table. Parameter policyAssocs is allowed to be null; in that case only the global policies are
     * presented to the user.
     * 
     * @param allPolicies list of all <code>EscalationPolicy</code>s in the system
     * @param policyAssocs list of <code>ServicePolicyAssociation</code>s for the current service
     */
    private void addPolicies(List<EscalationPolicy> allPolicies, List<ServicePolicyAssociation> policyAssocs) {
        // The service's global flag decides whether global policies not associated with it are
        // listed at all.
        boolean origApplyGlobal = policyMgr.getGlobalFlag(serviceMH);
        List<ObjectRowList> rowList = new ArrayList<ObjectRowList>();
        // With no associations, only global policies are listed, and only when the flag is true;
        // with the flag false the table gets no rows.
        if (policyAssocs == null || policyAssocs.size() == 0) {
            // No associated policies, so take only the global ones
            for (EscalationPolicy p : allPolicies) {
                if (p.getGlobal() && origApplyGlobal) {
                    rowList.add(makePolicyORL(p));
                }
            }
        } else {
            // Maps each policy by a handle built from its escalation ID, so association right-hand
            // handles can find it.
            Map<CsModelHandle, EscalationPolicy> map = new HashMap<CsModelHandle, EscalationPolicy>();
            for (EscalationPolicy p : allPolicies) {
                map.put(new CsModelHandle(p.getEscalationID()), p);
            }
            for (ServicePolicyAssociation a : policyAssocs) {
                // Removing the entry lists each associated policy once, even if several
                // associations point to it, and leaves only unassociated policies in the map.
                EscalationPolicy p = map.remove(a.getRightMH());
                if (p != null) {
                    rowList.add(makePolicyORL(p));
                }
            }
            // Example: policies A (global), B (service-level) and C (global), with one association
            // to B and the flag true, give B first, then A and C in HashMap order; with the flag
            // false, only B.
            for (EscalationPolicy p : map.values()) {
                if (p.getGlobal() && origApplyGlobal) {
                    rowList.add(makePolicyORL(p));
                }
            }
        }
        // Appends to the existing rows; earlier rows are not removed here.
        policyTableModel.addRowsAndFire(rowList);
    }

    /**
     * Fill up an ObjectRowList from a policy object.
     * 
     * @param p <code>EscalationPolicy</code> with data
     * @return <code>ObjectRowList</code> containing data from <code>p</code>
     */
    private ObjectRowList makePolicyORL(EscalationPolicy p) {
        // Cell positions come from the model's column map, so they follow the column order set in
        // createTable.
        AttributeColumnMap acm = policyTableModel.getAttrColumnMap();
        // Rows are keyed by the policy's unique ID.
        ObjectRowList row = new ObjectRowList(p.getUniqueID());
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), p.getName());
        row.setAt(acm.getColumnIndex(AttributeID.MODEL_DESCRIPTION), p.getDescription());
        // The enabled state is shown as a localized word, not a boolean.
        if (p.getEnabled()) {
            row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Enabled"));
        } else {
            row.setAt(acm.getColumnIndex(AttributeID.ESC_POLICY_ENABLED), ResourceManager.getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.Disabled"));
        }
        if (p.getGlobal()) {
            row
                .setAt(
                    acm.getColumnIndex(AttributeID.ESC_IS_GLOBAL),
                    ResourceManager
                        .getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.Global"));
        } else {
            row
                .setAt(
                    acm.getColumnIndex(AttributeID.ESC_IS_GLOBAL),
                    ResourceManager
                        .getString("com.ca.sam.client.escalation.EscalationPolicyEditorDialog.PolicyTypeShort.ServiceLevel"));
        }
        row.setAt(acm.getColumnIndex(AttributeID.CREATED_TIME), p.getCreatedTime());
        row.setAt(acm.getColumnIndex(AttributeID.CREATED_BY), p.getCreatedBy());
        // Stores the policy itself in the pseudo-column, so a row can be mapped back to its
        // EscalationPolicy.
        row.setAt(acm.getColumnIndex(ESC_POLICY_ATTRID), p);
        return row;
    }

    /**
     * Overridden method which loads the policies the first time the table is displayed.
     * 
     * @param visible true if the table should be visible, false if not
     */
    public void setVisible(boolean visible) {
        // The superclass call comes first; only the first call with visible true queues a load,
        // and later shows rely on refresh.
        super.setVisible(visible);
        if (firstTime && visible) {
            firstTime = false;
            getAllPolicies();
        }
    }

    /**
     * Reloads the policies displayed in the table.
     */
    public void refresh() {
        getAllPolicies();
    }

    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
        // Any attribute change reloads every policy for the service, regardless of mh or attrID.
        getAllPolicies();
    }

    // We never want to be notified on these.
    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        // Returns false for every handle and attribute.
        return false;
    }

    /** Used for debug purposes. */
    private void log(Object s) {
        DebugLog.log(s.toString());
    }

    /**
     * Stops listening only when both the repository and the handle are set; after serviceMH is
     * nulled, a fetch queries domain 0 with no associations.
     */
    public void dispose() {
        if (modelRep != null && serviceMH != null) {
            modelRep.stopListening(serviceMH, this);
        }
        serviceMH = null;

        super.dispose();
    }

	/**
	 * Losing a model lock is ignored; the view keeps showing its current rows.
	 */
	@Override
	public void modelLockLost(CsModelHandle mh, String reason) {
	}
}
