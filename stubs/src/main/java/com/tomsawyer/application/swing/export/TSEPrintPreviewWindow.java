// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.application.swing.export;

import com.tomsawyer.canvas.printer.TSPrinterCanvas;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.util.preference.TSPreferenceData;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modal preview of the printed page at a chosen scale, with "print", "print setup" and "close"
 * buttons; each button's action command reaches actionPerformed.
 */
public class TSEPrintPreviewWindow extends JDialog implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final int PAGE_W = 612, PAGE_H = 792;
    private final TSSwingCanvas canvas;
    private final TSPreferenceData data = new TSPreferenceData();
    private double scale = 1.0;
    private final JComponent page = new JComponent() {
        private static final long serialVersionUID = 1L;
        public Dimension getPreferredSize() { return new Dimension((int) (PAGE_W * scale), (int) (PAGE_H * scale)); }
        protected void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setColor(Color.white);
            g2.fillRect(0, 0, getWidth(), getHeight());
            g2.scale(scale, scale);
            TSPrinterCanvas pc = new TSPrinterCanvas(canvas.getGraphManager());
            pc.setPreferenceData(data);
            pc.paintPage(g2, 36, 36, PAGE_W - 72, PAGE_H - 72);
            g2.dispose();
        }
    };

    public TSEPrintPreviewWindow(Frame owner, String title, TSSwingCanvas canvas, int initialScaleIndex, int[] zoomScales) {
        super(owner, title, true);
        this.canvas = canvas;
        data.copyAllOptions(canvas.getPreferenceData());
        JPanel bar = new JPanel();
        final JComboBox<Integer> zoom = new JComboBox<Integer>();
        for (int z : zoomScales) zoom.addItem(z);
        // The initialScaleIndex argument is ignored in this stub, so the preview always opens at
        // the first zoom entry, while the library's window opens at the entry of that index.
        if (zoomScales.length > 0) scale = zoomScales[0] / 100.0;
        zoom.addActionListener(e -> { scale = ((Integer) zoom.getSelectedItem()) / 100.0; page.revalidate(); page.repaint(); });
        bar.add(zoom);
        for (String cmd : new String[] {"print", "print setup", "close"}) {
            JButton b = new JButton(cmd);
            b.setActionCommand(cmd);
            b.addActionListener(this);
            bar.add(b);
        }
        getContentPane().add(bar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(page), BorderLayout.CENTER);
        setSize(700, 800);
        setLocationRelativeTo(owner);
    }
    public TSPreferenceData getPreferenceData() { return data; }
    public void actionPerformed(ActionEvent event) {
        String cmd = event.getActionCommand();
        if ("print".equals(cmd)) {
            TSPrinterCanvas pc = new TSPrinterCanvas(canvas.getGraphManager());
            pc.setPreferenceData(data);
            try { pc.print(); } catch (Exception ex) { ex.printStackTrace(); }
            dispose();
        } else if ("print setup".equals(cmd)) {
            TSEPrintSetupDialog dlg = new TSEPrintSetupDialog((Frame) getOwner(), getTitle(), canvas);
            dlg.setVisible(true);
            if (dlg.getReturnValue()) { data.copyAllOptions(dlg.getPreferenceData()); page.repaint(); }
        } else if ("close".equals(cmd)) {
            dispose();
        }
    }
}
