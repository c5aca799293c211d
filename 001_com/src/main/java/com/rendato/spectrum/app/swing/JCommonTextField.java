package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Common class for text fields. Use this instead of JTextField to customize the tooltips for your text field. For more
 * information about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JTextField}.
 */
public class JCommonTextField extends JTextField
{

    public JCommonTextField()
    {
        super();
    }

    public JCommonTextField(String aText)
    {
        super(aText);
    }

    /**
     * A negative column count throws IllegalArgumentException. Zero leaves the width to the
     * preferred text size.
     */
    public JCommonTextField(int aColumns)
    {
        super(aColumns);
    }

    public JCommonTextField(String aText, int aColumns)
    {
        super(aText, aColumns);
    }

    public JCommonTextField(Document aDoc, String aText, int aColumns)
    {
        super(aDoc, aText, aColumns);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // Checked on every call, ignoring case, so a runtime look-and-feel switch affects the next
        // tooltip. Other look and feels keep the standard one.
        if("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
        {
            tip = new JDropShadowTooltip();
        }
        else
        {
            tip = super.createToolTip();
        }

        return tip;
    }

}
