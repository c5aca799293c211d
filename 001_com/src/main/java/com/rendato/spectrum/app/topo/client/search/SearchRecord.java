package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.topo.client.table.ClientSearchTableModel;
import com.rendato.spectrum.app.util.common.SearchRequest;

import java.util.List;

/**
 * A structure used to keep track of the search parameters and the listener associated 
 * with a search request.
 */
public class SearchRecord {

	/**
	 * The request is built from the config and id at construction and never replaced.
	 */
	private SearchRequest request = null;  // the search parameters contained in SearchRequest structure
	
	private String tableConfig = null;	
    
	private String labelTag = null;

	private SearchListener listener = null;
	
	/**
	 * This stays null until a table model is attached.
	 */
	private ClientSearchTableModel table = null;
	
	private boolean readAttrs = true;
    
	/**
	 * The list is stored as given, so later changes by the caller show through.
	 */
	private List<Integer> staticAttrIDList;  // list of static attributes
	
	
	/**
	 * Constructor.
	 */
	SearchRecord(SearchConfig config, double id, SearchListener listener, 
			     List<Integer> staticAttrIDList, boolean readAttrs) {
		this.request = new SearchRequest(config,id);
		this.readAttrs = readAttrs;
		// The table config and label tag are taken from the config once, at construction.
		tableConfig = config.getTableConfig();
		labelTag = config.getLabelTag();
		this.listener = listener;
		this.staticAttrIDList = staticAttrIDList;
	}
	
	
	/**
	 * General accessor of this object's search request object.
	 */
	public SearchRequest getRequest() {
		return(request);
	}
	
	
	/**
	 * Accessor of the search's table config manager name.
	 */
	public String getTableConfig() {
		return(tableConfig);
	}
	
	
	/**
	 * Accessor of the search's static attr list.
	 */
	public List<Integer> getStaticAttrIDList() {
		return(staticAttrIDList);
	}
	

	/**
	 * Accessor of the search's label tag.
	 */
	public String getLabelTag() {
		return(labelTag);
	}
	
	
	/**
	 * Accessor of the search's read attributes boolean flag.
	 */
	public boolean readAttrs() {
		return(readAttrs);
	}
	
	
	/**
	 * Accessor of the search's listener.
	 */
	public SearchListener getListener() {
		return(listener);
	}
	
    
    /**
     * Mutator of the search's listener.
     */
    public void setListener(SearchListener listener) {
        // This replaces the listener that receives results for this search.
        this.listener = listener;
    }
	
	
	/**
	 * Mutator of the search's table.
	 */
	public void setSearchTable(ClientSearchTableModel table) {
		this.table = table;
	}
	
	
	/**
	 * Accessor of the search's table.
	 */
	public ClientSearchTableModel getSearchTable() {
		return(table);
	}
	
	
	/**
	 * Returns a string which represents the state of the SearchRecord.
	 */
	@Override
	public String toString() {
	     // The listener's class name is printed, so the listener must not be null here.
	     return("\n---------------------------------------|\n" +
	    		"SearchRecord:                          |\n" +
	    		request + "\n" +
	    		"table config    = " + tableConfig + "\n" +
	    		"label tag       = " + labelTag + "\n" +
	    		"listener        = " + listener.getClass().getName() + "\n" +
	    		"\n_______________________________________|\n");
	}	
}
