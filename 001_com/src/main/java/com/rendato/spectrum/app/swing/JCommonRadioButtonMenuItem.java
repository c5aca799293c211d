package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common radio button menu item class.  Use this instead of JRadioButtonMenuItem to customize the tooltips for your 
 * radio button menu item.  For more information about tooltips and components to consider, please see the 
 * {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JRadioButtonMenuItem}.
 */
public class JCommonRadioButtonMenuItem extends JRadioButtonMenuItem
{

    /**
     * Creates an initially unselected radio button menu item with no set text or icon.
     */
    public JCommonRadioButtonMenuItem()
    {
        super();
    }

    /**
     * Creates an initially unselected radio button menu item with an icon but without text.
     * 
     * @param aIcon
     */
    public JCommonRadioButtonMenuItem(Icon aIcon)
    {
        super(aIcon);
    }

    /**
     * Creates an initially unselected radio button menu item with the specified text but without an icon.
     * 
     * @param aText
     */
    public JCommonRadioButtonMenuItem(String aText)
    {
        super(aText);
    }

    /**
     * Creates an initially unselected radio button menu item where properties are taken from the Action supplied.
     * 
     * @param aAction
     */
    public JCommonRadioButtonMenuItem(Action aAction)
    {
        // Text, icon and enabled state come from the Action and follow its later property changes.
        super(aAction);
    }

    /**
     * Creates an initially unselected radio button menu item with the specified text and icon.
     * 
     * @param aText
     * @param aIcon
     */
    public JCommonRadioButtonMenuItem(String aText, Icon aIcon)
    {
        super(aText, aIcon);
    }

    /**
     * Creates a radio button menu item with the specified text and selection state.
     * 
     * @param aText
     * @param aSelected
     */
    public JCommonRadioButtonMenuItem(String aText, boolean aSelected)
    {
        super(aText, aSelected);
    }

    /**
     * Creates a radio button menu item with the specified icon and selection state, but no text.
     * 
     * @param aIcon
     * @param aSelected
     */
    public JCommonRadioButtonMenuItem(Icon aIcon, boolean aSelected)
    {
        super(aIcon, aSelected);
    }

    /**
     * Creates a radio button menu item with the specified text, icon, and selection state.
     * 
     * @param aText
     * @param aIcon
     * @param aSelected
     */
    public JCommonRadioButtonMenuItem(String aText, Icon aIcon, boolean aSelected)
    {
        // Selection alone is not exclusive. Other items are deselected only when all of them share
        // one ButtonGroup.
        super(aText, aIcon, aSelected);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // The look and feel is queried on each call and the name compared ignoring case, so a
        // runtime look-and-feel switch changes which tooltip the next hover gets.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            // A new tooltip is built on every call. Other look and feels receive the standard
            // superclass tooltip.
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }
}
