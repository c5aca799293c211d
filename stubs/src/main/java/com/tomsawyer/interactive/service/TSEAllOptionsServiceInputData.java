// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.interactive.service;

import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import java.util.HashMap;
import java.util.Map;

/** Layout options of one graph manager, filled through the layout input tailors. */
public class TSEAllOptionsServiceInputData implements java.io.Serializable {
    private TSEGraphManager graphManager;
    private final Map<String, Object> options = new HashMap<String, Object>();
    public TSEAllOptionsServiceInputData(TSEGraphManager graphManager) { this.graphManager = graphManager; }
    public TSEGraphManager getGraphManager() { return graphManager; }
    public void setGraphManager(TSEGraphManager gm) { graphManager = gm; }
    public Object getOption(String name) { return options.get(name); }
    public void setOption(String name, Object value) { options.put(name, value); }
}
