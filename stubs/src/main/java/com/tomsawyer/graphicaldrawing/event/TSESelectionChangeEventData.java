// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.event;

import com.tomsawyer.util.event.TSSingleEventData;

public class TSESelectionChangeEventData extends TSSingleEventData {
    public TSESelectionChangeEventData(Object source, boolean selected) { super(source, Boolean.valueOf(selected)); }
    public boolean isSelected() { return ((Boolean) getNewObject()).booleanValue(); }
}
