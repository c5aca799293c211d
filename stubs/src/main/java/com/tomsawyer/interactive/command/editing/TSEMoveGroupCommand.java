// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.command.editing;

import com.tomsawyer.drawing.geometry.TSConstPoint;
import com.tomsawyer.graphicaldrawing.TSENode;
import com.tomsawyer.interactive.command.TSCommand;
import java.util.ArrayList;
import java.util.List;

/** Moves the given nodes by the vector from start to finish. */
public class TSEMoveGroupCommand extends TSCommand {
    private final List<TSENode> nodes = new ArrayList<TSENode>();
    private final double dx, dy;

    @SuppressWarnings("unchecked")
    public TSEMoveGroupCommand(List<?> graphs, List<?> nodes, List<?> edgeLabels, List<?> nodeLabels, List<?> pathNodes,
                               List<?> connectors, List<?> connectorLabels, TSConstPoint start, TSConstPoint finish) {
        if (null != nodes) this.nodes.addAll((List<TSENode>) nodes);
        dx = finish.getX() - start.getX();
        dy = finish.getY() - start.getY();
    }
    private void move(double mx, double my) {
        for (TSENode n : nodes) n.setCenter(n.getCenterX() + mx, n.getCenterY() + my);
    }
    protected void doAction() throws Throwable { move(dx, dy); }
    protected void undoAction() throws Throwable { move(-dx, -dy); }
}
