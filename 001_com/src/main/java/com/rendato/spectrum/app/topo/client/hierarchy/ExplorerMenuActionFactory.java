/*
 * Declares a registered object that builds the explorer menu actions for a given application
 * context and returns them as an array.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.RegisteredObject;

public interface ExplorerMenuActionFactory extends RegisteredObject
{
    ExplorerMenuAction[] getMenuActions(ApplicationContext appContext);
}
