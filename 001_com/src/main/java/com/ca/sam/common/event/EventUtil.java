package com.ca.sam.common.event;

import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.log.DebugLog;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class is responsible for Event Management related objects
 * It also has minimum debug utility methods.
 * 
 */
public abstract class EventUtil  implements ContextObject {

    /* constants and methods used to support debugging EventUtil  */
    public static String DEBUG_MODULE_NAME = "EventManagement";

    static {
        // Registers the module once, when the class is first loaded. The debug checks and log()
        // below look the module up by the current DEBUG_MODULE_NAME, so that field must keep the
        // name registered here.
        DebugLog.addModule(DEBUG_MODULE_NAME, "EVENTMANAGEMENT", "Event Management",
                           false);
    }

    public static final String ATTRIBUTE_SCOPE = "global";

    /**
     * Always "com.ca.sam.common.event.EventUtil". It names this abstract class, not the concrete
     * subclass, so every subclass instance gets the same name.
     */
    public static final String ATTRIBUTE_NAME = EventUtil.class.getName();

    /**
     * Shared prefix of every request path below, e.g. GETEVENTS is "event/getEvents". Changing it
     * moves all paths at once.
     */
    private final static String SERVLET_ROOT = "event/";

    /**
     * Constant names and path strings don't always line up: SERVALERTPROP is "event/getServices"
     * and TESTENRICHMENTCONN is "event/testEnrichConnection". Trace a path by its string value,
     * not by the constant name.
     */
    public static final String GETALLCONNECTORS = SERVLET_ROOT + "getAllConnectors";

    public static final String GETEVENTS = SERVLET_ROOT + "getEvents";

    public static final String GETDEPLOYEDPOLICY = SERVLET_ROOT + "getDeployedPolicy";

    public static final String DEPLOYEXISTINGPOLICY = SERVLET_ROOT + "deployExistingPolicy";

    public static final String DEPLOYPOLICY = SERVLET_ROOT + "deployPolicy";

    public static final String DEPLOYSCRIPT = SERVLET_ROOT + "deployScript";

    public static final String GETSAVEDPOLICY = SERVLET_ROOT + "getSavedPolicy";

    public static final String GETALLSAVEDPOLICIES = SERVLET_ROOT + "getAllSavedPolicies";

    public static final String GETALLEXTERNALPOLICIES = SERVLET_ROOT
        + "getAllExternalPolicies";

    public static final String STOPREQUEST = SERVLET_ROOT + "stopRequest";

    public static final String GETFUNCTIONLIST = SERVLET_ROOT + "getFunctionList";

    public static final String GETPREVIEWSTRING = SERVLET_ROOT + "getPreviewString";

    public static final String DELETESAVEDPOLICY = SERVLET_ROOT + "deleteSavedPolicy";

    public static final String TESTENRICHMENTCONN =
        SERVLET_ROOT + "testEnrichConnection";

    public static final String GETPREDEFINEDENRICH =
        SERVLET_ROOT + "getPredefinedEnrichments";

    public static final String GETENRICHVALUES = SERVLET_ROOT
        + "getEnrichmentValues";

    public static final String VALIDATERAWPATTERN = SERVLET_ROOT
        + "validateRawPattern";

    public static final String EXPORTPOLICY = SERVLET_ROOT + "exportPolicy";

    public static final String SERVALERTPROP = SERVLET_ROOT + "getServices";

    public static final String IMPORTPOLICY = SERVLET_ROOT + "importPolicy";

    public static final String GETKPIINFO = SERVLET_ROOT + "getKpiInfo";

    /**
     * Plain parameter names. Unlike the paths above, these carry no SERVLET_ROOT prefix.
     */
    public static final String DEPLOYNAME = "name";

    public static final String DEPLOYOVERWRITE = "overwrite";

    /**
     * The "_1" suffix is part of the literal name, as it is for DEPLOYTYPE and DEPLOYSUPPRESS.
     */
    public static final String DEPLOYACTION = "actionname_1";

    public static final String DEPLOYTYPE = "actiontype_1";

    /**
     * Exactly three pattern names, matching PATTERN_COUNT. Adding a fourth needs a new constant
     * and a new count.
     */
    public static final String DEPLOYPATTERN1 = "pattern1";

    public static final String DEPLOYPATTERN2 = "pattern2";

    public static final String DEPLOYPATTERN3 = "pattern3";

    public static final String DEPLOYFREQUENCY = "freq";

    public static final String DEPLOYTIMESPAN = "timespan";

    public static final String DEPLOYOPERATOR = "operator";

    public static final String DEPLOYSUPPRESS =
        "actionsuppression_1";

    public static final String DEPLOYSAVE = "saveonly";

    public static final String DEPLOYTO = "deploy_to";

    public static final String SAVEDPOLICIES = "savedpolicies";

