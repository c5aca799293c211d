// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.canvas.printer;

import com.tomsawyer.drawing.geometry.TSConstRect;
import com.tomsawyer.graphicaldrawing.TSEGraph;
import com.tomsawyer.graphicaldrawing.TSEGraphManager;
import com.tomsawyer.graphicaldrawing.TSTransform;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.util.preference.TSPreferenceData;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/** Prints the main graph of a graph manager on one page through java.awt.print. */
public class TSPrinterCanvas implements Printable {
    private final TSEGraphManager graphManager;
    private TSPreferenceData preferenceData = new TSPreferenceData();

    public TSPrinterCanvas(TSEGraphManager graphManager) { this.graphManager = graphManager; }
    public void setPreferenceData(TSPreferenceData data) { preferenceData = data; }
    public TSPreferenceData getPreferenceData() { return preferenceData; }

    /** Asks for a printer and prints; nothing happens when the user cancels. */
    public void print() throws PrinterException {
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        if (job.printDialog()) job.print();
    }
    public int print(Graphics graphics, PageFormat page, int pageIndex) {
        if (pageIndex > 0 || graphManager.getGraphSet().isEmpty()) return NO_SUCH_PAGE;
        paintPage((Graphics2D) graphics, (int) page.getImageableX(), (int) page.getImageableY(),
                (int) page.getImageableWidth(), (int) page.getImageableHeight());
        return PAGE_EXISTS;
    }
    /** The graph fitted into the rectangle, with an optional border. */
    public void paintPage(Graphics2D g, int x, int y, int w, int h) {
        TSEGraph graph = graphManager.getGraphSet().get(0);
        TSConstRect b = graph.getBounds();
        double scale = Math.min(1.0, Math.min(w / Math.max(b.getWidth() + 40, 1), h / Math.max(b.getHeight() + 60, 1)));
        Graphics2D pg = (Graphics2D) g.create(x, y, w, h);
        TSTransform t = new TSTransform(scale, b.getLeft() - 20, b.getTop() + 20);
        TSSwingCanvas.paintGraph(pg, t, graph, preferenceData, w, h, Boolean.TRUE.equals(preferenceData.getOption("print.background")));
        if (Boolean.TRUE.equals(preferenceData.getOption("print.border"))) { pg.setColor(Color.black); pg.drawRect(0, 0, w - 1, h - 1); }
        pg.dispose();
    }
}
