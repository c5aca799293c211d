package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.util.TopoResources;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Group of actions for zoom control
 *
 */
public class ZoomActions extends TopoAction implements ActionGroup, TopoActionNames {

	private static final long serialVersionUID = 1L;

    /**
     * Offered in this order. Each value N becomes an action tagged "action.zoom.percent.{N}" with
     * the command "action.zoom.percent.N".
     */
    private static final int[] s_predefZoom = {200, 150, 100, 75, 66, 50, 33, 25};
    
    //  Zoom value, where: 
    //  -1 represents custom zoom, 
    //   0 designates non-zoom action, 
    //   positive values give the zoom percentage
    int m_iZoomVal;
    
	/**
	 * Adds the zoom actions to the specified action adapter.
	 * @param aa the action adapter to which the actions are to be added
	 */
	public static void addActions(GraphActionAdapter aa)
	{
    	// All zoom actions share this chart. Their commands are passed to its doZoom.
    	TopoChart tc = aa.getChart();
    	
    	// Add support for custom zoom
    	aa.addAction( new ZoomActions (tc, "action.zoom.ctrl", 
    								"action.zoom.ctrl", TopoResources.IS_ZOOM_LEVEL.getIcon(), -1));
    	// Add support for "fit" zoom action
    	aa.addAction( new ZoomActions (tc, "action.zoom.fit", 
    								"action.zoom.fit", TopoResources.ICON_FIT_IN_CANVAS, 0));
    	// Add support for "Autofit" zoom action
    	aa.addAction( new ZoomActions (tc, "action.zoom.autofit",
    								"action.zoom.autofit", TopoResources.ICON_AUTO_FIT, 0));
    	// Add support for "Autocenter" zoom action
    	aa.addAction( new ZoomActions (tc, "action.zoom.autoctr",
    								"action.zoom.autoctr", TopoResources.ICON_AUTO_CENTER, 0));
    	
    	ZoomActions action;
        
        //  Add in support for the predefined values
        for( int iZoomVal: s_predefZoom ) {
            // The tag keeps braces and the command does not: 150 gives tag
            // "action.zoom.percent.{150}" and command "action.zoom.percent.150".
            String strTag = "action.zoom.percent." + "{" + iZoomVal + "}";
            action = new ZoomActions( tc, strTag, 
                                  "action.zoom.percent." + iZoomVal, null, iZoomVal );
            aa.addAction( action );
        }
	}

    protected ZoomActions (TopoChart tc, String strTag, 
    					String strAction, Icon icon, int iZoomVal)
    {
        super (tc, strTag, strAction, icon);
        m_iZoomVal = iZoomVal;
    }
    
    /**
     * Executes the action
     * @return AdjustHint
     */
    @Override
    public AdjustHint doAction(ActionEvent ae) {
        // Custom zoom (-1) does nothing here. Every other value, including the 0 used by fit,
        // autofit and autocenter, hands its command to the chart.
        switch( m_iZoomVal ) {
            case -1:
                break;
            default: {
            	String cmd = getCommand();
            	m_chart.doZoom(cmd);
                break;
            }
        }
        // Always HINT_NONE, whatever the zoom value.
        return AdjustHint.HINT_NONE;
    }
}
