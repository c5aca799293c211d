package com.rendato.spectrum.app.swing;

import com.rendato.spectrum.app.swing.tooltip.JDropShadowTooltip;
import com.rendato.spectrum.app.swing.widget.DropShadowBorder;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Enhanced JMenu class with drop shadow implementation.  For more information about tooltips and components please
 * see the {@link JDropShadowTooltip}.
 * </br></br>
 * Wherever possible use this class instead of {@link JMenu}.
 */
public class JMenuDropShadow extends JMenu implements DropShadowParams
{
    /**
     * Created once at class load and shared by all menus, using the popup border of the look and
     * feel current at that time.
     */
    private static Border BORDER = BorderFactory.createCompoundBorder(new DropShadowBorder(Color.BLACK, s_iLineWidth,
        s_iShadowSize, 0.6f, 12, false, false, true, true), BorderFactory.createCompoundBorder(UIManager.getBorder("PopupMenu.border"), new EmptyBorder(0, 0, 0, 0)));

    private boolean m_bIsActive = false;

    /**
     * Constructs a JMenu with no text.
     */
    public JMenuDropShadow()
    {
        super();
        init();
    }

    /**
     * Constructs a JMenu with the supplied string as its text.
     *  
     * @param s
     */
    public JMenuDropShadow(String s)
    {
        super(s);
        init();
    }

    /**
     *  Constructs a JMenu with the supplied string as its text and specified as a tear-off menu or not.
     * 
     * @param s
     * @param b
     */
    public JMenuDropShadow(String s, boolean b)
    {
        super(s, b);
        init();
    }

    /**
     * Constructs a JMenu where properties are taken from the Action supplied.
     * 
     * @param a
     */
    public JMenuDropShadow(Action a)
    {
        super(a);
        init();
    }

    private void init()
    {
        // Fixed at construction. A later look-and-feel switch leaves existing popups unchanged.
        m_bIsActive = "Windows".equalsIgnoreCase(UIManager.getLookAndFeel().getName());
        if(m_bIsActive)
        {
            // getPopupMenu creates the popup if none exists yet, so the border is applied to the
            // popup this menu will show.
            JPopupMenu popup = getPopupMenu();
            popup.setOpaque(false);
            popup.setBorder(BORDER);
        }
    }

    /*
     * (non-Javadoc)
     * @see javax.swing.JComponent#createToolTip()
     */
    @Override
    public JToolTip createToolTip()
    {
        JToolTip tip = null;

        // Unlike the border, this check runs on every call, ignoring case, and covers tooltips on
        // the menu itself.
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
