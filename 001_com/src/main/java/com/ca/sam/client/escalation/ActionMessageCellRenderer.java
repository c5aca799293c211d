/*
 * Table cell renderer that shows a "more" link for message cells and opens the full text in a
 * separate window when the link is used. displayLink shows the link only for non-empty text that
 * has a non-empty tooltip. The renderer itself returns no tooltip to the table.
 */
package com.ca.sam.client.escalation;

import com.rendato.spectrum.app.swing.table.render.AttributeTableLinkCellRenderer;
import com.rendato.spectrum.app.swing.util.ComponentUtils;
import com.rendato.spectrum.app.swing.util.HyperlinkHandler;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.DDialog;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.util.resource.ResourceManager;

import java.awt.Component;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public class ActionMessageCellRenderer extends AttributeTableLinkCellRenderer {
    private static final long serialVersionUID = 1L;


    public static class MessageHyperlinkHandler implements HyperlinkHandler {

        /**
         * Reads the text from attribute 4 of the render context and shows it read-only in a
         * scrollable, non-modal dialog centred on the source's window.
         */
        public void hyperlinkActivated(Component source, RenderContext context, Point point) {
            Window parent = SwingUtilities.getWindowAncestor(source);
            String text = (String) context.getAttrValue(4);

            JDialog d = new DDialog(parent, ResourceManager.getString("com.ca.sam.client.escalation.MessageColumn"), false);

            JTextPane textPane = new JTextPane();
            textPane.setText(text);
            // Moves the caret to the start so the dialog opens scrolled to the top rather than the
            // end of long text.
            textPane.setCaretPosition(0);
            textPane.setEditable(false);

            JScrollPane scrollPane = new JScrollPane(textPane);

            ComponentUtils.setPreferredSize(scrollPane, textPane, 30, 80);
            d.getContentPane().add(scrollPane);

            d.pack();
            d.setLocationRelativeTo(parent);
            d.setVisible(true);

        }
    }


    public ActionMessageCellRenderer() {
        super();
        // The handler is referred to by its class name string joined with the MORE label by a
        // semicolon, so renaming or moving MessageHyperlinkHandler changes this link info.
        setLinkInfo(MessageHyperlinkHandler.class.getName() + ";" + StandardLabels.MORE);
    }

    /**
     * Calls super.getToolTipText directly because this class's own override always returns null;
     * the link appears only when both the cell text and that tooltip are non-empty.
     */
    protected boolean displayLink(JTable table, Object value, int row, int column) {
        String text = getText();
        String toolTipText = null;
        return (text != null && text.length() > 0) && (toolTipText = super.getToolTipText(null)) != null && toolTipText.length() > 0;
    }

    /**
     * Returning null for every event keeps the table from showing this cell's tooltip.
     */
    public String getToolTipText(MouseEvent event) {
        return null;
    }

}
