/*
 * Server end of the topology utility calls: one servlet serves every topoutil path, picks the
 * operation by the suffix of the servlet path, reads exactly one serialized request of the type
 * that path expects, and passes it to the TopologyUtilityHandler found through ContextFactory. The
 * handler's result is written back through Compressor as an octet stream. POST and GET are handled
 * the same way, and any Throwable, including a request of the wrong class, ends with status 500.
 */
package com.ca.sam.common.topology.servlet;

import com.rendato.spectrum.app.util.common.Compressor;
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

public class TopologyUtilServlet extends HttpServlet {
    static final long serialVersionUID = 2500;
    /**
     * Shared with the client: each request's getTargetServletPath returns one of these constants,
     * and doGet matches the same string with endsWith. Since the whole constant must match at the
     * end, policyTypesUpd never satisfies the policyTypes test and policyGroupDel never satisfies
     * the policyGroup test, whatever the order of the tests.
     */
    public static final String SERVLET_PATH = "topoutil/";
    public static final String FILE_GET = SERVLET_PATH+"fileGet";
    public static final String FILE_LIST = SERVLET_PATH+"fileList";
    public static final String HANDLER_PING = SERVLET_PATH+"handlerPing";
    public static final String POLICY_TYPES = SERVLET_PATH+"policyTypes";
    public static final String POLICY_TYPES_UPD = SERVLET_PATH+"policyTypesUpd";
    public static final String POLICY_LIST = SERVLET_PATH+"policyList";
    public static final String POLICY_GROUP = SERVLET_PATH+"policyGroup";
    public static final String POLICY_GROUP_DEL = SERVLET_PATH+"policyGroupDel";
    public static final String POLICY_GROUP_ADD = SERVLET_PATH+"policyGroupAdd";
    public static final String POLICY_GROUP_UPD = SERVLET_PATH+"policyGroupUpd";
    public static final String RECONCILED_DATA = SERVLET_PATH+"reconciledData";
    public static final String REFRESH = SERVLET_PATH+"refresh";
    public static final String SCHEDULE_OVERLAP = SERVLET_PATH+"scheduleOverlap";
    // only the project's own classes and the java.* value and collection types the requests carry
    // (and the JDK's time zone, which the schedule overlap request sends)
    private static final ObjectInputFilter REQUEST_FILTER = ObjectInputFilter.Config.createFilter(
        "com.ca.**;com.rendato.**;java.lang.*;java.util.*;java.math.*;sun.util.calendar.ZoneInfo;!*");

    /**
     * No params.
     */
    public TopologyUtilServlet()
    { }

    /* (non-Javadoc)
     * @see com.ca.sam.common.HttpServlet#initialize(com.rendato.spectrum.app.web.context.ServletApplicationContext)
     */
    @Override
    public void initialize(ServletApplicationContext context) throws ServletException
    { }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {        
        // POST bodies take the same path as GET, so either method must carry a serialized request
        // body.
        doGet(request, response);
    }

    /* (non-Javadoc)
     * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
        	// Looked up anew on each request by the interface's name and global scope; a
        	// ContextException from the lookup reaches the catch block and gives 500 without being
        	// logged.
        	TopologyUtilityHandler utilHandler = (TopologyUtilityHandler)ContextFactory.getContextObject(TopologyUtilityHandler.ATTRIBUTE_NAME,
                    TopologyUtilityHandler.ATTRIBUTE_SCOPE, new ServletApplicationContext(request));
            Object res = null;
            String path = request.getServletPath();
            // The ObjectInputStream constructor reads the stream header at once, so a request with
            // no serialized body fails here, before the path is checked, and ends with status 500.
            ObjectInputStream ois=new ObjectInputStream(request.getInputStream());
            // Must be set before the first readObject; it then applies to every object in the
            // stream, including those a request reads in its own readObject, such as the policy
            // data in UpdPolicyGroupReq.
            ois.setObjectInputFilter(REQUEST_FILTER);
            if (path.endsWith(REFRESH)) {
            	// Each branch reads one object and casts it to the type its path expects; a
            	// different class that the filter allows still fails the cast, and the catch block
            	// turns that into 500.
            	res = utilHandler.refreshLayout((RefreshReq) ois.readObject());
            } else if (path.endsWith(FILE_GET)) {
                res = utilHandler.getFile((GetFileReq) ois.readObject());           	
            } else if (path.endsWith(FILE_LIST)) {
            	res = utilHandler.getFileList((GetFileListReq) ois.readObject());
            } else if (path.endsWith(HANDLER_PING)) {
            	res = utilHandler.pingRequest((HandlerPingReq) ois.readObject());
            } else if (path.endsWith(POLICY_TYPES)) {
            	res = utilHandler.getPolicyTypes((GetPolicyTypesReq) ois.readObject());
            } else if (path.endsWith(POLICY_TYPES_UPD)) {
            	res = utilHandler.updPolicyTypes((UpdPolicyTypesReq) ois.readObject());
            } else if (path.endsWith(POLICY_LIST)) {
            	res = utilHandler.getPolicyList((GetPolicyListReq) ois.readObject());
            } else if (path.endsWith(POLICY_GROUP)) {
            	res = utilHandler.getPolicyGroup((GetPolicyGroupReq) ois.readObject());
            } else if (path.endsWith(POLICY_GROUP_DEL)) {
            	res = utilHandler.delPolicyGroup((DelPolicyGroupReq) ois.readObject());
            } else if (path.endsWith(POLICY_GROUP_ADD)) {
            	res = utilHandler.addPolicyGroup((AddPolicyGroupReq) ois.readObject());
            } else if (path.endsWith(POLICY_GROUP_UPD)) {
            	res = utilHandler.updPolicyGroup((UpdPolicyGroupReq) ois.readObject());
            } else if (path.endsWith(SCHEDULE_OVERLAP)) {
            	res = utilHandler.chkSchedOvelap((CheckScheduleOverlapReq) ois.readObject());
            } else if (path.endsWith(RECONCILED_DATA)) {
            	res = utilHandler.getReconciledData((GetReconciledDataReq) ois.readObject());
            } else {
                // Bad servlet path requested
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }

            // Also reached for an unknown path, so a 400 response still gets a body built from a
            // null res.
            response.setContentType("application/octet-stream");
            Compressor.compress(response.getOutputStream(), res);
        } catch (Throwable e) {
            // Every Throwable other than ContextException is logged before the status is set to
            // 500.
            if (!(e instanceof com.rendato.spectrum.app.util.context.ContextException))
            	ErrorLog.logException("", e, true);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }
}
