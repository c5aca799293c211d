package com.ca.sam.client.util;

/**
 * RefreshMenuAction calls processRefreshAction each time the refresh action fires.
 */
public interface RefreshMenuProvider
{
    /**
     * Process the refresh user menu action
     */
    public void processRefreshAction();

}
