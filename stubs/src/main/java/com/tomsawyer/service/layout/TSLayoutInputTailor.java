// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.service.layout;

import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.interactive.service.TSEAllOptionsServiceInputData;
import java.util.ArrayList;
import java.util.List;

/** Writes general layout options and constraints into the input data. */
public class TSLayoutInputTailor {
    protected final TSEAllOptionsServiceInputData data;
    public TSLayoutInputTailor(TSEAllOptionsServiceInputData data) { this.data = data; }
    public void setGraphManager(TSEGraphManager gm) { data.setGraphManager(gm); }
    public void setBundleOppositeMultiEdges(boolean b) { data.setOption("layout.bundleOppositeMultiEdges", b); }
    public void setPerformLabeling(boolean b) { data.setOption("layout.performLabeling", b); }
    public void addAlignmentConstraint(List<?> nodes, int alignment, int orientation, int priority) { constraints().add(new Object[] {"align", new ArrayList<Object>(nodes), alignment, orientation, priority}); }
    public void addSequenceConstraint(List<?> nodes, int direction, double spacing, int priority) { constraints().add(new Object[] {"sequence", new ArrayList<Object>(nodes), direction, spacing, priority}); }
    public void removeAllConstraints() { constraints().clear(); }
    @SuppressWarnings("unchecked")
    public List<Object[]> constraints() {
        List<Object[]> list = (List<Object[]>) data.getOption("layout.constraints");
        if (null == list) { list = new ArrayList<Object[]>(); data.setOption("layout.constraints", list); }
        return list;
    }
}
