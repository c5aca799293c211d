package com.rendato.spectrum.app.topo.client.search;

/**
 * Search status event indicates that a particular search state has occurred,
 * such as entering criteria (selecting a search but not invoking it),
 * completing (search invoked but no results returned), or cancelling a
 * pending search.
 */
public class SearchStatusEvent
{
    /** Search configuration associated with the status change */
    private SearchConfig searchConfig = null;

    /** Internal user input list associated with the search (if any) */
    private String[] userInput = null;

    /**
     * Constructor builds the status event with the configuration object
     * associated with the status change.
     */
    public SearchStatusEvent(SearchConfig searchConfig)
    {
        // User input stays null with this constructor.
        super();

        this.searchConfig = searchConfig;
    }

    /**
     * Constructor builds the status event with the configuration object
     * associated with the status change as well as the internal user strings
     * entered by the user in the input fields prior to the search.
     */
    public SearchStatusEvent(SearchConfig searchConfig, String[] userInput)
    {
        super();

        this.searchConfig = searchConfig;
        // The array is stored as given, not copied, so later changes by the caller are visible
        // through getUserInput.
        this.userInput = userInput;
    }

    /** Get the search configuration associated with a status change. */
    public SearchConfig getSearchConfig()
    {
        return this.searchConfig;
    }

    /** Get the internal user input associated with a status change. */
    public String[] getUserInput()
    {
        // Returns the stored array itself, or null when none was supplied.
        return this.userInput;
    }
}
