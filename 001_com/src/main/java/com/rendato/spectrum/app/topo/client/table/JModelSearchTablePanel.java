/*
 * Fills a model table from searches run through a shared search manager that is looked up from the
 * application context. Each setSearchXML or setSearchCriteria call first removes any outstanding
 * search, then builds a SearchConfig and registers this panel as the listener, keeping the
 * returned id. Results arrive through searchDataUpdated, which either replaces the model list or
 * resets the table with a returned table model. dispose removes the outstanding search after the
 * superclass cleanup.
 */
package com.rendato.spectrum.app.topo.client.table;

import com.rendato.spectrum.app.client.attribute.ClientAttributeConfig;
import com.rendato.spectrum.app.topo.client.search.ClientSearchManager;
import com.rendato.spectrum.app.topo.client.search.PromptSearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.SearchConfig;
import com.rendato.spectrum.app.topo.client.search.SearchDataEvent;
import com.rendato.spectrum.app.topo.client.search.SearchListener;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.config.TableConfig;
import com.rendato.util.log.DebugLog;

/**
 * Model table panel whose contents are filled by a search run through the
 * global ClientSearchManager.
 */
public class JModelSearchTablePanel extends JModelTablePanel implements SearchListener {

    private static final long serialVersionUID = 1L;
    private ClientSearchManager searchManager;
    /**
     * -1.0 means no search has been started. Any other value is the id last returned by
     * initiateSearch, and that search is removed before a new one starts or on dispose.
     */
    private double currentSearchID = -1.0;
    private TableConfig tableConfig;
    
    private static final void log(String s) {
        DebugLog.log("ClientSearchManager", "JModelSearchTablePanel." + s);
    }

    public JModelSearchTablePanel(TableConfig tableConfig, ApplicationContext context, ClientAttributeConfig attrConfig)
            throws ContextException {
        this(tableConfig, context, attrConfig,null);
    }
    public JModelSearchTablePanel(TableConfig tableConfig, ApplicationContext context, ClientAttributeConfig attrConfig, String printNameTag)
        throws ContextException {
        super(tableConfig, context, attrConfig);
        this.tableConfig = tableConfig;
        try {
            // If the lookup throws, the stack trace is printed and construction continues with
            // searchManager left null.
            searchManager = (ClientSearchManager) ContextFactory.getContextObject("com.rendato.ClientSearchManager", "global", context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }    

    public void setSearchXML(String subAppName, String xmlSearchString) {
        setSearchXML(subAppName, xmlSearchString,null);
    }    
    
    public void setSearchXML(String subAppName, String xmlSearchString, CsModelHandle startingMH) {
        // remove previous search if outstanding
        if( currentSearchID != -1.0) {
            searchManager.removeSearch(currentSearchID);
        }
        // The null criteria file together with the XML set below makes the search use inline
        // criteria. The boundary prompt is disabled, and a starting model handle, if given,
        // becomes the boundary.
        SearchConfig searchConfig = new SearchConfig(subAppName, null, true);
        searchConfig.setRequiresBoundryPrompt(false);
        searchConfig.setSearchCriteriaXML(xmlSearchString);
        if( startingMH!=null) {
            searchConfig.setBoundry(startingMH);
        }
        currentSearchID = searchManager.initiateSearch(searchConfig, this);
    }

    public void setSearchCriteria(String subAppName, String criteriaFile) {
        setSearchCriteria(subAppName,criteriaFile,null);
    }
    
    public void setSearchCriteria(String subAppName, String criteriaFile, CsModelHandle startingMH) {
        // remove previous search if outstanding
        if( currentSearchID != -1.0) {
            searchManager.removeSearch(currentSearchID);
        }
        // Here the criteria come from the named file, and the boundary prompt setting keeps the
        // SearchConfig default.
        SearchConfig searchConfig = new SearchConfig(subAppName, criteriaFile, true);
        if( startingMH!=null) {
            searchConfig.setBoundry(startingMH);
        }
        currentSearchID = searchManager.initiateSearch(searchConfig, this);
    }
    
  
    // SearchListener interface
    
    public void dataError(String s) {
       log( "JModelSearchTablePanel.dataError: " + s);
    }

    /**
     * Prompt events are not acted on, so this panel never supplies search input.
     */
    public void promptForInput(PromptSearchDataEvent event) {
    }

    public void searchDataUpdated(SearchDataEvent event) {
        // Events that carry a plain model list go through setModelList. Table events replace the
        // table model via resetTable, which acts only when the new model is a
        // ClientModelListTableModel.
        if( !event.isTable())
            setModelList(event.getModelList());
        else
            resetTable(tableConfig, event.getTable());
    }
    
    public void dispose() {
        super.dispose();
        if( currentSearchID != -1.0) {            
            searchManager.removeSearch(currentSearchID);
        }
    }
    
    /**
     * The maxReached flag is ignored, so both overloads handle an event the same way.
     */
    public void searchDataUpdated(SearchDataEvent event, boolean maxReached) {
        searchDataUpdated(event);
    }
    
}
