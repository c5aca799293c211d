/*
 * Paints filled polygons and draws their borders in shaded styles chosen by the pen's integer
 * effect code. drawBorder strokes the outline plainly or passes a brighter and a darker variant of
 * the colour to a helper. drawRaiseLowerBorder fills one quad per edge, using getPoint to move
 * each vertex inward along its corner bisector. drawStepBorder draws lines along a shrunk copy of
 * the outline. Both helpers ask isLowerRight which paint each edge gets, and isLowerRight uses the
 * even-odd test in contains.
 */
package com.rendato.spectrum.app.swing.util;

import com.rendato.spectrum.app.awt.stroke.PenStroke;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

public class PolygonUtil {
    private PolygonUtil() {
    }

    /**
     * Nothing happens when color is null, and g must be a Graphics2D or the cast throws
     * ClassCastException. Only the colour is restored afterwards. Antialiasing is set to off on
     * exit whatever it was before.
     */
    public static void fillPolygon(Graphics g, Polygon p, Color color) {
        if (color != null) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            Color orig_color = g2d.getColor();
            g2d.setColor(color);
            g2d.fillPolygon(p);
            g2d.setColor(orig_color);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
    }

    /**
     * Effect values other than 1 to 9 draw nothing. Values 1, 8 and 9 stroke the outline with the
     * pen. Values 2 to 7 go in pairs to the three helpers, with the upper-left and lower-right
     * paints swapped within each pair. Nothing is drawn when pen or color is null.
     */
    public static void drawBorder(Graphics g, PenStroke pen, Polygon p, Color color) {
        if ((pen != null) && (color != null)) {
            Graphics2D g2d = (Graphics2D) g;
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Stroke orig_stroke = g2d.getStroke();
            Color orig_color = g2d.getColor();

            int effect = pen.get3Deffect();
            if (effect == 0) {
                // nothing
            } else if ((effect == 1) ||
                    (effect == 8) ||
                    (effect == 9)) {
                g2d.setStroke(pen);
                g2d.setPaint(color);
                g2d.drawPolygon(p);
            } else if (effect == 2) {
                Paint upperLeftPaint = color.brighter();
                Paint lowerRightPaint = color.darker();
                drawRaiseLowerBorder(g2d, pen, p, upperLeftPaint, lowerRightPaint);
            } else if (effect == 3) {
                Paint upperLeftPaint = color.darker();
                Paint lowerRightPaint = color.brighter();
                drawRaiseLowerBorder(g2d, pen, p, upperLeftPaint, lowerRightPaint);
            } else if (effect == 4) {
                Paint upperLeftPaint = color.brighter();
                Paint lowerRightPaint = color.darker();
                drawStepBorder(g2d, pen, p, upperLeftPaint, lowerRightPaint);
            } else if (effect == 5) {
                Paint upperLeftPaint = color.darker();
                Paint lowerRightPaint = color.brighter();
                drawStepBorder(g2d, pen, p, upperLeftPaint, lowerRightPaint);
            } else if (effect == 6) {
                // Effects 6 and 7 reach drawEtchedBorder, which draws nothing for polygons, so
                // only the state handling runs.
                Paint upperLeftPaint = color.darker();
                Paint lowerRightPaint = color.brighter();
                drawEtchedBorder(g2d, pen, p, upperLeftPaint, lowerRightPaint);
            } else if (effect == 7) {
                Paint upperLeftPaint = color.brighter();
                Paint lowerRightPaint = color.darker();
                drawEtchedBorder(g2d, pen, p, upperLeftPaint, lowerRightPaint);
            }

            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            g2d.setStroke(orig_stroke);
            g2d.setColor(orig_color);
        }
    }

    private static void drawEtchedBorder(Graphics2D g2d, PenStroke pen, Polygon p, Paint upperLeftPaint,
                                         Paint lowerRightPaint) {
        // etched borders are not drawn for polygons
    }

