package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common checkbox class.  Use this instead of JCheckBox to customize the tooltips for your checkbox.  For more 
 * information about tooltips and components to consider, please see the 
 * {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JCheckBox}.
 */
public class JCommonCheckBox extends JCheckBox
{

    /**
     * Constructs a JCheckBox without text or icon.
     *
     */
    public JCommonCheckBox()
    {
        super();
    }

    /**
     * Constructs a checkbox with the specified icon. The check box is set to be unselected.
     * 
     * @param aIcon
     */
    public JCommonCheckBox(Icon aIcon)
    {
        // The given icon replaces the default check graphic. A selected icon must be set
        // separately for the checked state to show.
        super(aIcon);
    }

    /**
     * Creates a checkbox with the specified icon and selection state.
     * 
     * @param aIcon
     * @param aSelected
     */
    public JCommonCheckBox(Icon aIcon, boolean aSelected)
    {
        super(aIcon, aSelected);
    }

    /**
     * Creates an initially unselected checkbox with the specified text. 
     * 
     * @param aText
     */
    public JCommonCheckBox(String aText)
    {
        super(aText);
    }

    /**
     * Creates a checkbox where properties are taken from the Action supplied.
     * 
     * @param aAction
     */
    public JCommonCheckBox(Action aAction)
    {
        // Text, icon, enabled and selected state come from the Action and follow its later
        // changes.
        super(aAction);
    }

    /**
     * Creates a checkbox with text and specifies whether or not it is initially selected.
     * 
     * @param aText
     * @param aSelected
     */
    public JCommonCheckBox(String aText, boolean aSelected)
    {
        super(aText, aSelected);
    }

    /**
     * Creates an initially unselected checkbox with text and an icon.
     * 
     * @param aText
     * @param aIcon
     */
    public JCommonCheckBox(String aText, Icon aIcon)
    {
        super(aText, aIcon);
    }

    /**
     * Creates a checkbox with text and icon, and sets it to be initially selected or unselected as specified with the
     * selected argument.
     * 
     * @param aText
     * @param aIcon
     * @param aSelected
     */
    public JCommonCheckBox(String aText, Icon aIcon, boolean aSelected)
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

        // The look and feel name is checked on every call, ignoring case, so a runtime switch
        // affects the next tooltip shown.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            // A fresh tooltip per call. Non-Windows look and feels keep the standard JCheckBox
            // tooltip.
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }
}
