package com.ca.sam.client.topology.model;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.client.topology.util.TopoResources;
import com.ca.sam.common.topology.DebugHelper;
import com.ca.sam.common.topology.servlet.RefreshReq;
import com.ca.sam.common.topology.servlet.RefreshRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.CRC32;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
* Class used to load and monitor layout data from server.
* Events delivered to listeners.
*/

public class TopoLayoutWatcher implements ModelListener {

	/**
	 * The layout is read back from index 0 of the returned model, so this set holds only the
	 * layout attribute. The same id is hard-coded in updateLayout, handleLayoutUpdate and
	 * attributeChanged; they must stay equal.
	 */
	private static AttributeIdSet s_layoutAttrSet = new AttributeIdSet(new int[] {AttributeID.SERVICE_TOPO_LAYOUT });

	CsModelHandle m_rootServiceMH;	// const
    String m_strCacheKey;

    protected boolean m_bInit = false;
    private boolean m_bIsStarted = false;
    /**
     * CRC32 of the compressed bytes of the newest known layout, or 0 if none. handleLayoutUpdate
     * drops any change with this CRC, and fireLayoutEvent skips listeners already holding it.
     */
    protected long m_lLayoutCRC = 0;

    protected boolean m_bIsWatchingLayout = false;
    protected boolean m_bLayoutAvailable = false;		//addLayoutEventListener will not fire unless bLayoutAvailable==true.

    private Hashtable<TopoLayoutEventListener, LayoutListenerInfo> m_listenerInfoList = new Hashtable<TopoLayoutEventListener, LayoutListenerInfo>();
    /**
     * Remembers the CRCs of recent writes, so their echoes from the server can be matched to the
     * listener that made them. Holds at most 20.
     */
    private TrackerList m_trackerList = new TrackerList(20);
    
	protected ModelRepository m_modelRepository;

	public TopoLayoutWatcher(CsModelHandle serviceMH, String strCacheKey)
	{
		m_rootServiceMH = serviceMH;
		m_strCacheKey = strCacheKey;
	}

	public long getRootServiceID() {
		return m_rootServiceMH.getModelHandle();
	}
	
	public boolean isStarted() {
		return m_bIsStarted;
	}
	
	public int getLCount() {
	    return m_listenerInfoList.size();
	}
	    
	/**
	* Must be called after construction and before start().
	**/
	public boolean init(ApplicationContext appContext) throws ContextException 
	    {
			m_modelRepository = (ModelRepository) ContextFactory.getContextObject(
					"com.rendato.topo.ModelRepository", "global",
					new ClientApplicationContext());
			m_bInit = true;

	        return true;
	    }
	    
	public boolean start() {
		try {
			if (DebugHelper.isDebugLevel(3))
				DebugLog.log("\nWATCHER START");
			
			// if no rootID, then can't load layout.
			if (0 == m_rootServiceMH.getModelHandle()) {
			    m_bLayoutAvailable = false;
			    m_bIsStarted = true;
			} else {
			    byte[] comprLayout = getCompressedLayoutAsync();
			    
			    // attributeChanged ignores every change while this flag is false, so it is set
			    // before startLayoutWatch enables the listener.
			    m_bIsStarted = true;	// BEFORE send event!!

	            if (null != comprLayout) {
	                String strLayout = decompressLayout(comprLayout);
	                if (null == strLayout) {
	                    if (DebugHelper.isDebugLevel(3))
	                        DebugLog.log("can't decode layout... discarded...");
	                    // start() then returns false, and attributeChanged keeps ignoring changes.
	                    m_bIsStarted = false;
	                } else {
	                    m_bLayoutAvailable = true;
	                    // save for listeners added later, else double notifications of 1st layout!
	                    m_lLayoutCRC = calcLayoutCRC(comprLayout);  //gzip compr plus extra info, so maybe not a great hash
	                }
	            }
			        
			    startLayoutWatch();	// start event listener now that initial call done
			}
		}
		catch (Exception ex)
		{
			ErrorLog.logExceptionWithStack(ex);
			// stop() nulls the repository and the tracker list, so this instance cannot be started
			// again.
			stop();
		}

		// event listener notifications need to know START has finished
		return m_bIsStarted;
	}

