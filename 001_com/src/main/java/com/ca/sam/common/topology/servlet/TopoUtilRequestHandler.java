/*
 * Client-side wrapper that turns each topology or policy operation into a request object, sends it
 * over HTTP to the servlet path that request names, and casts the reply to the matching response
 * type. Every call except getTopLevelServiceHandle goes through getResponse, which rebuilds m_url
 * and clears m_status before handing off to HttpUtils.getObject, so isOK, getHttpStatus and
 * getStringURL describe the latest call on this instance. getTopLevelServiceHandle makes no HTTP
 * request: it reads the model repository and caches one handle per domain in a static map shared
 * by all instances.
 */
package com.ca.sam.common.topology.servlet;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.MutableInt;
import com.rendato.util.net.http.HttpMethod;
import com.ca.sam.common.policy.AbstractPolicyData;
import com.ca.sam.common.policy.PolicyGroupCIData;
import com.ca.sam.common.policy.PolicyTypeData;
import com.ca.sam.common.topology.ProxyFSV;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class TopoUtilRequestHandler
{
	/**
	 * Shared by every instance and keyed by model domain ID; entries are only added, and only when
	 * the key is absent, so once a domain is present this class never replaces or removes it.
	 */
	private static Hashtable<Long, CsModelHandle> s_topLevelNodeMap = new Hashtable<Long,CsModelHandle>();

    //
    // Class fields.
    //
    // Request URL.
    URL                 m_url;
    // HTTP status code.
    MutableInt          m_status = new MutableInt(0);

    //
    // Public methods.
    //

    public TopoUtilRequestHandler()
    {
        super();
        m_status = new MutableInt(0);
    }

    /**
     * True only when m_status holds 200 (HTTP_OK); getResponse sets it to 0 before each request,
     * and getTopLevelServiceHandle sets it to 200 directly.
     */
    public boolean isOK() { return HttpURLConnection.HTTP_OK == m_status.intValue(); }
    public int getHttpStatus() { return m_status.intValue(); }
    /**
     * m_url is assigned only in makeURL, so this reports the URL of the latest HTTP request from
     * this instance; getTopLevelServiceHandle does not change it.
     */
    public String getStringURL() { return m_url.toString(); }

    //
    // Private methods
    //

    private void makeURL(HttpBouncedRequest req) throws MalformedURLException
    {
        // The servlet path is appended to the base URL's own path, so a base path of /app/ and the
        // path topoutil/refresh give the path /app/topoutil/refresh on the same host.
        m_url = new URL(HttpMethod.getURLBase(), HttpMethod.getURLBase().getPath() + req.getTargetServletPath());
    }

    private Object getResponse(HttpBouncedRequest req) throws Throwable
    {
        makeURL(req);
        // Cleared first so that isOK cannot report a 200 left over from an earlier call on this
        // instance.
        m_status.setValue(0);
        //
        // Get response from the server.
        //
        return HttpUtils.getObject(m_url, req, m_status, true);
    }

    /**
     * Each typed method wraps its arguments in the matching request class and casts the reply; a
     * reply of any other class throws ClassCastException, and a null reply is returned as null.
     */
    public RefreshRes refreshTopology(long serviceHandle, RefreshReq.REFRESH_OPTION option) throws Throwable
    { return (RefreshRes) getResponse(new RefreshReq(serviceHandle, option)); }

    public GetPolicyTypesRes getPolicyTypes(long lDomainID, List<Integer> relTypeList) throws Throwable
    { return (GetPolicyTypesRes) getResponse(new GetPolicyTypesReq(lDomainID, relTypeList)); }

    public UpdPolicyTypesRes updPolicyTypes(long lDomainID, List<PolicyTypeData> typeDataList) throws Throwable
    { return (UpdPolicyTypesRes) getResponse(new UpdPolicyTypesReq(lDomainID, typeDataList)); }

    public GetPolicyListRes getPolicyList(long lServiceID, List<Long> ciList) throws Throwable
    { return (GetPolicyListRes) getResponse(new GetPolicyListReq(lServiceID, ciList)); }

    public GetPolicyGroupRes getPolicyGroup(long lDomainID, List<Long> groupIDList) throws Throwable
    { return (GetPolicyGroupRes) getResponse(new GetPolicyGroupReq(lDomainID, groupIDList)); }

    public DelPolicyGroupRes deletePolicyGroup(long lDomainID, List<Long> groupIDList,
    		List<PolicyGroupCIData> groupCIDataList) throws Throwable
    {
    	// Unlike the other calls, this request is built from the domain alone and then filled
    	// entry by entry; a null list for either argument throws NullPointerException before
    	// anything is sent.
    	DelPolicyGroupReq req = new DelPolicyGroupReq(lDomainID);
    	for (Long groupID : groupIDList)
    		req.addGroupID(groupID);
    	for (PolicyGroupCIData ciData : groupCIDataList)
    		req.addGroupCIData(ciData);
    	return (DelPolicyGroupRes) getResponse(req);
    }

    public AddPolicyGroupRes addPolicyGroup(long lDomainID, List<AbstractPolicyData> groupDataList) throws Throwable
    { return (AddPolicyGroupRes) getResponse(new AddPolicyGroupReq(lDomainID, groupDataList)); }

    public UpdPolicyGroupRes updatePolicyGroup(long lDomainID, List<AbstractPolicyData> groupDataList) throws Throwable
    { return (UpdPolicyGroupRes) getResponse(new UpdPolicyGroupReq(lDomainID, groupDataList)); }

	/**
	 * Returns the cached handle for the domain, filling the cache from the model repository on a
	 * miss. One query stores a handle for every domain the repository returns, not only lDomainID.
	 * Status is set to 200 on a hit and after filling, even if the domain is still absent and null
	 * is returned. A null or empty query result returns null and leaves m_status as it was.
	 */
	public CsModelHandle getTopLevelServiceHandle(long lDomainID) throws Throwable
	{
		if (s_topLevelNodeMap.containsKey(lDomainID))
		{
	        m_status.setValue(HttpURLConnection.HTTP_OK);
		} else {
			ModelRepository modelRepo = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", new ClientApplicationContext());
			int[] mtypeIDs = { 65535 };
			List<List<CsModelHandle>> list = modelRepo.getModelsOfTypes(mtypeIDs, null, false);
			if (null == list || list.size() <= 0)
				return null;
			for (List<CsModelHandle> mhList : list)
			{
				if (null == mhList)
					continue;
				// Checked only when the JVM runs with assertions enabled; the inner loop handles
				// any size either way.
				assert(mhList.size() < 2);
				for (CsModelHandle mhTop : mhList)
				{
					// A domain can appear in more than one inner list; only the first handle seen
					// for it is kept.
					if (s_topLevelNodeMap.containsKey(mhTop.getModelDomainID()))
						continue;
					// The cache holds a new CsModelHandle built from the repository's handle
					// rather than the repository's object itself.
					s_topLevelNodeMap.put(mhTop.getModelDomainID(), new CsModelHandle(mhTop));
				}
			}
	        m_status.setValue(HttpURLConnection.HTTP_OK);
		}
		return s_topLevelNodeMap.get(lDomainID);
	}

    public GetFileListRes getFileList(long lDomainID, ProxyFSV.SamMgrDir dir, String[] fileFilter) throws Throwable
    { return (GetFileListRes) getResponse(new GetFileListReq(lDomainID, dir, fileFilter)); }

    public GetFileRes getFile(long lDomainID, ProxyFSV.SamMgrDir dir, String strFileName) throws Throwable
    { return (GetFileRes) getResponse(new GetFileReq(lDomainID, dir, strFileName)); }

    public HandlerPingRes pingHandlers(long lDomainID) throws Throwable
    {
    	long lTimeStart = System.currentTimeMillis();
    	HandlerPingRes hpRes = (HandlerPingRes) getResponse(new HandlerPingReq(lDomainID));
    	if (null == hpRes)
    		return null;
    	// The elapsed time covers the whole round trip, including building the request and casting
    	// the reply; a start of 1000 ms and an end of 1250 ms add the message "Request processing
    	// time: 250 ms.".
    	long lTimeProc = System.currentTimeMillis() - lTimeStart;
    	hpRes.addMessage("Request processing time: " + lTimeProc + " ms.");
    	return hpRes;
    }

    public CheckScheduleOverlapRes checkScheduleOverlap(long lDomainID, int iScheduleType,
    		CsModelHandle[] mhSchedules, long lPeriodMH,
    		int iEvalSpan, int iCheckType,
    		Locale locale, TimeZone timeZone) throws Throwable
    {
    	return (CheckScheduleOverlapRes) getResponse(
    		new CheckScheduleOverlapReq(lDomainID, iScheduleType,
    		mhSchedules, lPeriodMH,
    		iEvalSpan, iCheckType,
    		locale, timeZone));
    }

    public GetReconciledDataRes getReconciledData(long lDomainID, List<String> instIDList, List<Integer> propIDList) throws Throwable
    {
    	return (GetReconciledDataRes) getResponse(new GetReconciledDataReq(lDomainID, instIDList, propIDList));
    }
}
