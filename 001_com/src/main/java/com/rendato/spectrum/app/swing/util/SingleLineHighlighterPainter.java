package com.rendato.spectrum.app.swing.util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.View;

/**
 * Paints a highlight as whole lines: a band the full width of the text component from the top of
 * the line where the highlight starts to the bottom of the line of its last character. The diff
 * panel marks added, removed and changed lines this way, and the maskable pane its masked lines.
 */
public class SingleLineHighlighterPainter extends DefaultHighlighter.DefaultHighlightPainter {

    public SingleLineHighlighterPainter(Color color) {
        super(color);
    }

    public void paint(Graphics g, int p0, int p1, Shape bounds, JTextComponent c) {
        try {
            Rectangle first = c.modelToView(p0);
            Rectangle last = c.modelToView(Math.max(p0, p1 - 1));
            if (first == null || last == null) {
                return;
            }
            g.setColor(getColor() == null ? c.getSelectionColor() : getColor());
            int bottom = last.y + last.height;
            g.fillRect(0, first.y, c.getWidth(), bottom - first.y);
        } catch (BadLocationException e) {
            // nothing to paint for a range outside the document
        }
    }

    public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c, View view) {
        // A layered highlighter paints each line's part in turn; the first part paints the band.
        if (offs0 > c.getDocument().getLength()) {
            return null;
        }
        paint(g, offs0, offs1, bounds, c);
        try {
            Rectangle r = c.modelToView(offs0);
            return (r == null) ? null : new Rectangle(0, r.y, c.getWidth(), r.height);
        } catch (BadLocationException e) {
            return null;
        }
    }
}
