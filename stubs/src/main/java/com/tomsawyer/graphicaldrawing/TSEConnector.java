// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing;

public class TSEConnector {
    private boolean selected;
    public boolean isSelected() { return selected; }
    public void setSelected(boolean b) { selected = b; }
}
