// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.application.swing.overview;

import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.interactive.swing.TSSwingCanvasPool;
import java.awt.Dimension;
import java.awt.Frame;
import javax.swing.JDialog;
import javax.swing.Timer;

/** A window with the overview of a canvas; it refreshes twice a second while shown. */
public class TSEOverviewWindow extends JDialog {
    private static final long serialVersionUID = 1L;
    private final TSEOverviewComponent overview = new TSEOverviewComponent();
    private final Timer timer = new Timer(500, e -> { if (isVisible()) overview.repaint(); });
    private Dimension dockedSize;

    public TSEOverviewWindow(Frame owner, String title, TSSwingCanvasPool pool) {
        super(owner, title, false);
        init(pool.getActiveCanvas());
    }
    public TSEOverviewWindow(JDialog owner, String title, TSSwingCanvas canvas) {
        super(owner, title, false);
        init(canvas);
    }
    private void init(TSSwingCanvas canvas) {
        getContentPane().add(overview);
        overview.setCanvas(canvas);
        setSize(200, 160);
        timer.start();
    }
    public void setCanvas(TSSwingCanvas canvas) { overview.setCanvas(canvas); }
    public TSEOverviewComponent getOverviewComponent() { return overview; }
    public void setDockedSize(Dimension d) { dockedSize = d; }
    public Dimension getDockedSize() { return dockedSize; }
    public void dispose() { timer.stop(); super.dispose(); }
}
