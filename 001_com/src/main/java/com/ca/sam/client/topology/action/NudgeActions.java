package com.ca.sam.client.topology.action;

import com.ca.sam.client.topology.chart.TopoChart;
import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.interactive.command.editing.TSEMoveGroupCommand;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Implementation of the actions/commands for (arrow) key-nudging of selected nodes. Multiple types
 * of arrow keys and modifiers
 * (e.g., Ctrl+up/down/left/right) are handled by a single implementation, accessible by multiple
 * TopoAction instances.
 * <p>
 * The {@link GraphActionAdapter} is extended via its <tt>addActions()</tt>.
 * </p>
 *
 */
public class NudgeActions
    extends TopoAction
    implements ActionGroup, TopoActionNames
{
    /**
     * Compatible with <tt>Serializable</tt>.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This table defines the nudge key definitions, three values per action:
     * <ul>
     * <li>The key code.
     * <li>The modifier mask.
     * <li>The relative move translation in x or y.
     * </ul>
     */
    private static int[] s_nudgeDefs = {KeyEvent.VK_DOWN,
                                        InputEvent.SHIFT_DOWN_MASK,
                                        -1,
                                        KeyEvent.VK_DOWN,
                                        InputEvent.CTRL_DOWN_MASK,
                                        -10,   //
                                        KeyEvent.VK_UP, InputEvent.SHIFT_DOWN_MASK, 1,
                                        KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK, 10,   //
                                        KeyEvent.VK_LEFT, InputEvent.SHIFT_DOWN_MASK, -1,
                                        KeyEvent.VK_LEFT, InputEvent.CTRL_DOWN_MASK, -10,   //
                                        KeyEvent.VK_RIGHT, InputEvent.SHIFT_DOWN_MASK, 1,
                                        KeyEvent.VK_RIGHT, InputEvent.CTRL_DOWN_MASK, 10,
                                        };

    /**
     * The index of this action's entry in {@link #s_nudgeDefs}.
     */
    int m_iNudgeIndex;

    /**
     * Static client interface method for creation and installation of the nudge actions.
     *
     * @param adapter
     *            The current <tt>GraphActionAdapter</tt>.
     */
    public static void addActions(GraphActionAdapter adapter)
    {
        TopoChart chart = adapter.getChart();
        // The loop steps by 3, so iNudge is the offset of a triplet: 0, 3, ... 21, which gives
        // eight actions. The Ctrl+Up entry at offset 9 becomes "action.edit.nudge9" and moves by
        // +10 in y.
        for (int iNudge = 0; iNudge < s_nudgeDefs.length; iNudge += 3)
        {
            adapter.addAction(new NudgeActions(chart, "action.edit.nudge", iNudge));
        }
    }

    /**
     * Constructor for a single nudge action instance.
     *
     * @param chart
     *            The parent <tt>TopoChart</tt>.
     * @param strAction
     *            The base action name.
     * @param iNudgeIndex
     *            The current action index.
     */
    protected NudgeActions(TopoChart chart,
                           String strAction,
                           int iNudgeIndex)
    {
        // The table offset is appended to the name so each of the eight actions has its own
        // command.
        super(chart, strAction + iNudgeIndex, null);
        m_iNudgeIndex = iNudgeIndex;
        m_actionControl = new ActionControl("action.edit.nudge");    // Needed as we have a null menu item.

        // Install the keyboard handler.
        JComponent canvas = chart.getCanvas().getInnerCanvas();
        // The binding fires while the canvas or one of its children has focus. m_strCommand is the
        // key in both the input map and the action map, which links the keystroke to this action.
        canvas.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(s_nudgeDefs[m_iNudgeIndex],
                s_nudgeDefs[m_iNudgeIndex + 1]),
                m_strCommand);
        canvas.getActionMap().put(m_strCommand, this);
    }

    @Override
    public void dispose()
    {
        try
        {
            // Remove the keyboard handler.
            JComponent canvas = m_chart.getCanvas().getInnerCanvas();
            // The keystroke is rebuilt from the same table entries so that exactly the installed
            // input-map entry is removed.
            canvas.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                    .remove(KeyStroke.getKeyStroke(s_nudgeDefs[m_iNudgeIndex],
                            s_nudgeDefs[m_iNudgeIndex + 1]));
            canvas.getActionMap().remove(m_strCommand);
        }
        catch (Exception e)
        {
            // Ignored.
        }

        // Exceptions above are swallowed so that super.dispose always runs.
        super.dispose();
    }

    @Override
    public TopoAction.AdjustHint doAction(ActionEvent event)
    {
        // Without selected nodes the key press does nothing. The hint is HINT_NOOP in either case.
        if (getGraph().hasSelectedNodes())
        {
            moveNodes();
        }

        return TopoAction.AdjustHint.HINT_NOOP;
    }

    /**
     * Computes and applies the <i>move vector </i> to the currently selected nodes.
     */
    private void moveNodes()
    {
        double dx = 0, dy = 0;
        // Left and right set only dx; up and down set only dy. For example, Shift+Down moves by -1
        // in y and Ctrl+Right moves by +10 in x.
        switch (s_nudgeDefs[m_iNudgeIndex])
        {
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                dx = s_nudgeDefs[m_iNudgeIndex + 2];
                break;
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_UP:
                dy = s_nudgeDefs[m_iNudgeIndex + 2];
                break;
            default:
                break;
        }

        ArrayList<Object> graphs = new ArrayList<Object>();
        graphs.add(getGraph());

        // The move is expressed as the vector from the start reference point to the finish
        // reference point, which here is (dx, dy) from the origin.
        TSConstPoint ptStartRef = new TSConstPoint(0, 0);
        TSConstPoint ptFinishRef = new TSConstPoint(dx, dy);

        TSEMoveGroupCommand moveCmd =
                new TSEMoveGroupCommand(graphs, getGraph().selectedNodes(), (List) null, (List) null,
                        (List) null, (List) null, (List) null, ptStartRef, ptFinishRef);

        getGraph().getCanvas().getCommandManager().transmit(moveCmd);
    }

}
