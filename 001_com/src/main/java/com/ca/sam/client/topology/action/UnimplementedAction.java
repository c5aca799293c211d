/*
 * Stands in for a command with no behaviour: performing it shows a dialog naming the command and
 * changes nothing else.
 */
package com.ca.sam.client.topology.action;

import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.ca.sam.client.topology.chart.TopoChart;
import com.ca.sam.client.topology.util.TopoResources;

import java.awt.event.ActionEvent;

/**
 * Placeholder action that reports it is not implemented.
 */
public class UnimplementedAction
    extends TopoAction
 {
     private static final long serialVersionUID = 1L;

     public UnimplementedAction(
        TopoChart   chart,
        String      strActionCmd)
    {
        // s_noIcon makes TopoAction leave the small icon empty; the hot key set during init is
        // then replaced by a TopoResources lookup.
        super(chart, strActionCmd, strActionCmd, s_noIcon);
        // perform value lookup of keystroke...
        m_iHotKey = TopoResources.getHotKey(strActionCmd);
    }

    public AdjustHint doAction(
        ActionEvent    event)
    {
        WindowUtils.showConfirmDialog(
            m_chart,
            TopoResources.getStr("not_impl", getCommand()),
            TopoResources.getStr("not_impl_title"),
            -1,
            2
            );
        // actionPerformed still fires HINT_NOOP through the action adapter.
        return AdjustHint.HINT_NOOP;
    }
}
