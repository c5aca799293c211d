/*
 * Server-side operations behind TopologyUtilServlet: each method takes one deserialized request
 * and returns the response object the servlet compresses and sends back. The servlet finds the
 * implementation through ContextFactory under ATTRIBUTE_NAME and ATTRIBUTE_SCOPE.
 */
package com.ca.sam.common.topology.servlet;

/**
 * @see com.rendato.spectrum.app.util.context.ContextFactory
 */
public interface TopologyUtilityHandler {

	/**
	 * The fully qualified interface name, used as the lookup key together with the global scope.
	 */
	static final String ATTRIBUTE_NAME = TopologyUtilityHandler.class.getName();

    /**
     * Attribute scope for this topology handler.
     *
     * @see com.rendato.spectrum.app.util.context.ContextFactory
     */
    static final String ATTRIBUTE_SCOPE = "global";

    HandlerPingRes pingRequest(HandlerPingReq request);

    RefreshRes refreshLayout(RefreshReq request);

    GetFileRes getFile(GetFileReq request);
    GetFileListRes getFileList(GetFileListReq fileListReq);

    GetPolicyTypesRes getPolicyTypes(GetPolicyTypesReq req);
    UpdPolicyTypesRes updPolicyTypes(UpdPolicyTypesReq req);

    GetPolicyListRes getPolicyList(GetPolicyListReq req);

    GetPolicyGroupRes getPolicyGroup(GetPolicyGroupReq req);
    DelPolicyGroupRes delPolicyGroup(DelPolicyGroupReq req);
    AddPolicyGroupRes addPolicyGroup(AddPolicyGroupReq req);
    UpdPolicyGroupRes updPolicyGroup(UpdPolicyGroupReq req);

    CheckScheduleOverlapRes chkSchedOvelap(CheckScheduleOverlapReq req);
    GetReconciledDataRes getReconciledData(GetReconciledDataReq req);

} // public interface TopologyUtilityHandler