    /**
     * For each edge from j to next, this fills the quad outer j, inner j, inner next, outer next.
     * The inner points sit a depth of 2 inside along each corner bisector, so together the quads
     * form a band just inside the outline. The paint is chosen per edge by isLowerRight against
     * the original vertices. With zero vertices the loops do not run.
     */
    protected static void drawRaiseLowerBorder(Graphics2D g2d, PenStroke pen, Polygon p, Paint upperLeftPaint,
                                               Paint lowerRightPaint) {
        g2d.setStroke(pen);

        //find the corresponding inner point for each point of the polygon
        Point[] innerPoints = new Point[p.npoints];

        for (int i = 0; i < p.npoints; i++) {
            // All inner points are computed first, because each quad needs the inner point of its
            // own vertex and of the next one.
            innerPoints[i] = getPoint(i, 2, p.xpoints, p.ypoints, p.npoints);
        }

        for (int j = 0; j < p.npoints; j++) {

            //get surrounding points
            int prev = 0;
            if (j == 0) {
                prev = p.npoints - 1;
            } else {
                prev = j - 1;
            }

            int next = 0;
            if (j == (p.npoints - 1)) {
                next = 0;
            } else {
                next = j + 1;
            }

            int[] xpts = new int[4];
            int[] ypts = new int[4];
            xpts[0] = p.xpoints[j];
            ypts[0] = p.ypoints[j];
            xpts[1] = innerPoints[j].x;
            ypts[1] = innerPoints[j].y;
            xpts[2] = innerPoints[next].x;
            ypts[2] = innerPoints[next].y;
            xpts[3] = p.xpoints[next];
            ypts[3] = p.ypoints[next];

            //get shadow color based on position of polygon

            boolean lowerRight = isLowerRight(j, next, pen.get3Deffect(), p.xpoints, p.ypoints, p.npoints);

            if (lowerRight) {
                g2d.setPaint(lowerRightPaint);
            } else {
                g2d.setPaint(upperLeftPaint);
            }
            g2d.fillPolygon(xpts, ypts, 4);
        }
    }

    /**
     * Shrinks the polygon with a transform that maps x to scaleX * (x + gap / 2) about the
     * coordinate origin, then draws each edge of the shrunk copy as a line with the pen. Example:
     * bounds of width 100 at x 0 and a stroke of 2 give gap 5 and scaleX 0.95. So x 0 maps to
     * 2.375 and x 100 maps to 97.375, which round to 2 and 97.
     */
    protected static void drawStepBorder(Graphics2D g2d, PenStroke pen, Polygon p, Paint upperLeftPaint,
                                         Paint lowerRightPaint) {
        g2d.setStroke(pen);
        int strokeWidth = (int) pen.getLineWidth();

        Rectangle bounds = p.getBounds();

        double gap = 4.0 + (strokeWidth / 2.0);
        double scaleX = 1.0 - (gap / bounds.getWidth());
        double scaleY = 1.0 - (gap / bounds.getHeight());
        AffineTransform at = new AffineTransform();
        at.scale(scaleX, scaleY);
        at.translate(gap / 2.0, gap / 2.0);

        PathIterator path = p.getPathIterator(at);

        double[] coords = new double[6];
        int counter = 0;
        // There is one slot more than the vertex count because the iterator also yields a close
        // segment. That segment returns no points, so coords still holds the last vertex, and the
        // edge loop never reads that slot.
        int[] x_points = new int[p.npoints + 1];
        int[] y_points = new int[p.npoints + 1];
        while (!path.isDone()) {
            path.currentSegment(coords);
            x_points[counter] = (int) Math.round(coords[0]);
            y_points[counter] = (int) Math.round(coords[1]);
            counter++;
            path.next();
        }

        for (int j = 0; j < p.npoints; j++) {

            //get surrounding points
            int prev = 0;
            if (j == 0) {
                prev = p.npoints - 1;
            } else {
                prev = j - 1;
            }

            int next = 0;
            if (j == (p.npoints - 1)) {
                next = 0;
            } else {
                next = j + 1;
            }

            int x1 = x_points[j];
            int y1 = y_points[j];
            int x2 = x_points[next];
            int y2 = y_points[next];


            //get shadow color based on position of polygon

            boolean lowerRight = isLowerRight(j, next, pen.get3Deffect(), x_points, y_points, p.npoints);

            // The lit-or-shaded choice is tested against the shrunk vertices, not the original
            // outline.
            if (lowerRight) {
                g2d.setPaint(lowerRightPaint);
            } else {
                g2d.setPaint(upperLeftPaint);
            }
            g2d.drawLine(x1, y1, x2, y2);
        }
    }

