/*
 * A small form holding a bold, tooltip-carrying host-name label beside a 40-column text field,
 * laid out with 10-pixel margins around preferred-size cells; getHostName hands back the field
 * text as typed.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.JCommonLabel;
import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.spectrum.app.swing.layout.TableLayout;
import com.rendato.util.resource.ResourceManager;

import java.awt.Font;

import javax.swing.JTextField;

public class EventExportPanel extends JCommonPanel {
    private static final long serialVersionUID = 1L;
    private static final int  BORDER = 10;
    // -2.0 is the preferred size in TableLayout
    final double[][]      SIZES        = { { BORDER, -2.0, BORDER, -2.0, BORDER },
            { BORDER, -2.0, BORDER } };

    private JTextField        hostText;

    public EventExportPanel() {
        setLayout(new TableLayout(SIZES));

        JCommonLabel hostLabel = new JCommonLabel(ResourceManager.getString(EventExportPanel.class, "HostName"));
        Font boldFont = hostLabel.getFont().deriveFont(Font.BOLD);
        hostLabel.setFont(boldFont);
        hostLabel.setToolTipText(ResourceManager.getString(EventExportPanel.class, "HostNameTT"));
        // Columns and rows 1 and 3 are the preferred-size cells between the border cells, so label
        // and field sit side by side in row 1.
        add(hostLabel, "1,1");

        hostText = new JTextField(40);
        hostText.setText("");
        add(hostText, "3,1");
    }

    /**
     * Text is returned untrimmed; the export dialog in the tab panel rejects blank values.
     */
    public String getHostName() {
        return hostText.getText();
    }
}
