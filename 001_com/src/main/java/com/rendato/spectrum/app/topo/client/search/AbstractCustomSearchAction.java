package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;
import com.rendato.spectrum.app.util.context.ApplicationContext;

/**
 * Abstract client's customized search action class. Subclasses are created
 * by class name and called to return the search result table for the search
 * tab.
 * 
 */
public abstract class AbstractCustomSearchAction {

    /** The application context */
    protected ApplicationContext appContext = null;

    /** The search record */
    protected SearchRecord searchRecord = null;

    /** The client search manager instance */
    protected ClientSearchManager searchManager = null;

    /**
     * Constructor
     * 
     * @param context
     * @param searchRecord
     * @param searchManager
     */
    public AbstractCustomSearchAction(ApplicationContext context,
            SearchRecord searchRecord, ClientSearchManager searchManager) {
        // Subclasses are created by reflection with exactly these parameter types, so each needs a
        // public constructor with this signature.
        appContext = context;
        this.searchRecord = searchRecord;
        this.searchManager = searchManager;
    }

    /**
     * Get the search results for the search config.
     * 
     * @return The search results in the form of a ClientSearchTableModel
     */
    public abstract ClientSearchTableModel getSearchResults();

    /**
     * Get the search result title
     */
    public abstract String getResultTitle();
}
