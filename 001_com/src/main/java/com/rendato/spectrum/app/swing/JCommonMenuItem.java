package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common menu item class.  Use this instead of JMenuItem to customize the tooltips for your menu item.  For more 
 * information about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JMenuItem}.
 */
public class JCommonMenuItem extends JMenuItem
{

    /**
     * Creates a JMenuItem with no text and no icon.
     */
    public JCommonMenuItem()
    {
        super();
    }

    /**
     * Creates a JMenuItem with an icon.
     * 
     * @param aIcon
     */
    public JCommonMenuItem(Icon aIcon)
    {
        super(aIcon);
    }

    /**
     * Creates a JMenuItem with text.
     * 
     * @param aText
     */
    public JCommonMenuItem(String aText)
    {
        super(aText);
    }

    /**
     * Creates a menu item where properties are taken from the Action supplied.
     * 
     * @param aAction
     */
    public JCommonMenuItem(Action aAction)
    {
        // Text, icon, enabled state and accelerator come from the Action and follow its later
        // changes.
        super(aAction);
    }

    /**
     * Creates a JMenuItem with text and an icon.
     * 
     * @param aText
     * @param aIcon
     */
    public JCommonMenuItem(String aText, Icon aIcon)
    {
        super(aText, aIcon);
    }

    /**
     * Creates a JMenuItem with text and a keyboard mnemonic.
     * 
     * @param aText
     * @param aMnemonic
     */
    public JCommonMenuItem(String aText, int aMnemonic)
    {
        super(aText, aMnemonic);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // The look and feel is looked up on each call, and the name match ignores case, so
        // switching it at runtime changes the next tooltip.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            // Built fresh on every call. Other look and feels get the superclass tooltip.
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }

}
