/*
 * Server stand-in: the TopologyUtilityHandler the project's TopologyUtilServlet looks up (context
 * id TopologyUtilityHandler.ATTRIBUTE_NAME, global scope). It answers from the stand-in's store:
 * a handler ping succeeds for a landscape the store holds; a refresh rebuilds a service's layout
 * (TopoLayouts); the manager's files are listed and read (ServerFiles). The store keeps no
 * policies, schedules or reconciled data, so those requests are answered unsuccessful.
 */
package standin.server;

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
    private boolean started;

    public StandInTopologyUtilityHandler(ApplicationContext context, String id)
    {
        store = StandInServer.store(context);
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
        GetPolicyTypesRes res = new GetPolicyTypesRes();
        res.setSuccess(false);
        return res;
    }

    public UpdPolicyTypesRes updPolicyTypes(UpdPolicyTypesReq req)
    {
        UpdPolicyTypesRes res = new UpdPolicyTypesRes();
        res.setSuccess(false);
        return res;
    }

    public GetPolicyListRes getPolicyList(GetPolicyListReq req)
    {
        GetPolicyListRes res = new GetPolicyListRes();
        res.setSuccess(false);
        return res;
    }

    public GetPolicyGroupRes getPolicyGroup(GetPolicyGroupReq req)
    {
        GetPolicyGroupRes res = new GetPolicyGroupRes();
        res.setSuccess(false);
        return res;
    }

    public DelPolicyGroupRes delPolicyGroup(DelPolicyGroupReq req)
    {
        DelPolicyGroupRes res = new DelPolicyGroupRes();
        res.setSuccess(false);
        return res;
    }

    public AddPolicyGroupRes addPolicyGroup(AddPolicyGroupReq req)
    {
        AddPolicyGroupRes res = new AddPolicyGroupRes();
        res.setSuccess(false);
        return res;
    }

    public UpdPolicyGroupRes updPolicyGroup(UpdPolicyGroupReq req)
    {
        UpdPolicyGroupRes res = new UpdPolicyGroupRes();
        res.setSuccess(false);
        return res;
    }

    public CheckScheduleOverlapRes chkSchedOvelap(CheckScheduleOverlapReq req)
    {
        CheckScheduleOverlapRes res = new CheckScheduleOverlapRes();
        res.setSuccess(false);
        res.setErrorMsg("The server stand-in holds no schedules");
        return res;
    }

    public GetReconciledDataRes getReconciledData(GetReconciledDataReq req)
    {
        GetReconciledDataRes res = new GetReconciledDataRes();
        res.setSuccess(false);
        return res;
    }
}
