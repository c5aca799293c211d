package com.rendato.spectrum.app.topo.client.search;

/**
 * Receives the stages of one search: an optional input prompt, table updates and errors. The
 * two-argument update also says whether all data has arrived.
 */
public interface SearchListener {
	/**
	 * Invoked when the locator server wants to show prompt dialog before actually doing the search.
	 */
	void promptForInput(PromptSearchDataEvent event);

	/**
	 * Invoked when the table is updated with new data.
	 */
	void searchDataUpdated(SearchDataEvent event);
	
	/**
	 * Invoked when the table is updated with new data.
	 * This is needed mostly in rare cases when the search was cancelled 
	 * in midstream and is not stopped by the user.
	 */
	void searchDataUpdated(SearchDataEvent event, boolean allDataReceived);

	/**
	 * Invoked when the locator server encounters an error searching for attributes.
	 *
	 * @param error The error message.
	 */
	void dataError(String error);
}
