/*
 * Draws straight lines with a PenStroke, either as one solid line or as an etched pair of parallel
 * lines, depending on the pen's 3D effect code. The Line2D overload rounds the endpoints to ints
 * and hands off to the int overload, which saves and restores the stroke and color around the
 * drawing.
 */
package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.awt.stroke.PenStroke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 *
 * Class collects utility methods related to lines, in particular allows for drawing a line.
 */
public class LineUtil {
    /** Class dont need to be instantiated.. all methods are static. */
    private LineUtil() {
    }

    /** Draws a line with the PenStroke. */
    public static void drawLine(Graphics g, PenStroke pen, Line2D line, Color color) {
        // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2.
        int x1 = (int) Math.round(line.getX1());
        int y1 = (int) Math.round(line.getY1());
        int x2 = (int) Math.round(line.getX2());
        int y2 = (int) Math.round(line.getY2());
        drawLine(g, x1, y1, x2, y2, color, pen);
    }

    /** Draws a line with the PenStroke. */
    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, Color color, PenStroke pen) {

        // A null pen draws nothing. For effects 6 and 7, color must be non-null, since brighter
        // and darker are called on it.
        if (pen == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Stroke orig_stroke = g2d.getStroke();
        Color orig_color = g2d.getColor();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(pen);
        g2d.setColor(color);
        int effect = pen.get3Deffect();
        // Effect 0 and any code other than 1, 6, 7, 8 and 9 draw nothing. Code 7 puts the brighter
        // shade first; code 6 puts the darker shade first.
        if (effect != 0) {
            switch (effect) {
                case 1:
                case 8:
                case 9:
                    g2d.drawLine(x1, y1, x2, y2);
                    break;
                case 7:
                    Paint upperLeftPaint = color.brighter();
                    Paint lowerRightPaint = color.darker();
                    LineUtil.drawEtchedBorder(g2d, pen, x1, y1, x2, y2, upperLeftPaint, lowerRightPaint);
                    break;
                case 6:
                    upperLeftPaint = color.darker();
                    lowerRightPaint = color.brighter();
                    LineUtil.drawEtchedBorder(g2d, pen, x1, y1, x2, y2, upperLeftPaint, lowerRightPaint);
                    break;
                default:
                    break;
            }
        }
        g2d.setStroke(orig_stroke);
        g2d.setColor(orig_color);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /** Draw Etched in/out borders. */
    private static void drawEtchedBorder(Graphics2D g2d, PenStroke pen, int x1, int y1, int x2, int y2, Paint upperLeftPaint, Paint lowerRightPaint) {
        g2d.setPaint(upperLeftPaint);
        g2d.drawLine(x1, y1, x2, y2);

        g2d.setPaint(lowerRightPaint);
        int strokeWidth = (int) pen.getLineWidth();
        // The second line is shifted by one full stroke width: right for a vertical line, down for
        // a horizontal one. A 2-pixel horizontal line at y=5 therefore gets its partner at y=7. A
        // diagonal line is not shifted, so the second paint covers the first.
        if (x1 == x2) {
            // for a vertical line
            x1 = x1 + strokeWidth;
            x2 = x2 + strokeWidth;
        } else if (y1 == y2) {
            // for a horizontal line
            y1 = y1 + strokeWidth;
            y2 = y2 + strokeWidth;
        }
        g2d.drawLine(x1, y1, x2, y2);
    }
}
