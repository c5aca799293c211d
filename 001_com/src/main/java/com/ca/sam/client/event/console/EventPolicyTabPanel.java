/*
 * Hosts the editor tab for one event policy: a scope panel, a pattern panel and a results table
 * stacked in one column, with this class passing tree selections and server replies on to those
 * panels. Tree selections arrive through changeContext, which either starts a server request
 * through requestOperation or opens the deploy or export dialog. Replies come back to
 * processEventResult, which shows deploy and export outcomes in a message dialog and routes record
 * lists to the table or the child panels. prevPolicyName links the two halves: it is set when a
 * policy is requested and stamped onto the returned policy record.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventContextListener;
import com.ca.sam.client.event.EventContextMessage;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.client.event.EventPolicyOperationProvider;
import com.ca.sam.client.event.EventResultProcessor;
import com.ca.sam.client.event.EventScopeProvider;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventRecord;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;
import com.ca.sam.common.event.PolicyRecord;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class EventPolicyTabPanel extends ServiceStatusTabPanel implements EventContextListener, EventListener,
        EventResultProcessor, EventScopeProvider {
    protected static final short INDENTSPACE      = 15;
    /**
     * The object ID that changeContext reacts to, and the key under which the selected tree object
     * is looked up in the application context.
     */
    public static final String   EVENT_POLICY_ID = "EventPolicyID";
    // -1.0 fills the remaining space, -2.0 is the preferred size in TableLayout
    final double[][]             SIZES            = { { 3, -1.0, 3 }, { -2.0, -2.0,
            -1.0 }                    };

    private final EventScopePanel scopePanel;
    private final EventPatternPanel patternPanel;
    private final EventTablePanel tablePanel;
    /**
     * Sent with every request built by requestOperation and shown through the status border; a
     * value of zero or below means no domain was obtained.
     */
    public  long    domainID = 0;
    /**
     * Stays null until saveRawProperties is first called, so getRawProperties can return null
     * before then.
     */
    private ArrayList<String> rawColumns;
    /**
     * True only while setChildPanels refreshes the child panels, so selectSource calls made during
     * that refresh are ignored.
     */
    private boolean loading = false;

    public EventPolicyTabPanel(ApplicationContext context, String title) {
        super(context.getSubAppContext("event"), title, ServiceStatusItem.LANDSCAPE_SERVICE);
        // The field initializer has just set domainID to 0, so the user is always asked to pick a
        // domain here, before any child panel exists.
        if(0 == domainID)
        	domainID = ServiceMainFrame.selectDomain((Component)this);
        if(this.domainID <= 0) {
        	// Only a log entry results; construction goes on and later requests carry the
        	// non-positive ID.
        	EventUtil.log("Unable to get domainID.  Check server logs.");
        }
        
        // The superclass receives the "event" sub-context, while the child panels below get the
        // context passed in.
        this.context = context;
        rawColumns = null;

        // Column 1 fills the width between 3-pixel margins; the scope and pattern rows take their
        // preferred heights and the table row takes the rest.
        setLayout(new TableLayout(SIZES));
        scopePanel = new EventScopePanel(context);
        patternPanel = new EventPatternPanel(context, this);
        tablePanel = new EventTablePanel(context, this);
        add(scopePanel, "1,0");
        add(patternPanel, "1,1");
        add(tablePanel, "1,2");
        setStatusBorder(domainID);
    }

    /**
     * These scope-provider methods delegate to the scope panel, which owns the source list, time
     * range and connector type.
     */
    @Override
	public List<EventConnectorRecord> getConnectorRecordList() {
        return scopePanel.getConnectorRecordList();
    }

    @Override
	public TimeRangeHolder getTimeRangeHolder() {
        return scopePanel.getTimeRangeHolder();
    }

    @Override
	public void setSourceType(boolean enabled) {
        scopePanel.setSourceType(enabled);
    }

    /**
     * call another window for selecting sources.
     */
    @Override
	public void selectSource() {
        if(!loading) 
            scopePanel.selectSource();        
    }
    
    @Override
	public String getSourceType() {
        return scopePanel.getConnType();
    }

    /**
     * process event responses from server.
     * 
     * @param eventResult
     *            result from server.
     */
    @Override
	public void processEventResult(EventResult eventResult) {
        // The policy tree is told to refresh only when popupResult reports full or partial
        // success.
        if("event/deployExistingPolicy".equals(eventResult.resultFor)) {
            if(popupResult(eventResult, "DeployDone", "DeployOk", "DeployFailed")) {
                // refresh tree
                EventContextMessage m = new EventContextMessage("EventTreeID", null);
                WindowBus.broadcast(null, m);
            }
            return;
        } else if("event/exportPolicy".equals(eventResult.resultFor)) {
            popupResult(eventResult, "ExportDone", "ExportOk", "ExportFailed");
            return;
        }

        // Results for any other operation carry records, and the type of the first record decides
        // how the whole result is handled.
        ArrayList<EventRecordProvider> recList = eventResult.getEventRecords();
        if(recList == null || recList.size() < 1) {
            // A result with no records still reaches the pattern panel, and the progress bar is
            // hidden so the search button is enabled again.
            EventManagementUtil.resultSuccess(eventResult, this,false);
            if(EventUtil.minDebugOn()) {                
                EventUtil.log("EventPolicyTabPanel:processEventResult : Event record list is null/empty");
            }
            showProgressBar(false);
            patternPanel.setEventResult(eventResult);
            return;
        }

        EventRecordProvider rec = recList.get(0);
        if(rec == null) {
            ErrorLog.log("EventPolicyTabPanel:processEventResult : Event result record is null");
            return;
        }

        // Search results go to the table; the pattern panel also receives them.
        if(rec instanceof EventRecord) {
            showProgressBar(false);
            tablePanel.updateEventTable(eventResult);
            patternPanel.setEventResult(eventResult);
        } else if(rec instanceof PolicyRecord) {
            ((PolicyRecord) rec).putValue("PolicyName", prevPolicyName);
            // The record has just been stamped with prevPolicyName, the name last requested in
            // changeContext, before the child panels are refreshed from it.
            PolicyRecord policyRec = (PolicyRecord) rec;
            setChildPanels(policyRec);
            HashMap<String, String> policyMap = policyRec.getPolicyMap();
            // A policy record whose operation field is "delete" answers a delete request, so the
            // policy tree is told to refresh.
            if(policyMap != null && policyMap.get("operation") != null
                    && policyMap.get("operation").equals("delete")) {
                // refresh tree
                EventContextMessage m = new EventContextMessage("EventTreeID", null);
                WindowBus.broadcast(null, m);
            }
        }
        return;
    }

    /**
     * saves the column names, sorted case-insensitively, without the match pattern column.
     * 
     * @param columns
     *            columns in event table.
     */
    public void saveRawProperties(ArrayList<String> columns) {
        // The list is created on first use and then reused, so callers holding the list from
        // getRawProperties see each new save.
        if(rawColumns == null) {
            rawColumns = new ArrayList<String>();
        }
        rawColumns.clear();
        // Keying by the lower-cased name gives case-insensitive alphabetical order, and names
        // differing only in case collapse to the last one seen. For "Severity", "host",
        // "MatchPattern" and "HOST" the result is "HOST", "Severity".
        SortedMap<String, String> sorted = new TreeMap<String, String>();
        for(String col : columns) {
            if(!"MatchPattern".equals(col)) {
                sorted.put(col.toLowerCase(), col);
            }
        }
        for(Iterator<String> itr = sorted.keySet().iterator(); itr.hasNext();) {
            String key = itr.next();
            String name = sorted.get(key);
            rawColumns.add(new String(name));
        }
    }

    /**
     * get the list of raw properties.
     * 
     * @return list of property names.
     */
    public ArrayList<String> getRawProperties() {
        // Returns the stored list itself, not a copy, or null if nothing was saved yet.
        return rawColumns;
    }

    /**
     * Shows the outcome and returns true for SUCCESS or PARTIAL_SUCCESS. A partial success still
     * shows the failure text plus the server error. A null result shows the failure text alone and
     * returns false.
     */
    private boolean popupResult(EventResult eventResult, String titleKey, String okKey, String failedKey) {
        boolean result = false;
        String title = ResourceManager.getString(this.getClass(), titleKey);
        // 0 and 1 are the JOptionPane error and information message types, so a failure starts as
        // an error dialog and success switches it to information.
        int messageType = 0;
        String msg = null;
        if(eventResult != null && eventResult.errorCode == EventUtil.ERROR_CODES.SUCCESS) {
            result = true;
            messageType = 1;
            msg = ResourceManager.getString(this.getClass(), okKey);
        } else {
            msg = ResourceManager.getString(this.getClass(), failedKey);
            if(eventResult != null) {
                String error = eventResult.errorMessage;
                if(error == null) {
                    error = ResourceManager.getString(this.getClass(), "NoErrorMsg");
                }
                msg = msg + "\n" + error;
                if(eventResult.errorCode == EventUtil.ERROR_CODES.PARTIAL_SUCCESS) {
                    result = true;
                }
            }
        }
        WindowUtils.showMessageDialog(this, msg, title, messageType);
        return result;
    }

    /**
     * Refreshes the child panels from a policy record, or resets them when given null.
     */
    private void setChildPanels(PolicyRecord policyRec) {
        loading = true; 
        // The scope panel is updated only when no record is given, which is the reset done by
        // clearPolicyTab.
        if(policyRec == null) {
            scopePanel.updateScope(policyRec);
        }
        patternPanel.updatePatterns(policyRec);
        // The connector type from the policy is applied only for raw sources and only when
        // non-blank, so an empty value keeps the current type.
        if(policyRec != null && scopePanel.isRawSource()) {
            String connType = policyRec.getPolicyMap().get("sourcetype");
            if(connType != null && connType.trim().length() > 0)
                scopePanel.setConnType(connType);
        }
        // Results from a previous policy are cleared so the table never shows rows for a policy
        // other than the one loaded.
        clearTableRows();
        loading = false;
    }

    /**
     * removes all rows from the event table.
     */
    public void clearTableRows() {
        tablePanel.clearTableRows();
    }

    /**
     * The search button is disabled while the progress bar shows, so a second search can't be
     * started before the reply arrives.
     */
    protected void showProgressBar(boolean show) {
        tablePanel.showProgressBar(show);
        patternPanel.enableSearchButton(!show);
    }

    @Override
	public void update(TabRenderContext context) {
    }

    @Override
	public void clear() {
        // Removes this panel from the window bus so it stops receiving context messages.
        WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);
    }

    /**
     * Name of the policy last requested from the server; null after clearPolicyTab, so the next
     * retrieval of any name is sent again.
     */
    private String prevPolicyName = null;

    /**
     * get context from tree node that was selected.
     * 
     * @param objectID
     *            object ID, handled only for EventPolicyID.
     * @param context
     *            context holding an EventPolicyOperationProvider or
     *            EventConnectorRecord
     */
    @Override
	public Boolean changeContext(String objectID, Object context) {
        // Returns TRUE only for the retrieve, delete and display operations; deploy, export and
        // connector selections return FALSE even though they act.
        Boolean retVal = Boolean.FALSE;
        // Calls for any other object ID return FALSE without touching the panel.
        if(objectID != EventPolicyTabPanel.EVENT_POLICY_ID) {
            return retVal;
        }

        Object dataObject = null;
        if(context instanceof DefaultApplicationContext) {
        	dataObject = ((DefaultApplicationContext)context).getObject(objectID, "application");

            if(dataObject != null) {
                if(dataObject instanceof EventPolicyOperationProvider) {
                    EventPolicyOperationProvider provider = (EventPolicyOperationProvider) dataObject;
                    String policyName = provider.getPolicyName();
                    if(provider.getPolicyOperation() == EventPolicyOperationProvider.POLICY_OPERATION.retrieve) {
                        if(policyName != null && policyName.length() > 0) {
                            // Selecting the same policy again skips the server request and title
                            // change, but its sources are still pushed to the scope panel.
                            if(!policyName.equals(prevPolicyName)) {
                                prevPolicyName = policyName;
                                requestOperation(policyName, "event/getSavedPolicy");
                                fireTabPanelTitleChange(policyName);
                            }
                            ArrayList<EventConnectorRecord> conns = provider.getChildList();
                            scopePanel.updateSources(conns);
                        } else {
                            // An empty name resets the tab to a new, unnamed policy.
                            policyName = clearPolicyTab();
                        }
                        retVal = true;
                    } else if(provider.getPolicyOperation() == EventPolicyOperationProvider.POLICY_OPERATION.delete) {
                        // The server reply returns as a policy record whose operation "delete"
                        // triggers the tree refresh in processEventResult.
                        requestOperation(policyName, "event/deleteSavedPolicy");
                        retVal = true;
                    } else if(provider.getPolicyOperation() == EventPolicyOperationProvider.POLICY_OPERATION.display) {
                        patternPanel.displayCurrentPolicy(provider.getChildNames());
                        retVal = true;
                    } else if(provider.getPolicyOperation() == EventPolicyOperationProvider.POLICY_OPERATION.deploy) {
                        deployDialog(policyName, provider.getType(), provider.getChildNames());
                    } else if(provider.getPolicyOperation() == EventPolicyOperationProvider.POLICY_OPERATION.export) {
                        exportDialog(policyName);
                    }
                } else if(dataObject instanceof EventConnectorRecord) {
                    EventConnectorRecord connRec = (EventConnectorRecord) dataObject;
                    ArrayList<EventConnectorRecord> cList = new ArrayList<EventConnectorRecord>();
                    cList.add(connRec);
                    String connName = EventManagementUtil.getUSMConnectorLabel(connRec);
                    // The label is cut at its first "@", and for raw sources at its first "_", so
                    // "abc_1@host" becomes source "abc_1" with connector type "abc".
                    connName = connName.substring(0, connName.indexOf("@"));
                    scopePanel.updateSourceField(connName, cList);
                    if(scopePanel.isRawSource()) {
                        String connNameRaw = connName.substring(0, connName.indexOf("_"));
                        scopePanel.setConnType(connNameRaw); // assuming one scope
                    } else {
                        scopePanel.setConnType("");
                    }
                    clearTableRows();
                }
            }
        }
        return retVal;
    }

    /**
     * Opens the deploy chooser and sends one request that deploys to the selected connectors and
     * undeploys from the deselected ones.
     */
    private void deployDialog(String policyName, int type, ArrayList<String> list) {
        String connType = null;
        // The connector type is sent only for type 2 with a raw source; type 3 instead marks the
        // policy as external.
        if(type == 2 && scopePanel.isRawSource()) {
            connType = scopePanel.getConnType();
        }
        EventDeployPanel deployPanel = new EventDeployPanel(list, connType);
        Component parentComponent = this;
        String title = ResourceManager.formatString(this.getClass(), "DeployTitle", new Object[] { policyName });
        int ret = JOptionPane.showConfirmDialog(parentComponent, deployPanel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        if(ret == JOptionPane.OK_OPTION) {
            ArrayList<String> oldList = deployPanel.getUndeployed();
            int oldSize = oldList.size();
            // Removing deployments needs a second confirmation; declining it cancels the whole
            // request, including new deployments.
            if(oldSize > 0) {
                boolean ok = WindowUtils.showConfirmDialog(this, ResourceManager.getString(this.getClass(), "Confirm"),
                        ResourceManager.getString(this.getClass(), "ConfirmTitle"));
                if(!ok) {
                    return;
                }
            }

            ArrayList<String> newList = deployPanel.getSelected();
            int newSize = newList.size();
            // A request is sent when anything is added or removed. For selected "a", "b" and
            // deselected "c", deploy_to is "a,b" and undeploy_to is "c"; deploy_to is always
            // present, possibly empty.
            if(newSize > 0 || oldSize > 0) {
                EventRequest eventRequest = new EventRequest();
                HashMap<String, String> policyMap = new HashMap<String, String>();
                StringBuffer buff = new StringBuffer();
                for(int i = 0; i < newSize; i++) {
                    if(buff.length() > 0) {
                        buff.append(",");
                    }
                    String conn = newList.get(i);
                    buff.append(conn);
                }
                policyMap.put("deploy_to", //
                        buff.toString());
                // "saveonly" is false, so the server deploys rather than only storing the policy.
                policyMap.put("saveonly", "false");

                StringBuffer temp = new StringBuffer();
                if(oldSize > 0) {
                    for(int j = 0; j < oldSize; j++) {
                        if(temp.length() > 0) {
                            temp.append(",");
                        }
                        String conn = oldList.get(j);
                        temp.append(conn);
                    }
                    policyMap.put("undeploy_to", //
                            temp.toString());
                }

                policyMap.put("name", policyName);
                if(type == 3) {
                    policyMap.put("external", "true");
                } else {
                    policyMap.put("external", "false");
                    if(connType != null) {
                        policyMap.put("sourcetype", connType);
                    }
                }

                eventRequest.putMap(policyMap);
                // The reply comes back to processEventResult tagged "event/deployExistingPolicy".
                EventManagementUtil.deployExistingPolicy(this, eventRequest, this);
            }

        }
    }

    private void exportDialog(String policyName) {
        EventExportPanel exportPanel = new EventExportPanel();
        Component parentComponent = this;
        String title = ResourceManager.formatString(this.getClass(), "ExportTitle", new Object[] { policyName });
        int ret = JOptionPane.showConfirmDialog(parentComponent, exportPanel, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE);
        if(ret == JOptionPane.OK_OPTION) {
            String host = exportPanel.getHostName();
            // A blank host only brings up a warning; no request is sent and the dialog is not
            // reopened.
            if(host == null || host.trim().length() == 0) {
                WindowUtils.showMessageDialog(this, EventManagementUtil.getString(this.getClass(), "ExportNoHost"),
                        title, JOptionPane.WARNING_MESSAGE);
            } else {
                EventRequest eventRequest = new EventRequest();
                HashMap<String, String> policyMap = new HashMap<String, String>();
                policyMap.put("name", policyName);
                // The export target host travels under the deploy_to key; the reply returns tagged
                // "event/exportPolicy".
                policyMap.put("deploy_to", //
                        host);
                eventRequest.putMap(policyMap);
                EventManagementUtil.exportPolicy(this, eventRequest, this);
            }
        }
    }

    /**
     * Resets the tab to a new policy with the localized default title, and returns that title so
     * changeContext can use it as the policy name.
     */
    protected String clearPolicyTab() {
        prevPolicyName = null;
        String policyName = EventManagementUtil.getString(this.getClass(), "NewPolicy");
        setChildPanels(null);
        fireTabPanelTitleChange(policyName);
        return policyName;
    }

    /**
     * Sends the policy name and this panel's domain ID for the given operation; the reply is
     * delivered to processEventResult.
     */
    private void requestOperation(String policyName, String operation) {
        EventRequest eventRequest = new EventRequest();
        eventRequest.domainID = domainID;
        HashMap<String, String> policyFields = new HashMap<String, String>();
        policyFields.put("name", policyName);
        eventRequest.putMap(policyFields);
        EventManagementUtil.getEventData(eventRequest, operation, this);
    }

    /**
     * @param argList
     *            unused
     * @throws ClassNotFoundException
     *             if class exceptions occur
     * @throws InstantiationException
     *             if class exceptions occur
     * @throws IllegalAccessException
     *             if class exceptions occur
     * @throws UnsupportedLookAndFeelException
     *             if class exceptions occur
     */
    public static void main(final String argList[]) throws ClassNotFoundException, InstantiationException, IllegalAccessException,
            UnsupportedLookAndFeelException {
        // Builds a standalone frame around the panel with a fresh "event" context; constructing
        // the panel prompts for a domain first.
        JFrame frame = new JFrame();

        DefaultApplicationContext c = new DefaultApplicationContext("event");
        
        EventPolicyTabPanel panel = new EventPolicyTabPanel(c, "test");
        frame.getContentPane().add(panel);
        frame.setSize(640, 480);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        frame.setVisible(true);
    }
}