	private byte[] getCompressedLayoutAsync() {
		byte[] comprLayout = null;
		Model serviceModel = m_modelRepository.getModelAsync(m_rootServiceMH, 
				s_layoutAttrSet.getAsIntArray(), this, false);
		if (null != serviceModel)
		    comprLayout = (byte[])serviceModel.getAt(0);
		return comprLayout;
	}
	
	private byte[] getCompressedLayoutSync() {
		// Starts as an empty array, not null. A missing model gives a zero-length array, whose
		// CRC32 is 0.
		byte[] comprLayout = new byte[0];
		Model serviceModel = m_modelRepository.getModel(m_rootServiceMH, 
				s_layoutAttrSet.getAsIntArray(), null);
		if (null != serviceModel)
			comprLayout = (byte[])serviceModel.getAt(0);
		return comprLayout;
	}

	/**
	* Put objects back in an unmanaged state
	**/
	public void stop() {
        // Cleared first, so a change that arrives during teardown is dropped by attributeChanged.
        m_bIsStarted = false;
            
		if (null != m_modelRepository)
		{
			stopLayoutWatch();
			m_modelRepository = null; // even if not started yet! 
		}
		
		if (m_listenerInfoList.size() > 0) {
			// Fired before clear() because fireLayoutEvent walks m_listenerInfoList synchronously.
			// The queued runnables keep their own references to each listener's info.
			// -1 lies outside the CRC32 range, so no listener is skipped as already synched.
			fireLayoutEvent(TopoLayoutEvent.LayoutEventID.LAYOUT_DELETED, m_rootServiceMH, null, -1L, null, true);
			
			m_listenerInfoList.clear();
		}
		if (null != m_trackerList) {
			m_trackerList.dispose();
			m_trackerList = null;
		}
	}

	/**
     * notified after loaded, and immediately if already loaded....
     * @param listener - callback to notify on events
     */
    //this method cannot be called on SwingEvent dispatch thread
    public void addLayoutEventListener(TopoLayoutEventListener listener) {
        addLayoutEventListener(listener, true);
    }
    
    public void addLayoutEventListener(TopoLayoutEventListener listener, boolean bImmediateNotify) {

        // A listener that is already registered is ignored, and it gets no second immediate
        // notification.
        LayoutListenerInfo info = m_listenerInfoList.get(listener);
        if (null == info) {
            info = new LayoutListenerInfo(listener);
            m_listenerInfoList.put(listener, info);
            
            // and if already loaded right now!, give immediate notification for new listener only
            if (bImmediateNotify && m_bLayoutAvailable) {
                // A blocking repository read, which is why this must not run on the event dispatch
                // thread.
                byte[] comprLayout = getCompressedLayoutSync();
                
                // May be null if the bytes can't be decoded; the event is still fired with a null
                // layout.
                String strLayout = decompressLayout(comprLayout);
                fireLayoutEvent(TopoLayoutEvent.LayoutEventID.LAYOUT_LOADED, m_rootServiceMH, strLayout, m_lLayoutCRC, info, true);
            }
        }
    }


    /**
     * @param listener - listener to remove; the watcher is dropped from the cache once no listeners remain
     */
    public void removeLayoutEventListener(TopoLayoutEventListener listener) {
        if (null != listener) {
            m_listenerInfoList.remove(listener);
            if (null != m_trackerList)
                m_trackerList.removeTrackersFor(listener);
        }
        
        // Runs even for a null or unknown listener, so the cache entry is deleted whenever no
        // listeners remain.
        if (m_listenerInfoList.size() < 1) {
            LayoutWatcherFactory.getFactory().deleteLayoutWatcher(m_strCacheKey); // remove cache entry
        }
    }

    /**
     * Returns null on any failure and logs it; every caller must handle null.
     */
    private String decompressLayout(byte[] comprLayoutBytes) {
		String strLayout = null;
		try
		{
			byte[] layoutBytes = (byte[])Compressor.decompressAlways(new ByteArrayInputStream(comprLayoutBytes));
			strLayout = new String(layoutBytes, "UTF-8");
		}
		catch (Exception ex)
		{
			ErrorLog.logExceptionWithStack(ex);
		}
		return strLayout;
	}
	
    private boolean m_bRefreshInProgress = false;

