// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.application.swing.inspector;

import com.tomsawyer.graphicaldrawing.TSEEdge;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeEvent;
import com.tomsawyer.graphicaldrawing.event.TSESelectionChangeListener;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import java.awt.BorderLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** Shows the tag, position and size of the selected nodes and edges while active. */
public class TSEInspector extends JPanel implements TSESelectionChangeListener {
    private static final long serialVersionUID = 1L;
    private final TSSwingCanvas canvas;
    /**
     * This stub gives only a read-only text list, while the library's inspector shows the selected
     * objects' properties in a table where they can be edited.
     */
    private final JTextArea text = new JTextArea();
    private boolean active;

    public TSEInspector(TSSwingCanvas canvas) {
        super(new BorderLayout());
        this.canvas = canvas;
        text.setEditable(false);
        add(new JScrollPane(text), BorderLayout.CENTER);
    }
    public void setActive(boolean b) {
        if (b == active || null == canvas.getGraphManager()) return;
        active = b;
        if (b) { canvas.getGraphManager().getEventManager().addSelectionChangeListener(canvas.getGraphManager(), this); refresh(); }
        else canvas.getGraphManager().getEventManager().removeSelectionChangeListener(canvas.getGraphManager(), this);
    }
    public void selectionChanged(TSESelectionChangeEvent event) { refresh(); }
    private void refresh() {
        StringBuilder sb = new StringBuilder();
        if (null != canvas.getGraph()) {
            for (Object o : canvas.getGraph().selectedNodes()) {
                TSENode n = (TSENode) o;
                sb.append(n.getTagString().replace('\n', ' ')).append("  centre ").append(n.getCenter())
                  .append("  size ").append((int) n.getWidth()).append('x').append((int) n.getHeight()).append('\n');
            }
            for (Object o : canvas.getGraph().selectedEdges()) {
                TSEEdge e = (TSEEdge) o;
                sb.append(e.getSourceNode().getTagString().replace('\n', ' ')).append(" -> ")
                  .append(e.getTargetNode().getTagString().replace('\n', ' ')).append('\n');
            }
        }
        text.setText(sb.toString());
    }
}
