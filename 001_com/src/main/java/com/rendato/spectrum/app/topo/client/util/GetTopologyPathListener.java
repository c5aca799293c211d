/*
 * Callback that maps a topology object to its TreePath for GetTopologyPathMessage.
 */
package com.rendato.spectrum.app.topo.client.util;

import java.util.EventListener;

import javax.swing.tree.TreePath;

/**
 * A listener for a GetTopologyPathMessage.
 **/

public  interface GetTopologyPathListener extends EventListener
{
    public TreePath getTopologyPath(Object obj);

}
