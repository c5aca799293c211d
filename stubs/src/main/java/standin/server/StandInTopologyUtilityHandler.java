/*
 * Server stand-in: the TopologyUtilityHandler the project's TopologyUtilServlet looks up (context
 * id TopologyUtilityHandler.ATTRIBUTE_NAME, global scope). It answers from the stand-in's store:
 * a handler ping succeeds for a landscape the store holds; a refresh rebuilds a service's layout
 * (TopoLayouts); the manager's files are listed and read (ServerFiles); schedules are checked for
 * overlaps (ServiceEditor); reconciled data is made from the instances' notebooks (Notebooks); the
 * landscapes' default policy types are answered by PolicyTypes, the policy groups by the PolicyHandler
 * (StandInPolicyHandler).
 */
package standin.server;

import com.ca.sam.common.catalyst.NotebookData;
import com.ca.sam.common.catalyst.NotebookRequest;
import com.ca.sam.common.catalyst.SheetData;
import com.ca.sam.common.policy.PolicyHandler;
import com.ca.sam.common.topology.servlet.AddPolicyGroupReq;
import com.ca.sam.common.topology.servlet.AddPolicyGroupRes;
import com.ca.sam.common.topology.servlet.CheckScheduleOverlapReq;
import com.ca.sam.common.topology.servlet.CheckScheduleOverlapRes;
import com.ca.sam.common.topology.servlet.DelPolicyGroupReq;
import com.ca.sam.common.topology.servlet.DelPolicyGroupRes;
import com.ca.sam.common.topology.servlet.GetFileListReq;
import com.ca.sam.common.topology.servlet.GetFileListRes;
import com.ca.sam.common.topology.servlet.GetFileReq;
import com.ca.sam.common.topology.servlet.GetFileRes;
import com.ca.sam.common.topology.servlet.GetPolicyGroupReq;
import com.ca.sam.common.topology.servlet.GetPolicyGroupRes;
import com.ca.sam.common.topology.servlet.GetPolicyListReq;
import com.ca.sam.common.topology.servlet.GetPolicyListRes;
import com.ca.sam.common.topology.servlet.GetPolicyTypesReq;
import com.ca.sam.common.topology.servlet.GetPolicyTypesRes;
import com.ca.sam.common.topology.servlet.GetReconciledDataReq;
import com.ca.sam.common.topology.servlet.GetReconciledDataRes;
import com.ca.sam.common.topology.servlet.HandlerPingReq;
import com.ca.sam.common.topology.servlet.HandlerPingRes;
import com.ca.sam.common.topology.servlet.RefreshReq;
import com.ca.sam.common.topology.servlet.RefreshRes;
import com.ca.sam.common.topology.servlet.TopologyUtilityHandler;
import com.ca.sam.common.topology.servlet.UpdPolicyGroupReq;
import com.ca.sam.common.topology.servlet.UpdPolicyGroupRes;
import com.ca.sam.common.topology.servlet.UpdPolicyTypesReq;
import com.ca.sam.common.topology.servlet.UpdPolicyTypesRes;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextObject;

public class StandInTopologyUtilityHandler implements TopologyUtilityHandler, ContextObject
{
    private final Store store;
    /** the policy requests' handler, looked up as the policy-handler contract says */
    private final PolicyHandler policies;
    private boolean started;

    public StandInTopologyUtilityHandler(ApplicationContext context, String id)
    {
        store = StandInServer.store(context);
        policies = PolicyHandler.Context.getDefaultHandler(context);
    }

    public void start(ApplicationContext context)
    {
        started = true;
    }

    public boolean isStarted()
    {
        return started;
    }

    public void stop()
    {
        started = false;
    }

    /** Succeeds when the store holds the landscape. */
    public HandlerPingRes pingRequest(HandlerPingReq request)
    {
        HandlerPingRes res = new HandlerPingRes();
        for (Store.Domain d : store.getDomains())
            if (d.id == request.getDomainID())
            {
                res.setSuccess(true);
                res.addMessage("Landscape " + d.name + " (0x" + Long.toHexString(d.id) + ") answered");
                return res;
            }
        res.setSuccess(false);
        res.addMessage("No landscape 0x" + Long.toHexString(request.getDomainID()));
        return res;
    }

    public RefreshRes refreshLayout(RefreshReq request)
    {
        try
        {
            return TopoLayouts.refresh(store, request);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    public GetFileRes getFile(GetFileReq request)
    {
        return store.serverFiles.get(request);
    }

    public GetFileListRes getFileList(GetFileListReq request)
    {
        return store.serverFiles.list(request);
    }

    public GetPolicyTypesRes getPolicyTypes(GetPolicyTypesReq req)
    {
        return store.policyTypes.get(req);
    }

    public UpdPolicyTypesRes updPolicyTypes(UpdPolicyTypesReq req)
    {
        return store.policyTypes.update(req, store.getRelationshipTypes());
    }

    public GetPolicyListRes getPolicyList(GetPolicyListReq req)
    {
        GetPolicyListRes res = new GetPolicyListRes();
        res.setGroupDataList(policies.getPolicyList(req.getServiceID(), req.getCiList()));
        res.setSuccess(true);
        return res;
    }

    public GetPolicyGroupRes getPolicyGroup(GetPolicyGroupReq req)
    {
        return policies.getPolicyGroup(req.getGroupIDList(), true);
    }

    public DelPolicyGroupRes delPolicyGroup(DelPolicyGroupReq req)
    {
        return policies.deletePolicyGroup(req.getGroupIDList(), req.getGroupCIDataList());
    }

    public AddPolicyGroupRes addPolicyGroup(AddPolicyGroupReq req)
    {
        AddPolicyGroupRes res = new AddPolicyGroupRes(req.getGroupDataList());
        res.setResIDList(policies.addPolicyGroup(req.getGroupDataList()));
        res.setSuccess(true);
        return res;
    }

    public UpdPolicyGroupRes updPolicyGroup(UpdPolicyGroupReq req)
    {
        UpdPolicyGroupRes res = new UpdPolicyGroupRes(req.getGroupDataList());
        res.setResList(policies.updPolicyGroup(req.getGroupDataList()));
        res.setSuccess(true);
        return res;
    }

    public CheckScheduleOverlapRes chkSchedOvelap(CheckScheduleOverlapReq req)
    {
        return ServiceEditor.checkOverlap(store, req);
    }

    /**
     * Each instance's notebook reconciled into one sheet (Notebooks) with the asked properties;
     * null for an instance without a notebook.
     */
    public GetReconciledDataRes getReconciledData(GetReconciledDataReq req)
    {
        GetReconciledDataRes res = new GetReconciledDataRes();
        for (String instance : req.getInstanceIDList())
        {
            NotebookData notebook = store.notebooks.get(store, NotebookRequest.createRequestFromCI(req.getDomainID(), instance, "reconciledSheet"));
            SheetData sheet = null;
            if (notebook != null && notebook.getSheetCount() > 0)
            {
                SheetData reconciled = notebook.iterator().next();
                sheet = new SheetData();
                sheet.setId(instance);
                sheet.setName(reconciled.getName());
                sheet.setType(reconciled.getType());
                for (Integer id : req.getPropertyIDList())
                    if (reconciled.getProperty(id) != null)
                        sheet.addProperty(reconciled.getProperty(id));
            }
            res.addTypeData(sheet);
        }
        res.setSuccess(true);
        return res;
    }
}
