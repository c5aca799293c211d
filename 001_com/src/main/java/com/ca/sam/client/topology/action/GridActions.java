package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.util.TopoResources;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Actions that set the chart's grid type and grid size.
 *
 */
@SuppressWarnings({"UnusedDeclaration"})
public class GridActions extends TopoAction implements ActionGroup, TopoActionNames
{
    private final static long serialVersionUID = 1;


    /**
     * Add all members of this action group to the chart's action adapter.
     *
     * @param adapter	graph action adapter
     */
    public static void addActions(GraphActionAdapter adapter)
    {
	TopoChart chart = adapter.getChart();

	adapter.addAction(new GridActions(chart, "action.grid.",
					  "action.grid.", TopoResources.ICON_GRID_LINE));

	adapter.addAction(new GridActions(chart, "action.grid.type.",
					  "action.grid.type.", s_noIcon));

	adapter.addAction(new GridActions(chart,
					  "action.grid.type.none",
					  "action.grid.type.none",
					  TopoResources.ICON_CLEAR));

        adapter.addAction(new GridActions(chart,
					  "action.grid.type.line",
					  "action.grid.type.line",
					  TopoResources.ICON_GRID_LINE));

	adapter.addAction(new GridActions(chart,
					  "action.grid.type.point",
					  "action.grid.type.point",
					  TopoResources.ICON_GRID_POINT));

	adapter.addAction(new GridActions(chart,
					  "action.grid.type.inv",
					  "action.grid.type.inv",
					  TopoResources.ICON_GRID_NONE));

	adapter.addAction(new GridActions(chart,
					  "action.grid.size.",
					  "action.grid.size.",
					  s_noIcon));

	// The tag differs from the command here: the tag passes the size to the localized text, while
	// the command ends in the plain number, e.g. "action.grid.size.5".
	adapter.addAction(new GridActions(chart,
					  "action.grid.size.units{5}", "action.grid.size.5",
					  s_noIcon));

	adapter.addAction(new GridActions(chart,
					  "action.grid.size.units{10}",
					  "action.grid.size.10",
					  s_noIcon));

	adapter.addAction(new GridActions(chart,
					  "action.grid.size.units{15}",
					  "action.grid.size.15",
					  s_noIcon));

	adapter.addAction(new GridActions(chart,
					  "action.grid.size.units{20}",
					  "action.grid.size.20",
					  s_noIcon));
    }


    /**
     * Creates a new instance.
     *
     * @param chart	the chart
     * @param	strTag		Localized text tag identifying action
     * @param	strAction	Parsable action name
     * @param	icon		Icon for action
     */
    protected GridActions(TopoChart chart, String strTag,
			  String strAction, Icon icon)
    {
	super(chart, strTag, strAction, icon);
    }


    // Every action in this group, including the group headers, passes its command string unchanged
    // to the chart's setGrid.
    public AdjustHint doAction(ActionEvent event)
    {
	m_chart.setGrid(getCommand());

	// Always reports HINT_NOOP, whatever setGrid changed.
	return AdjustHint.HINT_NOOP;
    }
}
