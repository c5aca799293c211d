// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.graphicaldrawing.event;

import com.tomsawyer.drawing.event.TSDrawingChangeEvent;
import com.tomsawyer.graph.event.TSGraphChangeEvent;
import com.tomsawyer.graph.event.TSVetoableGraphChangeListener;
import com.tomsawyer.util.event.TSEvent;
import java.util.ArrayList;
import java.util.List;

/** Keeps listeners by kind of event, each with a mask of the event types it wants. */
public class TSEEventManager implements java.io.Serializable {
    private static final String SEL = "selection", GRAPH = "graph", DRAW = "drawing", VIEW = "viewport", OTHER = "other";
    private static class Reg implements java.io.Serializable {
        final String kind; final Object listener; long mask;
        Reg(String kind, Object listener, long mask) { this.kind = kind; this.listener = listener; this.mask = mask; }
    }
    private final List<Reg> regs = new ArrayList<Reg>();

    private void add(String kind, Object listener, long mask) {
        for (Reg r : regs) if (r.kind.equals(kind) && r.listener == listener) { r.mask |= mask; return; }
        regs.add(new Reg(kind, listener, mask));
    }
    private void remove(String kind, Object listener, long mask) {
        for (Reg r : new ArrayList<Reg>(regs))
            if (r.kind.equals(kind) && (null == listener || r.listener == listener)) {
                r.mask &= ~mask;
                if (0 == r.mask) regs.remove(r);
            }
    }
    /**
     * The source argument is ignored in this stub, so a listener hears events of its kind from
     * every source, unlike the library, which registers the listener for events from the given
     * source only.
     */
    public void addSelectionChangeListener(Object source, Object listener) { add(SEL, listener, -1L); }
    public void removeSelectionChangeListener(Object source, Object listener) { remove(SEL, listener, -1L); }
    public void removeAllSelectionChangeListeners(Object source) { remove(SEL, null, -1L); }
    public void addGraphChangeListener(Object source, Object listener) { add(GRAPH, listener, -1L); }
    public void removeGraphChangeListener(Object source, Object listener, long mask) { remove(GRAPH, listener, mask); }
    public void removeAllGraphChangeListeners(Object source) { remove(GRAPH, null, -1L); }
    public void addDrawingChangeListener(Object source, Object listener) { add(DRAW, listener, -1L); }
    public void removeDrawingChangeListener(Object source, Object listener, long mask) { remove(DRAW, listener, mask); }
    public void addViewportChangeListener(Object source, Object listener, long mask) { add(VIEW, listener, mask); }
    public void addComplexityChangeListener(Object source, Object listener) { add(OTHER, listener, -1L); }
    public void addServiceInputChangeListener(Object source, Object listener) { add(OTHER, listener, -1L); }
    public void addConstraintChangeListener(Object source, Object listener) { add(OTHER, listener, -1L); }
    public void addPropertyChangeListener(Object source, Object listener) { add(OTHER, listener, -1L); }
    public void removeListener(Object listener) { for (Reg r : new ArrayList<Reg>(regs)) if (r.listener == listener) regs.remove(r); }

    private static String kindOf(TSEvent e) {
        if (e instanceof TSESelectionChangeEvent) return SEL;
        if (e instanceof TSGraphChangeEvent) return GRAPH;
        if (e instanceof TSDrawingChangeEvent) return DRAW;
        if (e instanceof TSEViewportChangeEvent) return VIEW;
        return OTHER;
    }
    /** Asks the vetoable listeners of the event's kind; false as soon as one refuses. */
    public boolean fireVetoable(TSEvent e) {
        String kind = kindOf(e);
        for (Reg r : new ArrayList<Reg>(regs)) {
            if (!r.kind.equals(kind) || 0 == (r.mask & e.getType())) continue;
            if (r.listener instanceof TSEVetoableSelectionChangeListener && e instanceof TSESelectionChangeEvent
                    && !((TSEVetoableSelectionChangeListener) r.listener).selectionChanging((TSESelectionChangeEvent) e)) return false;
            if (r.listener instanceof TSVetoableGraphChangeListener && e instanceof TSGraphChangeEvent
                    && !((TSVetoableGraphChangeListener) r.listener).graphChanging((TSGraphChangeEvent) e)) return false;
        }
        return true;
    }
    /** Tells the listeners of the event's kind that the change happened. */
    public void fire(TSEvent e) {
        String kind = kindOf(e);
        for (Reg r : new ArrayList<Reg>(regs)) {
            if (!r.kind.equals(kind) || 0 == (r.mask & e.getType())) continue;
            Object l = r.listener;
            if (e instanceof TSESelectionChangeEvent && l instanceof TSESelectionChangeListener)
                ((TSESelectionChangeListener) l).selectionChanged((TSESelectionChangeEvent) e);
            else if (l instanceof TSEAnyChangeAdapter) {
                TSEAnyChangeAdapter a = (TSEAnyChangeAdapter) l;
                if (e instanceof TSGraphChangeEvent) a.graphChanged((TSGraphChangeEvent) e);
                else if (e instanceof TSDrawingChangeEvent) a.drawingChanged((TSDrawingChangeEvent) e);
                else if (e instanceof TSEViewportChangeEvent) a.viewportChanged((TSEViewportChangeEvent) e);
                else a.anyChange(e);
            }
        }
    }
}
