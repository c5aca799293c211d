// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.application.swing.docking;

import java.awt.Dimension;
import java.awt.Frame;
import javax.swing.JDialog;

/** A tool window beside the application frame. */
public class TSEDockableDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private Dimension dockedSize;
    public TSEDockableDialog(Frame owner, String title, boolean modal) { super(owner, title, modal); }
    /** The size the window takes when docked again. */
    public void setDockedSize(Dimension d) { dockedSize = d; }
    public Dimension getDockedSize() { return dockedSize; }
}
