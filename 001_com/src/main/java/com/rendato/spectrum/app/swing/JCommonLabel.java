package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common label class.  Use this instead of JLabel to customize the tooltips for your label.  For more information
 * about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JLabel}.
 */
public class JCommonLabel extends JLabel
{

    /**
     * Creates a JCommonLabel instance with the specified text, image, and horizontal alignment.
     * 
     * @param aText
     * @param aIcon
     * @param aHorizontalAlignment
     */
    public JCommonLabel(String aText, Icon aIcon, int aHorizontalAlignment)
    {
        // aHorizontalAlignment must be LEFT, CENTER, RIGHT, LEADING or TRAILING from
        // SwingConstants. Any other value throws IllegalArgumentException.
        super(aText, aIcon, aHorizontalAlignment);
    }

    /**
     * Creates a JCommonLabel instance with the specified text and horizontal alignment.
     * 
     * @param aText
     * @param aHorizontalAlignment
     */
    public JCommonLabel(String aText, int aHorizontalAlignment)
    {
        super(aText, aHorizontalAlignment);
    }

    /**
     * Creates a JCommonLabel instance with the specified text.
     * 
     * @param aText
     */
    public JCommonLabel(String aText)
    {
        super(aText);
    }

    /**
     * Creates a JCommonLabel instance with the specified image and horizontal alignment.
     * 
     * @param aIcon
     * @param aHorizontalAlignment
     */
    public JCommonLabel(Icon aIcon, int aHorizontalAlignment)
    {
        super(aIcon, aHorizontalAlignment);
    }

    /**
     * Creates a JCommonLabel instance with the specified image.
     * 
     * @param aIcon
     */
    public JCommonLabel(Icon aIcon)
    {
        super(aIcon);
    }

    /**
     * Creates a JCommonLabel instance with no image and with an empty string for the title. The label is centered
     * vertically in its display area.
     */
    public JCommonLabel()
    {
        // Horizontal alignment defaults to LEADING.
        super();
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // The look and feel is read on every call and its name compared ignoring case, so a
        // tooltip shown after a switch follows the new look and feel.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            // A new tooltip per call. Nothing is reused between calls.
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }
}
