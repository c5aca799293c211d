package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common button class.  Use this instead of JButton to customize the tooltips for your button.  For more information
 * about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JButton}.
 */
public class JCommonButton extends JButton
{

    /**
     * Constructs a JCommonButton with no set text or icon.
     */
    public JCommonButton()
    {
        super();
    }

    /**
     * Constructs a JCommonButton with an icon.
     * 
     * @param aIcon the Icon image to display on the button
     */
    public JCommonButton(Icon aIcon)
    {
        super(aIcon);
    }

    /**
     * Constructs a button with text.
     * 
     * @param aText the text of the button
     */
    public JCommonButton(String aText)
    {
        super(aText);
    }

    /**
     * Creates a button where properties are taken from the Action supplied.
     * 
     * @param aAction the Action used to specify the new button
     */
    public JCommonButton(Action aAction)
    {
        // Text, icon and enabled state come from the Action and follow its later property changes.
        super(aAction);
    }

    /**
     * Creates a button with initial text and an icon.
     * 
     * @param aText the text of the button
     * @param aIcon the Icon image to display on the button
     */
    public JCommonButton(String aText, Icon aIcon)
    {
        super(aText, aIcon);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // The look and feel is read on every call, so tooltips follow a runtime look-and-feel
        // switch. The name match ignores case.
        if("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            // A new tooltip is built on each call and nothing is cached. Any other look and feel
            // gets the superclass tooltip.
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }

}
