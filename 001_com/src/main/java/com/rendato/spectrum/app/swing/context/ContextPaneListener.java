package com.rendato.spectrum.app.swing.context;

import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;

import java.util.EventListener;

/**
 * This listener interface specifies notification support for context change events.
*/
public interface ContextPaneListener extends EventListener {

    /**
     * Returns the current context.
     *
     * @return The current context.
     */
    public TabRenderContext getCurrentContext();

    /**
     * Invoked when the current context has changed.
     *
     * @param context The newly selected context change.
     * @param forTabName The names of the tab the context change applies to; if null, then for all the tabs except the one with the name of the tab that generated the event.
     */
    public void contextChanged(TabRenderContext context, String forTabName);
    /**
     * Takes no tab name, unlike contextChanged, so it carries no per-tab targeting.
     */
    public void changeContextNoDelay(TabRenderContext context);
    /**
     * Receives a context the same way as contextChanged but with no tab name and no delay wording
     * in its name.
     */
    public void setValidContext( TabRenderContext context );

    /**
     * Invoked when the selected tab has changed.
     *
     * @param fromTab The name of the tab tab that we are switching from.
     * @param toTab The name of the tab that we are switching to.
     */
    public void tabChanged(String fromTab, final TabRenderContext toTab);
    
    /**
     * Request the current context switch to the current tab.
     */
    public void updateCurrentContext();
}
