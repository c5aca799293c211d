/*
 * Paints rounded rectangles on a Graphics cast to Graphics2D, either filled with a color or
 * outlined according to the pen's 3D effect code. drawBorder reads the shape's bounds and arcs as
 * truncated ints. It derives a brighter and a darker paint from the foreground color and passes
 * them to drawRaiseLowerBorder, drawStepBorder or drawEtchedBorder. Those helpers trace the
 * outline piece by piece: the top, the left and the upper halves of the upper-right and lower-left
 * corners take the first paint, and the rest takes the second. The public methods put back the
 * color and stroke they change, but they leave antialiasing switched off rather than restoring its
 * earlier setting.
 */
package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.awt.stroke.PenStroke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.RoundRectangle2D;

/**
 * A utility class for AWT RoundRectangle.
 */
public class RoundRectangleUtil {

    /**
     * The constructor is private and every method is static, so the class is never instantiated.
     */
    private RoundRectangleUtil() {
    }

    /**
     * Fill rectangle with the given color.
     *
     * @param g      graphics
     * @param shape  the drawn shape
     * @param color  fill color
     */
    public static void fillRoundRectangle(Graphics g, RoundRectangle2D shape, Color color) {
        // A null color paints nothing and leaves the Graphics state unchanged.
        if (color != null) {
            Graphics2D g2d = (Graphics2D) g;
            Color orig_color = g2d.getColor();
            g2d.setColor(color);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // Each double is truncated by the int cast, so an x of 10.7 is drawn at 10. The shape
            // is filled through fillRoundRect rather than fill(shape).
            g2d.fillRoundRect((int) shape.getX(), (int) shape.getY(), (int) shape.getWidth(), (int) shape.getHeight(), (int) shape.getArcWidth(), (int) shape.getArcHeight());
            // Antialiasing is forced off here instead of being returned to whatever the caller had
            // set.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setColor(orig_color);
        }
    }

    /**
     * Fill rectangle with the given color.
     *
     * @param g      graphics
     * @param x      rectangle's upper left x
     * @param y      rectangle's upper left y
     * @param width  rectangle's width
     * @param height rectangle's height
     * @param arcw   rectangle's arcwidth
     * @param arch   rectangle's archeigth
     * @param color  fill color
     */
    public static void fillRoundRectangle(Graphics g, int x, int y, int width, int height, int arcw, int arch, Color color) {
        // Unlike the shape overload, this one leaves the antialiasing hint untouched.
        if (color != null) {
            Graphics2D g2d = (Graphics2D) g;
            Color orig_color = g2d.getColor();
            g2d.setColor(color);
            g2d.fillRoundRect(x, y, width, height, arcw, arch);
            g2d.setColor(orig_color);
        }
    }

