// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.canvas;

import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import javax.swing.JComponent;

/** A component that shows a graph manager's main graph. */
public abstract class TSViewportCanvas extends JComponent {
    public abstract TSEGraphManager getGraphManager();
    public abstract TSEGraph getGraph();
    public abstract void fitInCanvas(boolean bRepaint);
}
