/*
 * Builds and maintains the data behind an information view for one model handle. Setting the view
 * config queues a read of the required attributes on the global thread pool.
 * launchNextRelatedModelSearch runs the config's related-model searches one criteria file at a
 * time, and searchDataUpdated stores each result table and starts the next search. Once the
 * criteria are used up and the attribute read has arrived, readAttributes walks the view config to
 * create the header and subviews. Counters and a state number (1 searching, 2 reading, 3 finished,
 * 4 refresh) track progress, and every change reaches listeners later on the Swing event thread.
 */
package com.rendato.spectrum.app.topo.client.details;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.topo.client.details.config.RelatedModelDetailViewConfig;
import com.rendato.spectrum.app.topo.client.details.config.RelatedModelsTableViewConfig;
import com.rendato.spectrum.app.topo.client.details.config.SubviewGroupConfig;
import com.rendato.spectrum.app.topo.client.details.config.ViewConfig;
import com.rendato.spectrum.app.topo.client.details.config.ViewHeaderConfig;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.client.search.ClientSearchManager;
import com.rendato.spectrum.app.topo.client.search.PromptSearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.SearchConfig;
import com.rendato.spectrum.app.topo.client.search.SearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.SearchListener;
import com.rendato.spectrum.app.topo.client.table.ClientModelListTableModel;
import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.AttributeObjectList;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.config.AttributeListConfig;
import com.rendato.spectrum.app.util.config.ExtensibleViewConfig;
import com.rendato.spectrum.app.util.config.ParamConfig;
import com.rendato.spectrum.app.util.config.TitledConfig;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextCleanUp;
import com.rendato.spectrum.app.util.context.ContextCleanUpManager;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.render.ModelRenderContext;
import com.rendato.spectrum.app.util.render.RenderException;
import com.rendato.spectrum.app.util.render.Renderer;
import com.rendato.spectrum.app.util.table.OIDValueListTableModel;
import com.rendato.util.ArrayUtils;
import com.rendato.util.log.DebugLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.EventListenerList;

