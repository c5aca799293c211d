/*
 * Swing action bound to one tab panel: its label and long description come from one resource
 * string keyed by package name plus the action command, its icons come from the search toolbar,
 * and firing it makes the panel run its search.
 */
package com.rendato.spectrum.app.topo.client.search;

import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class RunSearchAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    public static String ACTION_COMMAND = "runsearch";
    static String packageName = "com.rendato.spectrum.app.topo.client.search.";
    
    private AbstractSearchTreeTabPanel tabPanel = null;
    
    /**
     * Creates a new, initially disabled action that runs the search of the
     * given tab panel.
     */
    public RunSearchAction(AbstractSearchTreeTabPanel panel) {
        tabPanel = panel;
        // The key is packageName + ACTION_COMMAND, giving
        // "com.rendato.spectrum.app.topo.client.search.runsearch"; the same lookup also sets NAME
        // below.
        String toolTipText = ResourceManager.getString(packageName + 
                ACTION_COMMAND, null);
       
        // The action starts disabled, so other code must enable it before it can fire.
        setEnabled(false);
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND);
        putValue(Action.SMALL_ICON, SearchTreeToolBar.FIND_ICON);
        putValue("RolloverIcon", SearchTreeToolBar.FIND_ROLLOVER_ICON);
        putValue("DisabledIcon", SearchTreeToolBar.FIND_DISABLED_ICON);
        putValue(Action.LONG_DESCRIPTION, toolTipText);
        putValue(Action.NAME, ResourceManager.getString(packageName + 
                ACTION_COMMAND, null));
    }
    
    public void actionPerformed(ActionEvent ev)
    {
        tabPanel.runSearch();
    }
}
