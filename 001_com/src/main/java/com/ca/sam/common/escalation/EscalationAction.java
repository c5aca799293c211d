/*
 * Stores one escalation action's settings, reads them from a Model and writes them back as an
 * attribute list. Its static tables map each '$' runtime token to a resource key suffix and to an
 * attribute ID, and merged ALL_ maps combine those groups. getAllRuntimeParamsMap builds
 * RuntimeParams entries from the merged key map plus every property of every type in the default
 * type repository. The list, the two hashes and the two compiled patterns are lazy caches built on
 * that result, and the two parseTextArea methods use them to swap tokens for labels and labels for
 * tokens. Equality and hashing follow actionID, while ordering and toString follow the cached
 * display string.
 */
package com.ca.sam.common.escalation;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.topo.common.typehierarchy.PropertyInfo;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Represents a single configured escalation action.
 *
 */
public class EscalationAction implements Serializable, Comparable<EscalationAction>, Cloneable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Module name that log() passes to DebugLog, so all debug output from this class is grouped
     * under one name.
     */
    public static final String DEBUG_MODULE_NAME = "EscalationAction";
    
    /******************************************************************************
     * STRING CONSTANTS
     *******************************************************************************/
    
    // Alert keys
    public static final String ACKNOWLGD_KEY =          "Acknowledged";
    /**
     * Each *_KEY value is a resource key suffix. getAllRuntimeParamsMap and
     * getAllUserAttrRuntimeParams prefix it with
     * "com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken.", so renaming a value changes
     * which resource key its token resolves to. For example, SEVERITY_KEY yields
     * "...RuntimeToken.Severity".
     */
    public static final String CREATEDATE_KEY =         "CreationDate";
    public static final String CLEAREDDATE_KEY =        "ClearedDate";
    public static final String DESCRIP_KEY =            "AlertDescription";
    public static final String DETAIL_KEY =             "Detail";
    public static final String SEVERITY_KEY =           "Severity";
    public static final String EVENT_SRC_ID_KEY =       "AlertSrcID";
    public static final String EVENT_SRC_KEY =          "AlertSource";
    public static final String EVENT_OCCRD_KEY =        "AlertOccurred";
    public static final String ASSIGNED_KEY =           "Assigned";
    public static final String TICKET_ID_KEY =          "TicketID";
    public static final String TICKET_URL_KEY =         "TicketURL";
    public static final String CONCTR_NAME_KEY =        "ConnectorName";
    public static final String IMPACT_KEY =             "Impact";
    public static final String PRIORITY_KEY =           "ServicePriority";
    public static final String ROOTCAUSELIST_KEY =      "RootCauseList";
    public static final String RCAGROUPCUSTOMPOLICYALERTS_KEY =      "RCAGroupCustomPolicyAlerts";
    public static final String SYMPTOMLIST_KEY =        "SymtpomList";
    public static final String ROOTCAUSE_KEY =          "RootCause";
    public static final String SYMPTOM_KEY =            "Symptom";
    public static final String UNCLASSIFIED_KEY =       "Unclassified";
    public static final String MAINTENANCE_FLAG_KEY =   "MaintenanceFlag";


    // Model keys
    public static final String MODELNAME_KEY =          "ModelName";
    public static final String MODELCLASS_KEY =         "ModelClass";
    public static final String MODELFAMILY_KEY =        "ModelFamily";
    public static final String MODELDESC_KEY =          "ModelDescrip";
    public static final String IPADDR_KEY =             "IPAddr";
    
    // Alert user attribute keys
    public static final String USRATTR1_KEY =           "UsrAttr1";
    public static final String USRATTR2_KEY =           "UsrAttr2";
    public static final String USRATTR3_KEY =           "UsrAttr3";
    public static final String USRATTR4_KEY =           "UsrAttr4";
    public static final String USRATTR5_KEY =           "UsrAttr5";
    public static final String USRATTR6_KEY =           "UsrAttr6";
    public static final String USRATTR7_KEY =           "UsrAttr7";
    public static final String USRATTR8_KEY =           "UsrAttr8";
    public static final String USRATTR9_KEY =           "UsrAttr9";
    public static final String USRATTR10_KEY =          "UsrAttr10";

    // Keys from "Pseudo" tokens
    public static final String DNSNAME_KEY =            "DNSName";
    public static final String HOSTNAME_KEY =           "HostName";
    public static final String HELPDESK_LOGIN_KEY =     "HelpDeskLogin";
    public static final String WEBVIEW_URL_KEY =        "WebViewURL";
    public static final String MOBILEUI_URL_KEY =       "MobileUIURL";
    public static final String CONSOLEUI_URL_KEY =      "ConsoleUIURL";
    public static final String TENANTID_KEY =           "TenantID";

    // Model user attribute keys
    public static final String CIUSRATTR1_KEY =         "CIUsrAttr1";
    public static final String CIUSRATTR2_KEY =         "CIUsrAttr2";
    public static final String CIUSRATTR3_KEY =         "CIUsrAttr3";
    public static final String CIUSRATTR4_KEY =         "CIUsrAttr4";
    public static final String CIUSRATTR5_KEY =         "CIUsrAttr5";
    public static final String CIUSRATTR6_KEY =         "CIUsrAttr6";
    public static final String CIUSRATTR7_KEY =         "CIUsrAttr7";
    public static final String CIUSRATTR8_KEY =         "CIUsrAttr8";
    public static final String CIUSRATTR9_KEY =         "CIUsrAttr9";
    public static final String CIUSRATTR10_KEY =        "CIUsrAttr10";

    //Resolver Group .
    public static final String QUEUE_NAME_KEY =              "QueueName";
    public static final String QUEUE_PRIORITY_KEY =          "QueuePriority";
    
    // CSM Attributes
    public static final String CUSTOMER_NAMES_KEY=              "CustomerNames";
    public static final String CUSTOMER_IDS_KEY=                "CustomerIDs";
    public static final String CUSTOMER_PRIORITIES_KEY=         "CustomerPriorities";

    // Additional Context Info
    public static final String LOGINUSER_KEY =          "LoginUser";
    public static final String LOGINHOST_KEY =          "LoginHost";
    public static final String ALERT_ID_KEY  =          "AlertID";
    public static final String ALERT_ID_LONG_KEY =      "AlertIDLong";

    // Environmental Context data
    public static final String ESC_ACTION_NAME_KEY = "EscActionName";
    public static final String ESC_POLICY_NAME_KEY = "EscPolicyName";

    
    // Alert runtime tokens.
    // Note: These are the strings an operator enters in the Message, From and Subject fields.
    public static final String ACKNOWLEDGED =       "$ACKNOWLEDGED";
    /**
     * Every token starts with '$', and the maps below use these exact strings as keys. Because '$'
     * is special both in regular expressions and in Matcher replacement strings, the pattern and
     * replacement code uses the RuntimeParams escaped forms rather than these raw strings.
     */
    public static final String CREATION_DATE =      "$CREATION_DATE";
    public static final String CLEARED_DATE =       "$CLEARED_DATE";
    public static final String DESCRIPTION =        "$DESCRIPTION";
    public static final String DETAIL =             "$DETAIL";
    public static final String SEVERITY =           "$SEVERITY";
    public static final String EVENT_SOURCE_ID =    "$EVENT_SRC_ID";
    public static final String EVENT_SOURCE =       "$EVENT_SOURCE";
    public static final String EVENT_OCCURRED =     "$EVENT_OCCURRED";
    public static final String ASSIGNED  =          "$ASSIGNED";
    public static final String TICKET_ID =          "$TICKET_ID";
    public static final String TICKET_URL =         "$TICKET_URL";
    public static final String CONNECTOR_NAME =     "$CONNECTOR_NAME";
    public static final String IMPACT =             "$IMPACT";
    public static final String PRIORITY =           "$PRIORITY";
    public static final String ROOT_CAUSE =         "$ROOT_CAUSE";
    public static final String SYMPTOM =            "$SYMPTOM";
    public static final String UNCLASSIFIED =       "$UNCLASSIFIED";
    public static final String ROOT_CAUSE_LIST =    "$ROOT_CAUSE_LIST";
    public static final String RCA_GROUP_CUSTOM_POLICY_ALERTS =    "$RCA_GROUP_CUSTOM_POLICY_ALERTS";
    public static final String SYMPTOM_LIST =       "$SYMPTOM_LIST";

    // Model runtime tokens.
    // Note: These are the strings an operator enters in the Message, From and Subject fields.
    public static final String MODEL_NAME =         "$MODEL_NAME";
    public static final String MODEL_CLASS =        "$MODEL_CLASS";
    public static final String MODEL_FAMILY =       "$MODEL_FAMILY";
    public static final String MODEL_DESCRIPTION =  "$MODEL_DESCRIPTION";
    public static final String IP_ADDRESS =         "$IP_ADDRESS";

    // Alert user attributes
    public static final String USER_ATTRIBUTE_1 =   "$USER_ATTRIBUTE_1";
    public static final String USER_ATTRIBUTE_2 =   "$USER_ATTRIBUTE_2";
    public static final String USER_ATTRIBUTE_3 =   "$USER_ATTRIBUTE_3";
    public static final String USER_ATTRIBUTE_4 =   "$USER_ATTRIBUTE_4";
    public static final String USER_ATTRIBUTE_5 =   "$USER_ATTRIBUTE_5";
    public static final String USER_ATTRIBUTE_6 =   "$USER_ATTRIBUTE_6";
    public static final String USER_ATTRIBUTE_7 =   "$USER_ATTRIBUTE_7";
    public static final String USER_ATTRIBUTE_8 =   "$USER_ATTRIBUTE_8";
    public static final String USER_ATTRIBUTE_9 =   "$USER_ATTRIBUTE_9";
    public static final String USER_ATTRIBUTE_10 =  "$USER_ATTRIBUTE_10";
    public static final String MAINTENANCE_FLAG  =  "$MAINTENANCE_FLAG";

    // Alert ID runtime tokens.
    // Note: These are the strings an operator enters in the Message, From and Subject fields.
    public static final String ALERT_ID    =        "$ALERT_ID";
    public static final String ALERT_ID_LONG    =   "$ALERT_ID_LONG";

    /**
     * These tokens belong to the pseudo group. The exception is TENANT_ID: its resource key suffix
     * is registered in ALARM_KEY_MAP, while its attribute ID is registered in PSEUDO_PARAM_MAP.
     * Both entries still reach the ALL_ maps.
     */
    public static final String DNSNAME =            "$DNSNAME";
    public static final String HOSTNAME =           "$HOSTNAME";
    public static final String HELPDESK_LOGIN =     "$HELPDESK_LOGIN_USER";
    public static final String WEB_VIEW_URL =       "$USM_WEB_VIEW_URL";
    public static final String MOBILE_UI_URL =      "$MOBILE_UI_URL";
    public static final String CONSOLE_UI_URL =     "$CONSOLE_UI_URL";
    public static final String TENANT_ID =          "$TENANT_ID";


    //Login info
    public static final String LOGIN_USER =         "$LOGIN_USER";
    public static final String LOGIN_HOST =         "$LOGIN_HOST";
    
    //Resolver Group 
    public static final String QUEUE_NAME=          "$QUEUE_NAME";
    public static final String QUEUE_PRIORITY=      "$QUEUE_PRIORITY";
    
    //CSM Attributes
    public static final String CUSTOMER_NAMES=          "$CUSTOMER_NAMES";
    public static final String CUSTOMER_IDS=            "$CUSTOMER_IDS";
    public static final String CUSTOMER_PRIORITIES=     "$CUSTOMER_PRIORITIES";

    // Model user attributes
    public static final String CI_USER_ATTRIBUTE_1 =   "$CI_USER_ATTRIBUTE_1";
    public static final String CI_USER_ATTRIBUTE_2 =   "$CI_USER_ATTRIBUTE_2";
    public static final String CI_USER_ATTRIBUTE_3 =   "$CI_USER_ATTRIBUTE_3";
    public static final String CI_USER_ATTRIBUTE_4 =   "$CI_USER_ATTRIBUTE_4";
    public static final String CI_USER_ATTRIBUTE_5 =   "$CI_USER_ATTRIBUTE_5";
    public static final String CI_USER_ATTRIBUTE_6 =   "$CI_USER_ATTRIBUTE_6";
    public static final String CI_USER_ATTRIBUTE_7 =   "$CI_USER_ATTRIBUTE_7";
    public static final String CI_USER_ATTRIBUTE_8 =   "$CI_USER_ATTRIBUTE_8";
    public static final String CI_USER_ATTRIBUTE_9 =   "$CI_USER_ATTRIBUTE_9";
    public static final String CI_USER_ATTRIBUTE_10 =  "$CI_USER_ATTRIBUTE_10";

    //Action Name and Policy Name
    public static final String ESC_ACTION_NAME = "$ESC_ACTION_NAME";
    /**
     * The two environment tokens are registered only in ENV_KEY_MAP. No parameter map gives them
     * an attribute ID, so ALL_PARAM_MAP has no entry for them.
     */
    public static final String ESC_POLICY_NAME = "$ESC_POLICY_NAME";
    
    /**
     * Each map runs from token to resource key suffix and is filled once by the static block
     * below. They are plain HashMaps, so iteration order is unspecified, and every list or pattern
     * built by iterating them has no fixed order.
     */
    public static final Map<String, String> ALARM_KEY_MAP=          new HashMap<String, String>();
    public static final Map<String, String> MODEL_KEY_MAP=          new HashMap<String, String>();
    public static final Map<String, String> ALARM_USER_KEY_MAP=    new HashMap<String, String>();
    public static final Map<String, String> MODEL_USER_KEY_MAP=    new HashMap<String, String>();
    public static final Map<String, String> PSEUDO_KEY_MAP=        new HashMap<String, String>();
    public static final Map<String, String> ENV_KEY_MAP=        new HashMap<String, String>();
    /**
     * This is a copy merged from the six group maps during class initialization. A later put into
     * a group map does not reach it.
     */
    public static final Map<String, String> ALL_KEY_MAP=           new HashMap<String, String>();
    
    // Maps each runtime token to the suffix of its resource key.
    // NOTE: the "$" symbol gets escaped when the token is used in a pattern.
    static
    {
        // Alert keys
        ALARM_KEY_MAP.put(ACKNOWLEDGED,          ACKNOWLGD_KEY);
        ALARM_KEY_MAP.put(CREATION_DATE,         CREATEDATE_KEY);
        ALARM_KEY_MAP.put(CLEARED_DATE,          CLEAREDDATE_KEY);
        ALARM_KEY_MAP.put(DESCRIPTION,           DESCRIP_KEY);
        ALARM_KEY_MAP.put(DETAIL,                DETAIL_KEY);
        ALARM_KEY_MAP.put(SEVERITY,              SEVERITY_KEY);
        ALARM_KEY_MAP.put(EVENT_SOURCE_ID,       EVENT_SRC_ID_KEY);
        ALARM_KEY_MAP.put(EVENT_SOURCE,          EVENT_SRC_KEY);
        ALARM_KEY_MAP.put(EVENT_OCCURRED,        EVENT_OCCRD_KEY);
        ALARM_KEY_MAP.put(ASSIGNED,              ASSIGNED_KEY);
        ALARM_KEY_MAP.put(TICKET_ID,             TICKET_ID_KEY);
        ALARM_KEY_MAP.put(TICKET_URL,            TICKET_URL_KEY);
        ALARM_KEY_MAP.put(CONNECTOR_NAME,        CONCTR_NAME_KEY);
        ALARM_KEY_MAP.put(IMPACT,                IMPACT_KEY);
        ALARM_KEY_MAP.put(PRIORITY,              PRIORITY_KEY);
        ALARM_KEY_MAP.put(ROOT_CAUSE,            ROOTCAUSE_KEY);
        ALARM_KEY_MAP.put(ROOT_CAUSE_LIST,       ROOTCAUSELIST_KEY);
        ALARM_KEY_MAP.put(RCA_GROUP_CUSTOM_POLICY_ALERTS,   RCAGROUPCUSTOMPOLICYALERTS_KEY);
        ALARM_KEY_MAP.put(SYMPTOM_LIST,          SYMPTOMLIST_KEY);
        ALARM_KEY_MAP.put(SYMPTOM,          SYMPTOM_KEY);
        ALARM_KEY_MAP.put(UNCLASSIFIED,          UNCLASSIFIED_KEY);
        ALARM_KEY_MAP.put(MAINTENANCE_FLAG,      MAINTENANCE_FLAG_KEY);
        ALARM_KEY_MAP.put(TENANT_ID,             TENANTID_KEY);
        ALARM_KEY_MAP.put(ALERT_ID,              ALERT_ID_KEY);
        ALARM_KEY_MAP.put(ALERT_ID_LONG,         ALERT_ID_LONG_KEY);
        
        // Queue and customer tokens are grouped with the model tokens, so getAllRuntimeParamsMap
        // marks them as not frequently used.
        MODEL_KEY_MAP.put(MODEL_NAME,            MODELNAME_KEY);
        MODEL_KEY_MAP.put(MODEL_CLASS,           MODELCLASS_KEY);
        MODEL_KEY_MAP.put(MODEL_FAMILY,          MODELFAMILY_KEY);
        MODEL_KEY_MAP.put(MODEL_DESCRIPTION,     MODELDESC_KEY);
        MODEL_KEY_MAP.put(IP_ADDRESS,            IPADDR_KEY);
        
        MODEL_KEY_MAP.put(QUEUE_NAME,            QUEUE_NAME_KEY);
        MODEL_KEY_MAP.put(QUEUE_PRIORITY,        QUEUE_PRIORITY_KEY);
        
        // CSM Attributes
        MODEL_KEY_MAP.put(CUSTOMER_NAMES,            CUSTOMER_NAMES_KEY);
        MODEL_KEY_MAP.put(CUSTOMER_IDS,             CUSTOMER_IDS_KEY);
        MODEL_KEY_MAP.put(CUSTOMER_PRIORITIES,        CUSTOMER_PRIORITIES_KEY);
        
        // Model user attribute keys
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_1,     CIUSRATTR1_KEY);
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_2,     CIUSRATTR2_KEY);
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_3,     CIUSRATTR3_KEY);
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_4,     CIUSRATTR4_KEY);
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_5,     CIUSRATTR5_KEY);
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_6,     CIUSRATTR6_KEY);
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_7,     CIUSRATTR7_KEY);
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_8,     CIUSRATTR8_KEY);
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_9,     CIUSRATTR9_KEY);
        MODEL_USER_KEY_MAP.put(CI_USER_ATTRIBUTE_10,    CIUSRATTR10_KEY);

        // Alert user attribute keys
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_1,        USRATTR1_KEY);
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_2,        USRATTR2_KEY);
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_3,        USRATTR3_KEY);
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_4,        USRATTR4_KEY);
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_5,        USRATTR5_KEY);
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_6,        USRATTR6_KEY);
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_7,        USRATTR7_KEY);
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_8,        USRATTR8_KEY);
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_9,        USRATTR9_KEY);
        ALARM_USER_KEY_MAP.put(USER_ATTRIBUTE_10,       USRATTR10_KEY);

        // "Pseudo" key map
        PSEUDO_KEY_MAP.put(DNSNAME,                     DNSNAME_KEY);
        PSEUDO_KEY_MAP.put(HOSTNAME,                    HOSTNAME_KEY);
        PSEUDO_KEY_MAP.put(HELPDESK_LOGIN ,             HELPDESK_LOGIN_KEY);
        PSEUDO_KEY_MAP.put(LOGIN_USER,                  LOGINUSER_KEY);
        PSEUDO_KEY_MAP.put(LOGIN_HOST,                  LOGINHOST_KEY);
        PSEUDO_KEY_MAP.put(WEB_VIEW_URL,                WEBVIEW_URL_KEY);
        PSEUDO_KEY_MAP.put(MOBILE_UI_URL,               MOBILEUI_URL_KEY);
        PSEUDO_KEY_MAP.put(CONSOLE_UI_URL,              CONSOLEUI_URL_KEY);

        //Adding Action Name and Policy Name
        ENV_KEY_MAP.put(ESC_ACTION_NAME, ESC_ACTION_NAME_KEY);
        ENV_KEY_MAP.put(ESC_POLICY_NAME, ESC_POLICY_NAME_KEY);
        
        // The merge must run after every group put, because putAll copies only the entries present
        // at that moment. No token appears in two group maps, so no entry overrides another. The
        // result has 65 tokens: 25 alert, 10 alert user, 10 model, 10 model user, 8 pseudo and 2
        // environment.
        ALL_KEY_MAP.putAll(ALARM_KEY_MAP);
        ALL_KEY_MAP.putAll(ALARM_USER_KEY_MAP);
        ALL_KEY_MAP.putAll(MODEL_KEY_MAP);
        ALL_KEY_MAP.putAll(MODEL_USER_KEY_MAP);
        ALL_KEY_MAP.putAll(PSEUDO_KEY_MAP);
        ALL_KEY_MAP.putAll(ENV_KEY_MAP);

    }
    
    // Maps each runtime token to the attribute ID that supplies its value.
    public static final Map<String, Integer> ALARM_PARAM_MAP=          new HashMap<String, Integer>();
    public static final Map<String, Integer> ALARM_USER_PARAM_MAP=     new HashMap<String, Integer>();
    public static final Map<String, Integer> MODEL_PARAM_MAP=          new HashMap<String, Integer>();
    public static final Map<String, Integer> MODEL_USER_PARAM_MAP=     new HashMap<String, Integer>();
    public static final Map<String, Integer> ALL_PARAM_MAP=            new HashMap<String, Integer>();
    public static final Map<String, Integer> PSEUDO_PARAM_MAP=         new HashMap<String, Integer>();
    
    /**
     * Static blocks run in textual order, so this block runs after the key maps are complete. Its
     * own ALL_PARAM_MAP merge must come last for the same putAll reason.
     */
    static
    {
        // Alert attributes
        ALARM_PARAM_MAP.put(ACKNOWLEDGED,       AlarmAttrID.ACKNOWLEDGED);
        ALARM_PARAM_MAP.put(CREATION_DATE,      AlarmAttrID.CREATION_DATE);
        ALARM_PARAM_MAP.put(CLEARED_DATE,       AlarmAttrID.CLEARED_DATE);
        ALARM_PARAM_MAP.put(DESCRIPTION,        AlarmAttrID.DESCRIPTION);
        ALARM_PARAM_MAP.put(DETAIL,             AlarmAttrID.ALERTDETAIL);
        ALARM_PARAM_MAP.put(SEVERITY,           AlarmAttrID.SEVERITY);
        ALARM_PARAM_MAP.put(EVENT_SOURCE_ID,    AlarmAttrID.EVENT_SOURCE_ID);
        ALARM_PARAM_MAP.put(EVENT_SOURCE,       AlarmAttrID.EVENT_SOURCE);
        ALARM_PARAM_MAP.put(EVENT_OCCURRED,     AlarmAttrID.EVENT_OCCURRED);
        ALARM_PARAM_MAP.put(ASSIGNED,           AlarmAttrID.ASSIGNED);
        ALARM_PARAM_MAP.put(TICKET_ID,          AlarmAttrID.TICKET_ID);
        ALARM_PARAM_MAP.put(TICKET_URL,         AlarmAttrID.TICKET_ID_URL);
        ALARM_PARAM_MAP.put(CONNECTOR_NAME,     AlarmAttrID.CONNECTOR_NAME);
        // Token names and attribute names do not line up one to one here. IMPACT reads the alert
        // PRIORITY attribute, and PRIORITY reads the business priority attribute from AttributeID.
        ALARM_PARAM_MAP.put(IMPACT,             AlarmAttrID.PRIORITY);
        ALARM_PARAM_MAP.put(PRIORITY,           AttributeID.BUSINESS_PRIORITY);            
        ALARM_PARAM_MAP.put(ROOT_CAUSE_LIST,    AlarmAttrID.ROOT_CAUSE_LIST);            
        ALARM_PARAM_MAP.put(RCA_GROUP_CUSTOM_POLICY_ALERTS,    AlarmAttrID.RCA_GROUP_CUSTOM_POLICY_ALERTS);     
        ALARM_PARAM_MAP.put(SYMPTOM_LIST,       AlarmAttrID.SYMPTOM_LIST);            
        // The single ROOT_CAUSE, SYMPTOM and UNCLASSIFIED tokens read flag attributes. The _LIST
        // tokens above read list attributes.
        ALARM_PARAM_MAP.put(ROOT_CAUSE,         AlarmAttrID.ROOT_CAUSE_FLAG);
        ALARM_PARAM_MAP.put(SYMPTOM,            AlarmAttrID.SYMPTOM_FLAG);
        ALARM_PARAM_MAP.put(UNCLASSIFIED,       AlarmAttrID.UNCLASSIFIED_FLAG);
        ALARM_PARAM_MAP.put(MAINTENANCE_FLAG,   AlarmAttrID.MAINTENANCE_FLAG);
        ALARM_PARAM_MAP.put(ALERT_ID,           AlarmAttrID.ALARM_ID);
        ALARM_PARAM_MAP.put(ALERT_ID_LONG,      AlarmAttrID.ALARM_ID_LONG);

        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_1,  AlarmAttrID.USERATTRIBUTE1);
        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_2,  AlarmAttrID.USERATTRIBUTE2);
        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_3,  AlarmAttrID.USERATTRIBUTE3);
        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_4,  AlarmAttrID.USERATTRIBUTE4);
        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_5,  AlarmAttrID.USERATTRIBUTE5);
        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_6,  AlarmAttrID.USERATTRIBUTE6);
        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_7,  AlarmAttrID.USERATTRIBUTE7);
        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_8,  AlarmAttrID.USERATTRIBUTE8);
        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_9,  AlarmAttrID.USERATTRIBUTE9);
        ALARM_USER_PARAM_MAP.put(USER_ATTRIBUTE_10, AlarmAttrID.USERATTRIBUTE10);

        // Model user attribute keys
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_1,  AttributeID.USER_ATTR_1);
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_2,  AttributeID.USER_ATTR_2);
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_3,  AttributeID.USER_ATTR_3);
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_4,  AttributeID.USER_ATTR_4);
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_5,  AttributeID.USER_ATTR_5);
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_6,  AttributeID.USER_ATTR_6);
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_7,  AttributeID.USER_ATTR_7);
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_8,  AttributeID.USER_ATTR_8);
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_9,  AttributeID.USER_ATTR_9);
        MODEL_USER_PARAM_MAP.put(CI_USER_ATTRIBUTE_10, AttributeID.USER_ATTR_10);

        // Model attributes
        MODEL_PARAM_MAP.put(MODEL_NAME,         AttributeID.MODEL_NAME);
        MODEL_PARAM_MAP.put(MODEL_CLASS,        AttributeID.MODEL_CLASS);
        MODEL_PARAM_MAP.put(MODEL_FAMILY,       AttributeID.MODEL_FAMILY);
        MODEL_PARAM_MAP.put(MODEL_DESCRIPTION,  AttributeID.MODEL_DESCRIPTION);
        MODEL_PARAM_MAP.put(IP_ADDRESS,         AttributeID.NETWORK_ADDRESS);

        MODEL_PARAM_MAP.put(QUEUE_PRIORITY,     AttributeID.QUEUE_PRIORITY);
        // QUEUE_NAME is resolved from the queue ID attribute, not from a name attribute.
        MODEL_PARAM_MAP.put(QUEUE_NAME,         AttributeID.QUEUE_ID);
        
        //CSM Attributes
        MODEL_PARAM_MAP.put(CUSTOMER_NAMES,         AttributeID.CUSTOMER_NAME);
        MODEL_PARAM_MAP.put(CUSTOMER_IDS,           AttributeID.CUSTOMER_ID);
        MODEL_PARAM_MAP.put(CUSTOMER_PRIORITIES,    AttributeID.CUSTOMER_PRIORITY);   

        // "Pseudo" key values that will be filled in at run time:
        PSEUDO_PARAM_MAP.put(DNSNAME,           AttributeID.DNS_NAME);
        PSEUDO_PARAM_MAP.put(HOSTNAME,          AttributeID.HOST_NAME);
        PSEUDO_PARAM_MAP.put(HELPDESK_LOGIN ,   AttributeID.HELPDESK_LOGIN_USER);
        PSEUDO_PARAM_MAP.put(LOGIN_USER,        AttributeID.LOGIN_USER);
        PSEUDO_PARAM_MAP.put(LOGIN_HOST,        AttributeID.LOGIN_HOST);
        PSEUDO_PARAM_MAP.put(WEB_VIEW_URL,      AttributeID.CI_KB_URL);
        PSEUDO_PARAM_MAP.put(MOBILE_UI_URL,     AttributeID.MOBILE_UI_URL);
        PSEUDO_PARAM_MAP.put(CONSOLE_UI_URL,    AttributeID.CONSOLE_UI_URL);
        PSEUDO_PARAM_MAP.put(TENANT_ID,         AttributeID.TENANT_ID);
        
        // Only five groups are merged, so the environment tokens are absent from ALL_PARAM_MAP
        // even though they are present in ALL_KEY_MAP.
        ALL_PARAM_MAP.putAll(ALARM_PARAM_MAP);
        ALL_PARAM_MAP.putAll(ALARM_USER_PARAM_MAP);
        ALL_PARAM_MAP.putAll(MODEL_PARAM_MAP);
        ALL_PARAM_MAP.putAll(MODEL_USER_PARAM_MAP);
        ALL_PARAM_MAP.putAll(PSEUDO_PARAM_MAP);
    }
    
    /**
     * All Runtime Params are stored in a list
     */
    private static volatile List<RuntimeParams> ALL_RUNTIME_PARAMS = null;
    
    /**
     * These lazy caches are each published through a volatile field and then returned unchanged.
     * Only ALL_RUNTIME_PARAMS is ever rebuilt, by getAllRuntimeParamsMap. The two hashes and two
     * patterns keep whatever list they were first built from.
     */
    private static volatile Map<String, String> ALL_RUNTIME_PARAMS_LABEL_HASH = null;
    private static volatile Map<String, String> ALL_RUNTIME_PARAMS_KEY_HASH = null;
    private static volatile Pattern patternObjKey = null;
    private static volatile Pattern patternObjLabel = null;
    
    /**
     * The Action type
     */
    public static enum ActionType
    {
        /**
         * Types are persisted by ordinal: toAttributeList writes getOrdinalActionType, and the
         * Model constructor reads it back through fromOrdinal. Inserting or reordering constants
         * would therefore change what stored values mean.
         */
        NOTIFY,
        CREATE_TICKET,
        EXECUTE_COMMAND,
        CREATE_ANNOUNCEMENT,
        EXECUTE_ITPAM_PROCESS,
        CLEAR_ALERT,
        UPDATE_TICKET,
        UPDATE_ALERT;   

        /**
         * Returns an ActionType from the given ordinal, or null if an invalid ordinal is given.
         *
         * @param ord the ordinal value
         * @return the ActionType
         */
        public static ActionType fromOrdinal( int ord )
        {
            try
            {
                // An out-of-range index makes values() throw ArrayIndexOutOfBoundsException, which
                // the catch turns into a logged null. For example, 7 gives UPDATE_ALERT, while 8
                // or -1 gives null.
                return ActionType.values()[ord];
            }
            catch( Exception ex )
            {
                ErrorLog.log( "ERROR in EscalationAction.ActionType.fromOrdinal: invalid ordinal: " + ord );
                return null;
            }
        }

        /**
         * number of action types this version
         *
         * @return the number of action types
         */
        public static int numberOfTypes()
        {
            // Returns the separate NUMBER_OF_ACTION_TYPES constant rather than values().length, so
            // that constant has to match the enum size, which is eight constants now.
            return NUMBER_OF_ACTION_TYPES;
        }
    };

    public static final int NUMBER_OF_ACTION_TYPES = 8;

    /**
     * Query text with one positional parameter, to be bound to an action ID. This class only
     * declares it and never runs it.
     */
    public static final String ALL_ALERT_ACTION_RECORDS_QUERY = "from ActionPropertySets where actionID = ? ";

    /**
     * Holds the backing model's handle, and is the only input to equals and hashCode. It is 0 for
     * an action built with the no-argument constructor until setActionID is called.
     */
    private long actionID;
    /**
     * Null when the action was never given a type, or when an unknown ordinal was read through
     * fromOrdinal.
     */
    private ActionType type;
    private String name;
    private String desc;
    private String uniqueID;
    private String data;
    private String message;
    private Date createdTime;
    private String createdBy;
    private Date modifiedTime;
    private String modifiedBy;
    private String actionSubject;
    private String actionFrom;
    /**
     * Read from the model by the constructor, but never written by toAttributeList.
     */
    private List<Long> actionLinks;
    /**
     * Primitive field, so it stays false when the model supplies no enabled value. isDefaultAction
     * below behaves the same way.
     */
    private boolean enabled;
    private boolean isDefaultAction;

    /**
     * The default constructor
     */
    public EscalationAction()
    {
    }

    /**
     * Deserializes from a Model.
     */
    public EscalationAction( Model model )
    {
        // The model handle becomes actionID, which then decides equality and hash code for this
        // instance.
        actionID = model.getMH().getModelHandle();

        // The type is read first because the property-set loads at the end of the constructor
        // branch on it. A missing value leaves type null. An out-of-range value also ends up null
        // through fromOrdinal, after logging an error.
        Number number = ( Number )model.getValueByAttrID( AttributeID.ESC_ACTION_TYPE );
        if( number != null )
            setOrdinalActionType( number.intValue() );

        name = ( String )model.getValueByAttrID( AttributeID.MODEL_NAME );
        desc = ( String )model.getValueByAttrID( AttributeID.MODEL_DESCRIPTION );
        uniqueID = ( String )model.getValueByAttrID( AttributeID.ESC_UNIQUEID );
        data = ( String )model.getValueByAttrID( AttributeID.ESC_ACTION_DATA );
        message = ( String )model.getValueByAttrID( AttributeID.ESC_ACTION_MSG );
        actionSubject = ( String )model.getValueByAttrID( AttributeID.ESC_ACTION_SUBJECT );
        actionFrom = ( String )model.getValueByAttrID( AttributeID.ESC_ACTION_EMAILFROM );

        createdTime = ( Date )model.getValueByAttrID( AttributeID.CREATED_TIME );
        createdBy = ( String )model.getValueByAttrID( AttributeID.CREATED_BY );
        modifiedTime = ( Date )model.getValueByAttrID( AttributeID.MODIFIED_TIME );
        modifiedBy = ( String )model.getValueByAttrID( AttributeID.MODIFIED_BY );
        // Unchecked cast: the list is kept exactly as the model returns it, including null.
        actionLinks = ( List<Long> )model.getValueByAttrID( AttributeID.ESC_ACTION_LINKS );
        Boolean enabledValue = ( Boolean )model.getValueByAttrID( AttributeID.ESC_ACTION_ENABLED );
        if( enabledValue != null )
            enabled = enabledValue;
        Boolean defaultValue = ( Boolean )model.getValueByAttrID( AttributeID.ESC_ACTION_DEFAULT );
        if( defaultValue != null )
            isDefaultAction = defaultValue;
        // Property sets are loaded only for these three types and for UPDATE_ALERT below. Every
        // other type keeps the null field initializers, which run before this constructor body
        // even though the fields are declared at the end of the class.
        if((type == ActionType.CREATE_TICKET) || (type == ActionType.CREATE_ANNOUNCEMENT) || (type == ActionType.UPDATE_TICKET))
            actionPropertySets = ( Set<ActionPropertySets> )model.getValueByAttrID( AttributeID.ESC_ACTION_PROPERTY_SETS );
        
        if(type == ActionType.UPDATE_ALERT){
            
            // For UPDATE_ALERT, both sets are filled from the same ESC_ACTION_PROPERTY_SETS
            // attribute. No separate attribute is read for alert property sets.
            actionPropertySets = ( Set<ActionPropertySets> )model.getValueByAttrID( AttributeID.ESC_ACTION_PROPERTY_SETS );
            alertPropertySets = ( Set<ActionPropertySets> )model.getValueByAttrID( AttributeID.ESC_ACTION_PROPERTY_SETS );
        }
        
    }

    /**
     * @return the actionID
     */
    public long getActionID()
    {
        return actionID;
    }

    /**
     * @param id the actionID to set
     */
    public void setActionID( long id )
    {
        actionID = id;
    }

    /**
     * @return the type
     */
    public ActionType getActionType()
    {
        return type;
    }

    /**
     * @param actionType the type to set
     */
    public void setActionType( ActionType actionType )
    {
        type = actionType;
    }

    /**
     * @return the type as and int
     */
    public int getOrdinalActionType()
    {
        // Returns -1 to stand for no type. toAttributeList writes this value unchanged.
        return type != null ? type.ordinal() : -1;
    }

    /**
     * @param ordinal the ordinal of the ActionType to set
     */
    public void setOrdinalActionType( int ordinal )
    {
        // Delegates to fromOrdinal, so an invalid ordinal logs an error and clears the type
        // instead of throwing.
        type = ActionType.fromOrdinal( ordinal );
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param newName the name to set
     */
    public void setName( String newName )
    {
        name = newName;
    }

    /**
     * @return the desc
     */
    public String getDescription()
    {
        return desc;
    }

    /**
     * @param description the desc to set
     */
    public void setDescription( String description )
    {
        desc = description;
    }

    /**
     * @return the id
     */
    public String getUniqueID()
    {
        return uniqueID;
    }

    /**
     * @param id the new unique id
     */
    public void setUniqueID( String id )
    {
        uniqueID = id;
    }

    /**
     * @return the data
     */
    public String getActionData()
    {
        return data;
    }

    /**
     * @param actionData the data to set
     */
    public void setActionData( String actionData )
    {
        data = actionData;
    }

    /**
     * @return the action message
     */
    public String getActionMessage()
    {
        return message;
    }

    /**
     * @param actionMessage the message to set
     */
    public void setActionMessage( String actionMessage )
    {
        message = actionMessage;
    }

    /**
     * @return the createdTime
     */
    public Date getCreatedTime()
    {
        return createdTime;
    }

    /**
     * @param time sets the createdTime field.
     */
    public void setCreatedTime( Date time )
    {
        createdTime = time;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy()
    {
        return createdBy;
    }

    /**sets the createdBy field.*/
    public void setCreatedBy( String creator )
    {
        createdBy = creator;
    }

    /**
     * @return the modifiedTime
     */
    public Date getModifiedTime()
    {
        return modifiedTime;
    }

    /** Sets the modifiedTime field.*/
    public void setModifiedTime( Date time )
    {
        modifiedTime = time;
    }

    /**
     * @return the modifiedBy
     */
    public String getModifiedBy()
    {
        return modifiedBy;
    }

    /** Sets the modifiedBy field.*/
    public void setModifiedBy( String modifier )
    {
        modifiedBy = modifier;
    }

    /**
     * @return the actionLinks
     */
    public List<Long> getActionLinks()
    {
        return actionLinks;
    }

    /**
     * @param links the actionLinks to set
     */
    public void setActionLinks( List<Long> links )
    {
        actionLinks = links;
    }

    /**
     * @return the subject
     */
    public String getActionSubject()
    {
        return actionSubject;
    }

    /**
     * @param subject the new subject.
     */
    public void setActionSubject( String subject )
    {
        actionSubject = subject;
    }

    /**
     * @return the actionFrom
     */
    public String getActionFrom()
    {
        return actionFrom;
    }

    /**
     * @param from the actionFrom to set
     */
    public void setActionFrom( String from )
    {
        actionFrom = from;
    }

    /**
     * @return the enabled
     */
    public Boolean getEnabled()
    {
        // Boxes the primitive field, so this never returns null.
        return enabled;
    }

    /**
     * @param isEnabled the enabled to set
     */
    public void setEnabled( Boolean isEnabled )
    {
        // The argument is unboxed into the primitive field, so a null argument throws
        // NullPointerException.
        enabled = isEnabled;
    }

    /**
     * @return if the action is a default action
     */
    public boolean getIsDefaultAction()
    {
        return isDefaultAction;
    }

    /**
     * @param isDefaultAction the value to set
     */
    public void setIsDefaultAction( boolean isDefaultAction )
    {
        this.isDefaultAction = isDefaultAction;
    }
    
    /**
     * @return the actionPropertySets
     */
    public Set<ActionPropertySets> getActionPropertySets ()
    {
        return actionPropertySets;
    }

    /**
     * @param aps the actionPropertySets to set
     */
    public void setActionPropertySets( Set<ActionPropertySets> aps )
    {
        actionPropertySets = aps;
    }
    
    /**
     * @return the boundActionPropertySets
     */
    public Set<ActionPropertySets> getBoundActionPropertySets()
    {
        // Returns the same field as getActionPropertySets. The bound variant differs only in its
        // setter.
        return actionPropertySets;
    }

    /**
     * @param boundAPSSet the boundActionPropertySets to set
     */
    public void setBoundActionPropertySets( Set<ActionPropertySets> boundAPSSet )
    {
        // Besides storing the set, this calls setAction on each element so that it refers back to
        // this action. The plain setActionPropertySets skips that step. A null set is stored
        // without any calls.
        actionPropertySets = boundAPSSet;
        if( actionPropertySets != null )
            for( ActionPropertySets aps : actionPropertySets )
                aps.setAction( this );
    }

    /**
     * @return the alertPropertySets
     */
    public final Set<ActionPropertySets> getAlertPropertySets()
    {
        // This set is not included by toAttributeList. Only actionPropertySets is written back to
        // the model.
        return alertPropertySets;
    }

    /**
     * @param aps the alertPropertySets to set
     */
    public final void setAlertPropertySets( Set<ActionPropertySets> aps )
    {
        alertPropertySets = aps;
    }

    /**
     * Returns the class names known to the default type repository, or null when no default
     * repository is available. In that case getAllRuntimeParamsMap adds only the static tokens.
     */
    public static Set<String> getAllClassNames()
    {
        TypeRepository typeRep = TypeRepository.Context.getDefaultRepository();
        if (typeRep != null)
        {
            return typeRep.getClassNames();
        }
        else
        {
            return null;
        }
    }

    /** Convenience method to return list of all runtime params, which is perfect for a select list of all proper runtime params.
     *  Return object is an unmodifiable list.
     */
    public static List<RuntimeParams> getAllRuntimeParams()
    {
        // The null check outside the lock keeps later calls lock-free. Inside the lock the field
        // is not checked again, so two threads arriving together may each build the list, and the
        // later assignment is kept.
        if (ALL_RUNTIME_PARAMS == null)
        {
            synchronized (EscalationAction.class)
            {
                // get a list from ALL_RUNTIME_PARAMS info. Regenerate as necessary.
                ArrayList<RuntimeParams> valList = 
                    new ArrayList<RuntimeParams>(getAllRuntimeParamsMap().values());
                // getAllRuntimeParamsMap has already assigned this field; this line replaces it
                // with an equivalent unmodifiable list over the values of the map it returned.
                ALL_RUNTIME_PARAMS = Collections.unmodifiableList(valList);
            }
            
        }
        return ALL_RUNTIME_PARAMS;
    }
	
    /**
     * Builds a new list on every call, without caching. It holds the 10 alert and 10 model user
     * attribute tokens, 20 entries in HashMap order, all marked frequently used and with no class
     * list. getAllRuntimeParamsMap, by contrast, marks these same tokens as not frequently used.
     * For example, $USER_ATTRIBUTE_3 gets the key "...RuntimeToken.UsrAttr3".
     */
    public static List<RuntimeParams> getAllUserAttrRuntimeParams()
    {
        List<RuntimeParams> valList = new ArrayList<RuntimeParams>();
        for (String propStr : ALARM_USER_KEY_MAP.keySet())
        {
            RuntimeParams rtParam = new RuntimeParams();
            rtParam.setPropName(propStr);
            String resKey = ALARM_USER_KEY_MAP.get(propStr);
            rtParam.setPropKey("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." + resKey);
            rtParam.setFrequentlyUsed( true );
            valList.add(rtParam);
        }
        for (String propStr : MODEL_USER_KEY_MAP.keySet())
        {
            RuntimeParams rtParam = new RuntimeParams();
            rtParam.setPropName(propStr);
            String resKey = MODEL_USER_KEY_MAP.get(propStr);
            rtParam.setPropKey("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." + resKey);
            rtParam.setFrequentlyUsed( true );
            valList.add(rtParam);
        }
        return valList;
    }

    /** Convenience method to return a map from each runtime param label to its escaped key.
     *  Return object is an unmodifiable map.
     */
    public static Map<String,String> getAllRuntimeParamsLabelHash()
    {
        // Maps each param's toString form to its escaped prop name, ready to use as a replacement
        // string in parseTextAreaForResLabelReplacement. Two params with the same toString
        // collapse to one entry, and the later one in list order wins.
        Map<String, String> table = null;
        if (ALL_RUNTIME_PARAMS_LABEL_HASH == null)
        {
            synchronized (EscalationAction.class)
            {
                // get an hash map from ALL_RUNTIME_PARAMS info. Regenerate as necessary.
                table = new HashMap<String, String>();
                List<RuntimeParams> valList = getAllRuntimeParams();
                for ( int i=0; i<valList.size(); i++)
                {
                    RuntimeParams aRp = valList.get(i);
                    table.put(aRp.toString(), aRp.getPropNameWithEscapeChars());
                }
                ALL_RUNTIME_PARAMS_LABEL_HASH = Collections.unmodifiableMap(table);
            }
        }
        return ALL_RUNTIME_PARAMS_LABEL_HASH;
    }

    /** Convenience method to return a map from each runtime param key to its escaped label.
     *  Return object is an unmodifiable map.
     */
    public static Map<String,String> getAllRuntimeParamsKeyHash()
    {
        // The reverse of the label hash. Each key is the raw prop name, such as "$SEVERITY", which
        // is the text a match of the key pattern yields. Each value is the escaped label, ready to
        // use as a replacement string.
        Map<String, String> table = null;
        if (ALL_RUNTIME_PARAMS_KEY_HASH == null)
        {
            synchronized (EscalationAction.class)
            {
                // get an hash map from ALL_RUNTIME_PARAMS info. Regenerate as necessary.
                table = new HashMap<String, String>();
                List<RuntimeParams> valList = getAllRuntimeParams();
                for ( int i=0; i<valList.size(); i++)
                {
                    RuntimeParams aRp = valList.get(i);
                    table.put(aRp.getPropName(), aRp.toStringWithEscapeChars());
                }
                ALL_RUNTIME_PARAMS_KEY_HASH = Collections.unmodifiableMap(table);
            }
        }
        return ALL_RUNTIME_PARAMS_KEY_HASH;
    }

    /** Convenience method to return a pattern object that will match each of the possible keys. 
     */
    public static Pattern getRuntimeParamKeyPattern()
    {
        
        // Not synchronized: two threads may each compile the pattern, and the last assignment
        // wins. Once set, the pattern is never rebuilt, even after getAllRuntimeParamsMap
        // refreshes the list.
        if ( patternObjKey != null )
        {
            return patternObjKey;
        }
        
        StringBuffer regexStr = new StringBuffer();
        List<RuntimeParams> listRtp = getAllRuntimeParams();
        if ( listRtp != null )
        {
            for ( RuntimeParams rtp : listRtp )
            {
                if ( regexStr.length() != 0 )
                {
                    regexStr.append("|");
                }
                // The trailing \b stops a shorter token from matching the front of a longer one,
                // whatever order the alternatives come in. In "$SYMPTOM_LIST", "$SYMPTOM\b" fails
                // because '_' is a word character. In "$USER_ATTRIBUTE_10", "$USER_ATTRIBUTE_1\b"
                // fails because '0' follows, so only the full token matches.
                regexStr.append( rtp.getPropNameWithEscapeChars() + "\\b" );
            }
        }
        patternObjKey = Pattern.compile(regexStr.toString());
        return patternObjKey;
    }
    
    /** Convenience method to return a pattern object that will match each of the possible labels. 
     */
    public static Pattern getRuntimeParamLabelPattern()
    {
        
        if ( patternObjLabel != null )
        {
            return patternObjLabel;
        }
        
        StringBuffer regexStr = new StringBuffer();
        List<RuntimeParams> listRtp = getAllRuntimeParams();
        if ( listRtp != null )
        {
            for ( RuntimeParams rtp : listRtp )
            {
                if ( regexStr.length() != 0 )
                {
                    regexStr.append("|");
                }
                // No word boundary is appended here. At each position the alternatives are tried
                // in list order, so where one label is a prefix of another, the one that comes
                // first in the list is taken.
                regexStr.append( rtp.toStringWithEscapeChars() );
            }
        }
        patternObjLabel = Pattern.compile(regexStr.toString());
        return patternObjLabel;
    }
    
    /** Convenience method to parse a text area with keys. 
     *  If there are any runtime params in the text area, then return text with the labels in their place 
     */
    public static String parseTextAreaForResKeyReplacement ( String propValue )
    {
        // Null or empty input returns an empty string, never null.
        StringBuffer sb = new StringBuffer("");
        if ((propValue == null) || (propValue.length() == 0))
        {
            // nothing to convert, return empty string
            return sb.toString();
        }
        
        Pattern patternObj = getRuntimeParamKeyPattern();
        Map<String,String> keyHash = getAllRuntimeParamsKeyHash();
        // Each match is a raw token. appendReplacement copies the text before the match and then
        // the token's label from the key hash. The label must already be escaped, because
        // appendReplacement treats '$' and '\' in its replacement as group references and escapes.
        // For example, in "Alert $SEVERITY on $MODEL_NAME" both tokens become their labels and the
        // other text is unchanged.
        Matcher m = patternObj.matcher(propValue);
        while (m.find()) 
        {
            String match = m.group();
            m.appendReplacement(sb, keyHash.get(match));
        }
        // appendTail copies the text after the last match, or the whole input when nothing
        // matched. Without it that remainder would be lost.
        m.appendTail(sb);
        
        return sb.toString();
    }
    
    /** Convenience method to parse a text area with labels. 
     *  If there are any runtime params in the text area, then return text with the keys in their place 
     */
    public static String parseTextAreaForResLabelReplacement ( String propValue )
    {
        StringBuffer sb = new StringBuffer("");
        if ((propValue == null) || (propValue.length() == 0))
        {
            // nothing to convert, return empty string
            return sb.toString();
        }
        
        // Same steps as the key-to-label method in the opposite direction. Each matched label is
        // replaced by the escaped prop name from the label hash, so the token's leading '$' comes
        // out literally.
        Pattern patternObj = getRuntimeParamLabelPattern();
        Map<String,String> labelHash = getAllRuntimeParamsLabelHash();
        Matcher m = patternObj.matcher(propValue);
        while (m.find()) 
        {
            String match = m.group();
            m.appendReplacement(sb, labelHash.get(match));
        }
        m.appendTail(sb);

        return sb.toString();
    }
    
    /** Method to return a map of all runtime params.  
     *  Update ALL_RUNTIME_PARAMS. Keyed off propName.
     */
    public static Map<String, RuntimeParams> getAllRuntimeParamsMap()
    {
        // Entries are keyed by prop name: the '$' token for static entries and the bare property
        // name for repository entries. The method builds a fresh map on every call and returns it
        // modifiable, while it also caches an unmodifiable list of the values.
        Map<String, RuntimeParams> paramsSet = new HashMap<String, RuntimeParams>();
        
        // typeRep may be null. It is used only inside the classNames branch below, which runs only
        // when getAllClassNames found a repository.
        TypeRepository typeRep = TypeRepository.Context.getDefaultRepository();
        // Add the params from the static key maps first.
        for (String propStr : ALL_KEY_MAP.keySet())
        {
            RuntimeParams rtParam = new RuntimeParams();
            rtParam.setPropName(propStr);
            String resKey = ALL_KEY_MAP.get(propStr);
            rtParam.setPropKey(new String("com.ca.sam.common.escalation.HelpDeskConfig.RuntimeToken." + 
                    resKey));
            // Alert, pseudo and environment tokens are marked frequently used, while user
            // attribute and model tokens are not. Of the 65 static entries, that gives 35
            // frequently used (25 alert, 8 pseudo, 2 environment) and 30 not.
            if (!MODEL_USER_KEY_MAP.containsKey(propStr) &&
                    !ALARM_USER_KEY_MAP.containsKey(propStr) &&
                    !MODEL_KEY_MAP.containsKey(propStr))
            {
                // keys outside the user attribute and model maps are marked as frequently used
                rtParam.setFrequentlyUsed( true );
            }
            else
            {
                rtParam.setFrequentlyUsed( false );
            }
            paramsSet.put(propStr, rtParam);
        }
        
        // Add the properties of every model type in the type repository.
        Set<String> classNames = getAllClassNames();
        if (classNames != null )
        {
            for (String typeName : classNames) 
            {
                USMType usmType = typeRep.getType( typeName );
                if ( usmType != null )
                {
                    List<PropertyInfo> listPropInfo = usmType.getProperties();
                    if ( listPropInfo != null )
                    {
                        for ( PropertyInfo propInfo : listPropInfo )
                        {
                            if ( propInfo != null )
                            {
                                String propName = propInfo.getName();
                                // Static entries are keyed by their '$' token and repository
                                // entries by the bare property name. So unless a property name
                                // itself starts with '$', this branch merges only with a property
                                // already seen on an earlier type. For example, a property Name on
                                // types A and B gives one entry "$Name" whose class list holds A
                                // and then B.
                                if ( paramsSet.containsKey(propName) )
                                {
                                    RuntimeParams rtParam = paramsSet.get(propName);
                                    rtParam.addToClassList(typeName);
                                    // The remove and put store the same object under the same key
                                    // again, so the map ends up unchanged apart from the class
                                    // list extended by the previous line.
                                    paramsSet.remove(propName);
                                    paramsSet.put(propName, rtParam);
                                }
                                else
                                {
                                    RuntimeParams rtParam = new RuntimeParams();
                                    rtParam.addToClassList(typeName);
                                    // The token text is '$' plus the property name, and its
                                    // resource key comes from the property's getI18nKeySSA rather
                                    // than the static prefix.
                                    rtParam.setPropName("$" + propInfo.getName());
                                    rtParam.setPropKey(propInfo.getI18nKeySSA());
                                    rtParam.setFrequentlyUsed( false );
                                    paramsSet.put(propName, rtParam);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Also refreshes the cached list, so a direct call picks up types added to the repository
        // since the last build. The label and key hashes and the compiled patterns are not
        // rebuilt.
        ALL_RUNTIME_PARAMS = Collections.unmodifiableList(
            new ArrayList<RuntimeParams>(paramsSet.values()));
        return paramsSet;
    }
    
    /**
     * Builds the display string once and caches it: name "Page" with description "on-call" gives
     * "Page - on-call". With a null name and a description "x", Java concatenation gives "null -
     * x". When both are null, "" is returned but nothing is cached, so the string is computed
     * again on the next call.
     */
    public String getDisplayStr()
    {
        if( displayStr == null )
        {
            displayStr = name;
            if( desc != null && desc.length() > 0 )
                displayStr += " - " + desc;
        }
        return( displayStr != null ? displayStr : "" );
    }

    public int compareTo( EscalationAction other )
    {
        // Orders by display string, not by actionID. Two actions with the same display string
        // compare as 0 even when equals tells them apart.
        return( getDisplayStr().compareTo( other.getDisplayStr() ) );
    }

    @Override
    public int hashCode()
    {
        // The long ID is cast to int, which drops its high 32 bits, so 4294967297 and 1 both hash
        // to 1. Equal actions share an actionID, so they always share a hash.
        return( (int)actionID );
    }

    @Override
    public boolean equals( Object other )
    {
        // Only actionID is compared, so two actions from the no-argument constructor, both still
        // at 0, are equal whatever their other fields hold.
        return( (other instanceof EscalationAction) ? actionID == ((EscalationAction)other).actionID : false );
    }

    public List<com.rendato.spectrum.app.util.attribute.Attribute> toAttributeList()
    {
        List<com.rendato.spectrum.app.util.attribute.Attribute> list =
	        new ArrayList<com.rendato.spectrum.app.util.attribute.Attribute>();

        // Type, name, enabled and the default flag are always written: the type as -1 when unset,
        // and the name even when null. The remaining fields are added only when non-null.
        // actionID, actionLinks and alertPropertySets are never written here.
        list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.ESC_ACTION_TYPE,
            new Integer( getOrdinalActionType() ) ) ); // type
        list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.MODEL_NAME, name ) );
        list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.ESC_ACTION_ENABLED,
            Boolean.valueOf( enabled ) ) );
        list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.ESC_ACTION_DEFAULT,
            Boolean.valueOf( isDefaultAction ) ) );

        if( desc != null )
            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.MODEL_DESCRIPTION, desc ) );

        if( uniqueID != null )
            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.ESC_UNIQUEID, uniqueID ) );

        if( data != null )
            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.ESC_ACTION_DATA, data ) );

        if( actionFrom != null )
            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.ESC_ACTION_EMAILFROM, actionFrom ) );

        if( actionSubject != null )
            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.ESC_ACTION_SUBJECT, actionSubject ) );

        if( message != null )
            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.ESC_ACTION_MSG, message ) );
            
        if( createdTime != null )
	        list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.CREATED_TIME, createdTime ) );
        if( createdBy != null )
            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.CREATED_BY, createdBy ) );
        if( modifiedTime != null )
            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.MODIFIED_TIME, modifiedTime ) );
        if( modifiedBy != null )
            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.MODIFIED_BY, modifiedBy ) );
	    if( actionPropertySets != null )
	            list.add( com.rendato.spectrum.app.util.attribute.Attribute.valueOf( AttributeID.ESC_ACTION_PROPERTY_SETS, actionPropertySets) );
	        
	    return( list );
    }

    public String toString()
    {
        // Shares the cached display string, so list and selection controls show the same text that
        // compareTo sorts by.
        return( getDisplayStr() );
    }

    /**
     * Returns a clone of this object
     *
     * @return a clone of this object
     */
    public Object clone()
    {
        try
        {
            // A shallow copy: the clone shares the property sets, link list and Date objects with
            // the original, and also copies the cached display string. Since the class implements
            // Cloneable, super.clone does not throw here, so the null branch is not reached.
            return super.clone();
        }
        catch( CloneNotSupportedException e )
        {
            // won't happen...
            return null;
        }
    }

    private static void log( Object obj )
    {
        // A null argument is logged as the text "NULL" instead of throwing.
        DebugLog.log( DEBUG_MODULE_NAME, obj != null ? obj.toString() : "NULL" );
    }

    /**
     * Transient, so it is dropped on serialization and rebuilt by the next getDisplayStr call.
     * setName and setDescription do not reset it, so the first string computed stays in use.
     */
    private transient String displayStr;
	
	/**
	 * Declared after the methods that use them, but initialized to null before any constructor
	 * body runs, like every field initializer.
	 */
	private Set<ActionPropertySets> actionPropertySets = null;
	private Set<ActionPropertySets> alertPropertySets = null;
}
