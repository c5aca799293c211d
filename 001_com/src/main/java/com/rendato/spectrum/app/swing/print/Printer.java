/*
 * Builds Printables for tables, editor and text panes and whole components. Each public builder
 * picks what to print (for tables and panes, a copy holding only the selection when asked), takes
 * a Printable from Swing or makes a one-page scaled one, and hands it to whiteBackground. That
 * wrapper is added only when the options map has FORCE_BG_TO_WHITE set to true. A null options map
 * turns every option off.
 */
package com.rendato.spectrum.app.swing.print;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.JTextComponent;

/**
 * Builds the Printables the print dialog prints for tables, text panes and whole components.
 * The options are the dialog's check boxes: FORCE_BG_TO_WHITE prints on a white background,
 * SCALE_WIDTH_TO_FIT shrinks a table to the page width; a scaled component always fits the page.
 */
public class Printer {

    /**
     * The options of a component that can be printed on a white background (off by default).
     */
    public static final Map<String, Boolean> WHITE_BG_OPTION_MAP;
    static {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        map.put(PrintableComponent.FORCE_BG_TO_WHITE, Boolean.FALSE);
        // Read only, so a caller wanting other values builds its own map.
        WHITE_BG_OPTION_MAP = Collections.unmodifiableMap(map);
    }

    private Printer() {
    }

    /**
     * @param title the page header, or null for none
     * @param selectedOnly print only the selected rows
     */
    public static Printable getJTablePrintable(JTable table, String title, Map<String, Boolean> options,
            boolean selectedOnly) {
        JTable printTable = table;
        if (selectedOnly) {
            // The copy shares the table's model and column model, so it prints the same cells and
            // column order.
            printTable = new JTable(table.getModel(), table.getColumnModel());
            // The new table and its header register with the shared column model; removing them
            // leaves the copy unattached to the table on screen.
            table.getColumnModel().removeColumnModelListener(printTable);
            table.getColumnModel().removeColumnModelListener(printTable.getTableHeader());
            // Keeps the shared columns from being rebuilt from the model.
            printTable.setAutoCreateColumnsFromModel(false);
            printTable.setFont(table.getFont());
            printTable.setRowHeight(table.getRowHeight());
            final java.util.Set<Integer> rows = new java.util.HashSet<Integer>();
            for (int viewRow : table.getSelectedRows()) {
                // The row filter sees model indices, so view rows are converted; in a sorted view,
                // row 0 may be model row 5.
                rows.add(table.convertRowIndexToModel(viewRow));
            }
            // With no sort keys set, the selected rows print in model order.
            TableRowSorter<TableModel> sorter = new TableRowSorter<TableModel>(table.getModel());
            sorter.setRowFilter(new RowFilter<TableModel, Integer>() {
                public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
                    return rows.contains(entry.getIdentifier());
                }
            });
            printTable.setRowSorter(sorter);
            // The copy sits in no container, so it needs a size to lay out; it takes the table's
            // width and its own preferred height.
            printTable.setSize(table.getWidth(), printTable.getPreferredSize().height);
        }
        JTable.PrintMode mode = isOn(options, PrintableComponent.SCALE_WIDTH_TO_FIT)
            ? JTable.PrintMode.FIT_WIDTH : JTable.PrintMode.NORMAL;
        // Swing passes the page number as argument 0 of the footer, which prints as "- 3 -".
        Printable p = printTable.getPrintable(mode, header(title), footer());
        return whiteBackground(printTable, p, options);
    }

    public static Printable getJEditorPanePrintable(JEditorPane pane, String title, Map<String, Boolean> options,
            boolean selectedOnly) {
        JTextComponent printPane = pane;
        if (selectedOnly) {
            // A plain text copy of the selection, so the pane's markup does not print.
            JEditorPane copy = new JEditorPane("text/plain", pane.getSelectedText());
            copy.setFont(pane.getFont());
            printPane = copy;
        }
        return textPrintable(printPane, title, options);
    }

    public static Printable getJTextPanePrintable(JTextPane pane, String title, Map<String, Boolean> options,
            boolean selectedOnly) {
        JTextComponent printPane = pane;
        if (selectedOnly) {
            JTextPane copy = new JTextPane();
            copy.setFont(pane.getFont());
            copy.setText(pane.getSelectedText());
            printPane = copy;
        }
        return textPrintable(printPane, title, options);
    }

    /**
     * Prints the component as it is painted, on one page, scaled down to the printable area (never
     * up), with the title above it.
     */
    public static Printable getScaledComponentPrintable(final Component c, final String title,
            final Map<String, Boolean> options) {
        Printable p = new Printable() {
            public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
                // Everything fits one page, so any later page index ends the job.
                if (pageIndex > 0) {
                    return NO_SUCH_PAGE;
                }
                // A copy of the Graphics, so translate and scale do not reach the caller's
                // Graphics; it is disposed in finally.
                Graphics2D g2 = (Graphics2D) g.create();
                try {
                    g2.translate(pf.getImageableX(), pf.getImageableY());
                    double height = pf.getImageableHeight();
                    if (title != null) {
                        int lineHeight = g2.getFontMetrics().getHeight();
                        g2.setColor(Color.BLACK);
                        g2.drawString(title, 0, g2.getFontMetrics().getAscent());
                        // The title takes two lines; with an imageable height of 648 and a line
                        // height of 15, 618 is left for the component.
                        g2.translate(0, lineHeight * 2);
                        height -= lineHeight * 2;
                    }
                    int w = Math.max(1, c.getWidth());
                    int h = Math.max(1, c.getHeight());
                    // Uses the smaller of the two ratios, capped at 1; a 1200 by 800 component on
                    // a 468 by 618 area scales by min(0.39, 0.77) = 0.39.
                    double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / w, height / h));
                    g2.scale(scale, scale);
                    c.printAll(g2);
                } finally {
                    g2.dispose();
                }
                return PAGE_EXISTS;
            }
        };
        return whiteBackground(c, p, options);
    }

    private static Printable textPrintable(JTextComponent pane, String title, Map<String, Boolean> options) {
        return whiteBackground(pane, pane.getPrintable(header(title), footer()), options);
    }

    private static boolean isOn(Map<String, Boolean> options, String key) {
        // A missing key or a false value counts as off.
        return options != null && Boolean.TRUE.equals(options.get(key));
    }

    private static MessageFormat header(String title) {
        // quoted, so braces and apostrophes in the title print as they are
        return (title == null) ? null : new MessageFormat("'" + title.replace("'", "''") + "'");
    }

    private static MessageFormat footer() {
        return new MessageFormat("- {0} -");
    }

    /**
     * With FORCE_BG_TO_WHITE on, the component (and a JTable's header) paints white while each
     * page prints, and gets its own colours back after.
     */
    private static Printable whiteBackground(final Component c, final Printable p, Map<String, Boolean> options) {
        if (!isOn(options, PrintableComponent.FORCE_BG_TO_WHITE)) {
            return p;
        }
        return new Printable() {
            public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
                // Colours are swapped on each call to print and restored in finally, even when
                // printing throws.
                Color bg = c.getBackground();
                c.setBackground(Color.WHITE);
                // Only a JTable has a header to whiten as well.
                Component header = (c instanceof JTable) ? ((JTable) c).getTableHeader() : null;
                Color headerBg = (header != null) ? header.getBackground() : null;
                if (header != null) {
                    header.setBackground(Color.WHITE);
                }
                try {
                    return p.print(g, pf, pageIndex);
                } finally {
                    c.setBackground(bg);
                    if (header != null) {
                        header.setBackground(headerBg);
                    }
                }
            }
        };
    }
}
