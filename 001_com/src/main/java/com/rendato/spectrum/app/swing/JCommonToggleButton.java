package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common toggle button.  Use this instead of JToggleButton to customize the tooltips for your toggle button.  For 
 * more information about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JToggleButton}.
 */
public class JCommonToggleButton extends JToggleButton
{

    /**
     * Creates a ToggleButton with no set text or icon.
     */
    public JCommonToggleButton()
    {
        super();
    }

    /**
     * Creates an initially unselected ToggleButton with an icon.
     * 
     * @param aIcon
     */
    public JCommonToggleButton(Icon aIcon)
    {
        super(aIcon);
    }

    /**
     * Creates a ToggleButton with the specified image and selection state, but no text.
     * 
     * @param aIcon
     * @param aSelected
     */
    public JCommonToggleButton(Icon aIcon, boolean aSelected)
    {
        super(aIcon, aSelected);
    }

    /**
     * Creates an initially unselected ToggleButton with text.
     * 
     * @param aText
     */
    public JCommonToggleButton(String aText)
    {
        super(aText);
    }

    /**
     * Creates a ToggleButton with the specified text and selection state.
     * 
     * @param aText
     * @param aSelected
     */
    public JCommonToggleButton(String aText, boolean aSelected)
    {
        // The selection is not exclusive by itself. Add related toggle buttons to one ButtonGroup
        // for that.
        super(aText, aSelected);
    }

    /**
     * Creates a JToggleButton where properties are taken from the Action supplied.
     * 
     * @param aAction
     */
    public JCommonToggleButton(Action aAction)
    {
        // Text, icon, enabled and selected state come from the Action and track its later property
        // changes.
        super(aAction);
    }

    /**
     * Constructs an initially unselected ToggleButton with the given text and icon.
     * 
     * @param aText
     * @param aIcon
     */
    public JCommonToggleButton(String aText, Icon aIcon)
    {
        super(aText, aIcon);
    }

    /**
     * Creates a ToggleButton that has the specified text, image, and selection state.
     * 
     * @param aText
     * @param aIcon
     * @param aSelected
     */
    public JCommonToggleButton(String aText, Icon aIcon, boolean aSelected)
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

        // The look and feel is read on every call and the name matched ignoring case, so tooltips
        // follow a runtime switch.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            // A new tooltip on each call. Other look and feels keep the superclass tooltip.
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }
}
