/*
 * Records one outstanding update to an attribute of a model, together with the source's key and
 * listener info, a use count and a timestamp refreshed on each new use. As a ModelListener it
 * declares interest only in that model and attribute, and hands any change of that model to the
 * model's TopoLayoutWatcher through handleLayoutUpdateError, passing itself.
 */
package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;

class PendingUpdateTracker implements ModelListener {
    private String m_updObjKey;
    private LayoutListenerInfo m_updateSource;
    private long m_modelHandle;
    private int m_attrID;
    private long m_lTimestamp;
    private int m_iUseCount;

    public PendingUpdateTracker(String updatedObjectKey, LayoutListenerInfo updateSource, long modelHandle, int attrID) {
        m_updObjKey = updatedObjectKey;
        m_updateSource = updateSource;
        m_modelHandle = modelHandle;
        m_attrID = attrID;
        // A new tracker counts as unused until incrementUse is called.
        m_iUseCount = 0;

        m_lTimestamp = System.currentTimeMillis();
    }

    /**
     * Only drops the source reference; getUpdateSource returns null afterwards.
     */
    public void dispose() {
        m_updateSource = null;
    }

    public void incrementUse() {
        // Refreshing here makes getTimestamp report the latest increment rather than the creation
        // time.
        m_iUseCount++;
        m_lTimestamp = System.currentTimeMillis();
    }

    public void decrementUse() {
        m_iUseCount--;
    }

    public boolean isNotUsed() {
        return m_iUseCount < 1;
    }

    public String getUpdatedObjectsHash() {
        return m_updObjKey;
    }

    public LayoutListenerInfo getUpdateSource() {
        return m_updateSource;
    }

    public long getModelHandle() {
        return m_modelHandle;
    }

    public int getAttrID() {
        return m_attrID;
    }

    public long getTimestamp() {
        return m_lTimestamp;
    }


    @Override
    public void attributeChanged(final CsModelHandle mh, final int attrID,
                                 final Object prevValue, final Object newValue) {
        // ignore other models
        if (m_modelHandle != mh.getModelHandle()) {
            return;
        }

        final TopoLayoutWatcher layoutWatcher = LayoutWatcherFactory.getFactory().getLayoutWatcher(mh);
        if (null != layoutWatcher) {
            layoutWatcher.handleLayoutUpdateError(mh, attrID, prevValue, newValue, this);
        }
    }

    @Override
    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        return (m_modelHandle == mh.getModelHandle()) && (m_attrID == attrID.intValue());
    }


}
