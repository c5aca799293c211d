/*
 * Creates one action per graph work mode. Performing one asks the chart to switch to that mode and
 * aborts if the chart refuses.
 */
package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.chart.TopoChart;

import java.awt.event.ActionEvent;

/**
 * Defines work mode actions. 
 */
public class WorkModeActions
    extends TopoAction
    implements ActionGroup, TopoActionNames
{
    private static final long serialVersionUID = 1L;
//TODO: map modes back to icons
    final static  WorkModeActionInit[] s_modes = 
    {
        new WorkModeActionInit(TAN_MODE_VIEW, null),
        new WorkModeActionInit(TAN_MODE_AJST, null),
        new WorkModeActionInit(TAN_MODE_EDIT, null),
        new WorkModeActionInit(TAN_MODE_TEST, null)
    };

    public static String getActionForState(int iState)
    {
        // The state indexes s_modes directly: 0 view, 1 adjust, 2 edit, 3 test; any other value
        // throws ArrayIndexOutOfBoundsException.
        return s_modes[iState].action;
    }

    public static void addActions(GraphActionAdapter adapter)
    {
        TopoChart chart = adapter.getChart();
        for (WorkModeActionInit ini : s_modes)
        {
            adapter.addAction(new WorkModeActions(chart, ini));
        }
    }

    private WorkModeActions(
        TopoChart          chart,
        WorkModeActionInit init)
    {
        // A null icon makes TopoAction use its default small icon.
        super(chart, init.action, init.icon);
    }

    public TopoAction.AdjustHint doPreAction(
        ActionEvent     event)
    {
        // Abort the action if the chart refuses the mode change.
        boolean bSuccess =
            m_chart.attemptWorkModeChange(getCommand());
        // On HINT_ABRT, actionPerformed skips the selection update and doAction, but still fires
        // the hint and resets the action context.
        return bSuccess ? AdjustHint.HINT_NONE : AdjustHint.HINT_ABRT;
    }

    public AdjustHint doAction(
        ActionEvent    event)
    {
            // Work is done via: doPreAction(...)
        return AdjustHint.HINT_NONE;
    }
}
