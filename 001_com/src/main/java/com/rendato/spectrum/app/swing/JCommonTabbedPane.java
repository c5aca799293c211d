package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;

import javax.swing.JTabbedPane;
import javax.swing.JToolTip;
import javax.swing.UIManager;

/**
 * Common tabbed pane class.  Use this instead of JTabbedPane to customize the tooltips for your tabbed panes.  For
 * more information about tooltips and components to consider, please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JTabbedPane}.
 */
public class JCommonTabbedPane extends JTabbedPane
{

    /**
     * Creates an empty TabbedPane with a tab placement of JTabbedPane.TOP.
     */
    public JCommonTabbedPane()
    {
        super();
    }

    /**
     * Creates an empty TabbedPane with the specified tab placement of either: JTabbedPane.TOP,
     * JTabbedPane.BOTTOM, JTabbedPane.LEFT, or JTabbedPane.RIGHT.
     * 
     * @param aTabPlacement
     */
    public JCommonTabbedPane(int aTabPlacement)
    {
        // aTabPlacement must be TOP, BOTTOM, LEFT or RIGHT. Other values throw
        // IllegalArgumentException.
        super(aTabPlacement);
    }

    /**
     * Creates an empty TabbedPane with the specified tab placement and tab layout policy. Tab placement may be
     * either: JTabbedPane.TOP, JTabbedPane.BOTTOM, JTabbedPane.LEFT, or JTabbedPane.RIGHT. Tab layout
     * policy may be either: JTabbedPane.WRAP_TAB_LAYOUT or JTabbedPane.SCROLL_TAB_LAYOUT.
     * 
     * @param aTabPlacement
     * @param aTabLayoutPolicy
     */
    public JCommonTabbedPane(int aTabPlacement, int aTabLayoutPolicy)
    {
        // An aTabLayoutPolicy other than WRAP_TAB_LAYOUT or SCROLL_TAB_LAYOUT throws
        // IllegalArgumentException.
        super(aTabPlacement, aTabLayoutPolicy);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // Per-tab tooltips are also created here, since the tabbed pane owns them. The look and
        // feel is checked on every call, ignoring case.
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
