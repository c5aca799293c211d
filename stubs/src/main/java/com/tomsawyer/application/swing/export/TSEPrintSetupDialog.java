// Stand-in for the graph-drawing library class of this name: a plain implementation written
// from the calls this project makes, so the topology chart can run.
package com.tomsawyer.application.swing.export;

import com.tomsawyer.canvas.printer.TSPrinterCanvasPreferenceTailor;
import com.tomsawyer.interactive.swing.TSSwingCanvas;
import com.tomsawyer.util.preference.TSPreferenceData;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

/** Modal choice of the print options; getReturnValue tells whether the user chose OK. */
public class TSEPrintSetupDialog extends JDialog {
    private static final long serialVersionUID = 1L;
    private static final String[][] OPTIONS = {{"print.background", "Print background"}, {"print.border", "Print border"},
            {"print.caption", "Print caption"}, {"print.cropMarks", "Print crop marks"}, {"print.grid", "Print grid"}};
    private final TSPreferenceData data = new TSPreferenceData();
    private boolean returnValue;

    public TSEPrintSetupDialog(Frame owner, String title, TSSwingCanvas canvas) {
        super(owner, title, true);
        data.copyAllOptions(canvas.getPreferenceData());
        final TSPrinterCanvasPreferenceTailor tailor = new TSPrinterCanvasPreferenceTailor(data);
        JPanel boxes = new JPanel(new GridLayout(0, 1));
        final JCheckBox[] checks = new JCheckBox[OPTIONS.length];
        for (int i = 0; i < OPTIONS.length; i++) boxes.add(checks[i] = new JCheckBox(OPTIONS[i][1], tailor.isOn(OPTIONS[i][0])));
        JButton ok = new JButton("OK"), cancel = new JButton("Cancel");
        ok.addActionListener(e -> {
            for (int i = 0; i < OPTIONS.length; i++) data.setOption(OPTIONS[i][0], checks[i].isSelected());
            returnValue = true;
            dispose();
        });
        cancel.addActionListener(e -> { returnValue = false; dispose(); });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(boxes, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(owner);
    }
    public boolean getReturnValue() { return returnValue; }
    public TSPreferenceData getPreferenceData() { return data; }
}
