/*
 * Fills rectangles and draws their borders in the styles selected by the pen's effect code,
 * working on integer corners. drawBorder first insets the shape by half the stroke width so the
 * border lies inside it. It then strokes that box or hands it, with a brighter and a darker paint,
 * to one of three helpers. The helpers fill six-point bands along the top-left and bottom-right,
 * and none of them sets the pen as the stroke.
 */
package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.awt.stroke.PenStroke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class RectangleUtil {
    private RectangleUtil() {
    }

    /**
     * Position and size are truncated to int, so a shape at (0.9, 0.9) sized 10.6 fills 10 by 10
     * from (0, 0). A null colour draws nothing, and only the colour is restored afterwards.
     */
    public static void fillRectangle(Graphics g, Rectangle2D shape, Color color) {
        if (color != null) {
            Graphics2D g2d = (Graphics2D) g;
            Color orig_color = g2d.getColor();
            g2d.setColor(color);
            g2d.fillRect((int) shape.getX(), (int) shape.getY(), (int) shape.getWidth(), (int) shape.getHeight());
            g2d.setColor(orig_color);
        }
    }

    /**
     * Example: shape (10, 10, 100, 50) with line width 4 gives the box (12, 12, 96, 46), and a
     * centred stroke of width 4 on that box reaches exactly from 10 to 110. Effect values other
     * than 1 to 9 draw nothing. Pairs 2/3, 4/5 and 6/7 swap which side gets the brighter colour.
     * Only the X scale of the current transform is read, and only the bevel helper uses it.
     */
    public static void drawBorder(Graphics g, PenStroke pen, Rectangle2D shape, Color color) {
        if ((pen != null) && (color != null)) {
            Graphics2D g2d = (Graphics2D) g;

            AffineTransform at = g2d.getTransform();
            double scale = at.getScaleX();

            Stroke orig_stroke = g2d.getStroke();
            Color orig_color = g2d.getColor();

            int strokeWidth = (int) pen.getLineWidth();
            int halfStrokeWidth = (int) (pen.getLineWidth() / 2.0);
            int x = (int) shape.getX() + halfStrokeWidth;
            int y = (int) shape.getY() + halfStrokeWidth;
            int width = (int) shape.getWidth() - strokeWidth;
            int height = (int) shape.getHeight() - strokeWidth;

            int effect = pen.get3Deffect();

            if (effect == 0) {
                // nothing
            } else if ((effect == 1) ||
                    (effect == 8) ||
                    (effect == 9)) {
                g2d.setStroke(pen);
                g2d.setPaint(color);
                g2d.drawRect(x, y, width, height);
            } else if (effect == 2) {
                Paint upperLeftPaint = color.brighter();
                Paint lowerRightPaint = color.darker();
                drawRaiseLowerBorder(g2d, scale, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
            } else if (effect == 3) {
                Paint upperLeftPaint = color.darker();
                Paint lowerRightPaint = color.brighter();
                drawRaiseLowerBorder(g2d, scale, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
            } else if (effect == 4) {
                Paint upperLeftPaint = color.brighter();
                Paint lowerRightPaint = color.darker();
                drawStepBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
            } else if (effect == 5) {
                Paint upperLeftPaint = color.darker();
                Paint lowerRightPaint = color.brighter();
                drawStepBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
            } else if (effect == 6) {
                Paint upperLeftPaint = color.darker();
                Paint lowerRightPaint = color.brighter();
                drawEtchedBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
            } else if (effect == 7) {
                Paint upperLeftPaint = color.brighter();
                Paint lowerRightPaint = color.darker();
                drawEtchedBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
            }
            // Antialiasing is left untouched here.
            g2d.setStroke(orig_stroke);
            g2d.setColor(orig_color);
        }
    }

    /**
     * Fills four bands. The first paint covers the outer half of the border width along top and
     * left, plus the inner half along bottom and right. The second paint covers the opposite
     * halves. Every side therefore shows both colours split at half the stroke width. The bands
     * are measured inward from the box drawBorder already inset.
     */
    private static void drawEtchedBorder(Graphics2D g2d, PenStroke pen, int x, int y, int width, int height,
                                         Paint upperLeftPaint, Paint lowerRightPaint) {
        int strokeWidth = (int) pen.getLineWidth();
        int halfStrokeWidth = strokeWidth / 2;

        g2d.setPaint(upperLeftPaint);

        int endX = x + width;
        int endY = y + height;

        int[] xpoints = new int[6];
        int[] ypoints = new int[6];

        // top half
        xpoints[0] = x;
        ypoints[0] = endY;
        xpoints[1] = x;
        ypoints[1] = y;
        xpoints[2] = endX;
        ypoints[2] = y;
        xpoints[3] = endX - halfStrokeWidth;
        ypoints[3] = y + halfStrokeWidth;
        xpoints[4] = x + halfStrokeWidth;
        ypoints[4] = y + halfStrokeWidth;
        xpoints[5] = x + halfStrokeWidth;
        ypoints[5] = endY - halfStrokeWidth;
        g2d.fillPolygon(xpoints, ypoints, 6);

        xpoints[0] = x + halfStrokeWidth;
        ypoints[0] = endY - halfStrokeWidth;
        xpoints[1] = endX - halfStrokeWidth;
        ypoints[1] = endY - halfStrokeWidth;
        xpoints[2] = endX - halfStrokeWidth;
        ypoints[2] = y + halfStrokeWidth;
        xpoints[3] = endX - strokeWidth;
        ypoints[3] = y + strokeWidth;
        xpoints[4] = endX - strokeWidth;
        ypoints[4] = endY - strokeWidth;
        xpoints[5] = x + strokeWidth;
        ypoints[5] = endY - strokeWidth;
        g2d.fillPolygon(xpoints, ypoints, 6);

        // bottom half
        g2d.setPaint(lowerRightPaint);
        xpoints[0] = x;
        ypoints[0] = endY;
        xpoints[1] = endX;
        ypoints[1] = endY;
        xpoints[2] = endX;
        ypoints[2] = y;
        xpoints[3] = endX - halfStrokeWidth;
        ypoints[3] = y + halfStrokeWidth;
        xpoints[4] = endX - halfStrokeWidth;
        ypoints[4] = endY - halfStrokeWidth;
        xpoints[5] = x + halfStrokeWidth;
        ypoints[5] = endY - halfStrokeWidth;
        g2d.fillPolygon(xpoints, ypoints, 6);

        xpoints[0] = x + halfStrokeWidth;
        ypoints[0] = endY - halfStrokeWidth;
        xpoints[1] = x + halfStrokeWidth;
        ypoints[1] = y + halfStrokeWidth;
        xpoints[2] = endX - halfStrokeWidth;
        ypoints[2] = y + halfStrokeWidth;
        xpoints[3] = endX - strokeWidth;
        ypoints[3] = y + strokeWidth;
        xpoints[4] = x + strokeWidth;
        ypoints[4] = y + strokeWidth;
        xpoints[5] = x + strokeWidth;
        ypoints[5] = endY - strokeWidth;
        g2d.fillPolygon(xpoints, ypoints, 6);
    }

    /**
     * Undoes drawBorder's inset so the bevel spans the whole shape. Nothing is drawn if the box is
     * under 2 device pixels wide or tall, and both sizes are checked with the X scale. Example:
     * box (12, 12, 96, 46) with width 4 becomes (10, 10, 100, 50). At scale 0.5 that is 50 by 25,
     * and the scaled stroke of 2 is not below 1, so filled bands are used.
     */
    protected static void drawRaiseLowerBorder(Graphics2D g2d, double scale, PenStroke pen, int x, int y, int width,
                                               int height, Paint upperLeftPaint,
                                               Paint lowerRightPaint) {
        int strokeWidth = (int) pen.getLineWidth();
        int halfStrokeWidth = (int) (pen.getLineWidth() / 2.0);

        // expand the rectangle
        x -= halfStrokeWidth;
        y -= halfStrokeWidth;
        width += strokeWidth;
        height += strokeWidth;

        int Wscaled = (int) (width * scale);
        int Hscaled = (int) (height * scale);

        if ((Wscaled >= 2) && (Hscaled >= 2)) {
            // When the scaled stroke is under one device pixel, the four edges are drawn as single
            // lines with whatever stroke is already on the graphics.
            if ((strokeWidth * scale) < 1) {
                g2d.setPaint(upperLeftPaint);
                g2d.drawLine(x, y, x + width, y);
                g2d.drawLine(x, y, x, y + height);

                g2d.setPaint(lowerRightPaint);
                g2d.drawLine(x, y + height, x + width, y + height);
                g2d.drawLine(x + width, y + height, x + width, y);
            } else {
                //general size where the scaled strokeWidth is >= 1 pixel
                // upper-left part
                g2d.setPaint(upperLeftPaint);
                int endX = x + width;
                int endY = y + height;

                int[] xpoints = new int[6];
                int[] ypoints = new int[6];

                // The six points trace the outer top-left L and return along its inner edge one
                // stroke width in. The L ends on the diagonals, where it meets the lower-right
                // shape.
                xpoints[0] = x;
                ypoints[0] = endY;
                xpoints[1] = x;
                ypoints[1] = y;
                xpoints[2] = endX;
                ypoints[2] = y;
                xpoints[3] = endX - strokeWidth;
                ypoints[3] = y + strokeWidth;
                xpoints[4] = x + strokeWidth;
                ypoints[4] = y + strokeWidth;
                xpoints[5] = x + strokeWidth;
                ypoints[5] = endY - strokeWidth;
                g2d.fillPolygon(xpoints, ypoints, 6);

                // lower-right part
                g2d.setPaint(lowerRightPaint);
                xpoints[0] = x;
                ypoints[0] = endY;
                xpoints[1] = endX;
                ypoints[1] = endY;
                xpoints[2] = endX;
                ypoints[2] = y;
                xpoints[3] = endX - strokeWidth;
                ypoints[3] = y + strokeWidth;
                xpoints[4] = endX - strokeWidth;
                ypoints[4] = endY - strokeWidth;
                xpoints[5] = x + strokeWidth;
                ypoints[5] = endY - strokeWidth;
                g2d.fillPolygon(xpoints, ypoints, 6);
            }
        }
    }

    /**
     * Draws only the inner band, from half the stroke width to the full width inside the given
     * box. Top and left get the first paint, and bottom and right get the second. The outer half
     * stays unpainted. Example: a box edge at 12 with width 4 gets a band from 14 to 16.
     */
    protected static void drawStepBorder(Graphics2D g2d, PenStroke pen, int x, int y, int width, int height,
                                         Paint upperLeftPaint, Paint lowerRightPaint) {
        int strokeWidth = (int) pen.getLineWidth();
        int halfStrokeWidth = strokeWidth / 2;

        // top half
        g2d.setPaint(upperLeftPaint);
        int endX = x + width;
        int endY = y + height;
        int[] xpoints = new int[6];
        int[] ypoints = new int[6];
        xpoints[0] = x + halfStrokeWidth;
        ypoints[0] = endY - halfStrokeWidth;
        xpoints[1] = x + halfStrokeWidth;
        ypoints[1] = y + halfStrokeWidth;
        xpoints[2] = endX - halfStrokeWidth;
        ypoints[2] = y + halfStrokeWidth;
        xpoints[3] = endX - strokeWidth;
        ypoints[3] = y + strokeWidth;
        xpoints[4] = x + strokeWidth;
        ypoints[4] = y + strokeWidth;
        xpoints[5] = x + strokeWidth;
        ypoints[5] = endY - strokeWidth;
        g2d.fillPolygon(xpoints, ypoints, 6);

        // bottom half
        g2d.setPaint(lowerRightPaint);
        xpoints[0] = x + halfStrokeWidth;
        ypoints[0] = endY - halfStrokeWidth;
        xpoints[1] = endX - halfStrokeWidth;
        ypoints[1] = endY - halfStrokeWidth;
        xpoints[2] = endX - halfStrokeWidth;
        ypoints[2] = y + halfStrokeWidth;
        xpoints[3] = endX - strokeWidth;
        ypoints[3] = y + strokeWidth;
        xpoints[4] = endX - strokeWidth;
        ypoints[4] = endY - strokeWidth;
        xpoints[5] = x + strokeWidth;
        ypoints[5] = endY - strokeWidth;
        g2d.fillPolygon(xpoints, ypoints, 6);
    }
}