    // computes the point inset by depth from vertex i along the bisector of its corner
    private static Point getPoint(int i, int depth, int[] xpoints, int[] ypoints, int npoints) {

        int prev = 0;
        if (i == 0) {
            prev = npoints - 1;
        } else {
            prev = i - 1;
        }

        int next = 0;
        if (i == (npoints - 1)) {
            next = 0;
        } else {
            next = i + 1;
        }

        int Xc = xpoints[i];
        int Yc = ypoints[i];

        int Xn = xpoints[next];
        int Yn = ypoints[next];

        int Xp = xpoints[prev];
        int Yp = ypoints[prev];

        // A and B are the lengths of the two edges meeting at vertex C, and H is the distance
        // between its neighbours P and N. By the angle-bisector rule, the bisector from C splits
        // PN in the ratio A to B. D and C are those two parts, measured from P and from N.
        double A = Math.sqrt(Math.pow((Xp - Xc), 2) + Math.pow((Yp - Yc), 2));
        double B = Math.sqrt(Math.pow((Xn - Xc), 2) + Math.pow((Yn - Yc), 2));

        double H = Math.sqrt(Math.pow((Xn - Xp), 2) + Math.pow((Yn - Yp), 2));

        // D and C are "partial" h.
        double D = A * H / (B + A);
        double C = B * H / (A + B);

        //**************************************************************** calculating Xb and Yb
        double R = D * (Math.abs(Yn - Yp) / (C + D));
        double M = D * (Math.abs(Xn - Xp) / (C + D));

        int Xb = 0;
        if (Xp < Xn)
            Xb = (int) Math.round(Xp + M);
        else
            Xb = (int) Math.round(Xp - M);


        // depending on quadrants, P2's Y coord can be + or -.
        int Yb = 0;
        if (Yp < Yn)
            Yb = (int) Math.round(Yp + R);
        else
            Yb = (int) Math.round(Yp - R);

        //******************************************************************* end calculating Xb and Yb

        double Mp = ((double) (Yp - Yc) / (Xp - Xc)); // slope of edge C-P

        // Mb1 becomes the tangent of the angle between edge C-P and the bisector. Separate
        // branches handle a horizontal or vertical C-P edge and a vertical bisector. In the square
        // example Mp is infinite and the bisector slope is 1, so Mb1 is 1.
        double W = depth; // depth of the inset
        double O;
        double Mb1 = 0;

        // Avoid dividing by near zero numbers
        if (Mp == 0) {
            Mb1 = (double) (Yb - Yc) / (Xb - Xc);
        } else if (Double.isInfinite(Mp)) {
            Mb1 = 1 / ((double) (Yb - Yc) / (Xb - Xc));
        } else {
            double Mb2 = (double) (Yb - Yc) / (Xb - Xc);
            if (Double.isInfinite(Mb2)) {
                Mb1 = 1 / Mp;
            } else {
                Mb1 = (Mb2 - Mp) / (1 + Mb2 * Mp); //slope_Bisector
            }
        }

        // O is the distance along the bisector at which the perpendicular distance to edge C-P
        // equals W, which is W divided by the sine of that angle. With W = 2 and Mb1 = 1, O is
        // about 2.83.
        O = Math.sqrt((Math.pow(W / Mb1, 2) + Math.pow(W, 2)));

        //************************************************************** Calculating I, J
        double V = Math.sqrt((Math.pow((Xb - Xc), 2) + (Math.pow((Yb - Yc), 2))));
        double P = (V - O);
        double I, J;

        I = O * (Math.abs(Xb - Xc) / (P + O));

        J = O * (Math.abs(Yb - Yc) / (P + O));

        int x = 0;
        if (Xc < Xb)
            x = (int) Math.round(Xc + I);
        else
            x = (int) Math.round(Xc - I);


        // depending on quadrants, I coord can be + or -.
        int y = 0;
        if (Yc < Yb)
            y = (int) Math.round(Yc + J);
        else
            y = (int) Math.round(Yc - J);

        // if the point lies outside the polygon, mirror it across the vertex
        if (contains(x, y, xpoints, ypoints, npoints)) {
        } else {
            // The flipped point is returned without testing containment again.
            if (Xc < Xb)
                x = (int) Math.round(Xc - I);
            else
                x = (int) Math.round(Xc + I);

            if (Yc < Yb)
                y = (int) Math.round(Yc - J);
            else
                y = (int) Math.round(Yc + J);
        }
        return new Point(x, y);
    }