    public static void drawBorder(Graphics g, PenStroke pen, RoundRectangle2D shape, Color fgColor) {
        // Both a pen and a color are needed; if either is null, nothing is drawn.
        if (pen != null && fgColor != null) {
            Graphics2D g2d = (Graphics2D) g;
            // The hint is set before the switch runs, so even effect 0, which draws nothing, ends
            // with antialiasing switched off by the reset at the end.
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Stroke orig_stroke = g2d.getStroke();
            Color orig_color = g2d.getColor();

            int x = (int) shape.getX();
            int y = (int) shape.getY();
            int width = (int) shape.getWidth();
            int height = (int) shape.getHeight();
            int arcwidth = (int) shape.getArcWidth();
            int archeight = (int) shape.getArcHeight();
            // The effect codes map as follows: 0 and unknown values draw nothing; 1 and 8 draw a
            // plain outline; 2 and 3 draw the single inset ring; 4 and 5 draw the deeper ring; 6
            // and 7 draw both rings. Within each pair, the brighter and darker paints swap sides.
            int effect = pen.get3Deffect();

            switch (effect) {
                case 0:
                    break;
                case 1:
                case 8:
                    g2d.setStroke(pen);
                    g2d.setPaint(fgColor);
                    g2d.drawRoundRect(x, y, width, height, arcwidth, archeight);
                    break;
                case 2:
                    Paint upperLeftPaint = fgColor.brighter();
                    Paint lowerRightPaint = fgColor.darker();
                    drawRaiseLowerBorder(g2d, pen, x, y, width, height, arcwidth, archeight, upperLeftPaint, lowerRightPaint);
                    break;
                case 3:
                    upperLeftPaint = fgColor.darker();
                    lowerRightPaint = fgColor.brighter();
                    drawRaiseLowerBorder(g2d, pen, x, y, width, height, arcwidth, archeight, upperLeftPaint, lowerRightPaint);
                    break;
                case 4:
                    upperLeftPaint = fgColor.brighter();
                    lowerRightPaint = fgColor.darker();
                    drawStepBorder(g2d, pen, x, y, width, height, arcwidth, archeight, upperLeftPaint, lowerRightPaint);
                    break;
                case 5:
                    upperLeftPaint = fgColor.darker();
                    lowerRightPaint = fgColor.brighter();
                    drawStepBorder(g2d, pen, x, y, width, height, arcwidth, archeight, upperLeftPaint, lowerRightPaint);
                    break;
                case 6:
                    upperLeftPaint = fgColor.darker();
                    lowerRightPaint = fgColor.brighter();
                    drawEtchedBorder(g2d, pen, x, y, width, height, arcwidth, archeight, upperLeftPaint, lowerRightPaint);
                    break;
                case 7:
                    upperLeftPaint = fgColor.brighter();
                    lowerRightPaint = fgColor.darker();
                    drawEtchedBorder(g2d, pen, x, y, width, height, arcwidth, archeight, upperLeftPaint, lowerRightPaint);
                    break;
                default:
                    break;
            }
            // setColor also replaces the paint that the helpers set with setPaint, so the caller's
            // color is back in force after this line.
            g2d.setStroke(orig_stroke);
            g2d.setColor(orig_color);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }

    private static void drawEtchedBorder(Graphics2D g2d, PenStroke pen, int x, int y,
                                         int width, int height, int arcwidth, int archeight, Paint upperLeftPaint, Paint lowerRightPaint) {
        int strokeWidth = (int) pen.getLineWidth();
        // The inner ring is drawn with the two paints swapped and the outer ring with them as
        // given, so the two rings shade in opposite directions.
        drawStepBorder(g2d, pen, x, y, width, height, arcwidth, archeight, lowerRightPaint, upperLeftPaint);
        drawRaiseLowerBorder(g2d, pen, x, y, width, height, arcwidth, archeight, upperLeftPaint, lowerRightPaint);
    }

    protected static void drawStepBorder(Graphics2D g2d, PenStroke pen, int x, int y,
                                         int width, int height, int arcwidth, int archeight, Paint upperLeftPaint, Paint lowerRightPaint) {

        // The inset is one pixel more than the pen width. For a pen width of 2, strokeWidth is 3,
        // so every piece moves 3 pixels inward and each arc dimension shrinks by 6.
        int strokeWidth = (int) pen.getLineWidth() + 1;
        g2d.setStroke(pen);
        // Shrinking the arcs by twice the inset keeps the corner ellipses inside the inset
        // rectangle. This way they meet the straight edges at the same points as before.
        int newarcwidth = arcwidth - 2 * strokeWidth;
        int newarcheight = archeight - 2 * strokeWidth;
        g2d.setPaint(upperLeftPaint);
        // Java measures angles counterclockwise from three o'clock. From 180 to 225 degrees is the
        // upper half of the lower-left corner, which borders the left edge.
        g2d.drawArc(x + strokeWidth, y + height - strokeWidth - newarcheight, newarcwidth, newarcheight, 180, 45);
        // Each edge starts and ends half an arc height or width from the inset corner, which is
        // exactly where the adjacent corner arc ends.
        g2d.drawLine(x + strokeWidth, y + newarcheight / 2 + strokeWidth, x + strokeWidth, y + height - newarcheight / 2 - strokeWidth);
        g2d.drawArc(x + strokeWidth, y + strokeWidth, newarcwidth, newarcheight, 90, 90);
        g2d.drawLine(x + newarcwidth / 2 + strokeWidth, y + strokeWidth, x + width - newarcwidth / 2 - strokeWidth, y + strokeWidth);
        // Only the 45 to 90 degree half of the upper-right corner, next to the top edge, takes the
        // upper-left paint; its other half follows in the lower-right paint.
        g2d.drawArc(x + width - newarcwidth - strokeWidth, y + strokeWidth, newarcwidth, newarcheight, 45, 45);
        g2d.setPaint(lowerRightPaint);
        // right top corner
        g2d.drawArc(x + width - newarcwidth - strokeWidth, y + strokeWidth, newarcwidth, newarcheight, 0, 45);
        // The whole lower-right corner, from 270 to 360 degrees, is drawn in the second paint.
        g2d.drawArc(x + width - newarcwidth - strokeWidth, y + height - newarcheight - strokeWidth, newarcwidth, newarcheight, 270, 90);
        g2d.drawLine(x + width - strokeWidth, y + newarcheight / 2 + strokeWidth, x + width - strokeWidth, y + height - newarcheight / 2 - strokeWidth);
        g2d.drawLine(x + newarcwidth / 2 + strokeWidth, y + height - strokeWidth, x + width - newarcwidth / 2 - strokeWidth, y + height - strokeWidth);
        // The 225 to 270 degree half of the lower-left corner completes the corner that was
        // started in the first paint.
        g2d.drawArc(x + strokeWidth, y + height - newarcheight - strokeWidth, newarcwidth, newarcheight, 225, 45);
    }

    protected static void drawRaiseLowerBorder(Graphics2D g2d, PenStroke pen, int x, int y,
                                               int width, int height, int arcwidth, int archeight, Paint upperLeftPaint, Paint lowerRightPaint) {
        // halfStrokeWidth rounds up, so a width of 3 gives 2 and a width of 4 also gives 2. The
        // stroke is centered on the path, so this offset keeps the line's outer edge inside the
        // shape's bounds.
        int strokeWidth = (int) pen.getLineWidth();
        int halfStrokeWidth = strokeWidth / 2 + strokeWidth % 2;
        g2d.setStroke(pen);
        // The arcs shrink by the full stroke width, which is about twice the inset, so the corners
        // stay tangent to the inset edges.
        int newarcwidth = arcwidth - strokeWidth;
        int newarcheight = archeight - strokeWidth;
        g2d.setPaint(upperLeftPaint);
        g2d.drawArc(x + halfStrokeWidth, y + height - newarcheight - halfStrokeWidth, newarcwidth, newarcheight, 180, 45);
        g2d.drawLine(x + halfStrokeWidth, y + newarcheight / 2 + halfStrokeWidth, x + halfStrokeWidth, y + height - newarcheight / 2 - halfStrokeWidth);
        g2d.drawArc(x + halfStrokeWidth, y + halfStrokeWidth, newarcwidth, newarcheight, 90, 90);
        g2d.drawLine(x + newarcwidth / 2 + halfStrokeWidth, y + halfStrokeWidth, x + width - newarcwidth / 2 - halfStrokeWidth, y + halfStrokeWidth);
        g2d.drawArc(x + width - newarcwidth - halfStrokeWidth, y + halfStrokeWidth, newarcwidth, newarcheight, 45, 45);
        g2d.setPaint(lowerRightPaint);
        // right top corner
        g2d.drawArc(x + width - newarcwidth - halfStrokeWidth, y + halfStrokeWidth, newarcwidth, newarcheight, 0, 45);
        g2d.drawArc(x + width - newarcwidth - halfStrokeWidth, y + height - newarcheight - halfStrokeWidth, newarcwidth, newarcheight, 270, 90);
        g2d.drawLine(x + width - halfStrokeWidth, y + newarcheight / 2 + halfStrokeWidth, x + width - halfStrokeWidth, y + height - newarcheight / 2 - halfStrokeWidth);
        g2d.drawLine(x + newarcwidth / 2 + halfStrokeWidth, y + height - halfStrokeWidth, x + width - newarcwidth / 2 - halfStrokeWidth, y + height - halfStrokeWidth);
        g2d.drawArc(x + halfStrokeWidth, y + height - newarcheight - halfStrokeWidth, newarcwidth, newarcheight, 225, 45);
    }
}
