/*
 * Describes a pane that manages ContextPaneListener registrations, names its current tab panel and
 * can return a parent ContextPane.
 */
package com.rendato.spectrum.app.swing.context;

public interface ContextPane {
	public void addContextPaneListener(ContextPaneListener listener);
	public void removeContextPaneListener(ContextPaneListener listener);
	public ContextPaneListener[] getContextPaneListeners();
	public String getCurrentTabPanelName();
	public ContextPane getParentContextPane();
}
