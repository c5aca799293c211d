/*
 * Shows, in a printable and exportable table, the models impacted by services, each with the
 * highest priority seen for it. The constructor builds the table from a configured column list and
 * makes sure the priority column is in it. Subclasses pass ServicePriority collections to
 * addImpactedModels, which merges them per model handle, adds new rows filled from the
 * ModelRepository and raises the priority of rows already shown. The panel registers itself as a
 * ModelListener for the models it adds, so attributeChanged keeps cells current until clear or
 * dispose stops listening. An action event from the table broadcasts a request to expand the
 * selected model's topology path.
 */
package com.ca.sam.client.alarm;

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
import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.util.ExpandTopologyPathMessage;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.ArrayUtils;
import com.rendato.util.ObjectRowList;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.ServicePriority;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.tree.TreePath;

public abstract class AbstractImpactTabPanel extends ServiceStatusTabPanel
implements ModelListener, ActionListener, Disposable 
{
    /** Debugging */
    public static String DEBUG_MODULE_NAME = "ImpactTab";
    
    /** serialVersionUID property*/
    private static final long serialVersionUID = 1L;
    
    protected JTablePanel tablePanel;
    /**
     * Rows are keyed by model handle. The priority column, guaranteed by the constructor, is what
     * addImpactedModels reads and writes by column index.
     */
    protected DefaultAttributeTableModel tableModel;
    /**
     * Supplies attribute values for newly added rows and sends change notifications to this panel
     * once it is registered as a listener.
     */
    protected ModelRepository modelRep;
    /**
     * Used only to check whether a model has tree paths. It is built in the constructor and looked
     * up again in addImpactedModels if it is still null there.
     */
    protected HierarchyTreeModel hierModel;
    protected ClientAlarmTableModel alarmModel;    
    /**
     * Constructor
     */
    public AbstractImpactTabPanel(ApplicationContext context, String id)
        throws ContextException
    {
        super(context.getSubAppContext("sam"), id, ServiceStatusItem.LANDSCAPE_SERVICE);
        try {
            modelRep = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
            hierModel = (HierarchyTreeModel)ContextFactory.constructContextObject("com.rendato.topo.HierarchyTreeModel", "global", context);
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();
            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory", "sub-application", context);
            TableConfig tableConfig = tableConfigFactory.newInstance("table-alarmimpact-config", pc, this.context, "alarm-manager");
            //make sure impact attribute is part of the table model
            Integer impactAttrId = new Integer(AlarmAttrID.PRIORITY);
            List<Integer> attrList = tableConfig.getAttributeList();
            // The priority column must exist because addImpactedModels reads and writes it by
            // column index. It is appended only when absent, so the config never gets a duplicate
            // column.
            if(!attrList.contains(impactAttrId)){
                attrList.add(impactAttrId);
            }
            // Starts with no rows. Rows arrive later through addImpactedModels.
            this.tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());
            tablePanel = new JTablePanel(tableModel, tableConfig, context);
            tablePanel.autoSetColors(false);
            tablePanel.setPrintableName(ResourceManager.getString("com.ca.sam.client.alarm.ImpactTab"));
            // Action events from the table go to actionPerformed, which looks up the selected
            // row's model handle.
            JAttributeTable table = (JAttributeTable)tablePanel.getTable();
            table.addActionListener(this);
            add(tablePanel, BorderLayout.CENTER);
            tablePanel.addToolbar();
            PrintButton pb = new PrintButton(this, (PrintableComponent)table);
            pb.setBorderPainted(false);
            // The print and export buttons are inserted at positions 0 and 1, so they come before
            // any buttons the toolbar already holds.
            tablePanel.getToolBar().add(pb, 0);
            TableExportButton exportButton = new TableExportButton(table);
            tablePanel.getToolBar().add(exportButton, 1);
            alarmModel = (ClientAlarmTableModel)ContextFactory.constructContextObject("com.rendato.alarm.ClientAlarmTableModel", "global", context);
            
        } catch(Throwable e) {
            // Every failure is logged with its stack. A ContextException is rethrown as declared
            // and anything else is wrapped in IllegalStateException, so a failed build always ends
            // the constructor with an exception.
            ErrorLog.logExceptionWithStack(e);
            if(e instanceof ContextException){
                throw (ContextException)e;
            }
            throw new IllegalStateException(e);
        }
    }

    /**
     * Add impacted models for all service priorities
     * @param priorities service priorities
     */
    protected void addImpactedModels(Collection<ServicePriority> priorities)
    {
        // Null or empty input does nothing, so no table events are fired.
        if(priorities != null && priorities.size() > 0){
            AttributeColumnMap acm = tableModel.getAttrColumnMap();
            List<ObjectRowList> rowsToAdd = new ArrayList<ObjectRowList>();
            List<RowAttribute> rowsToChange = new ArrayList<RowAttribute>();
            List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
            // If hierModel is still null, the lookup is retried here. When the retry fails, the
            // whole batch is dropped after logging.
            if(null == hierModel){
                try {
                    hierModel = (HierarchyTreeModel)ContextFactory.getContextObject("com.rendato.topo.HierarchyTreeModel", "global", context);
                } catch (Exception ex) {
                    ErrorLog.logExceptionWithStack(ex);
                    return;
                }
            }
            // Several priorities can name the same service CI, so the map keeps one entry per
            // handle with the largest normalized value. For example, normalized values 2 then 5
            // for one handle leave 5, and a later 3 does not replace it.
            Map<CsModelHandle, Number> impactMap = new HashMap <CsModelHandle, Number>(); //has MH as key and highest priority/impact as value.
            for(Object o : priorities){
                ServicePriority p = (ServicePriority)o;
                Number serviceImpact = ServicePriority.normalizePriority(p.getPriority());
                // The test uses the raw priority. Entries at NONE are skipped entirely, so they
                // neither add rows nor lower existing ones.
                if(p.getPriority() != ServicePriority.NONE.intValue()) {
                    CsModelHandle mh = new CsModelHandle(p.getServiceCIID());
                    // skip if user is not allowed to view this model based on hierarchy
                    TreePath[] paths = hierModel.getTreePaths(mh);
                    // A null path array means the hierarchy has no path to the model, which the
                    // code treats as not viewable by the user, so the entry is skipped.
                    if(paths == null){
                        if(maxDebugOn()){
                            log("addImpactedModels: Skipping model MH = "+mh+" as this is not allowed for the user");
                        }
                        continue;
                    }
                    Number impact = impactMap.get(mh); 
                    // if priority doesn't exist for this mh add it
                    if(impact == null){
                        impactMap.put(mh, serviceImpact);
                    } // else the priority for this mh already exists in the map, pick the one with highest impact
                    else if(serviceImpact.intValue() > impact.intValue()){
                        impactMap.put(mh, serviceImpact);
                    }
                }
            }
            for(Map.Entry<CsModelHandle, Number> e : impactMap.entrySet()){
                CsModelHandle mh = e.getKey();
                Number impact = e.getValue();
                // A negative row means the handle is not yet in the table.
                int row = tableModel.getRowById(mh);
                if(row >= 0){ // if mh exists in the table
                    Number existingImpact = (Number)tableModel.getValueByAttrID(row, AlarmAttrID.PRIORITY);
                    // Existing rows only ever go up. With 3 in the table, a new 5 queues a change
                    // while a new 2 is ignored.
                    if(impact.intValue() > existingImpact.intValue()){
                        rowsToChange.add(new RowAttribute(mh, new Attribute(AlarmAttrID.PRIORITY, impact)));
                    }
                } else {    
                    // mhList and rowsToAdd grow together in the same loop, so index i in both
                    // refers to the same handle. The fill loop below relies on this.
                    mhList.add(mh);
                    ObjectRowList orl = new ObjectRowList(mh);
                    // The new row gets its priority now. The other columns are filled after the
                    // repository fetch.
                    orl.setAt(acm.getColumnIndex(AlarmAttrID.PRIORITY), impact);
                    rowsToAdd.add(orl);
                }
            }
            // Retrieve attributes from ModelRepository
            if(mhList.size() > 0){
                List<Integer> attrList = acm.getAttributeList();
                // Priority comes from the service data, so it is left out of the fetch. The order
                // of attrIDs fixes the order of values in each returned Model.
                attrList.remove(new Integer(AlarmAttrID.PRIORITY));
                int[] attrIDs = ArrayUtils.asIntArray(attrList);
                // This panel is passed as listener once per handle, so later changes to these
                // models arrive through areYouInterested and attributeChanged.
                Model[] m = modelRep.getModelsAsync(mhList, attrIDs, Collections.nCopies(mhList.size(), this), false);        
                for(int i=0; i<m.length; i++){
                    ObjectRowList orl = rowsToAdd.get(i);
                    for(int j=0; j<attrIDs.length; j++){
                        // Value j of model i belongs to attribute attrIDs[j] and is placed in that
                        // attribute's column through the table's column map.
                        Object value = m[i].getAt(j);
                        orl.setAt(acm.getColumnIndex(attrIDs[j]), value);
                    }
                }
                // Turns on delivery of notifications to the listener registered in the fetch
                // above, after the new rows are filled.
                modelRep.enableListener(this);
            }
            // Additions and priority raises are each sent as one batch rather than one event per
            // row.
            tableModel.addRowsAndFire(rowsToAdd);
            tableModel.changeRowsAndFire(rowsToChange);
        }
    }
    
    /**
     * Stops repository notifications for this panel and empties the table. addImpactedModels
     * enables listening again the next time it adds models.
     */
    public void clear()
    {
        modelRep.stopListening(this);
        tableModel.removeAllRows();
    }

    /**
     * @see javax.swing.JComponent#requestFocusInWindow()
     */
    public boolean requestFocusInWindow()
    {
        // Focus goes to the table inside the panel rather than to the panel itself.
        return tablePanel.getTable().requestFocusInWindow();
    }

    /**
     * 
     * @see com.rendato.spectrum.app.topo.common.repository.ModelListener#attributeChanged(com.rendato.spectrum.app.util.common.CsModelHandle, int, java.lang.Object, java.lang.Object)
     */
    public void attributeChanged(CsModelHandle handle, int attrID, Object oldValue, Object newValue)
    {
        // Finds the row by model handle and writes the new value into the column for attrID.
        tableModel.setValueByAttrID(newValue, tableModel.getRowById(handle), attrID);
    }

    /**
     * 
     * @see com.rendato.spectrum.app.topo.common.repository.ModelListener#areYouInterested(com.rendato.spectrum.app.util.common.CsModelHandle, java.lang.Integer)
     */
    public boolean areYouInterested(CsModelHandle handle, Integer attrID)
    {
        // Only attributes that have a column in the table are of interest. A negative index means
        // there is no such column.
        return tableModel.getAttrColumnMap().getColumnIndex(attrID.intValue()) >= 0;
        
    }
    
    /**
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        // The selected row is resolved to a model handle through the table's own model. When no
        // handle comes back, nothing is broadcast.
        int row = tablePanel.getTable().getSelectedRow();
        AttributeTableModel atm = (AttributeTableModel)tablePanel.getTable().getModel();
        CsModelHandle mh = (CsModelHandle)atm.getIdByRowIndex(row);
        if(mh != null){
            ExpandTopologyPathMessage etpMsg = new ExpandTopologyPathMessage();
            etpMsg.setHandle(mh);            
            // Sends the request to expand the topology path for this model to listeners on the
            // WindowBus.
            WindowBus.broadcast(this, etpMsg);
        }
    }

    /**
     * 
     * @see com.rendato.spectrum.app.swing.util.Disposable#dispose()
     */
    public void dispose()
    {
        // Listening is stopped first, so no repository callback reaches the table model after it
        // is disposed. The model is then set to null so a second call skips it.
        if(modelRep != null){
            modelRep.stopListening(this);
        }
        if(tableModel != null){
            tableModel.dispose();
            tableModel = null;
        }
        JAttributeTable table = (JAttributeTable)tablePanel.getTable();
        if(table != null){
            // Removes the listener added in the constructor.
            table.removeActionListener(this);
        }
        Disposer.defaultDispose(this);
    }
    
    protected boolean debugOn()
    {
        // True when any debug level is on and this module is enabled.
        return (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX)
            && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }    
    private boolean maxDebugOn()
    {
        // Only the maximum debug level counts here. It guards the per-model skip messages in
        // addImpactedModels.
        return (DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }
    
    private void log(String text)
    {
        DebugLog.log(DEBUG_MODULE_NAME, "(CUSTOMER) - "+text);
    }
    static {
        // Registers the module name with DebugLog when the class loads, before any instance logs.
        DebugLog.addModule(DEBUG_MODULE_NAME, "IMPACT_TAB", "ImpactTab", false);
    }    
}
