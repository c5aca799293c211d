/*
 * Sends event-management requests to the server over HTTP and turns the replies into table rows,
 * labels and message dialogs for the Swing client. Most request helpers build or complete an
 * EventRequest and pass it to getEventData. getEventData runs the HTTP call on the global thread
 * pool and hands the EventResult back to an EventResultProcessor on the Swing event thread.
 * getData does the same call on the caller's thread and returns the result. The other methods read
 * a received EventResult. They fill a DefaultAttributeTableModel, collect column names, resolve
 * connector enums to localized labels through the i18n root set up by the static block, and report
 * error codes through dialogs or the shared lastErrCode and lastErrMsgs fields.
 * getUSMAlertProperties builds a sorted catalogue of the "Alert" type's properties.
 */
package com.ca.sam.client.event;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.repository.AbstractModelRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.EnumType;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.MutableInt;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.http.HttpStatus;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.client.service.ServiceMainFrame;
import com.ca.sam.common.event.EventAttrID;
import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventRecord;
import com.ca.sam.common.event.EventRecordProvider;
import com.ca.sam.common.event.EventRequest;
import com.ca.sam.common.event.EventResult;
import com.ca.sam.common.event.EventUtil;

import java.awt.Component;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Holds only static members, so the class is used as a namespace of helpers and never
 * instantiated.
 */
public abstract class EventManagementUtil {
    /**
     * Request-ID counter shared by every request in the client; it is only read or advanced inside
     * the synchronized getNextResponseID.
     */
    private static MutableInt lastResponseID = new MutableInt(0);
    /**
     * Matches a fixed three-character prefix followed by exactly five digits; showErrorDialog uses
     * it to find connector enums embedded in server messages.
     */
    private final static String conn_regex =  "CA:\\d\\d\\d\\d\\d";
    private final static Pattern conn_pattern = Pattern.compile(conn_regex);
    /**
     * SimpleDateFormat is not thread-safe, so getUSMAlertProperties formats with it only while
     * holding its monitor; the "ZZ" zone yields a colon-less offset that formatDateToXsd later
     * reshapes.
     */
    public static DateFormat emDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");;
    
    private static TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
    
    private static String i18nRoot;
    
    static {
        // When no repository is available, i18nRoot stays null and getUSMLabel returns every
        // connector enum unchanged.
        if (typeRepo == null)  {
            ErrorLog.log("TypeRepository returned null.  Check SSA Application server logs.");            
        }
        else {
            // The enum type behind the Entity property "MdrProduct" supplies the i18n key root;
            // getUSMLabel appends a connector enum to this root to look up its display label.
            PropertyInfo propInfo = typeRepo.getTypePropertyInfo("Entity", "MdrProduct", false);
            EnumType enumType = typeRepo.getEnumType(propInfo.getEnumTypeId());
            i18nRoot = enumType.getI18nKeySSA();
        }   
    }
    
    /**
     * Filled by showErrorDialog only when a dialog is suppressed (showErrMsg false), so callers
     * can read the outcome of a silent resultSuccess check afterwards; it keeps its old value
     * until the next silent check.
     */
    public static EventUtil.ERROR_CODES lastErrCode = EventUtil.ERROR_CODES.SUCCESS;
    public static String[] lastErrMsgs = new String[0];
      
