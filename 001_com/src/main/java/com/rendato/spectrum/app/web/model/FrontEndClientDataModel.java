package com.rendato.spectrum.app.web.model;

import com.rendato.spectrum.app.util.common.ClientConfiguration;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.log.DebugLog;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * <p>Superclass for all <code>FrontEndClientDataModel</code> classes.  
 * Contains default implementations for <code>setClientConfiguration()</code>,
 * <code>dataUpdated()</code>, <code>getUpdate()</code> and other methods, 
 * and default registration and unregistration behavior.</p>
 */
public abstract class FrontEndClientDataModel implements ContextObject, HttpSessionBindingListener
{
	/**
	 * The scope that this object should be stored in
	 */
	public static final String ATTRIBUTE_SCOPE = "session";
	/**
	 * The name under which the client configuration is stored in the request
	 */
	public static final String CONFIG_PARAMETER_NAME = "clientConfig";
	                 
	// Protected instance data members.
	//
	protected boolean started = false;
	protected boolean queueUpdates = false;
	protected List updateQueue = new ArrayList();
	protected ClientDataUpdate cachedUpdate;
	protected BackEndDataModel backEndModel;
	protected ServerClientConfiguration serverConfig;
	protected ServerClientConfiguration userConfig;
	protected String id;
	protected int nextUpdateSequenceNumber = 0;
	protected boolean updateSequencingEnabled = false;
	protected boolean initialized = false;
	protected boolean stopped = false;
	protected boolean stopping = false;
	
	protected Object stopLock = new Object();
	private final Object updateLock = new Object();
	
	private String modelNameSuffix = null;
	protected String username = null;
	
	// Protected methods that must be overridden in subclasses.
	//
	protected abstract ClientDataUpdate constructClientUpdateObject();
	protected abstract String getBackEndDataModelName();
	protected abstract String getDebugModuleName();
	/**
	 * Constructs a <code>ServerClientConfiguration</code> object appropriate  
	 * for use with the front end data model.  This should be the subclass of 
	 * <code>ServerClientConfiguration</code> that goes along with this subclass 
	 * of <code>FrontEndClientDataModel</code>.
	 */
	protected abstract ServerClientConfiguration constructServerClientConfig(ClientConfiguration clientConfig, 
				ApplicationContext appC);
	
	/**
	 * Override if an initial update is required
	 */
	// Protected methods that can be overridden in subclasses.
	//
	protected ServerDataUpdate getInitialUpdate(){
		return null;
	}
	
	// Constructor.
	//
	public FrontEndClientDataModel(ApplicationContext clientAC, String id) 
		throws ContextException
	{
		this.id = id;
		cachedUpdate = constructClientUpdateObject();
	}
	
	
	/**
	 * <p>Constructs and starts the back end data model, applies the client
	 * configuration from the request and registers as a data listener
	 * with the back end data model.</p>
	 * <p>No other <code>FrontEndClientDataModel</code> methods may be called before 
	 * or during the call to <code>start()</code>.</p>
	 */
	public void start(ApplicationContext clientAC)
			throws ContextException
	{
		if(started){
			Exception e = new Exception("Duplicate start attempt detected...  disregarded.");
			ErrorLog.logExceptionWithStack(e);
			return;
		}		
		started = true;
		ClientConfiguration clientConfig = (ClientConfiguration)clientAC.getObject(CONFIG_PARAMETER_NAME,"request");		
		
		String dataModelName = getBackEndDataModelName();
		if(dataModelName != null){		
			backEndModel = (BackEndDataModel)ContextFactory.constructContextObject(
				getBackEndDataModelName(), "global", clientAC);
			ContextFactory.startContextObject(getBackEndDataModelName(), "global", clientAC);
		}
		setClientConfiguration(clientConfig, clientAC);
		if(backEndModel != null)
			backEndModel.addDataListener(this);
			
		synchronized (stopLock) {
			initialized = true;
			if (stopping) {
				stopped = false;
				stop();
			}
		}
	}
	
	/**
	 * Returns whether it has been started or not.
	 */
	public boolean isStarted(){
		return started;
	}
	
	/**
	 * Returns whether the client is being stopped or not.
	 */
	public boolean isStopping() {
		return stopping;
	}
	