abstract public class AbstractInfoViewDataModel extends AbstractSubViewDataModel implements ContextCleanUp,
		InfoViewDataModel, SearchListener, ModelListener {

	// DEBUG STATICS
	public static String							DEBUG_MODULE_NAME				= "InformationView";
	static {
		// Registers the debug module when the class loads, so debugOn and log can refer to it by
		// DEBUG_MODULE_NAME.
		DebugLog.addModule(DEBUG_MODULE_NAME, "INFORMATION_VIEW", "Information View", false);
	}

	public static final boolean debugOn() {
		// DebugLog.DEBUG_MIN is a global gate checked first, so the per-module lookup is skipped
		// when it is off.
		return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
	}

	public static final void log(String message) {
		DebugLog.log(DEBUG_MODULE_NAME, message);
	}

	// STATICS
	protected static final String					CONFIG_NOTFOUND_EXCEPTION		= "com.rendato.spectrum.app.topo.client.details.CONFIG_NOTFOUND_EXCEPTION";
	/**
	 * Table configuration name set on every related-model search started by
	 * performRelatedModelSearch.
	 */
	protected static final String					BASIC_DATA_TABLE_CONFIG			= "table-infoviewrelmod-config";
	public static final String						ATTRIBUTE_SCOPE					= "global";
	// Model state attribute; hardcoded here.
	private static final int						MODEL_STATE_ATTR				= AttributeID.MODEL_STATE;

	// FIELDS
	private int										state							= 0;
	private boolean									started							= false;
	/**
	 * Depth of readAttributes and addSubView calls still running; when it falls to zero or below,
	 * the cycle is marked finished with state 3.
	 */
	private int										outstandingReqs					= 0;
	/**
	 * Attribute reads queued but not yet delivered through setSelectedModel;
	 * launchNextRelatedModelSearch waits while this is above zero.
	 */
	private int										modelReadReqs					= 0;
	private ClientSearchManager						searchManager					= null;
	private ContextCleanUpManager					cleanUpManager					= null;
	private ModelRepository							modelRepository					= null;
	private java.util.Date							lastAccess						= null;
	/**
	 * One field serves both polling waits, the wait for the attribute read and the wait for a
	 * search table, and stop cancels whichever is pending.
	 */
	private javax.swing.Timer						timer							= null;
	/**
	 * Criteria file names, consumed from the front as each search result comes back.
	 */
	private java.util.List							searchCriterias					= null;
	private java.util.List							iconAttrList					= new ArrayList();
	/**
	 * Integer attribute IDs for the background read; setViewConfig always appends the model state
	 * ID.
	 */
	private List									requiredAttributes				= new ArrayList();
	private Model									selectedModel					= null;
	private ModelRenderContext						renderContext					= null;
	/**
	 * Maps each criteria file name to the result table of its search, which readAttributes looks
	 * up for related-model configs.
	 */
	private Map										searchResults					= new HashMap();
	private Model									headerDataModel					= null;
	private ViewConfig								viewConfig						= null;
	protected EventListenerList						listenerList					= new EventListenerList();
	private String									thisID							= null;
	private String									imposedSubAppName				= null;
	/**
	 * Double search IDs from initiateSearch, kept so stop can remove every search this model
	 * started.
	 */
	private List									searchIds						= new ArrayList();

	/**
	 * Polls run 500 ms apart, so 60 retries let a search table wait about 30 seconds before going
	 * on. The attribute-read wait has no retry limit.
	 */
	private static final int						READ_SEARCH_ATTRS_DELAY			= 500;
	private static final int						MAX_READ_SEARCH_ATTRS_RETRIES	= 60;
	/**
	 * Shared by both polling waits, but reset only when a non-empty search result arrives.
	 */
	private int										retryCount;

	/**
	 * The id is the key used to schedule this model's clean-up. The shared services stay null
	 * until start runs.
	 */
	protected AbstractInfoViewDataModel(ApplicationContext context, String id) {
		super();
		thisID = id;
		imposedSubAppName = null;
		selectedModel = null;
		renderContext = new ModelRenderContext(context);
		modelReadReqs = 0;
	}

	/**
	 * Looks up the search manager, repository and clean-up manager. Methods that use them, such as
	 * stop, setState with 3, queueAttrReadTask and listener removal, depend on this having run
	 * first.
	 */
	public void start(ApplicationContext context) throws ContextException {
		started = true;
		// grab the shared search manager, model repository and clean-up manager
		searchManager = (ClientSearchManager) ContextFactory.getContextObject("com.rendato.ClientSearchManager",
				"global", context);
		modelRepository = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
				"global", context);
		cleanUpManager = (ContextCleanUpManager) ContextFactory.getContextObject(ContextCleanUpManager.ATTRIBUTE_NAME,
				ContextCleanUpManager.ATTRIBUTE_SCOPE, context);
	}

	public ModelRepository getModelRepository() {
		return modelRepository;
	}

	public void stop() {
		// Removes every search started here and stops listening to the repository. It also stops
		// any pending poll so its callback cannot continue the chain afterwards.
		for (int i = 0; i < searchIds.size(); i++) {
			double id = ((Double) searchIds.get(i)).doubleValue();
			searchManager.removeSearch(id);
		}
		modelRepository.stopListening(this);
		if (timer != null) {
			timer.stop();
			timer = null;
		}
	}

	public boolean isStarted() {
		return started;
	}

	public void setLastAccessTime() {
		lastAccess = new java.util.Date();
	}

	public java.util.Date getLastAccessTime() {
		// While any listener is attached, the view counts as in use and the time is refreshed on
		// every query. The stored time only ages once the last listener has gone.
		if (listenerList.getListenerCount() > 0) {
			lastAccess = new java.util.Date();
		}
		return lastAccess;
	}

	public void clearLastAccess() {
		lastAccess = null;
	}

	public int getState() {
		return state;
	}

	protected void setState(int state) {
		this.state = state;
		// Change type 3 with index -1 carries a state change. Because delivery is posted to the
		// Swing thread, listeners run after this method returns.
		fireStateChanged(3, -1);
		/*
		 * if we finished the entire cycle then enable the listener again
		 */
		if (state == 3) {
			// State 3 ends a cycle, so repository notifications are turned back on for this model.
			modelRepository.enableListener(this);
		}
	}

	public String getImposedSubAppName() {
		return imposedSubAppName;
	}

	public void setImposedSubAppName(String imposedSubAppName) {
		this.imposedSubAppName = imposedSubAppName;
	}

	public ViewConfig getViewConfig() {
		return viewConfig;
	}

	protected void setViewConfig(ViewConfig viewConfig) {
		this.viewConfig = viewConfig;
		// The view config must not be null. Because the model state ID is appended just below, the
		// list is never empty, and a read is queued whenever a handle is already set.
		searchCriterias = viewConfig.getSearchCriterias();
		requiredAttributes.addAll(viewConfig.getRequiredAttributes());
		requiredAttributes.add(new Integer(MODEL_STATE_ATTR));
		if (requiredAttributes.size() > 0) {
			queueAttrReadTask();
		}
	}

	protected void resetViewConfig() {
		// Zeroes the pending count before queuing, so only the new read is awaited by
		// launchNextRelatedModelSearch.
		modelReadReqs = 0;
		if (requiredAttributes.size() > 0) {
			queueAttrReadTask();
		}
	}

	public Model getHeaderDataModel() {
		return headerDataModel;
	}

	protected void setHeaderDataModel(Model headerDataModel) {
		this.headerDataModel = headerDataModel;
	}

	public ViewHeaderConfig getHeaderConfig() {
		// Throws NullPointerException if no view config has been set yet.
		return viewConfig.getHeader();
	}

	public Model getSelectedModel() {
		return selectedModel;
	}

	public synchronized void setSelectedModel(Model model) {
		// Runs on a pool thread. Being synchronized pairs it with the locked block in
		// queueAttrReadTask, so the decrement cannot slip between a queue and its increment.
		modelReadReqs--;
		selectedModel = model;
	}

	public void refresh() {
		// Only sets state 4 and notifies listeners. No search or read is started here.
		setState(4);
	}

	protected void setMH(CsModelHandle mh) {
		// Clears the header before switching handles, so updates for the new handle are not
		// applied to the old header model.
		setHeaderDataModel(null);
		super.setMH(mh);
	}

	protected void removeSubView(int index) {
		// Indexes past the current count are ignored. The removal event is fired with the index
		// before the list shifts.
		if (getSubViewCount() > index) {
			fireStateChanged(2, index);
			super.removeSubView(index);
		}
	}

	protected int addSubView(String title, TitledConfig config, Object dataModel) {
		// -2 means nothing was added and -1 means the header. For example, inside readAttributes
		// the depth is already 1: each call raises it to 2, drops it back to 1 and re-fires state
		// 2, and readAttributes then sets 3. Called alone, the depth goes 1 then 0 and state 3
		// follows at once.
		int index = -2;
		outstandingReqs++;

		// Compared by identity, so only the exact header config object feeds the header.
		if (config == getHeaderConfig()) {
			setHeaderDataModel((Model) dataModel);
			index = -1;
		} else {
			if (dataModel != null) {
				index = super.addSubView(title, config, dataModel);
			}
		}
		outstandingReqs--;
		if (debugOn()) {
			log("Returning from task " + outstandingReqs);
		}

		if (index != -2) {
			fireStateChanged(1, index);
		}

		if (outstandingReqs <= 0) {
			setState(3);
		} else {
			if (getState() == 2) {
				setState(2);
			}
		}

		return index;
	}

	protected void launchNextRelatedModelSearch() {

		if (debugOn()) {
			log("Trying to launch search.....");
		}
		// search list might be empty since it is not used again once the
		// searches start running so it is safe to remove the items
		// from it.
		if (searchCriterias != null && searchCriterias.size() > 0) {
			// Peeks without removing; searchDataUpdated removes this entry once its table arrives,
			// so only one search runs at a time and in list order.
			String criteria = (String) searchCriterias.get(0);
			if (debugOn()) {
				log("   Searching with criteria file: " + criteria);
			}
			performRelatedModelSearch(getMH(), criteria);
		} else {
			// No more searches. We should wait for the model attr
			// read to finish if it is not already finished.
			if (modelReadReqs > 0) {
				if (debugOn()) {
					log("   No searches left");
				}
				// Polls every 500 ms with no limit until the background read has called
				// setSelectedModel. It then re-enters this method, which now reaches
				// readAttributes.
				ActionListener l = new ActionListener() {
					public void actionPerformed(ActionEvent evt) {

						if (modelReadReqs > 0) {
							if (debugOn()) {
								log("Model attr read not finished retry: " + retryCount);
							}
							retryCount++;
							timer.restart();
						} else {
							if (debugOn()) {
								log("Model attr read completed:\n" + selectedModel);
							}
							// all attributes are read; go on with the next step
							launchNextRelatedModelSearch();
							timer.stop();
							timer = null;
						}
					}
				};
				// we should wait some time for the model attributes to be read
				timer = new javax.swing.Timer(READ_SEARCH_ATTRS_DELAY, l);
				timer.setRepeats(false);
				timer.start();
			} else {
				// Passes this model as the target, so top-level subviews are added here and fire
				// events from this model.
				readAttributes(getMH(), this);
			}
		}
	}

	private void performRelatedModelSearch(CsModelHandle mh, String criteriaFile) {
		// Each search is limited by setBoundry to the given handle, and its returned ID is saved
		// for stop.
		setState(1);
		SearchConfig sc = new SearchConfig(imposedSubAppName, criteriaFile, true);
		sc.setBoundry(mh);
		sc.setTableConfig(BASIC_DATA_TABLE_CONFIG);
		double id = searchManager.initiateSearch(sc, this);

		searchIds.add(new Double(id));
	}

	protected ClientModelListTableModel getSearchResultTable(String criteria) {
		// Returns null for a criteria that was never searched or returned, in which case that
		// config adds no subview.
		return (ClientModelListTableModel) searchResults.get(criteria);
	}

	protected void readAttributes(CsModelHandle mh, AbstractSubViewDataModel subViewDataModel) {
		// The header is built first, then each top-level config whose condition holds, in config
		// order. The depth bracket means state 3 is set once, after all these synchronous
		// additions.
		setState(2);
		outstandingReqs++;
		if (debugOn()) {
			log("Reading Attributes for (" + mh + ") ");
		}

		TitledConfig config = getHeaderConfig();

		if (config != null) {
			addModelToSubView(mh, config, subViewDataModel);
		}

		ViewConfig vc = getViewConfig();
		for (int i = 0; i < vc.size(); i++) {
			config = vc.getConfig(i);

			if (evaluateCondition(config)) {
				readAttributes(mh, config, subViewDataModel);
			}
		}
		outstandingReqs--;
		if (outstandingReqs <= 0) {
			setState(3);
		}
	}

	/**
	 * Dispatches on the config type: related-model detail, subview group, related-models table, or
	 * anything else as a plain model of the handle.
	 */
	protected void readAttributes(CsModelHandle mh, TitledConfig config, AbstractSubViewDataModel subViewDataModel) {
		if (config instanceof RelatedModelDetailViewConfig) {
			RelatedModelDetailViewConfig rmc = (RelatedModelDetailViewConfig) config;
			// The filter is on if a type name or a type handle other than -1 is set. Without it,
			// every result row becomes a subview.
			boolean modelTypeFilter = (rmc.getModelTypeName() != null || rmc.getModelType() != -1);
			if (debugOn()) {
				if (modelTypeFilter) {
					// Masking prints the handle as unsigned 32 bits: for example, an int of
					// -2147483647 becomes 2147483649, shown as 80000001.
					log("Searching for related model with " + (rmc.getModelTypeName() == null ? "0x"
					        + Long.toHexString(rmc.getModelType() & 0xffffffffL) : rmc.getModelTypeName()));
				} else {
					log("Searching for ALL related models regardless of model type");
				}
			}
			ClientModelListTableModel searchResultsTM = getSearchResultTable(rmc.getSearchCriteria());
			if (searchResultsTM != null) {
				for (int r = 0; r < searchResultsTM.getRowCount(); r++) {

					CsModelHandle appMH = null;
					// These values may still be null in a table that is not yet filled, in which
					// case neither match succeeds for that row.
					Integer mtype = (Integer) searchResultsTM.getValueByAttrID(r, AttributeID.MTYPE_HANDLE);
					String mtypeName = (String) searchResultsTM.getValueByAttrID(r, AttributeID.MTYPE_NAME);
					if (!modelTypeFilter) {
						appMH = searchResultsTM.getModelHandleAt(r);
						if (debugOn()) {
							log("    Using " + appMH + " since no model type filter");
						}
					} else {
						// The type handle is tried first and the type name only if the handle does
						// not match. Every matching row adds its own subview under the same
						// config.
						if (rmc.getModelType() != -1 && mtype != null && mtype.intValue() == rmc.getModelType()) {
							appMH = searchResultsTM.getModelHandleAt(r);
							if (debugOn()) {
								log("    Found " + appMH + " by model type handle 0x"
								        + Long.toHexString(rmc.getModelType() & 0xffffffffL));
							}
						} else {
							if (rmc.getModelTypeName() != null && rmc.getModelTypeName().equals(mtypeName)) {
								appMH = searchResultsTM.getModelHandleAt(r);
								if (debugOn()) {
									log("    Found " + appMH + " by model type name " + rmc.getModelTypeName());
								}
							}
						}
					}

					if (appMH != null) {
						addModelToSubView(appMH, config, subViewDataModel);
					}
				}
			}
		} else {
			if (config instanceof SubviewGroupConfig) {
				int size = ((SubviewGroupConfig) config).size();
				// Nested configs go into a fresh group model, which is then added as one subview
				// with a localized title. Nested groups recurse through this method.
				SubViewGroupDataModel svGroupDataModel = new SubViewGroupDataModel();
				for (int j = 0; j < size; j++) {
					TitledConfig nestedConfig = ((SubviewGroupConfig) config).getConfig(j);
					if (evaluateCondition(nestedConfig)) {
						readAttributes(mh, nestedConfig, svGroupDataModel);
					}
				}
				String groupTitle = ResourceManager.getString(config.getTitleTag(),
				        LocaleManager.getApplicationLocale());
				subViewDataModel.addSubView(groupTitle, config, svGroupDataModel);
			} else {
				if (config instanceof RelatedModelsTableViewConfig) {
					try {
						RelatedModelsTableViewConfig rmtvConfig = (RelatedModelsTableViewConfig) config;
						// A new client context is used to fetch the attribute config from
						// application scope.
						ApplicationContext context = new ClientApplicationContext();
						ClientAttributeConfig attrConfig = (ClientAttributeConfig) ContextFactory.getContextObject(
						        "com.rendato.util.attribute.attrConfig", "application", context);
						SearchConfig searchConfig = new SearchConfig(rmtvConfig.getImposedSubAppName(), rmtvConfig
						        .getSearchCriteria(), false);
						searchConfig.setBoundry(mh);
						searchConfig.setTableConfig(rmtvConfig.getTableConfigName());
						ClientSearchTableModel tableModel = new ClientSearchTableModel(searchConfig, attrConfig,
						        searchManager);
						String title = null;
						if (config.getTitleTag() != null) {
							title = ResourceManager.getString(config.getTitleTag());
						}
						subViewDataModel.addSubView(title, config, tableModel);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				} else {
					addModelToSubView(mh, config, subViewDataModel);
				}
			}
		}
	}

	/**
	 * Subclasses can override this to change which attributes a subview's model reads.
	 */
	protected List getAttributeList(AttributeListConfig config) {
		return config.getAttributeList();
	}

	protected void addModelToSubView(CsModelHandle mh, TitledConfig config) {
		addModelToSubView(mh, config, this);
	}

	protected void addModelToSubView(CsModelHandle mh, TitledConfig config, AbstractSubViewDataModel subViewDataModel) {
		// The columns are the config's attributes plus the security string. legacyAttributeChanged
		// later uses this column map to find where an updated value goes.
		Model model = new Model(mh);
		AttributeColumnMap acm = new AttributeColumnMap();
		acm.addAll(getAttributeList(config));
		// display name attribute
		acm.add(AttributeID.SECURITY_STRING);
		model.setAttrColumnMap(acm);
		model = new ModelWrapper(model, modelRepository);

		String title = null;
		Object svDataModel = null;
		if (config.getTitleTag() != null) {
			title = ResourceManager.getString(config.getTitleTag(), LocaleManager.getApplicationLocale());
		}

		// Related detail configs get a nested info-view model around the wrapped model; every
		// other config gets the wrapped model itself.
		if (config instanceof RelatedModelDetailViewConfig) {
			svDataModel = new RelatedModelInfoViewDataModel(model, renderContext.getApplicationContext(),
			        (RelatedModelDetailViewConfig) config);
		} else {
			svDataModel = model;
		}

		subViewDataModel.addSubView(title, config, svDataModel);
	}

	protected boolean evaluateCondition(TitledConfig config) {
		boolean retVal = true;

		// Only extensible configs carry a condition; all others are always shown.
		if (config instanceof ExtensibleViewConfig) {
			retVal = evaluateCondition(((ExtensibleViewConfig) config).getContent());
			if (!retVal && debugOn()) {
				log(config.getTitleTag() + " skipped");
			}
		}

		return retVal;
	}

	/**
	 * Defaults to shown: a missing renderer, no model read yet, a non-Boolean result or a render
	 * failure all yield true.
	 */
	protected boolean evaluateCondition(ParamConfig pc) {
		boolean retVal = true;

		if (pc != null) {
			Renderer renderer = pc.getRenderer();

			if (renderer != null && selectedModel != null) {
				renderContext.setModel(selectedModel);
				try {
					Object renderedValue = renderer.render(null, renderContext);
					if (renderedValue instanceof Boolean) {
						retVal = ((Boolean) renderedValue).booleanValue();
					}
				} catch (RenderException e) {
					if (debugOn()) {
						log("RENDER_PARAM_CONFIG_EX");
					}
				}
			}
		}

		return retVal;
	}

	// THREAD TASKS...
	protected void queueAttrReadTask() {
		// Without a handle, nothing is queued and the pending count is left unchanged.
		CsModelHandle mh = getMH();

		if (mh == null) {
			return;
		}

		ModelAttrReadTask task = new ModelAttrReadTask(this, getImposedSubAppName(), mh, requiredAttributes);

		// Queuing and counting under the same lock as setSelectedModel means a fast task cannot
		// decrement before this increment.
		synchronized (this) {
			ThreadPool.addToGlobalQueue(task);
			modelReadReqs++;
			if (debugOn()) {
				log("Attr Read Request (" + modelReadReqs + "): for model handle: " + mh);
			}
		}
	}

	/**
	 * Reads the listed attributes for one handle on a pool thread and hands the result to
	 * setSelectedModel.
	 */
	private static class ModelAttrReadTask implements ThreadTask {
		private AbstractInfoViewDataModel	avdm;
		private CsModelHandle				mh;
		private java.util.List				attrs;
		private ModelRepository				modelRepository	= null;

		public ModelAttrReadTask(AbstractInfoViewDataModel avdm, String impSubAppName, CsModelHandle mh, List attrs) {
			super();
			this.avdm = avdm;
			this.mh = mh;
			// Holds the same requiredAttributes list object, not a copy.
			this.attrs = attrs;
			this.modelRepository = avdm.getModelRepository();
		}

		public void performTask() {
			java.util.List mhList = Collections.singletonList(mh);
			// Refreshes only the one handle, so the result at index 0 is its model.
			Model[] returnModelList = modelRepository.refreshModels(mhList, ArrayUtils.asIntArray(attrs), avdm, false);
			Model tmpModel = returnModelList[0];
			// Columns are added in list order, so column i holds the value of attribute i.
			AttributeColumnMap acm = new AttributeColumnMap();
			for (int i = 0; i < attrs.size(); i++) {
				acm.add(((Integer) attrs.get(i)).intValue());
			}
			tmpModel.setAttrColumnMap(acm);
			if (debugOn()) {
				log("Model Attr Read Task finished: " + tmpModel);
			}
			avdm.setSelectedModel(tmpModel);
			// Drops the back reference after delivery, so a task still held by the pool does not
			// keep the data model reachable.
			avdm = null;
		}

		public String getName() {
			return "InfoViewAttributeReader for " + mh;
		}
	}

	protected void fireStateChanged(int changeType, int subDataModelIndex) {
		// EventListenerList replaces its array on each add or remove, so the notifier works on a
		// fixed snapshot of the listeners.
		Object listeners[] = listenerList.getListenerList();
		if (listeners.length > 0) {
			SwingNotifier notifier = new SwingNotifier(listeners, this, changeType, subDataModelIndex);
			SwingUtilities.invokeLater(notifier);
		}
	}

	private static class SwingNotifier implements Runnable {
		private Object[]				listeners;
		private InfoViewDataModelEvent	event;

		SwingNotifier(Object listeners[], InfoViewDataModel dataModel, int changeType, int subDataModelIndex) {
			this.listeners = listeners;
			this.event = new InfoViewDataModelEvent(dataModel, changeType, subDataModelIndex);
		}

		public void run() {
			// The array holds class and listener pairs; walking from the end notifies the most
			// recently added listener first.
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == InfoViewDataModelListener.class) {
					((InfoViewDataModelListener) listeners[i + 1]).stateChanged(event);
				}
			}
		}
	}

	// Event Handlers
	public void addInfoViewDataModelListener(InfoViewDataModelListener l) {
		listenerList.add(InfoViewDataModelListener.class, l);
	}

	public void removeInfoViewDataModelListener(InfoViewDataModelListener l) {
		listenerList.remove(InfoViewDataModelListener.class, l);

		// When the last listener leaves, the access time is stamped and clean-up under thisID in
		// global scope is scheduled for 120000 ms (two minutes) later.
		if (listenerList.getListenerCount() <= 0) {
			setLastAccessTime();
			/*
			 * schedule this data model to be cleaned up
			 */
			ApplicationContext context = new DefaultApplicationContext();
			try {
				cleanUpManager.scheduleCleanUp(context, thisID, "global", 120000L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean areYouInterested(CsModelHandle mh, Integer attributeID) {
		// Declares interest only in the model state attribute.
		return attributeID.intValue() == MODEL_STATE_ATTR;
	}

	public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
		if (attrID == MODEL_STATE_ATTR) {
			// search list might be empty since it is not used again once the
			// searches start running so it is safe to remove the items
			// from it.
			if (searchCriterias.isEmpty() && ((Integer) newValue).intValue() == 1) {
				searchCriterias = viewConfig.getSearchCriterias();
				refresh();
			}
		} else {
			legacyAttributeChanged(mh, attrID, prevValue, newValue);
		}
	}

	public void legacyAttributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
		// The header is updated when the attribute is in its set, is the security string or is in
		// the icon list, and the handle matches the header model. Each subview is then matched by
		// its config's attribute set.
		Integer testID = new Integer(attrID);
		Object val = newValue;

		if (getHeaderConfig() != null && getHeaderDataModel() != null) {
			Set attrSet = getHeaderConfig().getAttributeSet();
			Model model = getHeaderDataModel();
			if (((attrSet != null && attrSet.contains(testID)) || (attrID == AttributeID.SECURITY_STRING) || (iconAttrList != null && iconAttrList
			        .contains(testID)))
			        && mh.equals(model.getMH())) {

				AttributeColumnMap acm = model.getAttrColumnMap();

				model.setAt(acm.getColumnIndex(attrID), val);
				fireStateChanged(0, -1);
			}
		}

		for (int i = 0; i < getSubViewCount(); i++) {
			TitledConfig config = getSubViewConfig(i);
			Set attrSet = config.getAttributeSet();
			if ((attrSet != null && attrSet.contains(testID)) || (attrID == AttributeID.SECURITY_STRING)) {
				Object svdm = getSubViewDataModel(i);
				// Wrapped models and attribute lists are filtered on this view's own handle, while
				// related info models below are filtered on their own nested handle.
				if (svdm instanceof ModelWrapper) {
					// We have to filter only for the MH that is represented
					// by this model...
					if (getMH().equals(mh)) {
						ModelWrapper mw = (ModelWrapper) svdm;
						AttributeColumnMap acm = mw.getAttrColumnMap();
						mw.setAt(acm.getColumnIndex(attrID), val);
						fireStateChanged(0, i);
					}
				} else if (svdm instanceof AttributeObjectList) {
					// We have to filter only for the MH that is represented
					// by this model...
					if (getMH().equals(mh)) {
						AttributeObjectList aol = (AttributeObjectList) svdm;
						aol.setValueByAttrID(attrID, val);
						fireStateChanged(0, i);
					}
				} else if (svdm instanceof OIDValueListTableModel) {
					// We have to filter only for the MH that is represented
					// by this model...
					if (getMH().equals(mh) && val instanceof CsOIDValueList) {
						CsOIDValueList newValueList = (CsOIDValueList) val;
						OIDValueListTableModel oidTM = (OIDValueListTableModel) svdm;
						// OID value lists reset one column and fire no event.
						oidTM.resetColumn(newValueList, attrID);
					}
				} else if (svdm instanceof RelatedModelInfoViewDataModel) {
					RelatedModelInfoViewDataModel rmivdm = (RelatedModelInfoViewDataModel) svdm;
					if (rmivdm.getMH().equals(mh)) {
						rmivdm.setValueByAttrID(testID, val);
						fireStateChanged(0, i);
					}

				}
			}
		}

	}

	/**
	 * Only logs; nothing is removed from the criteria list and no next search is launched here.
	 */
	public void promptForInput(PromptSearchDataEvent event) {
		if (debugOn()) {
			log("Error in search: requires user input.");
		}
	}

	public void searchDataUpdated(final SearchDataEvent event) {

		// Logs the return only when no poll is pending.
		if (debugOn() && timer == null) {
			log("Search returned.");
		}

		// There could be a slight problem: search results are returned but the
		// search table cache has not been updated so it shows
		// search results with null handles for the important attributes.
		final ClientModelListTableModel searchResultsTM = event.getTable();

		// Polls up to 60 times at 500 ms until the first row's type handle is filled. For example,
		// if the table fills after 1.2 s, the polls at 500 and 1000 ms retry and the one at 1500
		// ms proceeds. After 60 retries it proceeds anyway.
		if (searchResultsTM.getRowCount() > 0) {
			retryCount = 0;
			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {

					if (retryCount < MAX_READ_SEARCH_ATTRS_RETRIES
					        && searchResultsTM.getValueByAttrID(0, AttributeID.MTYPE_HANDLE) == null) {
						if (debugOn()) {
							log("Search table read not finished retry: " + retryCount);
						}
						retryCount++;
						timer.restart();
					} else {
						if (debugOn()) {
							log("Search table read completed:\n" + searchResultsTM);
						}
						// Only one search runs at a time, so the front criteria is the one that
						// produced this table.
						String criteria = (String) searchCriterias.get(0);
						searchCriterias.remove(0);
						searchResults.put(criteria, searchResultsTM);
						launchNextRelatedModelSearch();
					}

				}
			};
			// we should wait some time for the table to be read
			timer = new javax.swing.Timer(READ_SEARCH_ATTRS_DELAY, l);
			timer.setRepeats(false);
			timer.start();
		} else {
			// An empty result is stored and consumed at once, without polling.
			String criteria = (String) searchCriterias.get(0);
			searchCriterias.remove(0);
			searchResults.put(criteria, searchResultsTM);
			launchNextRelatedModelSearch();
		}
	}

	public void searchDataUpdated(SearchDataEvent sde, boolean maxReached) {
		// The max-reached flag is ignored; the result is handled like any other.
		searchDataUpdated(sde);
	}

	public void dataError(String errorString) {
		// Logs regardless of debugOn; the search chain and the state are left as they are.
		log("Error in search: " + errorString);
	}

}