    /**
     * Same string as ENRICHEVAL ("evaluate"), so a lookup by value cannot tell the two apart.
     */
    public static final String DEPLOYEVALUATE = "evaluate";

    public static final String DEPLOYFILTER = "filter";

    public static final String DEPLOYCLEAR = "clear";

    public static final String UNDEPLOYTO = "undeploy_to";

    public static final String DEPLOYEXTERNAL = "external";

    public static final String DEPLOYCONNTYPE = "sourcetype";

    public static final String DEPLOYINFERRED = "inferredcisupport";

    /**
     * Both values end in "_1_", so any suffix appended follows the underscore directly, e.g.
     * DEPLOYPROPERTYMAP + "x" is "propertymap_1_x".
     */
    public static final String DEPLOYACTIONPROPERTY = "actionproperty_1_";

    public static final String DEPLOYPROPERTYMAP = "propertymap_1_";

    public static final String VALUE_SEPARATOR = "=";

    /**
     * "-!-" holds no regex metacharacters, so String.split("-!-") splits on the literal text, e.g.
     * "a-!-b" gives ["a", "b"].
     */
    public static final String MDR_SEPARATOR = "-!-";

    public static final String POLICYCREATEALERT = "createAlert";

    public static final String POLICYCREATEEVENT = "createEvent";

    public static final String POLICYFILTEREVENT = "filterEvent";

    public static final String POLICYENRICHEVENT = "enrichEvent";

    public static final String POLICYNORMALEVENT = "normalizeEvent";

    public static final String POLICYFILTERRAWEVENT = "filterRawEvent";

    public static final String POLICYEXEMPTEVENT = "exemptEvent";

    public static final String POLICYALERT = "alert";

    public static final String POLICYEVENT = "event";

    public static final String POLICYENRICH = "enrich";

    public static final String POLICYIN = "include";

    public static final String POLICYEX = "exclude";

    /**
     * These are lower-case text, not booleans. String.equals against "TRUE" fails, while
     * Boolean.parseBoolean accepts either case.
     */
    public static final String DEPLOYTRUE = "true";

    public static final String DEPLOYFALSE = "false";

    public static final String PREVIEWEXP = "previewExpression";

    public static final String REGEXP = "regularExpression";

    public static final String EXPRESSION = "expression";

    public static final String ENRICHPATH = "path";

    public static final String ENRICHCLASS = "class";

    public static final String ENRICHUSER = "user";

    public static final String ENRICHPASS = "password";

    public static final String ENRICHCONN = "connection";

    public static final String ENRICHTYPE = "type";

    public static final String ENRICHEVAL = "evaluate";

    public static final String ENRICHINVOKE = "invoke";

    public static final String ENRICHASSIGNTO = "attribute_";

    public static final String ENRICHRETURNTO = "result_";

    public static final String ENRICHJDBC = "jdbc";

    public static final String ENRICHJAVA = "jmethod";

    public static final String ENRICHSCRIPT = "script";

    public static final String ENRICHMAP = "map";

    public static final String ENRICHPS = "persistencestore";

    /**
     * Same text as CONN_ATTRS_ENUM.PolicyName.name(), so either one produces the string
     * "PolicyName".
     */
    public static final String EXISTINGPOLICYNAME =
        "PolicyName";

    public static final String XMLPOLICY = "policy";

    public static final String DEPLOYEDLIST = "connectors";

    public static final String LOCALE = "locale";

    /**
     * Must equal the number of DEPLOYPATTERNn constants (pattern1 to pattern3); the two change
     * together.
     */
    public static final int PATTERN_COUNT = 3;

    public static final String OPERATION = "operation";

    public static final String DELETE = "delete";

    /**
     * Changing one of these strings changes the value every consumer compares against.
     */
    public static final String SUCCESSFULLY_DELETED = "successfully_deleted";

    public static final String ERROR_PATTERN_NOT_MATCHED = "pattern_not_matched";

    public static final String ERROR_SCOPE_EVENTCOUNT_TOO_LARGE = "scoped_eventcount_too_large";

    public static final String ERROR_NO_EVENTS_RETURNED = "no_events_returned";

    public static final String ERROR_POLICY_FILE_NOT_FOUND = "policy_file_not_found";

    public static final String ERROR_INTERNAL_ERROR =
        "internal_error_occurred";

    public static final String ERROR_REQUEST_CANCELED =
        "request_canceled";

    /**
     * Declaration order sets ordinal() and compareTo(). Inserting or reordering constants shifts
     * both, which affects anything that stored or compared ordinals.
     */
    public enum OPERATOR_ENUM {
        OR, AND, FOLLOWEDBY, OCCURRENCE
    }

    /**
     * Same ordering rule as OPERATOR_ENUM.
     */
    public enum COMPARE_ENUM {
        LESS, GREATER, EQUAL, LESSEQUAL, GREATEREQUAL
    }

