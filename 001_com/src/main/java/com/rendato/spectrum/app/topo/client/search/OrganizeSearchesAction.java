/*
 * Toolbar and menu action that opens the organize-searches dialog for one search tree tab panel.
 * The constructor sets the icons, long description and name from resources. Each time the action
 * fires, it looks up the client application context through the panel and opens a new dialog.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class OrganizeSearchesAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    private AbstractSearchTreeTabPanel tabPanel;

    public OrganizeSearchesAction(AbstractSearchTreeTabPanel panel) {
        tabPanel = panel;

        String toolTipText = ResourceManager.getString(OrganizeSearchesAction.class, "tooltip", null);
        
        putValue(SMALL_ICON, SearchTreeToolBar.SEARCH_ORGANIZE_ICON);
        // Rollover and disabled icons are stored under plain string keys, not Action constants, so
        // they take effect only on buttons that read those keys.
        putValue("RolloverIcon", SearchTreeToolBar.SEARCH_ORGANIZE_ROLLOVER_ICON);
        putValue("DisabledIcon", SearchTreeToolBar.SEARCH_ORGANIZE_DISABLED_ICON);
        putValue(LONG_DESCRIPTION, toolTipText);
        putValue(NAME, ResourceManager.getString(OrganizeSearchesAction.class, "btnName", null));
    }

    public void actionPerformed(ActionEvent e) {
        // The context is fetched on every invocation, and the cast throws ClassCastException
        // unless it is a ClientApplicationContext.
        ClientApplicationContext appContext = (ClientApplicationContext) tabPanel.getContext().getApplicationContext();
        OrganizeSearchesDialog d = new OrganizeSearchesDialog(tabPanel, appContext);
        d.setVisible(true);
    }
}