	/**
     * Only ONE outstanding refresh req at a time!
     * @param bShowMessage - show dlg with message from server
     * @param parentComp - parent of shown dialogs
     * @param option - refresh option passed to the server
     * @return true if the refresh request succeeded
     */
	public boolean refreshLayout(boolean bShowMessage, Component parentComp, RefreshReq.REFRESH_OPTION option) {
		// While a request is outstanding, a second call only shows an information dialog and
		// returns false.
		if(m_bRefreshInProgress) {
			WindowUtils.showConfirmDialog(parentComp,
                    TopoResources.getStr("refresh_in_progress"),
                    TopoResources.getStr("refresh_title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		TopoUtilRequestHandler reqHandler = new TopoUtilRequestHandler();
		try 
		{
			m_bRefreshInProgress = true;
			RefreshRes refreshRes = reqHandler.refreshTopology(getRootServiceID(), option);
			String strMsg = "";
			
			if (false != reqHandler.isOK() && null != refreshRes)
			{
				switch(refreshRes.getLoadOutcome())	{
				case UPDATED:
				case REPLACED:
					// No break is needed because default is empty. A null listener notifies every
					// listener whose CRC differs, and the server already holds these bytes, so
					// nothing is written back.
					updateLayout(null, refreshRes.getComprLayoutBytes(), true /*bytes are also gzipped*/, false /*don't write again to server*/ );
				default:
				}

				strMsg = TopoResources.getStr(refreshRes.getLoadStatusMsgKey(refreshRes.getLoadOutcome()), refreshRes.getMessage());
				if (bShowMessage) {
					WindowUtils.showConfirmDialog(parentComp,
		                    strMsg,
		                    TopoResources.getStr("refresh_title"),
		                    JOptionPane.DEFAULT_OPTION,
		                    (RefreshRes.LoadStatus.UNKNOWN == refreshRes.getLoadOutcome()) ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
				} else if (DebugHelper.isChartDebugOn()) {
					DebugLog.log("Refresh outcome: "+strMsg);
				}
			}
			else
			{
				strMsg = TopoResources.getStr("refresh_error", reqHandler.getStringURL(), String.valueOf(reqHandler.getHttpStatus()));
				ErrorLog.log("refreshLayout(): "+strMsg);
				WindowUtils.showConfirmDialog(parentComp,
                    strMsg,
                    TopoResources.getStr("refresh_title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.ERROR_MESSAGE);
			}		
		}
		catch(Throwable th) {
			DebugLog.log(th.toString());
		}
		// Reached after any Throwable too, because the catch swallows it, so the flag is always
		// cleared.
		m_bRefreshInProgress = false;
		
	    return reqHandler.isOK();
	}

	/**
	 * @param layoutListener - listener that made the update, or null
	 * @param layoutBytes - may be compressed or not
	 * @param bytesAreCompressed - true if layoutBytes are gzip'ed
	 * @param bWriteToRepo. True if these bytes should be updated on server
	 */
	public boolean updateLayout(TopoLayoutEventListener layoutListener, byte[] layoutBytes, boolean bytesAreCompressed, boolean bWriteToRepo) {
		boolean bRes = false;
		try
		{
		    byte[] comprLayoutBytes;
		    if (bytesAreCompressed) {
		        comprLayoutBytes = layoutBytes;
		    } else { // send bytes must be gzip'ed
		        ByteArrayOutputStream baosComp = new ByteArrayOutputStream();
		        Compressor.compress(baosComp, layoutBytes, 9);
		        comprLayoutBytes = baosComp.toByteArray();
		    }

		    // tuck last known write's CRC into a tracker to recognize the later return event for this update
		    long crcValue = calcLayoutCRC(comprLayoutBytes);
		    String strCRC = String.valueOf(crcValue);
			// An unchanged CRC fires nothing and writes nothing, but the method still returns
			// true.
			if (m_lLayoutCRC != crcValue)
			{
			    PendingUpdateTracker updateTracker = null;
			    
				m_lLayoutCRC = crcValue;
			    
				// store separate CRC for update listener
				// if layoutListener != null
				LayoutListenerInfo llInfo = null;
			    if (null != layoutListener) {
			        llInfo = m_listenerInfoList.get(layoutListener);
			        if (null != llInfo) {
			            llInfo.setLayoutCRC(crcValue);
			            llInfo.setSynched(true);
						updateTracker = m_trackerList.createTracker(strCRC, llInfo, m_rootServiceMH.getModelHandle(), AttributeID.SERVICE_TOPO_LAYOUT);
						// createTracker increments the use count, so this decrement leaves the net
						// count unchanged by this call.
						updateTracker.decrementUse();
						
						// if not started, also track the CRC of the layout currently stored on the server
		                if (false == m_bIsStarted) {
		                    byte[] currValue = getCompressedLayoutSync();
					        long currCRCValue = (null == currValue) ? 0 : calcLayoutCRC(currValue);
					        String strCurrCRC = String.valueOf(currCRCValue);
							updateTracker = m_trackerList.createTracker(strCurrCRC, llInfo, m_rootServiceMH.getModelHandle(), AttributeID.SERVICE_TOPO_LAYOUT);
							updateTracker.decrementUse();
						}
			        }
			    }
			    
			    // Goes to every listener except the updater, whose CRC was already set above. If
			    // llInfo is null, all listeners whose CRC differs are notified.
			    fireLayoutEvent(TopoLayoutEvent.LayoutEventID.LAYOUT_CHANGED, m_rootServiceMH, decompressLayout(comprLayoutBytes), m_lLayoutCRC, llInfo, false);
			    
			    if (bWriteToRepo) {
			        // write to server => triggers event later for SAME CRC so ignored by the updating listener
			        m_modelRepository.writeModel(m_rootServiceMH, AttributeID.SERVICE_TOPO_LAYOUT, comprLayoutBytes, updateTracker);
			    }
			}
			bRes = true;
 		}
		catch (Exception ex)
		{
			ErrorLog.logExceptionWithStack(ex);
		}

		return bRes;
	}

	private void startLayoutWatch() {
		if (false == m_bIsWatchingLayout)
		{
			m_modelRepository.enableListener(this);
			m_bIsWatchingLayout = true;
		}
	}
	private void stopLayoutWatch() {
		if (m_bIsWatchingLayout)
		{
		    m_modelRepository.stopListening(this);
			m_bIsWatchingLayout = false;
		}
	}
	
	/**
	 * Send NEW layout string to associated listeners
	 * @param eventID - id of event to notify: loaded, changed, deleted
	 */
	private void fireLayoutEvent(final TopoLayoutEvent.LayoutEventID eventID, final CsModelHandle mh, String strLayout, final long comprLayoutCRC,
	        final LayoutListenerInfo oneListener, boolean bInclude)
	{
	    Enumeration<LayoutListenerInfo> eInfo = m_listenerInfoList.elements();
	    int nFired = 0;
	    while (eInfo.hasMoreElements()) {
	        final LayoutListenerInfo info = eInfo.nextElement();
	        // With a null oneListener, all listeners are notified. bInclude true means only
	        // oneListener; false means everyone but oneListener.
	        if (null != oneListener) { // only notify some or all
	            if (bInclude && info != oneListener)   //only oneListener: true for added
	                continue;
	            if (false == bInclude && info == oneListener)   //skip oneListener: false for updated: other than calling listener
	                continue;
	        }
	        
	        // filter out listeners that have already been synched with layout CRC
	        if (comprLayoutCRC == info.getLayoutCRC())
	            continue;

	        nFired++;
            final long lHandle = (null == mh) ? 0 : mh.getModelHandle();
            
            final TopoLayoutEvent event = new TopoLayoutEvent(eventID, this, lHandle, strLayout);
	        final long crc = comprLayoutCRC;
            
	        // deliver on the event dispatch thread to keep processing order
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    info.getListener().onTopoLayoutEvent(event);
                    info.setSynched(true);
                    info.setLayoutCRC(crc);
                }
            });
	    }
	}

	protected void handleLayoutUpdateError(CsModelHandle mh, int attrID, Object prevValue, Object newValue, PendingUpdateTracker updateTracker) {
	    if (DebugHelper.isChartDebugOn()) {
		    DebugLog.log("handleLayoutUpdateError() - not handled");
	    }
	}
	
	    /**
	     * CRC32 gives a value from 0 to 2^32-1 in a long. Tracker keys are its decimal string,
	     * e.g. "3735928559".
	     */
	    private long calcLayoutCRC(byte[] comprLayoutBytes) {
	        CRC32 crcNew = new CRC32();
	        crcNew.update(comprLayoutBytes);
	        return crcNew.getValue();
	    }
	
	    public void handleLayoutUpdate(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
	        // remove possible dupe, due to own read/write
	        long newCRC = (null == newValue) ? 0 : calcLayoutCRC((byte[])newValue);
	        // This also drops a null value whenever m_lLayoutCRC is 0, since null maps to CRC 0.
	        if (m_lLayoutCRC == newCRC) {
	            if (DebugHelper.isDebugLevel(3))
	                DebugLog.log("LWatcher "+this.hashCode()+" - repeated msg CRC="+String.valueOf(newCRC)+" - discarded...");
	            return;
	        }
	        
	        PendingUpdateTracker oldTracker = null;
	        
	        // value == null => error or deleted
	        if (null != newValue) {
	            // if we sent it, crc would already be in the tracker list
	            oldTracker = m_trackerList.findTracker(String.valueOf(newCRC));
	            
	            if (DebugHelper.isDebugLevel(3))
	                DebugLog.log("LWatcher "+this.hashCode()+" - new CRC="+String.valueOf(newCRC));

	            // No tracker means the change came from outside this client. A null-source tracker
	            // is created so a repeat of the same CRC can be matched later.
	            if (null == oldTracker) { // update from outside this client
	                PendingUpdateTracker updateTracker = m_trackerList.createTracker(String.valueOf(newCRC), null, m_rootServiceMH.getModelHandle(), AttributeID.SERVICE_TOPO_LAYOUT);
					updateTracker.decrementUse();
			        if (DebugHelper.isDebugLevel(3))
			            DebugLog.log("LWatcher "+this.hashCode()+" - oldTracker CRC="+String.valueOf(newCRC)+" - outside update <<<<<...");
	            }
	            else
	            {
	                // A matched tracker with no uses left marks a duplicate echo, so it is
	                // discarded.
	                if (oldTracker.isNotUsed()) {
		                if (DebugHelper.isDebugLevel(3))
		                    DebugLog.log("LWatcher "+this.hashCode()+" - oldTracker CRC="+String.valueOf(newCRC)+" - discarded...");
	                    return;
	                }
	                oldTracker.decrementUse();
	            }
	        }
	        
			// A null newValue also ends here, because the stream constructor fails on null and
			// decompressLayout returns null. Deletions therefore fire no event.
			String strLayout = decompressLayout((byte[])newValue);
			if (null == strLayout) {
			    if (DebugHelper.isDebugLevel(3))
			        DebugLog.log("LWatcher "+this.hashCode()+" - can't decode layout... discarded...");
				return;
			}
			
	        if (DebugHelper.isDebugLevel(3)) {
	            DebugLog.log("handleLayoutUpdate():\n"+strLayout);
	        }
	        
	        m_bLayoutAvailable = true;
	        m_lLayoutCRC = newCRC;
	        
	        if (DebugHelper.isDebugLevel(3))
	        	DebugLog.log("LWatcher "+this.hashCode()+" - firing events for CRC="+String.valueOf(newCRC));
	        
	        // A change with no previous value is reported as LOADED; otherwise it is CHANGED.
	        TopoLayoutEvent.LayoutEventID graphEventID = (null == prevValue) ? TopoLayoutEvent.LayoutEventID.LAYOUT_LOADED : TopoLayoutEvent.LayoutEventID.LAYOUT_CHANGED;
	        // fire events to all listeners except updater!
	        if (null == oldTracker)
	            fireLayoutEvent(graphEventID, mh, strLayout, m_lLayoutCRC, null, true);
	        else
	            fireLayoutEvent(graphEventID, mh, strLayout, m_lLayoutCRC, oldTracker.getUpdateSource(), false);
	    }

    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
    	return mh.equals(m_rootServiceMH) && s_layoutAttrSet.contains(attrID);
    }

    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
         if (false == m_bIsStarted)
            return;
        
        switch(attrID) {
        case AttributeID.SERVICE_TOPO_LAYOUT:
            handleLayoutUpdate(mh, attrID, prevValue, newValue);
            break;
        default:
        }

    }
}
