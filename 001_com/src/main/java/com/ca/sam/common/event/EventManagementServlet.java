/*
 * Serves event operations over HTTP: the request body carries one serialized EventRequest, the
 * EventUtil object is fetched from the application context, and the servlet path picks which
 * EventUtil method handles the request. GET and POST are handled the same way. Any EventResult
 * that comes back is written to the response through Compressor; failures either write an
 * EventResult carrying an ERROR_CODES value and a message, or set only an HTTP status.
 */
package com.ca.sam.common.event;

import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.web.context.ServletApplicationContext;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.HttpServlet;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EventManagementServlet extends HttpServlet
{
    // only the project's own classes and the java.* value and collection types a request carries
    private static final ObjectInputFilter REQUEST_FILTER =
        ObjectInputFilter.Config.createFilter("com.ca.**;com.rendato.**;java.lang.*;java.util.*;java.math.*;!*");

    public void doGet (HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        // GET goes through the same body reading and path dispatch as POST.
        this.doPost(request, response);

    }

    public void doPost (HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException
    {
        String servletPath = request.getServletPath();
        EventRequest eventRequest = null;
        EventResult eventResult = null;

        /* Read the event request. */
        try
        {
            // The filter is set before readObject, so any class outside the allowed patterns is
            // rejected while the stream is read, and that shows up as an exception in the catch
            // below.
            ObjectInputStream is = new ObjectInputStream(request.getInputStream());
            is.setObjectInputFilter(REQUEST_FILTER);
            eventRequest = (EventRequest) is.readObject();
            is.close();
        }
        catch(Exception e)
        {
            // A failed read is only logged: processing goes on with eventRequest still null, and
            // that null is what the chosen EventUtil method receives.
            String strError = "Error reading EventRequest. servletPath="
                + servletPath + "\n";
            ErrorLog.logException(strError, e, true);
        }

        /* Get the EventUtil */
        ApplicationContext context = new ServletApplicationContext(request);
        EventUtil eventUtil;
        try
        {
            // Looked up under the "global" scope by EventUtil.ATTRIBUTE_NAME; without it no
            // operation can run, so an error result is written and the method returns.
            eventUtil = (EventUtil) ContextFactory.getContextObject(EventUtil.ATTRIBUTE_NAME,
                    "global", context);
        }
        catch (ContextException e)
        {
            String strError = "Error getting EventUtil. servletPath="
                + servletPath + "\n";
            // No status is set here, so this error result goes out with the container's default
            // status, unlike the unsupported-path case below.
            EventManagementServlet.reportError(strError, EventUtil.ERROR_CODES.ERROR_GETTING_EVENTUTIL, response, e);
            return;
        }

        /* Dispatch on the servlet path. */
        try
        {
            // Matching is by suffix, so any prefix before "event/..." is accepted, and the first
            // matching branch wins. Some paths call an EventUtil method with a different name:
            // getEnrichmentValues calls getEnrichmentAssignments, getServices calls
            // getServiceAlertedMdrProp and validateRawPattern calls validateRawQueryPolicy.
            if (servletPath.endsWith("event/getAllConnectors"))
            {
                eventResult = eventUtil.getAllConnectors(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/getEvents"))
            {
                eventResult = eventUtil.getEvents(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/getDeployedPolicy"))
            {
                eventResult = eventUtil.getDeployedPolicy(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/deployExistingPolicy"))
            {
                eventResult = eventUtil.deployExistingPolicy(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/deployPolicy"))
            {
                eventResult = eventUtil.deployPolicy(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/deployScript"))
            {
                eventResult = eventUtil.deployScript(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/getAllSavedPolicies"))
            {
                eventResult = eventUtil.getAllSavedPolicies(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/getAllExternalPolicies"))
            {
                eventResult = eventUtil.getAllExternalPolicies(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/getSavedPolicy"))
            {
                eventResult = eventUtil.getSavedPolicy(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/stopRequest"))
            {
                eventResult = eventUtil.stopRequest(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/getFunctionList"))
            {
                eventResult = eventUtil.getFunctionList(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/getPreviewString"))
            {
                eventResult = eventUtil.getPreviewString(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/deleteSavedPolicy"))
            {
                eventResult = eventUtil.deleteSavedPolicy(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/testEnrichConnection"))
            {
                eventResult = eventUtil.testEnrichConnection(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/getPredefinedEnrichments"))
            {
                eventResult = eventUtil.getPredefinedEnrichments(eventRequest, request, response);
            }
            else if (servletPath.endsWith("event/getEnrichmentValues"))
            {
                eventResult = eventUtil.getEnrichmentAssignments(eventRequest, request, response);
            } else if (servletPath.endsWith("event/getServices")){
                eventResult = eventUtil.getServiceAlertedMdrProp(eventRequest, request, response);
            } else if (servletPath.endsWith("event/exportPolicy")) {
                    eventResult = eventUtil.exportPolicy(eventRequest, request, response);  
            } else if (servletPath.endsWith("event/validateRawPattern")) {
                eventResult = eventUtil.validateRawQueryPolicy(eventRequest, request, response);
            } else if (servletPath.endsWith("event/importPolicy")) {
                    eventResult = eventUtil.importPolicy(eventRequest, request, response);
            } else if (servletPath.endsWith("event/getKpiInfo")) {
                eventResult = eventUtil.getKpiInfo(eventRequest, request, response);
           } else
            {
                // An unknown path gets status 400 plus an UNSUPPORTED_SERVLETPATH result in the
                // body.
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                String strError = "Unsupported servlet path. servletPath="
                    + servletPath + "\n";
                EventManagementServlet.reportError(strError, EventUtil.ERROR_CODES.UNSUPPORTED_SERVLETPATH,
                        response, null);
                return;
            }
        }
        catch (Throwable e)
        {
            // Any Throwable from a handler, Errors included, is logged and answered with status
            // 500 and no body.
            ErrorLog.logException("EventManagementServlet: servletPath = " + servletPath + ": ", e, true);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            return;
        }
        // A null result writes nothing here, so the response stays as the handler left it.
        if (eventResult != null)
        {
            EventManagementServlet.fillResponse(response, eventResult);
        }
    }

    /**
     * Builds an EventResult carrying the code and message, appending the exception's toString when
     * one is given, logs it through ErrorLog and writes it the same way as a normal result, so
     * clients read errors and results in the same format.
     */
    public static void reportError (String strError, EventUtil.ERROR_CODES errorCode,
            HttpServletResponse response, Exception e)
            throws IOException
    {
        EventResult eventResult = new EventResult();
        eventResult.errorCode = errorCode;
        eventResult.errorMessage = strError;
        if (e != null)
        {
            eventResult.errorMessage = eventResult.errorMessage + e.toString();
            ErrorLog.logException(strError, e, true);
        }
        else
        {
            ErrorLog.log(strError);
        }
        EventManagementServlet.fillResponse(response, eventResult);
    }

    private static void fillResponse (HttpServletResponse response, EventResult eventResult)
            throws IOException
    {
        // write the result into the response.
        response.setContentType("application/octet-stream");
        // The content type is set before the body is written, because it cannot change once the
        // response is committed; Compressor.compress then writes the result into the servlet
        // output stream.
        Compressor.compress(response.getOutputStream(), eventResult);
    }
} // class EventManagementServlet
