package com.ca.sam.client.topology.tsgraph;

import com.ca.sam.client.topology.chart.TopoChart;
import com.tomsawyer.canvas.TSViewportCanvas;
import com.tomsawyer.interactive.command.editing.TSEIncrementalLayoutCommand;
import com.tomsawyer.interactive.service.TSEAllOptionsServiceInputData;
import com.tomsawyer.service.client.TSServiceProxy;

/**
 * Customized layout command to support applying layout preferences
 * and optional postprocessing.
 */
public class ExTSEIncrementalLayoutCommand 
    extends TSEIncrementalLayoutCommand
{
    /**
     * Serialization version; keep it unchanged unless the serialized form changes.
     */
    static final long serialVersionUID = 1L;

    ExLayoutCommandAdapter m_cmdAdapter;

    /**
     * Ctor
     *
     * @param canvas
     * @param serviceProxy
     * @param inputData
     * @param source
     */
    public ExTSEIncrementalLayoutCommand(TSViewportCanvas canvas, TSServiceProxy serviceProxy,
                                         TSEAllOptionsServiceInputData inputData, int source,
                                         TopoChart chart, String cmd)
    {
        super(canvas, serviceProxy, inputData, source);
        // Turns off fitting the graph into the canvas after an incremental layout, so the current
        // view is kept.
        setFitInCanvasAfterLayout(false);
        // The adapter's m_root decides whether this command does anything at all.
        m_cmdAdapter = new ExLayoutCommandAdapter(inputData, chart, cmd);
    }


    /**
     * Does the actual command action on the graph. Performs the
     * layout operation. Does nothing if the command adapter has no root.
     *
     * @throws Throwable if any problems occur.
     */
    protected void doAction() throws Throwable {
        // NOTE: m_cmdAdapter.m_root set only if root exists
        if (null == m_cmdAdapter.m_root) {
            return;
        }

        // The pre step runs before the base layout so its changes are in place for it. The post
        // step is skipped if the layout throws.
        m_cmdAdapter.doAction_pre();

        // do the command action
        super.doAction();

        m_cmdAdapter.doAction_post();
    }


    /**
     * Undoes the command action. Restores the previous state of the
     * graph.
     *
     * @throws Throwable if any problems occur.
     */
    protected void undoAction() throws Throwable {
        super.undoAction();
        // The base undo restores the graph first, and the adapter's post step then works on that
        // restored state.
        m_cmdAdapter.undoAction_post();
    }


    /**
     * Redoes the command action. Performs the layout again
     * on the graph. Does nothing if the command adapter has no root.
     *
     * @throws Throwable if any problems occur.
     */
    protected void redoAction() throws Throwable {
        // Redo reruns the full doAction, so the root check and both adapter hooks apply again.
        doAction();
    }

}
