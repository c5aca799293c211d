package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common checkbox menu item class.  Use this instead of JCheckBoxMenuItem to customize the tooltips for your 
 * checkbox menu item.  For more information about tooltips and components to consider, please see the
 * {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JCheckBoxMenuItem}.
 */
public class JCommonCheckBoxMenuItem extends JCheckBoxMenuItem
{

    /**
     * Creates a JCheckBoxMenuItem without text and without a set Icon.
     */
    public JCommonCheckBoxMenuItem()
    {
        super();
    }

    /**
     * Creates a menu item with the specified icon. The check box is set to be unselected.
     * 
     * @param aIcon
     */
    public JCommonCheckBoxMenuItem(Icon aIcon)
    {
        super(aIcon);
    }

    /**
     * Creates an initially unselected checkbox menu item with the specified text.
     * 
     * @param aText
     */
    public JCommonCheckBoxMenuItem(String aText)
    {
        super(aText);
    }

    /**
     * Creates a checkbox menu item where properties are taken from the Action supplied.
     * 
     * @param aAction
     */
    public JCommonCheckBoxMenuItem(Action aAction)
    {
        // Text, icon and enabled state come from the Action and track its later property changes.
        super(aAction);
    }

    /**
     * Creates an initially unselected checkbox menu item with text and an icon.
     * 
     * @param aText
     * @param aIcon
     */
    public JCommonCheckBoxMenuItem(String aText, Icon aIcon)
    {
        super(aText, aIcon);
    }

    /**
     * Creates a checkbox menu item with text and specifies whether or not it is initially selected.
     * 
     * @param aText
     * @param aSelected
     */
    public JCommonCheckBoxMenuItem(String aText, boolean aSelected)
    {
        // The initial state is set before any listener can be attached, so no item event reports
        // it.
        super(aText, aSelected);
    }

    /**
     * Creates a checkbox menu item with text and icon, and sets it to be initially selected or unselected as specified
     * with the selected argument.
     * 
     * @param aText
     * @param aIcon
     * @param aSelected
     */
    public JCommonCheckBoxMenuItem(String aText, Icon aIcon, boolean aSelected)
    {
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

        // The look and feel is queried on each call with a case-insensitive name match, so the
        // tooltip type follows a runtime switch.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            // A new tooltip is built on every call. Other look and feels fall back to the
            // superclass tooltip unchanged.
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }
}
