/*
 * Under the Windows look and feel, gives a popup menu a shared drop-shadow border, turns off its
 * opacity, fills only the area inside the shadow with the menu background, and supplies
 * drop-shadow tooltips. The look-and-feel name is read once per instance in init for the border
 * and painting, but again on every createToolTip call.
 */
package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;
import com.rendato.spectrum.app.swing.widget.DropShadowBorder;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Enhanced JPopupMenu class with drop shadow implementation.  For more information about tooltips and components
 * please see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JPopupMenu}.
 */
public class JPopupMenuDropShadow extends JPopupMenu implements DropShadowParams
{
    /**
     * Built once when the class loads and shared by all instances, so it keeps the
     * PopupMenu.border that was current then.
     */
    private static Border BORDER = BorderFactory.createCompoundBorder(new DropShadowBorder(Color.BLACK, s_iLineWidth,
        s_iShadowSize, 0.6f, 12, false, false, true, true), BorderFactory.createCompoundBorder(UIManager.getBorder("PopupMenu.border"), new EmptyBorder(0, 0, 0, 0)));
    
    private boolean m_bIsActive = false;

    public JPopupMenuDropShadow()
    {
        super();
        init();
    }

    public JPopupMenuDropShadow(String label)
    {
        super(label);
        init();
    }
    
    private void init()
    {
        m_bIsActive = "Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName());
        if(m_bIsActive)
        {
            setBorder(BORDER);
            // Non-opaque so the shadow strip shows what lies beneath instead of a solid
            // background.
            setOpaque(false);
        }
    }
    
    /*
     * (non-Javadoc)
     * @see java.awt.Container#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g)
    {
        if(m_bIsActive)
        {
            g.setColor(UIManager.getColor("Menu.background"));
            // With s_iFillAdjust of 5+0+2=7, a 100x50 popup is filled at (1,1), 93x43, leaving the
            // shadow strip unpainted; this runs before super.paint so the items draw on top.
            g.fillRect(1, 1, getWidth() - s_iFillAdjust, getHeight() - s_iFillAdjust);
        }
        super.paint(g);
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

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