    /**
     * Returns the request ID at once, before the server has answered; the same ID can later be
     * passed to stopRequest to cancel this request.
     */
    public static int getEventData(final EventRequest eventRequest, final String requestPath, EventResultProcessor parent) {
        
        long startTime = 0;
        if (EventUtil.modDebugOn()) {
            EventUtil.log("IN getEventData ");
            startTime = System.currentTimeMillis();
        }
            
        if (EventUtil.maxDebugOn())
            EventUtil.log("Sending getEventData request : " + eventRequest.toString());
        final long finalStartTime = startTime;           
        
           
        // A domain ID of 0 means "not chosen yet", and only then is the domain selected; parent
        // must then also be a Component, or the cast throws ClassCastException.
        if (eventRequest.domainID == 0) {
            eventRequest.domainID = getDomainID((Component)parent);
        }
        
        if ((eventRequest.hostName == null) || (eventRequest.hostName.length() == 0))
            eventRequest.hostName = getLocalHostname();        
            
        // A caller-supplied reqID is kept, which is how stopRequest sends the ID of an earlier
        // request rather than a fresh one.
        if (eventRequest.reqID == null)
            eventRequest.reqID  = getNextResponseID();
   
        // The task runs on a pool thread, so nothing in performTask may touch Swing components
        // directly; the result is handed over through invokeLater below.
        ThreadTask searchTask = new ThreadTask() {
            MutableInt httpStatus = new MutableInt(0);           

            public void performTask() {
                EventResult eventResult = null;
                try {
                    eventResult = (EventResult) HttpUtils.getObject(requestPath, eventRequest, httpStatus, true);
                } catch (Throwable e) {
                    ErrorLog.log("getEventData request failed: " + HttpUtils.getExceptionText(e));
                }

                // A non-200 status is only logged; if the call still produced a result object,
                // that object is delivered normally.
                if (httpStatus.intValue() != 200) {
                    ErrorLog.log("getEventData request failed: " + HttpStatus.getStatusText(httpStatus.intValue()));
                }

                // Any failure (exception, empty reply) is turned into an UNKNOWN_ERROR result
                // tagged with the request path, so the processor is always called back and never
                // receives null.
                if (eventResult == null) {
                    ErrorLog.log("getEventData result was NULL");
                    eventResult = new EventResult();
                    eventResult.errorCode = EventUtil.ERROR_CODES.UNKNOWN_ERROR;
                    eventResult.resultFor = requestPath;
                }
                if (EventUtil.maxDebugOn()) 
                    EventUtil.log("Result received : " + eventResult.toString());
                if (EventUtil.modDebugOn()) {
                    String resultSize;
                    if (eventResult.getEventRecords() != null)
                        resultSize = Integer.toString(eventResult.getEventRecords().size());                
                    else
                        resultSize = "null";
                    EventUtil.log("OUT getEventData: size = " + resultSize + ", " +
                            AbstractModelRepository.getElapsedTime(finalStartTime));                
                }
                final EventResult finalResult = eventResult;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Cancelled requests are dropped silently so the processor never sees the
                        // reply to a request that stopRequest has ended.
                        if (finalResult.errorCode != EventUtil.ERROR_CODES.REQUEST_CANCELED) {
                            parent.processEventResult(finalResult);
                        }
                    }
                });
            }

            public String getName() {
                return "EventRequestProvider.getEventData";
            }
        };

        // The task is queued, not run, so results may arrive in a different order than requests
        // were sent; processors can tell them apart by resultFor and the request ID.
        ThreadPool.addToGlobalQueue(searchTask);
        return eventRequest.reqID.intValue();
    }
    
    /**
     * Falls back to the literal "unknown" when the local host name cannot be resolved, so the
     * request always carries a non-empty host name.
     */
    private static String getLocalHostname() {
        String retVal;
        try {
            retVal = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e1) {
            retVal = "unknown";
        }    
        return retVal;
    }
    
    public static void getAllConnectors(Component context, EventResultProcessor parent) {
        EventRequest eventRequest = new EventRequest();
        eventRequest.domainID = getDomainID(context);
        getEventData(eventRequest, "event/getAllConnectors", parent);
    }
    
    /**
     * A negative domain ID is logged but still returned; the caller sends it to the server as is.
     */
    private static long getDomainID(Component component) {
        long domainID = ServiceMainFrame.selectDomain(component);
        if (domainID < 0)
            ErrorLog.log("getDomainID returned domainID = " + domainID);                
        return domainID;
    }
    
    /**
     * The application locale is sent as the "locale" map entry, so the server can return function
     * names in the client's language.
     */
    public static void getFunctionList(Component context, EventResultProcessor parent) {
        EventRequest eventRequest = new EventRequest();
        eventRequest.domainID = getDomainID(context);
         Locale loc = LocaleManager.getApplicationLocale();
         HashMap<String, String> policyMap;
         policyMap = new HashMap<String, String>();  
        policyMap.put("locale", loc.toString());
        eventRequest.putMap(policyMap);
        
        getEventData(eventRequest, "event/getFunctionList", parent);
    }
    
    public static void getPreviewString(Component context, String value, EventResultProcessor parent) {
        EventRequest eventRequest = new EventRequest();
         HashMap<String, String> policyMap;
         policyMap = new HashMap<String, String>();  
         // The expression is previewed with an empty "regularExpression" entry, which this request
         // always sends.
         policyMap.put("expression", value);
         policyMap.put("regularExpression", "");
        eventRequest.putMap(policyMap);
        eventRequest.domainID = getDomainID(context);
        getEventData(eventRequest, "event/getPreviewString", parent);
    }
    
    public static void getAllSavedPolicies(Component context, EventResultProcessor parent) {
        EventRequest eventRequest = new EventRequest();
        eventRequest.domainID = getDomainID(context);
        getEventData(eventRequest, "event/getAllSavedPolicies", parent);
    }
    
    public static void getAllExternalPolicies(Component context, EventResultProcessor parent) {
        EventRequest eventRequest = new EventRequest();
        eventRequest.domainID = getDomainID(context);
        getEventData(eventRequest, "event/getAllExternalPolicies", parent);
    }
    
    public static void getPredefinedEnrichments(Component context, EventResultProcessor parent) {
        EventRequest eventRequest = new EventRequest();
        eventRequest.domainID = getDomainID(context);
       getEventData(eventRequest, "event/getPredefinedEnrichments", parent);
    }
    
    /**
     * Runs synchronously through getData, so the processor is called on the caller's thread and
     * that thread blocks until the server replies.
     */
    public static void testEnrichConnection(Component context, EventRequest eventRequest, EventResultProcessor parent) {
        EventResult eventResult = getData(context, eventRequest, "event/testEnrichConnection");
        parent.processEventResult(eventResult);    
    } 
    
    public static void testRawQuery(Component context, EventRequest eventRequest, EventResultProcessor parent) {
        EventResult eventResult = getData(context, eventRequest, "event/validateRawPattern");
        parent.processEventResult(eventResult);    
    }    
    
     /**
      * Uses the caller's request as given, but always replaces its domain ID with the one chosen
      * for context.
      */
     public static void getEnrichmentList(Component context, EventRequest eventRequest, EventResultProcessor parent) {
        eventRequest.domainID = getDomainID(context);
        getEventData(eventRequest, "event/getEnrichmentValues", parent);
    }
     
     /**
      * Blocks until the server answers and returns the result directly; on failure it returns the
      * WARNING result built by getData rather than null.
      */
     public static EventResult getServiceList(Component context, String connType) {
      EventRequest eventRequest = new EventRequest();
      HashMap<String, String> policyMap = new HashMap<String, String>();
      policyMap.put("sourcetype", connType);
      eventRequest.putMap(policyMap);
      return getData(context, eventRequest, "event/getServices");
     }
    
    public static void exportPolicy(Component context, EventRequest eventRequest, EventResultProcessor parent) {
        eventRequest.domainID = getDomainID(context);
        getEventData(eventRequest, "event/exportPolicy", parent);    
    }
    
    public static void deployExistingPolicy(Component context, EventRequest eventRequest, EventResultProcessor parent) {
        eventRequest.domainID = getDomainID(context);
        getEventData(eventRequest, "event/deployExistingPolicy", parent);
    }
    
    
    /**
     * Sends the ID of the request to cancel in a new request; getEventData keeps that ID because
     * reqID is already set. The reply to the cancelled request then carries REQUEST_CANCELED and
     * is not passed on.
     */
    public static void stopRequest(Component component, EventResultProcessor parent, int reqID) {
        EventRequest eventRequest = new EventRequest();
        eventRequest.domainID = getDomainID(component);
        eventRequest.reqID = new MutableInt(reqID);
        eventRequest.hostName = getLocalHostname();  
        getEventData(eventRequest, "event/stopRequest", parent);
    }
    
    /**
     * Builds "product_instance@host" from the connector map; a missing key leaves its part empty.
     * For product "P", instance "2" and host "h" the label is "P_2@h", and with no keys at all it
     * is "_@".
     */
    public static String getConnectorLabel(EventConnectorRecord connRec) {
        String mdrProduct = "";
        String mdrInstance = "";
        String hostName = "";
        
        HashMap<String, Object> connMap = connRec.getConnMap();

        Set<String> keySet = connMap.keySet();
        for (String token : keySet) {
            if (token.equals(EventUtil.CONN_ATTRS_ENUM.MdrProduct.name())) {
                mdrProduct = (String) connMap.get(token);
            } else if (token.equals(EventUtil.CONN_ATTRS_ENUM.MdrProdInstance.name())) {
                mdrInstance = (String) connMap.get(token);
            } else if (token.equals(EventUtil.CONN_ATTRS_ENUM.HostName.name())) {
                hostName = (String) connMap.get(token);
            }
        }
        return mdrProduct + "_" + mdrInstance + "@" +hostName;
    }
    
    /**
     * Rows are cleared before the result is checked, so a failed result leaves the table empty
     * after resultSuccess has shown its dialog.
     */
    public static void updateEventTable(DefaultAttributeTableModel eventTableModel, EventResult eventResult, Component parent) {
        if (eventTableModel != null)
            eventTableModel.removeAllRows();
        if (false == resultSuccess(eventResult, parent)) {
            return;
        }
        updateWithResult(eventTableModel, eventResult);            
    }
    
    /**
     * Raw or normalized values are chosen for the whole result by isEventRaw, and only entries
     * that are EventRecord instances become rows; other providers are skipped.
     */
    public static void updateWithResult(DefaultAttributeTableModel eventTableModel, EventResult eventResult) {
        if((eventTableModel == null) || (eventResult == null)) {
            return;
        }
        
        ArrayList<EventRecordProvider> eventRecords = eventResult.getEventRecords();
        if (eventRecords != null) {
            AttributeColumnMap acm = eventTableModel.getAttrColumnMap();
            List<ObjRowList> addRowList = new ArrayList<ObjRowList>();                    
            // create mapping from group ID to group label
            final HashMap<String, String> groupIDs = new HashMap<String, String>();
            // groupIDs is shared across all rows of this result and holds, under LAST_GROUP, the
            // next letter index as a decimal string; it starts at "0", so the first group seen
            // becomes "A".
            groupIDs.put(LAST_GROUP, "0");
            for(EventRecordProvider eventRecord : eventRecords) {
                if (eventRecord instanceof EventRecord) {
                    final ObjRowList orl = new ObjectRowList(eventRecord);
                    HashMap<String, Object> keyValMap;
                    if (eventResult.isEventRaw()) 
                        keyValMap = ((EventRecord) eventRecord).getRawMap();
                    else 
                        keyValMap = ((EventRecord) eventRecord).getNormalMap();
                    
                    Set<String> keySet = keyValMap.keySet();
                    updateRowWithMapValues(orl, acm, keyValMap, keySet, groupIDs);
                    
                    addRowList.add(orl);
                }
            }  
            // All rows are added in one call, so listeners are notified once instead of once per
            // record.
            eventTableModel.addRowsAndFire(addRowList);                                             
        }
 
        // Both events fire even when the result has no records, so views refresh their columns and
        // data after an empty or null record list too.
        eventTableModel.fireTableStructureChanged();
        eventTableModel.fireTableDataChanged();
    }
    
   
        
    /**
     * @param orl - table row to be set
     * @param acm - need for getting table column index
     * @param keyValMap - map of the record's values
     * @param keySet - list of map keys
     * @param groupIDs - map to assign group letter in order of appearance
     */
    private static void updateRowWithMapValues(ObjRowList orl, AttributeColumnMap acm, HashMap<String, Object> keyValMap, Set<String> keySet, HashMap<String, String> groupIDs) {
        // Only String values reach the table; values of any other type are skipped and leave their
        // column as it was.
        String newGroup = null;
        for (String key : keySet) { 
            Object colVal = keyValMap.get(key);
            if (colVal instanceof String) {
                String orgVal = (String) colVal;
                if (key.equals(GROUP_PROP)) {
                    // Group IDs are relabelled by order of first appearance across the whole
                    // result. Server groups "x9", "k2", "x9" become "A", "B", "A".
                    if (groupIDs.containsKey(orgVal)) {
                        newGroup = groupIDs.get(orgVal);
                        colVal = newGroup;
                    } else {
                        String last = groupIDs.get(LAST_GROUP);
                        int idx = Integer.parseInt(last);
                        // The post-increment passes the current index to newGroupId and stores the
                        // next one back as LAST_GROUP. With "last" = "1" the new group gets "B"
                        // and "last" becomes "2".
                        newGroup = newGroupId(idx++); 
                        groupIDs.put(orgVal, new String(newGroup));
                        groupIDs.put(LAST_GROUP, new String("" + idx));
                        colVal = newGroup;
                    }
                } else  {
                    colVal = replaceConnecterEnum(key, orgVal);
                }
                int attrID = EventAttrID.getEventAttrID(key);
                // The column is found through the attribute ID mapped from the map key, so a key
                // must be known to EventAttrID to land in the right column.
                orl.setAt(acm.getColumnIndex(attrID), colVal);
            }
        }
        // The letter is written back into the record's own map, so later reads of GroupId from
        // that record see the letter rather than the server's value.
        if (newGroup != null) {
            keyValMap.put(GROUP_PROP, newGroup);
        }
    }
    
    /**
     * Turns an index into a run of one repeated letter, one letter longer for each 26 steps. Index
     * 0 gives "A", 25 gives "Z", 26 gives "AA", 27 gives "BB", and 52 gives "AAA".
     */
    private static String newGroupId(int idx) {
        final String letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        int len = 1;
        while (idx > 25) {
            idx -= 26;
            len ++;
        }            
        
        String retStr = letters.substring(idx, idx+1); 
        
        while (len > 1) {
            retStr += letters.substring(idx, idx+1); 
            len--;
        }
            
        return retStr;
    }


    
    /**
     * Column names come from the raw map of the first EventRecord only; all records of a result
     * are taken to share that key set.
     */
    public static Set<String> getRawColNames (EventResult eventResult, Component parent, boolean checkForError) {
        Set<String> colNames = new HashSet<String>();
        
        // The check runs with showErrMsg false, so a failure fills lastErrCode and lastErrMsgs
        // instead of opening a dialog; with checkForError false a null result would fail on
        // getEventRecords.
        if (checkForError && (false == resultSuccess(eventResult, parent, false))) {
            return colNames;
        }

        ArrayList<EventRecordProvider> eventRecords = eventResult.getEventRecords();
        if (eventRecords != null) {
            for(EventRecordProvider eventRecord : eventRecords) {
                if (eventRecord instanceof EventRecord) {
                    HashMap<String, Object> keyValMap = ((EventRecord) eventRecord).getRawMap();
                    addColNames(colNames, keyValMap);
                    return colNames;
                }
            }
        }
        return colNames;
    }
    
    /**
     * Same as getRawColNames but reads the normalized map of the first EventRecord.
     */
    public static Set<String> getColNames (EventResult eventResult, Component parent, boolean checkForError) {
        Set<String> colNames = new HashSet<String>();
        
        if (checkForError && (false == resultSuccess(eventResult, parent, false))) {
            return colNames;
        }

        ArrayList<EventRecordProvider> eventRecords = eventResult.getEventRecords();
        if (eventRecords != null) {
            for(EventRecordProvider eventRecord : eventRecords) {
                if (eventRecord instanceof EventRecord) {
                    HashMap<String, Object> keyValMap = ((EventRecord) eventRecord).getNormalMap();
                    addColNames(colNames, keyValMap);
                    return colNames;
                }
            }
        }
        return colNames;
    }

    /**
     * Only keys with String values count as columns, matching updateRowWithMapValues, which fills
     * only String values.
     */
    private static void addColNames(Set<String> colNames, HashMap<String, Object> keyValMap) {
        Set<String> keySet = keyValMap.keySet();
        for (String key : keySet) { 
            Object colVal = keyValMap.get(key);
            if (colVal instanceof String) {
                colNames.add(key);
            }
        }
    }      
    
    /**
     * Only the "MdrProduct" and "AlertedMdrProduct" columns hold connector enums that get a
     * localized label; all other values pass through unchanged.
     */
    public static String replaceConnecterEnum(String key, String colVal) {
        if (key.equals("MdrProduct") ||
            key.equals("AlertedMdrProduct")) {
            return getUSMLabel(colVal);
        } else {
            return colVal;
        }
    }
    
   public static boolean resultSuccess(EventResult eventResult, Component parent) {
       return resultSuccess(eventResult, parent, true);
   }
   
   /**
    * SUCCESS returns at once with no dialog. PARTIAL_SUCCESS, WARNING and INFORMATION return true
    * but still report their messages. UNKNOWN_ERROR and any other code return false.
    */
   public static boolean resultSuccess(EventResult eventResult, Component parent, boolean showErrMsg) {
        boolean retVal = true;
        String titleStr = null;
        int optionMsg = JOptionPane.PLAIN_MESSAGE;

        switch (eventResult.errorCode) {
            case SUCCESS:
                return true;

            case PARTIAL_SUCCESS:
                titleStr = getString(EventManagementUtil.class, "ResultPartialSuccess");
                optionMsg = JOptionPane.ERROR_MESSAGE;
                retVal = true;
                break;

            case WARNING:
                titleStr = getString(EventManagementUtil.class, "ResultWarning");
                optionMsg = JOptionPane.WARNING_MESSAGE;
                retVal = true;
                break;

            case INFORMATION:
                titleStr = getString(EventManagementUtil.class, "ResultInformation");
                optionMsg = JOptionPane.INFORMATION_MESSAGE;
                retVal = true;
                break;
            case UNKNOWN_ERROR:
                titleStr = getString(EventManagementUtil.class, "ResultUnknownError");
                optionMsg = JOptionPane.ERROR_MESSAGE;
                retVal = false;
                break;

            default:
                // Codes not listed above get an "InternalError" title that contains the code
                // itself, and keep the PLAIN_MESSAGE style set at the start.
                titleStr = ResourceManager.formatString(EventManagementUtil.class, "InternalError", new Object[]{eventResult.errorCode});
                retVal = false;
                break;
        }

        showErrorDialog(eventResult, parent, showErrMsg, titleStr, optionMsg);

        return retVal;
   }

    public static void showErrorDialog(EventResult eventResult,
            Component parent, boolean showErrMsg, String titleStr, int optionMsg) {
        // The array may contain null or empty entries (see getMessages), which the loop below
        // skips.
        String[] messages = getMessages(eventResult);


        if (messages.length < 1) {

            ErrorLog.log("EventManagementUtil.resultSuccess() : no error message returned. " + "errorCode = " + eventResult.errorCode);
        } else {
            for (int i = 0; i < messages.length; i++) {
                if ((messages[i] == null) || (messages[i].isEmpty())) {
                    continue;
                }
                
                // Each embedded connector enum is swapped for its label when one exists; replace
                // changes every copy of that enum in the message, not just the one found.
                Matcher match = conn_pattern.matcher(messages[i]);
                while (match.find()) {                
                    String connEnum = match.group();
                    
                    String replacement = getUSMLabel(connEnum);
                    if (false == connEnum.equals(replacement)) {
                        messages[i] = messages[i].replace(connEnum, replacement);
                    }
                }
                // Every "<" is rewritten to "&lt" in each non-empty message before it is shown or
                // stored.
                messages[i] = messages[i].replaceAll("<", "&lt");
             }
        }

        // With the dialog suppressed, the messages and code are stored in the shared static
        // fields, where a later silent check overwrites them.
        if (showErrMsg) {
            WindowUtils.showMessageDialog(parent, messages, titleStr, optionMsg, false);
        } else {
            lastErrCode = eventResult.errorCode;
            lastErrMsgs = messages;
        }
    }
    
    /**
     * The array is one longer than the message count. With a top-level message and connectors c1
     * and c2 it is [message, "", "c1 : text", "c2 : text"]. With connectors only, the last slot
     * stays null, and with no messages at all it is [""].
     */
    public static String[] getMessages(EventResult eventResult) {
        Set<String> errorMapConnectors = eventResult.errorMap.keySet();
    
        boolean validErrorMessage = false;
        int errorStrCount = errorMapConnectors.size();
        if ((eventResult.errorMessage != null) && (eventResult.errorMessage.length() > 0)) {
            errorStrCount++;
            validErrorMessage = true;
        }

        String[] messages = new String[errorStrCount + 1];

        if (errorStrCount == 0) {
            messages[0] = "";
        } else {
            int iCount = 0;
            if (validErrorMessage) {
                // The top-level message and each connector message are treated as resource keys
                // and translated; an unknown key is shown as given.
                messages[0] = getString(EventManagementUtil.class, eventResult.errorMessage);
                messages[1] = "";
                iCount = 2;
            }

            for (String errorMapConnector : errorMapConnectors) {
                String translatedMsg = getString(EventManagementUtil.class, eventResult.errorMap.get(errorMapConnector));
                messages[iCount++] = errorMapConnector + " : " + translatedMsg;
            }
        }
       
        return messages;
    }
    
    /**
     * A looked-up value that begins with the class's canonical name is taken as an unresolved key,
     * so the raw tag is returned instead.
     */
    public static String getString(Class<?> theClass, String tag) {
        String retVal = ResourceManager.getString(theClass, tag);
        if (retVal.startsWith (theClass.getCanonicalName()))  {
            return tag;
        } else {
            return retVal;
        }
    }
    
    /**
     * Only a String state of "Enabled", ignoring case and surrounding spaces, counts as enabled; a
     * missing or non-String state logs a debug line and returns false.
     */
    public static boolean isConnectorEnabled(EventConnectorRecord connRec) {
        HashMap<String, Object> connMap = connRec.getConnMap();
        Object stateObject = connMap.get(EventUtil.CONN_ATTRS_ENUM.State.toString());
        if ((stateObject == null) || (false == stateObject instanceof String)) {
            DebugLog.log("invalid connector state = " + stateObject);
            return false;
        }

        String state = ((String) stateObject).trim();
        if (state.equalsIgnoreCase("Enabled")) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Keeps everything from the first '_' of getConnectorLabel's result and puts the product's
     * localized label in front. With label "L" and connector label "P_2@h" the result is "L_2@h".
     */
    public static String getUSMConnectorLabel(EventConnectorRecord connRec) {
        String connLabel = getConnectorLabel(connRec);

        String connEnum = (String)connRec.getConnMap().get(EventUtil.CONN_ATTRS_ENUM.MdrProduct.name());
        
        String connUSMLabel = getUSMLabel(connEnum);
        return connUSMLabel + connLabel.substring(connLabel.indexOf('_'));
    }
    
    public static String getUSMLabel(String connEnum) {
        // Same fallback as getString: a result that starts with i18nRoot means no label, so the
        // raw enum is returned. The raw enum is also returned when the static block left i18nRoot unset.
        if (i18nRoot == null) {
            return connEnum;
        }
        String connUSMLabel = ResourceManager.getString(i18nRoot + connEnum);
        String retValue;
        if (connUSMLabel.startsWith(i18nRoot)) {
            retValue = connEnum;
        } else {
            retValue = connUSMLabel;
        }
        return retValue;    
    }
    
        
    /**
     * Returns null when the repository or the "Alert" type is missing. Otherwise which=true keys
     * the map by property name and false by display name; when two entries share a key, the later
     * one replaces the earlier.
     */
    public static SortedMap<String, EventAlertPropertyInfo> getUSMAlertProperties(boolean which) {
            USMType ut = null;
        if (typeRepo != null) {
             ut = typeRepo.getType("Alert");
         }
        
            if (ut == null)  {
                ErrorLog.log("USMType returned null.  USM might be down.");
                return null;
            }       
      
        
        SortedMap<String, EventAlertPropertyInfo> USMPropertyMap = new TreeMap<String, EventAlertPropertyInfo>();
        
        List<PropertyInfo> props = ut.getProperties();
        int j = props.size();
        for (int i = 0; i< j; i++) {
            final PropertyInfo pi = props.get(i);
            EnumType enumType = typeRepo.getEnumType(pi.getEnumTypeId());
            String displayName = ResourceManager.getString(pi.getI18nKeySSA());
            EventAlertPropertyInfo usmProperty = new EventAlertPropertyInfo();
            String name= pi.getName();
            usmProperty.name = name;
            usmProperty.displayName = displayName;
            usmProperty.isExtension = pi.isExtension();
            // Enum properties carry their i18n prefix and allowed values. Boolean ones get the
            // values "true" and "false" with an empty prefix. dateTime ones get one sample value,
            // the current time in XSD form. Other types get no values.
            if (enumType != null) {
                String root = enumType.getI18nKeySSA();
                usmProperty.i18nPrefix = root;
                usmProperty.values = enumType.getValues(); 
            } else {
                if (pi.getType().equals("boolean")) {
                    usmProperty.i18nPrefix = "";
                    usmProperty.values = new ArrayList<String>(2); usmProperty.values.add("true"); usmProperty.values.add("false");
                } else if (pi.getType().equals("dateTime")) {
                    usmProperty.values = new ArrayList<String>(1);
                    Calendar cal = Calendar.getInstance();
                    String currentTime;
                    synchronized (emDateFormat) {
                        currentTime = emDateFormat.format(cal.getTime());
                    }
                    usmProperty.values.add(formatDateToXsd(currentTime));
                }
            }    
            if (which) {
                USMPropertyMap.put(name, usmProperty);
            } else {
                USMPropertyMap.put(displayName, usmProperty);
            }
        } 
        
        // Ten extra entries, "userAttribute1" to "userAttribute10", are always added, with display
        // names looked up from this class's resources.
        for(int l = 1; l<=10; l++) {
            String name= "userAttribute" + l;
            String displayName = ResourceManager.getString(EventManagementUtil.class, name);
            EventAlertPropertyInfo usmProperty = new EventAlertPropertyInfo();
            usmProperty.name = name;
            usmProperty.displayName = displayName;
            if (which) {
                USMPropertyMap.put(name, usmProperty);
            } else {
                USMPropertyMap.put(displayName, usmProperty);
            }
        }    
        return USMPropertyMap;
    }
    
    /**
     * Only a 24-character string is changed: the ':' goes in at index 22, between the hours and
     * minutes of the offset, so "-0700" becomes "-07:00". Any other length is returned unchanged.
     */
    public static String formatDateToXsd(String javaStr) {
        // Java: 2014-10-20T11:18:03-0700
        // XSD:  2014-10-20T11:18:03-07:00
        if (javaStr.length() == 24) {
            StringBuilder sb = new StringBuilder (javaStr);
            sb.insert(22, ':');
            return sb.toString();
        } else {
            return javaStr;
        }
    }
    
   // returns a copy so that pending requests keep their own ID
   private static synchronized MutableInt getNextResponseID() {
        // Wraps to 0 instead of overflowing to a negative value once the counter reaches
        // Integer.MAX_VALUE; the first call returns 1.
        if (lastResponseID.intValue() < Integer.MAX_VALUE)
            lastResponseID.increment();
        else
            lastResponseID.setValue(0);
        return new MutableInt(lastResponseID.intValue());
    }
     
    /**
     * Unlike getEventData, this always overwrites the domain ID and runs the HTTP call on the
     * caller's thread.
     */
    private static EventResult getData(Component context, EventRequest eventRequest, String requestPath) { 
        eventRequest.domainID = getDomainID(context);
                
      if ((eventRequest.hostName == null) || (eventRequest.hostName.length() == 0))
            eventRequest.hostName = getLocalHostname();        
            
        if (eventRequest.reqID == null) 
            eventRequest.reqID  = getNextResponseID();
        
        EventResult eventResult = null;
         try {
            MutableInt httpStatus = new MutableInt(0);
            eventResult = (EventResult) HttpUtils.getObject(requestPath, eventRequest, httpStatus, true);
        } catch (Throwable e) {
            ErrorLog.log("getData request failed: " + HttpUtils.getExceptionText(e));
        }
 
        // A missing reply becomes a WARNING with the "NoResult" message rather than an error, so
        // resultSuccess reports it but still returns true.
        if (eventResult == null) {
            eventResult = new EventResult();
            eventResult.errorCode = EventUtil.ERROR_CODES.WARNING;
            eventResult.errorMessage = getString(EventManagementUtil.class, "NoResult");
        }
        // resultFor is set on every result, including one built here, so processors can tell which
        // request path it answers.
        eventResult.setResultFor(requestPath);
        return eventResult;
    }
    
    public static final String CONNECTOR_ENABLED = "Enabled";

    public static final String EXTENSION_PREFIX = "usm-core2:";
    /**
     * Key inside groupIDs that holds the next group letter index instead of a group mapping.
     */
    private static final String LAST_GROUP = "last";
    /**
     * Record key whose values updateRowWithMapValues replaces with group letters.
     */
    private final static String GROUP_PROP = "GroupId";

}
