/*
 * Drives a search from the UI. It takes a search config from a tree node, asks the search manager
 * to run it with this object as the listener, and answers the manager's callbacks by showing
 * prompt dialogs, error dialogs or result tables. One search at a time is tracked through
 * currentSearchID, and each start removes the previously tracked search from the manager first.
 * Landscape filters convert between landscape host names and machine IDs through the
 * ServiceStateTableModel context object and write the result into the config's boundary.
 * previousSearchConfig lets a cancelled prompt restore the earlier config, and registered
 * SearchStatusListeners are told when data is entered, when a search is cancelled and when it
 * completes.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.jnlp.ServiceStateTableModel;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ShowHideLandscapesDialog;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.DynamicSearchData;
import com.rendato.spectrum.app.util.common.SearchPromptData;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.spectrum.app.util.table.ManagedTableModel;
import com.rendato.util.ArrayUtils;
import com.rendato.util.ReflectionUtils;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.util.pref.TopoPref;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class DefaultSearchListener implements SearchListener {

   /**
    * Sentinel meaning no search is tracked. Every call to removeSearch in this class is guarded by
    * a != comparison against it.
    */
   private static final double NULL_SEARCH_ID = Double.MAX_VALUE;
   
   private AbstractClientSearchManager searchManager = null;
   protected PreferenceManager prefManager = null;
   /**
    * Holds the id returned by the last initiateSearch call. Only dispose sets it back to the
    * sentinel.
    */
   private double currentSearchID = NULL_SEARCH_ID;
   private SearchConfig currentSearchConfig = null;
   /**
    * Config to return to when a prompt is cancelled; see fireSearchCancelled.
    */
   private SearchConfig previousSearchConfig = null;
   private SearchTreeNode currentSearchNode = null;
   private SearchResultsTablePanel resultsTable = null;
   private AbstractSearchResultsPanel resultsPanel = null;
   private SearchResultsToolBar toolBar = null;
   private ArrayList<SearchStatusListener> listenerList = new ArrayList<SearchStatusListener>();
   /**
    * Landscape host names to search. A null value applies no restriction, because setFilter then
    * leaves allowedDomainIDs empty and sets the boundary to null.
    */
   private List<String> allowOnlyLandscapes = null;
   /**
    * Machine IDs that match allowOnlyLandscapes. They are rebuilt by setFilter or replaced by
    * setFilterByLandscapeIDs.
    */
   private List<Long> allowedDomainIDs = new ArrayList<Long>();
   private String filterMessage = null;
   protected ApplicationContext context;
   
   /**
    * Both resource strings are looked up once, when the class is loaded.
    */
   static private final String NO_MODELS = 
      ResourceManager.getString(DefaultSearchListener.class, "noModelsStr",null);
   static private final String NO_MODELS_TITLE = 
      ResourceManager.getString(DefaultSearchListener.class, "noModelsWindowTitle",null);   
   
   /**
    * If creating the manager or looking up the preferences fails, the exception is printed and the
    * field concerned stays null.
    */
   public DefaultSearchListener(ApplicationContext context,
   		SearchResultsTablePanel resultsTable) {
      this.context = context;
      this.resultsTable = resultsTable;
      try {
         searchManager = createSearchManager();
         prefManager = (PreferenceManager) ContextFactory.getContextObject(
            "com.rendato.PreferenceManager", "global", context);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * Subclasses may override this to supply another manager. The default casts the global context
    * object to ClientSearchManager.
    */
   protected AbstractClientSearchManager createSearchManager() throws ContextException {
      return (ClientSearchManager)ContextFactory.getContextObject("com.rendato.ClientSearchManager",
     		 "global", context);
   }
   
   /**
    * A null config is replaced by one built from the node's config. Current and previous are set
    * to the same object, so a cancel right after this keeps that config.
    */
   public void setSearchConfig(SearchTreeNode searchNode, SearchConfig config) {
      currentSearchNode = searchNode;
      
      if (config == null)
         config = new SearchConfig(currentSearchNode.getSearchConfig());
      previousSearchConfig = config;
      currentSearchConfig = config;
   }

   public SearchConfig getCurrentSearchConfig() {
      return currentSearchConfig;
   }
   
   /**
    * @param searchNode The search tree node to search with
    */
   public void launchSearch(final SearchTreeNode searchNode) {
   	launchSearch(searchNode, null, null);		
   }

   /**
    * @param searchNode The search tree node to search with
    * @param filterList A list of search node names that WON'T be search on if matched
    * @param customFilterMessage A custom message that will be displayed if a filtered node is launched
    */
   public void launchSearch(final SearchTreeNode searchNode, List<String> filterList, String customFilterMessage) {
   	
      // The outgoing config is saved before it is replaced, so a cancelled prompt can return to
      // it. The new config is built from the node's own config.
      previousSearchConfig = currentSearchConfig;
      currentSearchNode = searchNode;
      currentSearchConfig = new SearchConfig(
         currentSearchNode.getSearchConfig());
      
      // The node name is read from the MODEL_NAME column, passed through ResourceManager.getString
      // and compared against the entries of filterList.
      String searchNodeName = ResourceManager.getString((String) currentSearchNode.getAt(
         currentSearchNode.getAttrColumnMap().getColumnIndex(AttributeID.MODEL_NAME)));

      // For a filtered node the boundary is set to an empty array and a message is shown. No
      // search is started, and the previously tracked search id stays as it was.
      if ((filterList != null) && (filterList.contains(searchNodeName))) {
      	currentSearchConfig.setBoundry(new long[0]);
      	filterMessage = customFilterMessage;
      	WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(resultsTable), filterMessage, NO_MODELS_TITLE, JOptionPane.INFORMATION_MESSAGE);
      }
      else {
	
	      // Reapplies the stored landscape filter to the fresh config, which sets its boundary
	      // from the matching IDs or to null.
	      setFilter(allowOnlyLandscapes);
	      if (toolBar != null) {
	         toolBar.setProgressIndicator(true);
	         toolBar.setEnabledOnInputWidgets(false);
	      }
	
	      if (currentSearchID != NULL_SEARCH_ID)
	         searchManager.removeSearch(currentSearchID);
	      
	      // New searches use the boundary-aware call, while refreshSearch uses
	      // initiateSearchNoRead.
	      currentSearchID = searchManager.initiateSearchNoReadWithBoundry(currentSearchConfig,
	         this,resultsTable.getStaticAttrIDList());
      }
   }
   
   /**
    * Performs the previous search again on the same SearchConfig.
    */
   public void refreshSearch() {
      // Reruns currentSearchConfig unchanged, including any dynamic data and boundary that an
      // earlier prompt set.
      if (toolBar != null) {
         toolBar.setProgressIndicator(true);
         toolBar.setEnabledOnInputWidgets(false);
      }
      
      if (currentSearchID != NULL_SEARCH_ID)
         searchManager.removeSearch(currentSearchID);
         
      currentSearchID = searchManager.initiateSearchNoRead(currentSearchConfig,
         this,resultsTable.getStaticAttrIDList());
   }
   
   /**
    * Converts host names to machine IDs. For example, names ["a"] with a landscape row for host
    * "a" with id 7, plus a non-landscape row on "a" with id 9, give allowedDomainIDs [7] and
    * boundary {7}. No match, or a null list, gives a null boundary.
    */
   public void setFilter(List<String> allowOnlyLandscapes){
      this.allowOnlyLandscapes = allowOnlyLandscapes;
      this.allowedDomainIDs.clear();
      //validate the domain names
      try {
         ServiceStateTableModel sstm = (ServiceStateTableModel) ContextFactory.getContextObject("ServiceStateTableModel","global", context);
         for (int i=0; i < sstm.getRowCount(); i++){
            ServiceStatusItem item = sstm.getService(i);
            if (allowOnlyLandscapes != null){
               if (item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)){
                  if (allowOnlyLandscapes.contains(item.getHostName())){
                     this.allowedDomainIDs.add(item.getMachineID());
                  }
               }
            }            
         }         
         // Before any search has been set, the config is null and only the two fields change.
         if ((currentSearchConfig != null)) {
            if (allowedDomainIDs.size() > 0) {
               currentSearchConfig.setBoundry(ArrayUtils.asLongArray(allowedDomainIDs));
            }else{
               currentSearchConfig.setBoundry(null);
            }            
         }
      } catch (Exception e) {
         // A failed lookup or row access is printed, and allowedDomainIDs may be left partly
         // filled.
         e.printStackTrace();
      }
   }
   /**
    * Converts machine IDs to host names, the inverse of setFilter. Every given ID is kept,
    * including IDs with no landscape row. For example, ids [7, 8] where only 7 has a row on host
    * "a" give names ["a"], allowedDomainIDs [7, 8] and boundary {7, 8}.
    */
   public void setFilterByLandscapeIDs(List<Long> landscape_ids){
      try {
         List<String> allow_only_landscapes = new ArrayList<String>();
         //get the list of current landscapes
         ServiceStateTableModel sstm = (ServiceStateTableModel) 
            ContextFactory.getContextObject("ServiceStateTableModel",
                                            "global", context);
         for (int i=0; i < sstm.getRowCount(); i++){
            ServiceStatusItem item = sstm.getService(i);
            if (landscape_ids != null){
               if (item.getServiceName().equals(ServiceStatusItem.LANDSCAPE_SERVICE)){
                  if (landscape_ids.contains(item.getMachineID())){
                     allow_only_landscapes.add(item.getHostName());
                  }
               }
            }            
         }
         //save the list of landscapes and their IDs
         this.allowOnlyLandscapes = allow_only_landscapes;
         if (landscape_ids != null){
            // A copy of the caller's list is kept, so a later setFilter clears and refills only
            // that copy.
            this.allowedDomainIDs = new ArrayList<Long>(landscape_ids);            
         }else{
            // A null ID list leaves allowOnlyLandscapes as an empty list rather than null, so a
            // later setFilter call with it finds no IDs and clears the boundary.
            this.allowedDomainIDs.clear();
         }
         if ((currentSearchConfig != null)) {
            if ((landscape_ids != null) && (landscape_ids.size() > 0)) {
               currentSearchConfig.setBoundry(ArrayUtils.asLongArray(landscape_ids));
            }else{
               currentSearchConfig.setBoundry(null);
            }            
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   
   /**
    * Adds another <code>SearchStatusListener</code> to this
    * dispatcher.
    * @param l - The listener to add to the dispatcher.
    */
   public void addSearchStatusListener(SearchStatusListener l) {
      // Duplicates, as judged by equals, are ignored, so a listener is notified at most once per
      // event.
      if (!listenerList.contains(l))
          listenerList.add(l);
   }

   /**
    * Removes the given listener from this dispatcher.
    * @param l - The listener to remove from the dispatcher.
    */
   public void removeSearchStatusListener(SearchStatusListener l) {
      listenerList.remove(l);
   }
   
   public void dataError(String errorStatus) {

      // The parent window is null when there is no results table. The text passes through
      // ResourceManager.getString before display. currentSearchID is not cleared here.
      WindowUtils.showMessageDialog(
         null == this.resultsTable ? null : SwingUtilities.getWindowAncestor(this.resultsTable),
         new JLabel(ResourceManager.getString(errorStatus)),
         "Error",JOptionPane.ERROR_MESSAGE);

      if (toolBar != null) {
         toolBar.setProgressIndicator(false);
         toolBar.setEnabledOnInputWidgets(true);
      }
   }
   
   /**
    * Triggered when a search was cancelled by the user.
    */
   private void fireSearchCancelled() {
      // The previous config is restored before the event is built, so listeners see the restored
      // config. Input widgets are re-enabled only if a config remains.
      currentSearchConfig = previousSearchConfig;
      
      SearchStatusEvent e = new SearchStatusEvent(currentSearchConfig);
      Iterator<SearchStatusListener> iter = listenerList.iterator();
      while (iter.hasNext()) {
          SearchStatusListener element = iter.next();
          element.searchCancelled(e);
      }
      
      // Toolbar may be null if a history search is cancelled.
      if (toolBar != null)
         toolBar.setEnabledOnInputWidgets(currentSearchConfig != null);
   }
   
   /**
    * Takes one of three paths: a custom dialog named by the node's config, the standard prompt
    * dialog when prompts remain, or otherwise a landscape-selection dialog. An accepted input
    * starts a new search in place of the tracked one, and a cancel goes through
    * fireSearchCancelled.
    */
   public void promptForInput(PromptSearchDataEvent event) {
      if (toolBar != null)
         toolBar.setProgressIndicator(false);
   	
      ArrayList<SearchPromptData> promptList = event.getPromptList();
      
      // a lone list-of-searches prompt is ignored.
      if ((promptList != null) && (promptList.size() == 1) && 
      		(promptList.get(0).getId() == AttributeID.PROMPT_LANDSCAPES_PSEUDOATTR)) {
         // Clearing it sends the non-custom path to the landscape-selection dialog instead of an
         // empty prompt dialog.
         promptList.clear();
      }   
      
      // If the search has a custom search prompt, show its custom dialog.
      if (currentSearchNode.getSearchConfig().hasCustomSearchPrompt()) {
         String customSearchDialog = currentSearchNode.getSearchConfig().getCustomSearchDialog();
         boolean userCanceledSearch = false;
         // If there is no dialog class name, or no dialog could be created, userCanceledSearch
         // stays false and the search is started below without any user input.
         if (customSearchDialog != null) {
            AbstractCustomSearchDialog promptDialog = getCustomSearchDialog(customSearchDialog, resultsTable, 
                  currentSearchNode.toString(), context, promptList);
            if (promptDialog != null) {
               promptDialog.setFilter(allowOnlyLandscapes);
               promptDialog.setLocationRelativeTo(JOptionPane.getFrameForComponent(resultsTable));
               promptDialog.setVisible(true);
               promptDialog.requestFocus();
               userCanceledSearch = promptDialog.cancelled();
               if (!userCanceledSearch) {
                  currentSearchConfig.setDynamicData(promptDialog.getInputData());
                  SearchStatusEvent e = new SearchStatusEvent(currentSearchConfig,promptDialog.getInputValues());
                  Iterator<SearchStatusListener> iter = listenerList.iterator();
                  while (iter.hasNext()) {
                      SearchStatusListener element = iter.next();
                      element.searchDataEntered(e);
                  }
                  // get the list of selected domains and send off to the server.
                  currentSearchConfig.setBoundry(promptDialog.getDomainIDList());
               } else {
                  fireSearchCancelled();
               }   
            }
         }
         // only schedule search if user did not cancel custom search dialog.
         if (!userCanceledSearch) {
            // Unlike the standard path, this path neither sets max results nor disables the input
            // widgets before starting.
            currentSearchConfig.setInputDataReady(true);
            if (toolBar != null)
               toolBar.setProgressIndicator(true);
            if (currentSearchID != NULL_SEARCH_ID)
               searchManager.removeSearch(currentSearchID);
            currentSearchID = searchManager.initiateSearchNoRead(currentSearchConfig,
               this,resultsTable.getStaticAttrIDList());
         }
      } else {
         if ((promptList != null) && !promptList.isEmpty()) {
            SearchPromptDialog promptDialog = new SearchPromptDialog(resultsTable, promptList, 
                  currentSearchNode.toString(), event.isSelTable());
            promptDialog.setFilter(allowOnlyLandscapes);
            promptDialog.setLocationRelativeTo(JOptionPane.getFrameForComponent(resultsTable));
            promptDialog.setVisible(true);
            promptDialog.requestFocus();
   
            // Input that is not valid is handled as a cancel.
            if (promptDialog.hasValidInput()) {
               
               SearchStatusEvent e = new SearchStatusEvent(currentSearchConfig,promptDialog.getInputValues());
               Iterator<SearchStatusListener> iter = listenerList.iterator();
               while (iter.hasNext()) {
                   SearchStatusListener element = iter.next();
                   element.searchDataEntered(e);
               }
   
               ArrayList<DynamicSearchData> dynamicDataList = promptDialog.getDynamicSearchDataList();
               currentSearchConfig.setDynamicData(dynamicDataList);
               
               currentSearchConfig.setBoundry(promptDialog.getDomainIDList());
               currentSearchConfig.setDataInclusion(promptDialog.getDataInclusion());
               
               Integer maxResults = getResultsLimitPreference();
               currentSearchConfig.setMaxResults(maxResults);
               
               if (toolBar != null) {
                  toolBar.setProgressIndicator(true);
                  toolBar.setEnabledOnInputWidgets(false);
               }
               if (currentSearchID != NULL_SEARCH_ID)
                  searchManager.removeSearch(currentSearchID);
               // Only this path starts the search with initiateSearch; the other starts in this
               // method use initiateSearchNoRead.
               currentSearchID = searchManager.initiateSearch(currentSearchConfig,
                  this,resultsTable.getStaticAttrIDList());
            } else {
               fireSearchCancelled();
            }
         } else {
            // A fresh context is passed to the landscape dialog instead of this listener's
            // context, together with a null initial domain list.
            ApplicationContext appContext = new DefaultApplicationContext();
            long [] domainIDList = null;
            
            // show domain selection dialog and then perform search with client
            // selected domain(s).
            ShowHideLandscapesDialog d = new ShowHideLandscapesDialog(resultsTable,
                  appContext, domainIDList,
                  ResourceManager.getString(DefaultSearchListener.class,"selectLandscapesToSearch"),
                  ResourceManager.getString(DefaultSearchListener.class,"disableDomainPrompting"));
   			
            d.setFilter(allowOnlyLandscapes);
            
            // When exactly one landscape is shown after filtering, OK is processed without
            // displaying the dialog.
            if (d.getShowListCount() == 1) {
               d.processOKButton();
            } else {
               d.setVisible(true);
            }
            if (!d.cancelled()) {
               // Turning prompting off is saved asynchronously. A failure is only printed, and the
               // search still goes ahead.
               boolean disableDomPrompt = d.getDisablePreference();
               if (disableDomPrompt) {
                  try {
                     prefManager.setBoolean("topo","prompt-search-boundry",false);
                     prefManager.saveUserPreferencesAsync("topo","prompt-search-boundry");
                  } catch(Exception e) {
                     e.printStackTrace();
                  }
               }
               domainIDList = ArrayUtils.asLongArray(d.getShownDomainIDs());
               currentSearchConfig.setBoundry(domainIDList);
               
               Integer maxResults =getResultsLimitPreference();
               currentSearchConfig.setMaxResults(maxResults);
               
               if (toolBar != null) {
                  toolBar.setProgressIndicator(true);
                  toolBar.setEnabledOnInputWidgets(false);
               }
               if (currentSearchID != NULL_SEARCH_ID)
                  searchManager.removeSearch(currentSearchID);
               currentSearchID = searchManager.initiateSearchNoRead(currentSearchConfig,
                  this,resultsTable.getStaticAttrIDList());
            } else {
               fireSearchCancelled();
            }
         }
      }
   }
   
   
   /**
    * Returns the preference value for number of results returned for a single search
    * @return the result limit read from the locator preferences
    */
   protected Integer getResultsLimitPreference(){
      // 5000 is the fallback value passed when the preference is not set.
      return prefManager.getInteger(TopoPref.SAM_APP_TAG, "locator_search_result_limit", 5000);            
   }

   /**
    * Hook for subclasses to adjust or replace an event before it is handled. The default returns
    * it unchanged.
    */
   protected SearchDataEvent preProcessSearchEvent(SearchDataEvent sdEvent) {
	  return sdEvent;
   }

   /**
    * Runs in this order: the table is shown, the toolbar is reset, a custom toolbar may add
    * attributes, listeners are notified, and finally info dialogs appear. Only table events are
    * displayed, but the later steps read event.getTable() whenever a results panel is set.
    */
   public void searchDataUpdated(SearchDataEvent sdEvent, boolean maxReached) {
      
      SearchDataEvent event = preProcessSearchEvent(sdEvent);

      if (event.isTable()) {
         if(null != this.resultsTable ) {
            resultsTable.displaySearchResults(currentSearchConfig,event.getTable());
         }
         if (toolBar != null) {
            toolBar.updateToolBar((ManagedTableModel)resultsTable.getTable().getModel());
         }
      }
      
      if (toolBar != null) {
         toolBar.setProgressIndicator(false);
         toolBar.setEnabledOnInputWidgets(true);
      }
      
      // A custom toolbar is requested for every completed search, and its attribute IDs are
      // appended to the result table model.
      if (resultsPanel != null) {
         AbstractCustomSearchResultsToolBar customTB = resultsPanel.addCustomToolBar(currentSearchConfig);
         if (customTB != null) {
            List<Number> attrList = customTB.getAttrList();
            if (attrList != null) {
               // get custom attributes from toolbar and add them to our model list.
               event.getTable().addAttributes(attrList);
            }
         }
      }

      // Issue notification to client that search has completed. 
      SearchStatusEvent e = new SearchStatusEvent(currentSearchConfig);
      Iterator<SearchStatusListener> iter = listenerList.iterator();
      while (iter.hasNext()) {
          SearchStatusListener element = iter.next();
          element.searchCompleted(e,event.getResultTitle());
      }
      
      // Info dialogs appear only when the panel allows them. An empty result shows the no-models
      // message, which takes precedence over the limit-reached message.
      if(null != this.resultsPanel ) {
         if ( resultsPanel.isDisplayInfoMsgs() ) {
            if (event.getTable().getRowCount() == 0 ) {
               WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(resultsTable),
                  NO_MODELS, NO_MODELS_TITLE, JOptionPane.INFORMATION_MESSAGE );
            } else if (maxReached) {
            	  String strMaxReached=ResourceManager.getString(DefaultSearchListener.class,"maxReachedStr",null);
            	  WindowUtils.showMessageDialog(JOptionPane.getFrameForComponent(resultsTable),
            			  	strMaxReached , NO_MODELS_TITLE, JOptionPane.INFORMATION_MESSAGE );	 
            }
         }
      }
   }
   
   /**
    * The single-argument form treats the result limit as not reached.
    */
   public void searchDataUpdated(SearchDataEvent event) {
      searchDataUpdated(event, false);
   }
   
   public void setResultsTable(SearchResultsTablePanel table) {
      resultsTable = table;
   }

   public void setResultsToolBar(SearchResultsToolBar toolBar) {
      this.toolBar = toolBar;
   }
   
   public AbstractClientSearchManager getSearchManager() {
      return searchManager;
   }

   public void setResultsPanel(AbstractSearchResultsPanel panel) {
      this.resultsPanel = panel;
   }
   
   private AbstractCustomSearchDialog getCustomSearchDialog(String className,
   		Component parentComponent, String title, ApplicationContext appContext,
   		List<SearchPromptData> promptList) {
      // The named class is created through ReflectionUtils with these parameter types and
      // arguments, so the class must be an AbstractCustomSearchDialog.
      Class[] classArgs = new Class [] {Component.class, String.class, ApplicationContext.class, List.class};
      Object[] args = new Object [] {parentComponent, title, appContext, promptList};
      AbstractCustomSearchDialog customSearchDialog = 
            (AbstractCustomSearchDialog) ReflectionUtils.createObject(className,classArgs,args);
      return customSearchDialog;
   }
   
   /**
    * Stops the tracked search and drops config and UI references, while searchManager, prefManager
    * and context are kept. Because resultsTable is null afterwards, the search methods must not be
    * called again before setResultsTable.
    */
   public void dispose() {
      if ((searchManager != null) && (currentSearchID != NULL_SEARCH_ID)) {
         searchManager.removeSearch(currentSearchID);
         currentSearchID = NULL_SEARCH_ID;
      }
      
      if (listenerList.size() > 0)
         listenerList.clear();
      
      currentSearchConfig = null;
      previousSearchConfig = null;
      currentSearchNode = null;
      resultsTable = null;
      resultsPanel = null;
      toolBar = null;
   }
}
