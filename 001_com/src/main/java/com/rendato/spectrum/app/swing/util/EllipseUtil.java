/*
 * Paints ellipses with a PenStroke. fillEllipse fills the shape's bounds. drawBorder draws the
 * outline in a style chosen by the pen's 3D effect code, delegating to private helpers that draw
 * either a gradient ring or a two-tone etched groove. Both public methods switch antialiasing on,
 * then restore the prior stroke or color, but they set antialiasing off rather than back to its
 * earlier value.
 */
package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.awt.stroke.PenStroke;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

public class EllipseUtil {

    //uses the Ellipse2D shape.
    private EllipseUtil() {
        //Class dont need to be instantiated.. all methods are static
    }

    /** Fills the Ellipse. */
    public static void fillEllipse(Graphics g, Ellipse2D shape, Color fgColor) {
        Graphics2D g2d = (Graphics2D) g;
        Color orig_color = g2d.getColor();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(fgColor);
        // Coordinates are truncated toward zero, so a shape at 10.9 starts at pixel 10.
        g2d.fillOval((int) shape.getX(), (int) shape.getY(), (int) shape.getWidth(), (int) shape.getHeight());
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2d.setColor(orig_color);
    }

    /** Draws the border of an ellipse according to the pen's 3D effect. */
    public static void drawBorder(Graphics g, PenStroke pen, Ellipse2D shape, Color fgColor) {

        if (pen == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        Stroke orig_stroke = g2d.getStroke();
        Color orig_color = g2d.getColor();

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // The outline is inset by half the stroke so that a stroke centred on the path stays
        // inside the shape's bounds. For a 50x30 shape at (10,10) and a 3-pixel pen, half is 1
        // (1.5 truncated), giving an oval at (11,11) of size 47x27.
        int strokeWidth = (int) pen.getLineWidth();
        int halfStrokeWidth = (int) (pen.getLineWidth() / 2);
        int x = ((int) shape.getX()) + halfStrokeWidth;
        int y = ((int) shape.getY()) + halfStrokeWidth;
        int width = ((int) shape.getWidth()) - strokeWidth;
        int height = ((int) shape.getHeight()) - strokeWidth;
        int effect = pen.get3Deffect();
        // Effect 0 or a null color draws nothing, and codes outside 1 to 9 fall to default and
        // also draw nothing. Codes 2, 4 and 7 put the brighter shade upper-left; codes 3, 5 and 6
        // put the darker shade there.
        if (effect != 0 && fgColor != null) {
            switch (effect) {
                case 2:
                    Paint upperLeftPaint = fgColor.brighter();
                    Paint lowerRightPaint = fgColor.darker();
                    EllipseUtil.drawRaiseLowerBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
                    break;
                case 3:
                    upperLeftPaint = fgColor.darker();
                    lowerRightPaint = fgColor.brighter();
                    EllipseUtil.drawRaiseLowerBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
                    break;
                case 4:
                    upperLeftPaint = fgColor.brighter();
                    lowerRightPaint = fgColor.darker();
                    EllipseUtil.drawStepBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
                    break;
                case 5:
                    upperLeftPaint = fgColor.darker();
                    lowerRightPaint = fgColor.brighter();
                    EllipseUtil.drawStepBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
                    break;
                case 6:
                    upperLeftPaint = fgColor.darker();
                    lowerRightPaint = fgColor.brighter();
                    EllipseUtil.drawEtchedBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
                    break;
                case 7:
                    upperLeftPaint = fgColor.brighter();
                    lowerRightPaint = fgColor.darker();
                    EllipseUtil.drawEtchedBorder(g2d, pen, x, y, width, height, upperLeftPaint, lowerRightPaint);
                    break;
                case 1:
                case 8:
                case 9:
                    // Codes 1, 8 and 9 draw a single solid outline in the plain color.
                    g2d.setStroke(pen);
                    g2d.setPaint(fgColor);
                    g2d.drawOval(x, y, width, height);
                    break;
                default:
                    break;
            }
        }
        g2d.setStroke(orig_stroke);
        g2d.setColor(orig_color);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * Draws an outer ring and an inner ring one stroke apart. The outer ring takes upperLeftPaint
     * on its 45 to 225 degree half, which is the upper left, since angles run counter-clockwise
     * from three o'clock; it takes lowerRightPaint on the rest. The inner ring swaps the two
     * paints, giving a groove or ridge. For a 47-wide ring and a 3-pixel pen, the inner ring sits
     * at x+1 and is 44 wide.
     */
    private static void drawEtchedBorder(Graphics2D g2d, PenStroke pen, int x, int y, int width, int height, Paint upperLeftPaint, Paint lowerRightPaint) {
        int strokeWidth = (int) pen.getLineWidth();
        int halfStrokeWidth = strokeWidth / 2;
        g2d.setStroke(pen);
        g2d.setPaint(upperLeftPaint);
        g2d.drawArc(x, y, width, height, 45, 180);
        g2d.drawArc(x + halfStrokeWidth, y + halfStrokeWidth, width - strokeWidth, height - strokeWidth, 225, 180);

        g2d.setPaint(lowerRightPaint);
        g2d.drawArc(x, y, width, height, 225, 180);
        g2d.drawArc(x + halfStrokeWidth, y + halfStrokeWidth, width - strokeWidth, height - strokeWidth, 45, 180);
    }

    private static void drawRaiseLowerBorder(Graphics2D g2d, PenStroke pen, int x, int y, int width, int height, Paint upperLeftPaint, Paint lowerRightPaint) {
        g2d.setStroke(pen);

        // The gradient runs from the top-left to the bottom-right corner of the bounding box and
        // is not cyclic, so the shade changes smoothly around the ring. The casts to Color hold
        // because drawBorder passes the results of brighter and darker.
        GradientPaint gp = new GradientPaint(x, y, (Color) upperLeftPaint, x + width, y + height, (Color) lowerRightPaint, false);
        g2d.setPaint(gp);
        g2d.drawOval(x, y, width, height);
    }

    /**
     * Paints the same diagonal gradient outline as drawRaiseLowerBorder.
     */
    private static void drawStepBorder(Graphics2D g2d, PenStroke pen, int x, int y, int width, int height, Paint upperLeftPaint, Paint lowerRightPaint) {
        int strokeWidth = (int) pen.getLineWidth();
        g2d.setStroke(pen);

        GradientPaint gp = new GradientPaint(x, y, (Color) upperLeftPaint, x + width, y + height, (Color) lowerRightPaint, false);
        g2d.setPaint(gp);
        g2d.drawOval(x, y, width, height);
    }
}
