/*
 * Shows a table of customers affected by alarm impacts, with one row per customer keyed by its
 * model handle. The constructor looks up the model repository and the customer manager from the
 * global context. It then builds the table from the customer-impact table config, with the impact
 * column forced in, and adds print and export buttons. Subclasses pass CustomerAlarmImpact
 * collections to addImpactedModels, which merges them into rows, while attributeChanged and
 * areYouInterested route repository updates to matching columns. A table action broadcasts the
 * selected customer so other windows can expand the topology to it; clear and dispose release the
 * listening and the rows.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.Customer;
import com.ca.sam.common.CustomerAlarmImpact;
import com.ca.sam.common.ServicePriority;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractCustomerImpactTabPanel extends ServiceStatusTabPanel
        implements ModelListener, ActionListener, Disposable {

    private static final long serialVersionUID = 1L;

    protected JTablePanel tablePanel;
    protected DefaultAttributeTableModel tableModel;
    protected ModelRepository modelRep;
    protected ClientAlarmTableModel alarmModel;
    protected CustomerManager customerManager;

    /**
     * The superclass receives the "sam" sub-application context, while the lookups here use the
     * caller's context. Everything after super runs inside one catch of Throwable that only logs,
     * so a failed lookup or config load leaves the later fields null and the panel without its
     * table.
     */
    public AbstractCustomerImpactTabPanel(ApplicationContext context, String id) throws ContextException {
        super(context.getSubAppContext("sam"), id, ServiceStatusItem.LANDSCAPE_SERVICE);
        try {
            modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                    "global", context);
            customerManager = (CustomerManager) ContextFactory.getContextObject("com.ca.sam.client.customer.CustomerManager",
                    "global", context);
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();

            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject(
                    "com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            TableConfig tableConfig = tableConfigFactory.newInstance("table-customerimpact-config",
                    pc, this.context, "alarm-manager");
            // the impact attribute must always be part of the table
            Integer attrId = AlarmAttrID.CUSTOMER_IMPACT_LIST;
            List<Integer> attrList = tableConfig.getAttributeList();
            // The column is appended when the config lacks it, so addImpactedModels can always
            // find a column index for the impact value.
            if (!attrList.contains(attrId)) {
                attrList.add(attrId);
            }
            // The model starts with no rows; only addImpactedModels adds them.
            tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());
            tablePanel = new JTablePanel(tableModel, tableConfig, context);
            tablePanel.autoSetColors(false);
            tablePanel.setPrintableName(
                    ResourceManager.getString("com.ca.sam.client.customer.CustomerImpactTab"));
            JAttributeTable table = (JAttributeTable) tablePanel.getTable();
            table.addActionListener(this);
            add(tablePanel, BorderLayout.CENTER);
            // addToolbar has to run before getToolBar is used; print is then inserted at toolbar
            // position 0 and export at position 1.
            tablePanel.addToolbar();
            PrintButton pb = new PrintButton(this, (PrintableComponent) table);
            pb.setBorderPainted(false);
            tablePanel.getToolBar().add(pb, 0);
            TableExportButton exportButton = new TableExportButton(table);
            tablePanel.getToolBar().add(exportButton, 1);
            alarmModel = (ClientAlarmTableModel) ContextFactory.constructContextObject(
                    "com.rendato.alarm.ClientAlarmTableModel", "global", context);
        } catch (Throwable e) {
            ErrorLog.logExceptionWithStack(e);
        }
    }

    /**
     * Merges a batch into the table, keeping only the highest impact per customer. In the first
     * pass, entries whose raw impact equals ServicePriority.NONE are skipped; the others are
     * normalized and the maximum per handle is kept, so normalized impacts 2 then 5 for one
     * customer leave 5. In the second pass, an existing row changes only when the new value is
     * strictly greater (existing 5 and new 5 means no change), so this method never lowers an
     * impact. Customers without a row get a new one. Null or empty input does nothing.
     */
    protected void addImpactedModels(Collection priorities) {
        if (priorities != null && priorities.size() > 0) {
            AttributeColumnMap acm = tableModel.getAttrColumnMap();
            List<ObjectRowList> rowsToAdd = new ArrayList();
            List<RowAttribute> rowsToChange = new ArrayList();
            List<CsModelHandle> mhList = new ArrayList();
            Map<CsModelHandle, Number> impactMap = new HashMap();
            for (Object o : priorities) {
                CustomerAlarmImpact p = (CustomerAlarmImpact) o;
                // Normalization happens before the NONE test, and that test compares the raw
                // value, so the stored value is the normalized one.
                Number serviceImpact = ServicePriority.normalizePriority(p.getImpact());
                if (p.getImpact() != ServicePriority.NONE.intValue()) {
                    // Map entries and rows share this handle built from the customer ID, so
                    // several impacts for one customer collapse into a single entry.
                    CsModelHandle mh = new CsModelHandle(p.getCustomerID());
                    Number impact = impactMap.get(mh);
                    if (impact == null) {
                        impactMap.put(mh, serviceImpact);
                    } else if (serviceImpact.intValue() > impact.intValue()) {
                        impactMap.put(mh, serviceImpact);
                    }
                }
            }
            for (Map.Entry<CsModelHandle, Number> e : impactMap.entrySet()) {
                CsModelHandle mh = e.getKey();
                Number impact = e.getValue();
                int row = tableModel.getRowById(mh);
                if (row >= 0) {
                    // The existing cell is cast to Number, so the impact column of a present row
                    // has to hold a numeric value.
                    Number existingImpact = (Number) tableModel.getValueByAttrID(row, AlarmAttrID.CUSTOMER_IMPACT_LIST);
                    if (impact.intValue() > existingImpact.intValue()) {
                        rowsToChange.add(new RowAttribute(mh, new Attribute<Number>(AlarmAttrID.CUSTOMER_IMPACT_LIST, impact)));
                    }
                } else {
                    mhList.add(mh);
                    ObjectRowList orl = new ObjectRowList<CsModelHandle>(mh);
                    Customer c = customerManager.getCustomer(mh.getModelHandle());
                    // A customer that CustomerManager does not know gets no row, and its impact
                    // from this batch is dropped.
                    if (c != null) {
                        orl.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME),
                                c.getName());
                        orl.setAt(acm.getColumnIndex(AttributeID.CUSTOMER_ID),
                                c.getCustomerIdentifier());
                        orl.setAt(acm.getColumnIndex(AlarmAttrID.CUSTOMER_IMPACT_LIST),
                                impact);
                        orl.setAt(acm.getColumnIndex(AttributeID.CUSTOMER_PRIORITY),
                                c.getPriority());
                        orl.setAt(acm.getColumnIndex(AttributeID.CUSTOMER_DESC),
                                c.getDescription());
                        rowsToAdd.add(orl);
                    }
                }
            }
            // New rows are added first, then the changes are applied; each goes in as one batch.
            tableModel.addRowsAndFire(rowsToAdd);
            tableModel.changeRowsAndFire(rowsToChange);
        }
    }

    /**
     * Repository listening is stopped first, so attributeChanged is no longer called for rows that
     * are being removed.
     */
    public void clear() {
        modelRep.stopListening(this);
        tableModel.removeAllRows();
    }

    public boolean requestFocusInWindow() {
        return tablePanel.getTable().requestFocusInWindow();
    }

    /**
     * Repository callback: writes the new value into the row found for that handle, in the column
     * mapped to attrID.
     */
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
        tableModel.setValueByAttrID(newValue, tableModel.getRowById(mh), attrID);
    }

    /**
     * Accepts any attribute that has a column in this table; the handle is ignored, so such a
     * change on any model is accepted.
     */
    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        return tableModel.getAttrColumnMap().getColumnIndex(attrID) >= 0;
    }

    /**
     * Fired by the table's action: reads the selected row's handle and broadcasts an
     * ExpandTopologyPathMessage on the WindowBus. When no handle is found, nothing is sent.
     */
    public void actionPerformed(ActionEvent e) {
        int row = tablePanel.getTable().getSelectedRow();
        AttributeTableModel atm = (AttributeTableModel) tablePanel.getTable().getModel();
        CsModelHandle mh = (CsModelHandle) atm.getIdByRowIndex(row);
        if (mh != null) {
            ExpandTopologyPathMessage etpMsg = new ExpandTopologyPathMessage();
            etpMsg.setHandle(mh);
            WindowBus.broadcast(this, etpMsg);
        }
    }

    /**
     * The table model is disposed once and then nulled, so a second call skips it. The panel then
     * detaches itself from the table's actions before Disposer.defaultDispose handles the rest.
     */
    public void dispose() {
        if (tableModel != null) {
            tableModel.dispose();
            tableModel = null;
        }
        JAttributeTable table = (JAttributeTable) tablePanel.getTable();
        if (table != null) {
            table.removeActionListener(this);
        }
        Disposer.defaultDispose(this);
    }

    /**
     * Uses toString, so o must not be null.
     */
    protected void log(Object o) {
        DebugLog.log(o.toString());
    }
}