    /**
     * SUCCESS is ordinal 0 and REQUEST_CANCELED is the last, ordinal 10. Appending new codes at
     * the end keeps every existing ordinal.
     */
    public enum ERROR_CODES {
        SUCCESS, PARTIAL_SUCCESS, WARNING, INFORMATION, UNKNOWN_ERROR, ERROR_READING_REQUEST, ERROR_GETTING_EVENTUTIL, UNSUPPORTED_SERVLETPATH, CANNOT_FIND_CLIENTPOLLER, MANAGER_RETURNED_HTTPERROR, REQUEST_CANCELED
    }

    /**
     * The constants are mixed case, so name() gives e.g. "MdrProduct" exactly. Five of these names
     * (DataSource, MdrProduct, MdrProdInstance, HostName, TimeSent) also appear in
     * KPIRecord.FIELDS; renaming one breaks the match.
     */
    public enum CONN_ATTRS_ENUM {
        DataSource, MdrProduct, State, PolicyName, MdrProdInstance, TimeSent, HostName
    }

    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getAllConnectors(EventRequest request,
                                                 HttpServletRequest apRequest,
                                                 HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getEvents(EventRequest request,
                                          HttpServletRequest apRequest,
                                          HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getDeployedPolicy(EventRequest request,
                                                  HttpServletRequest apRequest,
                                                  HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult deployExistingPolicy(EventRequest request,
                                                     HttpServletRequest apRequest,
                                                     HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult deployPolicy(EventRequest request,
                                             HttpServletRequest apRequest,
                                             HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult deployScript(EventRequest request,
                                             HttpServletRequest apRequest,
                                             HttpServletResponse apResponse)
        throws ServletException, IOException;


    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getAllSavedPolicies(EventRequest request,
                                                    HttpServletRequest apRequest,
                                                    HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getAllExternalPolicies(EventRequest request,
                                                       HttpServletRequest apRequest,
                                                       HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getSavedPolicy(EventRequest request,
                                               HttpServletRequest apRequest,
                                               HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Return/store the request properties need by the ec live screens
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult stopRequest(EventRequest request,
                                            HttpServletRequest apRequest,
                                            HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Return the list of available functions
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getFunctionList(EventRequest request,
                                                HttpServletRequest apRequest,
                                                HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Sends the expression or regular expression and returns back the result
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getPreviewString(EventRequest request,
                                                 HttpServletRequest apRequest,
                                                 HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Deletes a saved policy
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult deleteSavedPolicy(EventRequest request,
                                                  HttpServletRequest apRequest,
                                                  HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Test connection information
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult testEnrichConnection(EventRequest request,
                                                     HttpServletRequest apRequest,
                                                     HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Get the values for the predefined enrichments
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getPredefinedEnrichments(EventRequest request,
                                                         HttpServletRequest apRequest,
                                                         HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Get a set of enrichment to attribute mappings
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getEnrichmentAssignments(EventRequest request,
                                                         HttpServletRequest apRequest,
                                                         HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Validate a raw query for syntax and semantic errors
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult validateRawQueryPolicy(EventRequest request,
                                                       HttpServletRequest apRequest,
                                                       HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Exports a Policy
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult exportPolicy(EventRequest request,
                                             HttpServletRequest apRequest,
                                             HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Get Services and MDR Props that are to be alerted
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult getServiceAlertedMdrProp(EventRequest request,
                                                         HttpServletRequest apRequest,
                                                         HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Imports a Policy
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * @returns EventResult - the result of the operation
     * @throws javax.servlet.ServletException on errors
     * @throws java.io.IOException if one occurs
     */
    public abstract EventResult importPolicy(EventRequest request,
                                             HttpServletRequest apRequest,
                                             HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Request to get deployed KPI info
     * 
     * @param request - the request object
     * @param apRequest - the servlet request object
     * @param apResponse - the servlet response object
     * 
     * @return the result of the operation
     * 
     * @throws ServletException on errors
     * @throws IOException if one occurs
     */
    public abstract EventResult getKpiInfo(EventRequest request,
                                             HttpServletRequest apRequest,
                                             HttpServletResponse apResponse)
        throws ServletException, IOException;

    /**
     * Both the global level flag and this module's switch must be on. Because of &&, the module
     * lookup is skipped when the level flag is off. Use these checks to guard costly message
     * building before calling log().
     */
    public static boolean minDebugOn() {
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Same rule as minDebugOn(), for the DEBUG_MOD level.
     */
    public static boolean modDebugOn() {
        return DebugLog.DEBUG_MOD && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * Same rule as minDebugOn(), for the DEBUG_MAX level.
     */
    public static boolean maxDebugOn() {
        return DebugLog.DEBUG_MAX && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    /**
     * This method does no level check of its own; callers decide by calling one of the three
     * checks first.
     */
    public static void log(String logString) {
        DebugLog.log(DEBUG_MODULE_NAME, logString);
    }
}
