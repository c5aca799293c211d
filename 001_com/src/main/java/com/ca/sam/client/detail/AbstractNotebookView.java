/*
 * Base Swing panel for notebook views: subclasses supply the display methods and
 * updateNotebookView, while getNotebook does the fetching. It copies the current display key,
 * builds or reuses a request, and records it for refresh. It then runs the HTTP call on the global
 * thread pool, timing it with the default CallTimer. A notebook with entries is passed to
 * updateNotebookView on the Swing event thread, which also records its id. A failed or empty
 * result resets the display key through init, keeping only the requested class id.
 */
package com.ca.sam.client.detail;

import com.rendato.spectrum.app.client.table.render.ClientTableModelRenderContext;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.spectrum.app.util.table.config.TableConfigFactory;
import com.rendato.spectrum.app.util.table.render.TableModelRenderContext;
import com.rendato.util.MutableInt;
import com.rendato.util.expression.parse.ParseContext;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.CallTimer;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.catalyst.NotebookData;
import com.ca.sam.common.catalyst.NotebookRequest;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class AbstractNotebookView extends JPanel {
	
	private static final long serialVersionUID = 260;
	
	static 	{
		// Registers the debug module only if it is not already registered, so a registration made
		// elsewhere is left alone.
		if (false == DebugLog.isRegisteredModule("com.rendato.spectrum.app.topo.common.catalyst"))
			DebugLog.addModule("com.rendato.spectrum.app.topo.common.catalyst","CATALYST","Catalyst Integration",false);
	}
	
	/**
	 * Messages are dropped unless debugOn returns true; the caller still builds the string.
	 */
	protected static void log(String text) {
		if (debugOn() == true)
			DebugLog.log("com.rendato.spectrum.app.topo.common.catalyst",text);
	}
	
	protected static boolean debugOn() {
		// True only when the catalyst module is switched on and at least one of the three global
		// debug levels is set.
		boolean bDebugOn = DebugLog.debugOn("com.rendato.spectrum.app.topo.common.catalyst") &&
			(DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX);
		
		return bDebugOn;
	}
	
	ApplicationContext 		m_appContext;

	protected static final int DISPLAYED_CLASS_NOT_SPECIFIED = -1;

	/**
	 * init replaces m_displayKey while holding this lock.
	 */
	Object m_displayKeyLock = new Object();	
	NotebookDisplayKey 	 	m_displayKey;
	/**
	 * Last request sent by getNotebook, replayed by getNotebookRefresh; null until the first
	 * fetch.
	 */
	NotebookRequest 		m_refreshReq;
	String					m_lastFetchNBookID;
	
	public AbstractNotebookView(ApplicationContext context) {
		m_appContext = context;		
		m_displayKey = new NotebookDisplayKey();
		// Starts non-null, matching the empty string the fetch callback stores when a notebook has
		// no id.
		m_lastFetchNBookID = "";
		
		setLayout(new BorderLayout());
	}
	
	/**
	 * Replaces the display key with a fresh one for the class id; the fetch task calls it when
	 * nothing usable came back.
	 */
	protected void init(final int iClassID) {
		synchronized(m_displayKeyLock) {			
			m_displayKey = new NotebookDisplayKey(iClassID);
		}		
	}
	
	public void dispose() {		
		m_appContext = null;
	}
	
	protected abstract void updateNotebookView(final NotebookDisplayKey displayKey,NotebookData notebook);
	public abstract void displayNotebook(final long domainID,final int classID,
			final long itemID,final String instanceID,final String nbookID,final String sheetName);
	public void displayNotebook(final long domainID,final int classID,
			final long itemID,final String instanceID) {
		
		// Null notebook id and sheet name leave both unspecified for the subclass.
		displayNotebook(domainID,classID,itemID,instanceID,null,null);
	}
	public abstract void displayAlarmCINotebook(final long domainID, final long itemID);
	public abstract void displayEmptyNotebook();
	
	/**
	 * Returns null, after logging, if the repository lookup or type lookup throws.
	 */
	protected USMType getUSMType(int iClassID) {
		USMType type = null;
		
		try {
			TypeRepository typeRep = TypeRepository.Context.getDefaultRepository(m_appContext);
			type = typeRep.getType(iClassID);
		}
		catch(Exception ex) {
			ErrorLog.log("Failed to get USM Type for ID. ID=" + iClassID);
		}
		
		return type;
	}
	
	protected USMType getUSMType(String typeName) {
		USMType type = null;
		
		try {
			TypeRepository typeRep = TypeRepository.Context.getDefaultRepository(m_appContext);
			type = typeRep.getType(typeName);
		}
		catch(Exception ex) {
			ErrorLog.log("Failed to get USM Type for Type. TypeName=" + typeName);
		}
		
		return type;
	}
	
	protected TableConfig getNotebookTableConfigForType(USMType type) {
		TableConfig tableConfig = null;

		try {
	        TableConfigFactory tableConfigFactory = (TableConfigFactory) ContextFactory.getContextObject("com.rendato.util.table.config.tableConfigFactory",
	                "sub-application", m_appContext);
	        
	        // The config name is derived from the type tag, e.g. a tag "router" gives
	        // "dyn-cfg--table-notebook-router".
	        String strConfigName = "dyn-cfg--table-notebook-" + type.getTypeTag();
	        TableModelRenderContext managedRenderContext = new ClientTableModelRenderContext();
	        ParseContext pc = managedRenderContext.getEvaluationContext().getParseContext();        
	        tableConfig = tableConfigFactory.newInstance(strConfigName, pc, m_appContext);
		} catch(Exception ex) {
			ErrorLog.log("Failed to get table config for Type. TypeID=" + type.getTypeID());
		}

        return tableConfig;
	}	
	
	/**
	 * "*" requests every sheet and makes the fetch timer label the call "All"; subclasses may
	 * return a narrower filter.
	 */
	protected String getSheetFilter() {
		return "*";
	}
	
	protected void getNotebookRefresh() {
		// Does nothing until getNotebook has run at least once.
		if (null != m_refreshReq)
			getNotebook(m_refreshReq);
	}
	
	protected void getNotebook(NotebookRequest request) {
		final NotebookDisplayKey f_displayKey = new NotebookDisplayKey();
		// Snapshot of the display key, so the worker task and the later view update use the values
		// from request time even if m_displayKey is replaced meanwhile.
		f_displayKey.setFrom(m_displayKey);
		
		// With no request given, one is built for the snapshot's domain and instance using
		// getSheetFilter.
		final NotebookRequest f_request = (null == request) ? 
				NotebookRequest.createRequestFromCI(f_displayKey.domainID,f_displayKey.instanceID,getSheetFilter()) :
					request;

		// Recorded before the fetch starts, so a refresh repeats it even when this fetch fails.
		m_refreshReq = f_request;					
				

        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
            	
            	// Call Timing Section 
            	CallTimer timer = CallTimer.Context.getDefaultTimer();
            	// Stays null if anything fails before callBegin, in which case callCancel receives
            	// null.
            	Object marker = null; 
            	
            	try {
	            	MutableInt status = new MutableInt(0);  
	                GenericRequest genReq = new GenericRequest("topo/getNotebook",f_displayKey.domainID,f_request);
	                if(AbstractNotebookView.debugOn() == true) {
	                	log("getNotebook():" + genReq.getPayload().toString());
	                }
	                
	                String strFilter = f_request.getFilter();
	                // The filter counts as match-all when null, empty, the literal "null" or "*";
	                // a filter such as "Summary" is timed as "One".
	                boolean bMatchAll = ((null == strFilter) || (strFilter.length() < 1) || strFilter.equals("null") || strFilter.equals("*"));
	                marker = timer.callBegin(bMatchAll ? "All" : "One");
	                
	                final NotebookData notebook = (NotebookData) HttpUtils.getObject(genReq,status,true);
	                timer.callEnd(marker);
	                
                	// Only a notebook whose iterator yields at least one entry updates the view; a
                	// null or empty one takes the else branch.
                	if (null != notebook && false != notebook.iterator().hasNext()) {
	                	final NotebookData fNotebookData = notebook;
	                	// The view update and id bookkeeping run on the Swing event thread because
	                	// they touch components.
	                	SwingUtilities.invokeLater(new Runnable() {
	                		public void run() {
	                			updateNotebookView(f_displayKey,fNotebookData);
	                			m_lastFetchNBookID = fNotebookData.getId();
	                			// A notebook without an id is recorded as the empty string.
	                			if (null == m_lastFetchNBookID)
	                				m_lastFetchNBookID = "";
	                		}
	                	});
	                } else {
	                	if (null == notebook)
	                		log("getNotebook request failed for: " + genReq.getPayload().toString());
	                	else
	                		log("No notebook data for: " + genReq.getPayload().toString());
	                	init(f_displayKey.classID);
	                }
            	} catch(Throwable e) {
            		timer.callCancel(marker);
            		ErrorLog.log("getNotebook request failed: " + HttpUtils.getExceptionText(e));
            	}
            }

            public String getName() {
                // Task name reported to the thread pool.
                return "NotebookView.getNotebook";
            }
        });
        
	}
}
