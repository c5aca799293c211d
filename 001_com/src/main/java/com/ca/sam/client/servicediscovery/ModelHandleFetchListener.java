package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.ca.sam.common.catalyst.MdrID;

import java.util.List;

/**
 * On success the call arrives on the Swing event thread, with resMhList non-null.
 */
public interface ModelHandleFetchListener {

    /**
     * Return the data to the listener response handler.
     * @param resMhList the fetched model handles, or null on failure
     * @param resIdList the MDR ids that were requested
     * @param cbRef the caller's reference object
     */
    void loadModelHandleList(List<CsModelHandle> resMhList, List<MdrID> resIdList, Object cbRef);

}
