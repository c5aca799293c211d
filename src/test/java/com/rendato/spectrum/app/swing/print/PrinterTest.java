/*
 * Gets a Printable for a JTable from Printer.getJTablePrintable, passing a title, an options map
 * and a boolean that the second test sets after selecting a row. It then drives the Printable as a
 * print job would, printing page index 0 and then 1 into an offscreen page. The second test only
 * builds the Printable, three times, and compares the column model's listener count before and
 * after.
 */
package com.rendato.spectrum.app.swing.print;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;

import org.junit.jupiter.api.Test;

/**
 * A table's printable prints its pages, on white when asked, and gives the table its colours back.
 */
class PrinterTest {

    @Test
    void printsATable() throws Exception {
        JTable table = new JTable(new Object[][] { { "a", 1 }, { "b", 2 } }, new Object[] { "name", "value" });
        // Sized by hand because the table is never put in a window; the preferred height lets both
        // rows be painted.
        table.setSize(300, table.getPreferredSize().height);
        table.setBackground(Color.YELLOW);
        // Copied into a HashMap so the extra option goes on top of the shared WHITE_BG_OPTION_MAP
        // without changing it.
        Map<String, Boolean> options = new HashMap<String, Boolean>(Printer.WHITE_BG_OPTION_MAP);
        options.put(PrintableComponent.FORCE_BG_TO_WHITE, Boolean.TRUE);

        Printable p = Printer.getJTablePrintable(table, "Models", options, false);

        // 612 by 792 is the default PageFormat's paper size in points.
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        // Page 0 exists and page 1 does not: two rows fit on one page.
        assertEquals(Printable.PAGE_EXISTS, p.print(g, new PageFormat(), 0));
        assertEquals(Printable.NO_SUCH_PAGE, p.print(g, new PageFormat(), 1));
        g.dispose();
        // The yellow set before printing is back afterwards, even though white was forced for the
        // page.
        assertEquals(Color.YELLOW, table.getBackground());
    }

    @Test
    void printingSelectedRowsLeavesNoListenerOnTheColumns() throws Exception {
        JTable table = new JTable(new Object[][] { { "a", 1 }, { "b", 2 } }, new Object[] { "name", "value" });
        table.setSize(300, table.getPreferredSize().height);
        table.setRowSelectionInterval(1, 1);
        DefaultTableColumnModel columns = (DefaultTableColumnModel) table.getColumnModel();
        // Taken before the builds, so any listener added while building and not removed raises the
        // count after three builds.
        int listeners = columns.getColumnModelListeners().length;

        for (int i = 0; i < 3; i++) {
            Printer.getJTablePrintable(table, "Models", Printer.WHITE_BG_OPTION_MAP, true);
        }

        assertEquals(listeners, columns.getColumnModelListeners().length);
    }
}
