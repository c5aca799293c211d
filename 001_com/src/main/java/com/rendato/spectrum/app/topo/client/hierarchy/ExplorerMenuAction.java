/*
 * Declares an explorer menu action that can also report whether it should still be shown when
 * disabled.
 */
package com.rendato.spectrum.app.topo.client.hierarchy;

import com.rendato.spectrum.app.swing.context.ContextAction;

public interface ExplorerMenuAction extends ContextAction
{
    boolean showIfDisabled();
}
