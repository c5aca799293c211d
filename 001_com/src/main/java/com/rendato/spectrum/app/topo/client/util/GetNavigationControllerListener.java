/*
 * Lets a window-bus receiver hand back its NavigationButtonController when a
 * GetNavigationControllerMessage is fired at it.
 */
package com.rendato.spectrum.app.topo.client.util;

import com.rendato.spectrum.app.topo.client.hierarchy.NavigationButtonController;

import java.util.EventListener;

/**
 * A listener for a GetNavigationControllerMessage.
 **/

public  interface GetNavigationControllerListener extends EventListener
{
    public NavigationButtonController getNavigationController();

}
