package com.ca.sam.client.topology.chart;

import com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu;
import com.ca.sam.client.topology.action.MenuControl;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * TopoPopupMenu allows various components to create TopoChart related context menu.
 **/
public class TopoPopupMenu extends AbstractPopupMenu
{
    MenuControl.MenuType m_menuType;
    TopoChart m_chart;

    /**
     * Kept so dispose can detach this menu from the same component it was created on.
     */
    private Component m_comp;
    
    //===========================================================================
    /**
     * Constructor.
     *
     * @param component - popup should be assigned on this component
     * @param chart - TopoChart popup menu is created against
     * @param menuType - menu type
     **/
    //===========================================================================
    public TopoPopupMenu( Component component, TopoChart chart, MenuControl.MenuType menuType )
    {
        super( component );
        m_comp = component;
        m_chart = chart;
        m_menuType = menuType;
    }

    //===========================================================================
    /**
     * Dispose popup.
     */
    //===========================================================================
    public void dispose()
    {
        try
        {
            // Any failure while detaching is ignored, so dispose always goes on to drop the chart
            // reference.
            m_comp.removeMouseListener( this );
        }
        catch ( Exception e )
        {
        }
        // After this, getChart returns null and createPopup must not be reached.
        m_chart = null;
    }

    //===========================================================================
    /**
     * @param mouseEvent - context mouse event
     * @return - popup menu
     * @see com.rendato.spectrum.app.swing.window.menu.AbstractPopupMenu#createPopup
     */
    //===========================================================================
    @Override
    protected JPopupMenu createPopup( MouseEvent mouseEvent )
    {
        // Set the chart's popup context for the given mouse event
        m_chart.setPopupContext( mouseEvent, m_menuType, true );

        // Return populated popup
        return doCreatePopup( mouseEvent );
    }

    //===========================================================================
    /**
     * Create popup menu.
     *
     * @param mouseEvent - context mouse event
     * @return - popup menu
     */
    //===========================================================================
    protected JPopupMenu doCreatePopup( MouseEvent mouseEvent )
    {
        // By default no menu is built, and subclasses override this to supply one. createPopup
        // sets the chart's popup context before calling this, so an override can read that
        // context.
        return null;
    }

    //===========================================================================
    /**
     * @return menu type
     */
    //===========================================================================
    public MenuControl.MenuType getMenuType()
    {
        return m_menuType;
    }

    //===========================================================================
    /**
     * @return chart the popup menu is created against
     */
    //===========================================================================
    public TopoChart getChart()
    {
        return m_chart;
    }
}
