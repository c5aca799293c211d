/*
 * Shows, in a table, the alert queues that one alarm is assigned to. setupView reads the alarm ID
 * and the queue assignment list from the alarm model, looks up the shared QueueManager, and builds
 * the table panel with print and export buttons. Loading starts the first time the panel becomes
 * visible and runs again on refresh. getQueueList resolves each assignment's queue ID through the
 * QueueManager, and populateTable rebuilds the rows. The retrieving flag keeps a second load from
 * starting while one is pending, and dispose clears the alarm ID so that later loads do nothing.
 */
package com.ca.sam.client.alarm.console;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.table.JTablePanel;
import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.swing.panel.JSummaryDetailsPanel;
import com.rendato.spectrum.app.swing.print.PrintableComponent;
import com.rendato.spectrum.app.swing.table.JAttributeTable;
import com.rendato.spectrum.app.swing.widget.PrintButton;
import com.rendato.spectrum.app.swing.widget.TableExportButton;
import com.rendato.spectrum.app.topo.client.details.DynamicViewExtension;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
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
import com.ca.sam.common.QueueAssignments;
import com.ca.sam.common.queue.AlertQueue;

import java.awt.BorderLayout;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Display an alert queue's criteria in a table
 */
public class AlertQueueTableSubview extends JSummaryDetailsPanel implements
        DynamicViewExtension {
    private static final long serialVersionUID = 1L;

    /**
     * Attribute ID of the queue name column. It is the only attribute given when the table model
     * is created, and it is also the column key used when rows are filled.
     */
    private static final int QUEUE_NAME = 1;

    private ModelRepository modelRep;
    private QueueManager queueManager = null;
    /**
     * Makes the first visible call load the queues exactly once; after that, loads come only from
     * refresh.
     */
    private boolean firstTime = true;
    private JTablePanel tablePanel;
    private DefaultAttributeTableModel tableModel;
    private Serializable alarmID;
    private List<QueueAssignments> queues;
    /**
     * True from the moment a load is queued until it finishes or fails; while it is set, refresh
     * and the first-show load return at once.
     */
    boolean retrieving = false;
    private EscalationPolicyManager policyMgr;

    public AlertQueueTableSubview() {
        setLayout(new BorderLayout(5, 5));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rendato.spectrum.app.topo.client.details.SummaryViewExtension#getAttributeList()
     */
    @Override
    public List getAttributeList() {

        return null;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rendato.spectrum.app.topo.client.details.SummaryViewExtension#setupView(com.rendato.spectrum.app.util.context.ApplicationContext,
     *      com.rendato.spectrum.app.util.common.Model)
     */
    @Override
    public boolean setupView(ApplicationContext context, Model model) {

        this.alarmID = (Serializable) model.getValueByAttrID(AlarmAttrID.ALARM_ID);
        // The cast is unchecked, so element types are checked only when getQueueList iterates the
        // list.
        this.queues = (List<QueueAssignments>) (Serializable) model.getValueByAttrID(AlarmAttrID.QUEUE);

         // A failure in the lookup or in building the table is only logged, and the method still
         // returns true. If the lookup throws, createTable is never reached and no table is added.
         try {
            this.queueManager = (QueueManager) ContextFactory.getContextObject("com.ca.sam.client.alarm.console.QueueManager", "global", context);
            createTable(context.getSubAppContext("alarm-manager"));
        } catch (Exception ex) {
            ErrorLog.log("AlertQueueTableSubview: Error creating queueManager: " + ex);
        }
        return true;
    }

    @Override
    public boolean displayRefreshButton() {
        return true;
    }

    private void createTable(ApplicationContext context) {

        // Any failure here is only printed. It leaves tablePanel, and possibly tableModel, unset,
        // and no table is added to the panel.
        try {
            // create the model
            TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
            ParseContext pc = managedRenderContext.getEvaluationContext()
                    .getParseContext();

            TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory
                    .getContextObject(
                            "com.rendato.util.table.config.tableConfigFactory",
                            "sub-application",
                            context);
            TableConfig tableConfig = tableConfigFactory.newInstance(
                    "alert-queue-table-config", pc, context);

            List attrList = new ArrayList();
            attrList.add(new Integer(QUEUE_NAME));
            // The model starts with the queue name attribute and no rows; populateTable finds each
            // value's column through the model's attribute column map.
            tableModel = new DefaultAttributeTableModel(attrList, new ArrayList());

            // create the table panel
            tablePanel = new JTablePanel(tableModel, tableConfig, context);
            JAttributeTable table = (JAttributeTable) tablePanel.getTable();

            // create and add the tool bar buttons
            tablePanel.setPrintableName(ResourceManager.getString("com.rendato.spectrum.app.alarm.client.ActionHistTitle"));
            JToolBar toolBar = this.tablePanel.getToolBar();
            PrintButton pb = new PrintButton(this,(PrintableComponent) table);
            pb.setBorderPainted(false);
            // The print button goes first on the panel's tool bar and the export button second.
            toolBar.add(pb, 0);

            TableExportButton exportButton = new TableExportButton(table);
            toolBar.add(exportButton, 1);

            this.add(tablePanel, BorderLayout.CENTER);
        } catch (Throwable t) {

            t.printStackTrace();
        }
    }

    private void populateTable(List<AlertQueue> queueList) {

        this.retrieving = false;
        // Existing rows are dropped first so that each load fully replaces the table; a null list
        // leaves the table empty.
        this.tableModel.removeAllRows();

        AttributeColumnMap acm = this.tableModel.getAttrColumnMap();

        List rowList = new ArrayList();

        for (int i=0; queueList != null && 
				  i < queueList.size(); i++) {
            AlertQueue aQueue = queueList.get(i);
            // Each row is keyed by the queue's position in the list, so a load of three queues
            // uses keys 0, 1 and 2.
            ObjectRowList row = new ObjectRowList(new Integer(i));
            row.setAt(acm.getColumnIndex(QUEUE_NAME), aQueue.getQueueName());
            row.setAt(acm.getColumnIndex(AttributeID.MODEL_DESCRIPTION), aQueue.getDescription());
            row.setAt(acm.getColumnIndex(AttributeID.QUEUE_PRIORITY),aQueue.getPriority());
            row.setAt(acm.getColumnIndex(AttributeID.QUEUE_CRITERIA_XML),aQueue.getCriteriaXML());   
            // The queue name is written both to its own column and to the model name column.
            row.setAt(acm.getColumnIndex(AttributeID.MODEL_NAME), aQueue.getQueueName());
            
            
            rowList.add(row);

        }

        this.tableModel.addRowsAndFire(rowList);

        
        this.tableModel.fireTableDataChanged();

    }

    private void getQueueList() {
        if (retrieving) {
            return;
        }
        // With no alarm ID, as after dispose, there is nothing to load.
        if (alarmID == null) {
            return;
        }
        // Set before the task is queued, so a second call that arrives while this one is pending
        // returns early.
        this.retrieving = true;

        ThreadPool.addToGlobalQueue(new ThreadTask() {

            @Override
            public void performTask() {
                try {
                    // The pool task only hands the work to the Swing event thread, so the
                    // QueueManager lookups and the table update both run there, in order with
                    // other UI events.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                          try {
                        	List<AlertQueue> queueList = new ArrayList<AlertQueue>();
                        	for(QueueAssignments q : queues){
                        		
                            	// One lookup per assignment, in assignment order, so the row order
                            	// follows the order of the assignment list.
                            	AlertQueue aQueue = queueManager.getQueue(q.getQueueID());
                                queueList.add(aQueue);
                           }
                        	if (queueList != null) {
                                populateTable(queueList);
                            }
                          } catch (Throwable e) {
                            ErrorLog.log("Error getting Queue List: " + e);
                          } finally {
                            // Cleared in finally so that a failed lookup does not block later
                            // refreshes; populateTable also clears it when rows are built.
                            retrieving = false;
                          }
                        }
                    });
                } catch (Throwable e) {
                    ErrorLog.log("Error getting Queue List: " + e);
                    

                }
            }

            @Override
            public String getName() {
                return "AlertQueueTableSubview.getQueueList";
            }
        });

    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (this.firstTime && visible) {
            this.firstTime = false;
            this.getQueueList();
        }
    }

    @Override
    public void refresh() {
        // Ignored while a load is pending or after dispose.
        getQueueList();
    }

    private void log(Object s) {
        DebugLog.log(s.toString());
    }

    @Override
    public void dispose() {
        // Clearing the alarm ID makes any later refresh or first-show load return without queueing
        // work.
        this.alarmID = null;
        super.dispose();
    }


}
