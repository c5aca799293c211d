package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.awt.stroke.PenStroke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;

/**
 * A<code>ShapeUtil</code> is a utility class to render shapes (lines, rectangles, rounded rectangles, ellipsis, and polygons) using Swing.
 */
public class ShapeUtil {

    private ShapeUtil() {
    }

    /**
     * Fill shape with the given color.
     *
     * @param g     graphics
     * @param shape the drawn shape
     * @param color fill color
     */
    public static void fillShape(Graphics g, Shape shape, Color color) {
        // Shapes of any other type, and null, match no branch and fill nothing. Line2D is handled
        // only by drawBorder.
        if (shape instanceof Rectangle2D) {
            RectangleUtil.fillRectangle(g, (Rectangle2D) shape, color);
        } else if (shape instanceof RoundRectangle2D) {
            RoundRectangleUtil.fillRoundRectangle(g, (RoundRectangle2D) shape, color);
        } else if (shape instanceof Ellipse2D) {
            EllipseUtil.fillEllipse(g, (Ellipse2D) shape, color);
        } else if (shape instanceof Polygon) {
            PolygonUtil.fillPolygon(g, (Polygon) shape, color);
        }
    }

    /**
     * Draws border of the shape with the given pen and foreground color.
     *
     * @param g       graphics
     * @param pen     pen to draw the shape
     * @param shape   shape to be drawn
     * @param fgColor foreground color
     */
    public static void drawBorder(Graphics g, PenStroke pen, Shape shape, Color fgColor) {
        // Line2D is drawn through LineUtil. Any other shape type, or null, is ignored.
        if (shape instanceof Rectangle2D) {
            RectangleUtil.drawBorder(g, pen, (Rectangle2D) shape, fgColor);
        } else if (shape instanceof RoundRectangle2D) {
            RoundRectangleUtil.drawBorder(g, pen, (RoundRectangle2D) shape, fgColor);
        } else if (shape instanceof Ellipse2D) {
            EllipseUtil.drawBorder(g, pen, (Ellipse2D) shape, fgColor);
        } else if (shape instanceof Polygon) {
            PolygonUtil.drawBorder(g, pen, (Polygon) shape, fgColor);
        } else if (shape instanceof Line2D) {
            LineUtil.drawLine(g, pen, (Line2D) shape, fgColor);
        }
    }

}