	/**
	 * <p>This method unregisters object with the back end data model.</p>
	 */
	public void stop()
	{
		synchronized (stopLock) {
			stopping = true;
			if (!stopped) {
				stopped = true;
				if(backEndModel != null){
					if (debugOn())
						log("In FrontEndClientDataModel.valueUnbound - unregistering with " +
							getBackEndDataModelName());
					backEndModel.removeDataListener(this);
				}
			}
			started = false;
		}
	}
	// Applies a new client configuration; always returns null.
	public ClientDataUpdate updateClientConfiguration(ClientConfiguration clientConfig, ApplicationContext clientAC){
		setClientConfiguration(clientConfig, clientAC);
		return null;
	}
	
	/**
	 * This method should not be overridden in subclasses under most
	 * circumstances, when overridden the top level method should be called.
	 * Constructs this object's <code>ServerClientConfiguration</code> object
	 * from the <code>ClientConfiguration</code>, or updates it if it already
	 * exists, and fetches data when required.
	 */
	public void setClientConfiguration(ClientConfiguration clientConfig, ApplicationContext clientAC){
		synchronized(this){
			if(serverConfig == null)		
				serverConfig = constructServerClientConfig(clientConfig, clientAC);
			else if (serverConfig != null)
				serverConfig.updateConfig(clientConfig, backEndModel, this, clientAC);
			
			// Fetch data right away only if there is no back end data model,
			// or if the model has been initialized and this client is being
			// reset (request type 1).
			
			if(backEndModel == null || ((initialized) && (clientConfig.getRequest() == 1))){
				if(clientConfig.getRequest() == 1){
					synchronized(updateLock){
						cachedUpdate = constructClientUpdateObject();
						nextUpdateSequenceNumber = 0;
						if(modelNameSuffix != null)
							setDataModelSuffix(modelNameSuffix);
					}
				}
				if(backEndModel != null)
					backEndModel.updateClient(this);
				else{
					ServerDataUpdate update = getInitialUpdate();
					dataUpdated(update);
				}
				
			}
		}
	}
	
	/**
	 * Applies the initial update, then any updates queued in the meantime.
	 */
	public void processInitialUpdate(ServerDataUpdate initialUpdate){
		synchronized(updateLock){
			queueUpdates = false;
			if(initialUpdate != null)
				dataUpdated(initialUpdate);
			if(updateQueue != null){
				while(!updateQueue.isEmpty()){
					ServerDataUpdate nextUpdate = (ServerDataUpdate)updateQueue.remove(0);
					dataUpdated(nextUpdate);
				}
			}
		}
	}
	
	
	public void setQueueUpdates(){
		updateQueue = new ArrayList();
		queueUpdates = true;
	}

	
	public void dataUpdated(ServerDataUpdate newUpdate){
		if((newUpdate == null) || (stopping))
			return;
		synchronized(updateLock){
			if(queueUpdates)
				updateQueue.add( (ServerDataUpdate)newUpdate.clone());
			else{
				newUpdate.setServerConfig(serverConfig);
				newUpdate.consolidate(cachedUpdate);
			}
		}
	}
	
	/**
	 * Called to fetch all pending updates.
	 */

	public ClientDataUpdate getUpdate(){
		synchronized(updateLock){
			if(cachedUpdate.empty()) 
				return null;
			ClientDataUpdate newUpdate = (ClientDataUpdate) cachedUpdate.clone();
			cachedUpdate.clear();
			if(updateSequencingEnabled)
				newUpdate.setSequenceNumber(nextUpdateSequenceNumber++);
			return newUpdate;
		}
	}

	/**
	 * Gives direct access to the BackEndDataModel.
	 */
	public BackEndDataModel getBackEndDataModel(){
		return backEndModel;
	}
		
	/**
	 * Configures the FrontEndClientDataModel to include a suffix to a 
	 * repository name when opening a data sink.
	 * <p>Use this method only to configure a model for use with 
	 * tag libraries that support it.
	 * @param suffix The suffix value to append.
	 */
	public void setDataModelSuffix(String suffix) {
		modelNameSuffix = suffix;
		cachedUpdate.setSuffix(suffix);
	}		
	
	public ServerClientConfiguration getServerConfig() {
		return serverConfig;
	}

	// Public Session Binding Listener Method.
	//
	/**
	 * This method is called when an object is placed in a session.  It does
	 * nothing by default.
	 */
	public void valueBound(HttpSessionBindingEvent event) {
	}

	/**
	 * This method is called when an object is removed from a session.  It
	 * calls <code>stop()</code>.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		stop();
	}
	
	// Protected helper methods.
	//
	protected boolean debugOn(){
		String dm = getDebugModuleName();
		return (dm!=null) && DebugLog.DEBUG_MAX &&
			DebugLog.debugOn(dm);
	}
	
	protected void log(String text){
		DebugLog.log(getDebugModuleName(),text);
	}
	
}
