// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.application.swing.inspector;

import java.awt.Frame;
import com.tomsawyer.application.swing.docking.TSEDockableDialog;

/** A window holding the inspector. */
public class TSEInspectorWindow extends TSEDockableDialog {
    private static final long serialVersionUID = 1L;
    public static final int WIDTH = 280, HEIGHT = 320;
    private final TSEInspector inspector;
    public TSEInspectorWindow(Frame owner, String title, TSEInspector inspector) {
        super(owner, title, false);
        this.inspector = inspector;
        getContentPane().add(inspector);
        setSize(WIDTH, HEIGHT);
    }
    public TSEInspector getInspector() { return inspector; }
}
