package com.rendato.spectrum.app.topo.client.search;

/**
 * Listener is notified when a search completes (either normally or through some
 * sort of error condition). The result of the search API call is passed the
 * listener to indicate a specific status of completion (e.g., FAILED if the
 * search aborted due to some type of error).
 */
public interface SearchStatusListener
{
    /**
     * Notification that the user has selected a search from the tree panel but
     * has not yet hit the search button.
     */
    public void searchDataEntered(SearchStatusEvent event);

    /**
     * Notification that a search completed (either normally or through an error
     * condition of some sort).
     */
    public void searchCompleted(SearchStatusEvent event, String result);

    /**
     * Notification that a search was cancelled.
     */
    public void searchCancelled(SearchStatusEvent event);
}
