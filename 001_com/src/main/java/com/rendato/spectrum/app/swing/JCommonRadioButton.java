package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common radio button class.  Use this instead of JRadioButton to customize the tooltips for your radio button.  For
 * more information about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JRadioButton}.
 */
public class JCommonRadioButton extends JRadioButton
{

    /**
     * Creates an initially unselected radio button with no set text or icon.
     */
    public JCommonRadioButton()
    {
        super();
    }

    /**
     * Creates an initially unselected radio button with the specified image but no text.
     * 
     * @param aIcon
     */
    public JCommonRadioButton(Icon aIcon)
    {
        // The icon replaces the default radio graphic, so a selected icon must be set separately
        // for the selected state to show.
        super(aIcon);
    }

    /**
     * Creates a radio button where properties are taken from the Action supplied.
     * 
     * @param aAction
     */
    public JCommonRadioButton(Action aAction)
    {
        // Text, icon, enabled and selected state come from the Action and follow its later
        // changes.
        super(aAction);
    }

    /**
     * Creates a radio button with the specified image and selection state, but no text.
     * 
     * @param aIcon
     * @param aSelected
     */
    public JCommonRadioButton(Icon aIcon, boolean aSelected)
    {
        super(aIcon, aSelected);
    }

    /**
     * Creates an unselected radio button with the specified text. 
     * 
     * @param aText
     */
    public JCommonRadioButton(String aText)
    {
        super(aText);
    }

    /**
     * Creates a radio button with the specified text and selection state.
     * 
     * @param aText
     * @param aSelected
     */
    public JCommonRadioButton(String aText, boolean aSelected)
    {
        super(aText, aSelected);
    }

    /**
     * Creates an unselected radio button with the specified text and icon. 
     * 
     * @param aText
     * @param aIcon
     */
    public JCommonRadioButton(String aText, Icon aIcon)
    {
        super(aText, aIcon);
    }

    /**
     * Creates a radio button that has the specified text, image, and selection state.
     * 
     * @param aText
     * @param aIcon
     * @param aSelected
     */
    public JCommonRadioButton(String aText, Icon aIcon, boolean aSelected)
    {
        // Being selected here does not make it exclusive. Mutual exclusion needs a ButtonGroup
        // holding all related buttons.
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

        // The look and feel is read on every call with a case-insensitive name match, so a runtime
        // switch applies to the next tooltip.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            // A fresh tooltip per call. Other look and feels fall back to the superclass.
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }
}
