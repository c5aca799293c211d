package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common panel class.  Use this instead of JPanel to customize the tooltips for your panel.  For more info about
 * tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 */
public class JCommonPanel extends JPanel
{

    /**
     * Creates a new JPanel with the specified layout manager and buffering strategy.
     * 
     * @param aLayout
     * @param aIsDoubleBuffered
     */
    public JCommonPanel(LayoutManager aLayout, boolean aIsDoubleBuffered)
    {
        // Only the tooltip differs from JPanel. This panel draws no shadow border;
        // JDropShadowPanel does.
        super(aLayout, aIsDoubleBuffered);
    }

    /**
     * Creates a new JPanel with a double buffer and the specified layout manager.
     * 
     * @param aLayout
     */
    public JCommonPanel(LayoutManager aLayout)
    {
        super(aLayout);
    }

    /**
     * Creates a new JPanel with a flow layout and the specified buffering strategy.
     * 
     * @param aIsDoubleBuffered
     */
    public JCommonPanel(boolean aIsDoubleBuffered)
    {
        super(aIsDoubleBuffered);
    }

    /**
     * Creates a new JPanel with a double buffer and a flow layout.
     */
    public JCommonPanel()
    {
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

        // Checked on every call, ignoring case. Non-Windows look and feels keep the standard
        // tooltip.
        if ("Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName()))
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
