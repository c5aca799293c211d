package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.widget.DropShadowBorder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * JPanel class which implements drop shadow border.  Simple drop shadow design as shown below.
 * </br></br>
 * <pre>
 * ==========================
 * |                        |
 * |                        |
 * |        panel           |
 * |                        |
 * |                        |
 * |--------------------    |
 *        s_iShadowSize     |
 * |                        |
 * |------------------------|
 *  s_iFillAdjust
 * s_iShadowSize + s_iLineWidth + s_iPadSize;
 * </pre>
 */
public class JDropShadowPanel extends JPanel implements DropShadowParams
{
    /**
     * Built once at class load from the look and feel current then, and shared by every instance.
     * A later look-and-feel change does not rebuild it.
     */
    private static Border BORDER = BorderFactory.createCompoundBorder(new DropShadowBorder(Color.BLACK, s_iLineWidth,
        s_iShadowSize, 0.6f, 12, false, false, true, true), BorderFactory.createCompoundBorder(UIManager.getBorder("ToolTip.border"), new EmptyBorder(s_iPadSize, s_iPadSize, s_iPadSize, s_iPadSize)));

    private boolean m_bIsActive = false;

    /**
     * Creates a new JPanel with a double buffer and a flow layout.
     */
    public JDropShadowPanel()
    {
        // Implicit default super constructor: double buffered with a flow layout.
        init();
    }

    /**
     * Creates a new JPanel with a double buffer and the specified layout manager.
     * 
     * @param layoutManager
     */
    public JDropShadowPanel(LayoutManager layoutManager)
    {
        super(layoutManager);
        init();
    }

    /**
     * Creates a new JPanel with FlowLayout and the specified buffering strategy.
     * 
     * @param isDoubleBuffered
     */
    public JDropShadowPanel(boolean isDoubleBuffered)
    {
        super(isDoubleBuffered);
        init();
    }

    /**
     * Creates a new JPanel with the specified layout manager and buffering strategy.
     * 
     * @param layout
     * @param isDoubleBuffered
     */
    public JDropShadowPanel(LayoutManager layout, boolean isDoubleBuffered)
    {
        super(layout, isDoubleBuffered);
        init();
    }

    private void init()
    {
        // Decided once per instance at construction. A later look-and-feel switch neither adds nor
        // removes the border on existing panels.
        m_bIsActive = "Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName());
        if(m_bIsActive)
        {
            setBorder(BORDER);
            // Non-opaque so the shadow strip shows what lies behind. The background is instead
            // filled by paint.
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
            g.setColor(UIManager.getColor("ToolTip.background"));
            // s_iFillAdjust is 5 + 0 + 2 = 7. For example, a 200x100 panel gets a 193x93 fill
            // starting at (1,1), leaving the shadow area on the right and bottom unfilled.
            g.fillRect(1, 1, getWidth() - s_iFillAdjust, getHeight() - s_iFillAdjust);
        }
        // Runs after the fill so the border and children draw over the background.
        super.paint(g);
    }
}
