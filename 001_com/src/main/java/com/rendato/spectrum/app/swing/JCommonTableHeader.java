package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * Common JTableHeader class which uses {@link JDropShadowTooltip} for
 * tooltips. Wherever possible use this class instead of {@link JTableHeader}.
 */
public class JCommonTableHeader extends JTableHeader
{
    
    /**
     * With no column model given, JTableHeader creates a default one.
     */
    public JCommonTableHeader()
    {
        super();
    }
    
    public JCommonTableHeader(TableColumnModel aCm)
    {
        super(aCm);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip;
        // Checked on every call, ignoring case, so header tooltips follow a runtime switch.
        if("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
            tip = new JDropShadowTooltip();
        else
            tip = super.createToolTip();
        return tip;
    }
}
