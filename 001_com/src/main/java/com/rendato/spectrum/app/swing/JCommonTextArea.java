package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.JTextArea;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.text.Document;

/**
 * Common class for text areas. Use this instead of JTextArea to customize the tooltips for your text area. For more
 * information about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JTextArea}.
 */
public class JCommonTextArea extends JTextArea
{

    public JCommonTextArea()
    {
        super();
    }

    public JCommonTextArea(String aText)
    {
        super(aText);
    }

    /**
     * A negative row or column count throws IllegalArgumentException.
     */
    public JCommonTextArea(int aRows, int aColumns)
    {
        super(aRows, aColumns);
    }

    public JCommonTextArea(String aText, int aRows, int aColumns)
    {
        super(aText, aRows, aColumns);
    }

    public JCommonTextArea(Document aDoc)
    {
        super(aDoc);
    }

    /**
     * A null aDoc is replaced by a new default document, and a null aText leaves it empty.
     */
    public JCommonTextArea(Document aDoc, String aText, int aRows, int aColumns)
    {
        super(aDoc, aText, aRows, aColumns);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // The look and feel is checked on every call with a case-insensitive match, and a new
        // tooltip is built each time.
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
