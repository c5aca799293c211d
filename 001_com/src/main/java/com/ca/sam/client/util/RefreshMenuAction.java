package com.ca.sam.client.util;

import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.menu.CustomizableMenuAction;
import com.rendato.util.resource.ResourceManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Menu action that leaves the refresh itself to a RefreshMenuProvider.
 */
public class RefreshMenuAction extends AbstractAction implements CustomizableMenuAction
{
    // the character used for a keyboard accelerator
    private int accChar;

    // the MenuProvider that implements how to process the menu action
    RefreshMenuProvider menuProvider;

    /**
     * RefreshMenuAction constructor
     * @param provider Menu provider
     */
    public RefreshMenuAction(RefreshMenuProvider  provider)
    {
        // Not checked here; actionPerformed calls the provider, so it must be non-null by the time
        // the action fires.
        this.menuProvider = provider;

        // name
        putValue(Action.NAME,
                 getString("refresh"));

        // small icon
        putValue(Action.SMALL_ICON,
        		 StandardLabels.REFRESH_ICON);

        // Rollover Icon
        putValue("RolloverIcon",
        		 StandardLabels.REFRESH_ROLLOVER_ICON);
        // Disabled Icon
        putValue("DisabledIcon",
        		 StandardLabels.REFRESH_DISABLED_ICON);


        // short description
        putValue(Action.SHORT_DESCRIPTION,
                 getString("refreshTT"));

        // long description
        putValue(Action.LONG_DESCRIPTION,
                 getString("refreshTT"));

        // keyboard accelerator
        accChar = ResourceManager.getHotKey(getClass(),"refresh");
        // The accelerator is Ctrl plus the hot key found for "refresh" in the resources.
        putValue(Action.ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(accChar, KeyEvent.CTRL_MASK));
    }

    /**
     * Return the accelerator key char
     *
     * @return Accelerator key char
     */
    public int getAccChar()
    {
        return accChar;
    }

    /**
     * Action listener interface implementation
     *
     * @param actionEvent Triggered action event
     */
    public void actionPerformed(ActionEvent actionEvent)
    {
        // do the refresh....
        menuProvider.processRefreshAction();

    }

    /**
     * Make a copy of the action
     *
     * @return  RefreshMenuAction
     */
    public Object clone()
    {
        // The copy shares the same provider, so both actions refresh the same target.
        return new RefreshMenuAction(menuProvider);
    }

    /**
     * Get the localized string
     *
     * @param tag Tag for the message string
     * @return String
     */
    private String getString(String tag)
    {
        // Resources are looked up by the runtime class, so a subclass reads its own keys.
        return ResourceManager.getString(getClass(), tag);
    }
}
