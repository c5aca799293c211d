// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.tool;

import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.interactive.swing.TSEHitTesting;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import javax.swing.JComponent;

/** A mouse mode of the canvas; the tool manager hands it the canvas's mouse input. */
public class TSTool implements java.io.Serializable {
    private TSToolManager toolManager;
    public TSToolManager getToolManager() { return toolManager; }
    public void setToolManager(TSToolManager manager) { toolManager = manager; }
    public TSSwingCanvas getSwingCanvas() { return (null == toolManager) ? null : toolManager.getCanvas(); }
    public TSEGraph getGraph() { return getSwingCanvas().getGraph(); }
    public TSEHitTesting getHitTesting() { return getSwingCanvas().getHitTesting(); }
    public JComponent getInnerCanvas() { return getSwingCanvas().getInnerCanvas(); }
    public TSConstPoint getNonalignedWorldPoint(MouseEvent e) { return getSwingCanvas().getNonalignedWorldPoint(e.getPoint()); }
    /** Called when the tool becomes the active one. */
    protected void activate() { }
    /** Ends the tool's work. */
    public void finalizeTool() { }
    /** Drops the tool's work and returns to the default tool. */
    public void cancelAction() {
        if (null != toolManager && this != toolManager.getDefaultTool() && null != toolManager.getDefaultTool())
            toolManager.setActiveTool(toolManager.getDefaultTool());
    }
    public void onMousePressed(MouseEvent e) { }
    public void onMouseReleased(MouseEvent e) { }
    public void onMouseDragged(MouseEvent e) { }
    public void onMouseMoved(MouseEvent e) { }
    public void keyTyped(KeyEvent e) { }
}
