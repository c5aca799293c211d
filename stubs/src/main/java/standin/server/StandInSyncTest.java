/*
 * Server stand-in: the server's side of the sync test (topo/getSyncTest, sent by SyncTestUtil), which
 * checks a client's copy of the models against the server's, answered from the store. Each
 * ModelSyncRequest is checked against the store's models of the request's landscape (all landscapes
 * for domain id 0 or -1):
 *   NONE, TEST, PING: OK.   COUNT: queryRes is the number of models.
 *   IDS: one result per model: SAME, IN_REQ (the store lacks it) or IN_RES (the request lacks it);
 *        closure REQ leaves out IN_RES, RES leaves out IN_REQ; DIFFS_ONLY leaves out SAME.
 *   CRC: as IDS, and a model in both whose checksum over the request's attributes differs is CHANGED.
 * The result is OK when no model differs, FAILED otherwise; queryRes is always the number of models.
 * SYNC (bringing the client back in step) is not done: ERROR.
 */
package standin.server;

import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.synctest.GenericSyncResponse;
import com.ca.sam.common.synctest.ModelSyncRequest;
import com.ca.sam.common.synctest.ModelSyncResponse;
import com.ca.sam.common.synctest.ModelSyncResult;
import com.ca.sam.common.synctest.SyncRequest;
import com.ca.sam.common.synctest.SyncResponse;
import com.ca.sam.common.synctest.SyncTestRequestMessage;
import com.ca.sam.common.synctest.SyncTestResponseMessage;
import com.rendato.spectrum.app.util.common.CsModelHandle;

import java.util.LinkedHashMap;
import java.util.Map;

class StandInSyncTest
{
    static SyncTestResponseMessage answer(Store store, GenericRequest request)
    {
        SyncTestRequestMessage reqMsg = (SyncTestRequestMessage)request.getPayload();
        SyncTestResponseMessage resMsg = new SyncTestResponseMessage(reqMsg.getMsgId());
        long domainID = request.getDomainID();
        boolean known = domainID == 0 || domainID == -1;
        for (Store.Domain d : store.getDomains())
            known |= d.id == domainID;
        if (!known)
        {
            resMsg.setErrorMessage("No landscape 0x" + Long.toHexString(domainID));
            return resMsg;
        }
        Map<Long, CsModelHandle> held = new LinkedHashMap<>();
        for (CsModelHandle mh : store.getModelHandles())
            if (domainID == 0 || domainID == -1 || mh.getModelDomainID() == domainID)
                held.put(mh.getModelHandle(), mh);
        for (SyncRequest r : reqMsg.getRequests())
        {
            if (!(r instanceof ModelSyncRequest))
            {
                resMsg.addResponse(new GenericSyncResponse(r.getItemId(), SyncResponse.COMPLETION.ERROR, SyncResponse.RESULT.ERROR,
                    "Not a model sync request"));
                continue;
            }
            resMsg.addResponse(check(store, (ModelSyncRequest)r, held));
        }
        return resMsg;
    }

    private static ModelSyncResponse check(Store store, ModelSyncRequest req, Map<Long, CsModelHandle> held)
    {
        ModelSyncResponse res = new ModelSyncResponse(req.getItemId());
        res.setCompleted(SyncResponse.COMPLETION.OK);
        res.setQueryRes(held.size());
        res.setResult(SyncResponse.RESULT.OK);
        SyncRequest.ACTION action = req.getAction();
        if (action == SyncRequest.ACTION.SYNC)
        {
            res.setCompleted(SyncResponse.COMPLETION.ERROR);
            res.setResult(SyncResponse.RESULT.ERROR);
            res.setComment("The server stand-in does not bring clients back in step");
            return res;
        }
        if (action != SyncRequest.ACTION.IDS && action != SyncRequest.ACTION.CRC)
            return res;
        boolean diffsOnly = req.getResOption() == SyncRequest.RES_DETAIL.DIFFS_ONLY;
        boolean differ = false;
        Map<Long, ModelSyncRequest.ModelSyncInfo> asked = new LinkedHashMap<>();
        for (ModelSyncRequest.ModelSyncInfo info : req.getInfoList())
            asked.put(info.getId(), info);
        if (req.getClosure() != SyncRequest.CLOSURE.RES)
            for (ModelSyncRequest.ModelSyncInfo info : asked.values())
            {
                SyncResponse.RESULT result = SyncResponse.RESULT.SAME;
                CsModelHandle mh = held.get(info.getId());
                if (mh == null)
                    result = SyncResponse.RESULT.IN_REQ;
                else if (action == SyncRequest.ACTION.CRC)
                {
                    ModelSyncRequest.ModelSyncInfo ours = req.createInfo(info.getId());
                    for (Integer attr : req.getAttrList())
                        ours.addProperty(store.getValue(mh, attr));
                    if (ours.getCrc() != info.getCrc())
                        result = SyncResponse.RESULT.CHANGED;
                }
                differ |= result != SyncResponse.RESULT.SAME;
                if (result != SyncResponse.RESULT.SAME || !diffsOnly)
                    res.getResList().add(new ModelSyncResult(info.getId(), result));
            }
        if (req.getClosure() != SyncRequest.CLOSURE.REQ)
            for (Long id : held.keySet())
                if (!asked.containsKey(id))
                {
                    differ = true;
                    res.getResList().add(new ModelSyncResult(id, SyncResponse.RESULT.IN_RES));
                }
        if (differ)
            res.setResult(SyncResponse.RESULT.FAILED);
        return res;
    }
}
