/*
 * Swing action that opens a DefineNewSearchDialog for a search tree tab panel. The constructor
 * sets the icons from SearchTreeToolBar, a localized tooltip as the long description, and a
 * localized name with "..." appended. actionPerformed gets the client application context through
 * the panel and shows the dialog, passing the panel as both of its first two arguments.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.swing.window.ViewRegistry;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class DefineNewSearchAction extends AbstractAction {
	
    private static final long serialVersionUID = 1L;

   private AbstractSearchTreeTabPanel tabPanel;

	public DefineNewSearchAction(AbstractSearchTreeTabPanel panel) {
	    tabPanel = panel;
		String toolTipText = ResourceManager.getString(DefineNewSearchAction.class,
		    "tooltip");
		putValue(Action.SMALL_ICON, SearchTreeToolBar.SEARCH_NEW_ICON);
		putValue("RolloverIcon", SearchTreeToolBar.SEARCH_NEW_ROLLOVER_ICON);
      putValue("DisabledIcon", SearchTreeToolBar.SEARCH_NEW_DISABLED_ICON);		
		putValue(Action.LONG_DESCRIPTION, toolTipText);

		putValue(Action.NAME, ResourceManager.getString(DefineNewSearchAction.class,
		    "btnName")+"...");
	}

	/**
	 * Will launch the DefineNewSearchDialog.
	 */
	public void actionPerformed(ActionEvent e) {
       // The cast requires the panel's context to supply a ClientApplicationContext; any other
       // type throws ClassCastException when the action fires.
       ClientApplicationContext appContext = (ClientApplicationContext)tabPanel.getContext().getApplicationContext();
       ViewRegistry.getMainWindow();
       DefineNewSearchDialog d = new DefineNewSearchDialog(tabPanel, tabPanel, appContext, false);
       
       d.setVisible(true);
	}    
}
