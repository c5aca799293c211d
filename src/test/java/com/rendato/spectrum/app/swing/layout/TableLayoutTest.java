/*
 * Lays out three labels on a 200 by 100 panel and compares their bounds with rectangles worked out
 * from the size arrays.
 */
package com.rendato.spectrum.app.swing.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

/**
 * A panel laid out by TableLayout: fixed, preferred and fill sizes, and cells spanning columns.
 */
class TableLayoutTest {

    @Test
    void laysOutItsCells() {
        // Columns: 10 fixed, the label's preferred 30, and the rest, 200-10-30 = 160. Rows: 20
        // fixed and the remaining 80. The "column,row" cells and the span over columns 0..2 on row
        // 1 give the expected rectangles.
        double[][] sizes = { { 10, TableLayout.PREFERRED, TableLayout.FILL }, { 20, TableLayout.FILL } };
        JPanel panel = new JPanel(new TableLayout(sizes));
        JLabel label = new JLabel("x");
        label.setPreferredSize(new Dimension(30, 5));
        JLabel filler = new JLabel("y");
        JLabel wide = new JLabel("z");
        panel.add(label, "1,0");
        panel.add(filler, "2,0");
        panel.add(wide, new TableLayoutConstraints(0, 1, 2, 1, TableLayout.FULL, TableLayout.FULL));

        panel.setSize(200, 100);
        panel.doLayout();

        assertEquals(new Rectangle(10, 0, 30, 20), label.getBounds());
        assertEquals(new Rectangle(40, 0, 160, 20), filler.getBounds());
        assertEquals(new Rectangle(0, 20, 200, 80), wide.getBounds());
    }
}