    /**
     * Walks each edge from the previous vertex to the current one and counts the edges crossed by
     * a ray from (x, y) toward increasing x. Horizontal edges are skipped. Each edge covers y from
     * its lower end inclusive to its higher end exclusive. npoints must be at least 1, because
     * index npoints - 1 is read first.
     */
    public static boolean contains(double x, double y, int xpoints[], int ypoints[], int npoints) {
        int hits = 0;

        int lastx = xpoints[npoints - 1];
        int lasty = ypoints[npoints - 1];
        int curx, cury;

        // Walk the edges of the polygon
        for (int i = 0; i < npoints; i++) {
            curx = xpoints[i];
            cury = ypoints[i];

            if (cury == lasty) {
                lastx = curx;
                lasty = cury;
                continue;
            }

            int leftx;
            if (curx < lastx) {
                // An edge lying wholly at or left of x cannot be reached by the rightward ray.
                // leftx keeps the smaller x end for the quick hit test below.
                if (x >= lastx) {
                    lastx = curx;
                    lasty = cury;
                    continue;
                }
                leftx = curx;
            } else {
                if (x >= curx) {
                    lastx = curx;
                    lasty = cury;
                    continue;
                }
                leftx = lastx;
            }

            double test1, test2;
            if (cury < lasty) {
                if (y < cury || y >= lasty) {
                    lastx = curx;
                    lasty = cury;
                    continue;
                }
                if (x < leftx) {
                    hits++;
                    lastx = curx;
                    lasty = cury;
                    continue;
                }
                test1 = x - curx;
                test2 = y - cury;
            } else {
                if (y < lasty || y >= cury) {
                    lastx = curx;
                    lasty = cury;
                    continue;
                }
                if (x < leftx) {
                    hits++;
                    lastx = curx;
                    lasty = cury;
                    continue;
                }
                test1 = x - lastx;
                test2 = y - lasty;
            }

            // Interpolates the edge's x at height y from its lower end and counts a hit when the
            // point lies left of it.
            if (test1 < (test2 / (lasty - cury) * (lastx - curx))) {
                hits++;
            }

            lastx = curx;
            lasty = cury;
        }

        return ((hits & 1) != 0);
    }

    /**
     * Probes the point 4 right and 4 down from the edge midpoint, and the edge counts as
     * lower-right when that probe is outside the polygon. On the square, the bottom edge probes
     * (9, 14), which is outside, so it is lower-right. The top edge probes (9, 4), which is
     * inside, so it is upper-left.
     */
    private static boolean isLowerRight(int p1, int p2, int type, int[] xpoints, int[] ypoints, int npoints) {
        boolean lowerRight = false;

        int x1 = xpoints[p1];
        int y1 = ypoints[p1];
        int x2 = xpoints[p2];
        int y2 = ypoints[p2];

        int x = (int) Math.round((double) ((x1 + x2) / 2));
        int y = (int) Math.round((double) ((y1 + y2) / 2));

        // offset the midpoint of the edge towards the lower right
        int dx = 4;
        int dy = 4;
        x = x + dx;
        y = y + dy;

        //get shadow color based on position of polygon
        if (contains(x, y, xpoints, ypoints, npoints)) {
            lowerRight = false;
        } else {
            lowerRight = true;
        }
        return lowerRight;
    }
}
